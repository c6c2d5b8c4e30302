/*
 * Lists the embedded TypeScript versions, oldest first. Each constant holds its bundled version,
 * the npm range of project versions it serves, and its library folder. AngularVersion and
 * getNewestVersion rely on this declaration order.
 */
package com.privavik.eclipse.typescript.services;

import com.privavik.eclipse.typescript.project.ITypeScriptProjectBase;
import com.vdurmont.semver4j.Requirement;
import com.vdurmont.semver4j.Semver;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public enum TypeScriptVersion implements IVersion {

    V1_8_10("1.8.10", "^1.0.0"),
    V2_0_0("2.0.2", "^2.0.0-a"),
    V2_1_0("2.1.5", "^2.1.0-a"),
    V2_2_0("2.2.2", "^2.2.0-a"),
    V2_3_0("2.3.4", "^2.3.0-a"),
    V2_4_0("2.4.2", "^2.4.0-a"),
    /**
     * Open-ended, so any later project version maps to this constant.
     */
    V2_5_0("2.5.3", ">=2.5.0-a");
 
   private Semver version;
	private Requirement supportedVersions;
	private IPath libPath;

   TypeScriptVersion(String version, String supportedVersions) {
    	this.version = new Semver(version, Semver.SemverType.NPM);
    	this.supportedVersions = Requirement.buildNPM(supportedVersions); 
    	// Built from the bundled version string, e.g. V2_4_0 gives
    	// bin/typescript/2.4.2/node_modules/typescript/lib.
    	this.libPath = new Path("bin/typescript/" + version + "/node_modules/typescript/lib");
    }
    
    public IPath getLibPath() {
    	return libPath;
    }

    public Semver getVersion() {
    	return version;
    }
    
	public static TypeScriptVersion getNewestVersion() {
		return TypeScriptVersion.values()[TypeScriptVersion.values().length - 1];
	}
	
	@Override
	public boolean isSupported(Semver version) {
		return version.satisfies(supportedVersions);
	}
	
	private static VersionDetector<TypeScriptVersion> versionDetector = new VersionDetector<TypeScriptVersion>(TypeScriptVersion.class, 
			"typescript");

    public static TypeScriptVersion detectVersion(ITypeScriptProjectBase tsProject) {
    	TypeScriptVersion version = versionDetector.detectVersion(tsProject);
        // A project with no detectable or matching TypeScript version gets the newest embedded
        // one.
        return version != null ? version : getNewestVersion();
    }

}
