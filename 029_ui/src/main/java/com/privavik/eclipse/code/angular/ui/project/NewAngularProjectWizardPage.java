/*
 * Builds the first page of the new Angular project wizard: a project name and location group,
 * version combos for Angular CLI, Node.js and NPM, a radio group choosing the initial contents, a
 * style extension combo and a working set group. Most controls are bound to properties of the
 * shared IDataModel through synchHelper, so user edits flow into the model that the page
 * validates. StyleListener watches the model and disables the style controls while the template
 * radio is chosen. A shell listener revalidates on reactivation while an error is shown, and the
 * page lets the user advance only once the model reports that CLI versions are loaded.
 */
package com.privavik.eclipse.code.angular.ui.project;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.dialogs.WorkingSetGroup;
import org.eclipse.wst.common.frameworks.datamodel.DataModelEvent;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelListener;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizardPage;
import org.eclipse.wst.common.frameworks.internal.ui.NewProjectGroup;

@SuppressWarnings("restriction")
public class NewAngularProjectWizardPage extends DataModelWizardPage {
	/**
	 * Keeps the style label and combo in step with the template choice; it is called once by hand
	 * for the initial state and afterwards on every model change.
	 */
	class StyleListener implements IDataModelListener {
		private IDataModel localModel;
		private Combo styleCombo;
		private Label styleLabel;

		public StyleListener(IDataModel model, Combo styleCombo,
				Label styleLabel) {
			this.localModel = model;
			this.styleCombo = styleCombo;
			this.styleLabel = styleLabel;
		}

		@Override
		public void propertyChanged(DataModelEvent event) {
			// The flag is read on every event but applied only when the changed property is
			// USE_TEMPLATE, so unrelated changes leave the enablement as it is.
			boolean useDefault = localModel
					.getBooleanProperty("IAngular2ProjectDataModelProperties.USE_TEMPLATE");
			if ("IAngular2ProjectDataModelProperties.USE_TEMPLATE".equals(event
					.getPropertyName())) {
				this.styleLabel.setEnabled(!useDefault);
				this.styleCombo.setEnabled(!useDefault);
			}
		}

	}

	/**
	 * Offered in this order; index 0 ("css") is the preselected default.
	 */
	private static final String[] STYLES = new String[] { "css", "scss", "sass",
			"less", "styl" };

	private WorkingSetGroup workingSetGroup;
	private Combo angularCLICombo;
	private Combo nodeCombo;
	/**
	 * Created with the page so that dispose removes the same instance that createTopLevelComposite
	 * added to the shell.
	 */
	private ShellActiveListener shellActiveListener = new ShellActiveListener();

	public NewAngularProjectWizardPage(IDataModel model) {
		super(model, "NewAngularProject");
		this.setTitle("Create Angular Project");
		this.setDescription("Create an Angular TypeScript Project using Angular CLI");
	}

	protected Composite createTopLevelComposite(Composite parent) {
		Composite con = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		con.setLayout(gridLayout);

		new NewProjectGroup(con, model);

		Composite mainComposite = new Composite(con, SWT.NONE);

		mainComposite.setLayout(new GridLayout(2, false));

		GridDataFactory.fillDefaults().grab(true, false)
				.applyTo(mainComposite);

		// Angular CLI version

		Label lbl = new Label(mainComposite, SWT.NONE);
		lbl.setText("Angular CLI version:");
		angularCLICombo = new Combo(mainComposite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false)
				.applyTo(angularCLICombo);

		// Node.js version
		lbl = new Label(mainComposite, SWT.NONE);
		lbl.setText("Node.js version:");
		nodeCombo = new Combo(mainComposite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(nodeCombo);

		synchHelper
				.synchCombo(
						nodeCombo,
						"INodejsProjectDataModelProperties.NODEJS_VERSION",
						new Control[0]);

		// NPM version
		lbl = new Label(mainComposite, SWT.NONE);
		lbl.setText("NPM version:");
		final Combo npmCombo = new Combo(mainComposite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(npmCombo);

		synchHelper.synchCombo(npmCombo,
				"INodejsProjectDataModelProperties.NPM_VERSION", new Control[0]);

		// The three radios below share one parent group, so SWT lets only one of them be selected
		// at a time.
		Group templateGroup = new Group(mainComposite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1)
				.applyTo(templateGroup);
		templateGroup.setLayout(new RowLayout(SWT.VERTICAL));
		templateGroup.setFont(mainComposite.getFont());
		templateGroup.setText("Initialize project contents with");

		Button applicationSwitch = new Button(templateGroup, SWT.RADIO);
		applicationSwitch.setText("New Angular application");
		synchHelper
				.synchRadio(
						applicationSwitch,
						"IAngular2ProjectDataModelProperties.INITIAL_APP",
						new Control[0]);
		Button templateSwitch = new Button(templateGroup, SWT.RADIO);
		templateSwitch
				.setToolTipText("Creates a starter Angular project using a custom QuizzManiac template.\nThis template uses Angular 4 and Angular Material, including sample\n components, pages and services.");
		templateSwitch.setText("Example application (QuizzManiac)");
		synchHelper
				.synchRadio(templateSwitch,
						"IAngular2ProjectDataModelProperties.USE_TEMPLATE",
						new Control[0]);
		Button emptySwitch = new Button(templateGroup, SWT.RADIO);
		emptySwitch
				.setToolTipText("Creates a starter Angular project using a custom QuizzManiac template.\nThis template uses Angular 4 and Angular Material, including sample\n components, pages and services.");
		emptySwitch
				.setText("No initial application (recommended for libraries)");
		synchHelper
				.synchRadio(emptySwitch,
						"IAngular2ProjectDataModelProperties.CONTENT_EMPTY",
						new Control[0]);

		Label styleLabel = new Label(mainComposite, SWT.NONE);
		styleLabel.setText("Style extension files: ");
		GridDataFactory.fillDefaults().applyTo(styleLabel);
		// Read-only, so the model can receive only one of the STYLES values, never typed text.
		Combo styleCombo = new Combo(mainComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		styleCombo.setItems(STYLES);
		styleCombo.select(0);
		GridDataFactory.fillDefaults().grab(true, false)
				.align(SWT.FILL, SWT.CENTER).applyTo(styleCombo);
		synchHelper.synchCombo(styleCombo,
				"IAngular2ProjectDataModelProperties.USER_EXTENSION_STYLE", null);

		StyleListener listener = new StyleListener(model, styleCombo,
				styleLabel);
		// apply the initial enablement of the style controls
		listener.propertyChanged(new DataModelEvent(model,
				"IAngular2ProjectDataModelProperties.USE_TEMPLATE",
				DataModelEvent.VALUE_CHG));

		// Registered after the manual call, so the initial enablement does not depend on a model
		// event arriving.
		model.addListener(listener);

		synchHelper
				.synchCombo(
						angularCLICombo,
						"IAngular2ProjectDataModelProperties.CLI_VERSION",
						new Control[] { emptySwitch });

		synchHelper
				.synchCombo(nodeCombo,
						"INodejsProjectDataModelProperties.NODEJS_VERSION",
						new Control[] { emptySwitch });

		// Requires the page to belong to a NewAngularProjectWizard, since the cast fails
		// otherwise; only resource working sets are offered.
		createWorkingSetGroup(con, ((NewAngularProjectWizard) getWizard())
				.getSelection(), new String[] { "org.eclipse.ui.resourceWorkingSetPage" });
		
		// Removed again in dispose; without that the shell would keep calling into a disposed
		// page.
		getShell().addShellListener(shellActiveListener);
		
		return con;
	}
	
	@Override
	protected String[] getValidationPropertyNames() {
		// Only these properties are validated by the page, so the template radio,
		// initial-application radio and style choice are not among them.
		return new String[] {
				"IProjectCreationPropertiesNew.PROJECT_NAME",
				"IProjectCreationPropertiesNew.PROJECT_LOCATION",
				
				"INodejsProjectDataModelProperties.NPM_VERSION",
				"INodejsProjectDataModelProperties.NODEJS_VERSION",
				
				"IAngular2ProjectDataModelProperties.CLI_VERSION",
				"AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS",
				"IAngular2ProjectDataModelProperties.CONTENT_EMPTY",
		};
	}

	/**
	 * The first call creates the group and every later call returns it unchanged, ignoring its
	 * arguments.
	 */
	public WorkingSetGroup createWorkingSetGroup(Composite composite,
			IStructuredSelection selection, String[] supportedWorkingSetTypes) {
		if (workingSetGroup != null) {
			return workingSetGroup;
		}
		workingSetGroup = new WorkingSetGroup(composite, selection,
				supportedWorkingSetTypes);
		return workingSetGroup;
	}

	public IWorkingSet[] getSelectedWorkingSets() {
		// Returns an empty array, not null, when the group was never created.
		return workingSetGroup == null ? new IWorkingSet[0]
				: workingSetGroup.getSelectedWorkingSets();
	}
	
	@Override
	public boolean canFlipToNextPage() {
		// Both the inherited checks and the CLI-versions flag must hold; if either fails the Next
		// button stays disabled.
		if (super.canFlipToNextPage() && isCLIVersionsLoaded()) {
			return true;
		}
		return false;
	}
	
	public boolean isCLIVersionsLoaded() {
		return model.getBooleanProperty("CLI_VERSIONS_LOADED");
	}
	
	@Override
	public void dispose() {
		// Detaches the listener added in createTopLevelComposite after the inherited disposal.
		super.dispose();
		getShell().removeShellListener(shellActiveListener);
	}
	
	private final class ShellActiveListener extends ShellAdapter {
		@Override
		public void shellActivated(ShellEvent e) {
			String errorMsg = getErrorMessage();
			// Revalidates only while an error is shown, so reactivating a valid page does no extra
			// validation.
			if (errorMsg != null) {
				validatePage();
			}
		}
	}
}
