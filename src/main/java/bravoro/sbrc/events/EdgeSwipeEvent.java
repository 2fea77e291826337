package bravoro.sbrc.events;

import bravoro.sbrc.Event;

/**
 * Represents a swipe of a finger from one edge of the screen to another.
 */
public final class EdgeSwipeEvent extends Event {
    /**
     * The pool has a 4-slot array. When it returns null, alloc() creates a new instance.
     */
    private static final ObjectPool<EdgeSwipeEvent> sPool = new ObjectPool<EdgeSwipeEvent>(new EdgeSwipeEvent[4]);

    /**
     * The edge where the gesture started
     */
    public Edge fromEdge;

    /**
     * The edge where the gesture ended
     */
    public Edge toEdge;

    public static EdgeSwipeEvent alloc() {
        EdgeSwipeEvent ev = sPool.alloc();
        if (ev == null) {
            ev = new EdgeSwipeEvent();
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
        return kEdgeSwipe;
    }

    @Override
    public EdgeSwipeEvent clone() {
        // The copy comes from the pool as well. The Edge fields are enum constants, so the copy
        // shares them by reference.
        final EdgeSwipeEvent event = EdgeSwipeEvent.alloc();
        event.deviceId = deviceId;
        event.fromEdge = fromEdge;
        event.toEdge = toEdge;
        return event;
    }

    @Override
    public String toString() {
        return "EdgeSwipe(" + fromEdge + ", " + toEdge + "; " + deviceId + ")";
    }
}
