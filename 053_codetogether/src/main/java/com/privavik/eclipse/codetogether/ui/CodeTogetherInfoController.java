/*
 * Shows a borderless, centered dialog that steps through a list of info pages stacked in one area,
 * with one page visible at a time. Pages must be added with addPage before createDialog, because
 * createDialog shows page 0 at once, and addDisposeListener works only after createDialog has made
 * the shell. Each page's controls are built on its first visit and cached by index, so later
 * visits only swap the top control. The font getters create scaled fonts from the theme's dialog
 * font on first request, and a dispose listener frees them when the dialog goes away.
 */
package com.privavik.eclipse.codetogether.ui;

import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class CodeTogetherInfoController {

	/**
	 * Index of the page now on top; nextPage and previousPage step from it and the Escape handler
	 * asks that page whether it may close.
	 */
	private int pageIndex = 0;

	private List<AbstractInfoPage> pages = new ArrayList<AbstractInfoPage>();

	private Shell dialog;

	private Composite content;

	private StackLayout stackLayout;

	/**
	 * Built page composites keyed by page index, so a revisited page keeps its controls and its
	 * init and createMainContent run only once.
	 */
	private Map<Integer, Composite> composites = new HashMap<Integer, Composite>();

	/**
	 * The fonts below are null until their getter is first called and are disposed together when
	 * the dialog is disposed.
	 */
	private Font fontHeader;

	private Font fontDialog;

	private Font fontTitle;

	private Font smallFont;

	private Font boldFont;

	public void addPage(AbstractInfoPage page) {
		pages.add(page);
	}

	public void addDisposeListener(DisposeListener listener) {
		// dialog is null until createDialog runs, so this must be called after it.
		dialog.addDisposeListener(listener);
	}

	public void createDialog() {
		Shell shell = PlatformUIUtil.getActiveShell();

		PlatformUI.getWorkbench().getThemeManager()
				.getCurrentTheme().getFontRegistry().get(JFaceResources.DIALOG_FONT);

		// NO_TRIM gives a shell with no title bar or border; the frame is painted on content by
		// BorderPainter instead.
		dialog = new Shell(shell, SWT.NO_TRIM);
		dialog.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).create());
		
		dialog.setData("skip.css.background", "true");

		content = new Composite(dialog, SWT.NONE);
		content.addPaintListener(new BorderPainter());

		stackLayout = new StackLayout();
		stackLayout.marginWidth = 20;
		stackLayout.marginHeight = 20;
		content.setLayout(stackLayout);

		// setupPage packs the shell, so the size read just below is the first page's preferred
		// size; with no pages added, pages.get(0) throws IndexOutOfBoundsException.
		setupPage(0);

		Point dialogSize = dialog.getSize();
		Rectangle workbenchBounds = shell.getBounds();
		// Centers on the parent shell, e.g. parent at (100, 50) sized 1000x800 and dialog 400x300
		// gives (100 + 600/2, 50 + 500/2) = (400, 300).
		dialog.setLocation(workbenchBounds.x
				+ (workbenchBounds.width - dialogSize.x) / 2,
				workbenchBounds.y
						+ (workbenchBounds.height - dialogSize.y) / 2);

		dialog.open();

		dialog.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				// The fonts are made for this dialog alone, so they go with it.
				for (Font font : new Font[] { fontTitle, fontHeader, smallFont, boldFont, fontDialog }) {
					// Fonts that were never requested are still null and are skipped.
					if (font != null)
						font.dispose();
				}
			}
		});
		dialog.addListener(SWT.Traverse, new Listener() {

			@Override
			public void handleEvent(Event event) {
				switch (event.detail) {
				case SWT.TRAVERSE_ESCAPE:
					// Clearing doit stops the shell's default Escape close, so the dialog closes
					// only when the current page's canEscape allows it.
					event.doit = false;
					if (pages.get(pageIndex).canEscape()) {
						doClose();
					}
					break;
				}
			}
		});
	}

	protected void setupPage(int pageIndex) {
		this.pageIndex = pageIndex;
		AbstractInfoPage page = pages.get(pageIndex);

		// setup composites
		Composite c = composites.get(pageIndex);
		// First visit: init runs before createMainContent so the page can use this controller, for
		// example its fonts, while building into a single column 350 pixels wide.
		if (c == null) {
			c = new Composite(content, SWT.NONE);
			c.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0)
					.spacing(15, 15).numColumns(2).equalWidth(false).create());
			page.init(CodeTogetherInfoController.this);
			page.createMainContent(column(c, 350));

			composites.put(pageIndex, c);
		}
		// Redraw is off while the new top control is laid out and pack resizes the shell to that
		// page, so the dialog can change size between pages without being centered again.
		content.setRedraw(false);
		stackLayout.topControl = c;
		content.layout(true);
		dialog.pack();
		content.setRedraw(true);

		// Called on every show of the page, including return visits to a cached one.
		page.pageActive();
	}

	private Composite column(Composite c, int width) {
		Composite column = new Composite(c, SWT.NONE);
		column.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0)
				.spacing(10, 10).create());
		// The width hint of 350 sets the column's preferred width; -1 leaves the height to the
		// content.
		column.setLayoutData(GridDataFactory.fillDefaults().grab(true, true)
				.hint(width, -1).create());
		return column;
	}

	public void nextPage() {
		int nextPage = pageIndex + 1;
		// Moving past the last page saves every page in list order and closes; close() and Escape
		// close without saving.
		if (nextPage >= pages.size()) {
			for (AbstractInfoPage next : pages)
				next.save();
			doClose();
			return;
		}
		setupPage(nextPage);
	}

	public void close() {
		doClose();
	}

	public void previousPage() {
		// On the first page this does nothing.
		if (pageIndex == 0)
			return;
		int previousPage = pageIndex - 1;
		setupPage(previousPage);
	}

	public Font getTitleFont() {
		if (fontTitle == null) {
			// Twice the dialog font height, e.g. 10 becomes 20; every derived font follows the
			// scaling chosen in getDialogFont.
			fontTitle = size(getDialogFont(), 2.0, SWT.NONE);
		}
		return fontTitle;
	}

	public Font getHeaderFont() {
		if (fontHeader == null) {
			fontHeader = size(getDialogFont(), 1.0, SWT.BOLD);
		}
		return fontHeader;
	}
	
	public Font getSmallFont() {
		if (smallFont == null) {
			// Heights are truncated, e.g. 12 * 0.92 = 11.04 becomes 11.
			smallFont = size(getDialogFont(), 0.92, SWT.NONE);
		}
		return smallFont;
	}

	public Font getBoldDialogFont() {
		if (boldFont == null) {
			// Same size and style as the header font, but a separate Font object that is disposed
			// on its own.
			boldFont = size(getDialogFont(), 1.0, SWT.BOLD);
		}
		return boldFont;
	}

	public Font getDialogFont() {
		if (fontDialog == null) {

			Font baseFont = getFont(JFaceResources.DIALOG_FONT);

			// Needs the dialog shell, so the font getters can only be used after createDialog.
			GC gc = new GC(dialog);
			gc.setFont(baseFont);
			// Scales the theme font so a fixed sample sentence measures about 340 pixels, e.g. a
			// 400 pixel measurement gives 0.85 and height 10 becomes 8.
			float scaling = 340f
					/ (float) gc
							.textExtent(
									"We're excited to have you try out the CodeMix Technical")
							.x;
			gc.dispose();
			// A new font is made because the registry font is owned by the registry and is not
			// disposed here.
			fontDialog = size(baseFont, scaling);
		}
		return fontDialog;
	}

	private Font size(Font font, double scale) {
		// Only the first FontData is used; this variant keeps the original style, while the one
		// below replaces it.
		FontData fd = font.getFontData()[0];
		return new Font(font.getDevice(), fd.getName(),
				(int) (fd.getHeight() * scale), fd.getStyle());
	}

	private Font size(Font font, double scale, int style) {
		FontData fd = font.getFontData()[0];
		return new Font(font.getDevice(), fd.getName(),
				(int) (fd.getHeight() * scale), style);
	}

	protected Font getFont(String id) {
		return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme()
				.getFontRegistry().get(id);
	}

	public boolean isLastPage() {
		int nextPage = pageIndex + 1;
		// Also true when no pages have been added.
		if (nextPage >= pages.size()) {
			return true;
		}
		return false;
	}

	protected void doClose() {
		// Closing the shell disposes it, which fires the listener that frees the fonts.
		dialog.close();
	}

}
