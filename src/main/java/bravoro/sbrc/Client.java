package bravoro.sbrc;

import bravoro.sbrc.events.AccelerometerEvent;
import bravoro.sbrc.events.EdgeSwipeEvent;
import bravoro.sbrc.events.LongPressEvent;
import bravoro.sbrc.events.MotionEvent;
import bravoro.sbrc.events.PanEvent;
import bravoro.sbrc.events.ShakeEvent;
import bravoro.sbrc.events.SwipeEvent;
import bravoro.sbrc.events.TapEvent;
import bravoro.sbrc.events.TransformEvent;

/**
 * Callback interface to subscribe to user inputs.
 */
public abstract class Client {

    /**
     * Calls when a device have connect to the application.
     *
     * @param identity The newly registered client device.
     */
    public void onConnect(Identity identity) {
        // no-op
    }

    /**
     * Calls when a device disconnects from this application.
     *
     * @param identity The identity of the device that has disconnected.
     * @param reason The disconnection reason.
     */
    public void onDisconnect(Identity identity, DisconnectReason reason) {
        // no-op
    }

    /**
     * Called when client user has updated its identity.
     *
     * @param oldIdentity The old identity
     * @param newIdentity The new identity
     */
    public void onIdentityUpdated(Identity oldIdentity, Identity newIdentity) {
        // no-op
    }

    /**
     * @deprecated
     *      Receives all user interface events.<br/>
     *      Use the following event-specific callbacks instead:
     *
     *      {@link Client#onTap(TapEvent)}<br/>
     *      {@link Client#onPan(PanEvent)}<br/>
     *      {@link Client#onShake(ShakeEvent)}<br/>
     *      {@link Client#onSwipe(SwipeEvent)}<br/>
     *      {@link Client#onEdgeSwipe(EdgeSwipeEvent)}<br/>
     *      {@link Client#onAccelerometer(AccelerometerEvent)}<br/>
     *      {@link Client#onMotion(MotionEvent)}<br/>
     *      {@link Client#onTransform(TransformEvent)}<br/>
     *      {@link Client#onLongPress(LongPressEvent)}<br/>
     * @param event
     *      A UI event from a device.
     */
    @Deprecated
    public void onEvent(Event event) {
        // no-op
    }

    /**
     * Receives a tap event from a device.
     *
     * @param event A value object representing a tap event.
     */
    public void onTap(TapEvent event) {
        // Each event callback forwards to the deprecated onEvent by default. A subclass that
        // overrides only onEvent still receives every event type. Overriding a specific callback
        // without calling super stops that event from reaching onEvent.
        onEvent(event);
    }

    /**
     * Receives a pan event from a device.
     *
     * @param event A value object representing a pan event.
     */
    public void onPan(PanEvent event) {
        onEvent(event);
    }

    /**
     * Receives a shake event from a device.
     *
     * @param event A value object representing a shake event.
     */
    public void onShake(ShakeEvent event) {
        onEvent(event);
    }

    /**
     * Receives a swipe event from a device.
     *
     * @param event A value object representing a swipe event.
     */
    public void onSwipe(SwipeEvent event) {
        onEvent(event);
    }

    /**
     * Receives an edge swipe event from a device.
     *
     * @param event A value object representing an edge swipe event.
     */
    public void onEdgeSwipe(EdgeSwipeEvent event) {
        onEvent(event);
    }

    /**
     * Receives an accelerometer event from a device.
     *
     * @param event A value object representing a accelerometer event.
     */
    public void onAccelerometer(AccelerometerEvent event) {
        onEvent(event);
    }

    /**
     * Receives a motion event from a device.
     *
     * @param event A value object representing a motion event.
     */
    public void onMotion(MotionEvent event) {
        onEvent(event);
    }

    /** Receives a long-press event from a device.
     *
     * @param event A value object representing a long-press event.
     */
    public void onLongPress(LongPressEvent event) {
        // Long-press events forward the same way. Without this forwarding, onEvent-only clients
        // would miss long presses.
        onEvent(event);
    }

    /**
     * Receives a transform event from a device.
     *
     * @param event A value object representing a transform event.
     */
    public void onTransform(TransformEvent event) {
        // Transform events also reach onEvent unless this method is overridden. Only the typed
        // callback sees the concrete TransformEvent type.
        onEvent(event);
    }
}
