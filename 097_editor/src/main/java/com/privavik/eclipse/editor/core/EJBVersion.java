package com.privavik.eclipse.editor.core;

import com.privavik.eclipse.editor.core.content.ContentVersionDescriber;
import com.privavik.eclipse.editor.core.content.IContentVersionDescriber;

/**
 * Class describing the supported EJB versions 1.1 through 3.2
 */
public enum EJBVersion implements IContentVersionDescriber {

	/**
	 * the EJB version is unknown
	 */
	UNKNOWN(null, null),
	/**
	 * the EJB version 1.1 
	 */
	VER_1_1("1.1", "http://java.sun.com/j2ee/dtds/ejb-jar_1_1.dtd"),
	/**
	 * the EJB version 2.0 
	 */
	VER_2_0("2.0", "http://java.sun.com/dtd/ejb-jar_2_0.dtd"),
	/**
	 * the EJB version 2.1 
	 */
	VER_2_1("2.1", null),
	/**
	 * the EJB version 3.0 
	 */
	VER_3_0("3.0", null),
	/**
	 * the EJB version 3.1
	 */
	VER_3_1("3.1", null),
	/**
	 * the EJB version 3.2
	 */
	VER_3_2("3.2", null),

	;
	
	private Double dv;
	private String version;
	private String systemId;
	
	/**
	 * A null version leaves dv null; isValidContent never reaches dv for UNKNOWN.
	 */
	EJBVersion(String version, String systemId) {
		this.version = version;
		this.systemId = systemId;
		if (version != null) {
			this.dv = Double.parseDouble(version);
		}
	}
	
	@Override
	public String toString() {
		return this.version;
	}

	/*
	 * @see com.privavik.eclipse.editor.core.content.IContentVersionDescriber#isValidContent(com.privavik.eclipse.editor.core.content.ContentVersionDescriber)
	 */
	public boolean isValidContent(ContentVersionDescriber descr) {
		// Only an ejb-jar root can match; UNKNOWN never does.
		if (version != null && "ejb-jar".equals(descr.getLocalName())) {
			String version = descr.getAttributes().getValue("version");
			// Missing or empty version: only 1.1 and 2.0 can match, by equal DTD system id; later
			// entries need the attribute.
			if (version == null || version.equals("")) {
				//check if the described version is supported by the basic dtds
				String id = descr.getSystemId();
				if (id != null && id.equals(this.systemId)) {
					return true;
				}
				return false;
			}
			try {
				// Numeric compare, so "3" matches VER_3_0 and "2.10" matches VER_2_1; non-numbers
				// give false.
				double dvo = Double.parseDouble(version); 
				return (dv.doubleValue() == dvo);
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

}
