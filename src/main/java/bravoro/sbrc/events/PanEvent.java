/*
 * Carries one finger-movement update as a pooled event: alloc() takes an instance from a 32-slot
 * static pool, recycle() returns it, and clone() produces a pooled copy.
 */
package bravoro.sbrc.events;

import bravoro.sbrc.Event;

/**
 * Represents the movement of fingers on the screen.
 */
public final class PanEvent extends Event {
    private static final ObjectPool<PanEvent> sPool = new ObjectPool<PanEvent>(new PanEvent[32]);

    public float x;
    public float y;
    public float relX;
    public float relY;
    public float dx;
    public float dy;
    public int fingerId;
    public int fingersCount;
    public PanState state;

    public static PanEvent alloc() {
        PanEvent ev = sPool.alloc();
        // A new event is built only when the pool yields null, so alloc never returns null.
        if (ev == null) {
            ev = new PanEvent();
        }
        return ev;
    }

    @Override
    public void recycle() {
        sPool.free(this);
    }

    @Override
    public int type() {
        return kPan;
    }

    @Override
    public String toString() {
        // Labels x,y as abs, relX,relY as rel, and dx,dy as dxy.
        return "Pan(abs:" + x + "," + y + ", rel:" + relX + "," + relY + ", dxy:" + dx + "," + dy + ", finger:" + fingerId + "," + fingersCount + ", " + state + "; " + deviceId + ")";
    }

    @Override
    public PanEvent clone() {
        final PanEvent event = PanEvent.alloc();
        event.deviceId = deviceId;
        event.x = x;
        event.y = y;
        event.relX = relX;
        event.relY = relY;
        event.dx = dx;
        event.dy = dy;
        event.fingerId = fingerId;
        event.fingersCount = fingersCount;
        // state is copied by reference, so both events share the same PanState value.
        event.state = state;
        return event;
    }
}
