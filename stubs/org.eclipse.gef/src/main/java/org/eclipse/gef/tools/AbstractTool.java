// Stand-in for GEF's org.eclipse.gef (served by no registry): a tool: a state machine fed with the mouse input of a viewer.
package org.eclipse.gef.tools;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;

public abstract class AbstractTool {

	protected static final int STATE_INITIAL = 1;
	protected static final int STATE_DRAG = 2;
	protected static final int STATE_DRAG_IN_PROGRESS = 4;
	protected static final int STATE_INVALID = 8;
	protected static final int STATE_TERMINAL = 1 << 30;
	protected static final int MAX_FLAG = 8;

	/** The keys and buttons held while the tool runs. */
	public static class Input {
		private int stateMask;

		public boolean isAltKeyDown() {
			return (stateMask & SWT.ALT) != 0;
		}

		public boolean isControlKeyDown() {
			return (stateMask & SWT.CTRL) != 0;
		}

		public boolean isShiftKeyDown() {
			return (stateMask & SWT.SHIFT) != 0;
		}

		public void setInput(MouseEvent e) {
			stateMask = e.stateMask;
		}
	}

	private int state = STATE_INITIAL;
	private int flags;
	private final Input input = new Input();
	private final Point location = new Point();
	private Cursor defaultCursor;
	private EditPartViewer viewer;

	public void activate() {
		state = STATE_INITIAL;
	}

	public void deactivate() {
		state = STATE_TERMINAL;
	}

	protected boolean isInState(int states) {
		return (state & states) != 0;
	}

	protected void setState(int state) {
		this.state = state;
	}

	protected boolean getFlag(int flag) {
		return (flags & flag) != 0;
	}

	protected void setFlag(int flag, boolean value) {
		flags = value ? flags | flag : flags & ~flag;
	}

	protected Input getCurrentInput() {
		return input;
	}

	protected Point getLocation() {
		return location.getCopy();
	}

	public void setDefaultCursor(Cursor cursor) {
		defaultCursor = cursor;
	}

	protected Cursor getDefaultCursor() {
		return defaultCursor;
	}

	public void setViewer(EditPartViewer viewer) {
		this.viewer = viewer;
	}

	protected EditPartViewer getCurrentViewer() {
		return viewer;
	}

	/** Feeds a mouse event: the location and keys, then the button handlers. */
	public void mouseDown(MouseEvent e, EditPartViewer viewer) {
		this.viewer = viewer;
		input.setInput(e);
		location.setLocation(e.x, e.y);
		if (isInState(STATE_INITIAL))
			setState(STATE_DRAG);
		handleButtonDown(e.button);
	}

	public void mouseDrag(MouseEvent e, EditPartViewer viewer) {
		input.setInput(e);
		location.setLocation(e.x, e.y);
		if (isInState(STATE_DRAG))
			setState(STATE_DRAG_IN_PROGRESS);
		handleDragInProgress();
	}

	/** Feeds a move of the pointer with no button held. */
	public void mouseMove(MouseEvent e, EditPartViewer viewer) {
		this.viewer = viewer;
		input.setInput(e);
		location.setLocation(e.x, e.y);
		handleMove();
	}

	protected boolean handleMove() {
		return false;
	}

	public void mouseUp(MouseEvent e, EditPartViewer viewer) {
		input.setInput(e);
		location.setLocation(e.x, e.y);
		handleButtonUp(e.button);
	}

	protected boolean handleButtonDown(int button) {
		return false;
	}

	protected boolean handleDragInProgress() {
		return false;
	}

	protected boolean handleButtonUp(int button) {
		return false;
	}
}
