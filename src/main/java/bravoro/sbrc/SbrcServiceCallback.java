/*
 * Turns the service's binder callbacks into manager calls and client events. Each device id
 * arrives as two longs, its most and least significant halves, which are rebuilt into a UUID.
 * Connects, disconnects, identity updates and async results go on to the manager after that
 * conversion and any enum lookup. Each gesture or sensor report takes a pooled event and sets all
 * of its fields. It then asks the manager for the device's client, calls the matching client
 * method only when one exists, and recycles the event whether or not anyone received it.
 */
package bravoro.sbrc;

import bravoro.sbrc.events.AccelerometerEvent;
import bravoro.sbrc.events.Edge;
import bravoro.sbrc.events.EdgeSwipeEvent;
import bravoro.sbrc.events.LongPressEvent;
import bravoro.sbrc.events.MotionEvent;
import bravoro.sbrc.events.PanEvent;
import bravoro.sbrc.events.PanState;
import bravoro.sbrc.events.ShakeEvent;
import bravoro.sbrc.events.SwipeEvent;
import bravoro.sbrc.events.TapEvent;
import bravoro.sbrc.events.TransformEvent;

import java.util.UUID;

/**
 * Receives what the SBRC service reports. Connects, disconnects, identity updates and request
 * results go to the manager; each event is taken from its pool, handed to the device's client and
 * recycled, so a client that keeps an event must clone it.
 */
final class SbrcServiceCallback extends ISbrcServiceCallback.Stub {
    /**
     * Every report and every client lookup in this class goes through this manager.
     */
    private final SbrcManager mManager;

    SbrcServiceCallback(SbrcManager manager) {
        mManager = manager;
    }

    @Override
    public void onConnect(Identity identity) {
        mManager.reportConnect(identity);
    }

    @Override
    public void onDisconnect(long idHi, long idLo, int reason) {
        // The int reason is converted by DisconnectReason.valueOf before it reaches the manager;
        // the test teardown sends 0 here for each leftover client.
        mManager.reportDisconnect(new UUID(idHi, idLo), DisconnectReason.valueOf(reason));
    }

    @Override
    public void onIdentityUpdate(long idHi, long idLo, long userIdHi, long userIdLo,
            String nickname) {
        // Both the device id and the user id are rebuilt from their halves; ClientsTest shows the
        // client is then told the old and the new nickname.
        mManager.reportIdentityUpdate(new UUID(idHi, idLo), new UUID(userIdHi, userIdLo), nickname);
    }

    @Override
    public void onAsyncResult(int replyKey, int status, byte[] value) {
        // The reply key, status and raw bytes go through without being interpreted here.
        mManager.reportAsyncResult(replyKey, status, value);
    }

    @Override
    public void onTap(long idHi, long idLo, int tapsCount, int fingersCount) {
        // The event may be a reused pooled object, so each of its fields is set before delivery.
        TapEvent event = TapEvent.alloc();
        event.deviceId = new UUID(idHi, idLo);
        event.tapsCount = tapsCount;
        event.fingersCount = fingersCount;
        // A report for a device with no client is dropped; EventsTest sends every report for a
        // random id and expects neither client to see it.
        Client client = mManager.clientWithId(event.deviceId);
        if (client != null)
            client.onTap(event);
        // Recycled straight after the call, so a client must not keep this object; EventsTest's
        // typed client clones each event for that reason.
        event.recycle();
    }

    @Override
    public void onPan(long idHi, long idLo, float x, float y, float relX, float relY, float dx,
            float dy, int fingerId, int fingersCount, int state) {
        PanEvent event = PanEvent.alloc();
        event.deviceId = new UUID(idHi, idLo);
        event.x = x;
        event.y = y;
        event.relX = relX;
        event.relY = relY;
        event.dx = dx;
        event.dy = dy;
        event.fingerId = fingerId;
        event.fingersCount = fingersCount;
        // PanState.valueOf maps 0 to 3 to kBegin, kMove, kEnd and kCanceled and gives null for any
        // other number, which then reaches the client as is; EventsTest's 1 becomes kMove.
        event.state = PanState.valueOf(state);
        Client client = mManager.clientWithId(event.deviceId);
        if (client != null)
            client.onPan(event);
        event.recycle();
    }

    @Override
    public void onShake(long idHi, long idLo) {
        ShakeEvent event = ShakeEvent.alloc();
        event.deviceId = new UUID(idHi, idLo);
        Client client = mManager.clientWithId(event.deviceId);
        if (client != null)
            client.onShake(event);
        event.recycle();
    }

    @Override
    public void onSwipe(long idHi, long idLo, int tapsCount, int fingersCount, float angle,
            int state) {
        SwipeEvent event = SwipeEvent.alloc();
        event.deviceId = new UUID(idHi, idLo);
        event.tapsCount = tapsCount;
        event.fingersCount = fingersCount;
        event.angle = angle;
        // Swipes share PanState with pans; EventsTest's 2 arrives as kEnd.
        event.state = PanState.valueOf(state);
        Client client = mManager.clientWithId(event.deviceId);
        if (client != null)
            client.onSwipe(event);
        event.recycle();
    }

    @Override
    public void onEdgeSwipe(long idHi, long idLo, int fromEdge, int toEdge) {
        EdgeSwipeEvent event = EdgeSwipeEvent.alloc();
        event.deviceId = new UUID(idHi, idLo);
        // Both edges arrive as ints; EventsTest's 1 and 8 come out as kTop and kRight.
        event.fromEdge = Edge.valueOf(fromEdge);
        event.toEdge = Edge.valueOf(toEdge);
        Client client = mManager.clientWithId(event.deviceId);
        if (client != null)
            client.onEdgeSwipe(event);
        event.recycle();
    }

    @Override
    public void onAccelerometer(long idHi, long idLo, float x, float y, float z) {
        AccelerometerEvent event = AccelerometerEvent.alloc();
        event.deviceId = new UUID(idHi, idLo);
        event.x = x;
        event.y = y;
        event.z = z;
        Client client = mManager.clientWithId(event.deviceId);
        if (client != null)
            client.onAccelerometer(event);
        event.recycle();
    }

    @Override
    public void onMotion(long idHi, long idLo, float gravityX, float gravityY, float gravityZ,
            float accelerationX, float accelerationY, float accelerationZ,
            float magneticFieldX, float magneticFieldY, float magneticFieldZ,
            float angularVelocityX, float angularVelocityY, float angularVelocityZ,
            float orientationX, float orientationY, float orientationZ, float orientationW,
            byte availableData) {
        MotionEvent event = MotionEvent.alloc();
        event.deviceId = new UUID(idHi, idLo);
        event.gravityX = gravityX;
        event.gravityY = gravityY;
        event.gravityZ = gravityZ;
        event.accelerationX = accelerationX;
        event.accelerationY = accelerationY;
        event.accelerationZ = accelerationZ;
        event.magneticFieldX = magneticFieldX;
        event.magneticFieldY = magneticFieldY;
        event.magneticFieldZ = magneticFieldZ;
        event.angularVelocityX = angularVelocityX;
        event.angularVelocityY = angularVelocityY;
        event.angularVelocityZ = angularVelocityZ;
        event.orientationX = orientationX;
        event.orientationY = orientationY;
        event.orientationZ = orientationZ;
        event.orientationW = orientationW;
        // Copied as the byte it arrives as; EventsTest sends 3 and reads 3 back.
        event.availableData = availableData;
        Client client = mManager.clientWithId(event.deviceId);
        if (client != null)
            client.onMotion(event);
        event.recycle();
    }

    @Override
    public void onLongPress(long idHi, long idLo, int tapsCount, int fingersCount) {
        LongPressEvent event = LongPressEvent.alloc();
        event.deviceId = new UUID(idHi, idLo);
        event.tapsCount = tapsCount;
        event.fingersCount = fingersCount;
        Client client = mManager.clientWithId(event.deviceId);
        if (client != null)
            client.onLongPress(event);
        event.recycle();
    }

    @Override
    public void onTransform(long idHi, long idLo, int x, int y, float angle, int shortRadius,
            int longRadius, int fingersCount, int state) {
        TransformEvent event = TransformEvent.alloc();
        event.deviceId = new UUID(idHi, idLo);
        // Position and radii are ints here while the angle stays a float; EventsTest's state 3
        // comes out as kCanceled.
        event.x = x;
        event.y = y;
        event.angle = angle;
        event.shortRadius = shortRadius;
        event.longRadius = longRadius;
        event.fingersCount = fingersCount;
        event.state = PanState.valueOf(state);
        Client client = mManager.clientWithId(event.deviceId);
        if (client != null)
            client.onTransform(event);
        event.recycle();
    }
}
