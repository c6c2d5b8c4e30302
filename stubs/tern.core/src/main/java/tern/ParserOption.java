// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: a parser check whose severity a project sets (0 ignore, 1 warning, 2 error).
package tern;

public enum ParserOption {
	/** Template tags of the Pebble engine in a script: ignored (0) means the code supports them. */
	PEBBLE_SYNTAX("pebble-syntax", 2);

	private final String keyName;
	private final int defaultSeverity;

	ParserOption(String keyName, int defaultSeverity) {
		this.keyName = keyName;
		this.defaultSeverity = defaultSeverity;
	}

	public String getKeyName() {
		return keyName;
	}

	public int getDefaultSeverity() {
		return defaultSeverity;
	}

	/** The section of the validation settings an option is shown in. */
	public enum Group {
		SYNTAX, HTML_JSP
	}

	/** Pebble tags stand in scripts of template pages, so the option belongs to JavaScript in HTML. */
	public Group getGroup() {
		return this == PEBBLE_SYNTAX ? Group.HTML_JSP : Group.SYNTAX;
	}

	public String getLabel() {
		return this == PEBBLE_SYNTAX ? "Pebble template syntax in scripts:" : keyName;
	}

	public String getDescription() {
		return this == PEBBLE_SYNTAX ? "Template tags of the Pebble engine ({{ }}, {% %}) inside a script" : keyName;
	}

	/** The severities a user may choose, in the order of getSeverityNames. */
	public int[] getSeverityLevels() {
		return new int[] { 2, 1, 0 };
	}

	public String[] getSeverityNames() {
		return new String[] { "Error", "Warning", "Ignore" };
	}

	/** The option with the key, or null. */
	public static ParserOption findByKeyName(String keyName) {
		for (ParserOption option : values()) {
			if (option.keyName.equals(keyName)) {
				return option;
			}
		}
		return null;
	}
}
