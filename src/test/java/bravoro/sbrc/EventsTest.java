/*
 * Feeds each of the nine input reports through the service callback. A client that overrides the
 * typed callbacks must receive every field, while a client that only overrides the deprecated
 * onEvent must receive the same nine types in the same order. Reports for an unknown device id
 * reach neither client. The numeric state and edge arguments are checked against the enum values
 * they map to.
 */
package bravoro.sbrc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

/** The service's input reports reach the device's client as events. */
public class EventsTest extends HostTestBase {
    /** Keeps a copy of each event, since the event itself is recycled after the call. */
    static final class TypedClient extends Client {
        /**
         * Holds clones, because each original goes back to its pool once the callback returns.
         */
        final List<Event> mEvents = new ArrayList<Event>();

        @Override public void onTap(TapEvent event) { mEvents.add(event.clone()); }
        @Override public void onPan(PanEvent event) { mEvents.add(event.clone()); }
        @Override public void onShake(ShakeEvent event) { mEvents.add(event.clone()); }
        @Override public void onSwipe(SwipeEvent event) { mEvents.add(event.clone()); }
        @Override public void onEdgeSwipe(EdgeSwipeEvent event) { mEvents.add(event.clone()); }
        @Override public void onAccelerometer(AccelerometerEvent event) { mEvents.add(event.clone()); }
        @Override public void onMotion(MotionEvent event) { mEvents.add(event.clone()); }
        @Override public void onLongPress(LongPressEvent event) { mEvents.add(event.clone()); }
        @Override public void onTransform(TransformEvent event) { mEvents.add(event.clone()); }
    }

    static final class OldClient extends Client {
        final List<Integer> mTypes = new ArrayList<Integer>();

        @Override
        @SuppressWarnings("deprecation")
        public void onEvent(Event event) {
            // Only the type code is kept, read while the event is still valid.
            mTypes.add(event.type());
        }
    }

    private void sendEveryEvent(UUID id) throws Exception {
        // The callback takes each UUID as its two halves.
        long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
        ISbrcServiceCallback callback = mService.callback;
        callback.onTap(hi, lo, 2, 1);
        // The last argument 1 is the pan state, which becomes kMove.
        callback.onPan(hi, lo, 1, 2, 3, 4, 5, 6, 7, 8, 1);
        callback.onShake(hi, lo);
        callback.onSwipe(hi, lo, 1, 2, 0.5f, 2);
        // Edge numbers 1 and 8 map to kTop and kRight.
        callback.onEdgeSwipe(hi, lo, 1, 8);
        callback.onAccelerometer(hi, lo, 1, 2, 3);
        // Sixteen floats, then an availableData byte of 3.
        callback.onMotion(hi, lo, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, (byte) 3);
        callback.onLongPress(hi, lo, 3, 2);
        // State 3 maps to kCanceled.
        callback.onTransform(hi, lo, 10, 20, 0.25f, 5, 9, 2, 3);
    }

    @Test
    public void everyEventReachesItsTypedCallbackOrElseOnEvent() throws Exception {
        TypedClient typed = new TypedClient();
        OldClient old = new OldClient();
        // The factory hands typed to the first phone and old to the second.
        kManager.setClientFactory(ClientFactories.only(typed, old));
        initialize(mService);
        Identity typedPhone = connectPhone();
        Identity oldPhone = connectPhone();
        sendEveryEvent(typedPhone.deviceId);
        sendEveryEvent(oldPhone.deviceId);
        // A random id has no client, so these reports are dropped and neither list grows past
        // nine.
        sendEveryEvent(UUID.randomUUID());

        assertEquals(List.of(Event.kTap, Event.kPan, Event.kShake, Event.kSwipe, Event.kEdgeSwipe,
                Event.kAccelerometer, Event.kMotion, Event.kLongPress, Event.kTransform),
                old.mTypes);
        assertEquals(9, typed.mEvents.size());
        for (Event event : typed.mEvents)
            assertEquals(typedPhone.deviceId, event.deviceId);
        TapEvent tap = (TapEvent) typed.mEvents.get(0);
        assertArrayEquals(new int[]{2, 1}, new int[]{tap.tapsCount, tap.fingersCount});
        PanEvent pan = (PanEvent) typed.mEvents.get(1);
        // fingerId and fingersCount are ints here, compared as floats with zero tolerance.
        assertArrayEquals(new float[]{1, 2, 3, 4, 5, 6, 7, 8},
                new float[]{pan.x, pan.y, pan.relX, pan.relY, pan.dx, pan.dy, pan.fingerId,
                        pan.fingersCount}, 0);
        assertEquals(PanState.kMove, pan.state);
        assertEquals(ShakeEvent.class, typed.mEvents.get(2).getClass());
        SwipeEvent swipe = (SwipeEvent) typed.mEvents.get(3);
        assertArrayEquals(new float[]{1, 2, 0.5f},
                new float[]{swipe.tapsCount, swipe.fingersCount, swipe.angle}, 0);
        assertEquals(PanState.kEnd, swipe.state);
        EdgeSwipeEvent edge = (EdgeSwipeEvent) typed.mEvents.get(4);
        assertArrayEquals(new Edge[]{Edge.kTop, Edge.kRight}, new Edge[]{edge.fromEdge, edge.toEdge});
        AccelerometerEvent acc = (AccelerometerEvent) typed.mEvents.get(5);
        assertArrayEquals(new float[]{1, 2, 3}, new float[]{acc.x, acc.y, acc.z}, 0);
        MotionEvent m = (MotionEvent) typed.mEvents.get(6);
        assertArrayEquals(new float[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16},
                new float[]{m.gravityX, m.gravityY, m.gravityZ, m.accelerationX, m.accelerationY,
                        m.accelerationZ, m.magneticFieldX, m.magneticFieldY, m.magneticFieldZ,
                        m.angularVelocityX, m.angularVelocityY, m.angularVelocityZ,
                        m.orientationX, m.orientationY, m.orientationZ, m.orientationW}, 0);
        assertEquals(3, m.availableData);
        LongPressEvent press = (LongPressEvent) typed.mEvents.get(7);
        assertArrayEquals(new int[]{3, 2}, new int[]{press.tapsCount, press.fingersCount});
        TransformEvent t = (TransformEvent) typed.mEvents.get(8);
        assertArrayEquals(new float[]{10, 20, 0.25f, 5, 9, 2},
                new float[]{t.x, t.y, t.angle, t.shortRadius, t.longRadius, t.fingersCount}, 0);
        assertEquals(PanState.kCanceled, t.state);
    }
}
