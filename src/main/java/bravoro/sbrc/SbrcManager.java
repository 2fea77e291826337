package bravoro.sbrc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SBRC Manager is the entry point to SBRC API, it is implemented as a singleton.
 */
public final class SbrcManager {
    /**
     * The singleton instance of SbrcManager, the only instance in the whole application.
     */
    public static final SbrcManager instance = new SbrcManager();

    private SbrcManager() {
    }

    private SbrcServiceCallback mServiceCallback;
    private ClientFactory mFactory;
    private boolean mBound;
    ISbrcService mSbrcService;

    /**
     * Initialize the singleton instance and binds to the SBRC service.
     * The return value indicates the immediate result and does not mean the connection is ready.
     * <p>SBRC will try to bind to a system service by attempting these intents in order:</p>
     * <ol>
     * <li><pre class="brush: java">
     * intent("tv.normal.services.SbrcService")
     * .addCategory("tv.normal.services.SbrcService")
     * .setPackage("tv.normal.services")
     * </pre></li>
     * <li><pre class="brush: java">
     * intent("bravoro.sbrc.services.SbrcService")
     * .addCategory("bravoro.sbrc.services.SbrcService")
     * .setPackage("bravoro.sbrc.services")
     * </pre></li>
     * <li><pre class="brush: java">
     * intent("bravoro.sbrc.services.SbrcService")
     * .addCategory("bravoro.sbrc.services.SbrcService")
     * .setPackage(The application calling this method)
     * </pre></li>
     * </ol>
     * @param context the Android application context.
     * @return true if the initiation was successful
     */
    public boolean initialize(Context context) {
        // The callback must exist before any bind, because onServiceConnected hands it to the
        // service through initImpl.
        mServiceCallback = new SbrcServiceCallback(this);
        // Candidates are tried in this order, and the first one that bindService accepts ends the
        // loop. The intent action and the category are both the service name.
        for (String[] packageService : new String[][]{
                new String[]{"tv.normal.services", "tv.normal.services.SbrcService"},
                new String[]{"bravoro.sbrc.services", "bravoro.sbrc.services.SbrcService"},
                new String[]{context.getPackageName(), "bravoro.sbrc.services.SbrcService"}}) {
            Intent intent = new Intent(packageService[1])
                    .addCategory(packageService[1]).setPackage(packageService[0]);
            // A true result only means the bind was accepted. mSbrcService stays null until
            // onServiceConnected runs, so calls made before then skip the service.
            if (context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE
                    | Context.BIND_IMPORTANT)) {
                mBound = true;
                return true;
            }
        }
        // No candidate could be bound. mSbrcService stays null, so every call guarded by a null
        // check does nothing.
        return false;
    }

    /**
     * Unbinds from the SBRC service.
     * @param context the Android application context.
     */
    public void destroy(Context context) {
        // Unbinds while a bind is registered, even one still pending or whose service dropped.
        if (mBound) {
            mBound = false;
            context.unbindService(mConnection);
            destroyImpl();
        }
    }

    /**
     * Called in the Activity.onResume()
     */
    public void resume() {
        if (mSbrcService != null) {
            // This single-element array serves as an out parameter. The service writes the number
            // of new connections into element 0.
            int[] newClientsCount = new int[]{0};
            Identity[] allClients;
            try {
                // Example: 5 identities with a count of 2 reports connects for entries 0 and 1 and
                // disconnects for entries 2 to 4.
                allClients = mSbrcService.resume(mServiceCallback, newClientsCount);
            } catch (RemoteException e) {
                // The service is unreachable, so the interface is dropped and no connect or
                // disconnect is reported.
                reinitImpl();
                return;
            }
            // The first entries are new connections, the remaining ones have disconnected meanwhile.
            int i = 0;
            for (; i < newClientsCount[0]; ++i)
                reportConnect(allClients[i]);
            for (; i < allClients.length; ++i)
                reportDisconnect(allClients[i].deviceId,
                        DisconnectReason.kPeerDisconnect);
        }
    }

    /**
     * Called in the Acitvity.onPause().
     */
    public void pause() {
        if (mSbrcService != null) {
            try {
                mSbrcService.suspend(mServiceCallback);
            } catch (RemoteException e) {
                destroyImpl();
            }
        }
    }

    /**
     * Android delivers these callbacks on the main thread.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The interface must be assigned before initImpl, which calls through it.
            mSbrcService = ISbrcService.Stub.asInterface(service);
            initImpl();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding itself stays registered, so onServiceConnected may run again later and
            // repeat initImpl.
            destroyImpl();
        }
    };

    /**
     * Only the interface is cleared. Entries in mClients and pending async requests are kept.
     */
    void destroyImpl() {
        mSbrcService = null;
    }

    private void reinitImpl() {
        destroyImpl();
    }

    /**
     * Registering the callback first returns the clients that are already connected. The stored
     * name and icon are then re-sent, so values set before the connection are not lost. Clients
     * are reported only after all of these calls succeed; on a failure none are reported.
     */
    void initImpl() {
        Identity[] clients;
        try {
            clients = mSbrcService.setCallback(mServiceCallback);
            mSbrcService.publish(mName);
            mSbrcService.setIcon(mIcon);
            // mOnReadyCallback is never cleared, so it runs again on every reconnection. It also
            // runs before the existing clients are reported.
            if (mOnReadyCallback != null)
                mOnReadyCallback.run();
        } catch (RemoteException e) {
            destroyImpl();
            return;
        }

        // A null result from setCallback is treated as no connected clients.
        if (clients != null) {
            for (Identity client : clients)
                reportConnect(client);
        }
    }

    private String mName;
    private byte[] mIcon;
    private Runnable mOnReadyCallback;

    /**
     * Sets the display name of the host.
     * @param name the display name of the host.
     * @deprecated
     */
    @Deprecated
    public void publish(String name) {
        if (mSbrcService != null) {
            try {
                mSbrcService.publish(name);
            } catch (RemoteException e) {
                reinitImpl();
            }
        }
        // The name is stored even when the service is absent or the call fails, so initImpl can
        // publish it again on the next connect.
        mName = name;
    }

    /**
     * Set the host's icon.<br>
     *
     * The icon data is always stored and sent again when the service connects.
     * @param png The png data.
     */
    public void setIcon(byte[] png) {
        if (mSbrcService != null) {
            try {
                mSbrcService.setIcon(png);
            } catch (RemoteException e) {
                reinitImpl();
            }
        }
        mIcon = png;
    }

    /**
     * Runs the <code>Runnable</code> object when the SBRC Service is connected.
     * If the SBRC Service is already connected, the <code>Runnable</code> is executed immediately.
     * @param onReady A <code>Runnable</code> to execute when the host is ready
     */
    public void runWhenReady(Runnable onReady) {
        // Only one pending runnable is kept. A second call before the connection replaces the
        // first.
        if (mSbrcService != null)
            onReady.run();
        else
            mOnReadyCallback = onReady;
    }

    /**
     * Sets the default client factory.
     * @param factory the <code>ClientFactory</code> to set.
     */
    public void setClientFactory(ClientFactory factory) {
        // Passing the same factory again migrates nothing.
        if (mFactory == factory)
            return;
        // Each client is moved out of the old factory and into the new one. moveOut receives the
        // new factory; moveIn receives the old factory plus whatever moveOut returned, or null if
        // there was no previous factory. Passing null skips migration and leaves the existing
        // Client objects in place.
        Collection<ClientInfo> clients = mClients.values();
        if (factory != null) {
            for (ClientInfo client : clients) {
                Object token;
                if (mFactory != null)
                    token = mFactory.moveOut(client.client, client.identity, factory);
                else
                    token = null;
                client.client = factory.moveIn(client.identity, mFactory, token);
            }
        }
        mFactory = factory;
    }

    /**
     * client is null when no factory was set at the time the device connected.
     */
    private static final class ClientInfo {
        Identity identity;
        Client client;
    }

    /**
     * Clients are keyed by device ID, and iterating this map never throws on concurrent changes.
     * Async requests are keyed by the reply key that the service returns.
     */
    private final ConcurrentHashMap<UUID, ClientInfo> mClients = new ConcurrentHashMap<UUID, ClientInfo>();
    private final SparseArray<AsyncRequest<?>> mAsyncRequests = new SparseArray<AsyncRequest<?>>();

    /**
     * Acquires the {@link bravoro.sbrc.Client} object by a device ID.
     * @param deviceId the device ID
     * @return the {@link bravoro.sbrc.Client} instance associated with the device ID
     */
    public Client clientWithId(UUID deviceId) {
        ClientInfo clientInfo = mClients.get(deviceId);
        if (clientInfo == null)
            return null;
        return clientInfo.client;
    }

    /**
     * Acquires all the {@link bravoro.sbrc.Client} objects.
     * @return the list of {@link bravoro.sbrc.Client} objects associated with all the connected remotes.
     */
    public List<Client> allClients() {
        // The list has a fixed size, so add and remove throw. Entries can be null for devices that
        // connected without a factory.
        Client[] clients = new Client[mClients.size()];
        int i = 0;
        for (ClientInfo client : mClients.values()) {
            clients[i] = client.client;
            ++i;
        }
        return Arrays.asList(clients);
    }

    /**
     * Acquires all the device IDs.
     * @return all the device ID of all the connected remotes.
     */
    public List<UUID> allClientIds() {
        UUID[] uuids = new UUID[mClients.size()];
        // toArray allocates a larger array if the key set grew after size() was read.
        uuids = mClients.keySet().toArray(uuids);
        return Arrays.asList(uuids);
    }

    /**
     * Sets the behavior of multiple taps for all the connected remotes.<br>
     * If enabled, after a multiple tap cycle completes, it waits for a while before reporting the event.
     * This is especially useful for detecting triple taps which begin with a double tap.
     * @param enable the boolean value indicating whether to enable multiple-tap delay
     */
    public void enableMultipleTapDelay(boolean enable) {
        if (mSbrcService == null)
            return;
        try {
            mSbrcService.enableMultipleTapDelay(enable);
        } catch (RemoteException e) {
            reinitImpl();
        }
    }

    /**
     * Sets the long press threshold.
     * @param milliseconds The minimal number of milliseconds for long-press
     */
    public void setLongPressDuration(long milliseconds) {
        if (mSbrcService == null)
            return;
        try {
            mSbrcService.setLongPressDuration(milliseconds);
        } catch (RemoteException e) {
            reinitImpl();
        }
    }

    /**
     * Sets the swipe distance threshold.
     * @param euclidean the Euclidean distance to compute the direction swipes in touch mode.
     */
    public void setSwipeDistance(int euclidean) {
        if (mSbrcService == null)
            return;
        try {
            mSbrcService.setSwipeDistance(euclidean);
        } catch (RemoteException e) {
            reinitImpl();
        }
    }

    /**
     * @see bravoro.sbrc.SbrcManager#enableMultipleTapDelay(boolean)
     */
    public void enableMultipleTapDelay(UUID deviceId, boolean enable) {
        if (mSbrcService == null)
            return;
        try {
            // Every device-scoped service call passes the UUID as two longs, most significant half
            // first.
            mSbrcService.enableMultipleTapDelay1(deviceId.getMostSignificantBits(),
                    deviceId.getLeastSignificantBits(), enable);
        } catch (RemoteException e) {
            reinitImpl();
        }
    }

    /**
     * @see bravoro.sbrc.SbrcManager#setLongPressDuration(long)
     */
    public void setLongPressDuration(UUID deviceId, long milliseconds) {
        if (mSbrcService == null)
            return;
        try {
            mSbrcService.setLongPressDuration1(deviceId.getMostSignificantBits(),
                    deviceId.getLeastSignificantBits(), milliseconds);
        } catch (RemoteException e) {
            reinitImpl();
        }
    }

    /**
     * @see bravoro.sbrc.SbrcManager#setUserInterfaceMode(UserInterfaceMode)
     */
    public void setUserInterfaceMode(UUID deviceId, UserInterfaceMode mode) {
        if (mSbrcService == null)
            return;
        try {
            // All four interaction-type slots are always sent, because UserInterfaceMode pads them
            // to four.
            mSbrcService.setUserInterfaceMode1(deviceId.getMostSignificantBits(),
                    deviceId.getLeastSignificantBits(),
                    mode.interactionTypes[0].value,
                    mode.interactionTypes[1].value,
                    mode.interactionTypes[2].value,
                    mode.interactionTypes[3].value,
                    mode.rows,
                    mode.columns,
                    mode.isLandscape);
        } catch (RemoteException e) {
            reinitImpl();
        }
    }

    /**
     * Sets the virtual device's input type and screen orientation during runtime. It takes effect immediately.
     * @param mode the virtual device's orientation and input type
     */
    public void setUserInterfaceMode(UserInterfaceMode mode) {
        if (mSbrcService == null)
            return;
        try {
            mSbrcService.setUserInterfaceMode(mode.interactionTypes[0].value,
                    mode.interactionTypes[1].value,
                    mode.interactionTypes[2].value,
                    mode.interactionTypes[3].value,
                    mode.rows,
                    mode.columns,
                    mode.isLandscape);
        } catch (RemoteException e) {
            reinitImpl();
        }
    }

    /**
     * @see bravoro.sbrc.SbrcManager#subscribe(int)
     */
    public void subscribe(int bitset, SubscriptionAction action) {
        if (mSbrcService == null)
            return;
        try {
            // The action travels as its ordinal: kUnsubscribe 0, kSubscribe 1, kReset 2.
            // Reordering SubscriptionAction changes these values.
            mSbrcService.subscribe(bitset, action.ordinal());
        } catch (RemoteException e) {
            reinitImpl();
        }
    }

    /**
     * Subscribes the touch event.<br>
     *
     * @param bitset the bitset consisting of {@link ClientEvent.Type} values
     * @see ClientEvent.Type for all the unique event types
     */
    public void subscribe(int bitset) {
        subscribe(bitset, SubscriptionAction.kSubscribe);
    }

    /**
     * Unsubscribes from the touch event
     * @param bitset the bitset consisting of {@link ClientEvent.Type} values
     * @see ClientEvent.Type for all the unique event types
     */
    public void unsubscribe(int bitset) {
        subscribe(bitset, SubscriptionAction.kUnsubscribe);
    }

    /**
     * Unsubscribes from all types of events for all the remotes
     */
    public void unsubscribeAll() {
        // A reset replaces the bitset with the argument, so 0 clears every subscription.
        subscribe(0, SubscriptionAction.kReset);
    }

    /**
     * @see bravoro.sbrc.SbrcManager#subscribe(int)
     */
    public void subscribe(UUID deviceId, int bitset, SubscriptionAction action) {
        if (mSbrcService == null)
            return;
        try {
            mSbrcService.subscribe1(deviceId.getMostSignificantBits(), deviceId.getLeastSignificantBits(),
                    bitset, action.ordinal());
        } catch (RemoteException e) {
            reinitImpl();
        }
    }

    /**
     * @see bravoro.sbrc.SbrcManager#subscribe(int)
     */
    public void subscribe(UUID deviceId, int bitset) {
        subscribe(deviceId, bitset, SubscriptionAction.kSubscribe);
    }

    /**
     * @see bravoro.sbrc.SbrcManager#unsubscribe(int)
     */
    public void unsubscribe(UUID deviceId, int bitset) {
        subscribe(deviceId, bitset, SubscriptionAction.kUnsubscribe);
    }

    /**
     * @see bravoro.sbrc.SbrcManager#unsubscribeAll()
     */
    public void unsubscribeAll(UUID deviceId) {
        subscribe(deviceId, 0, SubscriptionAction.kReset);
    }

    /**
     * @see bravoro.sbrc.SbrcManager#subscribe(int)
     */
    public void subscribe(Client client, int bitset, SubscriptionAction action) {
        if (mSbrcService == null)
            return;
        try {
            // Clients are matched by reference. Every device bound to the same Client object
            // receives the call, and a Client with no match sends nothing.
            for (ClientInfo clientInfo : mClients.values()) {
                if (clientInfo.client == client) {
                    UUID deviceId = clientInfo.identity.deviceId;
                    mSbrcService.subscribe1(deviceId.getMostSignificantBits(), deviceId.getLeastSignificantBits(),
                            bitset, action.ordinal());
                }
            }
        } catch (RemoteException e) {
            reinitImpl();
        }
    }

    /**
     * @see bravoro.sbrc.SbrcManager#subscribe(int)
     */
    public void subscribe(Client client, int bitset) {
        subscribe(client, bitset, SubscriptionAction.kSubscribe);
    }

    /**
     * @see bravoro.sbrc.SbrcManager#unsubscribe(int)
     */
    public void unsubscribe(Client client, int bitset) {
        subscribe(client, bitset, SubscriptionAction.kUnsubscribe);
    }

    /**
     * @see bravoro.sbrc.SbrcManager#unsubscribeAll()
     */
    public void unsubscribeAll(Client client) {
        subscribe(client, 0, SubscriptionAction.kReset);
    }

    /**
     * Triggers a short-pulse vibration for all the remotes. Does nothing if it is not supported.
     */
    public void vibrate() {
        if (mSbrcService == null)
            return;
        try {
            mSbrcService.vibrate();
        } catch (RemoteException e) {
            reinitImpl();
        }
    }

    /**
     * Triggers a short-pulse vibration for a specific remote. Does nothing if it is not supported.
     * @param deviceId the target device's ID
     */
    public void vibrate(UUID deviceId) {
        if (mSbrcService == null)
            return;
        try {
            mSbrcService.vibrate1(deviceId.getMostSignificantBits(), deviceId.getLeastSignificantBits());
        } catch (RemoteException e) {
            reinitImpl();
        }
    }

    /**
     * Triggers a short-pulse vibration for a specific remote. Does nothing if it is not supported.
     * @param client the <code>Client</code>'s linked device to be vibrated.
     */
    public void vibrate(Client client) {
        if (mSbrcService == null)
            return;
        try {
            for (ClientInfo clientInfo : mClients.values()) {
                if (clientInfo.client == client) {
                    UUID deviceId = clientInfo.identity.deviceId;
                    mSbrcService.vibrate1(deviceId.getMostSignificantBits(), deviceId.getLeastSignificantBits());
                }
            }
        } catch (RemoteException e) {
            reinitImpl();
        }
    }

    /**
     * Actively disconnects a remote.
     * <p>This API should be called when the application forces signout. For example, to reduce the number of concurrent
     * sessions, say 2, devices that try to connect should be disconnected if there are already 2 connected devices.</p>
     * @param deviceId The device ID
     */
    public void disconnect(UUID deviceId) {
        if (mSbrcService == null)
            return;
        try {
            mSbrcService.disconnect(deviceId.getMostSignificantBits(), deviceId.getLeastSignificantBits());
        } catch (RemoteException e) {
            reinitImpl();
        }
    }

    /**
     * Acquires the identity of the remote.
     * @param deviceId the ID of the remote.
     * @return the identity of the remote.
     */
    public Identity identity(UUID deviceId) {
        ClientInfo clientInfo = mClients.get(deviceId);
        if (clientInfo == null)
            return null;
        return clientInfo.identity;
    }

    /**
     * Queries the version of the remote.
     * @param deviceId the ID of the remote
     * @return a version array of three values; currently always {0, 0, 0}.
     */
    public byte[] getVersion(UUID deviceId) {
        try {
            if (mSbrcService != null)
                mSbrcService.getVersion(deviceId.getMostSignificantBits(), deviceId.getLeastSignificantBits());
        } catch (RemoteException e) {
            reinitImpl();
        }
        return new byte[]{0, 0, 0};
    }

    /**
     * Acquires the remote's platform information.
     * @param deviceId The ID of the remote.
     * @return the remote's platform value.
     */
    public ClientPlatform getPlatform(UUID deviceId) {
        // 0 is passed to valueOf when the call fails.
        int platform = 0;
        try {
            if (mSbrcService != null)
                platform = mSbrcService.getPlatform(deviceId.getMostSignificantBits(),
                        deviceId.getLeastSignificantBits());
        } catch (RemoteException e) {
            reinitImpl();
        }
        return ClientPlatform.valueOf(platform);
    }

    /**
     * Acquires the physical screen size of the remote.
     * @param deviceId the ID of the remote.
     * @return the physical screen size of the remote, or 320x568 if the service call fails.
     */
    public Point getSize(UUID deviceId) {
        // Width in the high 16 bits, height in the low 16 bits.
        int size = (320 << 16) | (568);
        try {
            if (mSbrcService != null)
                size = mSbrcService.getScreenSize(deviceId.getMostSignificantBits(),
                        deviceId.getLeastSignificantBits());
        } catch (RemoteException e) {
            reinitImpl();
        }
        // Example: 0x01400238 splits into (320, 568). The mask drops sign-extended bits when the
        // width is 32768 or more.
        return new Point((size >> 16) & 0xffff, size & 0xffff);
    }

    /**
     * Acquires the remote's features.
     * @param deviceId the ID of the remote
     * @return the remote's features in a JSON representation.
     */
    public JSONObject getFeatures(UUID deviceId) {
        // A failed call or text that cannot be parsed yields an empty JSONObject, never null.
        String str = "";
        try {
            if (mSbrcService != null)
                str = mSbrcService.getFeatures(deviceId.getMostSignificantBits(),
                        deviceId.getLeastSignificantBits());
        } catch (RemoteException e) {
            reinitImpl();
        }
        try {
            return new JSONObject(str);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Makes a request to the remote. An <code>AysncRequest</code> is a template request that encapsulates all
     * the primitive types.
     * @param deviceId the ID of the remote
     * @param request an object of type <code>AsyncRequest</code> that allows you to send primitive types.
     * @param timeout the timeout in milliseconds. Once timed out, the result handler will be called with the result code.
     * @see bravoro.sbrc.AsyncRequest AsyncRequest contains the handler to process the result.
     */
    public void request(UUID deviceId, AsyncRequest<?> request, long timeout) {
        if (mSbrcService != null) {
            try {
                // The returned key is how reportAsyncResult finds this request later. With no
                // service connected, the request is dropped and onResult is never called.
                int replyKey = request.performRequest(deviceId.getMostSignificantBits(),
                        deviceId.getLeastSignificantBits(), timeout, mSbrcService);
                mAsyncRequests.append(replyKey, request);
            } catch (RemoteException e) {
                // The handler learns of the failure immediately with kDestroyed, and the request
                // is not stored.
                request.onResult(AsyncRequest.kDestroyed, null);
                reinitImpl();
            }
        }
    }

    /**
     * Makes a request without the timeout handler.
     * @param deviceId the ID of the remote
     * @param request an object of type <code>AsyncRequest</code> that allows you to send primitive types.
     */
    public void request(UUID deviceId, AsyncRequest<?> request) {
        // Long.MAX_VALUE serves as an effectively unbounded timeout.
        request(deviceId, request, Long.MAX_VALUE);
    }

    @SuppressWarnings("unchecked")
    void reportAsyncResult(int replyKey, int result, Object value) {
        // Removing the entry on lookup delivers each reply at most once. Unknown or repeated keys
        // are ignored. The unchecked cast relies on the service returning a value of the request's
        // type.
        AsyncRequest<Object> req = (AsyncRequest<Object>) mAsyncRequests.get(replyKey);
        mAsyncRequests.delete(replyKey);
        if (req != null) {
            req.onResult(result, value);
        }
    }

    /**
     * The new entry is put into the map before its client is assigned, so clientWithId returns
     * null until the factory finishes. When a known device reconnects, the old client is told
     * kLocalReconnect and handed to reinit, which may receive null.
     */
    void reportConnect(Identity identity) {
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.identity = identity;

        ClientInfo oldClientInfo = mClients.put(identity.deviceId, clientInfo);
        if (oldClientInfo != null && oldClientInfo.client != null)
            oldClientInfo.client.onDisconnect(oldClientInfo.identity, DisconnectReason.kLocalReconnect);
        if (mFactory != null) {
            if (oldClientInfo != null) {
                clientInfo.client = mFactory.reinit(oldClientInfo.client);
            } else {
                clientInfo.client = mFactory.create();
            }
        } else {
            // Without a factory the client stays null and onConnect is not called. A later
            // setClientFactory calls moveIn for it with a null object.
            Log.w("SBRC", "Warning: Client connected before a factory is set.");
        }
        if (clientInfo.client != null)
            clientInfo.client.onConnect(identity);
    }

    void reportDisconnect(UUID deviceId, DisconnectReason reason) {
        // The entry is removed before notifying, so clientWithId already returns null inside
        // onDisconnect. The factory's destroy runs even when the client is null.
        ClientInfo clientInfo = mClients.remove(deviceId);
        if (clientInfo != null) {
            if (clientInfo.client != null) {
                clientInfo.client.onDisconnect(clientInfo.identity, reason);
            }
            if (mFactory != null) {
                mFactory.destroy(clientInfo.client);
            }
        }
    }

    /**
     * Updates for unknown devices are ignored. The client receives both the old and the new
     * identity.
     */
    void reportIdentityUpdate(UUID deviceId, UUID userId, String nickname) {
        ClientInfo clientInfo = mClients.get(deviceId);
        if (clientInfo != null) {
            Identity oldId = clientInfo.identity;
            Identity newId = new Identity(deviceId, userId, nickname);
            clientInfo.identity = newId;
            if (clientInfo.client != null) {
                clientInfo.client.onIdentityUpdated(oldId, newId);
            }
        }
    }
}
