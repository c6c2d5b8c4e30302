/*
 * Drives a borderless, multi-page welcome dialog. Pages are registered with addPage before
 * createDialog, which creates a trimless shell over the active workbench window, shows page 0 and
 * centers the dialog. setupPage builds each page's composite on its first visit and caches it by
 * index in a StackLayout, so going back reuses the same widgets. Moving past the last page saves
 * every page and disposes the dialog. Fonts are derived lazily from the theme's dialog font and
 * released by dispose when the parent shell goes away.
 */
package com.privavik.eclipse.theming.notifications;

import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.WebIcon;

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
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class CodeWelcomeController {

	/**
	 * This is the index of the page on top. setupPage writes it, and nextPage, previousPage and
	 * isLastPage read it.
	 */
	private int pageIndex = 0;

	private List<AbstractCodeWelcomePage> pages = new ArrayList<>();
	private Shell dialog;

	private Composite content;
	private StackLayout stackLayout;
	/**
	 * Maps each page index to the composite built for it. Because an entry is stored only once, a
	 * revisit skips init and widget creation.
	 */
	private Map<Integer, Composite> composites = new HashMap<>();

	private Font fontHeader;
	private Font bigFontHeader;
	private Font fontDialog;
	private Font fontTitle;
	private Font smallFont;
	private Font boldFont;
	/**
	 * Every font made by either size overload is added here so that dispose can free it.
	 */
	private List<Font> fontsToDispose = new ArrayList<>();
	/**
	 * The close-icon listeners live on the shared content composite. Without this flag, each page
	 * asking for a close button would add another painter and another click handler.
	 */
	private boolean closeListenersAdded;
	
	public void addPage(AbstractCodeWelcomePage page) {
		pages.add(page);
	}
	
	/**
	 * Fonts handed out by the getters are no longer usable after this call.
	 */
	public void dispose() {
		if (fontHeader != null) {
			fontHeader.dispose();
		}
		if (bigFontHeader != null) {
			bigFontHeader.dispose();
		}
		if (fontDialog != null) {
			fontDialog.dispose();
		}
		if (fontTitle != null) {
			fontTitle.dispose();
		}
		if (smallFont != null) {
			smallFont.dispose();
		}
		if (boldFont != null) {
			boldFont.dispose();
		}
		for (Font font : fontsToDispose) {
			font.dispose();
		}
	}

	public void createDialog() {
		Shell shell;
		IWorkbench workbench = PlatformUI.getWorkbench();
		// With no active workbench window, the code falls back to the display's active shell.
		// Display.getCurrent() returns null off the UI thread, so this method must run on that
		// thread.
		if (workbench == null || workbench.getActiveWorkbenchWindow() == null) {
			shell = Display.getCurrent().getActiveShell();
		} else {
			shell = workbench.getActiveWorkbenchWindow().getShell();
		}
		// Make sure that if workbench gets shut down we also clean up
		// fonts used in the main page.
		shell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}
		});
		
		PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getFontRegistry().get(JFaceResources.DIALOG_FONT);
		shell.setBackground( shell.getDisplay().getSystemColor( SWT.COLOR_WHITE ) );
		shell.setBackgroundMode( SWT.INHERIT_FORCE );
		shell.setData("org.eclipse.e4.ui.css.CssClassName", "codemix-welcome"); //$NON-NLS-1$ //$NON-NLS-2$

		// SWT.NO_TRIM gives the dialog no title bar or close box. This is why a close icon is
		// painted by hand and the escape key is blocked below.
		dialog = new Shell(shell, SWT.NO_TRIM);
		dialog.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).create());

		content = new Composite(dialog, SWT.NONE);
		content.addPaintListener(new BorderPainter());
		stackLayout = new StackLayout();
		// The 20-pixel margins around each page leave room for the close icon, which is drawn 7
		// pixels from the top-right corner.
		stackLayout.marginWidth = 20;
		stackLayout.marginHeight = 20;
		content.setLayout(stackLayout);

		// setupPage needs content and stackLayout to exist, and it packs the dialog, so the size
		// read next is the first page's preferred size.
		setupPage(0);
		
		Point dialogSize = dialog.getSize();
		Rectangle workbenchBounds = shell.getBounds();
		// For example, a shell at x=100 with width 1200 and a dialog 600 wide gives x = 100 +
		// (1200 - 600) / 2 = 400. The same arithmetic applies vertically.
		dialog.setLocation(workbenchBounds.x + (workbenchBounds.width - dialogSize.x) / 2, 
				workbenchBounds.y + (workbenchBounds.height - dialogSize.y) / 2);

		// block escape key
		dialog.addListener(SWT.Traverse, new Listener() {
			@Override
			public void handleEvent(Event event) {
				switch (event.detail) {
				   case SWT.TRAVERSE_ESCAPE:
					event.doit = false;
					break;
				   default:
					break;
				}
			}
		});

		dialog.open();
	}

	protected void setupPage(int pageIndex) {
		this.pageIndex = pageIndex;
		AbstractCodeWelcomePage page = pages.get(pageIndex);
		Composite c = composites.get(pageIndex);
		if (c == null) {
			c = new Composite(content, SWT.NONE);
			c.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).spacing(15, 15).numColumns(2).equalWidth(false).create());

			// init runs before any create call so the page can reach the controller's fonts and
			// navigation while building its widgets.
			page.init(this);
			page.createPageHeader(c);

			Composite left = column(c, page.getLeftHint());
			page.createLeftColumn(left);

			Composite right = column(c, page.getRightHint());
			page.createRightColumn(right);

			composites.put(pageIndex, c);
			
			if (page.addCloseButton() && !closeListenersAdded ) { // the close listeners are added only once
				closeListenersAdded = true;
				Image closeImg = WebIcon.lookupByID("ionicons:close", false).createImage(IconColor.foreground, 12);
				Cursor handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
				int imgMargin = 7;
				content.addPaintListener(e -> {
					Point size = content.getSize();
					// The icon is placed from the current size on every paint. With content 500
					// wide and a 12-pixel-wide image, it is drawn at x = 500 - 12 - 7 = 481, y =
					// 7.
					e.gc.drawImage( closeImg, size.x - closeImg.getBounds().width - imgMargin, imgMargin);
				});
				content.addMouseMoveListener(e -> {
					Point size = content.getSize();
					Rectangle closeImgBounds = new Rectangle(size.x - closeImg.getBounds().width - imgMargin, imgMargin, closeImg.getBounds().width, closeImg.getBounds().height);
					if (closeImgBounds.contains(e.x, e.y)) {
						content.setCursor(handCursor);
					} else {
						content.setCursor(null);
					}
				});
				// A click counts only when both the press and the release land inside the icon
				// bounds. Pressing on the icon and releasing elsewhere does nothing.
				content.addMouseListener(new MouseListener() {
					boolean clicking;
					
					@Override public void mouseUp(MouseEvent e) {
						Point size = content.getSize();
						Rectangle closeImgBounds = new Rectangle(size.x - closeImg.getBounds().width - imgMargin, imgMargin, closeImg.getBounds().width, closeImg.getBounds().height);
						if (closeImgBounds.contains(e.x, e.y)) {
							if (clicking) {
								page.onClose();
								nextPage();
							}
						}
					}
					
					@Override public void mouseDown(MouseEvent e) {
						Point size = content.getSize();
						Rectangle closeImgBounds = new Rectangle(size.x - closeImg.getBounds().width - imgMargin, imgMargin, closeImg.getBounds().width, closeImg.getBounds().height);
						clicking = closeImgBounds.contains(e.x, e.y);
					}
					
					@Override public void mouseDoubleClick(MouseEvent e) {
					}
				});
				// The cursor and image are operating-system resources created here, so they are
				// freed together with content.
				content.addDisposeListener(e -> {
					handCursor.dispose();
					closeImg.dispose();
				});
			}
		}

		// Redraw is suspended while the top control changes and the dialog repacks, so no
		// half-laid-out frame is shown.
		content.setRedraw(false);
		stackLayout.topControl = c;
		content.layout(true);

		// pack resizes the dialog to the new page's preferred size. The location is set only in
		// createDialog, so later pages are not re-centered.
		dialog.pack();

		content.setRedraw(true);
		
		// This runs on every activation, including revisits of cached pages.
		page.pageActive();
	}

	private Composite column(Composite c, int width) {
		Composite column = new Composite(c, SWT.NONE);
		column.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).spacing(10, 10).create());
		// Only the width comes from the page hint.
		column.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(width, SWT.DEFAULT).create());
		return column;
	}

	/**
	 * Going past the last page ends the wizard. Every page is saved, not just the visible one, and
	 * then the dialog is closed.
	 */
	public void nextPage() {
		int nextPage = pageIndex + 1;
		if (nextPage >= pages.size()) {
			for (AbstractCodeWelcomePage next : pages) {
				next.save();
			}
			dialog.dispose();
			return;
		}
		setupPage(nextPage);
	}

	/**
	 * On the first page this does nothing.
	 */
	public void previousPage() {
		if (pageIndex == 0)
			return;
		int previousPage = pageIndex - 1;
		setupPage(previousPage);
	}

	public Font getTitleFont() {
		if (fontTitle == null) {
			// The getters create each font on first use from the scaled dialog font. The title
			// font, for example, is twice the dialog font's height, truncated to an int.
			fontTitle = size(getDialogFont(), 2.0, SWT.NORMAL);
		}
		return fontTitle;
	}

	public Font getHeaderFont() {
		if (fontHeader == null) {
			fontHeader = size(getDialogFont(), 1.0, SWT.BOLD);
		}
		return fontHeader;
	}

	public Font getBigHeaderFont() {
		if (bigFontHeader == null) {
			bigFontHeader = size(getDialogFont(), 1.5, SWT.BOLD);
		}
		return bigFontHeader;
	}

	public Font getSmallFont() {
		if (smallFont == null) {
			smallFont = size(getDialogFont(), 0.92, SWT.NORMAL);
		}
		return smallFont;
	}

	public Font getBoldDialogFont() {
		if (boldFont == null) {
			boldFont = size(getDialogFont(), 1.0, SWT.BOLD);
		}
		return boldFont;
	}

	/**
	 * The theme's dialog font is scaled so the reference sentence measures 340 pixels. If that
	 * sentence measures 425 pixels at height 10, scaling is 0.8 and the new height is 8. A GC is
	 * opened on dialog, so createDialog must have created it first.
	 */
	public Font getDialogFont() {
		if (fontDialog == null) {
			Font f = getFont(JFaceResources.DIALOG_FONT);

			// scale the dialog font so that the reference text is 340 pixels wide
			GC gc = new GC(dialog);
			gc.setFont(f);
			float scaling = 340f / gc.textExtent("We're excited to have you try out the CodeMix Technical") //$NON-NLS-1$
					.x;

			fontDialog = size(f, scaling);
			gc.dispose();
		}
		return fontDialog;
	}

	/**
	 * Only the first FontData entry is used, and the cast truncates the height. For example, 9 ×
	 * 0.92 = 8.28 becomes 8.
	 */
	private Font size(Font font, double scale) {
		FontData fd = font.getFontData()[0];
		Font font2 = new Font(font.getDevice(), fd.getName(), (int) (fd.getHeight() * scale), fd.getStyle());
		fontsToDispose.add(font2);
		return font2;
	}

	private Font size(Font font, double scale, int style) {
		FontData fd = font.getFontData()[0];
		Font font2 = new Font(font.getDevice(), fd.getName(), (int) (fd.getHeight() * scale), style);
		fontsToDispose.add(font2);
		return font2;
	}

	protected Font getFont(String id) {
		return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getFontRegistry().get(id);
	}

	/**
	 * This uses the same test as nextPage. A single-page list is always on its last page.
	 */
	public boolean isLastPage() {
		int nextPage = pageIndex + 1;
		if (nextPage >= pages.size()) {
			return true;
		}
		return false;
	}

}
