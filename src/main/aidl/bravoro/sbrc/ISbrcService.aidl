package bravoro.sbrc;

import bravoro.sbrc.Identity;
import bravoro.sbrc.ISbrcServiceCallback;

/**
 * The binder interface of the SBRC system service. A device id travels as two longs, most
 * significant half first.
 */
interface ISbrcService {
    /**
     * Registers the callback and returns the devices connected now.
     */
    Identity[] setCallback(ISbrcServiceCallback callback);

    /**
     * Registers the callback again. The first count[0] entries connected while suspended, the
     * rest disconnected meanwhile.
     */
    Identity[] resume(ISbrcServiceCallback callback, out int[] count);

    /**
     * Keeps connects and disconnects for the next resume instead of reporting them.
     */
    void suspend(ISbrcServiceCallback callback);

    void publish(String name);

    void setIcon(in byte[] png);

    void enableMultipleTapDelay(boolean enable);

    void setLongPressDuration(long milliseconds);

    void setSwipeDistance(int euclidean);

    void enableMultipleTapDelay1(long idHi, long idLo, boolean enable);

    void setLongPressDuration1(long idHi, long idLo, long milliseconds);

    void setUserInterfaceMode(byte mode0, byte mode1, byte mode2, byte mode3, byte rows,
            byte columns, boolean isLandscape);

    void setUserInterfaceMode1(long idHi, long idLo, byte mode0, byte mode1, byte mode2,
            byte mode3, byte rows, byte columns, boolean isLandscape);

    /**
     * The action is SubscriptionAction's ordinal.
     */
    void subscribe(int bitset, int action);

    void subscribe1(long idHi, long idLo, int bitset, int action);

    void vibrate();

    void vibrate1(long idHi, long idLo);

    void disconnect(long idHi, long idLo);

    void getVersion(long idHi, long idLo);

    /**
     * ClientPlatform's number.
     */
    int getPlatform(long idHi, long idLo);

    /**
     * Width << 16 | height.
     */
    int getScreenSize(long idHi, long idLo);

    /**
     * JSON text.
     */
    String getFeatures(long idHi, long idLo);

    /**
     * Returns the reply key that the result comes back with.
     */
    int requestAvatar(long idHi, long idLo, long timeoutMillis, int width, int height,
            int cornerRadius);

    /**
     * Returns the reply key that the result comes back with.
     */
    int requestShare(long idHi, long idLo, long timeoutMillis, int shareType, int width,
            int height, in byte[] data);
}
