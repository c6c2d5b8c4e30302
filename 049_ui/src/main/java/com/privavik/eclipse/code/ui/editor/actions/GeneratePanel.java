/*
 * Adds a "Generate in Project" action to the panel for Angular projects. It shows a read-only list
 * of element kinds and a "Go" link that opens the matching new-element wizard from the workbench
 * registry. The last kind used is stored in instance preferences and preselected next time. From a
 * handler, the panel either reruns the stored kind at once, if "Remember selection" was ticked
 * earlier, or opens a small dialog with the same list and link. perform is the one exit point: it
 * saves preferences, disposes the container and closes the dialog before the wizard opens.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.core.projects.util.AngularProjectUtil;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.extensions.UIHelper;
import com.privavik.eclipse.code.ui.metrics.ControlPanelMetricsProvider;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.osgi.service.prefs.BackingStoreException;

public class GeneratePanel extends AbstractGenericPanel {

	/**
	 * Maps each label in the list to a new-wizard id. The linked map keeps insertion order, so the
	 * list runs Component to Service and index 0 is Component.
	 */
	private static Map<String, String> elementWizards = new LinkedHashMap<>();
	static {
		elementWizards.put("Component", "com.privavik.eclipse.code.angular.ui.newcomponent");
		elementWizards.put("Directive", "com.privavik.eclipse.code.angular.ui.newdirective");
		elementWizards.put("Guard", "com.privavik.eclipse.code.angular.ui.newguard");
		elementWizards.put("Module", "com.privavik.eclipse.code.angular.ui.newmodule");
		elementWizards.put("Pipe", "com.privavik.eclipse.code.angular.ui.newpipe");
		elementWizards.put("Service", "com.privavik.eclipse.code.angular.ui.newservice");
	}

	private static final String PREF_SELECTED_ELEMENT = "CONTROL_PANEL_Generate_element_selection";
	public static final String PREF_REMEMBER = "CONTROL_PANEL_Generate_element_remember";

	/**
	 * Holds the kind last run through Go, or the kind loaded from preferences. It is null until
	 * one of those happens, and then the list defaults to its first entry.
	 */
	private String lastSelection;

	/**
	 * Kept so perform can close the dialog when Go is clicked inside it. It stays null when the
	 * dialog was never opened.
	 */
	private ChooseElementDialog chooseElementDialog;

	/**
	 * Only the dialog creates this check box. It is null for the inline panel and disposed once
	 * the dialog closes.
	 */
	private Button rememberCheck;

	private IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui");

	public GeneratePanel() {
		super("Generate in Project", "generate-component");

		// Restores the kind picked in an earlier session; the value is null if none was ever
		// stored.
		lastSelection = prefs.get(PREF_SELECTED_ELEMENT, null);
	}

	@Override
	public boolean isVisible() {
		return AngularProjectUtil.isAngularProject(file.getProject());
	}

	@Override
	protected void inputChanged() {
		// do nothing
	}

	@Override
	protected String getIconID() {
		return "materialdesign:arrow-right-bold-hexagon-outline";
	}

	@Override
	protected void createActions(Composite mainComposite) {
		Composite actionsComposite = new Composite(mainComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).spacing(3, 0).applyTo(actionsComposite);
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(true, false).applyTo(actionsComposite);
		createComboAndLink(actionsComposite);
	}

	private void createComboAndLink(Composite parent) {
		Combo combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		for (String next : elementWizards.keySet()) {
			combo.add(next);
		}
		// A stored name is selected by its position in the list. With no stored name, index 0
		// (Component) is preselected.
		if (lastSelection != null) {
			combo.select(combo.indexOf(lastSelection));
		} else {
			combo.select(0);
		}

		combo.setFont(UIHelper.getInstance().getReducedFont());

		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(combo);

		// The callback reads this combo's own text, so the inline panel and the dialog each act on
		// their own list even though both are built here.
		StyledText link = createStyledLink(parent, "Go", () -> {
			lastSelection = combo.getText();
			perform(combo.getText());
		});
		link.setToolTipText("Generate new element");
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).applyTo(link);
	}

	private void perform(String selection) {
		ControlPanelMetricsProvider.record(getID());

		prefs.put(PREF_SELECTED_ELEMENT, selection);
		// This must be read before the dialog is closed below: closing disposes the check box, and
		// the guard would then skip it. The flag is only ever set here, never cleared.
		if (rememberCheck != null && !rememberCheck.isDisposed() && rememberCheck.getSelection()) {
			prefs.putBoolean(PREF_REMEMBER, true);
		}
		// A failed flush is logged and the wizard still opens.
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			CodeUI.getDefault().log(e);
		}

		// Both the panel container and the dialog are removed before the modal wizard opens.
		if (container != null) {
			container.dispose();
		}

		if (chooseElementDialog != null) {
			chooseElementDialog.close();
		}

		String wizardId = elementWizards.get(selection);
		openWizard(wizardId);
	}

	private void openWizard(String wizardId) {
		IWizardDescriptor descriptor = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(wizardId);
		try {
			// An id the registry does not know yields no descriptor, and no wizard opens.
			if (descriptor != null) {
				INewWizard wizard = (INewWizard) descriptor.createWizard();
				// The edited file is passed as the wizard's initial selection.
				wizard.init(PlatformUIUtil.getActiveWorkbench(), new StructuredSelection(file));
				WizardDialog wd = new WizardDialog(PlatformUIUtil.getActiveShell(), wizard);
				wd.setTitle(wizard.getWindowTitle());
				wd.open();
			}
		} catch (CoreException ex) {
			CodeUI.getDefault().log(ex);
		}
	}

	@Override
	public void executeByHandler() {
		// With remembering on and a known kind, the dialog is skipped and perform records the
		// metric itself. Otherwise the metric is recorded here when the dialog opens.
		if (prefs.getBoolean(PREF_REMEMBER, false) && lastSelection != null) {
			perform(lastSelection);
		} else {
			ControlPanelMetricsProvider.record(getID());
			chooseElementDialog = new ChooseElementDialog(PlatformUIUtil.getActiveShell());
			chooseElementDialog.open();
		}
	}

	/**
	 * This modal chooser has no OK/Cancel bar. The Go link is its only action, and perform closes
	 * it.
	 */
	private class ChooseElementDialog extends Dialog {

		protected ChooseElementDialog(Shell parentShell) {
			super(parentShell);
		}

		@Override
		protected void configureShell(Shell newShell) {
			newShell.setText("Choose element");
			super.configureShell(newShell);
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite mainComposite = new Composite(parent, SWT.NONE);
			// The grid has two columns: the label spans both, the list and Go link share the next
			// row, and the check box starts the row after that.
			GridLayoutFactory.fillDefaults().margins(10, 10).numColumns(2).applyTo(mainComposite);

			Label label = new Label(mainComposite, SWT.NONE);
			label.setText("Choose element to generate");
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).span(2, 1).applyTo(label);

			createComboAndLink(mainComposite);

			rememberCheck = new Button(mainComposite, SWT.CHECK);
			rememberCheck.setText("Remember selection");
			return mainComposite;
		}

		@Override
		protected Control createButtonBar(Composite parent) {
			return null; // no buttons
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			// no buttons
		}

	}

}
