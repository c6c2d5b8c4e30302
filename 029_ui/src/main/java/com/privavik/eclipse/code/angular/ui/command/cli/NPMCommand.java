package com.privavik.eclipse.code.angular.ui.command.cli;

import com.privavik.eclipse.code.angular.command.Command;
import com.privavik.eclipse.code.angular.command.CommandLine;
import com.privavik.eclipse.code.angular.ui.AngularUI;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;

import java.io.File;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/**
 * npm runner, provide a default working dir per project
 */
public class NPMCommand extends Command {
	
	private IDataModel dataModel;
		
	public NPMCommand(IDataModel dataModel, CommandLine constantPart, String title) {
		super(constantPart, title);
		this.dataModel = dataModel;	
	}
	
	public NPMCommand(IDataModel dataModel, CommandLine constantPart) {						
		// Without a title, the command line text is used as the title.
		this(dataModel, constantPart, constantPart.toString());
	}
	
	/**
	 * Ensures a 'node_modules' folder exists: under the working directory when it is set,
	 * otherwise under the project provided by the IProjectCreationPropertiesNew.PROJECT property
	 * (if any).
	 */
	@Override
	public void validate() throws CoreException {
		// default working dir is project - when exists
		String dir = getWorkingDirectory();
		// With a working directory, node_modules is created on disk; if mkdirs fails, validation
		// stops with an error.
		if (dir != null) {
			File f = new File(dir,"node_modules");
			if (!f.exists()) {
				if (!f.mkdirs()) {
					throw new PrivavikCoreException("Cannot crate directory {0}", AngularUI.getDefault(), new String[]{f.getPath()});
				}
			}	
		}
		else {
			// Without a working directory, node_modules is created as a derived workspace folder;
			// nothing is created when the project is null.
			IProject project = (IProject)dataModel.getProperty("IProjectCreationPropertiesNew.PROJECT");
			if (project != null) {
				IFolder f = project.getFolder("node_modules");
				if (!f.exists()) {
					f.create(IResource.FORCE|IResource.DERIVED,true,null);
				}	
			}
		}
		// Runs only after node_modules is in place.
		super.validate();
	}
	
}
