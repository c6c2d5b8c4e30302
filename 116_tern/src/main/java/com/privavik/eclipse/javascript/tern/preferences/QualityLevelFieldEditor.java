package com.privavik.eclipse.javascript.tern.preferences;

import org.eclipse.jface.preference.ScaleFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The "Performance vs Quality" scale of the Tern performance page, between a "Performance" and a "Quality" label:
 * 0 favours speed, 2 the quality of the completion proposals, 1 (the page's default) is between them. The page reads
 * and writes the scale's value itself.
 */
public class QualityLevelFieldEditor extends ScaleFieldEditor {

	/** labelText: the text left of the scale; null for "Performance". */
	public QualityLevelFieldEditor(Composite parent, String labelText) {
		super("qualityLevel", labelText != null ? labelText : "Performance", parent, 0, 2, 1, 1);
	}

	@Override
	public int getNumberOfControls() {
		return 3;
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		super.doFillIntoGrid(parent, numColumns - 1);
		new Label(parent, SWT.NONE).setText("Quality");
	}

	@Override
	protected void adjustForNumColumns(int numColumns) {
		super.adjustForNumColumns(numColumns - 1);
	}
}
