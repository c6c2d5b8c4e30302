/*
 * Stands in for the native tab folder with a Composite whose StackLayout fills it with a single
 * CTabFolder, and forwards most calls and listener registrations to that inner folder. The two
 * sides are linked through widget data: the CTabFolder holds this object under "tabfolder", and
 * each CTabItem holds its TabItem under "tabitem". That lets item lookups and selection events be
 * mapped back. Selection listeners are wrapped in SelectionListenerAdapter, which rewrites each
 * event so its widget, item and source are the wrapper objects and not the CTabFolder ones.
 */
package org.eclipse.swt.widgets;

import java.lang.reflect.Field;
import java.util.EventObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.DragDetectListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.GestureListener;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TouchListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;

public class TabFolder extends Composite {
	/**
	 * Created in the constructor and never replaced; it receives forwarded calls and owns the real
	 * tab items.
	 */
	private CTabFolder cTabFolder;
	/**
	 * Handle on EventObject.source, made writable; it stays null if the lookup fails, and then
	 * events keep the CTabFolder as their source.
	 */
	private Field sourceField;

	public TabFolder(Composite parent, int style) {
		// The caller's style goes to the inner CTabFolder; the outer composite is created with
		// SWT.NONE.
		super(parent, SWT.NONE);
		cTabFolder = new CTabFolder(this, style);
		// prepare reads this key to map a CTabFolder event back to this object.
		cTabFolder.setData("tabfolder", this);
		try {
			sourceField = EventObject.class.getDeclaredField("source");
			sourceField.setAccessible(true);
		} catch (Exception e) {
			// ignore
		}
		StackLayout layout = new StackLayout();
		layout.topControl = cTabFolder;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		// super.setLayout is needed because this class's own setLayout does nothing.
		super.setLayout(layout);
	}

	@Override
	public void setForeground(Color color) {
		super.setForeground(color);

		cTabFolder.setForeground(color);
	}

	/**
	 * Ignored so that no caller can replace the StackLayout that keeps the CTabFolder filling this
	 * composite.
	 */
	@Override
	public void setLayout(Layout layout) {
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		cTabFolder.setBackground(color);
	}

	// respond to events
	public void addListener(int eventType, Listener listener) {
		// Listeners added here and by the typed add methods below are registered on the
		// CTabFolder, so their events report the CTabFolder as their widget; only
		// addSelectionListener rewrites its events.
		cTabFolder.addListener(eventType, listener);
	}

	public Listener[] getListeners(int eventType) {
		return cTabFolder.getListeners(eventType);
	}

	public void addControlListener(ControlListener listener) {
		cTabFolder.addControlListener(listener);
	}

	public void addDisposeListener(DisposeListener listener) {
		cTabFolder.addDisposeListener(listener);
	}

	public void addFocusListener(FocusListener listener) {
		cTabFolder.addFocusListener(listener);
	}

	public boolean setFocus() {
		return cTabFolder.setFocus();
	}

	public void addGestureListener(GestureListener listener) {
		cTabFolder.addGestureListener(listener);
	}

	public void addHelpListener(HelpListener listener) {
		cTabFolder.addHelpListener(listener);
	}

	public void addKeyListener(KeyListener listener) {
		cTabFolder.addKeyListener(listener);
	}

	public void addMouseListener(MouseListener listener) {
		cTabFolder.addMouseListener(listener);
	}

	public void addTraverseListener(TraverseListener listener) {
		cTabFolder.addTraverseListener(listener);
	}

	public void addDragDetectListener(DragDetectListener listener) {
		cTabFolder.addDragDetectListener(listener);
	}

	public boolean getDragDetect() {
		return cTabFolder.getDragDetect();
	}

	public void addMenuDetectListener(MenuDetectListener listener) {
		cTabFolder.addMenuDetectListener(listener);
	}

	public void addMouseMoveListener(MouseMoveListener listener) {
		cTabFolder.addMouseMoveListener(listener);
	}

	public void addMouseTrackListener(MouseTrackListener listener) {
		cTabFolder.addMouseTrackListener(listener);
	}

	public void addMouseWheelListener(MouseWheelListener listener) {
		cTabFolder.addMouseWheelListener(listener);
	}

	public void addPaintListener(PaintListener listener) {
		cTabFolder.addPaintListener(listener);
	}

	public void addTouchListener(TouchListener listener) {
		cTabFolder.addTouchListener(listener);
	}

	public CTabFolder getCtabFolderAdapter() {
		return cTabFolder;
	}

	public void addSelectionListener(SelectionListener listener) {
		// Because of this wrapper, removeSelectionListener must search for the adapter rather than
		// pass the listener through.
		cTabFolder.addSelectionListener(new SelectionListenerAdapter(listener));
	}

	public TabItem getItem(int index) {
		return getTabItem(cTabFolder.getItem(index));
	}

	private TabItem getTabItem(CTabItem item) {
		if (item == null) {
			return null;
		}
		// A CTabItem made directly on the inner folder, not by TabItem, has no "tabitem" data, so
		// null is returned for it.
		return (TabItem) (item.getData("tabitem"));
	}

	public TabItem getItem(Point point) {
		// A point that hits no tab yields null from the CTabFolder, which getTabItem passes on as
		// null.
		return getTabItem(cTabFolder.getItem(point));
	}

	public int getItemCount() {
		return cTabFolder.getItemCount();
	}

	public TabItem[] getItems() {
		CTabItem[] items = cTabFolder.getItems();
		if (items == null) {
			return null;
		}
		// Same length and order as the CTabFolder items; entries may be null for items that have
		// no TabItem.
		TabItem[] results = new TabItem[items.length];
		for (int i = 0; i < items.length; i++) {
			results[i] = getTabItem(items[i]);
		}
		return results;
	}

	public TabItem[] getSelection() {
		CTabItem selection = cTabFolder.getSelection();
		if (selection == null) {
			// An empty array means nothing is selected; otherwise the array always has one
			// element, because the CTabFolder holds only one selection.
			return new TabItem[0];
		}
		return new TabItem[] { getTabItem(selection) };
	}

	public int getSelectionIndex() {
		return cTabFolder.getSelectionIndex();
	}

	public int indexOf(TabItem item) {
		return cTabFolder.indexOf(item.cTabItem);
	}

	public void removeSelectionListener(SelectionListener listener) {
		// Adapters are stored inside TypedListener wrappers, so each one is unwrapped and then
		// matched by identity to the listener it wraps.
		Listener[] listeners = cTabFolder.getListeners(SWT.Selection);
		for (Listener next : listeners) {
			Object candidate = next instanceof TypedListener ? ((TypedListener) next).getEventListener() : next;
			if (candidate instanceof SelectionListenerAdapter) {
				SelectionListenerAdapter sla = (SelectionListenerAdapter) candidate;
				if (sla.listener == listener) {
					cTabFolder.removeSelectionListener(sla);
					// Only the first matching adapter is removed, so a listener added twice needs
					// two calls.
					break;
				}
			}
		}
	}

	public void setSelection(TabItem item) {
		cTabFolder.setSelection(item.cTabItem);
	}

	public void setSelection(TabItem[] items) {
		// A null or empty array, or a null first entry, leaves the selection unchanged; entries
		// after the first are ignored.
		if (items != null && items.length > 0 && items[0] != null) {
			cTabFolder.setSelection(items[0].cTabItem);
		}
	}

	public void setFont(Font font) {
		// Only the inner folder gets the font, unlike the colours, which are set on both widgets.
		cTabFolder.setFont(font);
	}

	public void setSelection(int index) {
		cTabFolder.setSelection(index);
	}

	/**
	 * Wraps a caller's listener; the listener field is what removeSelectionListener compares.
	 */
	class SelectionListenerAdapter implements SelectionListener {
		private SelectionListener listener;

		public SelectionListenerAdapter(SelectionListener listener) {
			this.listener = listener;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			listener.widgetSelected(prepare(e));
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			listener.widgetDefaultSelected(prepare(e));
		}

		private SelectionEvent prepare(SelectionEvent e) {
			// Only events coming from a CTabFolder are rewritten; other events pass through
			// unchanged.
			if (e.widget instanceof CTabFolder) {
				CTabFolder ctf = (CTabFolder) e.widget;
				e.widget = (Widget) ctf.getData("tabfolder");
				// The clicked CTabItem is mapped to its TabItem through the "tabitem" key.
				e.item = (Widget) ((CTabItem) (e.item)).getData("tabitem");
				try {
					if (sourceField != null) {
						// Setting source as well makes getSource() agree with e.widget; if this
						// fails, the trace is printed and the event is still delivered with widget
						// and item replaced.
						sourceField.set(e, ctf.getData("tabfolder"));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

			// The event object is changed in place rather than copied.
			return e;
		}

	}

}
