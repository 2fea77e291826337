/*
 * Wraps a native client object from the sbrc library. Each instance creates a native handle and
 * passes it to static native methods, converting Java values on the way in: UUIDs become two
 * longs, IPv4 socket addresses become a packed int and a port, JSON becomes text, and Android
 * touches become a pointer id, a position and a phase. Calls from the native side arrive in the
 * package-private report* methods, which rebuild Java types and dispatch to the abstract on*
 * callbacks a subclass implements. The native object is released only in finalize.
 */
package bravoro.sbrc.client;

import bravoro.sbrc.ConnectionState;
import bravoro.sbrc.DisconnectReason;
import bravoro.sbrc.ShareType;
import bravoro.sbrc.UserInterfaceMode;
import bravoro.sbrc.events.AccelerometerEvent;
import bravoro.sbrc.events.MotionEvent;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.UUID;

import org.json.JSONObject;

public abstract class SbrcClient {
    /**
     * Screen width used to mirror touch coordinates in landscape mode; it stays 320 until
     * setScreenSize stores the caller's width.
     */
    private double mScreenWidth = 320;

    /**
     * Splits the UUID into its high and low 64-bit halves for the native call; a null id throws
     * NullPointerException before anything reaches native code.
     */
    public final void setDeviceId(UUID aDeviceId) {
        setDeviceId(mNative, aDeviceId.getMostSignificantBits(), aDeviceId.getLeastSignificantBits());
    }

    public final void setUserId(UUID aUserId, String aNickname) {
        setUserId(mNative, aUserId.getMostSignificantBits(), aUserId.getLeastSignificantBits(), aNickname);
    }

    public final void pingServers() {
        pingServers(mNative);
    }

    public final void requestAppIcon(InetSocketAddress aServer) {
        // aServer must hold a resolved IPv4 address; an unresolved address or an IPv6 one makes
        // ipFromSocketAddress throw.
        final int ip = ipFromSocketAddress(aServer);
        final int port = aServer.getPort();
        requestAppIcon(mNative, ip, port);
    }

    public final ConnectionState getConnectionState() {
        final int state = connectionState(mNative);
        return ConnectionState.valueOf(state);
    }

    public final InetSocketAddress getServerAddress() {
        final long address = serverAddress(mNative);
        final int ip = (int) address;
        final int port = (int) (address >>> 32);
        return socketAddressFromIp(ip, port);
    }

    public final void connect(InetSocketAddress aServer) {
        final int ip = ipFromSocketAddress(aServer);
        final int port = aServer.getPort();
        connect(mNative, ip, port);
    }

    public final void disconnect() {
        disconnect(mNative);
    }

    public final void shareResult(int replyKey, int result) {
        shareResult(mNative, replyKey, result);
    }

    public final void avatarResult(int replyKey, int result, byte[] imageData) {
        avatarResult(mNative, replyKey, result, imageData);
    }

    public final void shake() {
        shake(mNative);
    }

    public final void accelerometer(final AccelerometerEvent aEvent) {
        // Unpacks the event's three axes; the event itself is neither kept nor recycled here.
        accelerometer(aEvent.x, aEvent.y, aEvent.z);
    }

    public final void accelerometer(final float aX, final float aY, final float aZ) {
        accelerometer(mNative, aX, aY, aZ);
    }

    public final void motion(final MotionEvent aEvent) {
        // Forwards all sixteen float fields plus the availability bits, so values whose bit is
        // clear in availableData are still sent as they are.
        motion(aEvent.accelerationX, aEvent.accelerationY, aEvent.accelerationZ,
               aEvent.gravityX, aEvent.gravityY, aEvent.gravityZ,
               aEvent.magneticFieldX, aEvent.magneticFieldY, aEvent.magneticFieldZ,
               aEvent.angularVelocityX, aEvent.angularVelocityY, aEvent.angularVelocityZ,
               aEvent.orientationX, aEvent.orientationY, aEvent.orientationZ, aEvent.orientationW,
               aEvent.availableData);
    }

    public final void setScreenSize(final double aWidth, final double aHeight) {
        // Dimensions must be given in portrait order (width no larger than height; equal is
        // allowed), otherwise AssertionError is thrown before either the field or the native side
        // changes.
        if (aWidth > aHeight) {
            throw new AssertionError("width <= height is required in setScreenSize()");
        }
        // Stored before the native call so that touch() mirrors landscape coordinates against the
        // new width.
        mScreenWidth = aWidth;
        setScreenSize(mNative, aWidth, aHeight);
    }

    private final void touch(final android.view.MotionEvent aNativeEvent, final int aIndex, final int aPhase, final boolean aLandscapeMode) {
        // Android pointer ids start at 0, so adding 1 and shifting left by two makes every id
        // nonzero with the low two bits clear: pointer 0 becomes 4, and pointer 2 becomes 12.
        final int pointerId = ((aNativeEvent.getPointerId(aIndex) + 1) << 2);
        double x = aNativeEvent.getX(aIndex);
        double y = aNativeEvent.getY(aIndex);
        // Landscape input is rotated into the portrait frame: x becomes width minus y, and y
        // becomes the old x. With width 320, a touch at (100, 50) is sent as (270, 100).
        if (aLandscapeMode) {
            final double tmp = x;
            x = mScreenWidth - y;
            y = tmp;
        }
        touch(mNative, pointerId, x, y, aPhase);
    }

    /**
     * Converts "Android" MotionEvents to "SB" events.
     * Touch phases: 1 = begin, 2 = move, 3 = end.
     */
    public final void touch(final android.view.MotionEvent aEvent, final boolean aLandscapeMode) {
        // The masked action drops the pointer-index bits, and getActionIndex names the pointer
        // that went down or up; move events ignore it because they carry every active pointer.
        final int action = aEvent.getActionMasked();
        final int actionIndex = aEvent.getActionIndex();
        switch (action) {
            case android.view.MotionEvent.ACTION_DOWN:
            case android.view.MotionEvent.ACTION_POINTER_DOWN: // A subsequent finger started touching the screen
                touch(aEvent, actionIndex, 1, aLandscapeMode); break;
            case android.view.MotionEvent.ACTION_UP:
            case android.view.MotionEvent.ACTION_POINTER_UP: // A finger stopped touching the screen (but other fingers are still touching)
            case android.view.MotionEvent.ACTION_CANCEL:
            // Up, pointer-up, cancel and outside all end only the pointer at the action index.
            case android.view.MotionEvent.ACTION_OUTSIDE: // This is documented as a "movement" event, even though no movement has occured
                touch(aEvent, actionIndex, 3, aLandscapeMode); break;
            case android.view.MotionEvent.ACTION_MOVE:
                final int pointersCount = aEvent.getPointerCount();
                // Each pointer in a move event gets its own phase 2 call, even a pointer that did
                // not move.
                for (int i=0; i<pointersCount; i++) {
                    touch(aEvent, i, 2, aLandscapeMode);
                }
                break;
            default:
                // Any other masked action, such as hover or scroll, throws, so only touch-screen
                // events may be passed in.
                throw new RuntimeException("Unexpected non-touch-event?");
        }
    }

    public final void motion(float accelerationX, float accelerationY, float accelerationZ,
                             float gravityX, float gravityY, float gravityZ,
                             float magneticFieldX, float magneticFieldY, float magneticFieldZ,
                             float angularVelocityX, float angularVelocityY, float angularVelocityZ,
                             float orientationX, float orientationY, float orientationZ, float orientationW,
                             byte availableData) {
        motion(mNative,
               accelerationX, accelerationY, accelerationZ,
               gravityX, gravityY, gravityZ,
               magneticFieldX, magneticFieldY, magneticFieldZ,
               angularVelocityX, angularVelocityY, angularVelocityZ,
               orientationX, orientationY, orientationZ, orientationW,
               availableData);
    }

    public final void setVersion(final byte aMajor, final byte aMinor, final byte aRevision) {
        setVersion(mNative, aMajor, aMinor, aRevision);
    }

    public final void setFeatures(final JSONObject aFeatures) {
        // Features travel to native code as the JSON text from toString, not as an object.
        setFeatures(mNative, aFeatures.toString());
    }

    public final int requestListApps(final long aTimeout) {
        // Each request* method passes its timeout through unchanged and returns the native int
        // result without keeping it in this class.
        return requestListApps(mNative, aTimeout);
    }

    public final int requestStartApp(final String aPackage, final long aTimeout) {
        return requestStartApp(mNative, aPackage, aTimeout);
    }

    public final int requestInstallApp(final String aPackage, final String aDownloadUrl, final int aVersion, final long aTimeout) {
        return requestInstallApp(mNative, aPackage, aDownloadUrl, aVersion, aTimeout);
    }

    public final int requestCancelInstallApp(final String aPackage, final long aTimeout) {
        return requestCancelInstallApp(mNative, aPackage, aTimeout);
    }

    public final void setServerName(final String aNewName) {
        setServerName(mNative, aNewName);
    }

    /**
     * Callbacks for a subclass to implement; several are reached through the report* methods
     * below, which convert raw native values first.
     */
    protected abstract void onConnect();

    protected abstract void onVibrate();

    protected abstract void onToggleShakeDetector(final boolean aEnabled);

    protected abstract void onToggleAccelerometer(final boolean aEnabled);

    protected abstract void onToggleMotionDetector(final boolean aEnabled);

    protected abstract void onShareRequest(final int aReplyKey, final ShareType aType, final byte[] aData, final int aWidth, final int aHeight);

    protected abstract void onServerAvailable(String aHostname, InetSocketAddress aServer);

    protected abstract void onDisconnect(DisconnectReason aReason);

    protected abstract void onReceiveAppIcon(byte[] aPngData, InetSocketAddress aServer);

    protected abstract void onAsyncResponse(int aRequestID, int aResult, Object aResponse);

    protected abstract void onUserInterfaceModeChange(UserInterfaceMode aOldMode, UserInterfaceMode aNewMode);

    protected abstract void onAvatarRequest(int aRequestID, int aUserID, int width, int height);

    // **********************************************************************
    // Code beyond this point is reserved for use by the native wrapper code
    final void reportServerAvailable(String aHostname, final int aIp, final int aPort) {
        // Native code reports servers as an int IPv4 address plus a port; these are rebuilt into
        // an InetSocketAddress before the callback.
        final InetSocketAddress address = socketAddressFromIp(aIp, aPort);
        onServerAvailable(aHostname, address);
    }

    final void reportReceivedAppIcon(byte[] aPngData, int aIp, int aPort) {
        final InetSocketAddress address = socketAddressFromIp(aIp, aPort);
        onReceiveAppIcon(aPngData, address);
    }

    final void reportDisconnect(final int aReason) {
        final DisconnectReason disconnectReason = DisconnectReason.valueOf(aReason);
        onDisconnect(disconnectReason);
    }

    final void reportShareRequest(final int aReplyKey, final int aType, final byte[] aData, final int width, final int height) {
        // The type code goes through ShareType.valueOf; the data and size are passed on untouched.
        onShareRequest(aReplyKey, ShareType.valueOf(aType), aData, width, height);
    }

    final void reportUserInterfaceModeChange(
        final byte oldCurrentMode, final byte oldMinMode, final byte oldMaxMode, final byte oldSupportedModes,
        final byte oldDisplayHeight, final byte oldDisplayWidth, final boolean oldIsLandscape,
        final byte newCurrentMode, final byte newMinMode, final byte newMaxMode, final byte newSupportedModes,
        final byte newDisplayHeight, final byte newDisplayWidth, final boolean newIsLandscape
    ) {
        // The old and new states arrive as seven flat values each and are rebuilt as two
        // UserInterfaceMode objects so the callback can compare them.
        final UserInterfaceMode oldUiMode = new UserInterfaceMode(oldCurrentMode, oldMinMode, oldMaxMode, oldSupportedModes, oldDisplayHeight, oldDisplayWidth, oldIsLandscape);
        final UserInterfaceMode newUiMode = new UserInterfaceMode(newCurrentMode, newMinMode, newMaxMode, newSupportedModes, newDisplayHeight, newDisplayWidth, newIsLandscape);
        onUserInterfaceModeChange(oldUiMode, newUiMode);
    }

    // **** IP/Port <=> InetSocketAddress ****

    private static final InetSocketAddress socketAddressFromIp(int ip, int port) {
        try {
            // Bytes are taken most significant first, so ip 0xC0A80102 becomes {192, 168, 1, 2}.
            final byte[] b = {(byte) (ip>>>24), (byte) (ip>>>16), (byte) (ip>>>8), (byte) ip};
            return new InetSocketAddress(InetAddress.getByAddress(b), port);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return new InetSocketAddress(port);
        }
    }

    private static final int ipFromSocketAddress(InetSocketAddress aServer) {
        final InetAddress address = aServer.getAddress();
        final byte[] ipv4Address = ((Inet4Address) address).getAddress();
        // Reassembles the four bytes big-endian. Masking with 0xff stops negative bytes from
        // sign-extending, so {192, 168, 1, 2} gives 0xC0A80102, which is -1062731518 as an int.
        return (ipv4Address[3] & 0xff) | ((ipv4Address[2] & 0xff) << 8) |
               ((ipv4Address[1] & 0xff) << 16) | ((ipv4Address[0] & 0xff) << 24);
    }

    static {
            // Runs once when the class is initialised, so the library is loaded before any
            // instance calls create(); a missing library throws UnsatisfiedLinkError.
            System.loadLibrary("sbrc");
    }

    /**
     * Instance initialisers run in order, so this runs after mScreenWidth is set but before any
     * subclass field is initialised; every wrapper method relies on this handle.
     */
    private final long mNative = create();

    /**
     * Frees the native object once this client is no longer reachable.
     */
    @Override
    protected void finalize() {
        // This is the only place the handle is released; there is no explicit close, so the native
        // object lives until the collector finalises this client.
        destroy(mNative);
    }

    /**
     * create is an instance method, so native code receives this client; every other native method
     * is static and takes the handle instead.
     */
    private native long create();
    private static native void destroy(long aNative);

    private static native void setVersion(long aNative, byte aMajor, byte aMinor, byte aRevision);
    private static native void setFeatures(long aNative, String aFeatures);
    private static native void setDeviceId(long aNative, long aDeviceIdMsb, long aDeviceIdLsb);
    private static native void setUserId(long aNative, long aUserIdMsb, long aUserIdLsb, String aNickname);

    private static native void setServerName(long aNative, String aNewName);

    private static native void pingServers(long aNative);
    private static native void requestAppIcon(long aNative, int aHostIp, int aHostPort);
    private static native long serverAddress(long aNative);
    private static native int connectionState(long aNative);

    private static native void connect(long aNative, int aHostIp, int aHostPort);
    private static native void disconnect(long aNative);

    private static native void shareResult(long aNative, int aRequestId, int aResultCode);
    private static native void avatarResult(long aNative, int aRequestId, int aResultCode, byte[] aImageData);
    private static native void shake(long aNative);
    private static native void accelerometer(long aNative, float aAx, float aAy, float aAz);
    private static native void motion(long aNative,
                                      float aAccelerationX, float aAccelerationY, float aAccelerationZ,
                                      float aGravityX, float aGravityY, float aGravityZ,
                                      float aMagneticFieldX, float aMagneticFieldY, float aMagneticFieldZ,
                                      float aAngularVelocityX, float aAngularVelocityY, float aAngularVelocityZ,
                                      float aOrientationX, float aOrientationY, float aOrientationZ, float aOrientationW,
                                      byte aAvailableData);
    /**
     * Receives the shifted pointer id and a phase of 1, 2 or 3 from the touch helpers.
     */
    private static native void touch(long aNative, int aPointerId, double aX, double aY, int aTouchPhase);
    private static native void cancelAllTouches(long aNative);

    private static native void setScreenSize(long aNative, double aWidth, double aHeight);

    private static native int  requestListApps(long aNative, long aTimeout);
    private static native int  requestStartApp(long aNative, String aPackage, long aTimeout);
    private static native int  requestInstallApp(long aNative, String aPackage, String aDownloadUrl, int aVersion, long aTimeout);
    private static native int  requestCancelInstallApp(long aNative, String aPackage, long aTimeout);
}
