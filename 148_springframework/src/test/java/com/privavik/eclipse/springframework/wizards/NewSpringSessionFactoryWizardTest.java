package com.privavik.eclipse.springframework.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The Hibernate SessionFactory wizard (New Hibernate SessionFactory in the Spring config editor):
 * the LocalSessionFactoryBean it writes, editing an existing one, and its page's checks.
 */
public class NewSpringSessionFactoryWizardTest {

    /** JFace wizards take their image registry from the current display. */
    private final Display display = Display.getDefault();

    private static final String SESSION_FACTORY = "<bean id=\"mySF\" class=\"org.springframework.orm.hibernate3.LocalSessionFactoryBean\">"
            + "<property name=\"configLocation\"><value>file:src/hibernate.cfg.xml</value></property>"
            + "<property name=\"dataSource\"><ref bean=\"myDS\"/></property>"
            + "<property name=\"hibernateProperties\"><props><prop key=\"hibernate.dialect\">org.hibernate.dialect.MySQLDialect</prop>"
            + "<prop key=\"hibernate.show_sql\">true</prop></props></property>"
            + "<property name=\"mappingResources\"><list><value>com/acme/Order.hbm.xml</value></list></property></bean>";

    private static IDOMModel model(Document document) {
        IDOMDocument domDocument = (IDOMDocument) Proxy.newProxyInstance(NewSpringSessionFactoryWizardTest.class.getClassLoader(),
                new Class<?>[] { IDOMDocument.class }, (proxy, method, args) -> {
                    try {
                        return method.invoke(document, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
        InvocationHandler handler = (proxy, method, args) -> "getDocument".equals(method.getName()) ? domDocument
                : method.isDefault() ? InvocationHandler.invokeDefault(proxy, method, args) : null;
        return (IDOMModel) Proxy.newProxyInstance(NewSpringSessionFactoryWizardTest.class.getClassLoader(),
                new Class<?>[] { IDOMModel.class }, handler);
    }

    /** The editor's Java project; the wizard only hands it on to the page. */
    private static IJavaProject project() {
        return (IJavaProject) Proxy.newProxyInstance(NewSpringSessionFactoryWizardTest.class.getClassLoader(),
                new Class<?>[] { IJavaProject.class }, (proxy, method, args) -> null);
    }

    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    private static List<Element> children(Element parent) {
        List<Element> result = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                result.add((Element) n);
            }
        }
        return result;
    }

    /** A copy of the element without the indentation the wizard formats it with. */
    private static Node withoutIndentation(Element element) {
        Element copy = (Element) element.cloneNode(true);
        List<Node> blank = new ArrayList<>();
        collectBlankText(copy, blank);
        for (Node n : blank) {
            n.getParentNode().removeChild(n);
        }
        return copy;
    }

    private static void collectBlankText(Node node, List<Node> blank) {
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().isEmpty()) {
                blank.add(n);
            }
            collectBlankText(n, blank);
        }
    }

    private static NewSpringSessionFactoryWizardPage page(NewSpringSessionFactoryWizard wizard) {
        return (NewSpringSessionFactoryWizardPage) wizard.getPages()[0];
    }

    @Test
    public void aNewSessionFactoryReferencesTheDataSourceAndWritesTheDialectClass() throws Exception {
        Document document = parse("<beans><bean id=\"myDS\"/></beans>");
        NewSpringSessionFactoryWizard wizard = new NewSpringSessionFactoryWizard(project(), model(document), null);
        wizard.addPages();
        page(wizard).setDataSourceBeanId("myDS");
        page(wizard).setDialect("MySQL");
        wizard.finishPage(null);

        List<Element> beans = children(document.getDocumentElement());
        assertEquals(2, beans.size());
        Element sf = beans.get(1);
        assertEquals("sessionFactory", sf.getAttribute("id"));
        assertEquals("org.springframework.orm.hibernate3.LocalSessionFactoryBean", sf.getAttribute("class"));
        List<Element> properties = children(sf);
        assertEquals(2, properties.size());
        assertEquals("dataSource", properties.get(0).getAttribute("name"));
        assertEquals("myDS", children(properties.get(0)).get(0).getAttribute("bean"));
        Element prop = children(children(properties.get(1)).get(0)).get(0);
        assertEquals("hibernate.dialect", prop.getAttribute("key"));
        assertEquals("org.hibernate.dialect.MySQLDialect", prop.getTextContent());
    }

    @Test
    public void editingASessionFactoryKeepsItsReferencesPropertiesAndMappings() throws Exception {
        Document document = parse("<beans><bean id=\"myDS\"/>" + SESSION_FACTORY + "</beans>");
        Element edited = children(document.getDocumentElement()).get(1);
        NewSpringSessionFactoryWizard wizard = new NewSpringSessionFactoryWizard(project(), model(document), edited);
        wizard.setEditor(true);
        wizard.addPages();
        wizard.finishPage(null);

        List<Element> beans = children(document.getDocumentElement());
        assertEquals(2, beans.size());
        Element written = beans.get(1);
        Element expected = (Element) parse(SESSION_FACTORY).getDocumentElement();
        assertTrue(expected.isEqualNode(withoutIndentation(written)));
    }

    @Test
    public void thePageRefusesABadBeanIdAndAMissingConfigFileAndWarnsOfABlankDataSource() throws Exception {
        Document document = parse("<beans><bean id=\"1sf\" class=\"x\"/>"
                + "<bean id=\"sf\" class=\"x\"><property name=\"configLocation\" value=\"file:\"/></bean></beans>");
        List<Element> beans = children(document.getDocumentElement());

        assertEquals(IStatus.ERROR, new NewSpringSessionFactoryWizardPage(null, beans.get(0)).validate().getSeverity());
        IStatus noConfig = new NewSpringSessionFactoryWizardPage(null, beans.get(1)).validate();
        assertEquals(IStatus.ERROR, noConfig.getSeverity());
        assertEquals("Config file not specified", noConfig.getMessage());
        IStatus blankDataSource = new NewSpringSessionFactoryWizardPage(null, (Element) null).validate();
        assertEquals(IStatus.WARNING, blankDataSource.getSeverity());
        assertFalse(blankDataSource.getMessage().isEmpty());
    }
}
