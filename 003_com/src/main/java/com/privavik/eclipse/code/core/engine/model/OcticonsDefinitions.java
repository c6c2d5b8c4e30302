/*
 * Mutable holder of a font path and a string-to-string map; both stay null until their setters
 * run, and getDefinitionsMap hands back the stored map itself.
 */
package com.privavik.eclipse.code.core.engine.model;

import java.util.Map;

public class OcticonsDefinitions extends IApiBase.Top {
	
	private String octiconsFontPath;

	private Map<String, String> definitionsMap;

	public String getOcticonsFontPath() {
		return octiconsFontPath;
	}

	public void setOcticonsFontPath(String octiconsFontPath) {
		this.octiconsFontPath = octiconsFontPath;
	}

	public Map<String, String> getDefinitionsMap() {
		return definitionsMap;
	}

	public void setDefinitionsMap(Map<String, String> definitionsMap) {
		this.definitionsMap = definitionsMap;
	}
}
