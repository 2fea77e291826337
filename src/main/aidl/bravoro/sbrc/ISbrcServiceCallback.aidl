package bravoro.sbrc;

import bravoro.sbrc.Identity;

/**
 * What the SBRC service reports to the game. A device id travels as two longs, most significant
 * half first; PanState and Edge travel as their numbers.
 */
interface ISbrcServiceCallback {
    void onConnect(in Identity identity);

    /**
     * The reason is DisconnectReason's number.
     */
    void onDisconnect(long idHi, long idLo, int reason);

    void onIdentityUpdate(long idHi, long idLo, long userIdHi, long userIdLo, String nickname);

    /**
     * The value is null for a request without one.
     */
    void onAsyncResult(int replyKey, int status, in byte[] value);

    void onTap(long idHi, long idLo, int tapsCount, int fingersCount);

    void onPan(long idHi, long idLo, float x, float y, float relX, float relY, float dx, float dy,
            int fingerId, int fingersCount, int state);

    void onShake(long idHi, long idLo);

    void onSwipe(long idHi, long idLo, int tapsCount, int fingersCount, float angle, int state);

    void onEdgeSwipe(long idHi, long idLo, int fromEdge, int toEdge);

    void onAccelerometer(long idHi, long idLo, float x, float y, float z);

    void onMotion(long idHi, long idLo, float gravityX, float gravityY, float gravityZ,
            float accelerationX, float accelerationY, float accelerationZ,
            float magneticFieldX, float magneticFieldY, float magneticFieldZ,
            float angularVelocityX, float angularVelocityY, float angularVelocityZ,
            float orientationX, float orientationY, float orientationZ, float orientationW,
            byte availableData);

    void onLongPress(long idHi, long idLo, int tapsCount, int fingersCount);

    void onTransform(long idHi, long idLo, int x, int y, float angle, int shortRadius,
            int longRadius, int fingersCount, int state);
}
