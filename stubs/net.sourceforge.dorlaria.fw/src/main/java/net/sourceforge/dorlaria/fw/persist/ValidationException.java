// Stand-in for the SQL client framework (net.sourceforge.dorlaria.fw, not on Maven Central): a value that fails validation.
package net.sourceforge.dorlaria.fw.persist;

public class ValidationException extends Exception {
	public ValidationException(String msg) {
		super(msg);
	}
}
