package com.privavik.eclipse.editor.core;

import com.privavik.eclipse.editor.core.content.ContentVersionDescriber;
import com.privavik.eclipse.editor.core.content.IContentVersionDescriber;

/**
 * Class describing the supported Java EE Application descriptor versions
 */
public enum EARVersion implements IContentVersionDescriber {

	/**
	 * the Java EE application descriptor version is unknown
	 */
	UNKNOWN(null, null),
	/**
	 * the Java EE application descriptor version 1.2 
	 */
	VER_1_2("1.2", "http://java.sun.com/j2ee/dtds/application_1_2.dtd"),
	/**
	 * the Java EE application descriptor version 1.3 
	 */
	VER_1_3("1.3", "http://java.sun.com/dtd/application_1_3.dtd"),
	/**
	 * the Java EE application descriptor version 1.4 
	 */
	VER_1_4("1.4", null),
	/**
	 * the Java EE application descriptor version 5.0
	 */
	VER_5_0("5.0", null),
	/**
	 * the Java EE application descriptor version 6.0
	 */
	VER_6_0("6.0", null),
	/**
	 * the Java EE application descriptor version 7.0
	 */
	VER_7_0("7.0", null);
	
	private Double dv;
	private String version;
	private String systemId;
	
	/**
	 * dv stays null for UNKNOWN; isValidContent checks version before reading it.
	 */
	EARVersion(String version, String systemId) {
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
		// Only an application root can match, and UNKNOWN, with no version, never does.
		if (version != null && "application".equals(descr.getLocalName())) {
			// This local hides the version field, which was already tested above.
			String version = descr.getAttributes().getValue("version");
			// Without a version attribute only 1.2 and 1.3 can match, by exact system id; the
			// other entries carry null.
			if (version == null || version.equals("")) {
				//check if the described version is supported by the basic dtds
				String id = descr.getSystemId();
				if (id != null && id.equals(this.systemId)) {
					return true;
				}
				return false;
			}
			try {
				// "5" and "5.00" both parse to 5.0 and match VER_5_0; "5.0a" throws and gives
				// false.
				double dvo = Double.parseDouble(version); 
				return (dv.doubleValue() == dvo);
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

}
