/*
 * Writes traced network communication to a file, copies that file's absolute path to the system
 * clipboard as text, and shows the path in a dialog. When network tracing is off, it only shows a
 * dialog asking the user to start sniffing first, and no file is written.
 */
package com.privavik.eclipse.code.ui.command;

import com.privavik.eclipse.code.core.engine.TraceEvent;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;

public class DumpCommunicationsHandler extends AbstractHandler {

	public DumpCommunicationsHandler() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Display display = Display.getDefault();
		
		// Without tracing there is nothing recorded to save, so the branch stops here instead of
		// producing a file.
		if (!TraceEvent.shouldTraceNetwork()) {
			MessageBox dialog = new MessageBox(display.getActiveShell(), SWT.OK);
			dialog.setText("Logs are not traced");
			dialog.setMessage("Logs are not traced, press Sniff beforehand");
			dialog.open();
		} else {
			Clipboard cb = new Clipboard(display);
			// The returned File's absolute path is used twice, once for the clipboard and once for
			// the dialog.
			File savedTo = TraceEvent.saveCommunicationsFileAndClear();
			TextTransfer textTransfer = TextTransfer.getInstance();
			cb.setContents(new Object[] { savedTo.getAbsolutePath() }, new Transfer[] { textTransfer });
			// The Clipboard is created per run and disposed right after use, so no SWT resource is
			// held between runs.
			cb.dispose();
			MessageBox dialog = new MessageBox(display.getActiveShell(), SWT.OK);
			dialog.setText("Logs saved");
			dialog.setMessage("Logs were saved to\n" + savedTo.getAbsolutePath());
			dialog.open();
		}
		return null;
	}
}
