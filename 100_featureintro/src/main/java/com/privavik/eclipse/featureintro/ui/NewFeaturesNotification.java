/*
 * Shows a borderless popup that does not take focus, announcing the product's new features and
 * offering a View button. JFace drives the lifecycle in order: configureShell derives the padding
 * from a measured sample text, createContents lays out the header, button and description using
 * that padding, and constrainShellSize places the popup at the bottom right. constrainShellSize
 * then attaches a listener to the parent shell, which repositions the popup when the parent moves
 * or resizes and disposes it when the parent goes away. Pressing View schedules
 * ShowNewFeaturesJob, disposes the popup and detaches the listener, and close() detaches it as
 * well.
 */
package com.privavik.eclipse.featureintro.ui;

import com.privavik.eclipse.featureintro.FeatureIntroConfig;
import com.privavik.eclipse.featureintro.ShowNewFeaturesJob;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

public class NewFeaturesNotification extends Window {

    /**
     * The listener is registered on the parent shell in constrainShellSize and keeps the popup
     * pinned to the parent's bottom-right corner.
     */
    private final class ParentShellListener implements ControlListener,
            DisposeListener {

        public void controlResized(ControlEvent e) {
            positionPopup();
        }

        public void controlMoved(ControlEvent e) {
            positionPopup();
        }

        /**
         * If the parent is disposed, this tears down the popup shell too. Any failure, such as the
         * shell already being gone, is swallowed.
         */
        public void widgetDisposed(DisposeEvent e) {
            // just in case
            try {
                getShell().dispose();
            } catch (Throwable e1) {
            }
        }

    }

    private FeatureIntroConfig config;

    /**
     * This stays null until constrainShellSize registers it, so both removal paths check for null
     * first.
     */
    private ParentShellListener parentShellListener;

    /**
     * Pixel unit for margins, gaps, button sizing and the description wrap width. It is zero until
     * configureShell has run.
     */
    private int padding;

    /**
     * Each popup creates its own font in createContents and disposes it together with the content
     * composite.
     */
    private Font fontHeader;

    private FeatureIntroButton button;

    public NewFeaturesNotification(Shell parentShell,
            FeatureIntroConfig config) {
        super(parentShell);
        this.config = config;
    }

    @Override
    protected int getShellStyle() {
        // NO_FOCUS stops the popup from taking keyboard focus, NO_TRIM removes the title bar and
        // border, and TOOL makes it a tool window.
        return SWT.NO_FOCUS | SWT.NO_TRIM | SWT.TOOL;
    }

    /**
     * Uses two columns: the labels go on the left and the button on the right. Gaps are half the
     * padding with integer division, so padding 21 gives 21px margins and 10px gaps.
     */
    private GridLayout createGridLayout() {
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = padding;
        layout.marginHeight = padding;
        layout.horizontalSpacing = padding / 2;
        layout.verticalSpacing = padding / 2;
        return layout;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);

        // Measuring with the shell's own font makes the padding grow and shrink with the system
        // font size.
        GC gc = new GC(newShell);
        try {
            gc.setFont(newShell.getFont());

            try {
                // Advanced graphics can be unsupported, in which case the call throws. The
                // exception is ignored and the measurement goes ahead without antialiasing.
                gc.setAdvanced(true);
                gc.setTextAntialias(SWT.ON);
            } catch (Exception e) {
                // ignore
            }

            // padding derived from the width of a sample text
            padding = gc.textExtent("aAcdqcrTwLoMe").x / 4;

        } finally {
            // The GC holds a native resource, so it is released even if measuring fails.
            gc.dispose();
        }

    }

    @Override
    protected Control createContents(Composite parent) {
        // create the top level composite for the dialog
        Composite composite = new Composite(parent, SWT.NULL);
        composite.setLayout(createGridLayout());
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite.setLayoutData(gd);

        composite.setBackground(config.getBackgroundColor());

        // The header font copies the name of the composite's first FontData and scales its height
        // by 1.4, truncated: 10pt becomes 14pt and 9pt becomes 12. Style NONE drops any bold or
        // italic.
        FontData fd = composite.getFont().getFontData()[0];
        fontHeader = new Font(parent.getDisplay(), fd.getName(),
                (int) (fd.getHeight() * 1.4), SWT.NONE);
        // The font is native, so it is disposed when the composite goes away with the shell.
        composite.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                fontHeader.dispose();
            }
        });
        // Create the label for the pop-up.
        Label l1 = new Label(composite, SWT.LEFT);
        l1.setBackground(config.getBackgroundColor());
        l1.setText("New in " + config.getProduct() + " "
                + config.getProductVersion());
        l1.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        l1.setFont(fontHeader);
        l1.setForeground(config.getTextColor());

        // The button gets the id "viewfeatures" and 1.8 times the padding, truncated to an int;
        // padding 20 passes 36.
        button = new FeatureIntroButton("viewfeatures", composite, config,
                (int) (padding * 1.8), true);
        button.setText("View");
        button.setForeground(config.getTextColor());
        button.setBackground(config.getBackgroundColor());
        button.setFont(fontHeader);
        // The button spans one column and two rows, so it sits beside both labels, and it grabs
        // the spare horizontal space.
        gd = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 2);
        button.setLayoutData(gd);
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The job is only scheduled, so the popup closes at once without waiting for it to
                // run.
                new ShowNewFeaturesJob(config).schedule();
                getShell().dispose();
                // Disposing the shell directly skips close(), so the parent listener is removed
                // here as well. Otherwise later parent moves or disposal would still reach this
                // popup.
                if (parentShellListener != null
                        && getParentShell() != null) {
                    getParentShell().removeControlListener(
                            parentShellListener);
                    getParentShell().removeDisposeListener(
                            parentShellListener);
                }
            }
        });

        Label l2 = new Label(composite, SWT.WRAP);
        l2.setBackground(config.getBackgroundColor());
        l2.setText("Take 30 seconds to learn about awesome new capabilities in "
                + config.getProduct() + "!");
        l2.setForeground(config.getTextColor());
        gd = new GridData(SWT.LEFT, SWT.TOP, true, false);
        // With SWT.WRAP, this hint sets the line width, so padding 20 wraps the description at
        // 260px.
        gd.widthHint = 13 * padding;
        l2.setLayoutData(gd);

        config.applyStyle(composite);

        return composite;
    }

    @Override
    public boolean close() {
        // The listener is removed before super.close() disposes the shell.
        if (parentShellListener != null && getParentShell() != null) {
            getParentShell().removeControlListener(parentShellListener);
            getParentShell().removeDisposeListener(parentShellListener);
        }
        return super.close();
    }

    /**
     * Lets callers react to View presses alongside the built-in handler. createContents must have
     * run first, because button is null until then.
     */
    public void addSelectionListener(SelectionListener l) {
        button.addSelectionListener(l);
    }

    public void removeSelectionListener(SelectionListener l) {
        button.removeSelectionListener(l);
    }

    @Override
    protected void handleShellCloseEvent() {
        super.handleShellCloseEvent();
        // Closing through the shell's close event leaves a return code of -1, which is neither
        // Window.OK nor Window.CANCEL.
        setReturnCode(-1);
    }

    @Override
    protected void constrainShellSize() {
        // The superclass has already fitted the shell, so positionPopup works with the final size
        // before the parent listener is attached.
        super.constrainShellSize();
        positionPopup();
        if (getParentShell() != null) {
            this.parentShellListener = new ParentShellListener();
            getParentShell().addControlListener(parentShellListener);
            getParentShell().addDisposeListener(parentShellListener);
        }
    }

    /**
     * Position the pop-up near the bottom right of the shell's monitor client
     * area, or the bottom right of its current parent if there is one.
     */
    public void positionPopup() {
        Shell shell = getShell();
        Shell parentShell = getParentShell();
        Rectangle constrainTo;
        int yOffset = 0;
        int xOffset = 0;
        // A visible parent is used as the frame. xOffset is half the difference between the
        // parent's bounds and client widths, and yOffset is 30 more than that. A width of 1016
        // with a client width of 1000 gives xOffset 8 and yOffset 38.
        if (parentShell != null && parentShell.isVisible()) {
            constrainTo = parentShell.getBounds();
            xOffset = (parentShell.getBounds().width - parentShell
                    .getClientArea().width) / 2;
            yOffset = 30 + xOffset;
        } else {
            // Work out the monitor's client area
            constrainTo = getPrimaryClientArea();
        }
        // The popup is placed at the right edge minus its width, 10 and xOffset, and at the bottom
        // minus its height, 8 and yOffset. A parent at x 0 and 1016 wide with a 300-wide popup and
        // xOffset 8 gives x = 698.
        Point shellSize = shell.getSize();

        // Bottom right
        shell.setLocation(constrainTo.x + constrainTo.width - shellSize.x - 10
                - xOffset, constrainTo.y + constrainTo.height - shellSize.y - 8
                - yOffset);
    }

    private Rectangle getPrimaryClientArea() {
        // Uses the monitor the popup shell is on, and falls back to the whole display's client
        // area when no monitor is reported.
        Monitor primaryMonitor = getShell().getMonitor();
        return primaryMonitor != null ? primaryMonitor.getClientArea()
                : getShell().getDisplay().getClientArea();
    }
}
