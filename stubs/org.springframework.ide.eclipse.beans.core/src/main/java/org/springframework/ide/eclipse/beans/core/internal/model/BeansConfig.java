// Stand-in for Spring IDE's beans config: the <bean> definitions of one XML file, read with the
// JDK's DOM parser (top-level beans with an id or name; each <property name=".."> child).
package org.springframework.ide.eclipse.beans.core.internal.model;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.springframework.ide.eclipse.beans.core.model.IBean;
import org.springframework.ide.eclipse.beans.core.model.IBeansConfig;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BeansConfig extends ModelElement implements IBeansConfig {

	private static final Pattern SCHEMA_VERSION = Pattern.compile("spring-beans-(\\d+(?:\\.\\d+)*)\\.xsd");

	private final Map<String, IBean> beans = new LinkedHashMap<>();
	private String schemaVersion;

	public BeansConfig(IFile file) {
		super(file.getProjectRelativePath().toString(), file);
		Document doc = parse(file);
		if (doc == null) {
			return;
		}
		Element root = doc.getDocumentElement();
		Matcher m = SCHEMA_VERSION.matcher(root.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "schemaLocation"));
		if (m.find()) {
			schemaVersion = m.group(1);
		}
		for (Element bean : children(root, "bean")) {
			String name = bean.getAttribute("id");
			if (name.isEmpty()) {
				name = bean.getAttribute("name").split("[,; ]")[0];
			}
			if (!name.isEmpty()) {
				beans.put(name, new Bean(this, name, bean));
			}
		}
	}

	/** The file the configuration was read from. */
	public IFile getConfigFile() {
		return (IFile) getElementResource();
	}

	public IBean getBean(String name) {
		return beans.get(name);
	}

	public java.util.Set<IBean> getBeans() {
		return new java.util.LinkedHashSet<>(beans.values());
	}

	String getSchemaVersion() {
		return schemaVersion;
	}

	/** The file as a namespace-aware DOM document, or null when it is missing or no XML. */
	static Document parse(IFile file) {
		if (!file.exists()) {
			return null;
		}
		try (InputStream in = file.getContents(true)) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(in);
		} catch (Exception e) {
			return null;
		}
	}

	static List<Element> children(Element parent, String localName) {
		List<Element> result = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				String name = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
				if (localName.equals(name)) {
					result.add((Element) n);
				}
			}
		}
		return result;
	}

	static String childText(Element parent, String localName) {
		List<Element> list = children(parent, localName);
		return list.isEmpty() ? null : list.get(0).getTextContent().trim();
	}
}
