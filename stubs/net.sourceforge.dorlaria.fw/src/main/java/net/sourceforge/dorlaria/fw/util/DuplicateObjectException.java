// Stand-in for the SQL client framework (net.sourceforge.dorlaria.fw, not on Maven Central): an object with this identifier is there already.
package net.sourceforge.dorlaria.fw.util;

public class DuplicateObjectException extends Exception {
	public DuplicateObjectException(String msg) {
		super(msg);
	}
}
