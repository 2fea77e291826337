/*
 * Drives StandardClient with pan reports sent through the service callback and checks where each
 * finger ends up. On connect, the client's 2x2 grid is expected at the service for that device.
 * Each pan then goes to the module of the cell under it, together with that cell's bounds, and in
 * landscape the coordinates are turned first. DpadModule turns a finger's travel into commands,
 * and JoystickModule turns it into an offset from where the finger began, clamped to a radius.
 * Hooks write to mLog or mCommands, and each test compares these with whole expected lists.
 */
package bravoro.sbrc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Looper;

import bravoro.sbrc.UserInterfaceMode.InteractionType;
import bravoro.sbrc.events.PanState;
import bravoro.sbrc.modules.DpadModule;
import bravoro.sbrc.modules.JoystickModule;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

/** StandardClient's grid, DpadModule and JoystickModule, fed by pan reports. */
public class StandardClientTest extends HostTestBase {
    /**
     * Modules fill the grid row by row: index 0 is top left, 1 top right, 2 bottom left and 3
     * bottom right, as the expected bounds in the first test show.
     */
    static final class Grid extends StandardClient {
        Grid(boolean isLandscape, Module... modules) {
            super(2, 2, isLandscape);
            setModules(modules);
        }
    }

    /**
     * Logs each hook with the cell's name. A begin also logs the position the module received and
     * the cell bounds, so the coordinate mapping can be checked.
     */
    final class Cell extends Module {
        final String mName;

        Cell(String name, InteractionType type, boolean isMultitouch) {
            super(type, isMultitouch);
            mName = name;
        }

        @Override
        protected void onBegin(UUID deviceId, int fingerId, PointF pos, Rect bounds) {
            mLog.add(mName + " begin " + fingerId + " " + pos.x + "," + pos.y + " " + bounds);
        }

        @Override
        protected void onCancel(UUID deviceId, int fingerId) {
            mLog.add(mName + " cancel " + fingerId);
        }

        @Override
        protected void onEnd(UUID deviceId, int fingerId, PointF pos, Rect bounds) {
            mLog.add(mName + " end " + fingerId);
        }

        @Override
        protected void onMove(UUID deviceId, int fingerId, PointF pos, Rect bounds) {
            mLog.add(mName + " move " + fingerId);
        }
    }

    /**
     * The long-press test polls this list with Thread.sleep while commands may still be added,
     * which is why it is synchronized.
     */
    private final List<DpadModule.Command> mCommands =
            Collections.synchronizedList(new ArrayList<DpadModule.Command>());
    private final DpadModule mDpad = new DpadModule() {
        @Override
        protected void onDpadEvent(Command command) {
            mCommands.add(command);
        }
    };
    private final JoystickModule mJoystick = new JoystickModule() {
        @Override
        protected void onJoystickEvent(PanState state, float x, float y) {
            // Values are printed with one decimal, so a clamped offset shows as 40.0 and a cancel
            // as NaN.
            mLog.add(String.format("%s %.1f %.1f", state, x, y));
        }
    };

    private void pan(UUID id, int finger, float x, float y, PanState state) throws Exception {
        // The UUID travels as its two halves, and the state goes by its ordinal.
        mService.callback.onPan(id.getMostSignificantBits(), id.getLeastSignificantBits(), x, y,
                0, 0, 0, 0, finger, 1, state.ordinal());
    }

    /** A portrait phone of 320x568: cells of 160x284, the d-pad top left, the joystick top right. */
    private UUID padPhone() throws Exception {
        Grid grid = new Grid(false, mDpad, mJoystick, new Cell("c2", InteractionType.kStandard, false),
                new Cell("c3", InteractionType.kStandard, false));
        kManager.setClientFactory(ClientFactories.singleton(grid));
        initialize(mService);
        return connectPhone().deviceId;
    }

    @Test
    public void gridIsSentOnConnectAndEachFingerReachesTheModuleOfItsCell() throws Exception {
        Grid portrait = new Grid(false, new Cell("p0", InteractionType.kStandard, false),
                new Cell("p1", InteractionType.kJoystick, false),
                new Cell("p2", InteractionType.kStandard, true),
                new Cell("p3", InteractionType.kStandard, false));
        Grid landscape = new Grid(true, new Cell("l0", InteractionType.kStandard, false),
                new Cell("l1", InteractionType.kStandard, false),
                new Cell("l2", InteractionType.kStandard, false),
                new Cell("l3", InteractionType.kStandard, false));
        // The first phone to connect is expected to get the portrait grid and the second the
        // landscape one.
        kManager.setClientFactory(ClientFactories.only(portrait, landscape));
        initialize(mService);
        UUID upright = connectPhone().deviceId;
        UUID sideways = connectPhone().deviceId;

        // deviceMode holds what setUserInterfaceMode1 received for that device: the cells'
        // interaction types in order, then rows, columns and orientation.
        UserInterfaceMode mode = mService.deviceMode.get(upright);
        assertArrayEquals(new InteractionType[]{InteractionType.kStandard, InteractionType.kJoystick,
                InteractionType.kStandard, InteractionType.kStandard}, mode.interactionTypes);
        assertArrayEquals(new int[]{2, 2, 0}, new int[]{mode.rows, mode.columns, mode.isLandscape ? 1 : 0});
        assertEquals(true, mService.deviceMode.get(sideways).isLandscape);
        // Pan is the only event this client is expected to subscribe to.
        assertEquals(Integer.valueOf(Event.kPan), mService.deviceSubscriptions.get(upright));

        pan(upright, 1, 300, 500, PanState.kBegin);
        pan(upright, 2, 10, 10, PanState.kBegin);
        // Finger 3 also lands in p0, which is single-touch and already holds finger 2, so no line
        // is logged for it.
        pan(upright, 3, 20, 20, PanState.kBegin);
        pan(upright, 4, 20, 400, PanState.kBegin);
        // p2 is multitouch, so fingers 4 and 5 both begin there.
        pan(upright, 5, 30, 400, PanState.kBegin);
        pan(upright, 2, 15, 15, PanState.kMove);
        pan(upright, 2, 15, 15, PanState.kEnd);
        // On the sideways phone, (300, 500) is expected to arrive as (500, 20), which lies in the
        // top-right landscape cell l1, spanning 284 to 568 by 0 to 160.
        pan(sideways, 1, 300, 500, PanState.kBegin);
        assertEquals(List.of("p3 begin 1 300.0,500.0 Rect(160, 284 - 320, 568)",
                "p0 begin 2 10.0,10.0 Rect(0, 0 - 160, 284)",
                "p2 begin 4 20.0,400.0 Rect(0, 284 - 160, 568)",
                "p2 begin 5 30.0,400.0 Rect(0, 284 - 160, 568)",
                "p0 move 2", "p0 end 2",
                "l1 begin 1 500.0,20.0 Rect(284, 0 - 568, 160)"), mLog);
    }

    @Test
    public void dpadClicksStepsRepeatsOnlyWhenAllowedAndLongPresses() throws Exception {
        UUID id = padPhone();
        // Cell 0 spans 0 to 160 by 0 to 284. A begin and an end at one point with no move give
        // kClick.
        pan(id, 1, 80, 100, PanState.kBegin);
        pan(id, 1, 80, 100, PanState.kEnd);
        pan(id, 2, 40, 40, PanState.kBegin);
        // Moving 50 right from (40, 40) gives kRight, and the next 90 down gives kDown.
        pan(id, 2, 90, 40, PanState.kMove);
        pan(id, 2, 90, 130, PanState.kMove);
        // With the default settings, a further 90 down is expected to give no second kDown.
        pan(id, 2, 90, 220, PanState.kMove);
        pan(id, 2, 90, 220, PanState.kEnd);
        assertEquals(List.of(DpadModule.Command.kClick, DpadModule.Command.kRight,
                DpadModule.Command.kDown), mCommands);

        mCommands.clear();
        mDpad.setAllowsConsecutiveDirections(true);
        pan(id, 3, 10, 40, PanState.kBegin);
        // With consecutive directions allowed, two steps right of 40 and then 80 each give kRight.
        pan(id, 3, 50, 40, PanState.kMove);
        pan(id, 3, 130, 40, PanState.kMove);
        pan(id, 3, 130, 40, PanState.kEnd);
        assertEquals(List.of(DpadModule.Command.kRight, DpadModule.Command.kRight), mCommands);

        mCommands.clear();
        // The long-press duration is set to 10, then finger 4 is held without moving.
        mDpad.setLongPressDuration(10);
        pan(id, 4, 80, 100, PanState.kBegin);
        // Waits up to 500 times 10 ms for the long press to be reported.
        for (int i = 0; i < 500 && mCommands.isEmpty(); ++i)
            Thread.sleep(10);
        // Advances the main looper's clock by a second and runs whatever falls due, before the
        // finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Lifting the finger after a long press must not add a kClick.
        pan(id, 4, 80, 100, PanState.kEnd);
        assertEquals(List.of(DpadModule.Command.kLongPress), mCommands);
    }

    @Test
    public void joystickOffsetStaysWithinTheRadiusAndTheWindowAndIsNaNOnCancel() throws Exception {
        UUID id = padPhone();
        // The joystick cell spans 160 to 320 by 0 to 284, and finger 1 starts at its centre, (240,
        // 142).
        mJoystick.setRadius(40);
        pan(id, 1, 240, 142, PanState.kBegin);
        // A move of 60 to the right is clamped to the radius, giving 40.
        pan(id, 1, 300, 142, PanState.kMove);
        // (100, 142) lies outside the cell, 140 left of the start; the offset is still clamped to
        // -40, and kEnd repeats the last offset.
        pan(id, 1, 100, 142, PanState.kMove);
        pan(id, 1, 100, 142, PanState.kEnd);
        // A new finger starts at 0,0 even though (200, 50) is not the centre, so offsets count
        // from where the finger began.
        pan(id, 2, 200, 50, PanState.kBegin);
        // Eleven more fingers in the same cell give one kCanceled with NaN offsets and one new
        // kBegin.
        for (int finger = 3; finger <= 13; ++finger)
            pan(id, finger, 200, 50, PanState.kBegin);
        assertEquals(List.of("kBegin 0.0 0.0", "kMove 40.0 0.0", "kMove -40.0 0.0", "kEnd -40.0 0.0",
                "kBegin 0.0 0.0", "kCanceled NaN NaN", "kBegin 0.0 0.0"), mLog);
    }
}
