package bravoro.sbrc.modules;

import android.graphics.PointF;
import android.graphics.Rect;

import bravoro.sbrc.UserInterfaceMode;
import bravoro.sbrc.events.PanState;

import java.util.UUID;

/**
 * Reusable module.
 * <p>
 * Interprets a swipe interaction as an offset from the first touch detected.
 * <p>
 * If the finger is dragged beyond the radius, the center follows the finger and the
 * finger direction is preserved.
 */
public abstract class JoystickModule extends bravoro.sbrc.Module {
    private float mCenterX = 0.0f; /*!< Center of the control. */
    private float mCenterY = 0.0f; /*!< Center of the control. */
    private float mRadiusSq = 144.0f * 144.0f;   /*!< Squared radius of the controllable range. */

    /**
     * Called with the offset of the finger from the joystick center.
     * <p>
     * When the finger is released, called once with the final offset and state=kEnd.
     * <p>
     * If the joystick was canceled, state=kCanceled. The given x and y are then NaN.
     */
    protected abstract void onJoystickEvent(PanState state, float x, float y);

    /**
     * Sets the radius of the controllable range. The reported offset is clamped to that radius.
     */
    public final void setRadius(float r) {
        // Kept squared for comparison with dx*dx + dy*dy. The sign of r is lost.
        mRadiusSq = r * r;
    }

    @Override
    protected void onBegin(UUID deviceId, int fingerId, PointF pos, Rect windowSize) {
        mCenterX = pos.x;
        mCenterY = pos.y;
        // A new touch always starts at offset (0, 0); the first touch point becomes the center.
        onJoystickEvent(PanState.kBegin, 0, 0);
    }

    private void onMoveOrEnd(PanState s, PointF pos, Rect windowSize) {
        float dx = pos.x - mCenterX;
        float dy = pos.y - mCenterY;
        float radiusSq = dx * dx + dy * dy;

        // The center is dragged toward the finger so that it stays exactly r away in the same
        // direction. With r = 144 and the finger 288 px right, the ratio is 0.5, the center moves
        // 144 px right, and dx becomes 144.
        if (radiusSq > mRadiusSq) {
            float radRatio = (float)Math.sqrt(mRadiusSq / radiusSq);
            mCenterX = mCenterX * radRatio + pos.x * (1 - radRatio);
            mCenterY = mCenterY * radRatio + pos.y * (1 - radRatio);

            dx *= radRatio;
            dy *= radRatio;
        }

        // This keeps the center inside the window, so dragging toward an edge cannot push it
        // off-screen. The offset is then recomputed from the clamped center.
        float fixedCenterX = clip(mCenterX, windowSize.left, windowSize.right);
        float fixedCenterY = clip(mCenterY, windowSize.top, windowSize.bottom);
        if (fixedCenterX != mCenterX || fixedCenterY != mCenterY) {
            mCenterX = fixedCenterX;
            mCenterY = fixedCenterY;

            dx = pos.x - mCenterX;
            dy = pos.y - mCenterY;
            radiusSq = dx * dx + dy * dy;

            // The recomputed offset is scaled to a length of exactly the radius.
            float radRatio = (float)Math.sqrt(mRadiusSq / radiusSq);
            dx *= radRatio;
            dy *= radRatio;
        }

        onJoystickEvent(s, dx, dy);
    }

    private static final float clip(float v, int min, int max) {
        if (v < min) v = min;
        else if (v >= max) v = max;

        return v;
    }

    @Override
    protected void onMove(UUID deviceId, int fingerId, PointF pos, Rect windowSize) {
        onMoveOrEnd(PanState.kMove, pos, windowSize);
    }

    @Override
    protected void onEnd(UUID deviceId, int fingerId, PointF pos, Rect windowSize) {
        onMoveOrEnd(PanState.kEnd, pos, windowSize);
    }

    @Override
    protected void onCancel(UUID deviceId, int fingerId) {
        // x and y are NaN here, so callers must check state before using the offset.
        onJoystickEvent(PanState.kCanceled, Float.NaN, Float.NaN);
    }

    protected JoystickModule() {
        super(UserInterfaceMode.InteractionType.kJoystick, false);
    }
}
