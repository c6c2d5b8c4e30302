// Stand-in for the EasyStruts library (no registry serves it): reads a struts-config.xml element from its source into its
// config (ActionConfig, FormBeanConfig, ForwardConfig, ...), which the edit wizards fill in.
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
		return new ConfigHolder(element.getTagName(), attributes, config(element));
	}

	/** The config of the element with its children (forwards, exceptions, form and set properties); null for a controller. */
	private static Object config(Element element) {
		String tag = element.getTagName();
		if ("action".equals(tag)) { //$NON-NLS-1$
			ActionConfig action = new ActionConfig();
			action.setPath(value(element, "path")); //$NON-NLS-1$
			action.setType(value(element, "type")); //$NON-NLS-1$
			action.setForward(value(element, "forward")); //$NON-NLS-1$
			action.setInclude(value(element, "include")); //$NON-NLS-1$
			action.setName(value(element, "name")); //$NON-NLS-1$
			action.setScope(value(element, "scope")); //$NON-NLS-1$
			action.setInput(value(element, "input")); //$NON-NLS-1$
			action.setAttribute(value(element, "attribute")); //$NON-NLS-1$
			action.setParameter(value(element, "parameter")); //$NON-NLS-1$
			action.setValidate(!"false".equals(value(element, "validate"))); //$NON-NLS-1$ //$NON-NLS-2$
			for (Element child : children(element, "exception")) //$NON-NLS-1$
				action.addExceptionConfig((ExceptionConfig) config(child));
			for (Element child : children(element, "forward")) { //$NON-NLS-1$
				ForwardConfig forward = (ForwardConfig) config(child);
				forward.setParent(action);
				action.addForwardConfig(forward);
			}
			return action;
		}
		if ("form-bean".equals(tag)) { //$NON-NLS-1$
			FormBeanConfig form = new FormBeanConfig();
			form.setName(value(element, "name")); //$NON-NLS-1$
			form.setType(value(element, "type")); //$NON-NLS-1$
			for (Element child : children(element, "form-property")) { //$NON-NLS-1$
				FormPropertyConfig property = new FormPropertyConfig();
				property.setName(value(child, "name")); //$NON-NLS-1$
				property.setType(value(child, "type")); //$NON-NLS-1$
				property.setInitial(value(child, "initial")); //$NON-NLS-1$
				form.addFormPropertyConfig(property);
			}
			return form;
		}
		if ("forward".equals(tag)) { //$NON-NLS-1$
			ActionForward forward = new ActionForward();
			forward.setName(value(element, "name")); //$NON-NLS-1$
			forward.setPath(value(element, "path")); //$NON-NLS-1$
			forward.setRedirect("true".equals(value(element, "redirect"))); //$NON-NLS-1$ //$NON-NLS-2$
			forward.setContextRelative("true".equals(value(element, "contextRelative"))); //$NON-NLS-1$ //$NON-NLS-2$
			forward.setModule(value(element, "module")); //$NON-NLS-1$
			return forward;
		}
		if ("exception".equals(tag)) { //$NON-NLS-1$
			ExceptionConfig exception = new ExceptionConfig();
			exception.setKey(value(element, "key")); //$NON-NLS-1$
			exception.setType(value(element, "type")); //$NON-NLS-1$
			exception.setPath(value(element, "path")); //$NON-NLS-1$
			exception.setScope(value(element, "scope")); //$NON-NLS-1$
			exception.setHandler(value(element, "handler")); //$NON-NLS-1$
			exception.setBundle(value(element, "bundle")); //$NON-NLS-1$
			return exception;
		}
		if ("message-resources".equals(tag)) { //$NON-NLS-1$
			MessageResourcesConfig resources = new MessageResourcesConfig();
			resources.setParameter(value(element, "parameter")); //$NON-NLS-1$
			resources.setKey(value(element, "key")); //$NON-NLS-1$
			resources.setClassName(value(element, "className")); //$NON-NLS-1$
			resources.setNull(!"false".equals(value(element, "null"))); //$NON-NLS-1$ //$NON-NLS-2$
			return resources;
		}
		if ("data-source".equals(tag)) { //$NON-NLS-1$
			DataSourceConfig dataSource = new DataSourceConfig();
			dataSource.setKey(value(element, "key")); //$NON-NLS-1$
			dataSource.setType(value(element, "type")); //$NON-NLS-1$
			for (Element child : children(element, "set-property")) //$NON-NLS-1$
				dataSource.addSetPropertyConfig(new SetPropertyConfig(value(child, "property"), value(child, "value"))); //$NON-NLS-1$ //$NON-NLS-2$
			return dataSource;
		}
		if ("plug-in".equals(tag)) { //$NON-NLS-1$
			PlugInConfig plugIn = new PlugInConfig();
			plugIn.setClassName(value(element, "className")); //$NON-NLS-1$
			for (Element child : children(element, "set-property")) //$NON-NLS-1$
				plugIn.addSetPropertyConfig(new SetPropertyConfig(value(child, "property"), value(child, "value"))); //$NON-NLS-1$ //$NON-NLS-2$
			return plugIn;
		}
		return null;
	}

	/** The attribute's value; null when the element has none. */
	private static String value(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	private static java.util.List<Element> children(Element element, String tag) {
		java.util.List<Element> children = new java.util.ArrayList<Element>();
		for (org.w3c.dom.Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
			if (child instanceof Element && tag.equals(((Element) child).getTagName()))
				children.add((Element) child);
		return children;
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
	static String declaredVersion(String publicId) {
		String marker = "DTD Struts Configuration "; //$NON-NLS-1$
		int start = publicId == null ? -1 : publicId.indexOf(marker);
		if (start < 0)
			return null;
		start += marker.length();
		int end = publicId.indexOf("//", start); //$NON-NLS-1$
		return end < 0 ? null : publicId.substring(start, end);
	}
}
