package com.privavik.eclipse.jsf.modeler.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The descriptions of a navigation case as the navigation case wizard edits them in the open
 * config document.
 */
public class DescriptionsIteratorTest {

    private static Element parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    private static String toXML(Element element) throws Exception {
        StringWriter out = new StringWriter();
        javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        t.transform(new DOMSource(element), new StreamResult(out));
        return out.toString();
    }

    @Test
    public void editsGoToTheDescriptionElementsInDocumentOrder() throws Exception {
        Element navCase = parse("<navigation-case><description> first </description><!-- note -->"
                + "<description>second</description><from-outcome>ok</from-outcome></navigation-case>");

        DescriptionsIterator descriptions = new DescriptionsIterator(navCase);
        assertEquals("first", descriptions.next());
        descriptions.set("changed");
        assertEquals("second", descriptions.next());
        descriptions.remove();
        descriptions.add("third");
        assertFalse(descriptions.hasNext());

        // the added description follows the last one still there, ahead of what came after it
        assertEquals("<navigation-case><description>changed</description><description>third</description>"
                + "<!-- note --><from-outcome>ok</from-outcome></navigation-case>", toXML(navCase));
    }

    @Test
    public void aCaseWithoutDescriptionGetsItsFirstOneAtTheTop() throws Exception {
        Element navCase = parse("<navigation-case><to-view-id>/a.jsp</to-view-id><description-x/></navigation-case>");

        DescriptionsIterator descriptions = new DescriptionsIterator(navCase);
        assertFalse(descriptions.hasNext());
        descriptions.add("only");

        assertEquals("<navigation-case><description>only</description><to-view-id>/a.jsp</to-view-id><description-x/></navigation-case>",
                toXML(navCase));
    }
}
