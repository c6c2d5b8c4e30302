package com.privavik.eclipse.springframework.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * How the Spring wizards write into the edited config: new elements go under the reference
 * element or the root, the p namespace is declared when a Spring 2 bean uses it, and in edit mode
 * the edited element is replaced.
 */
public class NewSpringWizardTest {

    /** JFace wizards take their image registry from the current display. */
    private final Display display = Display.getDefault();

    /** The config's XML model, over a JDK DOM document. */
    private static IDOMModel model(Document document) {
        IDOMDocument domDocument = (IDOMDocument) Proxy.newProxyInstance(NewSpringWizardTest.class.getClassLoader(),
                new Class<?>[] { IDOMDocument.class }, (proxy, method, args) -> invoke(method, document, args));
        InvocationHandler handler = (proxy, method, args) -> {
            if ("getDocument".equals(method.getName())) {
                return domDocument;
            }
            if (method.isDefault()) {
                return InvocationHandler.invokeDefault(proxy, method, args);
            }
            return null;
        };
        return (IDOMModel) Proxy.newProxyInstance(NewSpringWizardTest.class.getClassLoader(), new Class<?>[] { IDOMModel.class }, handler);
    }

    private static Object invoke(java.lang.reflect.Method method, Object target, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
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

    /** A wizard that writes one bean of the given id. */
    private static final class OneBean extends NewSpringWizard {
        private final String id;
        private final boolean pNamespace;

        OneBean(IDOMModel model, Element ref, String id, boolean pNamespace) {
            super(null, model, ref, "t");
            this.id = id;
            this.pNamespace = pNamespace;
        }

        protected Element[] toXML(Document document) {
            Element bean = document.createElement("bean");
            bean.setAttribute("id", id);
            return new Element[] { bean };
        }

        protected boolean isPNamespaceSelection() {
            return pNamespace;
        }
    }

    @Test
    public void aNewBeanGoesUnderTheRootAndDeclaresThePNamespaceWhenItUsesIt() throws Exception {
        Document document = parse("<beans><bean id=\"a\"/></beans>");
        new OneBean(model(document), null, "b", true).finishPage(null);

        Element root = document.getDocumentElement();
        assertEquals(2, children(root).size());
        assertEquals("b", children(root).get(1).getAttribute("id"));
        assertEquals("http://www.springframework.org/schema/p", root.getAttribute("xmlns:p"));

        Document withoutPNamespace = parse("<beans/>");
        new OneBean(model(withoutPNamespace), null, "c", false).finishPage(null);
        assertFalse(withoutPNamespace.getDocumentElement().hasAttribute("xmlns:p"));
    }

    @Test
    public void anEmptyDocumentGetsABeansRootAndASpring1ConfigNoPNamespace() throws Exception {
        Document empty = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        new OneBean(model(empty), null, "a", false).finishPage(null);
        assertEquals("beans", empty.getDocumentElement().getNodeName());
        assertEquals("a", children(empty.getDocumentElement()).get(0).getAttribute("id"));

        Document spring1 = parse("<!DOCTYPE beans PUBLIC \"-//SPRING//DTD BEAN//EN\" \"http://localhost/spring-beans.dtd\"><beans/>");
        new OneBean(model(spring1), null, "a", true).finishPage(null);
        assertFalse(spring1.getDocumentElement().hasAttribute("xmlns:p"));
    }

    @Test
    public void editingReplacesTheEditedElementInPlace() throws Exception {
        Document document = parse("<beans><bean id=\"a\"/><bean id=\"old\"><property name=\"x\"/></bean><bean id=\"z\"/></beans>");
        Element edited = children(document.getDocumentElement()).get(1);
        OneBean wizard = new OneBean(model(document), edited, "new", false);
        wizard.setEditor(true);
        wizard.addPages();
        wizard.finishPage(null);

        List<Element> beans = children(document.getDocumentElement());
        assertEquals(3, beans.size());
        assertEquals("new", beans.get(1).getAttribute("id"));
        assertTrue(children(beans.get(1)).isEmpty());
        assertSame(document.getDocumentElement(), beans.get(1).getParentNode());
    }
}
