package com.privavik.eclipse.editor.core;

import com.privavik.eclipse.editor.core.content.ContentVersionDescriber;
import com.privavik.eclipse.editor.core.content.IContentVersionDescriber;

/**
 * Class describing the supported versions of the Web fragment descriptor
 */
public enum WebFragmentVersion implements IContentVersionDescriber {
	/**
	 * the Web fragment descriptor version is unknown
	 */ 
	UNKNOWN(null),
	/**
	 * the Web fragment descriptor version 3.0 
	 */
	VER_3_0("3.0"),
	/**
	 * the Web fragment descriptor version 3.1 
	 */
	VER_3_1("3.1");
	
	private Double dv;
	private String version;
	
	/**
	 * UNKNOWN keeps dv null; isValidContent tests version before touching dv.
	 */
	WebFragmentVersion(String version) {
		this.version = version;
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
		if (version != null && "web-fragment".equals(descr.getLocalName())) {
			String version = descr.getAttributes().getValue("version");
			// There is no DTD fallback here: a web-fragment without a version attribute never
			// matches.
			if (version == null  || version.equals("")) {
				return false;
			}	
			try {
				// "3" and "3.00" parse to 3.0 and match VER_3_0; anything unparseable returns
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
