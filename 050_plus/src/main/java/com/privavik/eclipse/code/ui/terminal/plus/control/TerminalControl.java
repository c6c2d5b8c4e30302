/*
 * Renders a terminal screen kept by the engine on an SWT grid canvas, drawing each row through the
 * text, cursor and selection layers over the line segments cached in TerminalLinesService.
 * scheduleRender takes each ScreenMirror and first checks whether the cached lines cover the
 * visible window; if they don't, it moves the scroll offset ydisp, has ScrollRequestjob ask the
 * engine for lines at that offset, and returns without drawing. User scrolling goes through
 * scrollSmart, which sets or clears scroll lock and requests lines the same way, while the
 * scrollToEnd and scrollToMirror flags keep programmatic scrolling from re-entering it. Mouse
 * drags build a TerminalSelection whose text the engine returns for copy, and resizes turn the
 * client area into rows and columns reported to the single ResizeListener.
 */
package com.privavik.eclipse.code.ui.terminal.plus.control;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.ScreenMirror;
import com.privavik.eclipse.code.ui.terminal.plus.ITerminalListener;
import com.privavik.eclipse.code.ui.terminal.plus.ITerminalSession;
import com.privavik.eclipse.code.ui.terminal.plus.control.layers.CursorTerminalLayer;
import com.privavik.eclipse.code.ui.terminal.plus.control.layers.ITerminalLayer;
import com.privavik.eclipse.code.ui.terminal.plus.control.layers.SelectionTerminalLayer;
import com.privavik.eclipse.code.ui.terminal.plus.control.layers.TextTerminalLayer;
import com.privavik.eclipse.code.ui.terminal.plus.internal.TerminalLinesService;
import com.privavik.eclipse.code.ui.terminal.plus.ui.ITerminalProjectPage;
import com.privavik.eclipse.code.ui.terminal.plus.ui.ITerminalView;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.keys.IBindingService;

public class TerminalControl extends GridCanvas {

	public static final class Size {
		public int columns = 0;
		public int rows = 0;
	}

	public interface ResizeListener {
		void sizeChanged(int rows, int columns);
	}

	/**
	 * Floors for the grid: getRows and getCols fall back to them before the engine reports totals,
	 * and getCurrentSize never reports less.
	 */
	private int minCols = 15;
	private int minLines = 5;

	private int totalCols = 0;
	private int totalLines = 0;

	/**
	 * ydisp is the buffer row the view starts at; every place that moves it clamps it into the
	 * range 0 to ybase.
	 */
	private int ydisp;
	private int ybase;

	private boolean hasFocus = false;

	private String terminalId;

	/**
	 * Cursor position from the engine; index 1 is used as the cursor row.
	 */
	private int[] terminalCursor;

	/**
	 * While true the view stops following the cursor; scrollSmart sets it when the user scrolls
	 * toward row 0 and clears it once scrolling reaches ybase.
	 */
	private boolean terminalScrollLock;

	/**
	 * True only inside onResize(boolean), so calculateGrid can tell a resize apart from other
	 * regrids.
	 */
	private boolean terminalResizing;

	private ResizeListener terminalResizeListener;

	/**
	 * Both flags are set only around programmatic scrollY calls so that scrollSmart ignores the
	 * scroll events they cause.
	 */
	private boolean scrollToEnd;

	private ITerminalView view;

	private ScrollRequestjob scrollRequestJob = new ScrollRequestjob();

	/**
	 * Layers draw in array order, so the selection paints over the cursor and the cursor over the
	 * text.
	 */
	private ITerminalLayer[] layers = new ITerminalLayer[] {
			new TextTerminalLayer(),
			new CursorTerminalLayer(),
			new SelectionTerminalLayer()
	};

	private TerminalKeyHandler terminalKeyHandler;

	/**
	 * Non-null only between a button-1 press and its release, which is how the move listener knows
	 * a drag is in progress.
	 */
	private Point draggingStart;

	private Point draggingEnd;

	/**
	 * Set once the pointer leaves the cell where the drag began, so a plain click never counts as
	 * a selection.
	 */
	private boolean hasSelection;

	private TerminalSelection terminalSelection;

	private Clipboard clipboard;

	private ITerminalProjectPage terminalProjectPage;

	private boolean scrollToMirror;
	


	/**
	 * Runs as a system job, hidden from progress views, asking the engine for the lines at the
	 * stored offset; terminalId must hold a numeric string for Integer.valueOf.
	 */
	private class ScrollRequestjob extends Job {

		private int ydisp = 0;

		public ScrollRequestjob() {
			super("Scroll Request Job"); //$NON-NLS-1$
			setSystem(true);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			EngineService
					.getEngine()
					.terminalLinesForDisp(Integer.valueOf(terminalId), ydisp,
							terminalScrollLock);
			return Status.OK_STATUS;
		}

		/**
		 * The offset is read only when run executes, so a second trigger before the job runs
		 * replaces the offset the first one stored.
		 */
		void trigger(int ydisp) {
			this.ydisp = ydisp;
			schedule();
		}

	}

	public TerminalControl(ITerminalView view,
			ResizeListener resizeListener,
			ITerminalProjectPage terminalProjectPage, Composite parent, int style) {
		super(parent, style | SWT.H_SCROLL | SWT.V_SCROLL);
		
		this.setData("skip.css.background", true); //$NON-NLS-1$
		
		this.view = view;
		this.terminalProjectPage = terminalProjectPage;

		setBackground(getTerminalBackgroundColor());
		
		// Cell size comes from the font metrics, so the grid and every row/column conversion
		// depend on the current font.
		setCellWidth(styleManager.getFontWidth());
		setCellHeight(styleManager.getFontHeight());
		setHorizontalBarVisible(false);

		calculateGrid();

		clipboard = new Clipboard(getDisplay());
		
		terminalKeyHandler = new TerminalKeyHandler(this);

		// On gain the workbench key filter is turned off so keystrokes reach the terminal key
		// handler instead of key bindings, and the terminal context is activated once; loss
		// reverses both.
		addFocusListener(new FocusListener() {
			
			private IContextActivation terminalContextActivation = null;
			
			@Override
			public void focusLost(FocusEvent e) {
				hasFocus = false;
				terminalKeyHandler.setFocus(hasFocus);
				IBindingService bindingService = PlatformUI.getWorkbench().getAdapter(IBindingService.class);
				IContextService contextService = PlatformUI.getWorkbench().getAdapter(IContextService.class);
				bindingService.setKeyFilterEnabled(true);
				if ( terminalContextActivation != null) {
					contextService.deactivateContext(terminalContextActivation); 
					terminalContextActivation = null;
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
				hasFocus = true;
				terminalKeyHandler.setFocus(hasFocus);
				IBindingService bindingService = PlatformUI.getWorkbench().getAdapter(IBindingService.class);
				IContextService contextService = PlatformUI.getWorkbench().getAdapter(IContextService.class);
				bindingService.setKeyFilterEnabled(false);
				if ( terminalContextActivation == null) {
					terminalContextActivation = contextService.activateContext("com.privavik.eclipse.code.ui.terminal.plus.EditContext"); //$NON-NLS-1$
				}
			}
		});

		addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
				if (e.button == 1) {
					updateHasSelection(e);
					if (hasSelection) {
						// The view origin's y is added so the row indexes the whole buffer rather
						// than the visible window; x is not offset.
						int localY = virtualYToCell(e.y
								+ getScreenRectInVirtualSpace().y);
						setSelection(new Point(virtualXToCell(e.x), localY));
					}
					draggingStart = null;
					redraw();
				}
			}

			@Override
			public void mouseDown(MouseEvent e) {
				if (e.button == 1) {
					int localY = virtualYToCell(e.y
							+ getScreenRectInVirtualSpace().y);
					draggingStart = new Point(virtualXToCell(e.x), localY);
					hasSelection = false;
					// All -1 values stand for no selection, which getSelection and clearSelection
					// treat as empty.
					terminalSelection = new TerminalSelection(-1, -1, -1, -1);
					redraw();
				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});

		addMouseMoveListener(new MouseMoveListener() {

			@Override
			public void mouseMove(MouseEvent e) {
				if (draggingStart != null) {
					updateHasSelection(e);
					int localY = virtualYToCell(e.y
							+ getScreenRectInVirtualSpace().y);
					setSelection(new Point(virtualXToCell(e.x), localY));
					redraw();
				}
			}
		});

		addKeyListener(terminalKeyHandler);

		// Throws if a listener is already registered.
		addResizeHandler(resizeListener);
	}

	public boolean hasSelection() {
		return hasSelection;
	}

	/**
	 * Each call renders one engine update; any early return leaves the screen unchanged until a
	 * later call with the requested lines.
	 */
	public void scheduleRender(String id, ScreenMirror screenMirror,
			boolean active) {
		try {
			setRedraw(true);
			
			terminalKeyHandler.setTerminalId(id);

			int lastSzie = totalLines;

			// After a canvas resize the view is first realigned to the mirror's offset before the
			// coverage checks below.
			if (resized) {
				scrollToLineFromMirror(screenMirror);
			}

			if (terminalScrollLock) {
				boolean firstRow = verifyFirstRow(id, screenMirror);
				if(!firstRow) {
					return;
				}
				
			} else {
				// Without scroll lock, coverage of the bottom rows is checked only when the cursor
				// sits on the last changed row.
				if(screenMirror.getCursor()[1] == screenMirror.getRowChanges()[1]) {
					int sybase = screenMirror.getYBase();
					boolean bottomRow = verifyBottomScroll(id, sybase);
					if(!bottomRow) {
						return;
					}
				}
			}
			
			// Fewer changed rows than visible rows triggers a buffer resize, which reports the
			// size to the resize listener.
			if (verifyLineSizes(screenMirror)) {
				onResize(true);
			}

			// The scroll request below asks for this terminal's lines, so the id is set first.
			terminalId = id;

			if ((!terminalScrollLock) && (screenMirror.getCursor()[1] == 0)
					&& (TerminalLinesService.getInstance().getFirstLineNumber(
							id) != 0)) {
				ydisp = 0;
				scrollRequestJob.trigger(ydisp);
				return;
			}

			totalCols = screenMirror.getTotalCols();
			totalLines = screenMirror.getTotalLines();

			ydisp = screenMirror.getYdisp();
			ybase = screenMirror.getYBase();

			ITerminalSession session = terminalProjectPage.getSession(id);
			if (session != null) {
				session.setYdisp(ydisp);
			}

			// The first render (previous total 0) passes true so the listener is told the size;
			// later changes in line count only regrid.
			if (lastSzie == 0 || (lastSzie != totalLines)) {
				onResize(lastSzie == 0 ? true : false);
			}

			terminalCursor = screenMirror.getCursor();

			// Only the active terminal scrolls, regrids and redraws; others just take the new
			// totals and offsets.
			if (active) {
				if (terminalCursor != null) {
					scrollToCursor();
				
					if (!terminalScrollLock) {
						boolean bottomRow = verifyBottomScroll(id, ybase);
						if (!bottomRow) {
							return;
						}
					}
				}

				calculateGrid();
				redraw();
			}

			// The session's listener is given the terminal id once and then detached, so it is
			// notified on the first render only.
			ITerminalListener terminalListener = session != null ? session.getTerminalListener() : null;
			if (terminalListener != null) {
				terminalListener.setTerminalId(id);
				session.setTerminalListener(null);
			}
			
		} finally {
			resized = false;
			setRedraw(false);
		}

	}

	/**
	 * Example: a 400-pixel high client area with 20-pixel cells shows 20 rows; row changes 0 to 12
	 * give 12 engine lines, fewer than 20, so this returns true.
	 */
	private boolean verifyLineSizes(ScreenMirror screenMirror) {
		Rectangle bonds = getClientArea();
		int cellHeight = getCellHeight();
		int visibleLines = bonds.height / cellHeight;
		int linesFromEngine = screenMirror.getRowChanges()[1] - screenMirror.getRowChanges()[0];
		if(linesFromEngine < visibleLines) {
			return true;
		}
		return false;
	}

	private boolean verifyFirstRow(String id, ScreenMirror screenMirror) {
		int firstRowAvailable = TerminalLinesService.getInstance().getFirstLineNumber(id);
		if(firstRowAvailable != -1) {
			Rectangle clientArea = getScreenRectInVirtualSpace();
			int rowFirst = virtualYToCell(clientArea.y);
			if (firstRowAvailable > rowFirst) {
				int oldYdisp = ydisp;
				ydisp = Math.max(Math.min(rowFirst, screenMirror.getYBase()), 0);
				if(oldYdisp != ydisp) {
					scrollRequestJob.trigger(ydisp);
					return false;
				}
				  
			}
		}
		return true;
	}

	/**
	 * Example: top visible row 70 and 20 visible rows need lines up to 90; a last cached line of
	 * 80 falls short, so ydisp becomes min(70, sybase) and, if it changed, lines are requested and
	 * false is returned.
	 */
	private boolean verifyBottomScroll(String id, int sybase) {
		Rectangle clientArea = getScreenRectInVirtualSpace();
		int rowFirst = virtualYToCell(clientArea.y);
		
		int lastRowAvailable = TerminalLinesService.getInstance().getLastLineNumber(id);
		Rectangle bonds = getClientArea();
		int cellHeight = getCellHeight();
		int lines = bonds.height / cellHeight;
		if ((lastRowAvailable != -1) && (lastRowAvailable < (rowFirst + lines) )) {
			int oldYdisp = ydisp;
			ydisp = Math.max(Math.min(rowFirst, sybase), 0);
			if(oldYdisp != ydisp) {
				scrollRequestJob.trigger(ydisp);
				return false;
			}
		}
		return true;
	}

	/**
	 * Places the origin so the row ydisp plus the changed-row span ends at the view's bottom.
	 * Example: ydisp 100, span 24, cell 20 gives y 2480; with a 400-pixel view the origin becomes
	 * -2080. A positive result means everything fits, so it is clamped to 0.
	 */
	private void scrollToLineFromMirror(ScreenMirror screenMirror) {
		scrollToMirror = true;
		try {
			
			Rectangle v = getViewRectangle();
			int[] affectedRows = screenMirror.getRowChanges();
			int rows = affectedRows[affectedRows.length - 1] - affectedRows[0];
			int y = (screenMirror.getYdisp() + rows) * getCellHeight();
			int viewHeight = getClientArea().height;
			y = -(y - viewHeight);
	
			if (y > 0) {
				y = 0;
			}
	
			if (v.y != -y) {
				setVirtualOrigin(v.x, y);
			}
	
			ydisp = screenMirror.getYdisp();
			ybase = screenMirror.getYBase();
	
			scrollY(getVerticalBar(), false);
			scrollX(getHorizontalBar());
		} finally {
			scrollToMirror = false;
		}
	}

	/**
	 * Every layer gets the same cached segments for the row, fetched again for each layer.
	 */
	@Override
	void drawLine(GC gc, int row, int x, int y, int colFirst, int colLast) {
		for (ITerminalLayer next : layers) {
			next.drawLine(gc, this, terminalSelection, TerminalLinesService
					.getInstance().getSegments(terminalId,row),
					styleManager, terminalCursor, row, x, y, colFirst, colLast,
					getCols(), y, y);
		}
	}

	/**
	 * Keeps the cursor three rows above the bottom edge. Example: ydisp 0, cursor row 10, cell 20
	 * gives y 260; with a 400-pixel view the result 140 is positive, clamped to 0, so the view
	 * stays at the top.
	 */
	public void scrollToCursor() {
		if (!terminalScrollLock && terminalCursor != null) {
			Rectangle v = getViewRectangle();
			int y = (ydisp + terminalCursor[1] + 3) * getCellHeight();
			int viewHeight = getClientArea().height;
			y = -(y - viewHeight);

			if (y > 0) {
				y = 0;
			}

			if (v.y != -y) {
				setVirtualOrigin(v.x, y);
			}
			scrollToEnd = true;
			try {
				scrollY(getVerticalBar(), false);
				scrollX(getHorizontalBar());
			} finally {
				scrollToEnd = false;
			}
		}
	}

	public boolean isScrollLock() {
		return terminalScrollLock;
	}

	public void setScrollLock(boolean scrollLock) {
		terminalScrollLock = scrollLock;
	}

	@Override
	protected void onResize(boolean bufferResize) {
		terminalResizing = true;
		try {
			onResize(false, bufferResize);
		} finally {
			terminalResizing = false;
		}
	}

	/**
	 * The listener hears only buffer resizes with positive rows and columns and a known terminal
	 * id; the canvas regrids either way.
	 */
	protected void onResize(boolean init, boolean bufferResize) {
		if (terminalResizeListener != null) {
			Size size = getCurrentSize(init);
			if ((size.rows > 0) && (size.columns > 0) && (terminalId != null)
					&& bufferResize)
				terminalResizeListener.sizeChanged(size.rows, size.columns);
		}
		super.onResize(bufferResize);
		calculateGrid();
	}

	/**
	 * Columns use the float font width, so a 100-pixel width with 8.5-pixel glyphs gives 11, which
	 * is raised to minCols 15. When neither a positive size nor init applies, the returned size
	 * stays 0 by 0.
	 */
	public Size getCurrentSize(boolean init) {
		Size size = new Size();
		Rectangle bonds = getClientArea();
		int cellHeight = getCellHeight();
		float cellWidth = styleManager.getFontWidth();
		int rows = bonds.height / cellHeight;
		int columns = (int) (bonds.width / cellWidth);
		if ((rows > 0 && columns > 0) || init) {
			
			if (columns < minCols) {
				if (!isHorizontalBarVisble()) {
					setHorizontalBarVisible(false); 
					bonds = getClientArea();
					rows = bonds.height / cellHeight; 
				}
				columns = minCols;
			} else if (columns >= minCols) {
				if (isHorizontalBarVisble()) {
					setHorizontalBarVisible(false); 
					bonds = getClientArea();
					rows = bonds.height / cellHeight; 
					columns = (int) (bonds.width / cellWidth);
				} 
			}			
			// Rows are raised to minLines after any recalculation caused by toggling the
			// horizontal bar.
			if (rows < minLines) {
				rows = minLines;
			}
			size.columns = columns;
			size.rows = rows;
		}

		return size;
	}

	/**
	 * The virtual bounds are read before the extent changes, so during a resize a view that was
	 * within two cells of the old bottom keeps following the cursor.
	 */
	private void calculateGrid() {
		Rectangle virtualBounds = getVirtualBounds();
		setRedraw(false);
		try {
			setVirtualExtend((int)(getCols()*getCellWidth()), getRows()*getCellHeight());
			getParent().layout();

			if (terminalResizing) {
				Rectangle viewRect = getViewRectangle();
				if (virtualBounds.height - (viewRect.y + viewRect.height) < getCellHeight() * 2) {
					scrollToCursor();
				}
			}
		} finally {
			setRedraw(true);
		}
	}

	private void addResizeHandler(ResizeListener listener) {
		if (terminalResizeListener != null) {
			throw new IllegalArgumentException(
					"There can be at most one listener at the moment!"); //$NON-NLS-1$
		}
		terminalResizeListener = listener;
	}
	
	@Override
	public Color getTerminalBackgroundColor() {
		return styleManager.getBackgroundColor();
	}
	
	@Override
	protected int getRows() {
		if (totalLines > 0) {
			return totalLines;
		} else {
			return minLines;
		}
	}

	@Override
	protected int getCols() {
		if (totalCols > 0) {
			return totalCols;
		} else {
			return minCols;
		}
	}

	/**
	 * Input is dropped until a render has set the terminal id.
	 */
	protected void sendString(String string) {
		if (terminalId != null)
			EngineService.getEngine().sendStringToTerminal(terminalId, string);
	}

	/**
	 * Row deltas come from deltaY divided by the font height and negated; negative values move
	 * toward row 0 and lock scrolling, unless already at row 0.
	 */
	@Override
	protected void scrollSmart(int deltaX, int deltaY) {

		if ( ( scrollToEnd ) || ( scrollToMirror ) ) { 
			return;
		}
		
		Rectangle clientArea = getScreenRectInVirtualSpace();
		
		int rowFirst = virtualYToCell(clientArea.y);
		
		Rectangle bonds = getClientArea();
		int cellHeight = getCellHeight();
		int lines = bonds.height / cellHeight;
		
		boolean oldTermScroll = terminalScrollLock;
		int scrollingLines = deltaY / styleManager.getFontHeight() * -1;
		if (scrollingLines < 0) {
			if (ydisp == 0) {
				return;
			}
			terminalScrollLock = true;
		} else if (scrollingLines + ydisp+lines >= ybase ){
			terminalScrollLock =  false;
		}

		int oldYdisp = ydisp;
		// The new ydisp comes from the top row measured before super.scrollSmart runs, and lines
		// are requested only when the offset or the lock actually changed.
		ydisp = Math.max(Math.min(rowFirst, ybase), 0);
		if ((oldYdisp != ydisp) || (oldTermScroll != terminalScrollLock)) {
			super.scrollSmart(deltaX, deltaY);
			scrollRequestJob.trigger(ydisp);
		}
	}

	public ITerminalView getView() {
		return view;
	}
	
	private void updateHasSelection(MouseEvent e) {
		if (draggingStart != null) {
			Point p = screenPointToCell(e.x, e.y);
			if (!(draggingStart.x == p.x && draggingStart.y == p.y)) {
				hasSelection = true;
			}
		}
	}

	/**
	 * Endpoints are ordered with compare so the selection always runs from the earlier cell to the
	 * later one. Dragging above the view or within two rows of its bottom scrolls half a page, for
	 * example 10 rows (200 pixels) in a 400-pixel view with 20-pixel cells.
	 */
	void setSelection(Point p) {
		if (draggingStart != null && !p.equals(draggingEnd)) {
			draggingEnd = p;
			
			Rectangle completeClientArea = getScreenRectInVirtualSpace();
			Rectangle clientArea = getClientArea();
			
			if (compare(p, draggingStart) < 0) {
				int startColumn = Math.max(0, p.x);
				int startRow = Math.max(p.y, 0);
				terminalSelection = new TerminalSelection(startRow, draggingStart.y, startColumn, draggingStart.x);
				int startY = (terminalSelection.getStartLine()*(styleManager.getFontHeight())-completeClientArea.y);
				if(startY < 0){
					scrollYDelta(-(getCellHeight()*(clientArea.height/getCellHeight()/2)));
				}
			} else {
				terminalSelection = new TerminalSelection(draggingStart.y, p.y, draggingStart.x, p.x);
				int endY = (terminalSelection.getEndLine()*(styleManager.getFontHeight())-completeClientArea.y);
				if(endY >= (clientArea.height-(getCellHeight()*2))){
					scrollYDelta((getCellHeight()*(clientArea.height/getCellHeight()/2)));
				}
			}
		}
	}

	/**
	 * Orders points by row, then by column, as text is read.
	 */
	int compare(Point p1, Point p2) {
		if (p1.equals(p2)) {
			return 0;
		}

		if (p1.y == p2.y) {
			if (p1.x > p2.x) {
				return 1;
			} else {
				return -1;
			}
		}

		if (p1.y > p2.y) {
			return 1;
		} else {
			return -1;
		}
	}

	/**
	 * Removes this terminal's cached lines from the shared lines service along with the style
	 * resources.
	 */
	@Override
	public void dispose() {
		super.dispose();
		styleManager.dispose();
		
		TerminalLinesService.getInstance().clean(terminalId);
	}

	/**
	 * Nothing is put on the clipboard when there is no selection or its text is empty.
	 */
	public void copy() {
		String selectionText = getSelection();
		if (selectionText != null && !selectionText.isEmpty()) {
			Object[] data = new Object[] { selectionText };
			Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
			clipboard.setContents(data, types, DND.CLIPBOARD);
		}
	}

	/**
	 * The engine extracts the text from its own buffer using the selection's line and column
	 * range.
	 */
	public String getSelection() {
		if ( (terminalId != null) &&  (terminalSelection != null) && ( !terminalSelection.isEmpty() ) ) {
			String selectionText = EngineService.getEngine()
					.getTerminalSelectionText(Integer.valueOf(terminalId),
							terminalSelection.getLineColSelection());
			return selectionText;
		}
		return null;
	}

	private void clearSelection() {
		if ( (terminalId != null) &&  (terminalSelection != null) && ( !terminalSelection.isEmpty() ) ) {
			terminalSelection = new TerminalSelection(-1, -1, -1, -1);
			redraw();
		}
	}

	public Clipboard getClipboard() {
		return clipboard;
	}

	/**
	 * Any visible selection is cleared before the clipboard text goes to the terminal through the
	 * key handler.
	 */
	public void paste() {
		clearSelection();

		TextTransfer textTransfer = TextTransfer.getInstance();
		String strText = (String) clipboard.getContents(textTransfer,
				DND.CLIPBOARD);
		terminalKeyHandler.sendString(strText);
	}

}
