// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: the ECMAScript edition a project is written in.
package tern;

public enum EcmaVersion {
	ES3(3), ES5(5), ES6(6), ES7(7);

	private final int version;

	EcmaVersion(int version) {
		this.version = version;
	}

	public int getVersion() {
		return version;
	}

	/** The edition with the given number, or null. */
	public static EcmaVersion get(int version) {
		for (EcmaVersion v : values()) {
			if (v.version == version) {
				return v;
			}
		}
		return null;
	}
}
