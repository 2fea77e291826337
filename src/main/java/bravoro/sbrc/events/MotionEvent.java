package bravoro.sbrc.events;

import bravoro.sbrc.Event;

/**
 * Represents the motion of the device, as measured by its sensors.
 * Which values are set is given by the kAvailability* bits in availableData.
 */
public final class MotionEvent extends Event {

    /**
     * The pool has a 32-slot array. When it returns null, alloc() creates a new instance.
     */
    private static final ObjectPool<MotionEvent> sPool = new ObjectPool<MotionEvent>(new MotionEvent[32]);

    /** Bit in availableData: gravity values are set. */
    public static final byte kAvailabilityGravity         = 0b00000001;
    /** Bit in availableData: acceleration values are set. */
    public static final byte kAvailabilityAcceleration    = 0b00000010;
    /** Bit in availableData: magnetic field values are set. */
    public static final byte kAvailabilityMagneticField   = 0b00000100;
    /** Bit in availableData: angular velocity values are set. */
    public static final byte kAvailabilityAngularVelocity = 0b00001000;
    /** Bit in availableData: orientation values are set. */
    public static final byte kAvailabilityOrientation     = 0b00010000;

    /**
     * The direction and magnitude of gravity.
     */
    public float gravityX;
    public float gravityY;
    public float gravityZ;
    /**
     * The acceleration of the device in the X, Y, Z axes.
     */
    public float accelerationX;
    public float accelerationY;
    public float accelerationZ;
    /**
     * The direction and magnitude of the magnetic field.
     */
    public float magneticFieldX;
    public float magneticFieldY;
    public float magneticFieldZ;
    /**
     * The angular velocity around the X, Y and Z axes.
     */
    public float angularVelocityX;
    public float angularVelocityY;
    public float angularVelocityZ;
    /**
     * The orientation of the device, expressed as a quaternion.
     */
    public float orientationX;
    public float orientationY;
    public float orientationZ;
    public float orientationW;

    /**
     * A bitfield of kAvailability* constants which indicates which values are set.
     */
    public byte availableData;

    /**
     * Fields whose kAvailability* bit is clear in availableData don't hold meaningful data, so
     * check the bits before reading them.
     */
    public static MotionEvent alloc() {
        MotionEvent ev = sPool.alloc();
        if (ev == null) {
            ev = new MotionEvent();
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
        // Distinct power of two among the event types.
        return kMotion;
    }

    /**
     * Copies availableData together with the values, so the copy keeps the same validity. For
     * example, 0b00010001 means only gravity and orientation are meaningful.
     */
    @Override
    public MotionEvent clone() {
        final MotionEvent event = MotionEvent.alloc();
        event.deviceId = deviceId;
        event.gravityX = gravityX;
        event.gravityY = gravityY;
        event.gravityZ = gravityZ;
        event.accelerationX= accelerationX;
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
        event.availableData = availableData;
        return event;
    }

    @Override
    public String toString() {
        // Prints every field whatever availableData says, so unset values show up too.
        return "Motion(g=(" + gravityX + ", " + gravityY + ", " + gravityZ + ", a=(" + accelerationX + ", " + accelerationY + ", " + accelerationZ + "), b=(" + magneticFieldX + ", " + magneticFieldY + ", " + magneticFieldZ +
                "), w=(" + angularVelocityX + ", " + angularVelocityY + ", " + angularVelocityZ + "), q=(" + orientationX + ", " + orientationY + ", " + orientationZ + ", " + orientationW + "); " + deviceId + ")";
    }
}
