/*
 * Signals a device shake as a pooled event with no data beyond deviceId; alloc() draws from a
 * two-slot static pool, and recycle() returns the instance.
 */
package bravoro.sbrc.events;

import bravoro.sbrc.Event;

/**
 * A shake event is sent when the user shakes the device.
 */
public final class ShakeEvent extends Event {
    private static final ObjectPool<ShakeEvent> sPool = new ObjectPool<ShakeEvent>(new ShakeEvent[2]);

    public static ShakeEvent alloc() {
        ShakeEvent ev = sPool.alloc();
        // Falls back to a new event when the pool yields null.
        if (ev == null) {
            ev = new ShakeEvent();
        }
        return ev;
    }

    @Override
    public void recycle() {
        sPool.free(this);
    }

    @Override
    public int type() {
        return kShake;
    }

    @Override
    public ShakeEvent clone() {
        final ShakeEvent event = ShakeEvent.alloc();
        // deviceId is the only state to copy.
        event.deviceId = deviceId;
        return event;
    }

    @Override
    public String toString() {
        return "Shake(" + deviceId + ")";
    }
}
