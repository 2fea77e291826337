/*
 * Checks SbrcClient from the phone's side. Calls the app makes reach the engine, which writes one
 * line per call to EngineLog, read back through engineCalls. The test also calls the report
 * methods, whose effects arrive as the client's protected hooks, logged in mCalls by Phone. Each
 * test starts a fresh Phone through phone() and compares both logs with whole expected lists,
 * covering the screen-size rule, landscape turning of touches, address packing and request ids.
 */
package bravoro.sbrc.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import bravoro.sbrc.ConnectionState;
import bravoro.sbrc.DisconnectReason;
import bravoro.sbrc.ShareType;
import bravoro.sbrc.UserInterfaceMode;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A phone's use of SbrcClient, over the stand-in engine. */
@RunWith(RobolectricTestRunner.class)
public class SbrcClientTest {
    /**
     * JUnit builds a new test instance for each test method, so each test starts with an empty
     * list.
     */
    private final List<String> mCalls = new ArrayList<String>();

    private final class Phone extends SbrcClient {
        @Override protected void onConnect() { mCalls.add("connect"); }
        @Override protected void onVibrate() { mCalls.add("vibrate"); }
        @Override protected void onToggleShakeDetector(boolean enabled) { mCalls.add("shake " + enabled); }
        @Override protected void onToggleAccelerometer(boolean enabled) { mCalls.add("accel " + enabled); }
        @Override protected void onToggleMotionDetector(boolean enabled) { mCalls.add("motion " + enabled); }

        @Override
        protected void onShareRequest(int replyKey, ShareType type, byte[] data, int width, int height) {
            mCalls.add("share " + replyKey + " " + type + " " + data.length + " " + width + "x" + height);
        }

        @Override
        protected void onServerAvailable(String hostname, InetSocketAddress server) {
            mCalls.add("server " + hostname + " " + server);
        }

        @Override
        protected void onDisconnect(DisconnectReason reason) { mCalls.add("disconnect " + reason); }

        @Override
        protected void onReceiveAppIcon(byte[] png, InetSocketAddress server) {
            mCalls.add("icon " + png.length + " " + server);
        }

        @Override
        protected void onAsyncResponse(int requestId, int result, Object response) {
            mCalls.add("response " + requestId);
        }

        @Override
        protected void onUserInterfaceModeChange(UserInterfaceMode oldMode, UserInterfaceMode newMode) {
            mCalls.add("mode " + describe(oldMode) + " -> " + describe(newMode));
        }

        @Override
        protected void onAvatarRequest(int requestId, int userId, int width, int height) {
            mCalls.add("avatar " + requestId);
        }
    }

    /**
     * Writes a mode as its types, then rows x columns, then orientation, for the mode-change line.
     */
    private static String describe(UserInterfaceMode mode) {
        return Arrays.toString(mode.interactionTypes) + " " + mode.rows + "x" + mode.columns
                + (mode.isLandscape ? " landscape" : " portrait");
    }

    /** A new phone, with the engine's log read up to now. */
    private Phone phone() {
        Phone phone = new Phone();
        // Lines written before this point, including any from creating this phone, are discarded.
        EngineLog.takeLines();
        return phone;
    }

    /** The engine's calls, but for the destroy of a phone that an earlier test dropped. */
    private static List<String> engineCalls() {
        // Splits the log on newlines, one engine call per line, and drops every destroy line
        // wherever it falls.
        return Arrays.stream(EngineLog.takeLines().split("\n"))
                .filter(line -> !line.equals("destroy")).collect(Collectors.toList());
    }

    private static InetSocketAddress loopback(int port) throws Exception {
        return new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port);
    }

    @Test
    public void aDroppedPhoneFreesItsEngine() {
        // The phone is not kept, so nothing stops it from being collected.
        phone();
        String calls = "";
        // One gc and finalization round may not collect the phone, so up to 100 rounds are tried,
        // gathering log lines until a destroy shows up.
        for (int i = 0; i < 100 && !calls.contains("destroy"); ++i) {
            System.gc();
            System.runFinalization();
            calls += EngineLog.takeLines();
        }
        assertTrue(calls.contains("destroy"));
    }

    @Test
    public void identityReachesTheEngineAndAWideScreenSizeIsRefused() throws Exception {
        Phone phone = phone();
        phone.setDeviceId(new UUID(1, 2));
        phone.setUserId(new UUID(3, 4), "Ann");
        phone.setVersion((byte) 1, (byte) 2, (byte) 3);
        phone.setFeatures(new JSONObject().put("gyroscope", true));
        phone.setServerName("Den");
        // 300 by 500 is narrower than it is tall and is accepted; the turned size, 568 by 320, is
        // expected to fail an assertion.
        phone.setScreenSize(300, 500);
        assertThrows(AssertionError.class, () -> phone.setScreenSize(568, 320));
        // With true, the point (10, 50) is expected to arrive as (250, 10): 300 minus 50, then 10,
        // so the width set above is used.
        phone.touch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50, 0), true);
        assertEquals(List.of("setDeviceId 1 2", "setUserId 3 4 Ann", "setVersion 1 2 3",
                "setFeatures {\"gyroscope\":true}", "setServerName Den", "setScreenSize 300.0 500.0",
                "touch 4 250.0 10.0 1"), engineCalls());
    }

    @Test
    public void serversAndIconsArriveAsSocketAddresses() throws Exception {
        Phone phone = phone();
        phone.pingServers();
        phone.requestAppIcon(loopback(5000));
        phone.reportServerAvailable("tv", 0x7F000001, 5000);
        phone.reportReceivedAppIcon(new byte[3], 0x7F000001, 5000);
        // requestAppIcon goes the other way: loopback(5000) reaches the engine as 2130706433,
        // which is 0x7F000001 in decimal.
        assertEquals(List.of("pingServers", "requestAppIcon 2130706433 5000"), engineCalls());
        assertEquals(List.of("server tv /127.0.0.1:5000", "icon 3 /127.0.0.1:5000"), mCalls);
    }

    @Test
    public void connectAndDisconnectChangeTheStateAndCallBack() throws Exception {
        Phone phone = phone();
        assertEquals(ConnectionState.kDisconnected, phone.getConnectionState());
        // connect is expected to set kConnected and run onConnect before it returns.
        phone.connect(loopback(6000));
        assertEquals(ConnectionState.kConnected, phone.getConnectionState());
        assertEquals(loopback(6000), phone.getServerAddress());
        // A local disconnect is expected to call onDisconnect with kLocalDisconnect.
        phone.disconnect();
        assertEquals(ConnectionState.kDisconnected, phone.getConnectionState());
        assertEquals(List.of("connect", "disconnect kLocalDisconnect"), mCalls);
    }

    /**
     * Builds a two-pointer event with ids 0 and 1: pointer 0 is fixed at (10, 20) and pointer 1 is
     * at the given point. Every other obtain argument is zero except both precisions, which are 1.
     */
    private static MotionEvent twoFingers(int action, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; ++i) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
        }
        coords[0].x = 10;
        coords[0].y = 20;
        coords[1].x = x1;
        coords[1].y = y1;
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesAndSensorsReachTheEngine() throws Exception {
        Phone phone = phone();
        phone.touch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0), false);
        // The action carries pointer index 1, so only the second pointer goes down.
        phone.touch(twoFingers(MotionEvent.ACTION_POINTER_DOWN
                | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 30, 40), false);
        // A move reports both pointers, each on its own line.
        phone.touch(twoFingers(MotionEvent.ACTION_MOVE, 35, 45), false);
        // Index 1 again, so only the second pointer lifts, at its moved point.
        phone.touch(twoFingers(MotionEvent.ACTION_POINTER_UP
                | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 35, 45), false);
        phone.touch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 20, 0), false);
        // No screen size was set, and the turned point (10, 50) comes out as (270, 10), so a width
        // of 320 is used; with 300 set it was 250.
        phone.touch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50, 0), true);
        // A hover event is expected to throw rather than reach the engine.
        assertThrows(RuntimeException.class, () -> phone.touch(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0), false));
        phone.accelerometer(0.5f, 2, 3);
        // Only the X of each group and the W of orientation are set. The expected line lists
        // acceleration, gravity, magnetic field and angular velocity as X Y Z, then orientation as
        // X Y Z W, then availableData.
        bravoro.sbrc.events.MotionEvent motion = new bravoro.sbrc.events.MotionEvent();
        motion.accelerationX = 1;
        motion.gravityX = 4;
        motion.magneticFieldX = 7;
        motion.angularVelocityX = 10;
        motion.orientationX = 13;
        motion.orientationW = 16;
        motion.availableData = 3;
        phone.motion(motion);
        phone.shake();
        // The first pointer's lines carry 4 and the second's 8, and the down, move and up lines
        // end in 1, 2 and 3.
        assertEquals(List.of("touch 4 10.0 20.0 1", "touch 8 30.0 40.0 1", "touch 4 10.0 20.0 2",
                "touch 8 35.0 45.0 2", "touch 8 35.0 45.0 3", "touch 4 10.0 20.0 3",
                "touch 4 270.0 10.0 1", "accelerometer 0.5 2.0 3.0",
                "motion 1.0 0.0 0.0 4.0 0.0 0.0 7.0 0.0 0.0 10.0 0.0 0.0 13.0 0.0 0.0 16.0 3", "shake"),
                engineCalls());
    }

    @Test
    public void requestsFromTheTvReachThePhoneAndItsAnswersTheEngine() {
        Phone phone = phone();
        // The reply key 7 and the type's value go in; onShareRequest gets back the ShareType, the
        // data length and the size.
        phone.reportShareRequest(7, ShareType.kHtmlImage.value, new byte[4], 320, 568);
        // Two modes of seven values each: four type bytes, rows, columns and landscape. 0 is
        // expected to read as kStandard and 1 as kJoystick.
        phone.reportUserInterfaceModeChange((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 1,
                (byte) 1, false, (byte) 1, (byte) 0, (byte) 1, (byte) 0, (byte) 2, (byte) 2, true);
        // 0 is expected to arrive as kPeerDisconnect.
        phone.reportDisconnect(0);
        phone.shareResult(7, 0);
        // The avatar bytes reach the engine written as hex, so {1, 2} becomes 0102.
        phone.avatarResult(8, 0, new byte[]{1, 2});
        assertEquals(List.of("share 7 kHtmlImage 4 320x568",
                "mode [kStandard, kStandard, kStandard, kStandard] 1x1 portrait -> "
                        + "[kJoystick, kStandard, kJoystick, kStandard] 2x2 landscape",
                "disconnect kPeerDisconnect"), mCalls);
        assertEquals(List.of("shareResult 7 0", "avatarResult 8 0 0102"), engineCalls());
    }

    @Test
    public void appRequestsGetDistinctIdsAndReachTheEngine() {
        Phone phone = phone();
        // Set.of throws IllegalArgumentException on duplicate elements, so a repeated id already
        // fails here; the size check then confirms four ids.
        Set<Integer> ids = Set.of(phone.requestListApps(1000),
                phone.requestStartApp("com.game", 2000),
                phone.requestInstallApp("com.game", "https://apps.invalid/game.apk", 3, 3000),
                phone.requestCancelInstallApp("com.game", 4000));
        assertEquals(4, ids.size());
        assertEquals(List.of("requestListApps 1000", "requestStartApp com.game 2000",
                "requestInstallApp com.game https://apps.invalid/game.apk 3 3000",
                "requestCancelInstallApp com.game 4000"), engineCalls());
    }
}
