/*
 * Runs the creation of a new Angular project when the startup flow hands over its collected model,
 * then reports the created project as the selection to show. execute builds a project data model
 * from the startup model, runs the creation operation and records the project handle.
 * getResultingSelection reads that record, so it returns a selection only after a successful
 * execute.
 */
package com.privavik.eclipse.modernweb.angular2.ui.startup;

import com.privavik.eclipse.modernweb.angular2.ui.Angular2UIPlugin;
import com.privavik.eclipse.modernweb.angular2.ui.project.NewAngularProjectDataModelOperation;
import com.privavik.eclipse.ui.common.platform.startup.IOperationWithSelectionHandler;

import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public class NewAngularProjectStartupOperationHandler  implements IOperationWithSelectionHandler{

	/**
	 * Set only by execute after the operation returns; stays null if the operation threw.
	 */
	private IProject project;

	@Override
	public IStatus execute(Map<String, Object> dataModelMap,
			IProgressMonitor monitor) {
		// The startup model is expected under this key and is passed unchanged to the provider,
		// whose init copies values from it.
		IDataModel modelFromStartup = (IDataModel) dataModelMap.get("MODEL_FROMSTARTUP");
		
		IDataModel mappedModel = DataModelFactory.createDataModel(new AngularDataModelProvider(modelFromStartup));
		try {
			// Runs synchronously with the caller's monitor and a null adaptable.
			new NewAngularProjectDataModelOperation(mappedModel).execute(monitor, null);
			project = (IProject) mappedModel.getProperty("IProjectCreationPropertiesNew.PROJECT");
		} catch (ExecutionException e) {
			Angular2UIPlugin.getDefault().log(e);
			// Failures are logged and also returned as an error status; the project field stays
			// unset.
			return new Status(IStatus.ERROR, "com.privavik.eclipse.modernweb.angular2.ui", "Could not create new Angular Project", e);
		}
		
		return Status.OK_STATUS;
	}

	@Override
	public boolean needsProgressDisplay() {
		return true;
	}

	@Override
	public ISelection getResultingSelection() {
		// The exists check means a handle for a project that was never actually created yields no
		// selection.
		if(project != null && project.exists()){
			return new StructuredSelection(project);
		}else{
			return null;		
		}
	}

}
