// Stand-in for the EasyStruts library (no registry serves it): one element of a struts-config.xml, read from its source,
// with the place of that source in the config file.
package org.easystruts.struts.config;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigHolder {

	private final String elementName;
	private final Map<String, String> attributes;
	private int srcOffset;
	private int srcLength;
	private boolean locationValid;
	private Object config;

	/** A holder of the element (its tag name and attributes); a null name holds no config. */
	public ConfigHolder(String elementName, Map<String, String> attributes) {
		this.elementName = elementName;
		this.attributes = attributes == null ? Collections.<String, String>emptyMap() : new LinkedHashMap<String, String>(attributes);
	}

	/** A holder of the element read from source with the config it gives. */
	ConfigHolder(String elementName, Map<String, String> attributes, Object config) {
		this(elementName, attributes);
		this.config = config;
	}

	/** A holder of the config (ForwardConfig, ...) whose element stands at offset/length in the config file. */
	public ConfigHolder(Object config, int srcOffset, int srcLength) {
		this(null, null);
		this.config = config;
		this.srcOffset = srcOffset;
		this.srcLength = srcLength;
		this.locationValid = true;
	}

	/** The config object the holder was made with, or that its source gives; null for an element without one (controller). */
	public Object getConfig() {
		return config;
	}

	/** Whether the source held a Struts config element. */
	public boolean hasConfig() {
		return elementName != null;
	}

	/** The tag name of the config element (action, form-bean, forward, ...); null when none. */
	public String getElementName() {
		return elementName;
	}

	/** The attribute of the config element; null when it has none of that name. */
	public String getAttribute(String name) {
		return attributes.get(name);
	}

	public int getSrcOffset() {
		return srcOffset;
	}

	public void setSrcOffset(int srcOffset) {
		this.srcOffset = srcOffset;
	}

	public int getSrcLength() {
		return srcLength;
	}

	public void setSrcLength(int srcLength) {
		this.srcLength = srcLength;
	}

	/** Whether offset and length give the element's place in the config file. */
	public boolean isLocationValid() {
		return locationValid;
	}

	public void setLocationValid(boolean locationValid) {
		this.locationValid = locationValid;
	}
}
