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
}
