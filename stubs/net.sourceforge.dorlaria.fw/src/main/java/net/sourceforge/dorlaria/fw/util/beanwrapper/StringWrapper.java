// Stand-in for the SQL client framework (net.sourceforge.dorlaria.fw, not on Maven Central): a bean holding one string.
package net.sourceforge.dorlaria.fw.util.beanwrapper;

public class StringWrapper {
	private String _string;

	public StringWrapper() {
	}

	public StringWrapper(String string) {
		_string = string;
	}

	public String getString() {
		return _string;
	}

	public void setString(String string) {
		_string = string;
	}
}
