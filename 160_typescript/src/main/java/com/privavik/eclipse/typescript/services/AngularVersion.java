/*
 * Lists supported Angular release lines, each with a bundled version, an npm range of project
 * versions it covers, and the oldest TypeScript constant it needs. DISABLED covers any version and
 * needs no TypeScript minimum. Compatibility checks compare TypeScriptVersion ordinals, so they
 * depend on that enum being declared oldest first.
 */
package com.privavik.eclipse.typescript.services;

import com.privavik.eclipse.typescript.project.ITypeScriptProjectBase;
import com.vdurmont.semver4j.Requirement;
import com.vdurmont.semver4j.Semver;

public enum AngularVersion implements IVersion {
    DISABLED("0.0.0", ">=0.0.0-a", null),
    V2_X("2.4.6", "^2.0.0-a", TypeScriptVersion.V2_0_0),
    V4_X("4.2.0", "^4.0.0-a", TypeScriptVersion.V2_1_0),
    V5_X("5.0.0", "^5.0.0-a", TypeScriptVersion.V2_4_0);

	private TypeScriptVersion min;
	private Semver version;
	private Requirement supportedVersions;

	AngularVersion(String version, String supportedVersions, TypeScriptVersion min) {
    	this.version = new Semver(version, Semver.SemverType.NPM);
    	this.supportedVersions = Requirement.buildNPM(supportedVersions); 
    	this.min = min;
	}
	
	public boolean isSupported(TypeScriptVersion tsVersion) {
		if (min == null) {
			return true;
		}
		// Example: V4_X needs V2_1_0, so V2_0_0 is rejected while V2_1_0 or anything later passes.
		return tsVersion.ordinal() >= min.ordinal();
	}
	
	public EndpointInfo createEndpointInfo() {
		return new EndpointInfo("angular", version.getOriginalValue());
	}

	public Semver getVersion() {
		return version;
	}

	@Override
	public boolean isSupported(Semver version) {
		return version.satisfies(supportedVersions);
	}
	
	public TypeScriptVersion adjustTSVersion(TypeScriptVersion detectedVersion) {
		// Raises the TypeScript version to this line's minimum when it is older, e.g. V5_X turns
		// V2_2_0 into V2_4_0.
		return min != null && min.ordinal() > detectedVersion.ordinal() ? min : detectedVersion;
	}
	
	public static AngularVersion getLatest() {
		return AngularVersion.values()[AngularVersion.values().length - 1];
	}

	public static AngularVersion getLatestSupported(TypeScriptVersion tsVersion) {
		// Scanning newest first ends at DISABLED at the latest, since its null minimum accepts
		// every TypeScript version.
		for (int i = AngularVersion.values().length - 1; i >= 0; i--) {
			if (AngularVersion.values()[i].isSupported(tsVersion)) {
				return AngularVersion.values()[i];
			}
		}
		
		return null;
	}

	private static VersionDetector<AngularVersion> versionDetector = new VersionDetector<AngularVersion>(AngularVersion.class, 
			"@angular/core");

    public static AngularVersion detectVersion(ITypeScriptProjectBase tsProject) {
        AngularVersion version = versionDetector.detectVersion(tsProject);
        return version != null ? version : DISABLED;
    }
}
