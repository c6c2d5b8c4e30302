package com.privavik.eclipse.editor.core;

import com.privavik.eclipse.editor.core.content.ContentVersionDescriber;
import com.privavik.eclipse.editor.core.content.IContentVersionDescriber;

/**
 * Class describing the supported versions of the Web application deployment descriptor
 */
public enum WebAppVersion implements IContentVersionDescriber {
	/**
	 * the Web application descriptor version is unknown
	 */
	UNKNOWN(null, null),
	/**
	 * the Web application descriptor version 2.2 
	 */
	VER_2_2("2.2", "http://java.sun.com/j2ee/dtds/web-app_2_2.dtd"),
	/**
	 * the Web application descriptor version 2.3 
	 */
	VER_2_3("2.3", "http://java.sun.com/dtd/web-app_2_3.dtd"),
	/**
	 * the Web application descriptor version 2.4 
	 */
	VER_2_4("2.4", null),
	/**
	 * the Web application descriptor version 2.5 
	 */
	VER_2_5("2.5", null),
	/**
	 * the Web application descriptor version 3.0 
	 */
	VER_3_0("3.0", null),
	/**
	 * the Web application descriptor version 3.1 
	 */
	VER_3_1("3.1", null);
	
	private Double dv;
	private String version;
	private String systemId;
	
	/**
	 * UNKNOWN keeps dv null; the version check in isValidContent keeps it from being unboxed.
	 */
	WebAppVersion(String version, String systemId) {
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
		// Only a web-app root can match, and UNKNOWN, lacking a version, never does.
		if (version != null && "web-app".equals(descr.getLocalName())) {
			String version = descr.getAttributes().getValue("version");
			// Without a version attribute only 2.2 and 2.3 can match, by exact DTD system id; the
			// rest carry null.
			if (version == null  || version.equals("")) {
				//check if the described version is supported by the basic dtds
				String id = descr.getSystemId();
				if (id != null && id.equals(this.systemId)) {
					return true;
				}
				return false;
			}	
			try {
				// "2.50" parses to 2.5 and matches VER_2_5; unparseable text such as "2.5.1" gives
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
