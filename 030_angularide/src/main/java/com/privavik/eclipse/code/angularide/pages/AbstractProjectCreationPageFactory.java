/*
 * Base for welcome-dialog project pages that bind SWT widgets to a WST data model and schedule
 * project creation. initDataModel builds the provider, the model and a DataModelSynchHelper, then
 * registers this page as the model listener. Subclasses fill propertyWidgetMapping with property
 * names and their controls. After the first widget-driven edit, each model event revalidates every
 * mapped property on the UI thread, marks the controls and shows the first error or warning in the
 * header. scheduleCreationOperation hands the data map to the startup executor with the subclass's
 * operation id.
 */
package com.privavik.eclipse.code.angularide.pages;

import com.privavik.eclipse.code.angularide.wizards.model.AbstractStartupDataModelProvider;
import com.privavik.eclipse.code.angularide.wizards.model.StandardProjectCreationOperationScheduler;
import com.privavik.eclipse.startup.StartupPlugin;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.operation.IOperationScheduler;
import com.privavik.eclipse.startup.operation.StartupOperationsExecutor;
import com.privavik.eclipse.startup.wizards.AbstractProjectPageFactory;
import com.privavik.eclipse.startup.wizards.IHasOperationPageFactory;
import com.privavik.eclipse.startup.wizards.data.INewProjectDataModelProperties;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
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

public abstract class AbstractProjectCreationPageFactory extends AbstractProjectPageFactory implements
        IDataModelListener, INewProjectDataModelProperties, IHasOperationPageFactory {
    protected DataModelSynchHelper synchHelper;
    protected IDataModel model;
    protected AbstractStartupDataModelProvider provider;
    protected ChooseWorkspaceData launchWorkspaceData;
    /**
     * Starts true so model events fired during setup are ignored. The synch helper sets it false
     * on its first widget-driven property write, and from then on every event triggers validation.
     */
    protected boolean isModelNonUiChange = true;
    /**
     * Insertion order decides which property's error or warning reaches the header, because
     * propertyChanged keeps only the first one it finds.
     */
    protected Map<String, Object> propertyWidgetMapping = new LinkedHashMap<>();

    public AbstractProjectCreationPageFactory(Composite parentControl, AbstractWelcomeDialog container,
            String firstPageId) {
        super(parentControl, container, firstPageId);
        launchWorkspaceData = container.getLaunchData();
        // synchHelper stays null until initDataModel runs, hence the check before disposing it.
        parentControl.addDisposeListener((e) -> {
            if (synchHelper != null) {
                synchHelper.dispose();
            }
        });
    }

    public Map<String, Object> getPropertyWidgetMapping() {
        return propertyWidgetMapping;
    }

    public void propertyChanged(DataModelEvent event) {
        if (isModelNonUiChange) {
            return;
        }
        // Posts the work to the UI thread, since SWT widgets may only be touched there. By the
        // time it runs the page may already be disposed, which the label check guards against.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                if (titleDescLabel.isDisposed()) {
                    return;
                }

                String errorMsg = null;
                String warningMsg = null;

                for (String name : propertyWidgetMapping.keySet()) {
                    IStatus status = provider.validate(name);
                    Object obj = propertyWidgetMapping.get(name);
                    if (obj instanceof Control && !((Control) obj).isDisposed()) {
                        Control ctrl = (Control) obj;
                        // Every live control gets its severity and message as widget data.
                        // page_error_field is reset here and set true only on the control holding
                        // the first error.
                        ctrl.setData("validation_state", status.getSeverity());
                        ctrl.setData("validation_msg_data", status.getMessage());
                        ctrl.setData("page_error_field", false);
                        if (status.getSeverity() == IStatus.ERROR && errorMsg == null) {
                            errorMsg = status.getMessage();
                            ctrl.setData("page_error_field", true);
                        } else if (status.getSeverity() == IStatus.WARNING && warningMsg == null) {
                            warningMsg = status.getMessage();
                        }
                        refreshWidgetErrorMarker(ctrl);
                    }
                }
                // Example: with a warning on the first mapped field and an error on the second,
                // the header shows the error in the ERROR colour and finishing is disabled. A
                // warning alone still allows finishing, and no problems restores
                // pageTitleDescText.
                if (errorMsg != null) {
                    titleDescLabel.setText(errorMsg);
                    titleDescLabel.setForeground(ColorProvider.getInstance().getColor("ERROR"));
                    titleDescLabel.pack();
                    setCanFinish(false);
                } else if (warningMsg != null) {
                    titleDescLabel.setText(warningMsg);
                    titleDescLabel.setForeground(ColorProvider.getInstance().getColor("YELLOW"));
                    titleDescLabel.pack();
                    setCanFinish(true);
                } else {
                    titleDescLabel.setText(pageTitleDescText);
                    titleDescLabel.setForeground(ColorProvider.getInstance().getColor("WHITE_FG"));
                    titleDescLabel.pack();
                    setCanFinish(true);
                }
            };
        });
    }

    protected abstract AbstractStartupDataModelProvider createDataModelProvider();

    /**
     * Order matters: the model needs the provider, the helper needs the model, and the listener is
     * added once both exist.
     */
    protected void initDataModel() {
        provider = createDataModelProvider();
        model = DataModelFactory.createDataModel(provider);
        // Overrides setProperty so that any write coming from a bound widget switches validation
        // on.
        synchHelper = new DataModelSynchHelper(model) {
            protected void setProperty(String propertyName, Object propertyValue) {
                isModelNonUiChange = false;
                super.setProperty(propertyName, propertyValue);
            };
        };
        model.addListener(this);
    }

    protected void scheduleCreationOperation(Map<String, Object> dataModelMap) {
        // set message
        dataModelMap.put("PROGRESS_MESSAGE", getCreationProgressMessage());
        StartupOperationsExecutor executor = StartupPlugin.getDefault().getStartupOperationExecutor();
        executor.setProgressTitle(getProgressTitle());
        executor.setProgressIconId(getProgressIconId());
        // schedule operation
        executor.scheduleOperations(getProjectCreationOperationScheduler(), dataModelMap);
    }

    protected IOperationScheduler getProjectCreationOperationScheduler() {
        return new StandardProjectCreationOperationScheduler(getStartupOperationId());
    }

    protected String getCreationProgressMessage() {
        // For example, type "HTML5 Web App" and name "demo" give "Creating HTML5 Web App project
        // demo".
        return MessageFormat.format("Creating {0} project {1}", getProjectTypeName(), getProjectName());
    }

    protected abstract String getProjectTypeName();

    protected abstract String getProjectName();

    protected String getProgressTitle() {
        return "Create";
    }

    protected String getProgressIconId() {
        return "fontawesome:home";
    }

    public void refreshPage(String propName) {
        // Only the workspace list is handled here: the provider refills it and fires a change so
        // bound widgets refresh. propName must not be null.
        if (propName.equals("workspace_list")) {
            provider.fillWorkspaceList();
            provider.fireModelChange("workspace_list", 4);
        }
    }

    /**
     * Spans two grid columns with a 250-pixel width hint. The caller still has to bind the text to
     * the model and add it to propertyWidgetMapping before it is validated.
     */
    protected Text createProjectNameText(Composite parent) {
        Text projectNameText = UIHelper.createTextbox(parent, SWT.BORDER);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 2;
        gd.widthHint = 250;
        projectNameText.setLayoutData(gd);
        return projectNameText;
    }
}
