package bravoro.sbrc;

import java.util.ArrayDeque;
import java.util.Collections;

/**
 * A utility class that helps instantiating certain types of factories.
 *
 * @see bravoro.sbrc.ClientFactory
 */
public final class ClientFactories {
    private ClientFactories() {}

    /**
     * Constructs a client factory that provides the specified client object.
     */
    public static ClientFactory singleton(final Client client) {
        // Every create() returns the same instance, so all devices share one Client object.
        return new ClientFactory() {
            @Override
            public Client create() {
                return client;
            }
        };
    }

    /**
     * Constructs a client factory that produces a fixed number of client objects.
     */
    public static ClientFactory only(Client... clients) {
        // The clients are handed out front first. Once the queue is empty, create() returns null.
        final ArrayDeque<Client> clientQueue = new ArrayDeque<Client>(clients.length);
        Collections.addAll(clientQueue, clients);
        return new ClientFactory() {
            @Override
            public void destroy(Client oldClient) {
                // A destroyed client goes back to the front, so the next create() hands it out
                // again.
                if (oldClient != null)
                    clientQueue.offerFirst(oldClient);
            }

            @Override
            public Client reinit(Client oldClient) {
                // Reinit keeps the same client and skips destroy, so the queue is left unchanged.
                return oldClient;
            }

            @Override
            public Client create() {
                return clientQueue.pollFirst();
            }
        };
    }
}
