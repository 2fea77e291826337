package bravoro.sbrc.events;

import bravoro.sbrc.Event;

/**
 * Represents the acceleration of the device, as measured by
 * the device's accelerometer.
*/
public final class AccelerometerEvent extends Event {
    /**
     * The pool has a 32-slot array. When its alloc returns null, alloc() below creates a new
     * instance instead.
     */
    private static final ObjectPool<AccelerometerEvent> sPool = new ObjectPool<AccelerometerEvent>(new AccelerometerEvent[32]);

    /**
     * The acceleration parallel to the x axis.
     */
    public float x;
    /**
     * The acceleration parallel to the y axis.
     */
    public float y;
    /**
     * The acceleration parallel to the z axis.
     */
    public float z;

    public static AccelerometerEvent alloc() {
        AccelerometerEvent ev = sPool.alloc();
        if (ev == null) {
            ev = new AccelerometerEvent();
        }
        return ev;
    }

    @Override
    public void recycle() {
        // Hands the instance back to the pool, which alloc() may return again later. Don't use it
        // after this call.
        sPool.free(this);
    }

    @Override
    public int type() {
        // Each event class returns a different power of two; this one is kAccelerometer.
        return kAccelerometer;
    }

    @Override
    public AccelerometerEvent clone() {
        // The copy comes from the pool too, so it should be recycled separately.
        final AccelerometerEvent event = AccelerometerEvent.alloc();
        event.deviceId = deviceId;
        event.x = x;
        event.y = y;
        event.z = z;
        return event;
    }

    @Override
    public String toString() {
        return "Accelerometer(" + x + ", " + y + ", " + z + "; " + deviceId + ")";
    }
}
