package bravoro.sbrc;

/**
 * Convenience class for client factories that perform no-op when sending or
 * receiving client objects.
 */
public abstract class MoveNoOpsClientFactory extends ClientFactory {
    /**
     * Produce nothing if moving out to a MoveNoOpsClientFactory.
     */
    @Override
    public Object moveOut(Client oldClient, Identity newIdentity, ClientFactory newFactory) {
        // When both sides are MoveNoOps factories, onDisconnect and destroy are skipped and null
        // is passed as the token.
        if (newFactory instanceof MoveNoOpsClientFactory) {
            return null;
        } else {
            return super.moveOut(oldClient, newIdentity, newFactory);
        }
    }

    /**
     * Produce nothing if moving in from a MoveNoOpsClientFactory.
     */
    @Override
    public Client moveIn(Identity newIdentity, ClientFactory oldFactory, Object token) {
        // The token is ignored and onConnect is not called. The client only gets what create()
        // returns.
        if (oldFactory instanceof MoveNoOpsClientFactory) {
            return create();
        } else {
            return super.moveIn(newIdentity, oldFactory, token);
        }
    }

    /**
     * Every create() returns this client. Since destroy is a no-op, the same object survives
     * reinit and moves.
     */
    public static MoveNoOpsClientFactory singleton(final Client client) {
        return new MoveNoOpsClientFactory() {
            @Override
            public Client create() {
                return client;
            }
        };
    }
}
