package bravoro.sbrc;

import android.os.RemoteException;

/**
 * An arbitrary remote procedure call request.
 *
 * @param <T> The return type of the RPC call.
 */
public abstract class AsyncRequest<T> {

    /**
     * Status codes passed as the status argument of onResult. Codes 0 to 4 are the basic RPC
     * outcomes.
     */
    public static final int kOk = 0;
    public static final int kTimeout = 1;
    public static final int kDisconnected = 2;
    public static final int kUnsupported = 3;
    public static final int kCanceled = 4;

    /**
     * Codes 5 to 12 continue the same sequence. Every code here must stay distinct from the
     * product and app codes that start at 402, 800 and 1200.
     */
    public static final int kUnauthorized = 5;
    public static final int kNoInternet = 6;
    public static final int kTooLarge = 7;
    public static final int kMalformed = 8;
    public static final int kNoSuchPeer = 9;
    public static final int kUnknown = 10;
    public static final int kBlocked = 11;
    public static final int kDestroyed = 12;

    /**
     * Product is already acquired by the client.
     */
    public static final int kProductBought = 402;

    /**
     * Requested product id is not found.
     */
    public static final int kProductNotFound = 404;

    /**
     * The WeChat application is not installed on the client side.
     */
    public static final int kWeChatNotInstalled = 800;

    /**
     * App is already installed on client device.
     */
    public static final int kAlreadyInstalled = 1200;

    /**
     * App is not found.
     */
    public static final int kApplicationNotFound = 1201;

    /**
     * A pending download cannot be canceled.
     */
    public static final int kCannotCancelDownload = 1202;

    /**
     * Handler that is called when this request is finished
     *
     * @param status Status code to indicate the result of this request.
     * @param result The returned object if it has a non-void return type. Otherwise it is null.
     */
    protected abstract void onResult(int status, T result);

    /**
     * Performs this request through the given service.
     *
     * @param idHi The most significant bits of the peer device UUID.
     * @param idLo The least significant bits of the peer device UUID.
     * @param timeoutMillis Milliseconds until this RPC times out.
     * @param service Service that this RPC is sent through.
     *
     * @return A handle associated with this request.
     *
     * @throws RemoteException
     */
    abstract int performRequest(long idHi, long idLo, long timeoutMillis, ISbrcService service)
        throws RemoteException;
}
