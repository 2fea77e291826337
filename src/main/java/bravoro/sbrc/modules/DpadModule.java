package bravoro.sbrc.modules;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;

import bravoro.sbrc.UserInterfaceMode;

import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Reusable module.
 * <p>
 * Interprets a swipe interaction as UP/DOWN/LEFT/RIGHT commands.
 */
public abstract class DpadModule extends bravoro.sbrc.Module {
    private static final int kTapDuration = 150; /*!< Time interval in which a tap is registered, in milliseconds. */
    /**
     * Long-press tasks from every DpadModule share this one thread, so kLongPress reaches
     * onDpadEvent on this thread, not on the thread that delivers the other commands.
     */
    private static final ScheduledExecutorService sDpadLongPressService = Executors.newSingleThreadScheduledExecutor(); /*!< Single thread service for long press detection. */

    /**
     * Radii are kept squared so onMove can compare against dx*dx + dy*dy without a square root; 36
     * px gives 1296.
     */
    private float mFirstRadiusSq = 36 * 36; /*!< Minimum drag distance for the first move to be considered valid. */
    private float mRestRadiusSq = 72 * 72; /*!< Minimum drag distance for any further moves to be valid. */
    private long mLongPressDuration = 1000; /*!< Time in milliseconds for the user to need to maintain contact for a long press to register. */
    private final PointF mCenter = new PointF(); /*!< Center of the control for the purpose of the following controller events. */
    private boolean mAllowsConsecutiveDirections = false; /*!< If set to true, swiping the same direction twice in a row emits the command each time. */
    private long mStartTime = 0; /*!< Start time of current interaction. */
    private Command mPreviousCommand = null; /*!< Previously issued command in the current interaction. */
    private ScheduledFuture<?> mLongPressFuture = null; /*!< Future of the last long press registration, or null. */

    /**
     * This method is called at the end of the long press delay.
     * <p>
     * If it is executed, it will emit kLongPress.
     * <p>
     * If not, the future will be cancelled by onEnd, onCancel or onMove.
     */
    private final Runnable mDpadLongPressEmitter = new Runnable() {
        @Override
        public void run() {
            // Nothing ever calls get() on the future, so an exception left uncaught here would be
            // kept by the future and never shown; logging it is the only trace.
            try {
                onDpadEvent(Command.kLongPress);
            }
            catch (Throwable e) {
                Log.e("SBRC", "User callback caused exception in long press event. This is a problem in the program, not the SDK. Please note the stack trace below.", e);
            }
        }
    };

    /**
     * Commands issued by DpadModule gesture interpretation.
     */
    public enum Command {
        kClick, /*!< Tap gesture released within kTapDuration. */
        kLongPress, /*!< Touch hold for mLongPressDuration milliseconds. */
        kUp, /*!< Drag up by at least the swipe distance. */
        kRight, /*!< Drag right by at least the swipe distance. */
        kDown, /*!< Drag down by at least the swipe distance. */
        kLeft /*!< Drag left by at least the swipe distance. */    
    }

    /**
     * Called with commands issued by DpadModule's interaction.
     */
    protected abstract void onDpadEvent(Command command);

    /**
     * Specifies whether swiping the same direction twice in a row is allowed.
     * <p>
     * If set to true, the user can hold drag in one direction.
     * <p>
     * If set to false, a repeated swipe in the same direction is ignored until a different
     * direction has been issued.
     * 
     * @param allow If true, the same direction can be chosen for multiple consecutive MOVE.
     */
    public final DpadModule setAllowsConsecutiveDirections(boolean allow) {
        mAllowsConsecutiveDirections = allow;

        return this;
    }

    /**
     * The module locks to a direction when the swipe radius has reached specific values.
     * A direction is chosen as soon as the swipe radius is larger than the first lock radius, and
     * a new one can be chosen as soon as the finger moved from the last locked position
     * by the resting radius.
     * The radii must be set so the swipe amount between a direction change is noticeable, or the
     * UI will seem rigid and the gesture sloppy, but they also need to be small enough so the
     * interaction can be done quickly and easily.
     * 
     * @param force How many pixels between the initial contact and the MOVE for the first direction to be accepted.
     * @param rest How many pixels between the last accepted direction and the MOVE for a further direction to be accepted.
     */
    public final DpadModule setSwipeDistance(float force, float rest) {
        // Squaring drops the sign. With force 0 any move is accepted, even a zero-length one at
        // release, and a zero offset reads as kRight.
        mFirstRadiusSq = force * force;
        mRestRadiusSq = rest * rest;

        return this;
    }

    /**
     * How long the user needs to hold the drag for the long press event to be registered by the
     * dpad.
     * 
     * @param duration Milliseconds before the long press is sent.
     */
    public final DpadModule setLongPressDuration(long duration) {
        // Read only in onBegin, so a change applies from the next touch.
        mLongPressDuration = duration;

        return this;
    }

    @Override
    final protected void onBegin(UUID deviceId, int fingerId, PointF pos, Rect windowSize) {
        mCenter.set(pos);
        mPreviousCommand = null;
        mStartTime = SystemClock.uptimeMillis();
        // Cancelled by the first accepted move, by onEnd or by onCancel. Moves shorter than the
        // first radius leave it running, so small jitter still allows a long press.
        mLongPressFuture = sDpadLongPressService.schedule(mDpadLongPressEmitter, mLongPressDuration, TimeUnit.MILLISECONDS);
    }

    @Override
    final protected void onMove(UUID deviceId, int fingerId, PointF pos, Rect windowSize) {
        float dx = pos.x - mCenter.x;
        float dy = pos.y - mCenter.y;
        float radiusSq = dx * dx + dy * dy;

        // Move is only accepted if the user swiped far enough.
        // A new center is used for every completed interaction.
        boolean completedInteraction = false;
        if (mPreviousCommand == null) {
            // Only the first accepted move stops the timer; after that mLongPressFuture is already
            // null.
            if (radiusSq >= mFirstRadiusSq) {
                completedInteraction = true;

                cancelLongPressTimer();
            }
        }
        else if (radiusSq >= mRestRadiusSq) {
            completedInteraction = true;
        }

        if (completedInteraction) {
            Command c;
            // The center moves even when the command below is then suppressed as a repeat, so the
            // next swipe is measured from here.
            mCenter.set(pos);
            // Android y grows downward, so negative dy is up. When |dx| equals |dy|, the
            // horizontal axis wins.
            if (Math.abs(dy) > Math.abs(dx)) c = (dy <= 0) ? Command.kUp : Command.kDown;
            else c = (dx >= 0) ? Command.kRight : Command.kLeft;

            // A suppressed repeat leaves mPreviousCommand unchanged.
            if (mAllowsConsecutiveDirections || (mPreviousCommand != c)) {
                mPreviousCommand = c;
                onDpadEvent(c);
            }
        }
    }

    /**
     * Cancel timer if it is not fired and not cancelled yet.
     */
    private void cancelLongPressTimer() {
        if (mLongPressFuture != null) {
            // If the emitter has already run, this has no effect, so kLongPress and a later
            // direction can both be emitted in one touch.
            mLongPressFuture.cancel(true); // Make sure that the future is not run again.
            mLongPressFuture = null;       // May not be necessary but less leaky.
        }
    }

    @Override
    final protected void onEnd(UUID deviceId, int fingerId, PointF pos, Rect windowSize) {
        // Cancelled before the final move so that a release with no accepted move also stops the
        // timer.
        cancelLongPressTimer();

        // Process a final move, so a swipe ending with the release still emits its direction.
        onMove(deviceId, fingerId, pos, windowSize);

        // If a move was not triggered, handle this touch as a tap.
        if (mPreviousCommand == null) {
            // If the time interval between the gesture's start and end wasn't
            // too long, treat it as a click.
            mPreviousCommand = null;
            long endTime = SystemClock.uptimeMillis();
            // Uptime is not affected by wall-clock changes. Released 120 ms after onBegin gives
            // kClick; 200 ms gives nothing.
            if (endTime - mStartTime <= kTapDuration) {
                onDpadEvent(Command.kClick);
            }
        }
    }

    @Override
    final protected void onCancel(UUID deviceId, int fingerId) {
        cancelLongPressTimer();
        // Clears state so a later onEnd without onBegin is not misread as a continued swipe.
        mPreviousCommand = null;
    }

    protected DpadModule() {
        super(UserInterfaceMode.InteractionType.kStandard, false);
    }
}
