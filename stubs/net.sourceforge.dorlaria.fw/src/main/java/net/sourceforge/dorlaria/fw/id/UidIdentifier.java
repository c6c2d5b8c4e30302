// Stand-in for the SQL client framework (net.sourceforge.dorlaria.fw, not on Maven Central): a unique identifier; equal when the strings are.
package net.sourceforge.dorlaria.fw.id;

import java.util.UUID;

public class UidIdentifier implements IIdentifier, java.io.Serializable {
	private String _string;

	public UidIdentifier() {
		this(UUID.randomUUID().toString());
	}

	public UidIdentifier(String string) {
		_string = string;
	}

	public String getString() {
		return _string;
	}

	public void setString(String string) {
		_string = string;
	}

	public boolean equals(Object o) {
		return o instanceof UidIdentifier && _string.equals(((UidIdentifier) o)._string);
	}

	public int hashCode() {
		return _string.hashCode();
	}

	public String toString() {
		return _string;
	}
}
