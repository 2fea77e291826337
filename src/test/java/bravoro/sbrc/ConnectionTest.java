/*
 * Covers the manager's binding lifecycle. Initialize binds the first candidate that can be bound
 * and reports phones that connected before it, and destroy unbinds, a bind that is still pending
 * included. Name, icon and ready runnables given before the connection are delivered when it
 * arrives and at once afterwards. Pause suspends the service and withholds reports until resume
 * gives the connects, then the drops.
 */
package bravoro.sbrc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import java.util.List;

import org.junit.Test;

/** Connect, host identity, pause and resume. */
@SuppressWarnings("deprecation")
public class ConnectionTest extends HostTestBase {
    @Test
    public void initializeReportsThePhonesAlreadyConnectedAndDestroyUnbinds() throws Exception {
        // The phone connects before the manager binds, so initialize has to learn of it from the
        // service.
        Identity early = connectPhone();
        kManager.setClientFactory(new RecordingFactory());
        assertTrue(initialize(mService));
        assertNotNull(mService.callback);
        assertEquals(List.of("create c1", "c1 connect " + early.nickname), mLog);

        kManager.destroy(mApplication);
        assertEquals(1, shadowOf(mApplication).getUnboundServiceConnections().size());
        // Publishing after destroy does not reach the service, so its name stays null.
        kManager.publish("after destroy");
        assertNull(mService.name);
        // A bind that is still pending is unbound too.
        assertTrue(kManager.initialize(mApplication));
        kManager.destroy(mApplication);
        assertTrue(shadowOf(mApplication).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void initializeIsFalseWhenNoCandidateBinds() {
        // With both candidates unbindable, initialize returns false and the service never gets a
        // callback.
        shadowOf(mApplication).declareActionUnbindable(kFirstService);
        shadowOf(mApplication).declareActionUnbindable("bravoro.sbrc.services.SbrcService");
        assertFalse(initialize(mService));
        assertNull(mService.callback);
    }

    @Test
    public void initializeBindsTheSecondCandidateWhenTheFirstIsUnbindable() {
        shadowOf(mApplication).declareActionUnbindable(kFirstService);
        String service = "bravoro.sbrc.services.SbrcService";
        // Only the second candidate is mapped to the service, so a callback arriving proves the
        // fallback bind was used.
        shadowOf(mApplication).setComponentNameAndServiceForBindServiceForIntent(
                candidate("bravoro.sbrc.services", service),
                new ComponentName("bravoro.sbrc.services", service), mService);
        assertTrue(kManager.initialize(mApplication));
        // The service connection is only delivered when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(mService.callback);
    }

    @Test
    public void nameIconAndReadyRunnableReachTheServiceOnConnectAndAtOnceAfter() {
        byte[] icon = {1, 2, 3};
        int[] runs = {0};
        kManager.publish("Den");
        kManager.setIcon(icon);
        kManager.runWhenReady(() -> runs[0]++);
        // Queued until the service connects, so it has not run yet.
        assertEquals(0, runs[0]);

        // On connect the stored name and icon reach the service and the queued runnable runs once.
        initialize(mService);
        assertEquals("Den", mService.name);
        assertArrayEquals(icon, mService.icon);
        assertEquals(1, runs[0]);

        // Once connected, each setter reaches the service directly and runWhenReady runs at once,
        // taking runs from 1 to 11.
        kManager.publish("Hall");
        kManager.setIcon(new byte[]{9});
        kManager.runWhenReady(() -> runs[0] += 10);
        assertEquals("Hall", mService.name);
        assertArrayEquals(new byte[]{9}, mService.icon);
        assertEquals(11, runs[0]);
    }

    @Test
    public void resumeReportsConnectsThenDropsOfThePause() throws Exception {
        kManager.setClientFactory(new RecordingFactory());
        initialize(mService);
        Identity first = connectPhone();
        // Pause sets the service's suspended flag, and connects and drops that follow are held
        // back.
        kManager.pause();
        assertTrue(mService.suspended);

        Identity second = connectPhone();
        mService.dropPhone(first.deviceId);
        assertEquals(List.of("create c1", "c1 connect " + first.nickname), mLog);

        // Resume reports the phone that connected during the pause (create c2) before the first
        // phone's drop.
        kManager.resume();
        assertFalse(mService.suspended);
        assertEquals(List.of("create c1", "c1 connect " + first.nickname,
                "create c2", "c2 connect " + second.nickname,
                "c1 disconnect " + first.nickname + " kPeerDisconnect", "destroy c1"), mLog);
    }
}
