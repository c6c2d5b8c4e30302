package com.privavik.eclipse.editor.core;

import com.privavik.eclipse.editor.core.content.ContentVersionDescriber;
import com.privavik.eclipse.editor.core.content.IContentVersionDescriber;

/**
 * Class describing the supported AppClient versions
 */
public enum AppClientVersion implements IContentVersionDescriber {
	/**
	 * the AppClient version is unknown
	 */
	UNKNOWN(null, null),
	/**
	 * the Application Client descriptor version 1.2 
	 */
	VER_1_2("1.2", "http://java.sun.com/j2ee/dtds/application-client_1_2.dtd"),
	/**
	 * the Application Client descriptor version 1.3 
	 */
	VER_1_3("1.3", "http://java.sun.com/dtd/application-client_1_3.dtd"),
	/**
	 * the Application Client descriptor version 1.4 
	 */
	VER_1_4("1.4", null),
	/**
	 * the Application Client descriptor version 5.0
	 */
	VER_5_0("5.0", null),
	/**
	 * the Application Client descriptor version 6.0
	 */
	VER_6_0("6.0", null),
	/**
	 * the Application Client descriptor version 7.0
	 */
	VER_7_0("7.0", null);
	
	private Double dv;
	private String version;
	private String systemId;
	
	/**
	 * A null version leaves dv null; isValidContent tests version first, so UNKNOWN never unboxes
	 * dv.
	 */
	AppClientVersion(String version, String systemId) {
		this.version = version;
		this.systemId = systemId;
		if (version != null) {
			this.dv = Double.parseDouble(version);
		}
	}
	
	@Override
	public String toString() {
		// Returns null for UNKNOWN.
		return this.version;
	}

	/*
	 * @see com.privavik.eclipse.editor.core.content.IContentVersionDescriber#isValidContent(com.privavik.eclipse.editor.core.content.ContentVersionDescriber)
	 */
	public boolean isValidContent(ContentVersionDescriber descr) {
		// Only an application-client root can match, and UNKNOWN, having no version, matches
		// nothing.
		if (version != null && "application-client".equals(descr.getLocalName())) {
			String version = descr.getAttributes().getValue("version");
			// With no version attribute only the DTD system id decides; entries whose systemId is
			// null can then never match.
			if (version == null || version.equals("")) {
				//check if the described version is supported by the basic dtds
				String id = descr.getSystemId();
				if (id != null && id.equals(this.systemId)) {
					return true;
				}
				return false;
			}
			try {
				// Compared as numbers, so "1.20" matches 1.2; a non-number such as "1.2.1" throws
				// and gives false.
				double dvo = Double.parseDouble(version); 
				return (dv.doubleValue() == dvo);
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

}
