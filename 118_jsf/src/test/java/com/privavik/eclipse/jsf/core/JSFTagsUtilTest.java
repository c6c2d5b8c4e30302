package com.privavik.eclipse.jsf.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.jsf.sse.model.OutlineUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class JSFTagsUtilTest {

    private static final String CONFIG = "<faces-config>"
            + "<managed-bean><managed-bean-name>user</managed-bean-name>"
            + "<managed-bean-class>a.User</managed-bean-class></managed-bean>"
            + "<factory><application-factory>a.F</application-factory></factory>"
            + "<x:managed-bean xmlns:x='urn:x' scope='s'/>"
            + "</faces-config>";

    private static Document parse() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(CONFIG.getBytes(StandardCharsets.UTF_8)));
    }

    private static Element first(Document doc, String name) {
        return (Element) doc.getElementsByTagName(name).item(0);
    }

    /** The content-assist job: from the caret's node to the faces-config section it belongs to. */
    @Test
    public void caretInsideANestedTagFindsItsTopLevelSection() throws Exception {
        Document doc = parse();
        Node text = first(doc, "managed-bean-name").getFirstChild();
        assertEquals(JSFTagsUtil.MANAGEDBEANNAME_TAG_TYPE, JSFTagsUtil.getTagType(text));
        assertSame(first(doc, "managed-bean"), JSFTagsUtil.computeTopLevelTag(text));
        assertEquals(JSFTagsUtil.MANAGEDBEAN_TAG_TYPE, JSFTagsUtil.computeTopLevelTagType(text));
    }

    @Test
    public void factoryIsItsOwnSectionAndUnknownTagsClimbToTheirParent() throws Exception {
        Document doc = parse();
        assertEquals(JSFTagsUtil.FACTORY_TAG_TYPE, JSFTagsUtil.getTagType(first(doc, "factory")));
        Node inner = first(doc, "application-factory").getFirstChild();
        assertEquals(JSFTagsUtil.UNKNOWN_TAG_TYPE, JSFTagsUtil.getTagType(inner));
        assertEquals(JSFTagsUtil.FACTORY_TAG_TYPE, JSFTagsUtil.computeTopLevelTagType(inner));
    }

    @Test
    public void prefixedElementIsUnknownAndItsAttributeClimbsThroughTheOwner() throws Exception {
        Document doc = parse();
        Element prefixed = (Element) doc.getDocumentElement().getLastChild();
        assertEquals(JSFTagsUtil.UNKNOWN_TAG_TYPE, JSFTagsUtil.getTagType(prefixed));
        assertFalse(JSFTagsUtil.isTopLevelTag(prefixed));
        Node attribute = prefixed.getAttributeNode("scope");
        assertSame(doc.getDocumentElement(), JSFTagsUtil.computeTopLevelTag(attribute));
    }

    @Test
    public void nodesOutsideAnyFacesConfigHaveNoSection() throws Exception {
        Document doc = parse();
        assertNull(JSFTagsUtil.computeTopLevelTag(doc));
        assertNull(JSFTagsUtil.computeTopLevelTag(null));
        assertEquals(JSFTagsUtil.UNKNOWN_TAG_TYPE, JSFTagsUtil.computeTopLevelTagType(doc));
    }

    @Test
    public void classTagsAndWhichOfThemMayBeAbstract() {
        assertTrue(JSFTagsUtil.isClassnameTag(JSFTagsUtil.MANAGEDBEANCLASS_TAG));
        assertFalse(JSFTagsUtil.canBeAbstract(JSFTagsUtil.MANAGEDBEANCLASS_TAG));
        assertTrue(JSFTagsUtil.canBeAbstract(JSFTagsUtil.PROPERTYCLASS_TAG));
        assertFalse(JSFTagsUtil.isClassnameTag(JSFTagsUtil.MANAGEDBEANNAME_TAG));
    }

    /** The outline's edit job: a property opens its editor, the property-name inside it does not. */
    @Test
    public void propertyAndItsPropertyNameAreToldApart() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
                "<faces-config><component><property><property-name>size</property-name></property></component></faces-config>"
                        .getBytes(StandardCharsets.UTF_8)));
        assertEquals(JSFTagsUtil.PROPERTY_TAG_TYPE, JSFTagsUtil.getTagType(first(doc, "property")));
        assertEquals(JSFTagsUtil.PROPERTYNAME_TAG_TYPE, JSFTagsUtil.getTagType(first(doc, "property-name")));
        assertTrue(OutlineUtil.isEditableNode(first(doc, "property")));
        assertFalse(OutlineUtil.isEditableNode(first(doc, "property-name")));
    }
}
