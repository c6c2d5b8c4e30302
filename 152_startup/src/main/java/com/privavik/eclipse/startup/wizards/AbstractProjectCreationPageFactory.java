/*
 * Base class for welcome-dialog pages that create a project from a WST data model. initDataModel
 * builds the subclass's provider and model, wraps the model in a DataModelSynchHelper that binds
 * widgets to properties, and registers the page as a model listener, so it must run before any
 * widget is bound. Subclasses put each bound widget into propertyWidgetMapping. Once the user has
 * edited a field, every model event re-validates all mapped properties on the UI thread, tags and
 * marks the widgets, and sets the description label and the finish state. On finish,
 * scheduleCreationOperation hands the operation id and attributes to the plugin's executor.
 */
package com.privavik.eclipse.startup.wizards;

import com.privavik.eclipse.startup.StartupPlugin;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.operation.StartupOperation;
import com.privavik.eclipse.startup.operation.StartupOperationsExecutor;
import com.privavik.eclipse.startup.wizards.data.AbstractStartupDataModelProvider;
import com.privavik.eclipse.startup.wizards.data.INewProjectDataModelProperties;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.ide.ChooseWorkspaceData;
import org.eclipse.wst.common.frameworks.datamodel.DataModelEvent;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelListener;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelSynchHelper;

public abstract class AbstractProjectCreationPageFactory extends
		AbstractProjectPageFactory implements IDataModelListener,
		INewProjectDataModelProperties {

	/**
	 * Created in initDataModel and disposed by the dispose listener registered in the constructor.
	 */
	protected DataModelSynchHelper synchHelper;
	protected IDataModel model;
	protected AbstractStartupDataModelProvider provider;
	protected ChooseWorkspaceData launchWorkspaceData;
	/**
	 * Starts true so propertyChanged ignores events fired while the model is filled in by code;
	 * the synch helper's setProperty override clears it on the first widget-driven change, and no
	 * code here sets it back to true.
	 */
	protected boolean isModelNonUiChange = true;

	/**
	 * Keys are model property names and values are the bound widgets. Insertion order is kept, so
	 * the error shown is the one from the earliest registered widget.
	 */
	protected Map<String, Object> propertyWidgetMapping = new LinkedHashMap<String, Object>();

	// constructor
	public AbstractProjectCreationPageFactory(final Composite parent,
			AbstractWelcomeDialog hostDialog, String mainPageId) {
		super(parent, hostDialog, mainPageId);
		this.launchWorkspaceData = hostDialog.getLaunchData();
		// Ties the synch helper's lifetime to the parent composite; the null check covers pages
		// that never called initDataModel.
		parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (synchHelper != null)
					synchHelper.dispose();
			}
		});
	}

	public Map<String, Object> getPropertyWidgetMapping() {
		return propertyWidgetMapping;
	}

	@Override
	public void propertyChanged(final DataModelEvent event) {

		if (isModelNonUiChange)
			return;

		// The work is deferred to the UI thread because widgets may only be touched there. By the
		// time it runs the page may be gone, hence the disposal check on the label.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {

				if (titleDescLabel.isDisposed())
					return;

				String errorMsg = null;
				String warningMsg = null;
				// Every mapped property is validated, not only the one named in the event, so the
				// label reflects the whole page. For example, with an empty name (error) and a
				// version warning, the name error is shown and finishing is blocked.
				for (String propertyName : propertyWidgetMapping.keySet()) {
					IStatus status = provider.validate(propertyName);
					Object control = propertyWidgetMapping.get(propertyName);
					if (control != null && control instanceof Control
							&& !((Control) control).isDisposed()) {
						Control widget = (Control) control;
						widget.setData("validation_state", //$NON-NLS-1$
								Integer.valueOf(status.getSeverity()));
						widget.setData("validation_msg_data", //$NON-NLS-1$
								status.getMessage());
						// Reset on each pass so that only the widget holding the first error is
						// flagged as the page's error field.
						widget.setData("page_error_field", Boolean.FALSE); //$NON-NLS-1$
						if (status.getSeverity() == IStatus.ERROR) {
							if (errorMsg == null) {
								errorMsg = status.getMessage();
								widget.setData("page_error_field", Boolean.TRUE); //$NON-NLS-1$
							}
						} else if (status.getSeverity() == IStatus.WARNING) {
							if (warningMsg == null)
								warningMsg = status.getMessage();
						}
						refreshWidgetErrorMarker(widget);
					}
				}

				// Priority is error over warning over default. An error blocks finishing, a
				// warning is shown but still allows finishing, and with neither the original
				// description text returns.
				if (errorMsg != null) {
					titleDescLabel.setText(errorMsg);
					titleDescLabel.setForeground(ColorProvider.getInstance()
							.getColor("ERROR"));
					titleDescLabel.pack();
					setCanFinish(false);
				} else {
					if (warningMsg != null) {
						titleDescLabel.setText(warningMsg);
						titleDescLabel.setForeground(ColorProvider
								.getInstance().getColor(
										"YELLOW"));
						titleDescLabel.pack();
						setCanFinish(true);
					} else {
						titleDescLabel.setText(pageTitleDescText);
						titleDescLabel.setForeground(ColorProvider
								.getInstance().getColor(
										"WHITE_FG"));
						titleDescLabel.pack();
						setCanFinish(true);
					}
				}
			}
		});
	}

	/**
	 * Called once from initDataModel; the returned provider is also used directly for validation
	 * and list refreshes.
	 */
	protected abstract AbstractStartupDataModelProvider createDataModelProvider();

	protected void initDataModel() {
		provider = createDataModelProvider();
		model = DataModelFactory.createDataModel(provider);
		synchHelper = new DataModelSynchHelper(model) {
			@Override
			protected void setProperty(String propertyName, Object value) {
				// Only widget-driven sets go through this override, which is what switches
				// validation on in propertyChanged.
				isModelNonUiChange = false;
				super.setProperty(propertyName, value);
			}
		};
		// Registered after the synch helper exists, so both react to the same property changes.
		model.addListener(this);
	}

	public abstract StartupOperation getStartupOperation();

	/**
	 * Adds the progress message to the caller's map, sets the executor's title and icon, and
	 * schedules the operation by id. It does not run the operation; callers decide when to execute
	 * it.
	 */
	protected void scheduleCreationOperation(Map<String, Object> attributes) {
		attributes.put("PROGRESS_MESSAGE",
				getCreationProgressMessage());
		StartupOperationsExecutor startupOperationExecutor = StartupPlugin
				.getDefault().getStartupOperationExecutor();
		startupOperationExecutor.setProgressTitle(getProgressTitle());
		startupOperationExecutor.setProgressIconId(getProgressIconId());
		startupOperationExecutor.scheduleOperation(getStartupOperation().getId(),
				attributes);
	}

	protected String getCreationProgressMessage() {
		// For example, type "Angular" and name "demo" give "Creating Angular project demo".
		return MessageFormat.format("Creating {0} project {1}",
				getProjectTypeName(), getProjectName());
	}

	protected abstract String getProjectTypeName();

	protected abstract String getProjectName();

	protected String getProgressTitle() {
		return "Create";
	}

	protected String getProgressIconId() {
		return "fontawesome:home";
	}

	@Override
	public void refreshPage(String modelPropertyName) {
		// Any other property name is ignored. The reload is followed by a valid-values event so
		// the combo bound to the workspace list refreshes its items.
		if (modelPropertyName.equals("workspace_list")) {
			provider.fillWorkspaceList();
			provider.fireModelChange("workspace_list",
					DataModelEvent.VALID_VALUES_CHG);
		}
	}

	protected Text createProjectNameText(Composite contentComposite) {

		Text projectNameText = UIHelper.createTextbox(contentComposite,
				SWT.BORDER);
		// Fills the cell horizontally and spans two columns of the parent's grid, so it suits a
		// three-column layout with a label in the first column.
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.horizontalSpan = 2;
		data.widthHint = 250;
		projectNameText.setLayoutData(data);
		return projectNameText;
	}

}
