// Stand-in for the Easy Struts library's JDOM helpers (served by no registry): reads web.xml, declares a
// Struts module in it, and makes and prints an empty struts-config document, over the served JDOM 1.
package org.easystruts.jdom;

import java.io.InputStream;
import java.io.StringReader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;

public class JDomStruts {

	/** The public and system ids of struts-config's DTD, by Struts version (0 = 1.0, 1 = 1.1, 2 = 1.2). */
	private static final String[][] CONFIG_DTDS = {
			{ "-//Apache Software Foundation//DTD Struts Configuration 1.0//EN", "http://jakarta.apache.org/struts/dtds/struts-config_1_0.dtd" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "-//Apache Software Foundation//DTD Struts Configuration 1.1//EN", "http://jakarta.apache.org/struts/dtds/struts-config_1_1.dtd" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "-//Apache Software Foundation//DTD Struts Configuration 1.2//EN", "http://struts.apache.org/dtds/struts-config_1_2.dtd" } }; //$NON-NLS-1$ //$NON-NLS-2$

	/** Reads web.xml (its DTD is not fetched; validate asks the parser to validate against a DOCTYPE it can read). */
	public static Document loadWebAppDocument(InputStream in, boolean validate, int version) throws JDOMException, java.io.IOException {
		SAXBuilder builder = new SAXBuilder(validate);
		builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader(""))); //$NON-NLS-1$
		try {
			return builder.build(in);
		} finally {
			in.close();
		}
	}

	/** The encoding the file declares (its charset); UTF-8 when none can be read. */
	public static String getXMLEncoding(IFile file) {
		try {
			return file.getCharset();
		} catch (CoreException e) {
			return "UTF-8"; //$NON-NLS-1$
		}
	}

	/** The encoding of new Struts files. */
	public static String getXMLEncodingPreference() {
		return "UTF-8"; //$NON-NLS-1$
	}

	/**
	 * Declares the module in web.xml: the Struts servlet (by servlet-name) gets the init-param config/NAME whose
	 * value is the module's config path (an existing one is replaced). Answers the new web.xml text.
	 */
	public static String declareModule(Document webApp, String name, String config, String servletName, String encoding) {
		Element root = webApp.getRootElement();
		Namespace ns = root.getNamespace();
		String paramName = "config/" + name; //$NON-NLS-1$
		for (Object o : root.getChildren("servlet", ns)) { //$NON-NLS-1$
			Element servlet = (Element) o;
			if (!servletName.equals(servlet.getChildTextTrim("servlet-name", ns))) //$NON-NLS-1$
				continue;
			Element param = null;
			for (Object p : servlet.getChildren("init-param", ns)) //$NON-NLS-1$
				if (paramName.equals(((Element) p).getChildTextTrim("param-name", ns))) //$NON-NLS-1$
					param = (Element) p;
			if (param == null) {
				param = new Element("init-param", ns); //$NON-NLS-1$
				param.addContent(new Element("param-name", ns).setText(paramName)); //$NON-NLS-1$
				param.addContent(new Element("param-value", ns)); //$NON-NLS-1$
				// init-params come right after the servlet-class/jsp-file, before load-on-startup and the rest
				int index = 0;
				java.util.List children = servlet.getChildren();
				for (int i = 0; i < children.size(); i++) {
					String n = ((Element) children.get(i)).getName();
					if (n.equals("init-param") || n.equals("servlet-class") || n.equals("jsp-file") || n.equals("servlet-name") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							|| n.equals("display-name") || n.equals("description") || n.equals("icon")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						index = servlet.indexOf((Element) children.get(i)) + 1;
				}
				servlet.addContent(index, param);
			}
			param.getChild("param-value", ns).setText(config); //$NON-NLS-1$
		}
		return print(webApp, true, encoding);
	}

	/** An empty struts-config document of the Struts version, with its DOCTYPE. */
	public static Document createStrutsConfigDocument(int version) {
		String[] dtd = CONFIG_DTDS[Math.max(0, Math.min(version, CONFIG_DTDS.length - 1))];
		Element root = new Element("struts-config"); //$NON-NLS-1$
		// the containers that may be empty, in the DTD's order (Struts 1.0 has no global exceptions)
		for (String child : new String[] { "data-sources", "form-beans", "global-exceptions", "global-forwards", "action-mappings" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			if (version > 0 || !child.equals("global-exceptions")) //$NON-NLS-1$
				root.addContent(new Element(child));
		return new Document(root, new DocType("struts-config", dtd[0], dtd[1])); //$NON-NLS-1$
	}

	/** The document's text in the encoding (pretty: indented). */
	public static String printDocument(Document document, int version, boolean pretty, String encoding) {
		return print(document, pretty, encoding);
	}

	private static String print(Document document, boolean pretty, String encoding) {
		Format format = pretty ? Format.getPrettyFormat() : Format.getRawFormat();
		format.setEncoding(encoding);
		return new XMLOutputter(format).outputString(document);
	}
}
