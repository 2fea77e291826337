package bravoro.sbrc;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import bravoro.sbrc.events.PanEvent;

import java.util.UUID;

/**
 * The StandardClient defines a user interface with a grid of <code>Module</code>s.
 * Each remote controller has several <code>Module</code>'s, each having individual properties and event handlers.
 * <p>
 * <b>Note:</b> Each standard client subscribes to pan events.
 * Pan events are for the <code>StandardClient</code> to arrange touches into modules.
 */
public class StandardClient extends Client {

    /**
     * Constructs the standard client definitions.
     * @param rows the number of rows of modules
     * @param columns the number of columns of modules
     * @param isLandscape true if is landscape, false if is portrait.
     */
	public StandardClient(int rows, int columns, boolean isLandscape) {
		// setModules must be called before onConnect or onPan, since both index mModules.
		mRows = rows;
		mColumns = columns;
		mIsLandscape = isLandscape;
	}
	
	private final int mRows;
	private final int mColumns;
	private final boolean mIsLandscape;
	private Module[] mModules;
	
    /**
     * Plugs in modules to the standard client.
     * @param modules an array of <code>Module</code> objects in row-major order.
     */
	protected final void setModules(Module[] modules) {
		// The array is stored without copying. Its length must reach rows * columns, because
		// handleNewFinger indexes up to rows * columns - 1.
		mModules = modules;
	}
	
	@Override
	public void onConnect(Identity identity) {
		SbrcManager manager = SbrcManager.instance;
		UUID deviceId = identity.deviceId;
		
		int len = mModules.length;
        UserInterfaceMode.InteractionType[] types = new UserInterfaceMode.InteractionType[len];
        for (int i = 0; i < len; ++i) {
            types[i] = mModules[i].mInteractionType;
        }
        UserInterfaceMode mode = new UserInterfaceMode(types, mRows, mColumns, mIsLandscape);
        
        // The layout is sent before the subscription.
        manager.setUserInterfaceMode(deviceId, mode);
        manager.subscribe(deviceId, Event.kPan);
	}
	
	@Override
	public void onPan(PanEvent event) {
		super.onPan(event);
		
		UUID deviceId = event.deviceId;
		int fingerId = event.fingerId;
		SbrcManager manager = SbrcManager.instance;
		// getSize returns a new Point on each call, so adjustOrientation can swap its fields in
		// place.
		Point size = manager.getSize(deviceId);
		PointF coord = adjustOrientation(event, size);
		
		switch (event.state) {
		case kBegin:
			handleNewFinger(deviceId, fingerId, coord, size); break;
		case kMove:
			handleMoveFinger(deviceId, fingerId, coord, size); break;
		case kEnd:
			handleDeleteFinger(deviceId, fingerId, coord, size); break;
		default: break;
		}
	}
	
	// In landscape, swaps the size in place and rotates the touch coordinate.
	private final PointF adjustOrientation(PanEvent event, Point size) {
		PointF coord;
		if (mIsLandscape) {
			int i = size.x;
			size.x = size.y;
			size.y = i;
			// Example: a 320x568 screen becomes 568x320, and a touch at (100, 50) maps to (50,
			// 220).
			coord = new PointF(event.y, size.y - event.x);
		} else {
			coord = new PointF(event.x, event.y);
		}
		return coord;
	}
	
	private final void handleNewFinger(UUID deviceId, int fingerId, PointF coord, Point size) {
		// Example: with 3 columns and a width of 320, x = 200 gives 200*3/320 = 1.875, which
		// truncates to 1. The clamps handle edge touches, for instance x equal to the width would
		// give mColumns.
		int i = (int) (coord.x * mColumns / size.x);
		int j = (int) (coord.y * mRows / size.y);
		if (i < 0) {
			i = 0;
		} else if (i >= mColumns) {
			i = mColumns - 1;
		}
		if (j < 0) {
			j = 0;
		} else if (j >= mRows) {
			j = mRows - 1;
		}
		// Modules are indexed in row-major order.
		int moduleIndex = i + j * mColumns;
		Module module = mModules[moduleIndex];
		Rect bound = getRegion(moduleIndex, size);
		module.addFinger(deviceId, fingerId, coord, bound);
	}
	
	private final void handleMoveFinger(UUID deviceId, int fingerId, PointF coord, Point size) {
		for (int i = 0; i < mModules.length; ++i) {
			Module module = mModules[i];
			Rect bound = getRegion(i, size);
			if (module.moveFinger(deviceId, fingerId, coord, bound)) {
				return;
			}
		}
		// A finger that no module claims is placed as if it had just touched down.
		handleNewFinger(deviceId, fingerId, coord, size);
	}
	
	private final void handleDeleteFinger(UUID deviceId, int fingerId, PointF coord, Point size) {
		for (int i = 0; i < mModules.length; ++i) {
			Module module = mModules[i];
			Rect bound = getRegion(i, size);
			// The delete goes to every module rather than stopping at the first match.
			module.deleteFinger(deviceId, fingerId, coord, bound);
		}
	}
	
	private final Rect getRegion(int moduleIndex, Point size) {
		int i = moduleIndex % mColumns;
		int j = moduleIndex / mColumns;
		// Integer division makes adjacent cells share edges. For example, a width of 320 with 3
		// columns gives 0-106, 106-213 and 213-320.
		int left = size.x * i / mColumns;
		int right = size.x * (i + 1) / mColumns;
		int top = size.y * j / mRows;
		int bottom = size.y * (j + 1) / mRows;
		return new Rect(left, top, right, bottom);
	}
}
