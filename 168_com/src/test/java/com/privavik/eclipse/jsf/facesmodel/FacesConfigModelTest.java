package com.privavik.eclipse.jsf.facesmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The faces-config model as the editor's outline and wizards use it: an element's source read into
 * model objects, written back as config XML, and the first description the wizards edit.
 */
public class FacesConfigModelTest {

    private static String toXML(Element element) throws Exception {
        StringWriter out = new StringWriter();
        javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        t.transform(new DOMSource(element), new StreamResult(out));
        return out.toString();
    }

    private static Document newDocument() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }

    @Test
    public void managedBeanFragmentReadsIntoTheModelAndWritesBackInDTDOrder() throws Exception {
        String source = "<managed-bean><description>the user</description><managed-bean-name>user</managed-bean-name>"
                + "<managed-bean-class>demo.User</managed-bean-class><managed-bean-scope>session</managed-bean-scope>"
                + "<managed-property><property-name>name</property-name><value>guest</value></managed-property>"
                + "<managed-property><property-name>boss</property-name><null-value/></managed-property></managed-bean>";
        ManagedBean bean = (ManagedBean) new DigesterEditConfigUnmarshaller(null).getFacesConfigElement(source);

        assertEquals("user", bean.getManagedBeanName());
        assertEquals("session", bean.getManagedBeanScope());
        assertEquals("the user", ModelUtil.getFirstDescription(bean));
        Iterator props = bean.getManagedProperties();
        ManagedProperty name = (ManagedProperty) props.next();
        assertEquals("guest", name.getValue());
        assertTrue(((ManagedProperty) props.next()).isNullValue());

        assertEquals(source, toXML(ModelXMLTransformerUtil.managedBean2XML(bean, newDocument())));
    }

    @Test
    public void navigationRuleKeepsItsCasesAndTheRedirectFlag() throws Exception {
        String source = "<navigation-rule><from-view-id>/login.jsp</from-view-id>"
                + "<navigation-case><from-outcome>ok</from-outcome><to-view-id>/home.jsp</to-view-id><redirect/></navigation-case>"
                + "<navigation-case><from-action>#{user.logout}</from-action><to-view-id>/bye.jsp</to-view-id></navigation-case>"
                + "</navigation-rule>";
        NavigationRule rule = (NavigationRule) new DigesterEditConfigUnmarshaller(null).getFacesConfigElement(source);

        List cases = new ArrayList(rule.getNavigationCases());
        NavigationCase first = (NavigationCase) cases.get(0);
        NavigationCase second = (NavigationCase) cases.get(1);
        assertTrue(first.isRedirect());
        assertFalse(first.hasFromAction());
        assertFalse(second.isRedirect());
        assertTrue(second.hasFromAction());

        assertEquals(source, toXML(ModelXMLTransformerUtil.navigationRule2XML(rule, newDocument())));
    }

    @Test
    public void wholeConfigCollectsItsChildrenAndSkipsTheDTD() throws Exception {
        String source = "<?xml version=\"1.0\"?><!DOCTYPE faces-config PUBLIC \"" + FacesConfig.PUBLIC_ID + "\" \""
                + FacesConfig.SYSTEM_ID + "\"><faces-config>"
                + "<component><component-type>demo.Pager</component-type><component-class>demo.UIPager</component-class>"
                + "<attribute><attribute-name>rows</attribute-name><attribute-class>int</attribute-class></attribute></component>"
                + "<lifecycle><phase-listener>demo.Trace</phase-listener></lifecycle>"
                + "<referenced-bean><referenced-bean-name>ds</referenced-bean-name><referenced-bean-class>javax.sql.DataSource</referenced-bean-class></referenced-bean>"
                + "</faces-config>";
        FacesConfig config = (FacesConfig) new DigesterEditConfigUnmarshaller(null).getFacesConfigElement(source);

        assertEquals("demo.UIPager", config.getComponents().get("demo.Pager"));
        Component component = (Component) config.getComponentElements().get(0);
        assertEquals("<component><component-type>demo.Pager</component-type><component-class>demo.UIPager</component-class>"
                + "<attribute><attribute-name>rows</attribute-name><attribute-class>int</attribute-class></attribute></component>",
                toXML(ModelXMLTransformerUtil.component2XML(component, newDocument())));
        assertEquals("[demo.Trace]", config.getLifecyclePhaseListener().toString());
        assertEquals("ds", ((ReferencedBean) config.getReferencedBeans().get(0)).getReferencedBeanName());
    }

    @Test
    public void newConfigDocumentIsAnEmptyJSF11Config() {
        org.jdom.Document document = new FacesConfig(null).toDocument();
        assertEquals("faces-config", document.getRootElement().getName());
        assertTrue(document.getRootElement().getChildren().isEmpty());
        assertEquals(FacesConfig.SYSTEM_ID, document.getDocType().getSystemID());
    }

    @Test
    public void firstDescriptionIsReplacedAddedOrRemoved() {
        Converter converter = new Converter();
        ModelUtil.updateFirstDescription(converter, "  ");
        assertFalse(ModelUtil.hasDescriptions(converter));
        assertNull(ModelUtil.getFirstDescription(converter));

        ModelUtil.updateFirstDescription(converter, "first");
        converter.addDescription("second");
        ModelUtil.updateFirstDescription(converter, "changed");
        assertEquals("changed", ModelUtil.getFirstDescription(converter));

        ModelUtil.updateFirstDescription(converter, null);
        assertEquals("second", ModelUtil.getFirstDescription(converter));
    }

    @Test
    public void navigationCaseCopyReplacesTheDescriptions() {
        NavigationCase source = new NavigationCase();
        source.setFromOutcome("ok");
        source.setToViewId("/home.jsp");
        source.setRedirect(true);
        source.addDescription("new");
        NavigationCase target = new NavigationCase();
        target.addDescription("old");

        target.fromNavigationCase(source);

        assertEquals("/home.jsp", target.getToViewId());
        assertTrue(target.isRedirect());
        Iterator descriptions = target.getDescriptions();
        assertEquals("new", descriptions.next());
        assertFalse(descriptions.hasNext());
    }
}
