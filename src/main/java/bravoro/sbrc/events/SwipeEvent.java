package bravoro.sbrc.events;

import bravoro.sbrc.Event;

/**
 * Represents a swipe gesture on the screen.
 */
public final class SwipeEvent extends Event {
    /**
     * The pool has an 8-slot array. When it returns null, alloc() creates a new instance.
     */
    private static final ObjectPool<SwipeEvent> sPool = new ObjectPool<SwipeEvent>(new SwipeEvent[8]);

    /**
     * Number of taps of the gesture.
     */
    public int tapsCount;
    /**
     * Number of fingers of the gesture.
     */
    public int fingersCount;

    /**
     * The angle of the swipe performed.
     */
    public float angle;

    public PanState state;

    public static SwipeEvent alloc() {
        SwipeEvent ev = sPool.alloc();
        if (ev == null) {
            ev = new SwipeEvent();
        }
        return ev;
    }

    @Override
    public void recycle() {
        sPool.free(this);
    }

    @Override
    public int type() {
        // Distinct power of two among the event types.
        return kSwipe;
    }

    @Override
    public SwipeEvent clone() {
        // The copy comes from the pool and must be recycled on its own. The state enum is shared
        // by reference.
        final SwipeEvent event = SwipeEvent.alloc();
        event.deviceId = deviceId;
        event.tapsCount = tapsCount;
        event.fingersCount = fingersCount;
        event.angle = angle;
        event.state = state;
        return event;
    }

    @Override
    public String toString() {
        return "Swipe(" + tapsCount + ", " + fingersCount + ", " + angle + ", " + state + ", " + deviceId + ")";
    }
}
