// Stand-in for Spindle's (Tapestry tools) web.xml inspector: reads a deployment descriptor and its servlets.
package com.iw.plugins.spindle.xmlinspector;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

public class WebXMLInspector {

    /** Parses web.xml without validating it or fetching its DTD; the stream is closed. */
    public static Document loadWebXML(InputStream contents) throws JDOMException, IOException {
        try {
            SAXBuilder builder = new SAXBuilder(false);
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader(""))); //$NON-NLS-1$
            return builder.build(contents);
        } finally {
            contents.close();
        }
    }

    /** The names of the servlets the descriptor declares, in their order. */
    public static Set getServletNames(Document document) {
        Set names = new LinkedHashSet();
        for (Iterator iter = servlets(document).iterator(); iter.hasNext();) {
            String name = childText((Element) iter.next(), "servlet-name"); //$NON-NLS-1$
            if (name != null) {
                names.add(name);
            }
        }
        return names;
    }

    /** The class of the named servlet, or null when the descriptor has no such servlet. */
    public static String getServletType(Document document, String servletName) {
        for (Iterator iter = servlets(document).iterator(); iter.hasNext();) {
            Element servlet = (Element) iter.next();
            if (servletName.equals(childText(servlet, "servlet-name"))) { //$NON-NLS-1$
                return childText(servlet, "servlet-class"); //$NON-NLS-1$
            }
        }
        return null;
    }

    private static java.util.List servlets(Document document) {
        Element root = document.getRootElement();
        return root.getChildren("servlet", root.getNamespace()); //$NON-NLS-1$
    }

    private static String childText(Element parent, String name) {
        Element child = parent.getChild(name, parent.getNamespace());
        return child == null ? null : child.getTextTrim();
    }
}
