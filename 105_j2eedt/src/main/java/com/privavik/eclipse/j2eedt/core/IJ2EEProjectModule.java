package com.privavik.eclipse.j2eedt.core;

import com.privavik.eclipse.j2eedt.metadata.ProjectModule;

/**
 * A module of an EAR project (an EJB project or a web module), as EARProject lists it in its
 * metadata and its application.xml.
 */
public interface IJ2EEProjectModule extends IJ2EEProject {

	/** @return this module's entry for the EAR's .mymetadata file */
	ProjectModule getMetaProjectModule();
}
