package com.privavik.eclipse.code.core.engine.model;

/**
 * A language the engine supports, with the file extensions it claims.
 */
public class SupportedLanguage {

	private String id;
	private java.util.List<String> extensions;
	private java.util.List<String> aliases = new java.util.ArrayList<>();
	private java.util.List<String> filenames = new java.util.ArrayList<>();
	private java.util.List<String> filenamePatterns;
	private IconData iconData;
	private LanguageIntelligence languageIntelligence;

	public String getId() {
		return id;
	}

	public java.util.List<String> getExtensions() {
		return extensions;
	}
	public java.util.List<String> getAliases() {
		return aliases;
	}
	public java.util.List<String> getFilenames() {
		return filenames;
	}
	public java.util.List<String> getFilenamePatterns() {
		return filenamePatterns;
	}
	public IconData getIconData() {
		return iconData;
	}
	public boolean hasIcon() {
		return iconData != null;
	}
	public LanguageIntelligence getLanguageIntelligence() {
		return languageIntelligence;
	}
	/**
	 * The name shown to users: the first non-blank alias, else the id.
	 */
	public String displayName() {
		for (String alias : aliases) {
			if (alias != null && !alias.trim().isEmpty())
				return alias;
		}
		return id;
	}
}
