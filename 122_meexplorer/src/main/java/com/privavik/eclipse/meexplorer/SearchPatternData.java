/*
 * Immutable value holder for one search request: the pattern text plus four toggle flags, each
 * exposed through a getter.
 */
package com.privavik.eclipse.meexplorer;

public class SearchPatternData {
	private String patternString;
	private boolean isFileContentSearchMode;
	private boolean regExpressionEnableState;
	private boolean caseSensitiveEnableState;
	private boolean isFolderExcludeFilter;
	
	/**
	 * Argument order is pattern, content mode, regex, case sensitivity, folder filter; the four
	 * flags are plain booleans, so arguments given in the wrong order still compile.
	 */
	public SearchPatternData(String patternString, boolean isFileContentSearchMode, boolean regExpressionEnableState, boolean caseSensitiveEnableState, boolean folderFilterEnableState) {
		this.patternString = patternString;
		this.isFileContentSearchMode = isFileContentSearchMode;
		this.regExpressionEnableState = regExpressionEnableState;
		this.caseSensitiveEnableState = caseSensitiveEnableState;
		// The last argument is stored under the exclude name, so passing true makes
		// isFolderExcludeFilter return true.
		this.isFolderExcludeFilter = folderFilterEnableState;
	}
	
	public String getPatternString() {
		return this.patternString;
	}
	
	public boolean isFileContentSearchMode() {
		return this.isFileContentSearchMode;
	}
	
	public boolean isRegExpressionEnabled() {
		return this.regExpressionEnableState;
	}
	
	public boolean isCaseSensitiveEnabled() {
		return this.caseSensitiveEnableState;
	}
	
	public boolean isFolderExcludeFilter() {
		return this.isFolderExcludeFilter;
	}
}
