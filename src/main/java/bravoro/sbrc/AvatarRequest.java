/*
 * Requests a peer user's avatar as raw image bytes. It holds the requested width, height and
 * corner radius, and passes them with the peer id halves and timeout to the service's
 * requestAvatar, whose return value is the request handle.
 */
package bravoro.sbrc;

import android.os.RemoteException;

/**
 * An RPC request to download a user's avatar.
 */
public abstract class AvatarRequest extends AsyncRequest<byte[]> {
    private final int mWidth;
    private final int mHeight;
    private final int mCornerRadius;

    /**
     * Uses a corner radius of 0.
     */
    public AvatarRequest(int width, int height) {
        this(width, height, 0);
    }

    public AvatarRequest(int width, int height, int cornerRadius) {
        mWidth = width;
        mHeight = height;
        mCornerRadius = cornerRadius;
    }

    public final int getWidth() {
        return mWidth;
    }

    public final int getHeight() {
        return mHeight;
    }

    public final int getCornerRadius() {
        return mCornerRadius;
    }

    @Override
    final int performRequest(long idHi, long idLo, long timeoutMillis, ISbrcService service)
        throws RemoteException {
        return service.requestAvatar(idHi, idLo, timeoutMillis, getWidth(), getHeight(),
                getCornerRadius());
    }
}
