package bravoro.sbrc;

import java.util.UUID;

public abstract class Event {
    /**
     * Each event type is a single bit, so types can be combined into a mask. 0x1 and 0x4 are not
     * assigned here.
     */
    public static final int kTap = 0x2;
    public static final int kPan = 0x8;
    public static final int kShake = 0x10;
    public static final int kSwipe = 0x20;
    public static final int kEdgeSwipe = 0x40;
    public static final int kAccelerometer = 0x80;
    /**
     * kGravity shares kAccelerometer's bit, so a mask cannot tell the two apart.
     */
    @Deprecated public static final int kGravity = kAccelerometer;
    public static final int kLongPress = 0x100;
    public static final int kMotion = 0x200;
    public static final int kTransform = 0x400;

    /**
     * Returns one of the type bits above.
     */
    public abstract int type();

    /**
     * Device UUID of the origin device.
     */
    public UUID deviceId;

    /**
     * Recycle an event object to be reused in a future event sequence.
     *
     * @see #clone()
     */
    public abstract void recycle();

    /**
     * Clones an event without recycling it.
     */
    public abstract Event clone();
}
