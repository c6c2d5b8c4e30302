package com.privavik.eclipse.editor.core;

import com.privavik.eclipse.editor.core.content.ContentVersionDescriber;
import com.privavik.eclipse.editor.core.content.IContentVersionDescriber;

/**
 * Class describing the supported Connector versions
 */
public enum ConnectorVersion implements IContentVersionDescriber {
	/**
	 * the Connector version is unknown
	 */	
	UNKNOWN(null, null),
	/**
	 * the Connector descriptor version 1.0 
	 */
	VER_1_0("1.0", "http://java.sun.com/dtd/connector_1_0.dtd"),
	/**
	 * the Connector descriptor version 1.5 
	 */
	VER_1_5("1.5", null),
	/**
	 * the Connector descriptor version 1.6 
	 */
	VER_1_6("1.6", null),
	/**
	 * the Connector descriptor version 1.7 
	 */
	VER_1_7("1.7", null);

	private Double dv;
	private String version;
	private String systemId;
	
	/**
	 * UNKNOWN keeps dv null; the version check in isValidContent guards every later use of dv.
	 */
	ConnectorVersion(String version, String systemId) {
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
		// Only a connector root can match; UNKNOWN never matches.
		if (version != null && "connector".equals(descr.getLocalName())) {
			String version = descr.getAttributes().getValue("version");
			// Missing or empty version attribute: only VER_1_0 can match, through its DTD system
			// id.
			if (version == null || version.equals("")) {
				//check if the described version is supported by the basic dtds
				String id = descr.getSystemId();
				if (id != null && id.equals(this.systemId)) {
					return true;
				}
				return false;
			}
			try {
				// "1.50" parses to 1.5 and matches VER_1_5; unparseable text returns false.
				double dvo = Double.parseDouble(version); 
				return (dv.doubleValue() == dvo);
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}
	
}
