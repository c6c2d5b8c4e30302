/*
 * An npm command that makes sure a node_modules folder exists before the base validation runs.
 * With a working directory, it creates the folder on disk and throws a core exception if mkdirs
 * fails. Without one, it creates a derived node_modules folder in the data model's project, if
 * there is one, through the workspace API.
 */
package com.privavik.eclipse.modernweb.angular2.ui.commands;

import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.modernweb.angular2.core.cli.Command;
import com.privavik.eclipse.modernweb.angular2.ui.Angular2UIPlugin;

import java.io.File;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public class NPMCommand extends Command {
	private IDataModel dataModel;

	public NPMCommand(IDataModel dataModel, String constantPart, String title) { 
		super(constantPart, title);
		this.dataModel = dataModel;
	}

	public NPMCommand(IDataModel dataModel, String constantPart) { 
		this(dataModel, constantPart, constantPart);
	}
	
	@Override
	public void validate() throws CoreException {
		String dir = getWorkingDirectory();
		if (dir != null) {
			File f = new File(dir, "node_modules");
			if (!f.exists() && !f.mkdirs()) {
				throw new PrivavikCoreException("Cannot crate directory {0}", Angular2UIPlugin.getDefault(), new String[] { f.getPath() });
			}			
		} else {
			IProject project = (IProject) dataModel.getProperty("IProjectCreationPropertiesNew.PROJECT");
			if (project != null) {
				IFolder f = project.getFolder("node_modules");
				if (!f.exists()) {
					// FORCE lets creation go ahead even when the workspace is out of sync with the
					// file system. DERIVED marks the folder as generated content.
					f.create(IResource.FORCE | IResource.DERIVED, true, null);
				}
			}
		}
		// Runs only after the node_modules folder exists on disk or in the project.
		super.validate();
	}
}
