package bravoro.sbrc;

/**
 * Factory interface for constructing {@link Client} objects.
 *
 * @see #create()
 */
public abstract class ClientFactory {
    /**
     * Creates a new {@link Client} instance.
     *
     * <p>
     * When a client is reinitialized, the old {@link Client} object is cleaned up by calling
     * {@link #destroy(Client)} and a new {@link Client} object is created by invoking the
     * {@code <tt>create()</tt>} method.
     * </p>
     *
     * @see #destroy(Client)
     */
    public abstract Client create();

    /**
     * Recycles an existing {@link Client} object. Use this method to customize the retirement of a
     * {@link Client} object. The default implementation is to call {@link #destroy(Client)} first
     * to give the {@link Client} object a chance to clean up, and then create a new instance by
     * calling {@code <tt>create()</tt>}.
     *
     * @see #destroy(Client)
     */
    public Client reinit(Client oldClient) {
        // Destroy runs before create. This lets a pooling factory such as ClientFactories.only
        // hand the destroyed client straight back out.
        destroy(oldClient);
        return create();
    }

    /**
     * Destroys an obsolete {@link Client} object.
     */
    public void destroy(Client oldClient) {
        // no-op
    }

    /**
     * Called when a client device is transferred to a different client factory.
     *
     * @param oldClient The client object to be sent out.
     * @param newIdentity The device identity of the client device.
     * @param newFactory The client factory that the client is moving in.
     * @return A token object that will be passed to {@link #moveIn(Identity, ClientFactory, Object)}
     *         on the destination client factory. The default implementation
     *         returns the {@code <tt>oldClient</tt>} itself.
     */
    public Object moveOut(Client oldClient, Identity newIdentity, ClientFactory newFactory) {
        // oldClient may be null. In that case no disconnect is reported, but destroy is still
        // called with null.
        if (oldClient != null) {
            oldClient.onDisconnect(newIdentity, DisconnectReason.kChangeClientFactory);
        }
        // The client is told about the disconnect before it is destroyed. The destroyed object is
        // still returned as the token for moveIn.
        destroy(oldClient);
        return oldClient;
    }

    /**
     * Called when a client device is transferred from a different client factory.
     *
     * @param newIdentity The device identity of the client device.
     * @param oldFactory The client factory where the client is moving from.
     * @param token The object returned by {@link #moveOut(Client, Identity, ClientFactory)} of
     *            {@code <tt>oldFactory</tt>}.
     * @return The new client object. The default implementation returns {@link #create()}.
     */
    public Client moveIn(Identity newIdentity, ClientFactory oldFactory, Object token) {
        // The default moveIn ignores the token and builds a fresh client. A create() that returns
        // null makes onConnect throw a NullPointerException.
        Client c = create();
        c.onConnect(newIdentity);
        return c;
    }
}
