package com.privavik.eclipse.code.core.engine.model;

/**
 * How the engine shows a task's terminal: whether the command is echoed and the terminal takes
 * focus, when the terminal is revealed, which panel it runs in, and whether the panel tells that
 * it will be reused once the task ends.
 */
public class ViperTaskPresentationOptions {

	public enum ViperRevealKind {
		ALWAYS
	}

	public enum ViperPanelKind {
		DEDICATED, NEW
	}

	private final boolean echo;
	private final boolean focus;
	private final ViperRevealKind reveal;
	private final ViperPanelKind panel;
	private final boolean showReuseMessage;

	public ViperTaskPresentationOptions(boolean echo, boolean focus, ViperRevealKind reveal, ViperPanelKind panel) {
		this(echo, focus, reveal, panel, false);
	}

	public ViperTaskPresentationOptions(boolean echo, boolean focus, ViperRevealKind reveal, ViperPanelKind panel,
			boolean showReuseMessage) {
		this.echo = echo;
		this.focus = focus;
		this.reveal = reveal;
		this.panel = panel;
		this.showReuseMessage = showReuseMessage;
	}
}
