package com.privavik.eclipse.j2eedt.xml;

import com.privavik.eclipse.j2eedt.core.version.JEE;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

/**
 * Reads and edits a web application deployment descriptor (web.xml) as a JDOM document. New
 * elements take the namespace of the document's web-app element and are placed where the web-app
 * content order of the descriptor DTD (2.2/2.3) puts them, which the 2.4+ schemas also accept.
 */
public class WebXMLUtil {

    /** The web-app content order of the 2.3 DTD; the 2.4+ schemas accept any order. */
    private static final List CONTENT_ORDER = Arrays.asList(new String[] { "icon", "display-name", //$NON-NLS-1$ //$NON-NLS-2$
            "description", "distributable", "context-param", "filter", "filter-mapping", "listener", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
            "servlet", "servlet-mapping", "session-config", "mime-mapping", "welcome-file-list", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            "error-page", "jsp-config", "taglib", "resource-env-ref", "resource-ref", "security-constraint", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
            "login-config", "security-role", "env-entry", "ejb-ref", "ejb-local-ref" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

    private WebXMLUtil() {
    }

    /**
     * Parses a web.xml. Without validation the DTD is not fetched.
     */
    public static Document loadWebAppDocument(InputStream stream, boolean validate) throws JDOMException, IOException {
        SAXBuilder builder = new SAXBuilder(validate);
        if (!validate)
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
        return builder.build(stream);
    }

    /**
     * Adds a servlet: its name and class, with a description when one is given (first in the 2.4+
     * schemas, after the name in a descriptor that declares the DTD).
     */
    public static Element addServletElement(Document doc, String servletName, String servletClass, String description) {
        Element servlet = newElement(doc, "servlet"); //$NON-NLS-1$
        boolean descriptionFirst = doc.getDocType() == null;
        if (description != null && descriptionFirst)
            servlet.addContent(newElement(doc, "description").setText(description)); //$NON-NLS-1$
        servlet.addContent(newElement(doc, "servlet-name").setText(servletName)); //$NON-NLS-1$
        if (description != null && !descriptionFirst)
            servlet.addContent(newElement(doc, "description").setText(description)); //$NON-NLS-1$
        servlet.addContent(newElement(doc, "servlet-class").setText(servletClass)); //$NON-NLS-1$
        insert(doc, servlet);
        return servlet;
    }

    public static Element addServletMapping(Document doc, String servletName, String urlPattern) {
        Element mapping = newElement(doc, "servlet-mapping"); //$NON-NLS-1$
        mapping.addContent(newElement(doc, "servlet-name").setText(servletName)); //$NON-NLS-1$
        mapping.addContent(newElement(doc, "url-pattern").setText(urlPattern)); //$NON-NLS-1$
        insert(doc, mapping);
        return mapping;
    }

    public static Element addListenerElement(Document doc, String listenerClass) {
        Element listener = newElement(doc, "listener"); //$NON-NLS-1$
        listener.addContent(newElement(doc, "listener-class").setText(listenerClass)); //$NON-NLS-1$
        insert(doc, listener);
        return listener;
    }

    /**
     * Adds a context parameter; the description comes first in the 2.4+ schemas and last in the
     * 2.3 DTD.
     */
    public static Element addContextParamElement(Document doc, String name, String value, String description, JEE webSpec) {
        Element param = newElement(doc, "context-param"); //$NON-NLS-1$
        boolean descriptionFirst = webSpec == null || webSpec.ordinal() >= JEE.V_1_4.ordinal();
        if (description != null && descriptionFirst)
            param.addContent(newElement(doc, "description").setText(description)); //$NON-NLS-1$
        param.addContent(newElement(doc, "param-name").setText(name)); //$NON-NLS-1$
        param.addContent(newElement(doc, "param-value").setText(value)); //$NON-NLS-1$
        if (description != null && !descriptionFirst)
            param.addContent(newElement(doc, "description").setText(description)); //$NON-NLS-1$
        insert(doc, param);
        return param;
    }

    /**
     * Adds a tag library: inside jsp-config from J2EE 1.4 (servlet 2.4) on, at the top level
     * before.
     */
    public static Element addTagLib(Document doc, String uri, String location, JEE webSpec) {
        Element taglib = newElement(doc, "taglib"); //$NON-NLS-1$
        taglib.addContent(newElement(doc, "taglib-uri").setText(uri)); //$NON-NLS-1$
        taglib.addContent(newElement(doc, "taglib-location").setText(location)); //$NON-NLS-1$
        if (webSpec != null && webSpec.ordinal() >= JEE.V_1_4.ordinal()) {
            Element root = doc.getRootElement();
            Element jspConfig = root.getChild("jsp-config", root.getNamespace()); //$NON-NLS-1$
            if (jspConfig == null) {
                jspConfig = newElement(doc, "jsp-config"); //$NON-NLS-1$
                insert(doc, jspConfig);
            }
            jspConfig.addContent(0, taglib);
        } else {
            insert(doc, taglib);
        }
        return taglib;
    }

    public static Element findServletElement(Document doc, String servletName) {
        return findChild(doc, "servlet", "servlet-name", servletName); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public static Element findServletMappingForPattern(Document doc, String urlPattern) {
        return findChild(doc, "servlet-mapping", "url-pattern", urlPattern); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @return the servlet-mapping elements (Element) of the servlet
     */
    public static List findServletMappingsForServletName(Document doc, String servletName) {
        List result = new ArrayList();
        Element root = doc.getRootElement();
        for (Iterator iter = root.getChildren("servlet-mapping", root.getNamespace()).iterator(); iter.hasNext();) { //$NON-NLS-1$
            Element mapping = (Element) iter.next();
            if (servletName.equals(mapping.getChildTextTrim("servlet-name", root.getNamespace()))) //$NON-NLS-1$
                result.add(mapping);
        }
        return result;
    }

    public static Element findContextParamElement(Document doc, String paramName) {
        return findChild(doc, "context-param", "param-name", paramName); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public static Element findListenerElement(Document doc, String listenerClass) {
        return findChild(doc, "listener", "listener-class", listenerClass); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static Element findChild(Document doc, String elementName, String keyName, String keyValue) {
        Element root = doc.getRootElement();
        for (Iterator iter = root.getChildren(elementName, root.getNamespace()).iterator(); iter.hasNext();) {
            Element element = (Element) iter.next();
            if (keyValue.equals(element.getChildTextTrim(keyName, root.getNamespace())))
                return element;
        }
        return null;
    }

    private static Element newElement(Document doc, String name) {
        Namespace ns = doc.getRootElement().getNamespace();
        return new Element(name, ns);
    }

    /**
     * Inserts the element after the last web-app child that comes before or with it in the
     * content order, or first when there is none.
     */
    private static void insert(Document doc, Element element) {
        Element root = doc.getRootElement();
        int rank = CONTENT_ORDER.indexOf(element.getName());
        List content = root.getContent();
        int index = -1;
        for (int i = 0; i < content.size(); i++) {
            Object child = content.get(i);
            if (child instanceof Element) {
                int childRank = CONTENT_ORDER.indexOf(((Element) child).getName());
                if (childRank <= rank)
                    index = i;
            }
        }
        root.addContent(index + 1, element);
    }
}
