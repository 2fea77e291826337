/*
 * Shared setup for the manager tests. The manager is one shared instance, so each test binds it to
 * a fresh StubSbrcService through Robolectric's mapping for the first candidate intent. It then
 * runs the main looper so that the connection arrives. Teardown clears the factory, reports each
 * remaining client as disconnected and destroys the binding. Phones get random ids and the
 * nicknames phone1, phone2 and so on, and the recording factory and clients write what they were
 * told into mLog for the tests to compare.
 */
package bravoro.sbrc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts each game-side test as a game does: the stand-in service is handed to the bind of a
 * candidate's intent, the manager initializes and the main looper runs the connection.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    /**
     * A static singleton shared by every test, which is why teardown has to reset it.
     */
    static final SbrcManager kManager = SbrcManager.instance;
    static final String kFirstPackage = "tv.normal.services";
    static final String kFirstService = "tv.normal.services.SbrcService";

    final Application mApplication = RuntimeEnvironment.getApplication();
    StubSbrcService mService = new StubSbrcService();
    /** What the recording factories and clients were told, in order. */
    final List<String> mLog = new ArrayList<String>();
    /**
     * Per test instance, so each test's phones start again at phone1.
     */
    private int mPhones = 0;

    static Intent candidate(String packageName, String service) {
        // Action and category are both the service name, limited to the package; the bind mapping
        // matches only an intent built this way.
        return new Intent(service).addCategory(service).setPackage(packageName);
    }

    boolean initialize(StubSbrcService service) {
        mService = service;
        // Robolectric hands the given service to any bind of this intent.
        shadowOf(mApplication).setComponentNameAndServiceForBindServiceForIntent(
                candidate(kFirstPackage, kFirstService),
                new ComponentName(kFirstPackage, kFirstService), service);
        boolean bound = kManager.initialize(mApplication);
        // The connection is posted to the main looper; idling it delivers the connection so the
        // callback is set before this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return bound;
    }

    /** A new phone, with fresh ids, connects to the stand-in. */
    Identity connectPhone(int platform, int width, int height, String features)
            throws RemoteException {
        // Pre-increment makes the first phone phone1.
        Identity identity = new Identity(UUID.randomUUID(), UUID.randomUUID(), "phone" + ++mPhones);
        mService.connectPhone(identity, platform, width, height, features);
        return identity;
    }

    Identity connectPhone() throws RemoteException {
        return connectPhone(2, 320, 568, "{}");
    }

    /** The manager outlives a test: its clients go, and so does its connection. */
    @After
    public void forgetClients() throws RemoteException {
        // Cleared so that the next test starts without this test's factory.
        kManager.setClientFactory(null);
        // Only when the service connected: each leftover client is reported disconnected with
        // reason code 0.
        if (mService.callback != null) {
            for (UUID id : kManager.allClientIds())
                mService.callback.onDisconnect(id.getMostSignificantBits(),
                        id.getLeastSignificantBits(), 0);
        }
        // Unbinds, so the next test's initialize starts from scratch.
        kManager.destroy(mApplication);
    }

    class RecordingClient extends Client {
        final String mName;

        RecordingClient(String name) {
            mName = name;
        }

        @Override
        public void onConnect(Identity identity) {
            mLog.add(mName + " connect " + identity.nickname);
        }

        @Override
        public void onDisconnect(Identity identity, DisconnectReason reason) {
            mLog.add(mName + " disconnect " + identity.nickname + " " + reason);
        }

        @Override
        public void onIdentityUpdated(Identity oldIdentity, Identity newIdentity) {
            mLog.add(mName + " identity " + oldIdentity.nickname + " " + newIdentity.nickname);
        }
    }

    /** Names its clients c1, c2, … */
    class RecordingFactory extends ClientFactory {
        private int mCreated = 0;

        @Override
        public Client create() {
            mLog.add("create c" + ++mCreated);
            return new RecordingClient("c" + mCreated);
        }

        @Override
        public Client reinit(Client oldClient) {
            mLog.add("reinit " + ((RecordingClient) oldClient).mName);
            // Logs the call, then leaves the result to ClientFactory's own reinit.
            return super.reinit(oldClient);
        }

        @Override
        public void destroy(Client oldClient) {
            mLog.add("destroy " + ((RecordingClient) oldClient).mName);
        }
    }
}
