// Stand-in for WTP's org.eclipse.wst.wsdl.validation (served by no registry): validation settings by name, e.g. the WS-I compliance level.
package org.eclipse.wst.wsdl.validation.internal;

import java.util.HashMap;
import java.util.Map;

public class WSDLValidationConfiguration {

	private final Map<String, Object> properties = new HashMap<String, Object>();

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}
}
