/*
 * Checks that gesture settings, interface modes, subscriptions and vibrations reach the service,
 * both for all phones and for one device chosen by id or by client. Per-device facts such as size,
 * features, platform and version are read back from the service. The last test cuts the service
 * connection and expects each of these calls to be skipped, with the facts coming back as values
 * other than those the phone reported.
 */
package bravoro.sbrc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.Point;

import bravoro.sbrc.UserInterfaceMode.InteractionType;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

/** What the game sets on the phones, and asks of them. */
public class DeviceSettingsTest extends HostTestBase {
    @Test
    public void gestureSettingsReachTheServiceForAllAndForOne() throws Exception {
        initialize(mService);
        UUID id = connectPhone().deviceId;
        // The global settings and the per-device ones are kept apart; the service stores each
        // per-device value in a map keyed by device id.
        kManager.enableMultipleTapDelay(true);
        kManager.setLongPressDuration(700);
        kManager.setSwipeDistance(30);
        kManager.enableMultipleTapDelay(id, true);
        kManager.setLongPressDuration(id, 900);
        assertTrue(mService.multipleTapDelay);
        assertEquals(700, mService.longPressDuration);
        assertEquals(30, mService.swipeDistance);
        assertEquals(Map.of(id, true), mService.deviceMultipleTapDelay);
        // The per-device duration is stored as a long, hence 900L.
        assertEquals(Map.of(id, 900L), mService.deviceLongPressDuration);
    }

    @Test
    public void userInterfaceModeReachesTheServiceForAllAndForOne() throws Exception {
        initialize(mService);
        UUID id = connectPhone().deviceId;
        // One row, two columns, landscape, with a single joystick.
        kManager.setUserInterfaceMode(new UserInterfaceMode(
                new InteractionType[]{InteractionType.kJoystick}, 1, 2, true));
        kManager.setUserInterfaceMode(id, new UserInterfaceMode(
                new InteractionType[]{InteractionType.kStandard, InteractionType.kJoystick}, 2, 1,
                false));
        UserInterfaceMode all = mService.mode;
        // One interaction type was given, yet the service holds four: the joystick followed by
        // three kStandard.
        assertArrayEquals(new InteractionType[]{InteractionType.kJoystick, InteractionType.kStandard,
                InteractionType.kStandard, InteractionType.kStandard}, all.interactionTypes);
        assertArrayEquals(new int[]{1, 2, 1}, new int[]{all.rows, all.columns, all.isLandscape ? 1 : 0});
        UserInterfaceMode one = mService.deviceMode.get(id);
        assertEquals(InteractionType.kJoystick, one.interactionTypes[1]);
        assertArrayEquals(new int[]{2, 1, 0}, new int[]{one.rows, one.columns, one.isLandscape ? 1 : 0});
    }

    @Test
    public void subscriptionsLeaveTheirBitsInTheService() throws Exception {
        kManager.setClientFactory(new RecordingFactory());
        initialize(mService);
        UUID byId = connectPhone().deviceId;
        UUID byClient = connectPhone().deviceId;
        Client client = kManager.clientWithId(byClient);

        // Subscriptions are bit masks: kTap | kPan with kTap taken away leaves kPan.
        kManager.subscribe(Event.kTap | Event.kPan);
        kManager.unsubscribe(Event.kTap);
        assertEquals(Event.kPan, mService.subscriptions);
        kManager.unsubscribeAll();
        assertEquals(0, mService.subscriptions);

        // Per-device subscriptions given by id or by client land in the same map, with the client
        // form filed under its device's id.
        kManager.subscribe(byId, Event.kShake | Event.kSwipe);
        kManager.unsubscribe(byId, Event.kShake);
        kManager.subscribe(client, Event.kMotion | Event.kTransform);
        kManager.unsubscribe(client, Event.kMotion);
        assertEquals(Map.of(byId, Event.kSwipe, byClient, Event.kTransform),
                mService.deviceSubscriptions);
        // Clearing a device's subscriptions leaves a 0 entry in the map rather than removing the
        // entry.
        kManager.unsubscribeAll(byId);
        kManager.unsubscribeAll(client);
        assertEquals(Map.of(byId, 0, byClient, 0), mService.deviceSubscriptions);
    }

    @Test
    public void vibrationsReachTheirPhonesAndDisconnectDropsOne() throws Exception {
        kManager.setClientFactory(new RecordingFactory());
        initialize(mService);
        Identity byId = connectPhone();
        UUID byClient = connectPhone().deviceId;
        // The global vibrate is counted once in total; the id and client forms are each counted
        // under their device.
        kManager.vibrate();
        kManager.vibrate(byId.deviceId);
        kManager.vibrate(kManager.clientWithId(byClient));
        assertEquals(1, mService.vibrations);
        assertEquals(Map.of(byId.deviceId, 1, byClient, 1), mService.deviceVibrations);

        // A local disconnect removes the client, and the fifth log entry records kLocalDisconnect.
        kManager.disconnect(byId.deviceId);
        assertNull(kManager.clientWithId(byId.deviceId));
        assertEquals(List.of(byClient), kManager.allClientIds());
        assertEquals("c1 disconnect phone1 kLocalDisconnect", mLog.get(4));
    }

    @Test
    public void deviceFactsAnswerFromTheService() throws Exception {
        initialize(mService);
        // Platform 2 reads back as kAndroid and 9 as kUnknown; feature text that is not JSON gives
        // an empty object.
        UUID android = connectPhone(2, 360, 640, "{\"gyroscope\":true}").deviceId;
        UUID other = connectPhone(9, 320, 568, "no json").deviceId;
        assertEquals(new Point(360, 640), kManager.getSize(android));
        assertTrue(kManager.getFeatures(android).getBoolean("gyroscope"));
        assertEquals(0, kManager.getFeatures(other).length());
        assertEquals(ClientPlatform.kAndroid, kManager.getPlatform(android));
        assertEquals(ClientPlatform.kUnknown, kManager.getPlatform(other));
        assertArrayEquals(new byte[]{0, 0, 0}, kManager.getVersion(android));
    }

    @Test
    public void callsBeforeTheServiceConnectsOrAfterItDropsAreSkipped() throws Exception {
        kManager.setClientFactory(new RecordingFactory());
        kManager.enableMultipleTapDelay(true);
        initialize(mService);
        UUID id = connectPhone(2, 360, 640, "{\"gyroscope\":true}").deviceId;
        Client client = kManager.clientWithId(id);
        // Reports the service connection as lost, after which each call below is expected to be
        // skipped.
        shadowOf(mApplication).getBoundServiceConnections().get(0)
                .onServiceDisconnected(new ComponentName(kFirstPackage, kFirstService));
        UserInterfaceMode mode = new UserInterfaceMode(
                new InteractionType[]{InteractionType.kJoystick}, 1, 2, true);
        kManager.setLongPressDuration(700);
        kManager.setSwipeDistance(30);
        kManager.enableMultipleTapDelay(id, true);
        kManager.setLongPressDuration(id, 900);
        kManager.setUserInterfaceMode(mode);
        kManager.setUserInterfaceMode(id, mode);
        kManager.subscribe(Event.kTap);
        kManager.subscribe(id, Event.kTap);
        kManager.subscribe(client, Event.kTap);
        kManager.vibrate();
        kManager.vibrate(id);
        kManager.vibrate(client);
        kManager.disconnect(id);
        // No setting, mode or vibration reached the service.
        assertFalse(mService.multipleTapDelay);
        assertNull(mService.mode);
        assertEquals(Map.of(), mService.deviceVibrations);
        // The disconnect was skipped as well, so the client is still listed.
        assertEquals(List.of(id), kManager.allClientIds());
        // The facts no longer come from the phone: its 360 by 640 size and its gyroscope feature
        // are not returned.
        assertArrayEquals(new byte[]{0, 0, 0}, kManager.getVersion(id));
        assertEquals(ClientPlatform.valueOf(0), kManager.getPlatform(id));
        assertEquals(new Point(320, 568), kManager.getSize(id));
        assertEquals(0, kManager.getFeatures(id).length());
    }
}
