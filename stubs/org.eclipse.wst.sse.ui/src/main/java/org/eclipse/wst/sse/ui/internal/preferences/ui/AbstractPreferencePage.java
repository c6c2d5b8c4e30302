// Stand-in for WTP's structured source editing UI (org.eclipse.wst.sse.ui, not on Maven Central): the base of its source preference pages: builds groups, radio buttons and labels, loads and stores the values through the subclass's hooks, and revalidates on every change.
package org.eclipse.wst.sse.ui.internal.preferences.ui;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public abstract class AbstractPreferencePage extends PreferencePage implements ModifyListener, SelectionListener, IWorkbenchPreferencePage {

	public void init(IWorkbench workbench) {
	}

	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		return composite;
	}

	protected Group createGroup(Composite parent, int numColumns) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout(numColumns, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return group;
	}

	protected Button createRadioButton(Composite parent, String label) {
		Button button = new Button(parent, SWT.RADIO);
		button.setText(label);
		button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		button.addSelectionListener(this);
		return button;
	}

	protected Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.LEFT);
		label.setText(text);
		label.setLayoutData(new GridData());
		return label;
	}

	protected void setSize(Composite composite) {
		if (composite != null) {
			composite.layout(true);
		}
	}

	/** Fills the controls from the preferences (initializeValues), then validates and enables them. */
	protected void loadPreferences() {
		initializeValues();
		validateValues();
		enableValues();
	}

	protected void initializeValues() {
	}

	protected void storeValues() {
	}

	protected void validateValues() {
		setValid(true);
	}

	protected void enableValues() {
	}

	public boolean performOk() {
		storeValues();
		return true;
	}

	public void modifyText(ModifyEvent e) {
		validateValues();
		enableValues();
	}

	public void widgetSelected(SelectionEvent e) {
		validateValues();
		enableValues();
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}
}
