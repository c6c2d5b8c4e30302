/*
 * Provides a window that shows tab factories either as one page filling the window or as tabs in a
 * side folder. It also keeps a map from welcome-page kinds to tab positions, so callers can
 * select, rebuild or refresh a page by its kind. createContents builds a shared form toolkit and
 * asks the subclass's initFactories for the factories, which also fills pageIndices. It then lays
 * them out through createTabs and selects the configured main page. The window size comes from the
 * basic font and a fixed aspect ratio, and Escape closes the window with the CANCEL return code.
 */
package com.privavik.eclipse.startup.dialogs.custom;

import com.privavik.eclipse.startup.StartupPlugin;
import com.privavik.eclipse.startup.config.IWelcomeDialogConfig;
import com.privavik.eclipse.startup.config.StartupDialogWelcomePage;
import com.privavik.eclipse.startup.wizards.WizardPageStackingController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class AbstactSideTabDialog extends Window {

    /**
     * Width-to-height ratio used for both candidate sizes in getInitialSize.
     */
    private static final double RATIO = 1.22;
    private static final int HEIGHT_CHARS = 36;
    private static final int WIDTH_CHARS = 110;

    /**
     * Null while the dialog shows a single page, and set only when createTabs builds a folder for
     * several factories; page selection and change events are ignored while it is null.
     */
    protected SideTabFolder sideTabFolder;
    protected Shell parentShell;
    private FormToolkit toolkit;
    private IWelcomeDialogConfig dialogConfig;

    /**
     * Filled by subclasses in initFactories with each page's position in the factory list; pages
     * absent from the map cannot be selected, rebuilt or notified.
     */
    protected Map<StartupDialogWelcomePage, Integer> pageIndices = new HashMap<>();
    protected Composite contentComposite;
    /**
     * Kept in single-page mode so that recreatePage can rebuild the whole content from it.
     */
    private ITabFactory singleTabFactory;

    public AbstactSideTabDialog(Shell parentShell, IWelcomeDialogConfig dialogConfig) {
        super(parentShell);
        this.dialogConfig = dialogConfig;
    }

    public AbstactSideTabDialog(IShellProvider shellProvider, IWelcomeDialogConfig dialogConfig) {
        super(shellProvider);
        this.dialogConfig = dialogConfig;
    }

    @Override
    public int open() {
        // Resets the shared startup operation executor before every opening, not only the first.
        StartupPlugin.getDefault().getStartupOperationExecutor().reset();
        return super.open();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(StartupPlugin.getProductTitle());
        // Marks the shell so the e4 CSS engine leaves it unstyled; its colors are set through the
        // toolkit instead.
        newShell.setData("org.eclipse.e4.ui.css.disabled", Boolean.TRUE);
        // Escape cancels the dialog; MOD1+Return finishes the current wizard page
        newShell.addListener(SWT.Traverse, new Listener() {
            public void handleEvent(Event event) {
                if (event.detail == SWT.TRAVERSE_ESCAPE) {
                    handleEsc();
                    // Clearing detail and doit stops the default traversal, so Escape does nothing
                    // beyond the cancel.
                    event.detail = SWT.TRAVERSE_NONE;
                    event.doit = false;
                } else if (event.detail == SWT.TRAVERSE_RETURN) {
                    // MOD1 is Ctrl, or Command on macOS; a plain Return is left to the default
                    // traversal.
                    if ((event.stateMask & SWT.MOD1) > 0) {
                        WizardPageStackingController.getInstance().checkFinishCurrentPage();
                    }
                }
            }
        });

    }

    @Override
    protected Point getInitialSize() {
        // Measures the basic font through a temporary GC, which is disposed as soon as the metrics
        // have been read.
        GC gc = new GC(getShell());
        gc.setFont(FontProvider.getInstance().getBasicFont());
        FontMetrics fontMetrics = gc.getFontMetrics();
        gc.dispose();

        int width = Dialog.convertWidthInCharsToPixels(fontMetrics, WIDTH_CHARS);
        int height = Dialog.convertHeightInCharsToPixels(fontMetrics, HEIGHT_CHARS);

        // Two candidate sizes share the same ratio: p1 keeps the 110-character width and p2 keeps
        // the 36-line height. The taller one, which is also the wider, wins. For example, 770 by
        // 576 pixels gives p1 = (770, 631) and p2 = (702, 576), so p1 is used.
        Point p1 = new Point(width, (int) (width / RATIO));
        Point p2 = new Point((int) (height * RATIO), height);
        // Besides being returned here, the size is applied again after the current event, once the
        // shell exists on screen.
        Display.getCurrent().asyncExec(() -> getShell().setSize(p1.y > p2.y ? p1 : p2));
        return p1.y > p2.y ? p1 : p2;
    }

    @Override
    protected Control createContents(Composite parent) {
        // One toolkit serves every tab, and the dispose listener below releases it together with
        // contentComposite.
        toolkit = new FormToolkit(parent.getDisplay());
        toolkit.setBackground(ColorProvider.getInstance().getColor(ColorProvider.BACKGROUND));
        toolkit.getColors().setForeground(ColorProvider.getInstance().getColor(ColorProvider.GRAY_FG));
        toolkit.getHyperlinkGroup().setActiveForeground(ColorProvider.getInstance().getColor(ColorProvider.BLUE));
        toolkit.getHyperlinkGroup().setForeground(ColorProvider.getInstance().getColor(ColorProvider.GRAY_FG));

        contentComposite = toolkit.createComposite(parent);
        contentComposite.addListener(SWT.Dispose, e -> toolkit.dispose());
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        contentComposite.setLayout(layout);
        contentComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        contentComposite.setFont(parent.getFont());

        // initFactories must run before selectInitialPage, because it fills the pageIndices map
        // that selection reads.
        ITabFactory[] tabFactories = initFactories().toArray(new ITabFactory[0]);
        createTabs(contentComposite, tabFactories);

        selectInitialPage();
        return contentComposite;
    }

    protected void createTabs(Composite composite, ITabFactory[] tabFactories) {
        // One factory draws straight into the composite with no tab strip, and any folder from a
        // previous build is dropped; any other count, zero included, goes through a SideTabFolder.
        if (tabFactories.length == 1) {
            if (sideTabFolder != null) {
                sideTabFolder.dispose();
                sideTabFolder = null;
            }
            singleTabFactory = tabFactories[0];
            tabFactories[0].createContents(composite, toolkit);
        } else {
            if (sideTabFolder == null) {
                // Removes whatever a single-page build left behind before the folder takes over
                // the composite.
                Arrays.asList(composite.getChildren()).forEach(child -> child.dispose());

                sideTabFolder = new SideTabFolder(composite);
                GridDataFactory.fillDefaults().grab(true, true).applyTo(sideTabFolder);
                sideTabFolder.createTabs(toolkit, tabFactories);
            } else {
                // An existing folder is reused and its tabs are rebuilt from the new factories.
                sideTabFolder.recreateTabs(toolkit, tabFactories);
            }
        }
        composite.layout(true, true);
    }

    protected abstract List<ITabFactory> initFactories();

    /**
     * The page must be in pageIndices; for an absent page the null Integer is unboxed and a
     * NullPointerException is thrown.
     */
    public int getPageIdx(StartupDialogWelcomePage page) {
        return pageIndices.get(page);
    }

    public void selectPage(StartupDialogWelcomePage page) {
        Integer idx = pageIndices.get(page);
        if (idx != null && sideTabFolder != null) {
            sideTabFolder.select(idx);
        }
    }

    protected void selectInitialPage() {
        StartupDialogWelcomePage mainPage = dialogConfig.getMainPage();
        if (mainPage != null) {
            selectPage(mainPage);
        }
    }

    /**
     * Does nothing for pages without an index. In single-page mode every child is disposed and the
     * one remembered factory redraws everything, whichever page was named.
     */
    public void recreatePage(StartupDialogWelcomePage page) {
        Integer idx = pageIndices.get(page);
        if (idx != null) {
            if (sideTabFolder == null) {
                for (Control control : contentComposite.getChildren()) {
                    control.dispose();
                }
                singleTabFactory.createContents(contentComposite, toolkit);
                contentComposite.layout(true, true);
            } else {
                sideTabFolder.recreatePage(idx);
            }
        }
    }

    /**
     * Passes the page position and model property name to the folder; it is ignored in single-page
     * mode or for unknown pages.
     */
    public void firePageChanged(StartupDialogWelcomePage page, String modelPropertyName) {
        Integer idx = pageIndices.get(page);
        if (idx != null && sideTabFolder != null) {
            sideTabFolder.pageChanged(idx, modelPropertyName);
        }
    }

    public FormToolkit getToolkit() {
        return toolkit;
    }

    public SideTabFolder getSideTabFolder() {
        return sideTabFolder;
    }

    /**
     * Sets CANCEL before closing so that open() returns it; because handleEsc routes here,
     * subclasses that override cancel also handle Escape.
     */
    public void cancel() {
        setReturnCode(CANCEL);
        close();
    }

    public void handleEsc() {
        cancel();
    }

    public IWelcomeDialogConfig getDialogConfig() {
        return dialogConfig;
    }

}
