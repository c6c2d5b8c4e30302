// Stand-in for WTP's Java EE deployment descriptor model (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.javaee.core;

public class JavaeeFactory {
	public static final JavaeeFactory eINSTANCE = new JavaeeFactory();

	public ParamValue createParamValue() {
		return new ParamValue();
	}

	public Listener createListener() {
		return new Listener();
	}

	public UrlPatternType createUrlPatternType() {
		return new UrlPatternType();
	}
}
