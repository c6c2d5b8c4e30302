/*
 * Lists the startup operations, each bound to an extension id, and lets an operation queue
 * follow-up handlers after it runs. scheduleAdditionalOperations adds a README creation for the
 * six project-creation operations and hands each handler to the plugin's StartupOperationsExecutor
 * with the same attributes, so the follow-up sees the project name used at creation.
 */
package com.privavik.eclipse.startup.operation;

import com.privavik.eclipse.core.startup.IStartupOperationHandler;
import com.privavik.eclipse.startup.StartupPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public enum StartupOperation {

	IMPORT_PROJECT("com.privavik.eclipse.startup.workspace.importProject"),
	
	OPEN_FILE("com.privavik.eclipse.startup.workspace.openFile"),
	
	IMPORT_FROM_GIT("com.privavik.eclipse.startup.workspace.importFromGit"),
	
	NEW_ANGULAR_PROJECT("com.privavik.eclipse.modernweb.angular2.ui.newangularprojectstartup"),
	
	NEW_SPRING_PROJECT("com.privavik.eclipse.startup.spring.newmavenspringappstartup"),
	
	/**
	 * Shares its id with NEW_SPRING_PROJECT, so the two differ only as constants, for example in
	 * which README template they get.
	 */
	NEW_SPRING_BACKEND_PROJECT("com.privavik.eclipse.startup.spring.newmavenspringappstartup"),
	
	NEW_REST_PROJECT("com.privavik.eclipse.codefully.ui.newrestprojectstartup"),
	
	NEW_NODE_WEBSERVICE_PROJECT("com.privavik.eclipse.codefully.node.newnodewebservicestartup"),
	
	NEW_HTML5_WEBAPP_PROJECT("com.privavik.eclipse.codefully.ui.newhtml5webstartup"),
	
	INSTALL_FEATURE("com.privavik.eclipse.startup.installfeature"),
	
	/**
	 * CUSTOM has no extension id, so getId returns null for it.
	 */
	CUSTOM(null);
	
	private String id;
	
	
	StartupOperation(String id) {
		this.id = id;
	}
	
	
	public String getId() {
		return id;
	}
	
	
	
	/**
	 * Schedule additional operation(s) that may be necessary
	 * to be executed.
	 * @param attributes the arguments that were provided to this current operation
	 */
	public void scheduleAdditionalOperations(Map<String, Object> attributes){
		List<IStartupOperationHandler> operations = new ArrayList<IStartupOperationHandler>();
		switch (this) {
        case NEW_ANGULAR_PROJECT:
        case NEW_SPRING_PROJECT:
        case NEW_SPRING_BACKEND_PROJECT:
        case NEW_REST_PROJECT:
        case NEW_NODE_WEBSERVICE_PROJECT:
        case NEW_HTML5_WEBAPP_PROJECT:
            // Every project-creation operation writes the same file name in the project root; only
            // the template content differs.
            operations.add(new CreateAndOpenReadmeOperation(this,"UsingThisProject.md"));
            break;            
        // Any other operation leaves the list empty, so the loop below schedules nothing.
        default:
        }
		
		StartupOperationsExecutor executor = StartupPlugin.getDefault().getStartupOperationExecutor();
		for (IStartupOperationHandler operation : operations) {
		    executor.scheduleCustomOperation(operation, attributes);
        }
	}
}
