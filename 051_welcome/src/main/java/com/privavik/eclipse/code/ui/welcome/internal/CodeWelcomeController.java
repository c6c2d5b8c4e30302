/*
 * Runs a borderless, multi-page welcome dialog over the active workbench shell. Callers add pages
 * and then call createDialog, which builds the shell, stacks the pages in a StackLayout and shows
 * page 0 centred over the parent; nextPage, previousPage and close then move through or leave the
 * sequence. Each page composite is built the first time its page is shown, cached by index, and
 * afterwards only raised to the top, so pages keep their widgets as the user moves back and forth.
 * Fonts are derived on first use from the theme dialog font and disposed with the shell.
 */
package com.privavik.eclipse.code.ui.welcome.internal;

import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.intro.popups.animation.AnimateClose;
import com.privavik.eclipse.intro.popups.animation.CloseAnimationService;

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

public class CodeWelcomeController {
    /**
     * Index of the page currently on top; only setupPage assigns it.
     */
    private int pageIndex = 0;

    private List<AbstractCodeWelcomePage> pages = new ArrayList<>();

    private Shell dialog;

    private Composite content;

    private StackLayout stackLayout;

    /**
     * Page composites keyed by page index, filled on first visit so that revisiting a page reuses
     * its widgets.
     */
    private Map<Integer, Composite> composites = new HashMap<>();

    /**
     * The derived fonts are created by their getters on first use and released together in
     * disposeFonts; null means not yet created or already disposed.
     */
    private Font fontHeader;

    private Font fontDialog;

    private Font fontTitle;

    private Font smallFont;

    private Font boldFont;

    public void addPage(AbstractCodeWelcomePage page) {
        pages.add(page);
    }

    /**
     * Only valid after createDialog, because dialog is null until then.
     */
    public void addDisposeListener(DisposeListener listener) {
        dialog.addDisposeListener(listener);
    }

    /**
     * Pages must be added before this call, because page 0 is set up here and an empty list fails
     * on the index lookup.
     */
    public void createDialog() {
        Shell shell = PlatformUIUtil.getActiveShell();

        PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getFontRegistry()
                .get(JFaceResources.DIALOG_FONT);

        dialog = new Shell(shell, SWT.NO_TRIM);
        dialog.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).create());
        dialog.setData("org.eclipse.e4.ui.css.CssClassName", "codemix-welcome");
        content = new Composite(dialog, SWT.NONE);
        content.addPaintListener(new BorderPainter());
        stackLayout = new StackLayout();
        // Leaves a 20-pixel margin on every side of the stacked pages.
        stackLayout.marginWidth = stackLayout.marginHeight = 20;
        content.setLayout(stackLayout);

        // Page 0 is set up before the size is read, because setupPage packs the shell to fit its
        // content.
        setupPage(0);

        Point dialogSize = dialog.getSize();
        Rectangle workbenchBounds = shell.getBounds();
        // Centring example: a parent at x 100 with width 1200 and a dialog 900 wide gives x = 100
        // + 150 = 250.
        dialog.setLocation(workbenchBounds.x + (workbenchBounds.width - dialogSize.x) / 2,
                workbenchBounds.y + (workbenchBounds.height - dialogSize.y) / 2);
        dialog.open();

        // Releases the derived fonts and calls complete(null) on the welcome completable from
        // CodeUI whenever the shell is disposed, whichever path closed it.
        dialog.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                disposeFonts();
                CodeUI.getWelcomeCompletable().complete(null);
            }
        });
        dialog.addListener(SWT.Traverse, new Listener() {

            @Override
            public void handleEvent(Event e) {
                switch (e.detail) {
                case SWT.TRAVERSE_ESCAPE:
                    // The escape traversal is always cancelled so the default escape handling does
                    // not run; the current page's canEscape alone decides whether doClose runs.
                    e.doit = false;
                    if (pages.get(pageIndex).canEscape()) {
                        doClose();
                    }
                    break;
                }
            }
        });
    }

    /**
     * On first visit the page gets init, then a 508-pixel left column and a 350-pixel right column
     * in a two-column grid with 15-pixel spacing; because the composite is cached, init runs once
     * per page.
     */
    protected void setupPage(int pageIndex) {
        this.pageIndex = pageIndex;
        AbstractCodeWelcomePage page = pages.get(pageIndex);
        Composite c = composites.get(pageIndex);
        if (c == null) {
            c = new Composite(content, SWT.NONE);
            c.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).spacing(15, 15).numColumns(2).equalWidth(false).create());
            page.init(this);
            page.createLeftColumn(column(c, 508));
            page.createRightColumn(column(c, 350));
            composites.put(pageIndex, c);
        }
        // Redraw is suspended while the top control is swapped and the shell repacked, so the
        // intermediate layout is not painted; pageActive runs after this on every visit, repeat
        // visits included.
        content.setRedraw(false);
        stackLayout.topControl = c;
        content.layout(true);
        // The shell is resized to fit each page, but its location is not recomputed here.
        dialog.pack();
        content.setRedraw(true);
        page.pageActive();
    }

    /**
     * Each column grabs spare space, and its width hint is the preferred width that the grid uses.
     */
    private Composite column(Composite c, int width) {
        Composite column = new Composite(c, SWT.NONE);
        column.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).spacing(10, 10).create());
        column.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(width, -1).create());
        return column;
    }

    /**
     * Forward from the last page, save runs on every page in list order before the dialog closes;
     * close and escape go straight to doClose and skip the saves.
     */
    public void nextPage() {
        int nextPage = this.pageIndex + 1;
        if (nextPage >= pages.size()) {
            for (AbstractCodeWelcomePage next : pages) {
                next.save();
            }
            doClose();
            return;
        }
        setupPage(nextPage);
    }

    public void close() {
        doClose();
    }

    public void previousPage() {
        // Already on the first page, so nothing happens.
        if (this.pageIndex == 0) {
            return;
        }
        int previousPage = this.pageIndex - 1;
        setupPage(previousPage);
    }

    /**
     * The title font is twice the scaled dialog size in normal style; like the other getters, it
     * is built once and reused until the fonts are disposed.
     */
    public Font getTitleFont() {
        if (fontTitle == null) {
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

    /**
     * Example: a 12-point dialog font gives (int) 11.04 = 11 points.
     */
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
     * Measures with a GC on the dialog shell, so it can only be called after createDialog.
     * Example: if the reference text is 425 pixels wide at 10 points, scaling is 0.8 and the font
     * becomes 8 points.
     */
    public Font getDialogFont() {
        if (fontDialog == null) {
            Font f = getFont(JFaceResources.DIALOG_FONT);
            GC gc = new GC(dialog);
            gc.setFont(f);
            // scale the dialog font so that the reference text is 340 pixels wide
            float scaling = 340 / (float) gc.textExtent("We're excited to have you try out the CodeMix Technical").x;
            gc.dispose();
            fontDialog = size(f, scaling);
        }
        return fontDialog;
    }

    /**
     * Keeps the first FontData's name and style and truncates the scaled height, so a height of 9
     * scaled by 1.5 becomes 13.
     */
    private Font size(Font font, double scale) {
        FontData fd = font.getFontData()[0];
        return new Font(font.getDevice(), fd.getName(), (int) (fd.getHeight() * scale), fd.getStyle());
    }

    /**
     * Same as the overload above, but the given style replaces the original one.
     */
    private Font size(Font font, double scale, int style) {
        FontData fd = font.getFontData()[0];
        return new Font(font.getDevice(), fd.getName(), (int) (fd.getHeight() * scale), style);
    }

    protected Font getFont(String id) {
        return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getFontRegistry().get(id);
    }

    /**
     * Every field is nulled afterwards, so a later getter call builds a new font instead of
     * returning a disposed one.
     */
    private void disposeFonts() {
        for (Font f : new Font[] { fontTitle, fontHeader, smallFont, boldFont, fontDialog }) {
            if (f != null && !f.isDisposed()) {
                f.dispose();
            }
        }
        fontTitle = fontHeader = smallFont = boldFont = fontDialog = null;
    }

    /**
     * True when the current index is the last one in the list or beyond it.
     */
    public boolean isLastPage() {
        int nextPage = this.pageIndex + 1;
        if (nextPage >= pages.size()) {
            return true;
        }
        return false;
    }

    /**
     * The shell's display position and size are captured before close, because the shell is gone
     * afterwards; the animation then runs on the parent shell from those bounds toward the
     * service's target.
     */
    protected void doClose() {
        Point startXY = dialog.toDisplay(0, 0);
        Point startSize = dialog.getSize();
        Rectangle start = new Rectangle(startXY.x, startXY.y, startSize.x, startSize.y);
        Shell parent = (Shell) dialog.getParent();
        dialog.close();
        Rectangle target = CloseAnimationService.getInstance().getAnimationTarget();
        double distX = target.x - startXY.x;
        double distY = target.y - startXY.y;
        // The last AnimateClose argument is this straight-line distance divided by 50 and capped
        // at 10: 320 pixels gives 6, 1000 gives 10, and anything under 50 gives 0.
        int distance = (int) Math.sqrt(distX * distX + distY * distY);
        AnimateClose close = new AnimateClose(parent, start,
                CloseAnimationService.getInstance().getAnimationTargetProvider(), Math.min(10, distance / 50));
        close.start();
    }
}
