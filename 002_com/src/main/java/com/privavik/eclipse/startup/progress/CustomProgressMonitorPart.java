/*
 * Implements an Eclipse progress monitor as an SWT composite that holds a task label above a
 * CustomProgressBar. Most monitor calls go through updateUI. It runs the change at once on the
 * display thread and queues it with asyncExec from any other thread, so progress can be reported
 * from background threads. The task, subtask and override names are shared state that taskLabel
 * combines into the label text. Subclasses can reshape the display by overriding createTopLabel,
 * updateLabel and taskLabel.
 */
package com.privavik.eclipse.startup.progress;

import com.privavik.eclipse.startup.dialogs.custom.FontProvider;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.internal.StartupThreading;

public class CustomProgressMonitorPart extends Composite implements IProgressMonitor {

    protected Label label;

    /**
     * When this is non-null it replaces the task and subtask text in the label.
     */
    protected String overrideName;

    protected String taskName;

    protected String subTaskName;

    protected CustomProgressBar progressIndicator;

    public CustomProgressMonitorPart(Composite parent, FormToolkit toolkit) {
        super(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 10;
        setLayout(layout);
        
        // The label must exist before its font metrics are read below. A subclass override of this
        // call runs inside this constructor, before the subclass's own fields are assigned.
        createTopLabel(toolkit);
        
        GC gc = new GC(label);
        FontMetrics fontMetrics = gc.getFontMetrics();
        gc.dispose();
        // The bar is at least 20 pixels high, or taller if the label font's line height is larger.
        int progressIndicatorHeight = Math.max(20, fontMetrics.getHeight());

        progressIndicator = new CustomProgressBar(this);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = false;
        gridData.verticalAlignment = GridData.CENTER;
        gridData.heightHint = progressIndicatorHeight;
        progressIndicator.setLayoutData(gridData);
        toolkit.adapt(progressIndicator);
    }

    /**
     * Creates the label with a height hint equal to its font's line height, with a minimum of 20
     * pixels. The GC is disposed as soon as the metrics have been read.
     */
    protected void createTopLabel(FormToolkit toolkit) {
        label = toolkit.createLabel(this, "", SWT.LEFT);
        label.setFont(FontProvider.getInstance().getFont("SUBTITLE_FONT"));

        GC gc = new GC(label);
        FontMetrics fontMetrics = gc.getFontMetrics();
        gc.dispose();
        
        GridDataFactory.fillDefaults().grab(true, false).hint(0, Math.max(fontMetrics.getHeight(), 20)).applyTo(label);
    }

    /**
     * Clears earlier state through done(), then sets the new task and an empty subtask before
     * restarting the bar with totalWork.
     */
    public void beginTask(final String name, final int totalWork) {
        updateUI(() -> {
            done();
            this.taskName = name;
            subTaskName = "";
            updateLabel();
            progressIndicator.beginTask(totalWork);
        });
    }

    @Override
    public void setFont(Font font) {
        updateUI(() -> {
            super.setFont(font);
            label.setFont(font);
            progressIndicator.setFont(font);
        });
    }
    
    /**
     * Fills the bar to its maximum before resetting it to an empty range, and clears the label and
     * subtask; the task name is kept.
     */
    @Override
    public void done() {
        updateUI(() -> {
            label.setText("");
            subTaskName = "";
            progressIndicator.sendRemainingWork();
            progressIndicator.done();
        });
    }

    public void internalWorked(final double work) {
        updateUI(() -> progressIndicator.worked(work));
    }

    /**
     * Cancellation is not tracked: isCanceled always returns false and setCanceled does nothing.
     */
    public boolean isCanceled() {
        return false;
    }

    public void setCanceled(boolean value) {

    }

    public void setTaskName(String name) {
        updateUI(() -> {
            this.taskName = name;
            updateLabel();
        });
    }

    public void subTask(String name) {
        updateUI(() -> {
            this.subTaskName = name;
            updateLabel();
        });
    }

    protected void updateLabel() {
        updateUI(() -> {
            String text = taskLabel();
            label.setText(text);
            label.update();
        });
    }

    /**
     * An override name wins. Otherwise the result is the task and subtask joined through the JFace
     * "Set_SubTask" message, or whichever of the two is non-empty, or an empty string.
     */
    protected String taskLabel() {
        if (overrideName != null)
            return escapeMetaCharacters(overrideName);
        boolean hasTask = taskName != null && taskName.length() > 0;
        boolean hasSubtask = subTaskName != null && subTaskName.length() > 0;
        if (hasTask) {
            if (hasSubtask) {
                return escapeMetaCharacters(
                        JFaceResources.format("Set_SubTask", new Object[] { taskName, subTaskName })); //$NON-NLS-1$
            }
            return escapeMetaCharacters(taskName);
        }
        if (hasSubtask)
            return escapeMetaCharacters(subTaskName);
        return ""; //$NON-NLS-1$
    }

    /**
     * Doubles every '&' so SWT labels show it literally instead of reading it as a mnemonic
     * marker; for example "A&B" becomes "A&&B". Null and strings without '&' are returned
     * unchanged.
     */
    protected static String escapeMetaCharacters(String in) {
        if (in != null && in.indexOf('&') >= 0) {
            int length = in.length();
            StringBuffer out = new StringBuffer(length + 1);
            for (int i = 0; i < length; i++) {
                char c = in.charAt(i);
                if (c == '&') {
                    out.append("&&"); //$NON-NLS-1$
                } else {
                    out.append(c);
                }
            }
            return out.toString();
        }
        return in;
    }

    /**
     * The integer work widens to double and takes the same path as internalWorked.
     */
    public void worked(int work) {
        internalWorked(work);
    }

    /**
     * Does nothing once this part is disposed. On the display thread the runnable runs
     * synchronously; from any other thread it is wrapped in a StartupThreading runnable and queued
     * with asyncExec, so it runs later.
     */
    protected void updateUI(Runnable r) {
        if (isDisposed())
            return;
        Display display = getDisplay();
        if (Thread.currentThread() == display.getThread()) {
            r.run();
        } else {
			StartupThreading.StartupRunnable startupRunnable = new StartupThreading.StartupRunnable() {
				
				@Override
				public void runWithException() throws Throwable {
					r.run();
				}
            };
            display.asyncExec(startupRunnable);
        }
    }

    public String getOverrideName() {
        return overrideName;
    }

    /**
     * The label refresh is skipped when the label does not exist yet or has been disposed.
     */
    public void setOverrideName(String overrideName) {
        this.overrideName = overrideName;
        if (label != null && !label.isDisposed())
            updateLabel();
    }
}
