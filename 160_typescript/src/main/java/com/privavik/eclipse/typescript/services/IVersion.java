/*
 * Defines versions backed by a semver and an npm range check, plus a detector that maps a
 * project's package version expression onto the newest matching enum constant.
 */
package com.privavik.eclipse.typescript.services;

import com.privavik.eclipse.modernweb.common.core.util.AbstractVersionDetector;
import com.privavik.eclipse.typescript.project.ITypeScriptProjectBase;
import com.vdurmont.semver4j.Requirement;
import com.vdurmont.semver4j.Semver;

public interface IVersion {

	boolean isSupported(Semver version);
	Semver getVersion();
	
	public static class VersionDetector<A extends IVersion> extends AbstractVersionDetector<A> {
	
		private Class<A> enumClass;
	
		public VersionDetector(Class<A> enumClass, String packageId) {
			super(packageId);
			this.enumClass = enumClass;
		}
		
		public A detectVersion(ITypeScriptProjectBase tsProject) {
			return detectVersion(tsProject.getRoot().getProject());
		}
	
		@Override
		protected A chooseVersion(A actualVersion, A declaredVersion) {
			// Prefers the actual version when present and either nothing is declared or it is
			// newer; otherwise returns the declared one, which may be null.
			if (actualVersion != null && (declaredVersion == null 
					|| actualVersion.getVersion().isGreaterThan(declaredVersion.getVersion()))) {
	            return actualVersion;
	        }
	        return declaredVersion;
		}
	
		@Override
		protected int compareVersion(A v1, A v2) {
			return v1.getVersion().compareTo(v2.getVersion());
		}
	
		@Override
		protected A computeVersion(String expression) {
	        Requirement expr;
	        try {
	        	Semver version = new Semver(expression, Semver.SemverType.NPM);
				A vals[] = enumClass.getEnumConstants();
				// Ranges overlap, e.g. 2.3.1 satisfies both ^2.0.0-a and ^2.3.0-a, so scanning
				// newest first picks V2_3_0.
				for (int i = vals.length - 1; i >= 0; i--) {
					if (vals[i].isSupported(version)) {
						return vals[i];
					}
				}
				return null;
	        } catch (Exception e) {
	        	// not a plain version, treat the expression as a range below
	        }
	
	        // A range such as ~2.2.0 is matched against each constant's bundled version, newest
	        // first, so 2.2.2 matches and V2_2_0 is returned.
	        expr = Requirement.buildNPM(expression);
			A vals[] = enumClass.getEnumConstants();
			for (int i = vals.length - 1; i >= 0; i--) {
				if (vals[i].getVersion().satisfies(expr)) {
					return vals[i];
				}
			}
			return null;
		}
	
	}

}
