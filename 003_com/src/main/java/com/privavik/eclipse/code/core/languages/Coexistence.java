/*
 * Lists other language tooling that may be installed alongside this plugin. Each entry holds a
 * label, a primary file pattern, a bundle ID, an editor ID prefix, a language ID and a builder
 * class name.
 */
package com.privavik.eclipse.code.core.languages;

public enum Coexistence {
	PyDev("PyDev", ".py", "org.python.pydev", "org.python.pydev", "python",
			"org.python.pydev.ast.builder.PyDevBuilder"),

	PDT("PDT", ".php", "org.eclipse.php.core", "org.eclipse.php", "php",
			"org.eclipse.dltk.internal.core.builder.ScriptBuilder"),

	WEBCLIPSE("Webclipse JSjet", ".js", "com.privavik.eclipse.javascript.tern", "org.eclipse.wst.jsdt", "javascript",
			"com.privavik.eclipse.javascript.tern.validation.JavaScriptSyntaxValidator"),

	GO("Goclipse", ".go", "com.googlecode.goclipse.core", "com.googlecode.goclipse", "go",
			"com.googlecode.goclipse.core.operations.GoBuilder");

	final String primaryPattern;
	final String bundleID;
	final String editorIDPrefix;
	final String languageID;
	final String builderClass;
	final String label;

	/**
	 * The parameter order differs from the field order; for PDT, label is "PDT", primaryPattern is
	 * ".php" and bundleID is "org.eclipse.php.core".
	 */
	Coexistence(String label, String primaryPattern, String bundleID, String editorIDPrefix, String languageID,
			String builderClass) {
		this.label = label;
		this.bundleID = bundleID;
		this.editorIDPrefix = editorIDPrefix;
		this.languageID = languageID;
		this.builderClass = builderClass;
		this.primaryPattern = primaryPattern;
	}

	public String getBundleID() {
		return bundleID;
	}

}
