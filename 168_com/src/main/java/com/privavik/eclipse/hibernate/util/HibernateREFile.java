package com.privavik.eclipse.hibernate.util;

import com.privavik.eclipse.springhibernate.configuration.SpringBeansConfigFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;

/**
 * An XML file of the Hibernate plug-in (a configuration or reverse-engineering settings file)
 * edited through its structured model: the model of an editor that has the file open, else one
 * taken for edit, which release() gives back.
 */
public class HibernateREFile extends SpringBeansConfigFile {

	public HibernateREFile(IFile file) {
		super(file, false);
	}

	public IDOMDocument getXMLDocument() {
		return getXMLModel().getDocument();
	}
}
