/*
 * Creates an Angular template project under the first name the provider's validator accepts, with
 * no wizard. execute fills a new data model with the name, the workspace project handle, the
 * template flag and the facet nature. It then schedules a UI job that runs the project operation
 * on the display thread.
 */
package com.privavik.eclipse.modernweb.angular2.ui.handler;

import com.privavik.eclipse.modernweb.angular2.core.Angular2CorePlugin;
import com.privavik.eclipse.modernweb.angular2.ui.project.NewAngular2ProjectDataModelProvider;
import com.privavik.eclipse.modernweb.angular2.ui.project.NewAngularProjectDataModelOperation;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.wst.common.frameworks.internal.datamodel.DataModelImpl;

public class NewAngularTemplateProject extends AbstractHandler {

	private static final String FACET_NATURE = "org.eclipse.wst.common.project.facet.core.nature";
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		NewAngular2ProjectDataModelProvider provider = new NewAngular2ProjectDataModelProvider();
		DataModelImpl dataModel = new DataModelImpl(provider);
		provider.setDataModel(dataModel);

		String projectName = "quizz-maniac";
		IStatus validStatus = NewAngular2ProjectDataModelProvider
				.validateName(projectName);
		int index=1;
		// The base name is tried first, then the counter is appended starting at 1. If
		// "quizz-maniac" and "quizz-maniac1" are rejected, the result is "quizz-maniac2". The loop
		// keeps going for as long as names are rejected.
		while (!validStatus.isOK()) {
			projectName =  new StringBuilder("quizz-maniac").append(index).toString();
			validStatus = NewAngular2ProjectDataModelProvider
					.validateName(projectName);
			index++;
		}
		NewAngularProjectDataModelOperation operation = new NewAngularProjectDataModelOperation(
				dataModel);

		operation.getDataModel().setProperty(
				"IProjectCreationPropertiesNew.PROJECT_NAME", projectName);
		operation.getDataModel().setProperty(
				"IProjectCreationPropertiesNew.PROJECT", ResourcesPlugin
						.getWorkspace().getRoot().getProject(projectName));
		operation.getDataModel().setProperty(
				"IAngular2ProjectDataModelProperties.USE_TEMPLATE", true);

		operation.getDataModel().setProperty(
				"IProjectCreationPropertiesNew.PROJECT_NATURES",
				new String[] { FACET_NATURE });
		// The job is bound to the display of the calling thread, so execute must run on that
		// display's thread.
		new ExcecuteCommand(Display.getCurrent(), operation).schedule();
		return null;
	}
	private class ExcecuteCommand extends UIJob {
		private NewAngularProjectDataModelOperation operation;

		public ExcecuteCommand(Display jobDisplay, NewAngularProjectDataModelOperation operation) {
			super(jobDisplay, "Creating Angular template project");
			this.operation=operation;
			// Marks the job as user-initiated, so the platform shows its progress to the user.
			setUser(true);
		}

		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			try {
				operation.execute(monitor, null);
			} catch (ExecutionException e) {
				Angular2CorePlugin.getDefault().log(e);
			}
			// A failed operation is only logged; the job itself still reports success.
			return Status.OK_STATUS;
		}

	}
}
