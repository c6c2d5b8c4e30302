// Stand-in for the EasyStruts library (no registry serves it): reads a struts-config.xml element from its source.
package org.easystruts.struts.config;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;

public final class EasyStrutsConfigLoader {

	/** The struts-config.xml elements that are configs of their own. */
	private static final Set<String> CONFIG_ELEMENTS = new HashSet<String>(Arrays.asList("data-source", "form-bean", //$NON-NLS-1$ //$NON-NLS-2$
			"exception", "forward", "action", "controller", "message-resources", "plug-in")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	private EasyStrutsConfigLoader() {
	}

	/**
	 * The config that the source of one struts-config.xml element gives (for the Struts version 0 = 1.0,
	 * 1 = 1.1, 2 = 1.2); a holder without config when the element is none of the config elements.
	 *
	 * @throws Exception when the source is no well-formed XML element
	 */
	public static ConfigHolder retriveBasicConfig(int strutsVersion, String src) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		Element element = factory.newDocumentBuilder().parse(new InputSource(new StringReader(src))).getDocumentElement();
		if (!CONFIG_ELEMENTS.contains(element.getTagName()))
			return new ConfigHolder(null, null);
		Map<String, String> attributes = new LinkedHashMap<String, String>();
		NamedNodeMap map = element.getAttributes();
		for (int i = 0; i < map.getLength(); i++)
			attributes.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
		return new ConfigHolder(element.getTagName(), attributes);
	}
}
