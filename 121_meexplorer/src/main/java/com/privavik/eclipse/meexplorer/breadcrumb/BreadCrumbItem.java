package com.privavik.eclipse.meexplorer.breadcrumb;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.meexplorer.MEExplorerPlugin;
import com.privavik.eclipse.meexplorer.monitor.BreadCrumbUsageMetricsProvider;
import com.privavik.eclipse.meexplorer.navigator.ElementHandlerManager;
import com.privavik.eclipse.meexplorer.navigator.IElementHandler;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

/**
 * This class represents single breadcrumb item. Each bread crumb shows the
 * following:
 * 
 * 1) Name of the item to be displayed. 2) Item Image to be displayed. 3)
 * ToolTip : Full label text when it contains a path. 4) Drop Down to select
 * any other siblings.
 */
public class BreadCrumbItem extends Item {

	private CLabel nodelabel1;
	private Label pathSeparatorIconLabel1;

	private IContentProvider itemContentProvider;
	private ILabelProvider itemLabelProvider;
	private Composite itemParent;
	private Composite parentComposite;
	private MEBreadCrumbViewer breadCrumbViewer;
	private BreadCrumbItemDropDownViewer dropDownViewer;

	/**
	 * Each item owns its own two-column composite inside the viewer's composite; dispose() removes
	 * that composite along with the item.
	 */
	public BreadCrumbItem(Composite parentComp, MEBreadCrumbViewer viewer) {
		super(parentComp, SWT.NONE);
		parentComposite = parentComp;
		breadCrumbViewer = viewer;

		itemParent = new Composite(parentComp, SWT.NONE);
		
		GridData parentCompGD = new GridData(SWT.LEFT, SWT.TOP, false, false);
		itemParent.setLayoutData(parentCompGD);
		// Column one holds the node label, column two holds the separator arrow.
		GridLayout gl = new GridLayout(2, false);
		gl.marginLeft = 0;
		// marginWidth is 0, so the only gap between items is this 1 pixel on the right plus
		// horizontalSpacing.
		gl.marginRight = 1;
		gl.horizontalSpacing = 2;
		gl.marginTop = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		itemParent.setLayout(gl);
		createControls();
	}

	/**
	 * This method will be responsible to build up bread crumb item's GUI
	 * elements: the node label (text and image) and the separator image.
	 */
	private void createControls() {
		/**
		 * a) Initialize the Node Label. Set text to this label will happen
		 * during refresh of UI. b) Attach a mouse listener to handle
		 * mouse-clicks. A click updates the selection; a left click also
		 * opens the item or shows the drop down.
		 */
		nodelabel1 = new CLabel(itemParent, SWT.NONE);

		GridData nodeLabelGD = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		nodelabel1.setLayoutData(nodeLabelGD);
		nodelabel1.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				updateItemSelection();
				if (e.button == 1) { // left button click
					handleBreadCrumbItemSelection();
				}
			}
		});

		/**
		 * Initialize the separator image. Separator image is always fixed arrow
		 * symbol. Separator image is responsible to show hierarchy.
		 */
		pathSeparatorIconLabel1 = new Label(itemParent, SWT.NONE);
		pathSeparatorIconLabel1.setImage(MEExplorerPlugin.getDefault().getImage(
				"icons/breadcrumb/arror_black.png"));
		GridData pathSeparatorLabelGD = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		pathSeparatorIconLabel1.setLayoutData(pathSeparatorLabelGD);

		itemParent.layout();

	}

	/**
	 * This method closes the currently open drop downs and updates the
	 * selection/focus color of all items.
	 */
	protected void updateItemSelection() {
		// Any open drop down is closed before the colors change, so at most one drop down is open
		// at a time.
		breadCrumbViewer.closeDropDownViewers();

		List<BreadCrumbItem> items = breadCrumbViewer.getBreadCrumbItems();

		for (BreadCrumbItem item : items) {
			// Only this item gets the list selection colors. Every other item is reset to the
			// default colors by passing null.
			if (this.equals(item)) {
				nodelabel1.setBackground(Display.getDefault().getSystemColor(
						SWT.COLOR_LIST_SELECTION));
				nodelabel1.setForeground(Display.getDefault().getSystemColor(
						SWT.COLOR_LIST_SELECTION_TEXT));
			} else {
				Color bgColor = null;
				item.getNodelabel1().setBackground(bgColor);
				item.getNodelabel1().setForeground(bgColor);
			}
		}
	}

	/**
	 * This method opens up the given file in the editor.
	 * 
	 * @param fileToOpen
	 */
	protected void handleDoubleClickEvent(IFile fileToOpen) {
		try {
			// An exception from openEditor skips the usage metric, and is only logged.
			IDE.openEditor(PlatformUIUtil.getActivePage(), fileToOpen);
			BreadCrumbUsageMetricsProvider.fileOpenedfromBC();
		} catch (PartInitException e) {
			MEExplorerPlugin.getDefault().log(e);
		}
	}

	/**
	 * This method handles selection change through single left click of mouse.
	 * Files are opened in the editor, elements handled by a registered element
	 * handler are passed to it, otherwise a drop down with all the siblings of
	 * current item is displayed.
	 * 
	 * @return true if the drop down is shown
	 */
	protected boolean handleBreadCrumbItemSelection() {

		// Files open directly and never show a drop down.
		if (getData() instanceof IFile) {
			handleDoubleClickEvent((IFile) getData());
			return false;
		}

		/**
		 * Check whether a registered element handler supports the element.
		 * If it handles it, return from here.
		 */
		Iterator<IElementHandler> it = ElementHandlerManager.getInstance()
				.getElementHandlerList().iterator();

		while (it.hasNext()) {
			IElementHandler handler = it.next();
			// The first handler that accepts the element ends the search, and no drop down is
			// shown.
			if (handler.handleDoubleClick(getData())){
				BreadCrumbUsageMetricsProvider.fileOpenedfromBC();
				return false;
			}
		}

		// The index is taken now because the runnable runs later on the UI thread.
		final int index = breadCrumbViewer.getBreadCrumbItems().indexOf(this);

		// Until the runnable runs, getDropDownViewer() returns null.
		dropDownViewer = null;

		Display.getCurrent().asyncExec(new Runnable() {
			public void run() {
				List<BreadCrumbItem> items = breadCrumbViewer.getBreadCrumbItems();
				// The item list may have shrunk before the runnable runs, so the index is clamped
				// to the last item. For example, index 4 with 3 items left opens the drop down of
				// items.get(2).
				int ind = Math.min(index, items.size() - 1);
				if (ind < 0) {
					return;
				}
				dropDownViewer = new BreadCrumbItemDropDownViewer(items.get(ind));
				dropDownViewer.openDropDownShell();
				breadCrumbViewer.shellOpened();
			}
		});
		// True only means the drop down was scheduled. It is not open yet.
		return true;
	}

	/**
	 * This method updates bread crumb item to display image and label value.
	 * Content update is done only for its own item and not for all items.
	 * Content update is done only if the data for the item is set.
	 */
	public void refresh() {
		// The label provider must be set before refresh is called on an item whose data is set.
		if (getData() != null) {
			// Redraw stays off while text and image change, so the label is not painted
			// half-updated. pack() runs afterwards so the label resizes to the new content.
			nodelabel1.setRedraw(false);
			setLabelTextAndToolTip();
			nodelabel1.setImage(itemLabelProvider.getImage(getData()));
			nodelabel1.setRedraw(true);
			nodelabel1.pack();
		}
	}

	private void setLabelTextAndToolTip() {
		String text = itemLabelProvider.getText(getData());
		String toolTip = null;

		// A label such as "C:\ws\proj" with the Windows separator shows "proj" and keeps the full
		// text as the tooltip. Text without a separator leaves any earlier tooltip in place.
		if (text != null && text.indexOf(File.separator) != -1) {
			toolTip = text;
			text = text.substring(text.lastIndexOf(File.separator) + 1,
					text.length());
		}

		// Null text leaves the label unchanged. The marker text shows an empty label.
		if (text != null) {
			if (text.equals("WORKSPACE_ROOT_TEXT_TO_REMOVE")) {
				nodelabel1.setText("");
			} else {
				nodelabel1.setText(text);
			}
		}

		if (toolTip != null) {
			nodelabel1.setToolTipText(toolTip);
		}
	}

	public void setItemLabelProvider(ILabelProvider labelProvider) {
		this.itemLabelProvider = labelProvider;
	}

	public void setItemContentProvider(IContentProvider contentProvider) {
		this.itemContentProvider = contentProvider;
	}

	@Override
	public void dispose() {
		// Both providers must have been set before dispose, or it fails partway through.
		itemParent.dispose();
		itemContentProvider.dispose();
		itemLabelProvider.dispose();
		super.dispose();
	}

	public Composite getParentComposite() {
		return parentComposite;
	}

	public CLabel getNodelabel1() {
		return nodelabel1;
	}

	public Label getPathSeparatorIconLabel1() {
		return pathSeparatorIconLabel1;
	}

	public IContentProvider getItemContentProvider() {
		return itemContentProvider;
	}

	public BreadCrumbItemDropDownViewer getDropDownViewer() {
		return dropDownViewer;
	}

	public MEBreadCrumbViewer getBreadCrumbViewer() {
		return breadCrumbViewer;
	}

	public ILabelProvider getItemLabelProvider() {
		return itemLabelProvider;
	}

}
