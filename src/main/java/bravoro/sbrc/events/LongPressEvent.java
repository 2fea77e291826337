/*
 * Carries a long-press gesture's tap and finger counts as a pooled event: alloc() takes an
 * instance from a static pool, and recycle() hands it back.
 */
package bravoro.sbrc.events;

import bravoro.sbrc.Event;

/**
 * Tracks long-press gestures, representing a long touch.
 */
public final class LongPressEvent extends Event {
    /**
     * Eight-slot pool shared by all long-press events.
     */
    private static final ObjectPool<LongPressEvent> sPool = new ObjectPool<LongPressEvent>(new LongPressEvent[8]);

    /**
     * Number of taps of the gesture.
     */
    public int tapsCount;

    /**
     * Number of fingers of the gesture.
     */
    public int fingersCount;

    public static LongPressEvent alloc() {
        LongPressEvent ev = sPool.alloc();
        // When the pool yields null, a new event is constructed, so alloc never returns null.
        if (ev == null) {
            ev = new LongPressEvent();
        }
        return ev;
    }

    @Override
    public void recycle() {
        sPool.free(this);
    }

    @Override
    public int type() {
        return kLongPress;
    }

    @Override
    public LongPressEvent clone() {
        // The copy also comes from the pool and must be recycled separately.
        final LongPressEvent event = LongPressEvent.alloc();
        event.deviceId = deviceId;
        event.tapsCount = tapsCount;
        event.fingersCount = fingersCount;
        return event;
    }

    @Override
    public String toString() {
        return "LongPress(" + tapsCount + ", " + fingersCount + ", " + deviceId + ")";
    }
}
