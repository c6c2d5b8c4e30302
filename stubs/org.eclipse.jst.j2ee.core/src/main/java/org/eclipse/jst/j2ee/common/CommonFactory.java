// Stand-in for WTP's J2EE deployment descriptor model (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.j2ee.common;

public class CommonFactory {
	public static final CommonFactory eINSTANCE = new CommonFactory();

	public ParamValue createParamValue() {
		return new ParamValue();
	}

	public Listener createListener() {
		return new Listener();
	}
}
