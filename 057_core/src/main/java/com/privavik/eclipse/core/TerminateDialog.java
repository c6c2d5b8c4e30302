/*
 * Shows a modal countdown dialog with a progress bar and a "Close now" button, then runs a close
 * action that by default closes the workbench. createCustomArea starts a self-rescheduling tick on
 * the display timer. The tick updates the bar and a seconds-left label until the timeout passes,
 * then calls close(). Because close() runs the action before closing the dialog, the timeout and
 * the button (which MessageDialog turns into close()) lead to the same action.
 */
package com.privavik.eclipse.core;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.PlatformUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * This dialog is used to indicate to the user that the workbench will be
 * terminated after a specified period of time.
 * 
 */
public class TerminateDialog extends MessageDialog {

  public static final int SHUTDOWN_WAIT_SECONDS = 4;
  private final static int TICK_INTERVAL_MS = 25;
  private final static int PROGRESS_MIN = 1;
  private final static int PROGRESS_MAX = 100;
  private String detailMessage;
  private final Runnable closeAction;
  private final int timeoutMillis;

  public TerminateDialog(Shell parentShell) {
    this(parentShell, defaultCloseAction());
  };

  public TerminateDialog(Shell parentShell, Runnable closeAction) {
    // The default timeout is SHUTDOWN_WAIT_SECONDS + 1, so five seconds.
    this(parentShell, PlatformUtil.isMobiOne() ? "MobiOne"
        : "MyEclipse is shutting down...", null, SHUTDOWN_WAIT_SECONDS + 1,
        closeAction);
  };

  public TerminateDialog(Shell parentShell, String dialogTitle,
      String detailMessage, int timeoutSeconds, Runnable closeAction) {
    super(parentShell, dialogTitle, null, "", NONE, new String[] { "Close now" }, 0);
    this.detailMessage = detailMessage;
    timeoutMillis = timeoutSeconds * 1000;
    // A null action falls back to closing the workbench, so close() always has an action to run.
    this.closeAction = closeAction != null ? closeAction
        : defaultCloseAction();
    // Drops system and primary modality and forces application modality with a tool-window style.
    setShellStyle((getShellStyle() & ~(SWT.SYSTEM_MODAL | SWT.PRIMARY_MODAL))
        | SWT.APPLICATION_MODAL | SWT.TOOL);
  }

  protected Control createCustomArea(Composite parent) {
    final Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(new GridLayout());
    composite.setLayoutData(new GridData(GridData.FILL_BOTH));

    Label label = new Label(composite, SWT.NULL);
    label.setText("Shutting down " + (PlatformUtil.isMobiOne()? "MobiOne" : "MyEclipse") + "...");
    label.setLayoutData(new GridData());

    final Display display = parent.getDisplay();

    final ProgressBar progressBar = new ProgressBar(composite, SWT.NONE);
    progressBar.setMinimum(PROGRESS_MIN);
    progressBar.setMaximum(PROGRESS_MAX);

    final long startTime = System.currentTimeMillis();

    progressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    final Label detailLabel = new Label(composite, SWT.NULL);
    GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
    gd.horizontalSpan = 2;
    detailLabel.setLayoutData(gd);

    // Tick the progress bar
    final Runnable tick = new Runnable() {
      public void run() {
        long time = System.currentTimeMillis();
        // With a zero timeout the first call lands here, so the division below never sees zero.
        if (time >= startTime + timeoutMillis) {
          close();
        } else {
          long elapsed = time - startTime;
          // Maps elapsed time linearly onto 1..100 with integer division; for the 5000 ms default
          // at 2500 ms elapsed, 1 + 99 * 2500 / 5000 = 1 + 49 = 50.
          long pos = PROGRESS_MIN + (PROGRESS_MAX - PROGRESS_MIN) * elapsed
              / timeoutMillis;
          // Rescheduling happens only while both widgets are alive, so the timer chain stops once
          // the dialog is disposed.
          if (detailLabel != null && !detailLabel.isDisposed()
              && progressBar != null && !progressBar.isDisposed()) {
            long remaining = timeoutMillis - elapsed;
            NumberFormat formatter = new DecimalFormat("#0.00");
            // For 2500 ms remaining this reads "2.50 seconds left".
            detailLabel.setText(formatter.format(remaining / 1000.0)
                + " seconds left");
            progressBar.setSelection((int) pos);
            display.timerExec(TICK_INTERVAL_MS, this);
          }
        }
      }
    };
    // The first tick runs inline and schedules the next one 25 ms later.
    tick.run();
    progressBar.setSelection(50);
    // The 50 shows only until that next tick, but the error state stays for the whole countdown.
    progressBar.setState(SWT.ERROR);

    return composite;
  }

  protected Control createButtonBar(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    // Starts at zero columns because Dialog.createButton adds a column to the parent's GridLayout
    // for each button it creates.
    GridLayoutFactory.fillDefaults().numColumns(0).equalWidth(true).applyTo(
        composite);
    GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER)
        .span(2, 1).applyTo(composite);
    composite.setFont(parent.getFont());
    createButtonsForButtonBar(composite);

    return composite;
  }

  /**
   * Create a dialog button with a bold font
   * 
   * @param parent
   *            the parent composite
   * @param id
   *            the ID of the button
   * @param label
   *            the button label
   * @param defaultButton
   *            indicates the default button
   * @return the created button
   */
  protected Button createButton(Composite parent, int id, String label,
      boolean defaultButton) {

    Button button = super.createButton(parent, id, label, defaultButton);
    FontData[] fontData = button.getFont().getFontData();
    fontData[0].setStyle(SWT.BOLD);
    // A new Font is a native resource the button does not own, so the listener disposes it
    // together with the button.
    final Font boldFont = new Font(button.getDisplay(), fontData);
    button.setFont(boldFont);
    button.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        boldFont.dispose();
      }
    });
    return button;
  }

  public boolean close() {
    // Runs before super.close(), so the action fires whether the timeout, the button or another
    // caller triggered the close.
    if (closeAction != null)
      closeAction.run();
    return super.close();
  }

  protected static Runnable defaultCloseAction() {
    return new Runnable() {
      public void run() {
        PlatformUIUtil.closeWorkbench();
      }
    };
  }

  /**
   * Execute this for testing UI : view
   * 
   * @param args
   */
  public static void main(String[] args) {
    // Standalone check of the layout; the close action only prints instead of closing a workbench.
    Shell main = new Shell(SWT.NONE);
    new TerminateDialog(main, "Trial expired", null, 5, new Runnable() {
      public void run() {
        System.out.println("Terminate!!!");
      }
    }).open();
  }
}
