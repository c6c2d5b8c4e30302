package com.privavik.eclipse.webclipse.terminal.internal.connector;

import com.privavik.eclipse.webclipse.terminal.TerminalPlugin;
import com.privavik.eclipse.webclipse.terminal.internal.contributor.EnvironmentCustomizations;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalControl;
import org.eclipse.tm.internal.terminal.provisional.api.TerminalState;
import org.eclipse.tm.terminal.view.core.interfaces.ITerminalServiceOutputStreamMonitorListener;

/**
 * Runs bash for one terminal (or shows a process that is already running) and carries its output
 * to the terminal and what is typed to its input. An interactive shell reads an rc file made from
 * the contributors' customizations; its prompt sets the terminal title to
 * "WSIDLE&lt;exit value&gt;:&lt;directory&gt;", and each command it runs sets the title to the
 * command, the prompt's own commands starting with "echo TPStart". A non-interactive shell runs
 * the arguments as one command line, with the same rc file as BASH_ENV.
 */
public class BashConnector extends AbstractTerminalPlusConnector {

	/** The shell is started the same way on every platform, so its titles always come. */
	public static final boolean USE_WINDOWS_CREATOR_FALLBACK = false;

	private final ConnectorSettings settings;
	private volatile Process process;
	private OutputStream toProcess;

	public BashConnector(ConnectorSettings settings) {
		this.settings = settings;
	}

	@Override
	protected Process getProcess() {
		return process;
	}

	@Override
	public void connect(ITerminalControl control) {
		super.connect(control);
		control.setState(TerminalState.CONNECTING);
		try {
			if (settings.getProcess() != null) {
				process = settings.getProcess();
			} else {
				if (settings.isPrintCommand() && !settings.isInteractive())
					write(("> " + String.join(" ", settings.getArguments()) + "\r\n").getBytes(charset()), -1); //$NON-NLS-1$ //$NON-NLS-2$
				process = buildProcess().start();
			}
		} catch (IOException e) {
			TerminalPlugin.getDefault().log(e);
			write(String.valueOf(e.getMessage()).getBytes(charset()), -1);
			control.setState(TerminalState.CLOSED);
			return;
		}
		toProcess = process.getOutputStream();
		control.setState(TerminalState.CONNECTED);
		Thread reader = new Thread(this::pump, "Terminal output: " + settings.getTitle()); //$NON-NLS-1$
		reader.setDaemon(true);
		reader.start();
	}

	ProcessBuilder buildProcess() throws IOException {
		List<String> command = new ArrayList<String>();
		command.add(BashConnectorService.getInstance().getShell());
		File rc = writeRCFile();
		ProcessBuilder builder = new ProcessBuilder(command);
		Map<String, String> env = builder.environment();
		if (!settings.isMergeWithNativeEnvironment())
			env.clear();
		env.putAll(settings.getBaseEnvironment());
		settings.getCustomizations().updateEnvironment(env, true);
		if (settings.isInteractive()) {
			command.add("--rcfile"); //$NON-NLS-1$
			command.add(rc.getAbsolutePath());
			command.add("-i"); //$NON-NLS-1$
		} else {
			env.put("BASH_ENV", rc.getAbsolutePath()); //$NON-NLS-1$
			command.add("-c"); //$NON-NLS-1$
			command.add(String.join(" ", settings.getArguments())); //$NON-NLS-1$
		}
		if (settings.getWorkingDir() != null)
			builder.directory(new File(settings.getWorkingDir()));
		builder.redirectErrorStream(true);
		return builder;
	}

	/** The rc file: the user's ~/.bashrc (interactive shells), then aliases, completion scripts, added lines and prompt. */
	File writeRCFile() throws IOException {
		EnvironmentCustomizations c = settings.getCustomizations();
		StringBuilder rc = new StringBuilder();
		// BASH_ENV would be read again by every script the command runs.
		rc.append("unset BASH_ENV\n"); //$NON-NLS-1$
		if (settings.isInteractive())
			rc.append("[ -f ~/.bashrc ] && . ~/.bashrc\n"); //$NON-NLS-1$
		for (Map.Entry<String, String> alias : c.getBashAliases().entrySet())
			rc.append("alias ").append(alias.getKey()).append("=").append(quote(alias.getValue())).append('\n'); //$NON-NLS-1$ //$NON-NLS-2$
		for (File script : c.getBashCompletionScripts())
			rc.append(". ").append(quote(script.getAbsolutePath())).append('\n'); //$NON-NLS-1$
		for (String line : c.getLinesToAddToRCScript())
			rc.append(line).append('\n');
		if (settings.isInteractive()) {
			rc.append("PS1=").append(quote(c.getPromptAdditions() + "\\w\\$ ")).append('\n'); //$NON-NLS-1$ //$NON-NLS-2$
			rc.append("PROMPT_COMMAND='echo TPStart >/dev/null; printf \"\\033]0;WSIDLE%s:%s\\007\" \"$__tp_ec\" \"$PWD\"'\n"); //$NON-NLS-1$
			rc.append("trap '__tp_s=$?; if [[ $BASH_COMMAND == \"echo TPStart\"* ]]; then __tp_ec=$__tp_s; fi; printf \"\\033]0;%s\\007\" \"$BASH_COMMAND\"' DEBUG\n"); //$NON-NLS-1$
		}
		File file = File.createTempFile("terminal", ".bashrc"); //$NON-NLS-1$ //$NON-NLS-2$
		file.deleteOnExit();
		Files.write(file.toPath(), rc.toString().getBytes(charset()));
		return file;
	}

	private static String quote(String s) {
		return "'" + s.replace("'", "'\\''") + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	private Charset charset() {
		return Charset.forName(settings.getEncoding());
	}

	/** Carries the process output to the terminal and the listeners, then closes the terminal. */
	private void pump() {
		byte[] buf = new byte[4096];
		try (InputStream in = process.getInputStream()) {
			int n;
			while ((n = in.read(buf)) > 0) {
				write(buf, n);
				for (ITerminalServiceOutputStreamMonitorListener l : settings.getStdOutListeners())
					l.onContentReadFromStream(buf, n);
			}
			process.waitFor();
		} catch (IOException e) {
			// the stream was closed
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		fControl.setState(TerminalState.CLOSED);
	}

	/** Writes to the terminal, turning each line feed into carriage return and line feed. */
	private void write(byte[] data, int length) {
		String text = new String(data, 0, length < 0 ? data.length : length, charset());
		text = text.replace("\r\n", "\n").replace("\n", "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		try {
			fControl.getRemoteToTerminalOutputStream().write(text.getBytes(charset()));
		} catch (IOException e) {
			// the terminal is gone
		}
	}

	@Override
	protected void doDisconnect() {
		destroyProcess();
	}

	/**
	 * The shell has no terminal device, so what is typed is shown here and Enter becomes a line
	 * feed.
	 */
	@Override
	public OutputStream getTerminalToRemoteStream() {
		return new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				if (toProcess == null)
					return;
				String text = new String(b, off, len, charset()).replace('\r', '\n');
				BashConnector.this.write(text.getBytes(charset()), -1);
				toProcess.write(text.getBytes(charset()));
				toProcess.flush();
			}
		};
	}
}
