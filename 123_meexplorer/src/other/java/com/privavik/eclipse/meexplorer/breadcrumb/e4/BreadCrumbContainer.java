/*
 * Hosts the breadcrumb viewer inside an e4 tool control that the model manager places in the main
 * toolbar trim. The widget is built only when the control has the expected element id, belongs to
 * a window with an IWorkbenchWindow, and is not inside the legacy "BreadCrumbTrim" bar. It does
 * not hide or recreate itself; its width follows the visible tag on its tool control model, read
 * during each layout. A context menu runs the toggle command, and destroy disposes whatever was
 * created.
 */
package com.privavik.eclipse.meexplorer.breadcrumb.e4;

import com.privavik.eclipse.meexplorer.MEExplorerPlugin;
import com.privavik.eclipse.meexplorer.Messages;
import com.privavik.eclipse.meexplorer.breadcrumb.BreadCrumbUtil;
import com.privavik.eclipse.meexplorer.breadcrumb.MEBreadCrumbViewer;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimBar;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MToolControl;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Using LWT in order to have a blank layer
 *
 */
public class BreadCrumbContainer {

    @Inject
    EModelService modelService;

    private MEBreadCrumbViewer breadcrumb;
    private Composite main;
    private Composite upper;
    private IWorkbenchWindow window;
    private MToolControl breadcrumbCtrl;

    public BreadCrumbContainer() {
    }

    /**
     * Injected by the e4 renderer with the parent composite and the tool control model; any early
     * return leaves every widget field null, which destroy tolerates.
     */
    @PostConstruct
    void createWidget(Composite parent, MToolControl toolControl) {
        breadcrumbCtrl = toolControl;
        //Make sure that we do the creation of the control only on the supported
        //location: trim
        MWindow mwindow = modelService.getTopLevelWindowFor(toolControl);
        // Acts as a null check: a control with no top-level window gets no workbench window, so
        // the later check on window returns without building anything.
        if (mwindow instanceof MWindow) {
            window = (IWorkbenchWindow) mwindow.getContext().get(IWorkbenchWindow.class);
            //Check if the toolcontrol is in the legacy breadcrumb trim
            MUIElement element = modelService.getContainer(toolControl);
            if (element instanceof MTrimBar
                    && "BreadCrumbTrim".equals(((MTrimBar) element)
                            .getElementId())) {
                return;
            }
        }
        if (window == null || !toolControl.getElementId().equals(BreadCrumbModelManager.BREADCRUMB_TOOLCONTROL_ID)) {
            return;
        }
        createBreadCrumbWidget(parent);
    }

    private void createBreadCrumbWidget(Composite parent) {
        // An empty composite that always reports a zero size, so it takes no room in the trim
        // layout.
        upper = new Composite(parent, SWT.NONE) {
            @Override
            public Point computeSize(int wHint, int hHint, boolean flushCache) {
                return new Point(0, 0);
            }
        };
        upper.setSize(0, 0);

        main = new Composite(parent, SWT.BORDER) {
            @Override
            public Point computeSize(int wHint, int hHint, boolean flushCache) {
                // The size depends on the tag read here, so adding or removing the tag and laying
                // out the parent again shows or hides the breadcrumb without rebuilding it. For
                // example, a tagged control measures 2000 wide at its natural height; an untagged
                // one measures 0 wide.
                boolean toggleState = BreadCrumbModelManager.getInstance().getIsBreadcrumbVisible(breadcrumbCtrl);
                if (toggleState) {
                    return new Point(2000, super.computeSize(wHint, hHint, flushCache).y);
                }
                return new Point(0, super.computeSize(wHint, hHint, flushCache).y);
            }
        };

        main.setLayout(new GridLayout(1, false));
        createContextMenu(main);

        // The viewer gets the tool control model, and its container fills the single grid column,
        // left-aligned and vertically centred.
        breadcrumb = new MEBreadCrumbViewer(window, breadcrumbCtrl, main, 0);
        breadcrumb.getContainer().setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
        // Registers main as the model's widget; the manager's toggle casts this widget to Control
        // and lays out its parent.
        breadcrumbCtrl.setWidget(main);
        parent.layout(true);
    }

    private void createContextMenu(Composite main) {
        Menu popupMenu = new Menu(main);
        MenuItem newItem = new MenuItem(popupMenu, SWT.NONE);
        newItem.setText(Messages.Breadcrumb_toggle_hide_label);
        main.setMenu(popupMenu);
        newItem.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                try {
                    // Runs the same toggle command as elsewhere, with an empty event; any failure
                    // is logged as an error rather than propagated to the menu.
                    BreadCrumbUtil.getToggleBreadCrumbCommand().executeWithChecks(new ExecutionEvent());
                } catch (Exception ex) {
                    MEExplorerPlugin.getDefault().log("Failed to hide the breadcrumb toolbar", ex, IStatus.ERROR); //$NON-NLS-1$
                }
            }
        });
    }

    /**
     * The breadcrumb is disposed before its host composite main, and upper is disposed last.
     */
    @PreDestroy
    void destroy() {
        if (breadcrumb != null) breadcrumb.dispose();
        if (main != null) main.dispose();
        if (upper != null) upper.dispose();
    }
}
