/*
 * Lists the TSLint versions that can be chosen, with DEFAULT meaning a version found in the
 * project, or else the newest embedded one. detectVersion reads the project's tslint version
 * expression as a raw string, and the label provider uses it to caption DEFAULT.
 */
package com.privavik.eclipse.typescript.services;

import com.privavik.eclipse.modernweb.common.core.util.AbstractVersionDetector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;

public enum TSLintVersion {

	DEFAULT("default"),
	V5_6_0("5.6.0"),
	V5_2_0("5.2.0"),
	V4_5_1("4.5.1"),
	V3_15_1("3.15.1");

	private String version;
	
	TSLintVersion(String version){
		this.version = version;
	}
	
	public String getVersion() {
		return version;
	}
	
	public static TSLintVersion getLatestEmbedded() {
		return V5_6_0;
	}
	
	public static TSLintVersion find(String version) {
		for (TSLintVersion v : values()) {
			// A null or unknown string matches no constant and yields DEFAULT.
			if (v.version.equals(version)) {
				return v;
			}
		}
		return DEFAULT;
	}

	public static final String detectVersion(IProject project) {
		return new AbstractVersionDetector<String>("tslint") {
			@Override
			protected String chooseVersion(String actualVersion, String declaredVersion) {
				// Returns the actual expression even when it is null, ignoring the declared one.
				return actualVersion;
			}
			
			@Override
			protected int compareVersion(String v1, String v2) {
				return v1.compareTo(v2);
			}
			
			@Override
			protected String computeVersion(String expression) {
				return expression;
			}
		}.detectVersion(project);
	};

    public static final ILabelProvider createVersionLabelProvider(IProject project) {
    	return new TSLintLabelProvider(project);
    }

    private static class TSLintLabelProvider extends LabelProvider {
        /**
         * Detected once at construction, so labels do not follow later changes to the project's
         * tslint.
         */
        private String localVersion;

		private TSLintLabelProvider(IProject project) {
			this.localVersion = detectVersion(project);
		}
		
		@Override
		public String getText(Object element) {
			TSLintVersion version = (TSLintVersion)element;
			if (version == DEFAULT) {
				if (localVersion == null) {
					// Example: with no local tslint, DEFAULT reads "Latest Embedded (5.6.0)".
					return new StringBuilder("Latest Embedded (").append(getLatestEmbedded().version).append(")").toString();
				}
				return new StringBuilder("Project Local (").append(localVersion).append(")").toString();
			}
			return version.version;
		}

	}

}
