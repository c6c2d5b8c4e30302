/*
 * Mutable record of a version string and a list of validators, with an add method that creates the
 * list on demand.
 */
package com.privavik.eclipse.code.core.engine.model;

import com.privavik.eclipse.code.core.languages.EclipseValidator;

import java.util.ArrayList;
import java.util.List;

public class DisabledEclipseTechnology {

	private String version;

	private List<EclipseValidator> eclipseValidators;
	
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public List<EclipseValidator> getEclipseValidators() {
		return eclipseValidators;
	}

	public void addValidator(EclipseValidator validator) {
		// The list is created lazily on the first add, so getEclipseValidators returns null until
		// a validator is added or a list is set; after setEclipseValidators, adds go into the list
		// that was passed in.
		if ( eclipseValidators == null) {
			eclipseValidators = new ArrayList<EclipseValidator>();
		}
		eclipseValidators.add(validator);
	}

	public void setEclipseValidators(List<EclipseValidator> eclipseValidators) {
		this.eclipseValidators = eclipseValidators;
	}


	
	
}
