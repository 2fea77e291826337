/*
 * Checks the avatar and share requests the SDK hands to the service: the arguments each one
 * reaches the service with, and that each onResult runs once, in the order the answers arrive.
 * Answers come through the service callback under reply keys, which the service numbers from 1 in
 * request order.
 */
package bravoro.sbrc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.RemoteException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

/** Requests to a phone, answered through AsyncRequest.onResult. */
public class RequestsTest extends HostTestBase {
    /**
     * Each onResult is logged as kind, status and byte length, with null when there is no array.
     */
    private final List<String> mResults = new ArrayList<String>();

    private AvatarRequest avatar() {
        return new AvatarRequest(64, 48, 8) {
            @Override
            protected void onResult(int status, byte[] result) {
                mResults.add("avatar " + status + " " + (result == null ? null : result.length));
            }
        };
    }

    @Test
    public void avatarAndShareRequestsGetTheirRepliesOnce() throws Exception {
        initialize(mService);
        UUID id = connectPhone().deviceId;
        // No timeout is given here, and the service is expected to see Long.MAX_VALUE.
        kManager.request(id, avatar());
        kManager.request(id, new ShareRequest(ShareType.kText, "hi") {
            @Override
            protected void onResult(int status, Void result) {
                mResults.add("share " + status + " " + result);
            }
        }, 5000);

        // Key 1 is the avatar and key 2 the share, because they were requested in that order.
        StubSbrcService.Request asked = mService.requests.get(1);
        assertEquals(id, asked.deviceId);
        assertArrayEquals(new long[]{64, 48, 8, Long.MAX_VALUE},
                new long[]{asked.width, asked.height, asked.cornerRadius, asked.timeout});
        StubSbrcService.Request shared = mService.requests.get(2);
        // The share names no size, yet the test expects 320 by 568 to reach the service.
        assertArrayEquals(new long[]{ShareType.kText.value, 320, 568, 5000},
                new long[]{shared.type, shared.width, shared.height, shared.timeout});
        assertArrayEquals("hi".getBytes(StandardCharsets.UTF_8), shared.data);

        // The answers are given out of order, share first. kOk logs as 0 and kTimeout as 1, and a
        // timed-out avatar still carries its 5 bytes. The second answer to key 1 and the unknown
        // key 99 must both be dropped.
        mService.answer(2, AsyncRequest.kOk, null);
        mService.answer(1, AsyncRequest.kTimeout, new byte[5]);
        mService.answer(1, AsyncRequest.kOk, new byte[5]);
        mService.callback.onAsyncResult(99, AsyncRequest.kOk, null);
        assertEquals(List.of("share 0 null", "avatar 1 5"), mResults);
    }

    @Test
    public void aFailingServiceCallGivesResult12AtOnce() throws Exception {
        // A RemoteException from the service is expected to reach onResult before request returns,
        // with status 12 and no data.
        initialize(new StubSbrcService() {
            @Override
            public int requestAvatar(long idHi, long idLo, long timeoutMillis, int width,
                    int height, int cornerRadius) throws RemoteException {
                throw new RemoteException("gone");
            }
        });
        kManager.request(connectPhone().deviceId, avatar(), 100);
        assertEquals(List.of("avatar 12 null"), mResults);
    }
}
