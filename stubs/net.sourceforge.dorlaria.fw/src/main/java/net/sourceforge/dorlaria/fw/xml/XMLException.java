// Stand-in for the SQL client framework (net.sourceforge.dorlaria.fw, not on Maven Central): reading or writing XML failed.
package net.sourceforge.dorlaria.fw.xml;

public class XMLException extends Exception {
	public XMLException(String msg) {
		super(msg);
	}

	public XMLException(Throwable cause) {
		super(cause);
	}
}
