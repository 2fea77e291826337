/*
 * Carries one multi-finger transform update (position, angle, two radii, finger count and state)
 * as a pooled event; alloc() takes from a 32-slot static pool, and recycle() returns it.
 */
package bravoro.sbrc.events;

import bravoro.sbrc.Event;

/**
 * Represents a multi-finger transform gesture (move, rotate, scale).
 */
public final class TransformEvent extends Event {
    private static final ObjectPool<TransformEvent> sPool = new ObjectPool<TransformEvent>(new TransformEvent[32]);

    /**
     * The position of the transform.
     */
    public int x;
    public int y;

    /**
     * The angle of the transform.
     */
    public float angle;

    /**
     * The shorter/longer radius of the transform.
     */
    public int shortRadius;
    public int longRadius;

    public int fingersCount;

    public PanState state;

    public static TransformEvent alloc() {
        TransformEvent ev = sPool.alloc();
        // A null from the pool leads to a new event, so alloc never returns null.
        if (ev == null) {
            ev = new TransformEvent();
        }
        return ev;
    }

    @Override
    public void recycle() {
        sPool.free(this);
    }

    @Override
    public int type() {
        return kTransform;
    }

    @Override
    public TransformEvent clone() {
        final TransformEvent event = TransformEvent.alloc();
        // Copies every field, with state shared by reference; the copy comes from the pool and is
        // recycled on its own.
        event.deviceId = deviceId;
        event.x = x;
        event.y = y;
        event.angle = angle;
        event.shortRadius = shortRadius;
        event.longRadius = longRadius;
        event.fingersCount = fingersCount;
        event.state = state;
        return event;
    }
}
