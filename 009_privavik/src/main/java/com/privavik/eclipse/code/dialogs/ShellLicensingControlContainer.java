/*
 * Hosts licensing content in a dialog shell and sizes the shell around it. Each showContent call
 * first checks the license: any status other than ERROR disposes the shell and queues the success
 * callback, and otherwise the content is shown and the shell is laid out again. The first layout
 * fits and centers the shell, and later layouts only grow it.
 */
package com.privavik.eclipse.code.dialogs;

import com.privavik.eclipse.code.LicenseChecker;
import com.privavik.eclipse.code.controls.ContainerMode;
import com.privavik.eclipse.code.controls.ControlContainer;
import com.privavik.eclipse.code.controls.IControlProvider;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ShellLicensingControlContainer extends ControlContainer implements IShellControlContainer {
    /**
     * Minimum width in average characters, turned into pixels with the parent's font metrics in
     * the constructor.
     */
    private static final int MIN_WIDTH_CHARS = 60;
    protected int minWidth = -1;

    private Runnable onSuccess;
    private ContainerMode containerMode;
    /**
     * Set once success is handled, because the shell is disposed by then and later content must
     * not be shown in it.
     */
    private boolean contentScheduled = false;

    private Shell shell;

    public ShellLicensingControlContainer(Composite parent, Runnable onSuccess, ContainerMode containerMode) {
        super(parent);
        this.shell = parent.getShell();
        this.onSuccess = onSuccess;
        this.containerMode = containerMode;
        PixelConverter pixelConverter = new PixelConverter(parent);
        this.minWidth = pixelConverter.convertWidthInCharsToPixels(MIN_WIDTH_CHARS);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.privavik.eclipse.code.controls.ControlContainer#showContent(com.
     * privavik.eclipse.code.controls.IControlProvider)
     */
    @Override
    public void showContent(IControlProvider provider) {
        if (contentScheduled) {
            return;
        }

        if (onSuccess != null) {
            // OK, INFO, WARNING and CANCEL all count as success here; only ERROR keeps the dialog
            // open.
            if (LicenseChecker.getLicenseStatus().getSeverity() != IStatus.ERROR) {
                contentScheduled = true;
                // asyncExec delays the callback until after the current event, so it runs only
                // after the shell has been disposed.
                getShell().getDisplay().asyncExec(() -> onSuccess.run());
                getShell().dispose();
                return;
            }
        }

        super.showContent(provider);

        // Shell size is recomputed after every content swap, because the new provider may need
        // more room.
        relayout();
    }

    /*
     * (non-Javadoc)
     * @see
     * com.privavik.eclipse.code.controls.ControlContainer#relayout()
     */
    @Override
    public void relayout() {
        Shell shell = getControl().getShell();
        shell.layout(true, true);
        Point oldSize = shell.getSize();
        // Passing -1 for both hints asks for the preferred size, with the shell's cached layout
        // data flushed.
        Point newSize = shell.computeSize(-1, -1, true);

        if (firstLayout) {
            // initial layout -- use control size
            shell.setSize(newSize);

            // center the shell on the shell parent (if any)
            Shell parentShell = (Shell) shell.getParent();
            if (null != parentShell) {
                Rectangle bounds = parentShell.getBounds();
                // Centers on the parent. For a parent at x=100 with width 800 and a shell width of
                // 400, x = 100 + (800-400)/2 = 300. A shell wider than its parent gets a negative
                // offset and sits left of the parent.
                shell.setLocation((int) (bounds.x + (bounds.width - newSize.x) / 2),
                        (int) (bounds.y + (bounds.height - newSize.y) / 2));
            }
            firstLayout = false;
        } else {
            // never shrink, and enforce minimum width
            newSize.x = Math.max(oldSize.x, Math.max(newSize.x, minWidth));
            newSize.y = Math.max(oldSize.y, newSize.y);

            shell.setSize(newSize);
        }
    }

    @Override
    public Shell getShell() {
        return shell;
    }

    /**
     * Declared here but set at construction, so the first relayout takes the fit-and-center
     * branch.
     */
    private boolean firstLayout = true;

    /*
     * (non-Javadoc)
     * @see
     * com.privavik.eclipse.code.controls.IControlContainer#getContainerMode()
     */
    @Override
    public ContainerMode getContainerMode() {
        return containerMode;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.privavik.eclipse.code.controls.IControlContainer#getOnSuccessRunnable
     * ()
     */
    @Override
    public Runnable getOnSuccessRunnable() {
        return onSuccess;
    }

}
