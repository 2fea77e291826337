/*
 * Records each setting the SDK sends in public fields and per-device maps, and lets tests act as
 * the phones. connectPhone, dropPhone and answer report through the callback kept by setCallback
 * or resume. After suspend, connects and drops are queued instead. The next resume returns them,
 * connects first, and puts the number of connects in count[0]. requestAvatar and requestShare
 * store each request under a reply key that counts up from 1.
 */
package bravoro.sbrc;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the SBRC system service, the other program that talks to the phones over the
 * network. It keeps what the SDK tells it and answers from that. The phones' part (connect, drop,
 * answer a request) is called by the tests; events are sent through the callback it holds.
 */
public class StubSbrcService extends ISbrcService.Stub {
    /** A connected phone as the service knows it. */
    public static final class Phone {
        public final Identity identity;
        public final int platform;
        public final int width;
        public final int height;
        public final String features;

        Phone(Identity identity, int platform, int width, int height, String features) {
            this.identity = identity;
            this.platform = platform;
            this.width = width;
            this.height = height;
            this.features = features;
        }
    }

    /** An avatar or share request that waits for the phone's answer. */
    public static final class Request {
        public final UUID deviceId;
        public final long timeout;
        public final int type;
        public final int width;
        public final int height;
        public final int cornerRadius;
        public final byte[] data;

        Request(UUID deviceId, long timeout, int type, int width, int height, int cornerRadius,
                byte[] data) {
            this.deviceId = deviceId;
            this.timeout = timeout;
            this.type = type;
            this.width = width;
            this.height = height;
            this.cornerRadius = cornerRadius;
            this.data = data;
        }
    }

    public ISbrcServiceCallback callback;
    public boolean suspended;
    public String name;
    public byte[] icon;
    public boolean multipleTapDelay;
    public long longPressDuration;
    public int swipeDistance;
    public UserInterfaceMode mode;
    public int subscriptions;
    public int vibrations;
    public final Map<UUID, Boolean> deviceMultipleTapDelay = new HashMap<UUID, Boolean>();
    public final Map<UUID, Long> deviceLongPressDuration = new HashMap<UUID, Long>();
    public final Map<UUID, UserInterfaceMode> deviceMode = new HashMap<UUID, UserInterfaceMode>();
    public final Map<UUID, Integer> deviceSubscriptions = new HashMap<UUID, Integer>();
    public final Map<UUID, Integer> deviceVibrations = new HashMap<UUID, Integer>();
    public final Map<UUID, Phone> phones = new LinkedHashMap<UUID, Phone>();
    public final Map<Integer, Request> requests = new HashMap<Integer, Request>();
    private int mLastReplyKey = 0;
    private final List<Identity> mConnectedWhileSuspended = new ArrayList<Identity>();
    private final List<Identity> mDroppedWhileSuspended = new ArrayList<Identity>();

    // ---- The phones' part ----

    /**
     * A phone connects; reported at once, by the next resume while suspended, or by setCallback
     * before any callback is set.
     */
    public void connectPhone(Identity identity, int platform, int width, int height,
            String features) throws RemoteException {
        phones.put(identity.deviceId, new Phone(identity, platform, width, height, features));
        if (suspended)
            mConnectedWhileSuspended.add(identity);
        else if (callback != null)
            callback.onConnect(identity);
    }

    /** A phone leaves on its own; reported at once, or by the next resume while suspended. */
    public void dropPhone(UUID deviceId) throws RemoteException {
        Phone phone = phones.remove(deviceId);
        if (suspended)
            mDroppedWhileSuspended.add(phone.identity);
        else
            callback.onDisconnect(deviceId.getMostSignificantBits(),
                    deviceId.getLeastSignificantBits(), DisconnectReason.kPeerDisconnect.ordinal());
    }

    /** A phone answers a request. */
    public void answer(int replyKey, int status, byte[] value) throws RemoteException {
        requests.remove(replyKey);
        callback.onAsyncResult(replyKey, status, value);
    }

    // ---- ISbrcService ----

    @Override
    public Identity[] setCallback(ISbrcServiceCallback callback) {
        this.callback = callback;
        Identity[] identities = new Identity[phones.size()];
        int i = 0;
        for (Phone phone : phones.values())
            identities[i++] = phone.identity;
        return identities;
    }

    @Override
    public Identity[] resume(ISbrcServiceCallback callback, int[] count) {
        this.callback = callback;
        suspended = false;
        count[0] = mConnectedWhileSuspended.size();
        List<Identity> changes = new ArrayList<Identity>(mConnectedWhileSuspended);
        changes.addAll(mDroppedWhileSuspended);
        mConnectedWhileSuspended.clear();
        mDroppedWhileSuspended.clear();
        return changes.toArray(new Identity[0]);
    }

    @Override
    public void suspend(ISbrcServiceCallback callback) {
        suspended = true;
    }

    @Override
    public void publish(String name) {
        this.name = name;
    }

    @Override
    public void setIcon(byte[] png) {
        icon = png;
    }

    @Override
    public void enableMultipleTapDelay(boolean enable) {
        multipleTapDelay = enable;
    }

    @Override
    public void setLongPressDuration(long milliseconds) {
        longPressDuration = milliseconds;
    }

    @Override
    public void setSwipeDistance(int euclidean) {
        swipeDistance = euclidean;
    }

    @Override
    public void enableMultipleTapDelay1(long idHi, long idLo, boolean enable) {
        deviceMultipleTapDelay.put(new UUID(idHi, idLo), enable);
    }

    @Override
    public void setLongPressDuration1(long idHi, long idLo, long milliseconds) {
        deviceLongPressDuration.put(new UUID(idHi, idLo), milliseconds);
    }

    @Override
    public void setUserInterfaceMode(byte mode0, byte mode1, byte mode2, byte mode3, byte rows,
            byte columns, boolean isLandscape) {
        mode = new UserInterfaceMode(mode0, mode1, mode2, mode3, rows, columns, isLandscape);
    }

    @Override
    public void setUserInterfaceMode1(long idHi, long idLo, byte mode0, byte mode1, byte mode2,
            byte mode3, byte rows, byte columns, boolean isLandscape) {
        deviceMode.put(new UUID(idHi, idLo),
                new UserInterfaceMode(mode0, mode1, mode2, mode3, rows, columns, isLandscape));
    }

    @Override
    public void subscribe(int bitset, int action) {
        subscriptions = SubscriptionAction.valueOf(action).apply(subscriptions, bitset);
    }

    @Override
    public void subscribe1(long idHi, long idLo, int bitset, int action) {
        UUID deviceId = new UUID(idHi, idLo);
        Integer bits = deviceSubscriptions.get(deviceId);
        deviceSubscriptions.put(deviceId, SubscriptionAction.valueOf(action)
                .apply(bits == null ? 0 : bits, bitset));
    }

    @Override
    public void vibrate() {
        ++vibrations;
    }

    @Override
    public void vibrate1(long idHi, long idLo) {
        deviceVibrations.merge(new UUID(idHi, idLo), 1, Integer::sum);
    }

    @Override
    public void disconnect(long idHi, long idLo) throws RemoteException {
        if (phones.remove(new UUID(idHi, idLo)) != null)
            callback.onDisconnect(idHi, idLo, DisconnectReason.kLocalDisconnect.ordinal());
    }

    @Override
    public void getVersion(long idHi, long idLo) {
    }

    @Override
    public int getPlatform(long idHi, long idLo) {
        Phone phone = phones.get(new UUID(idHi, idLo));
        return phone == null ? 0 : phone.platform;
    }

    @Override
    public int getScreenSize(long idHi, long idLo) {
        Phone phone = phones.get(new UUID(idHi, idLo));
        return phone == null ? 0 : phone.width << 16 | phone.height;
    }

    @Override
    public String getFeatures(long idHi, long idLo) {
        Phone phone = phones.get(new UUID(idHi, idLo));
        return phone == null ? "" : phone.features;
    }

    @Override
    public int requestAvatar(long idHi, long idLo, long timeoutMillis, int width, int height,
            int cornerRadius) throws RemoteException {
        requests.put(++mLastReplyKey, new Request(new UUID(idHi, idLo), timeoutMillis, 0, width,
                height, cornerRadius, null));
        return mLastReplyKey;
    }

    @Override
    public int requestShare(long idHi, long idLo, long timeoutMillis, int shareType, int width,
            int height, byte[] data) {
        requests.put(++mLastReplyKey, new Request(new UUID(idHi, idLo), timeoutMillis, shareType,
                width, height, 0, data));
        return mLastReplyKey;
    }
}
