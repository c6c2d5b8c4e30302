// Stand-in for the EasyStruts library (no registry serves it): reads a struts-config.xml element from its source.
package org.easystruts.struts.config;

import java.io.InputStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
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

	/**
	 * The struts-config.xml read from the stream, for the Struts version index (0 = 1.0, 1 = 1.1, 2 = 1.2) and module
	 * prefix. Its DTD is not fetched; a document type that declares another Struts version is refused.
	 *
	 * @throws Exception when the stream holds no well-formed struts-config document of that version
	 */
	public static ApplicationConfig retriveApplicationConfig(int strutsVersion, String prefix, String configPath, InputStream contents)
			throws Exception {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			Document document = factory.newDocumentBuilder().parse(contents);
			if (!"struts-config".equals(document.getDocumentElement().getTagName())) //$NON-NLS-1$
				throw new Exception("The root element is " + document.getDocumentElement().getTagName() + ", not struts-config"); //$NON-NLS-1$ //$NON-NLS-2$
			DocumentType doctype = document.getDoctype();
			String declared = doctype == null ? null : declaredVersion(doctype.getPublicId());
			if (declared != null && !declared.equals("1." + strutsVersion)) //$NON-NLS-1$
				throw new Exception("The file declares Struts " + declared + ", not 1." + strutsVersion); //$NON-NLS-1$ //$NON-NLS-2$
			return new ApplicationConfig(prefix, configPath, document);
		} finally {
			contents.close();
		}
	}

	/** "1.1" of "-//Apache Software Foundation//DTD Struts Configuration 1.1//EN"; null for another id. */
	private static String declaredVersion(String publicId) {
		String marker = "DTD Struts Configuration "; //$NON-NLS-1$
		int start = publicId == null ? -1 : publicId.indexOf(marker);
		if (start < 0)
			return null;
		start += marker.length();
		int end = publicId.indexOf("//", start); //$NON-NLS-1$
		return end < 0 ? null : publicId.substring(start, end);
	}
}
