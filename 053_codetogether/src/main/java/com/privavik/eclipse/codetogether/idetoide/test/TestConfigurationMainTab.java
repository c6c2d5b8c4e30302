/*
 * Provides the main tab of a launch configuration that runs one remote test, keeping the chosen
 * test's id under the "test.id" attribute. initializeFrom resolves the stored id through the
 * ClTestManager root and shows the test's label or an error. browseForTest replaces the choice
 * through a list dialog, and performApply writes the chosen id back. isValid repeats the lookup,
 * so the dialog accepts only ids that still resolve. The tab icon is created on first request and
 * released in dispose.
 */
package com.privavik.eclipse.codetogether.idetoide.test;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;
import com.privavik.eclipse.codetogether.webicons.IconColor;
import com.privavik.eclipse.codetogether.webicons.WebIcon;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.ListDialog;

public class TestConfigurationMainTab extends AbstractLaunchConfigurationTab {
	private Label label;
	private Button button;
	/**
	 * Test currently chosen in the tab: null until one is resolved from the configuration or
	 * picked in the dialog, and read by performApply.
	 */
	private TestElement targetTest;
	/**
	 * Flat layout without times, so both the tab label and the selection dialog show entries like
	 * "name - Parent/Child".
	 */
	private TestElementLabelProvider labelProvider = new TestElementLabelProvider(
			TestElementLabelProvider.LAYOUT_FLAT, false);
	private Image image;

	@Override
	public void createControl(Composite parent) {
		setMessage("Run tests remotely on the CodeTogether host.");
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new GridLayout(2, false));

		Label l = new Label(c, SWT.NONE);
		l.setText("Choose the test to be run remotely on the CodeTogether host:");
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).span(2, 1)
				.applyTo(l);

		label = new Label(c, SWT.NONE);
		label.setText("<No Test Specified>");
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER)
				.grab(true, false).applyTo(label);

		button = new Button(c, SWT.PUSH);
		button.setText("Select");
		// Makes the button 80 pixels wider than the width SWT computes for its caption.
		int width = button.computeSize(SWT.DEFAULT, SWT.DEFAULT).x + 80;
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(width, -1)
				.applyTo(button);
		button.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				browseForTest();
			}

		});

		setControl(c);
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		String text = "<No Test Specified>";
		String error = "Test not specified";

		// Cleared first so that a test chosen for a previously shown configuration is not carried
		// over when this one has no id or an unknown id.
		targetTest = null;
		try {
			String id = configuration.getAttribute("test.id", "");
			if (id.length() > 0) {
				TestElement test = ClTestManager.getInstance().getRoot().getTestByID(id);
				if (test == null) {
					text = "<Test Not Found>";
					error = "Test not found";
				}
				else {
					targetTest = test;
					text = labelProvider.getText(targetTest);
					error = null;
				}
			}
		} catch (CoreException e) {
			// On a read failure the label and error message keep their "not specified" defaults.
			CodeTogetherCore.log(e);
		}

		label.setText(text);
		setErrorMessage(error);
		// A configuration whose stored id is missing or no longer resolves is marked dirty.
		setDirty(!isValid(configuration));
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// With no resolved test the attribute is left as it was, so an unknown id stays stored.
		if (targetTest != null) {
			configuration.setAttribute("test.id", targetTest.getDefinition().id);
		}
	}

	@Override
	public String getName() {
		return "Remote Test";
	}

	@Override
	public Image getImage() {
		if (image != null)
			return image;
		return image = WebIcon.lookupByID("materialdesign:run", true).createImage(
				IconColor.blue, 14);
	}
	
	@Override
	public void dispose() {
		super.dispose();
		if (image != null) {
			image.dispose();
			image = null;
		}
	}

	@Override
	public boolean isValid(ILaunchConfiguration configuration) {
		try {
			String id = configuration.getAttribute("test.id", "");
			if (id.length() <= 0)
				return false;
			
			TestElement test = ClTestManager.getInstance().getRoot().getTestByID(id);
			if (test != null)
				return true;
		} catch (CoreException e) {}
		return false;
	}

	protected void browseForTest() {
		// An empty root means no tests are known, so a warning is shown instead of the dialog.
		if (ClTestManager.getInstance().getRoot().getChildren().isEmpty()) {
			MessageDialog.openWarning(PlatformUIUtil.getActiveShell(), "No Tests Available", 
					"Ensure that there is an active session with available tests.");
			return;
		}
		
		ListDialog dialog = new ListDialog(PlatformUIUtil.getActiveShell());
		dialog.setContentProvider(new TestSessionTableContentProvider(true));
		dialog.setLabelProvider(labelProvider);
		dialog.setAddCancelButton(true);
		dialog.setInput(ClTestManager.getInstance().getRoot());
		dialog.setTitle("Test Selection");
		dialog.setMessage("Choose a test to be invoked on the host:");
		dialog.setBlockOnOpen(true);
		// Preselects the current choice, so reopening the dialog starts from it.
		if (targetTest != null)
			dialog.setInitialSelections(new Object[] {targetTest});
		dialog.open();
		Object[] result = dialog.getResult();
		// getResult is null when the dialog is cancelled, and only the first selected element is
		// used.
		if (result != null && result.length > 0) {
			targetTest = (TestElement)result[0];
			String text = labelProvider.getText(targetTest);
			label.setText(text);
			setErrorMessage(null);
			setDirty(true);
			// Lets the launch dialog refresh its buttons and error display after the dirty state
			// changed.
			updateLaunchConfigurationDialog();
		}
	}
}
