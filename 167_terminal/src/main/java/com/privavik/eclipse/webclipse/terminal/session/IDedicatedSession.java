/*
 * Declares a terminal session that runs command lists under an identifier. Commands run either
 * blocking through invokeAndWaitFor or asynchronously through invoke, whose callback reports
 * completion or cancellation. The session can also be turned into an interactive session.
 */
package com.privavik.eclipse.webclipse.terminal.session;

import com.privavik.eclipse.webclipse.terminal.ITerminalCommand;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface IDedicatedSession extends ITerminalSession {

	String getIdentifier();

	void writeToTerminal(String message);

	IStatus invokeAndWaitFor(List<? extends ITerminalCommand> commands, IProgressMonitor monitor);

	IInteractiveSession convertToInteractive();

	void invoke(String title, List<? extends ITerminalCommand> commands, IDedicatedSessionCallback callback);

	boolean isConvertedToInteractive();

	void asyncConvertToInteractive();

	interface IDedicatedSessionCallback {

		void done(IDedicatedSession session, IStatus status);

		void canceled();
	}

}
