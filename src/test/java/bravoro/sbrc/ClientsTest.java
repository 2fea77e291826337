/*
 * Drives the manager's device-to-client bookkeeping through service callbacks. Each test then
 * checks, through the shared log, what each factory and client was told and in which order. The
 * cases are a known phone connecting again, a factory that hands out a single client, and a
 * factory swap while a phone is connected.
 */
package bravoro.sbrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.List;

import org.junit.Test;

/** Devices to clients, and changing factories. */
public class ClientsTest extends HostTestBase {
    @Test
    public void connectsUpdatesReconnectsAndDropsReachTheFactoryAndTheClient() throws Exception {
        // RecordingFactory names its clients c1, c2 and so on, and logs each create, reinit and
        // destroy into mLog.
        kManager.setClientFactory(new RecordingFactory());
        initialize(mService);
        Identity phone = connectPhone();
        Client first = kManager.clientWithId(phone.deviceId);
        assertEquals(List.of(first), kManager.allClients());
        assertEquals(List.of(phone.deviceId), kManager.allClientIds());
        assertSame(phone, kManager.identity(phone.deviceId));

        // Same device and user id with only a new nickname; the client logs the old nickname, then
        // the new one.
        mService.callback.onIdentityUpdate(phone.deviceId.getMostSignificantBits(),
                phone.deviceId.getLeastSignificantBits(), phone.userId.getMostSignificantBits(),
                phone.userId.getLeastSignificantBits(), "renamed");
        assertEquals("renamed", kManager.identity(phone.deviceId).nickname);
        assertEquals(phone.userId, kManager.identity(phone.deviceId).userId);

        // Connecting an id that is already connected: the log shows c1 disconnected with
        // kLocalReconnect, reinit then destroy of c1, and a new c2 created and connected for the
        // same phone.
        mService.connectPhone(phone, 2, 320, 568, "{}");
        // A drop from the phone side ends c2 with kPeerDisconnect and destroys it, leaving no
        // client for the id.
        mService.dropPhone(phone.deviceId);
        assertNull(kManager.clientWithId(phone.deviceId));
        assertEquals(List.of("create c1", "c1 connect phone1",
                "c1 identity phone1 renamed",
                "c1 disconnect renamed kLocalReconnect", "reinit c1", "destroy c1", "create c2",
                "c2 connect phone1",
                "c2 disconnect phone1 kPeerDisconnect", "destroy c2"), mLog);
    }

    @Test
    public void onlyHandsADestroyedClientOutAgainAndNullWhenNoneIsLeft() throws Exception {
        RecordingClient only = new RecordingClient("only");
        // The factory holds one client: the first phone gets it and the second gets null.
        kManager.setClientFactory(ClientFactories.only(only));
        initialize(mService);
        Identity first = connectPhone();
        Identity second = connectPhone();
        assertNull(kManager.clientWithId(second.deviceId));
        // The phone that got no client leaves: nothing goes back to the factory's queue.
        mService.dropPhone(second.deviceId);
        // The third phone still gets null, because the clientless second phone's departure
        // returned nothing.
        assertNull(kManager.clientWithId(connectPhone().deviceId));
        mService.dropPhone(first.deviceId);
        Identity fourth = connectPhone();
        // After the first phone drops, the same client object is handed to the fourth phone.
        assertSame(only, kManager.clientWithId(fourth.deviceId));
        assertEquals(List.of("only connect phone1", "only disconnect phone1 kPeerDisconnect",
                "only connect phone4"), mLog);
    }

    @Test
    public void movesBetweenMoveNoOpsFactoriesAreSilentAndTheDefaultMoveReconnects()
            throws Exception {
        RecordingClient a = new RecordingClient("a");
        RecordingClient b = new RecordingClient("b");
        RecordingClient c = new RecordingClient("c");
        kManager.setClientFactory(MoveNoOpsClientFactory.singleton(a));
        initialize(mService);
        Identity phone = connectPhone();

        // Between two move-no-op factories the device passes from a to b with no callback logged
        // for either.
        kManager.setClientFactory(MoveNoOpsClientFactory.singleton(b));
        assertSame(b, kManager.clientWithId(phone.deviceId));
        // Moving to an ordinary factory disconnects b with kChangeClientFactory and connects c.
        kManager.setClientFactory(ClientFactories.singleton(c));
        assertSame(c, kManager.clientWithId(phone.deviceId));
        assertEquals(List.of("a connect phone1", "b disconnect phone1 kChangeClientFactory",
                "c connect phone1"), mLog);
    }
}
