/*
 * Builds and positions an SWT shell that reports an engine process failure, then shows it once
 * open() is called. showError is the entry point: on the UI thread it waits until the workbench
 * and an active shell exist, asks ErrorDetection for a known cause, and picks a constructor from
 * the result. The first constructor shows the raw exit value and output. The second shows the
 * detected message, the error text and a command to run, plus a button that restarts the engine.
 * Both constructors end in showDialog, which sizes and centres the shell, and each of their
 * buttons disposes it.
 */
package com.privavik.eclipse.code.ui.dialogs;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public class EngineLaunchDialog {
	
	/**
	 * The one shell built by either constructor; each button disposes it, after which it cannot be
	 * opened again.
	 */
	private Shell dialog;
	
	/**
	 * Used when no known cause is detected: exitValue and output fill the read-only text area and
	 * the live chat message.
	 */
	public EngineLaunchDialog(int exitValue, String output) {

		// May be null; showDialog then centres on the primary monitor instead of the parent.
		Shell parentShell = PlatformUIUtil.getActiveShell();
		dialog = new Shell( parentShell, SWT.DIALOG_TRIM | SWT.RESIZE );
		dialog.setText("CodeMix Engine Failure");
        dialog.setFont(JFaceResources.getDialogFont());
        dialog.setLayout(GridLayoutFactory.fillDefaults().margins(10,10).spacing(10,10).create());

		Label label = new Label( dialog, SWT.WRAP);
		label.setText("Whoops, the CodeMix engine has crashed and is important to CodeMix's functionality. "
				+ "Hopefully the error below helps, if not, our CodeMix core developers can assist "
				+ "getting you back up and going. Anything we learn about why it is failing can help others too!");
		// The 350 px width hint makes the wrapping label break its lines instead of widening the
		// shell.
		label.setLayoutData(GridDataFactory.fillDefaults().hint(350, SWT.DEFAULT).create());
		
		Link link = new Link( dialog, SWT.NONE);
		link.setLayoutData( GridDataFactory.fillDefaults().hint(350,SWT.DEFAULT).create());
		link.setText("<a>Troubleshooting the Engine</a>");
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PlatformUIUtil.openLink("https://support.example/forums/topic/troubleshooting-codemix-engine-issues");
			}
		});
		
		Text text = new Text( dialog, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		text.setText( generateMessage(exitValue, output ));
		// Only the text area grabs extra space, so resizing the shell grows the error output while
		// the label and link keep their hinted width.
		text.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(350, 150).create());
		text.setEditable(false);
		
		Composite buttonsComp = new Composite( dialog, SWT.NONE );
		// Right-aligns the button row inside the dialog's full width.
		GridDataFactory.fillDefaults().align(SWT.END,  SWT.CENTER).grab(true, false).applyTo(buttonsComp);
		GridLayoutFactory.fillDefaults().margins(0,0).numColumns(2).applyTo(buttonsComp);
		
		Button liveChatButton = new Button( buttonsComp, SWT.FLAT );
		liveChatButton.setLayoutData( GridDataFactory.fillDefaults().grab(false,  false).align( SWT.END, SWT.FILL).create());
		liveChatButton.setText("Start a Live Chat");
		liveChatButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Hands the formatted exit value and output to the chat, then closes the dialog.
				CodeUI.getDefault().startLiveChat("CodeMix Engine Couldn't Start", generateThreadMessage(exitValue, output) );
				dialog.dispose();
			}
		});
		
		Button close = new Button( buttonsComp, SWT.FLAT );
		close.setText("Close");
		close.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				dialog.dispose();
			}
		});
		// Close gets its preferred width plus 20 px, so a 60 px button becomes 80 px wide.
		int xHint = close.computeSize(SWT.DEFAULT, SWT.DEFAULT).x + 20;
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.END,  SWT.FILL).hint(xHint, SWT.DEFAULT).applyTo(close);
		
		// Only sizes and positions the shell; the caller must still call open().
		showDialog( parentShell );
	}
	
	/**
	 * Used when ErrorDetection found a known cause: recovery.message heads the dialog,
	 * recovery.error is the captured output and recovery.recovery is the command the user should
	 * run.
	 */
	public EngineLaunchDialog( ErrorDetection.ErrorRecovery recovery ) {

		Shell parentShell = PlatformUIUtil.getActiveShell();
		dialog = new Shell( parentShell, SWT.DIALOG_TRIM | SWT.RESIZE );
		dialog.setText("CodeMix Engine Failure");
        dialog.setFont(JFaceResources.getDialogFont());
        dialog.setLayout(GridLayoutFactory.fillDefaults().margins(10,10).spacing(10,10).create());

		Label label = new Label( dialog, SWT.WRAP);
		label.setText(recovery.message);
		label.setLayoutData(GridDataFactory.fillDefaults().hint(350, SWT.DEFAULT).create());
		
		Link link = new Link( dialog, SWT.NONE);
		link.setLayoutData( GridDataFactory.fillDefaults().hint(350,SWT.DEFAULT).create());
		link.setText("<a>Troubleshooting the Engine</a>");
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PlatformUIUtil.openLink("https://support.example/forums/topic/troubleshooting-codemix-engine-issues");
			}
		});
		
		Text text = new Text( dialog, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		text.setText(recovery.error);
		text.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(350, 80).create());
		text.setEditable(false);

		// Reuses the label and text variables for a second pair of widgets; the first pair stays
		// in the shell.
		label = new Label( dialog, SWT.WRAP);
		label.setText("Run the following in a command shell then click Restart Engine");
		label.setLayoutData(GridDataFactory.fillDefaults().hint(350, SWT.DEFAULT).create());
		
		text = new Text( dialog, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		text.setText(recovery.recovery);
		text.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(350, 60).create());
		text.setEditable(false);

		Composite buttonsComp = new Composite( dialog, SWT.NONE );
		GridDataFactory.fillDefaults().align(SWT.END,  SWT.CENTER).grab(true, false).applyTo(buttonsComp);
		// Three columns put Restart Engine, Live Chat and Close in one row.
		GridLayoutFactory.fillDefaults().margins(0,0).numColumns(3).applyTo(buttonsComp);
		
		Button restartEngine = new Button( buttonsComp, SWT.FLAT );
		restartEngine.setLayoutData( GridDataFactory.fillDefaults().grab(false,  false).align( SWT.END, SWT.FILL).create());
		restartEngine.setText("Restart Engine");
		restartEngine.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// The restart runs in a background system job so the UI thread is not blocked; the
				// dialog is disposed at once, without waiting for the restart to finish.
				Job job = new Job("Restart Engine") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						EngineService.getEngine().forceRestart();
						return Status.OK_STATUS;
					}
				};
				job.setSystem(true);
				job.schedule();
				dialog.dispose();
			}
		});
		
		Button liveChatButton = new Button( buttonsComp, SWT.FLAT );
		liveChatButton.setLayoutData( GridDataFactory.fillDefaults().grab(false,  false).align( SWT.END, SWT.FILL).create());
		liveChatButton.setText("Live Chat");
		liveChatButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				CodeUI.getDefault().startLiveChat("CodeMix Engine Couldn't Start", generateThreadMessage(recovery.exitValue, recovery.error) );
				dialog.dispose();
			}
		});
		
		Button close = new Button( buttonsComp, SWT.FLAT );
		close.setText("Close");
		close.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				dialog.dispose();
			}
		});
		int xHint = close.computeSize(SWT.DEFAULT, SWT.DEFAULT).x + 20;
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.END,  SWT.FILL).hint(xHint, SWT.DEFAULT).applyTo(close);
		
		showDialog( parentShell );
	}

	/**
	 * Packs the shell to its preferred size, then centres it on the chosen bounds. For example,
	 * parent x=100 and width=1000 with a 400 px wide shell gives x = 100 + (1000-400)/2 = 400.
	 * Display.getCurrent() needs the UI thread, which holds when the dialog is reached through
	 * showError.
	 */
	private void showDialog(Shell parentShell) {
		dialog.pack();
		Point s = dialog.getSize();
		Rectangle bounds;
		if( parentShell != null ) {
			bounds = parentShell.getBounds();
		} else {
			bounds = Display.getCurrent().getPrimaryMonitor().getBounds();
		}

		dialog.setLocation(bounds.x + ( bounds.width - s.x ) / 2, bounds.y + ( bounds.height - s.y ) / 2);
	}
	
	/**
	 * For example, exitValue 1 and output "boom" give "Engine process exited unexpectedly [1]", a
	 * newline, then "boom"; a null output is appended as the text "null".
	 */
	private String generateMessage(int exitValue, String output) {
		StringBuffer sb = new StringBuffer();
		sb.append("Engine process exited unexpectedly [").append( exitValue ).append("]\n");
		sb.append( output );
		
		return sb.toString();
	}

	/**
	 * Builds the chat body: three blank lines and a dashed separator, then the exit value, then
	 * the output wrapped in triple-backtick fences. The output starts right after the opening
	 * fence, on the same line.
	 */
	private String generateThreadMessage(int exitValue, String output) {
		StringBuffer sb = new StringBuffer();
		sb.append("\n\n\n -------------------");
		sb.append("\n").append( "Engine process exited with value: ").append( exitValue ).append("\n```").append( output ).append("\n```");
		
		return sb.toString();
	}
	
	/**
	 * Call after construction; it shows the shell that showDialog has already positioned.
	 */
	public void open() {
		dialog.open();
	}
	
	/**
	 * All widget work is deferred to a UIJob, so it runs on the UI thread.
	 */
	public static void showError( int exitValue, String output ) {
		new UIJob( "Engine Failure") {
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				// Until the workbench is running and a shell is active, the job reschedules itself
				// 100 ms later and returns OK, retrying without limit.
				if( !PlatformUI.isWorkbenchRunning() || PlatformUIUtil.getActiveShell() == null ) {
					this.schedule(100);
				} else {
					// A non-null recovery selects the guided dialog; null falls back to the raw
					// output dialog.
					ErrorDetection.ErrorRecovery recovery = ErrorDetection.detect(exitValue, output);
					if( recovery != null ) {
						new EngineLaunchDialog( recovery ).open();
					} else {
						new EngineLaunchDialog( exitValue, output ).open();
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}
}
