package com.privavik.eclipse.code.ui.welcome.view;

/**
 * One step of a VisualProgress: its label, an optional second line, whether it is done, and how
 * far the way to it has come (0.0 to 1.0). Callers change the fields and redraw the progress.
 */
public class VisualStep {

	public String text;
	public String subtext;
	public boolean done;
	public double progress;

	public VisualStep(String text) {
		this.text = text;
	}
}
