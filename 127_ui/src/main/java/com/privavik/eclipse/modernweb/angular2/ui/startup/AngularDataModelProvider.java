/*
 * Builds the data model for creating an Angular project from values gathered by a startup model.
 * The constructor keeps that startup model. The later call to init copies the versions, name and
 * template flag across, derives a workspace project handle, a project description and a fixed
 * nature list, and then stores the command list made by a holder bound to this provider's own
 * model. The default location is computed on demand from the workspace root and the project name.
 */
package com.privavik.eclipse.modernweb.angular2.ui.startup;

import com.privavik.eclipse.modernweb.angular2.core.cli.Command;
import com.privavik.eclipse.modernweb.angular2.ui.commands.NewProjectCommandsHolder;
import com.privavik.eclipse.modernweb.common.core.terminal.ITerminalCommandsDataModelProperties;
import com.privavik.eclipse.modernweb.startup.angular.IAngular2ProjectDataModelProperties;
import com.privavik.eclipse.modernweb.startup.node.INodejsProjectDataModelProperties;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.internal.operations.IProjectCreationPropertiesNew;

public class AngularDataModelProvider extends AbstractDataModelProvider
				 implements INodejsProjectDataModelProperties, IAngular2ProjectDataModelProperties,
				            ITerminalCommandsDataModelProperties, IProjectCreationPropertiesNew {

	/**
	 * Source of the values that init copies; the code here only reads from it.
	 */
	private IDataModel modelFromStartup;
	/**
	 * Created in init, so generateCommands and updateCommands depend on init having run first.
	 */
	private NewProjectCommandsHolder newProjectCommandsHolder;

	public AngularDataModelProvider(IDataModel modelFromStartup) {
		this.modelFromStartup=modelFromStartup;
	}

	@Override
	public Set<String> getPropertyNames() {
		// Extends the inherited property set so the data model accepts these keys. init walks this
		// same set, so a name added here without a matching case in the switch keeps its default.
		Set<String> propertyNames = super.getPropertyNames();
		propertyNames.add("INodejsProjectDataModelProperties.NPM_VERSION");		
		propertyNames.add("INodejsProjectDataModelProperties.NODEJS_VERSION");		
		propertyNames.add("IAngular2ProjectDataModelProperties.CLI_VERSION");		
		propertyNames.add("IProjectCreationPropertiesNew.PROJECT_DESCRIPTION");
		propertyNames.add("IProjectCreationPropertiesNew.PROJECT");
		propertyNames.add("IProjectCreationPropertiesNew.PROJECT_NAME");
		propertyNames.add("IProjectCreationPropertiesNew.PROJECT_NATURES");
		propertyNames.add("AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS");
		propertyNames.add("INodejsProjectDataModelProperties.WORKING_SETS");
		propertyNames.add("IAngular2ProjectDataModelProperties.USE_TEMPLATE");
		propertyNames.add("IProjectCreationPropertiesNew.DEFAULT_LOCATION");
		
		return propertyNames;
	}
	
	/**
	 * Uses the inherited model field and getDataModel, which the constructor never sets, so this
	 * work cannot move into the constructor.
	 */
	public void init() {
		newProjectCommandsHolder = new NewProjectCommandsHolder(getDataModel());
		
		// The set's iteration order does not matter, because every case reads from the startup
		// model rather than from values written earlier in this loop.
		for(String propertyName:getPropertyNames()){
			switch(propertyName){
			case "INodejsProjectDataModelProperties.NPM_VERSION":
				model.setProperty("INodejsProjectDataModelProperties.NPM_VERSION", modelFromStartup.getProperty("INodejsProjectDataModelProperties.NPM_VERSION"));
				break;
			case "INodejsProjectDataModelProperties.NODEJS_VERSION":
				model.setProperty("INodejsProjectDataModelProperties.NODEJS_VERSION", modelFromStartup.getProperty("INodejsProjectDataModelProperties.NODEJS_VERSION"));
				break;
			case "IAngular2ProjectDataModelProperties.CLI_VERSION":
				model.setProperty("IAngular2ProjectDataModelProperties.CLI_VERSION", modelFromStartup.getProperty("IAngular2ProjectDataModelProperties.CLI_VERSION"));
				break;
			case "IProjectCreationPropertiesNew.PROJECT_DESCRIPTION":
				// The name comes from the startup model, not from this model's PROJECT_NAME, so it
				// does not matter whether that case has run yet; for a name such as demo this
				// yields a description for demo.
				String projectName = modelFromStartup.getProperty("IProjectCreationPropertiesNew.PROJECT_NAME").toString();
				
		        IWorkspace ws = ResourcesPlugin.getWorkspace();
		        final IProjectDescription desc = ws.newProjectDescription(projectName);
		        // A null location makes the description use the default location inside the
		        // workspace.
		        desc.setLocation(null);
				model.setProperty("IProjectCreationPropertiesNew.PROJECT_DESCRIPTION", desc);
				break;
			case "IProjectCreationPropertiesNew.PROJECT":
				String projectName2 = modelFromStartup.getProperty("IProjectCreationPropertiesNew.PROJECT_NAME").toString();
		        IWorkspace ws2 = ResourcesPlugin.getWorkspace();
		        // getProject returns a handle whether or not the project exists yet, so this names
		        // the project that the operation will create.
		        IProject project = ws2.getRoot().getProject(projectName2);
		        
				model.setProperty("IProjectCreationPropertiesNew.PROJECT", project);
				break;
			case "IProjectCreationPropertiesNew.PROJECT_NAME":
				model.setProperty("IProjectCreationPropertiesNew.PROJECT_NAME", modelFromStartup.getProperty("IProjectCreationPropertiesNew.PROJECT_NAME"));
				break;
			case "IProjectCreationPropertiesNew.PROJECT_NATURES":
				
		        // Only the faceted-project nature is set; the startup model has no say in it.
		        String[] natures = new String[] {"org.eclipse.wst.common.project.facet.core.nature"};		
		        model.setProperty("IProjectCreationPropertiesNew.PROJECT_NATURES", natures);
		        break;
			// Working sets are left at their default value.
			case "INodejsProjectDataModelProperties.WORKING_SETS":
				break;
			case "IAngular2ProjectDataModelProperties.USE_TEMPLATE":
				model.setProperty("IAngular2ProjectDataModelProperties.USE_TEMPLATE", modelFromStartup.getBooleanProperty("IAngular2ProjectDataModelProperties.USE_TEMPLATE"));
				break;
			}
		}

		// Stored after the loop, once the copied values are in the model the holder was built on;
		// DEFAULT_LOCATION and TERMINAL_COMMANDS have no case in the switch.
		model.setProperty("AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS", newProjectCommandsHolder.generateCommands());
	}
	
	/** The commands holder runs ng in the parent of this location: the project's folder in the workspace. */
	@Override
	public Object getDefaultProperty(String propertyName) {
		// Example: a workspace root of /home/u/ws and a project name of demo give /home/u/ws/demo
		// in the platform's path form. Every other property falls back to the inherited default.
		if ("IProjectCreationPropertiesNew.DEFAULT_LOCATION".equals(propertyName)) {
			return ResourcesPlugin.getWorkspace().getRoot().getLocation()
					.append(getStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME")).toOSString();
		}
		return super.getDefaultProperty(propertyName);
	}

	/**
	 * Both this and updateCommands delegate to the holder and need init to have created it.
	 */
	protected List<Command> generateCommands() {
		return newProjectCommandsHolder.generateCommands();
	}

	protected void updateCommands() {
		newProjectCommandsHolder.updateCommands();
	}
}
