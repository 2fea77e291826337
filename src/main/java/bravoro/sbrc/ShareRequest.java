package bravoro.sbrc;

import android.os.RemoteException;

import java.nio.charset.Charset;

/**
 * Shares information with the remotes.
 * You should subclass this request and override the {@link bravoro.sbrc.AsyncRequest#onResult(int, Object)} method to handle the reply.
 */
public abstract class ShareRequest extends AsyncRequest<Void> {

    private final ShareType mShareType;
    private final int mWidth;
    private final int mHeight;
    private final byte[] mData;

    /**
     * Create a text share.
     * @param shareType shall be {@link bravoro.sbrc.ShareType#kText} or {@link bravoro.sbrc.ShareType#kHtmlImage}
     * @param text the text to share
     */
    public ShareRequest(ShareType shareType, String text) {
        // Assertions run only when enabled, so other share types pass through unchecked.
        assert shareType == ShareType.kText || shareType == ShareType.kHtmlImage;
        mShareType = shareType;
        // Text is sent as UTF-8 with a default 320x568 size, the same default that getSize falls
        // back to.
        mData = text.getBytes(Charset.forName("UTF-8"));
        mWidth = 320;
        mHeight = 568;
    }

    /**
     * Create a image sharing request.
     * @param shareType shall be {@link bravoro.sbrc.ShareType#kImage}
     * @param imageData the image data.
     */
    public ShareRequest(ShareType shareType, byte[] imageData) {
        assert shareType == ShareType.kImage;
        mShareType = shareType;
        mData = imageData;
        // An image share carries no size, so 0x0 is sent.
        mWidth = 0;
        mHeight = 0;
    }

    /**
     * Create a html sharing request.
     * @param shareType shall be {@link bravoro.sbrc.ShareType#kHtmlImage}
     */
    public ShareRequest(ShareType shareType, String html, int width, int height) {
        assert shareType == ShareType.kHtmlImage;
        mShareType = shareType;
        mData = html.getBytes(Charset.forName("UTF-8"));
        mWidth = width;
        mHeight = height;
    }

    @Override
    final int performRequest(long deviceIdMsb, long deviceIdLsb, long duration, ISbrcService service)
            throws RemoteException {
        // The share type travels as its numeric value. This method is final, so subclasses only
        // handle the reply.
        return service.requestShare(deviceIdMsb, deviceIdLsb, duration, mShareType.value, mWidth, mHeight, mData);
    }

    /**
     * @return the share type
     */
    public final ShareType getShareType() {
        return mShareType;
    }

    /**
     * @return the width of this request
     */
    public final int getWidth() {
        return mWidth;
    }

    /**
     * @return the height of this request
     */
    public final int getHeight() {
        return mHeight;
    }

    /**
     * @return the data in the format decided by share type
     */
    public final byte[] getData() {
        return mData;
    }

}
