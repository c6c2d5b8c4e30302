/*
 * Shows the palette inside a page book, but only while the given tab folder has the design or
 * source page selected; on other tabs it shows a label saying the palette is not enabled. A
 * selection listener, added in the constructor and removed in dispose, calls refresh on each tab
 * change. refresh compares the tab with the one last shown and acts only when it differs. The
 * viewer and the label are each created once on first need and reused afterwards.
 */
package com.privavik.eclipse.webdesigner3.palette;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.editors.WebDesignerMultiPageEditor;

import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.views.palette.PalettePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.part.PageBook;

public final class WebdesignerPalettePage extends Page implements PalettePage {

	private PageBook root;
	private final PaletteViewerProvider provider;
	private PaletteViewer viewer;
	private final CTabFolder folder;
	private Label label;
	private int currentTab;

	public WebdesignerPalettePage(PaletteViewerProvider provider,
			CTabFolder folder) {
		super();
		this.provider = provider;
		this.folder = folder;
		// The listener field's initializer runs before this constructor body, so a non-null
		// listener is registered here.
		folder.addSelectionListener(listener);
	}

	public void createControl(Composite parent) {
		root = new PageBook(parent, SWT.NONE);
		// MIN_VALUE never equals a real page index, so this first refresh always shows a page.
		currentTab = Integer.MIN_VALUE;
		refresh();
	}

	public void dispose() {
		folder.removeSelectionListener(listener);
		super.dispose();
	}

	public Control getControl() {
		return root;
	}

	protected void refresh() {
		// The folder index is shifted down by one before it is compared with the editor's page
		// constants; for example, folder tab 2 is compared as page 1. With no selection, SWT
		// returns -1, which becomes -2.
		int currentPage = folder.getSelectionIndex() - 1;
		if (currentTab != currentPage) {
			if (currentPage == WebDesignerMultiPageEditor.DESIGN_PAGE_IDX
					|| currentPage == WebDesignerMultiPageEditor.SOURCE_PAGE_IDX) {
				if (viewer == null) {
					viewer = provider.createPaletteViewer(root);
				}
				root.showPage(viewer.getControl());
			} else {
				if (label == null) {
					label = new Label(root, SWT.NONE);
					label
							.setText(Messages.WebdesignerPalettePage_label_palette_not_enabled);
				}
				root.showPage(label);
			}
			// Remembering the shown tab makes repeated selection events for the same tab do
			// nothing.
			currentTab = currentPage;
		}
	}

	public void setFocus() {
	}

	private final SelectionListener listener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			refresh();
		}
	};
}
