package com.privavik.eclipse.jsf.jdom;

import com.privavik.eclipse.j2eedt.core.version.JEE;
import com.privavik.eclipse.j2eedt.xml.WebXMLUtil;
import com.privavik.eclipse.jdom.XMLOutputController;
import com.privavik.eclipse.jdom.XMLOutputterFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.xml.core.internal.XMLCorePlugin;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.Format;

/**
 * The web.xml entries that make a web project a JSF application (the faces-config files the
 * application loads, the MyFaces listener and extensions filter), and the reading and writing of
 * the web.xml and faces-config documents as JDOM documents.
 */
public class JDomJSF {

    /** The context parameter that lists the faces-config files besides /WEB-INF/faces-config.xml. */
    public static final String CONFIG_FILES_PARAM = "javax.faces.CONFIG_FILES"; //$NON-NLS-1$

    public static final String MYFACES_LISTENER = "org.apache.myfaces.webapp.StartupServletContextListener"; //$NON-NLS-1$

    public static final String MYFACES_FILTER_NAME = "MyFacesExtensionsFilter"; //$NON-NLS-1$

    public static final String MYFACES_FILTER_CLASS = "org.apache.myfaces.component.html.util.ExtensionsFilter"; //$NON-NLS-1$

    /** The path under which the MyFaces 1.1 extensions filter serves the components' resources. */
    public static final String MYFACES_RESOURCE_PATTERN = "/faces/myFacesExtensionResource/*"; //$NON-NLS-1$

    private JDomJSF() {
    }

    /**
     * Parses a web.xml; without validation its DTD is not fetched.
     *
     * @param theWebVersion the servlet 2.x minor version of the descriptor (3 for 2.3); the
     *            document keeps the DOCTYPE it was written with
     */
    public static Document loadWebAppDocument(InputStream theStream, boolean theValidate, int theWebVersion)
            throws JDOMException, IOException {
        return WebXMLUtil.loadWebAppDocument(theStream, theValidate);
    }

    /**
     * An empty web.xml of servlet 2.{theWebVersion} (2 or 3), with its DTD's DOCTYPE.
     */
    public static Document createWebAppDocument(int theWebVersion) {
        String version = "2." + theWebVersion; //$NON-NLS-1$
        DocType docType = new DocType("web-app", //$NON-NLS-1$
                "-//Sun Microsystems, Inc.//DTD Web Application " + version + "//EN", //$NON-NLS-1$ //$NON-NLS-2$
                theWebVersion == 2 ? "http://java.sun.com/j2ee/dtds/web-app_2_2.dtd" //$NON-NLS-1$
                        : "http://java.sun.com/dtd/web-app_2_" + theWebVersion + ".dtd"); //$NON-NLS-1$ //$NON-NLS-2$
        return new Document(new Element("web-app"), docType); //$NON-NLS-1$
    }

    public static boolean hasServlet(Document theDocument, String theServletName) {
        return WebXMLUtil.findServletElement(theDocument, theServletName) != null;
    }

    /**
     * Adds the config file to the javax.faces.CONFIG_FILES context parameter (a comma separated
     * list), creating the parameter when the web.xml has none.
     *
     * @return false when the file is listed already: the document is not changed
     */
    public static boolean registerFacesConfig(Document theDocument, String theConfigPath) {
        Element param = WebXMLUtil.findContextParamElement(theDocument, CONFIG_FILES_PARAM);
        if (param == null) {
            WebXMLUtil.addContextParamElement(theDocument, CONFIG_FILES_PARAM, theConfigPath, null, JEE.V_1_3);
            return true;
        }
        Element value = param.getChild("param-value", param.getNamespace()); //$NON-NLS-1$
        String files = value != null ? value.getTextTrim() : ""; //$NON-NLS-1$
        for (StringTokenizer tokens = new StringTokenizer(files, ","); tokens.hasMoreTokens();) { //$NON-NLS-1$
            if (tokens.nextToken().trim().equals(theConfigPath)) {
                return false;
            }
        }
        if (value == null) {
            value = new Element("param-value", param.getNamespace()); //$NON-NLS-1$
            param.addContent(value);
        }
        value.setText(files.length() == 0 ? theConfigPath : files + "," + theConfigPath); //$NON-NLS-1$
        return true;
    }

    /**
     * Adds the MyFaces startup listener unless the web.xml has it.
     */
    public static void registerMyFacesListener(Document theDocument) {
        if (WebXMLUtil.findListenerElement(theDocument, MYFACES_LISTENER) == null) {
            WebXMLUtil.addListenerElement(theDocument, MYFACES_LISTENER);
        }
    }

    /**
     * Adds the MyFaces 1.1 extensions filter, mapped to the faces servlet's pattern and to the
     * path of the components' resources, unless the web.xml has a filter of that name.
     */
    public static void registerMyFaces11Filter(Document theDocument, String thePattern) {
        Element root = theDocument.getRootElement();
        for (java.util.Iterator it = root.getChildren("filter", root.getNamespace()).iterator(); it.hasNext();) { //$NON-NLS-1$
            if (MYFACES_FILTER_NAME.equals(((Element) it.next()).getChildTextTrim("filter-name", root.getNamespace()))) { //$NON-NLS-1$
                return;
            }
        }
        Element filter = new Element("filter", root.getNamespace()); //$NON-NLS-1$
        filter.addContent(new Element("filter-name", root.getNamespace()).setText(MYFACES_FILTER_NAME)); //$NON-NLS-1$
        filter.addContent(new Element("filter-class", root.getNamespace()).setText(MYFACES_FILTER_CLASS)); //$NON-NLS-1$
        insertAfterLast(root, filter, new String[] {"icon", "display-name", "description", "distributable", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                "context-param", "filter"}); //$NON-NLS-1$ //$NON-NLS-2$
        String[] patterns = {thePattern, MYFACES_RESOURCE_PATTERN};
        for (int i = 0; i < patterns.length; i++) {
            Element mapping = new Element("filter-mapping", root.getNamespace()); //$NON-NLS-1$
            mapping.addContent(new Element("filter-name", root.getNamespace()).setText(MYFACES_FILTER_NAME)); //$NON-NLS-1$
            mapping.addContent(new Element("url-pattern", root.getNamespace()).setText(patterns[i])); //$NON-NLS-1$
            insertAfterLast(root, mapping, new String[] {"icon", "display-name", "description", "distributable", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    "context-param", "filter", "filter-mapping"}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    /** Inserts the element after the last child whose name is one of the given (the DTD's order), or first. */
    private static void insertAfterLast(Element theRoot, Element theElement, String[] theNamesBefore) {
        java.util.List content = theRoot.getContent();
        int index = -1;
        for (int i = 0; i < content.size(); i++) {
            Object child = content.get(i);
            if (child instanceof Element && java.util.Arrays.asList(theNamesBefore).contains(((Element) child).getName())) {
                index = i;
            }
        }
        theRoot.addContent(index + 1, theElement);
    }

    /**
     * The encoding new XML files are written in (the XML editor's preference).
     */
    public static String getXMLEncodingPreference() {
        return XMLCorePlugin.getDefault().getPluginPreferences().getString("outputCodeset"); //$NON-NLS-1$
    }

    /**
     * The encoding of an existing file (as its XML declaration gives it); the preference for a
     * file that does not exist yet.
     */
    public static String getXMLEncoding(IFile theFile) {
        if (theFile != null && theFile.exists()) {
            try {
                return theFile.getCharset();
            } catch (CoreException e) {
                // the preference below
            }
        }
        return getXMLEncodingPreference();
    }

    /**
     * The document as text, indented as the product writes XML, with an XML declaration naming
     * the encoding.
     *
     * @param theVersion the document's version as the callers name it; the document keeps its own
     *            DOCTYPE, so printing does not read it
     * @param theOmitDeclaration whether to leave out the XML declaration
     */
    public static String printDocument(Document theDocument, int theVersion, boolean theOmitDeclaration,
            String theEncoding) throws IOException {
        XMLOutputController outputter = XMLOutputterFactory.getSingleton().getOutputter();
        // The outputter is shared and hands out a copy of its format: the copy with this
        // document's encoding is set for this print only.
        Format shared = outputter.getFormat();
        Format format = outputter.getFormat();
        format.setEncoding(theEncoding);
        format.setOmitDeclaration(theOmitDeclaration);
        outputter.setFormat(format);
        try {
            StringWriter writer = new StringWriter();
            outputter.output(theDocument, writer);
            return writer.toString();
        } finally {
            outputter.setFormat(shared);
        }
    }
}
