package bravoro.sbrc;

/**
 * Directed peer-to-peer disconnection reason.
 */
public enum DisconnectReason {

    /**
     * The peer disconnects on its own.
     */
    kPeerDisconnect,

    /**
     * The local host application unregistered the peer device.
     */
    kLocalDisconnect,

    /**
     * The local host application reregistered the peer device.
     */
    kLocalReconnect,

    /**
     * Client factory is being changed.
     */
    kChangeClientFactory;

    /**
     * Numbers 0 to 3 map to the declared order. Any other number gives null, so callers must
     * handle a null reason.
     */
    public static DisconnectReason valueOf(int ord) {
        switch (ord) {
        case 0:
            return kPeerDisconnect;
        case 1:
            return kLocalDisconnect;
        case 2:
            return kLocalReconnect;
        case 3:
            return kChangeClientFactory;
        }
        return null;
    }
}
