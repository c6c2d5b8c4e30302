package com.privavik.eclipse.j2eedt.core;

import com.privavik.eclipse.core.util.JDOMUtil;
import com.privavik.eclipse.j2eedt.metadata.ProjectModule;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Reads and writes the .mymetadata file of a web or EJB project of the old J2EE project model:
 * one project-module element (ProjectModule).
 */
class ModuleMetaData {

	static final String METADATA_FILE = ".mymetadata";

	/** @return the stored module, or null when the file is missing or unreadable */
	static ProjectModule load(IProject project) {
		IFile file = project.getFile(METADATA_FILE);
		if (!file.exists())
			return null;
		try (InputStream in = file.getContents(true)) {
			Element root = new SAXBuilder().build(in).getRootElement();
			return ProjectModule.ELEMENT.equals(root.getName()) ? ProjectModule.unmarshal(root) : null;
		} catch (Exception e) {
			J2EECore.getDefault().log("Unable to read " + file.getFullPath(), e);
			return null;
		}
	}

	static void save(IProject project, ProjectModule module) {
		try {
			JDOMUtil.createXMLFile(project.getFile(METADATA_FILE), new Document(module.marshalElement()), true,
					Messages.EnterpriseProject_unable_save_metadata);
		} catch (Exception e) {
			J2EECore.getDefault().log("Unable to save the metadata of " + project.getName(), e);
		}
	}
}
