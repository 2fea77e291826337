/*
 * Carries a tap gesture's tap and finger counts as a pooled event; alloc() takes from an
 * eight-slot static pool, and recycle() returns the instance to it.
 */
package bravoro.sbrc.events;

import bravoro.sbrc.Event;

/**
 * Represents one or more fingers tapping the screen.
 */
public final class TapEvent extends Event {

    private static final ObjectPool<TapEvent> sPool = new ObjectPool<TapEvent>(new TapEvent[8]);

    /**
     * Number of taps of the gesture.
     */
    public int tapsCount;

    /**
     * Number of fingers of the gesture.
     */
    public int fingersCount;

    public static TapEvent alloc() {
        TapEvent ev = sPool.alloc();
        // Builds a new event only when the pool yields null, so alloc never returns null.
        if (ev == null) {
            ev = new TapEvent();
        }
        return ev;
    }

    @Override
    public void recycle() {
        sPool.free(this);
    }

    @Override
    public int type() {
        return kTap;
    }

    @Override
    public String toString() {
        return "Tap(" + tapsCount + ", " + fingersCount + ", " + deviceId + ")";
    }

    @Override
    public TapEvent clone() {
        // The copy is drawn from the same pool and is recycled separately.
        final TapEvent event = TapEvent.alloc();
        event.deviceId = deviceId;
        event.tapsCount = tapsCount;
        event.fingersCount = fingersCount;
        return event;
    }
}
