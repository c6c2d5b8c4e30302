/*
 * Asks for one new list entry in a modal dialog whose only button is OK, disabled until the text
 * is acceptable. Each edit copies the text into pattern and revalidates, and callers read
 * getPattern after open returns OK. The label shows the caller's message, or a built-in glob
 * explanation when the message is null or blank.
 */
package com.privavik.eclipse.code.ui.preferences.controls;

import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ListSettingControlDialog extends Dialog {

	private String pattern;
	private Text patternText;
	private Set<String> existingPatterns;
	private String message;

	protected ListSettingControlDialog(Shell parentShell, Set<String> patterns, String message) {
		super(parentShell);
		this.existingPatterns = patterns;
		this.message = message;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = new Composite(parent, SWT.BORDER);

		GridLayout layout = GridLayoutFactory.fillDefaults().create();
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		layout.horizontalSpacing = 10;
		container.setLayout(layout);
		container.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		Label desc = new Label(container, SWT.WRAP);
		if (message != null && !message.trim().isEmpty()) {
			desc.setText(message);
		} else {
			desc.setText("Enter a glob pattern or file/folder name for excluding. " //$NON-NLS-1$
					+ "Allowed wildcards are '*', '?' and '**'. " //$NON-NLS-1$
					+ "Examples: 'src/app/**/*.ts', 'src/**.ts' "); //$NON-NLS-1$
		}
		
		// The 400-pixel width hint gives the wrapping label a width to wrap at instead of growing
		// into one long line.
		GridDataFactory.fillDefaults().grab(true, true).hint(400, SWT.DEFAULT).applyTo(desc);

		patternText = new Text(container, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(patternText);

		patternText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				pattern = patternText.getText();
				getButton(OK).setEnabled(validate());
			}
		});
		return container;
	}

	private boolean validate() {
		// The set test is exact and untrimmed: with existing {a}, input " a" is accepted, while
		// "a" and whitespace-only text are refused.
		if (pattern == null || pattern.trim().isEmpty()
				|| existingPatterns.contains(pattern)) {
			return false;
		}
		return true;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK starts disabled because the field starts empty, which validate refuses.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true).setEnabled(false);
	}

	public String getPattern() {
		return pattern;
	}
}
