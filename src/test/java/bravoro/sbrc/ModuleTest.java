/*
 * Checks which fingers a Module passes on to its hooks, using a subclass that logs each hook call
 * as a string. A single-touch module is expected to serve its first finger and leave later ones
 * unreported, until one of them cancels it and takes its place. A multitouch module is expected to
 * serve every finger it is given and to end each one on delete.
 */
package bravoro.sbrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModuleTest {
    /**
     * The same device, position and bounds go to every call, and RecordingModule ignores position
     * and bounds, so only finger numbers reach the log.
     */
    private static final UUID kDevice = UUID.randomUUID();
    private static final PointF kPos = new PointF(1, 2);
    private static final Rect kBounds = new Rect(0, 0, 10, 10);

    private static final class RecordingModule extends Module {
        /**
         * Hook calls are kept in the order they arrive, and the tests compare them with whole
         * expected lists, so one missing or extra hook call fails a test.
         */
        final List<String> mCalls = new ArrayList<String>();

        RecordingModule(boolean isMultitouch) {
            super(UserInterfaceMode.InteractionType.kStandard, isMultitouch);
        }

        @Override
        protected void onBegin(UUID deviceId, int fingerId, PointF pos, Rect bounds) {
            mCalls.add("begin " + fingerId);
        }

        @Override
        protected void onCancel(UUID deviceId, int fingerId) {
            mCalls.add("cancel " + fingerId);
        }

        @Override
        protected void onEnd(UUID deviceId, int fingerId, PointF pos, Rect bounds) {
            mCalls.add("end " + fingerId);
        }

        @Override
        protected void onMove(UUID deviceId, int fingerId, PointF pos, Rect bounds) {
            mCalls.add("move " + fingerId);
        }
    }

    @Test
    public void singleFingerModuleKeepsOneFingerUntilTheEleventhNewOne() {
        RecordingModule module = new RecordingModule(false);
        module.addFinger(kDevice, 1, kPos, kBounds);
        module.addFinger(kDevice, 2, kPos, kBounds);
        // Finger 2 arrived while finger 1 was held, so the module is expected to answer false for
        // it and log nothing.
        assertFalse(module.moveFinger(kDevice, 2, kPos, kBounds));
        assertTrue(module.moveFinger(kDevice, 1, kPos, kBounds));
        // Ten more fingers, 3 to 12, come after finger 2, and none of them may reach onBegin.
        for (int finger = 3; finger <= 12; ++finger)
            module.addFinger(kDevice, finger, kPos, kBounds);
        assertEquals(List.of("begin 1", "move 1"), module.mCalls);
        // Finger 13 is expected to displace finger 1, so a cancel for 1 comes before the begin for
        // 13.
        module.addFinger(kDevice, 13, kPos, kBounds);
        assertEquals(List.of("begin 1", "move 1", "cancel 1", "begin 13"), module.mCalls);
        assertEquals(kDevice, module.getActiveUser());

        module.mCalls.clear();
        // Finger 1 was already cancelled, so deleting it must log nothing; deleting 13 ends it and
        // frees the module for 14.
        module.deleteFinger(kDevice, 1, kPos, kBounds);
        module.deleteFinger(kDevice, 13, kPos, kBounds);
        module.addFinger(kDevice, 14, kPos, kBounds);
        assertEquals(List.of("end 13", "begin 14"), module.mCalls);
    }

    @Test
    public void multitouchModuleFollowsEveryFinger() {
        RecordingModule module = new RecordingModule(true);
        module.addFinger(kDevice, 1, kPos, kBounds);
        module.addFinger(kDevice, 2, kPos, kBounds);
        assertTrue(module.moveFinger(kDevice, 1, kPos, kBounds));
        assertTrue(module.moveFinger(kDevice, 2, kPos, kBounds));
        module.deleteFinger(kDevice, 2, kPos, kBounds);
        // Finger 3 was never added, so deleting it must log nothing; finger 2 has ended, so moving
        // it is refused.
        module.deleteFinger(kDevice, 3, kPos, kBounds);
        assertFalse(module.moveFinger(kDevice, 2, kPos, kBounds));
        assertEquals(List.of("begin 1", "begin 2", "move 1", "move 2", "end 2"), module.mCalls);
    }
}
