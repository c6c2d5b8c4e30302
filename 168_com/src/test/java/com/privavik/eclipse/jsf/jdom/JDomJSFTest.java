package com.privavik.eclipse.jsf.jdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.junit.Test;

/**
 * The web.xml entries the Add JSF Capabilities wizard and the new faces-config wizard write.
 */
public class JDomJSFTest {

    private static Document load(String webXml) throws Exception {
        return JDomJSF.loadWebAppDocument(new ByteArrayInputStream(webXml.getBytes("UTF-8")), false, 3);
    }

    private static List childNames(Document document) {
        List names = new ArrayList();
        for (Iterator it = document.getRootElement().getChildren().iterator(); it.hasNext();) {
            names.add(((Element) it.next()).getName());
        }
        return names;
    }

    private static String configFiles(Document document) {
        Element root = document.getRootElement();
        return ((Element) root.getChildren("context-param").get(0)).getChildText("param-value");
    }

    @Test
    public void facesConfigIsAddedToTheConfigFilesParameterOnce() throws Exception {
        Document document = load("<web-app><servlet><servlet-name>Faces Servlet</servlet-name>"
                + "<servlet-class>javax.faces.webapp.FacesServlet</servlet-class></servlet></web-app>");

        assertTrue(JDomJSF.registerFacesConfig(document, "/WEB-INF/faces-config.xml"));
        assertEquals("[context-param, servlet]", childNames(document).toString());
        assertTrue(JDomJSF.registerFacesConfig(document, "/WEB-INF/admin-config.xml"));
        assertEquals("/WEB-INF/faces-config.xml,/WEB-INF/admin-config.xml", configFiles(document));

        assertFalse(JDomJSF.registerFacesConfig(document, "/WEB-INF/admin-config.xml"));
        assertEquals(1, document.getRootElement().getChildren("context-param").size());
        assertTrue(JDomJSF.hasServlet(document, "Faces Servlet"));
        assertFalse(JDomJSF.hasServlet(document, "action"));
    }

    @Test
    public void myFacesListenerAndFilterGoWhereTheDTDWantsThemAndOnlyOnce() throws Exception {
        Document document = JDomJSF.createWebAppDocument(3);
        assertEquals("http://java.sun.com/dtd/web-app_2_3.dtd", document.getDocType().getSystemID());
        document.getRootElement().addContent(new Element("servlet"));
        document.getRootElement().addContent(new Element("welcome-file-list"));

        JDomJSF.registerMyFacesListener(document);
        JDomJSF.registerMyFacesListener(document);
        JDomJSF.registerMyFaces11Filter(document, "*.faces");
        JDomJSF.registerMyFaces11Filter(document, "*.faces");

        assertEquals("[filter, filter-mapping, filter-mapping, listener, servlet, welcome-file-list]",
                childNames(document).toString());
        List mappings = document.getRootElement().getChildren("filter-mapping");
        assertEquals("*.faces", ((Element) mappings.get(0)).getChildText("url-pattern"));
        assertEquals(JDomJSF.MYFACES_RESOURCE_PATTERN, ((Element) mappings.get(1)).getChildText("url-pattern"));
    }

    @Test
    public void printedDocumentDeclaresItsEncodingAndReadsBack() throws Exception {
        Document document = JDomJSF.createWebAppDocument(3);
        JDomJSF.registerFacesConfig(document, "/WEB-INF/faces-config.xml");

        String text = JDomJSF.printDocument(document, 3, false, "ISO-8859-1");

        assertTrue(text, text.startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"));
        assertTrue(text, text.contains("\n   <context-param>\n      <param-name>"));
        assertEquals("/WEB-INF/faces-config.xml", configFiles(load(text)));
    }

    @Test
    public void aCommentGetsAnEmptyLineBeforeIt() throws Exception {
        Document document = JDomJSF.createWebAppDocument(3);
        document.getRootElement().addContent(new Comment(" Faces Servlet "));

        String text = JDomJSF.printDocument(document, 3, false, "UTF-8");

        assertTrue(text, text.matches("(?s).*\\n\\s*\\n\\s*<!-- Faces Servlet -->.*"));
    }

    @Test
    public void anAttributeNamespaceIsDeclaredWithTheAttribute() throws Exception {
        Namespace xsi = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
        Element root = new Element("web-app", "http://java.sun.com/xml/ns/j2ee");
        root.setAttribute("version", "2.4");
        root.setAttribute("schemaLocation", "http://java.sun.com/xml/ns/j2ee web-app_2_4.xsd", xsi);

        String text = JDomJSF.printDocument(new Document(root), 4, false, "UTF-8");

        assertEquals("http://java.sun.com/xml/ns/j2ee web-app_2_4.xsd",
                load(text).getRootElement().getAttributeValue("schemaLocation", xsi));
    }
}
