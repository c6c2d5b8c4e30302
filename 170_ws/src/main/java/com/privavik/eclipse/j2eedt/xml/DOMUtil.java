package com.privavik.eclipse.j2eedt.xml;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Builds new deployment descriptor documents.
 */
public final class DOMUtil {

    private static final String JAVAEE_NS = "http://java.sun.com/xml/ns/javaee"; //$NON-NLS-1$
    private static final String J2EE_NS = "http://java.sun.com/xml/ns/j2ee"; //$NON-NLS-1$
    private static final Namespace XSI = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance"); //$NON-NLS-1$ //$NON-NLS-2$

    private DOMUtil() {
    }

    /**
     * An empty web.xml (a web-app element) of a servlet specification's major version: 2 gives a
     * 2.4 descriptor (J2EE schema), 3 a 3.0 one (Java EE schema); other versions are taken as 3.
     */
    public static Document createWebAppDocument(int version) {
        String ns = version == 2 ? J2EE_NS : JAVAEE_NS;
        String spec = version == 2 ? "2.4" : "3.0"; //$NON-NLS-1$ //$NON-NLS-2$
        String xsd = version == 2 ? "web-app_2_4.xsd" : "web-app_3_0.xsd"; //$NON-NLS-1$ //$NON-NLS-2$
        Element root = new Element("web-app", Namespace.getNamespace(ns)); //$NON-NLS-1$
        root.addNamespaceDeclaration(XSI);
        root.setAttribute("schemaLocation", ns + " " + ns + "/" + xsd, XSI); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        root.setAttribute("version", spec); //$NON-NLS-1$
        return new Document(root);
    }
}
