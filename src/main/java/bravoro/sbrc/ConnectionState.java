/*
 * Connection states of a client device, decoded from the integer codes 0 to 2.
 */
package bravoro.sbrc;

/**
 * Connection state of a client device.
 */
public enum ConnectionState {
    kDisconnected, kWaiting, kConnected;

    public static final ConnectionState valueOf(int ord) {
        switch (ord) {
        case 0:
            return kDisconnected;
        case 1:
            return kWaiting;
        case 2:
            return kConnected;
        }
        // Codes outside 0 to 2 give null rather than an exception.
        return null;
    }
}
