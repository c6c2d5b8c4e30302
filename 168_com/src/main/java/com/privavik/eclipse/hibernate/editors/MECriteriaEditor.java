package com.privavik.eclipse.hibernate.editors;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.hibernate.action.MEExecuteHQLAction;
import com.privavik.eclipse.hibernate.ui.HQLEditorComboContributionItem;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.hibernate.eclipse.criteriaeditor.CriteriaEditor;

/**
 * Customized criteria editor.<br>
 * Opens user in Hibernate perspective (may prompt first).
 */
public class MECriteriaEditor extends CriteriaEditor {

	public static final String ID = "com.privavik.eclipse.hibernate.editors.mecriteriaeditor"; //$NON-NLS-1$

	// widgets
	private HQLEditorComboContributionItem configCombo;

	// actions
	private MEExecuteHQLAction executeCriteriaAction;


	/**
	 * Creates the coolbar from code
	 * 
	 * @param parent
	 */
	protected void createToolbar(Composite parent) {

		Object[] parts = MEHQLEditor.createMEToolbar(parent, this);
		
		// The order of parts is fixed by MEHQLEditor.createMEToolbar: index 0 is the execute
		// action and index 1 is the configuration combo. Reordering that array breaks these casts.
		executeCriteriaAction = (MEExecuteHQLAction) parts[0];
		configCombo = (HQLEditorComboContributionItem) parts[1];
	}


	@Override
	protected void createActions() {
		super.createActions();

		// The action is registered as "ExecuteCriteria". The field stays null until createToolbar
		// has run.
		setAction("ExecuteCriteria", executeCriteriaAction); //$NON-NLS-1$
	}

	/**
	 * Enables the execute action when there is a query and a console
	 * configuration is selected
	 */
	protected void updateExecButton() {
		executeCriteriaAction
				.setEnabled(getQueryString().trim().length() > 0
						&& getConsoleConfigurationName().length() != 0);
	}
	
	/**
	 * Returns the name of the console configuration selected in the combo
	 */
	public String getConsoleConfigurationName() {
		return configCombo.getCombo().getText();
	}


	/**
	 * Changes context so the editor can be clearly identified. This allows
	 * for proper binding of Execute Action triggers
	 */
	protected void initializeKeyBindingScopes() {
		setKeyBindingScopes(new String[] { "com.privavik.org.hibernate.eclipse.console.criteria" }); //$NON-NLS-1$
	}

	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		super.init(site, input);
    	vU.A__111164asdfae2342fa(true);
    	// The key matches the criteria group on the preference page. The switch is queued, so init
    	// returns before any prompt appears.
    	MEHQLEditor.switchToHibernatePerspective("switchperspective_criteria"); //$NON-NLS-1$
	}
}
