package com.privavik.eclipse.springframework.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog.CollectionData;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog.ConstructorArgData;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog.NullData;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog.PropertyData;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog.RefData;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog.UnknownData;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog.ValueData;

/**
 * The bean values that the property, constructor-argument and collection pages edit: read from a
 * beans XML element by SpringObjectFactory, shown in the wizard tables, and written back.
 */
public class SpringPropertiesDialogDataTest {

    private static Element parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
                .getDocumentElement();
    }

    private static String write(Element element) throws Exception {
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
    public void aPropertyWithACollectionIsReadAndWrittenBackAsItWas() throws Exception {
        String xml = "<property name=\"targets\"><list><value type=\"int\">1</value><ref local=\"a\"/><idref parent=\"b\"/><null/>"
                + "<set><value>x</value></set></list></property>";
        PropertyData property = (PropertyData) SpringObjectFactory.getDialogEditableObject(parse(xml));

        assertEquals("targets", property.name);
        CollectionData list = (CollectionData) property.data;
        assertEquals(SpringPropertiesDialog.LIST, list.collectionType);
        assertEquals(5, list.data.size());
        assertEquals("int", ((ValueData) list.data.get(0)).type);
        assertEquals(1, ((RefData) list.data.get(1)).refType);
        assertTrue(((RefData) list.data.get(2)).idRef);
        assertTrue(list.data.get(3) instanceof NullData);
        assertEquals(SpringPropertiesDialog.SET, ((CollectionData) list.data.get(4)).collectionType);

        assertEquals(xml, write(property.toXML(newDocument(), null)));
    }

    @Test
    public void theValueAndRefAttributeShortcutsAreReadAsValues() throws Exception {
        ConstructorArgData arg = (ConstructorArgData) SpringObjectFactory.getDialogEditableObject(parse("<constructor-arg index=\"0\" value=\"5\"/>"));
        assertEquals("0", arg.index);
        assertEquals("5", ((ValueData) arg.data).value);
        // no type was given, so none is written; the value becomes a nested <value>
        assertEquals("<constructor-arg index=\"0\"><value>5</value></constructor-arg>", write(arg.toXML(newDocument(), null)));

        PropertyData property = (PropertyData) SpringObjectFactory.getDialogEditableObject(parse("<property name=\"dao\" ref=\"myDao\"/>"));
        RefData ref = (RefData) property.data;
        assertEquals("myDao", ref.bean);
        assertEquals(0, ref.refType);
        assertFalse(ref.idRef);

        PropertyData empty = (PropertyData) SpringObjectFactory.getDialogEditableObject(parse("<property name=\"none\"><description>d</description></property>"));
        assertTrue(empty.data instanceof NullData);
    }

    @Test
    public void aSpring2PropertyInThePNamespaceFormIsWrittenOnTheBeanItself() throws Exception {
        Document document = newDocument();
        Element bean = document.createElement("bean");

        PropertyData value = new PropertyData("timeout", new ValueData(null, "30"));
        value.pNamespace = true;
        value.isSpring2Config(true);
        assertSame(bean, value.toXML(document, bean));
        assertEquals("30", bean.getAttribute("p:timeout"));

        PropertyData ref = new PropertyData("dao", new RefData(0, "myDao", false));
        ref.pNamespace = true;
        ref.isSpring2Config(true);
        assertSame(bean, ref.toXML(document, bean));
        assertEquals("myDao", bean.getAttribute("p:dao-ref"));

        // an idref has no p: form, and a Spring 1 config has no p namespace
        PropertyData idref = new PropertyData("name", new RefData(0, "other", true));
        idref.pNamespace = true;
        idref.isSpring2Config(true);
        assertEquals("<property name=\"name\"><idref bean=\"other\"/></property>", write(idref.toXML(document, bean)));
        PropertyData spring1 = new PropertyData("timeout", new ValueData(null, "30"));
        spring1.pNamespace = true;
        assertEquals("<property name=\"timeout\"><value>30</value></property>", write(spring1.toXML(document, bean)));
    }

    @Test
    public void anElementThePagesDoNotEditIsCopiedBackWhole() throws Exception {
        Element source = parse("<property name=\"p\"><bean class=\"a.B\"><property name=\"q\" value=\"1\"/></bean></property>");
        PropertyData property = (PropertyData) SpringObjectFactory.getDialogEditableObject(source);
        assertTrue(property.data instanceof SpringPropertiesDialog.InnerBeanData);
        assertFalse(NewSpringWizardPage.isEditableData(property));
        assertEquals("a.B", ((SpringPropertiesDialog.InnerBeanData) property.data).getValue());

        UnknownData unknown = (UnknownData) SpringObjectFactory.getDialogEditableObject(parse("<util:list xmlns:util=\"u\"><value>1</value></util:list>"));
        assertEquals("<util:list xmlns:util=\"u\"><value>1</value></util:list>", write(unknown.toXML(newDocument(), null)));
    }

    @Test
    public void theTablesShowTheKindAndValueOfEachEntry() throws Exception {
        PropertiesLabelProvider properties = new PropertiesLabelProvider();
        PropertyData list = (PropertyData) SpringObjectFactory.getDialogEditableObject(parse("<property name=\"l\"><map/></property>"));
        assertEquals("l", properties.getColumnText(list, 0));
        assertEquals("map", properties.getColumnText(list, 1));
        assertEquals("size = 0", properties.getColumnText(list, 2));

        ConstructorArgLabelProvider args = new ConstructorArgLabelProvider();
        ConstructorArgData arg = new ConstructorArgData("1", "int", new ValueData("int", "0"));
        assertEquals("1: int", args.getColumnText(arg, 0));
        assertEquals("value", args.getColumnText(arg, 1));
        assertEquals("0", args.getColumnText(arg, 2));
        assertEquals("java.lang.String", args.getColumnText(new ConstructorArgData("", "java.lang.String", new RefData(2, "p", false)), 0));
    }
}
