/*
 * Routes finger touches from client devices to an input region through abstract begin, move, end
 * and cancel hooks. A multitouch module keeps every added finger in a set. A single-touch module
 * holds one finger and a countdown, mHP, that decides when another finger may take it over. The
 * caller feeds addFinger, moveFinger and deleteFinger, and each hook fires only for fingers the
 * module owns.
 */
package bravoro.sbrc;

import android.graphics.PointF;
import android.graphics.Rect;

import java.util.HashSet;
import java.util.UUID;

public abstract class Module {
    /**
     * Number of position updates before giving up capturing input from other devices.
     */
    private static final int kMaxHP = 10;

    final UserInterfaceMode.InteractionType mInteractionType;

    final boolean mIsMultitouch;

    /**
     * The finger currently captured by a non-multitouch module.
     */
    private FingerRecord mUniqueFinger = null;

    /**
     * If a non-multitouch module doesn't receive position updates from the capturing device for a
     * consecutive chain of frames, the module releases the finger lock.
     */
    private int mHP = 0;

    /**
     * Null unless the module is multitouch, so it is only used behind mIsMultitouch checks.
     */
    private final HashSet<FingerRecord> mMultitouchFingers;

    protected Module(UserInterfaceMode.InteractionType interactionType, boolean isMultitouch) {
        mInteractionType = interactionType;
        mIsMultitouch = isMultitouch;

        if (mIsMultitouch) {
            mMultitouchFingers = new HashSet<FingerRecord>();
        } else {
            mMultitouchFingers = null;
        }
    }

    public final UUID getActiveUser() {
        // Multitouch modules never set mUniqueFinger, so they return null here.
        return mUniqueFinger != null ? mUniqueFinger.deviceId : null;
    }

    final void addFinger(UUID deviceId, int identifier, PointF position, Rect touchBounds) {
        FingerRecord finger = new FingerRecord(deviceId, identifier);
        if (mIsMultitouch) {
            mMultitouchFingers.add(finger);
        } else {
            // Each add attempt costs one point, even when it is refused. From 0, the first add
            // drops to -1 and captures the finger with 10 points. With no owner moves, ten more
            // adds bring it to 0, and the eleventh steals the finger after cancelling the old one.
            if (--mHP < 0) {
                if (mUniqueFinger != null) {
                    onCancel(mUniqueFinger.deviceId, mUniqueFinger.fingerId);
                }
                mUniqueFinger = finger;
                mHP = kMaxHP;
            } else {
                return;
            }
        }

        onBegin(deviceId, identifier, position, touchBounds);
    }

    final boolean moveFinger(UUID deviceId, int identifier, PointF position, Rect touchBounds) {
        boolean boundMatch = false;
        FingerRecord finger = new FingerRecord(deviceId, identifier);
        if (mIsMultitouch) {
            boundMatch = mMultitouchFingers.contains(finger);
        } else {
            boundMatch = finger.equals(mUniqueFinger);
        }

        if (boundMatch) {
            // A move from the owning finger refills the countdown and keeps the lock.
            mHP = kMaxHP;
            onMove(deviceId, identifier, position, touchBounds);
        }

        return boundMatch;
    }

    final void deleteFinger(UUID deviceId, int identifier, PointF position, Rect touchBounds) {
        FingerRecord finger = new FingerRecord(deviceId, identifier);
        boolean boundMatch = false;
        if (mIsMultitouch) {
            boundMatch = mMultitouchFingers.remove(finger);
        } else {
            boundMatch = finger.equals(mUniqueFinger);
        }

        if (boundMatch) {
            // Clearing the countdown to 0 lets the next add capture at once.
            mHP = 0;
            mUniqueFinger = null;
            onEnd(deviceId, identifier, position, touchBounds);
        }
    }

    protected abstract void onBegin(UUID deviceId, int fingerId, PointF pos, Rect bounds);

    protected abstract void onCancel(UUID deviceId, int fingerId);

    protected abstract void onEnd(UUID deviceId, int fingerId, PointF pos, Rect bounds);

    protected abstract void onMove(UUID deviceId, int fingerId, PointF pos, Rect bounds);
}
