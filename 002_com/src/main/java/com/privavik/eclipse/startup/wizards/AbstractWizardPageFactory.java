/*
 * Holds the shared state of a wizard page that is one layer in a StackLayout-managed parent: the
 * host dialog, its form toolkit, the page's root composite and the title description label.
 * Subclasses create pageComposite in createContents and then set isPageContentCreated.
 * drawRedBorder installs a paint listener for a control, and refreshWidgetErrorMarker makes that
 * listener run again after the control's PAGE_ERROR_FIELD data changes.
 */
package com.privavik.eclipse.startup.wizards;

import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * abstract class for all wizard page factories
 */

public abstract class AbstractWizardPageFactory implements IBaseWizardPageFactory {
    protected Composite pageComposite;
    protected StackLayout parentLayout;
    protected Composite parentControl;
    protected FormToolkit toolkit;
    protected boolean isPageContentCreated = false;
    protected AbstractWelcomeDialog hostDialog;
    protected static final String VALIDATION_STATE = "validation_state"; //$NON-NLS-1$
    protected static final String VALIDATION_MSG_DATA = "validation_msg_data"; //$NON-NLS-1$
    protected static final String PAGE_ERROR_FIELD = "page_error_field"; //$NON-NLS-1$
    protected Label titleDescLabel;
    protected String pageTitleDescText = "";
    protected String mainPageId;
    /**
     * Copied from the host dialog in the constructor; subclasses use it to decide whether to build
     * workspace controls.
     */
    protected boolean isLoadedFromCustomStartupDialog = true;

    /**
     * @param parent a parent for a control hierarchy
     */
    public AbstractWizardPageFactory(Composite parent, AbstractWelcomeDialog hostDialog, String mainPageId) {
        this.hostDialog = hostDialog;
        this.isLoadedFromCustomStartupDialog = hostDialog.isCustomStartupDialog();
        this.mainPageId = mainPageId;
        this.toolkit = hostDialog.getToolkit();
        this.parentControl = parent;
        // The parent must already use a StackLayout; any other layout makes this cast throw
        // ClassCastException.
        this.parentLayout = (StackLayout) parentControl.getLayout();
    }

    @Override
    public String getMainWizardPageId() {
        return mainPageId;
    }

    @Override
    public Composite getPageControl() {
        return pageComposite;
    }

    @Override
    public StackLayout getParentLayout() {
        return parentLayout;
    }

    @Override
    public Composite getParentControl() {
        return parentControl;
    }

    @Override
    public boolean isPageContentCreated() {
        return isPageContentCreated;
    }

    /**
     * Redraws the parent rather than the control, because the parent's paint listener draws the
     * error frame around the control's bounds. A null or disposed control is skipped.
     */
    protected void refreshWidgetErrorMarker(Control control) {
        if (control != null && !control.isDisposed()) {
            control.getParent().redraw();
        }
    }

    @Override
    public void refreshPage(String modelPropertyName) {
    }

    protected void drawRedBorder(Control cont) {
        final Control control = cont;
        // The listener is added to the parent, so calling this twice for the same control adds two
        // listeners.
        cont.getParent().addPaintListener(new PaintListener() {

            @Override
            public void paintControl(PaintEvent e) {
                GC gc = e.gc;
                Color red = ColorProvider.getInstance().getColor("ERROR"); //$NON-NLS-1$
                boolean isPageErrorField = false;
                // Only a Boolean true stored under PAGE_ERROR_FIELD selects red. Missing data
                // counts as no error.
                if (control instanceof Scrollable
                        && ((Scrollable) control).getData(AbstractWizardPageFactory.PAGE_ERROR_FIELD) != null)
                    isPageErrorField = (Boolean) ((Scrollable) control).getData(AbstractWizardPageFactory.PAGE_ERROR_FIELD);
                if (isPageErrorField) {
                    gc.setBackground(red);
                } else {
                    // Filling with the parent's background erases a frame left over from an
                    // earlier error paint.
                    gc.setBackground(cont.getParent().getBackground());
                }
                Rectangle rect = control.getBounds();
                // Grows the control's bounds by 2 pixels on each side, so (10, 20, 100, 24)
                // becomes (8, 18, 104, 28). The control paints over its own area, so only a
                // 2-pixel frame stays visible.
                Rectangle rect1 = new Rectangle(rect.x - 2, rect.y - 2, rect.width + 4, rect.height + 4);
                gc.setLineStyle(SWT.LINE_SOLID);
                gc.fillRectangle(rect1);

            }
        });
    }

    public boolean isLoadedFromCustomStartupDialog() {
        return isLoadedFromCustomStartupDialog;
    }
}
