package com.privavik.eclipse.struts2.wizard;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** A tag read from struts.xml found again in another model of the file (where a Struts 2 link selects it). */
public class Struts2ElementFindNodeTest {

  private static final String XML = "<struts><package name=\"a\"><action name=\"x\"/></package>"
      + "<include file=\"i.xml\"/><package name=\"b\"><action name=\"y\"/><action name=\"z\"/></package></struts>";

  private static Document parse(String xml) throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
  }

  @Test
  public void theTagAtTheSamePlaceIsFoundAndAMissingOneIsNot() throws Exception {
    Document read = parse(XML);
    Document editor = parse(XML);
    Struts2Action z = Struts2Action.fromXML((Element) read.getElementsByTagName("action").item(2));
    // The second package (an include between them does not count) and its second action.
    assertSame(editor.getElementsByTagName("action").item(2), z.findNode(editor));
    // The editor's file lost that action.
    Element b = (Element) editor.getElementsByTagName("package").item(1);
    b.removeChild(editor.getElementsByTagName("action").item(2));
    assertNull(z.findNode(editor));
  }
}
