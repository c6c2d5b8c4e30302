package com.privavik.eclipse.struts2.action;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The Edit Struts 2 Element command: which tag of the struts.xml model opens which edit wizard,
 * and that nothing opens for another tag.
 */
public class EditStruts2ElementHandlerTest {

  private static Element tag(String xml, String name) throws Exception {
    Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    return (Element) document.getElementsByTagName(name).item(0);
  }

  @Test
  public void actionResultAndPackageTagsAreEditableOtherTagsAreNot() throws Exception {
    String xml = "<struts><package name=\"base\"><action name=\"login\"><result>/a.jsp</result>"
        + "<param name=\"p\">1</param></action></package></struts>";
    EditStruts2ElementHandler handler = new EditStruts2ElementHandler();
    for (String name : new String[] { "action", "result", "package" }) {
      ElementImpl element = new DomElement(tag(xml, name));
      assertSame(name, element, handler.getEditableElement(element));
    }
    assertNull(handler.getEditableElement(new DomElement(tag(xml, "param"))));
    // A plain DOM tag is no element of the editor's structured model.
    assertNull(handler.getEditableElement(tag(xml, "action")));
    // With no editable tag the command opens no wizard.
    assertNull(handler.execute(null));
  }

  /** An element of the structured model over a DOM element (the stand-in's ElementImpl is abstract). */
  private static class DomElement extends ElementImpl {
    private final Element element;

    DomElement(Element element) {
      this.element = element;
    }

  public boolean isEmptyTag() { return false; }
  public boolean hasStartTag() { return false; }
  public boolean isJSPTag() { return false; }
  public boolean isJSPContainer() { return false; }
  public org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion getStartStructuredDocumentRegion() { return null; }
  public int getEndStartOffset() { return 0; }
  public org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel getModel() { return null; }
  public org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument getStructuredDocument() { return null; }
  public int getLength() { return 0; }
  public boolean contains(int a0) { return false; }
  public int getStartOffset() { return 0; }
  public int getEndOffset() { return 0; }
  public void notify(int a0, java.lang.Object a1, java.lang.Object a2, java.lang.Object a3, int a4) { }
  public void addAdapter(org.eclipse.wst.sse.core.internal.provisional.INodeAdapter a0) { }
  public void removeAdapter(org.eclipse.wst.sse.core.internal.provisional.INodeAdapter a0) { }
  public org.eclipse.wst.sse.core.internal.provisional.INodeAdapter getAdapterFor(java.lang.Object a0) { return null; }
  public java.util.Collection getAdapters() { return null; }
  public void normalize() { element.normalize(); }
  public org.w3c.dom.NamedNodeMap getAttributes() { return element.getAttributes(); }
  public boolean isSupported(java.lang.String a0, java.lang.String a1) { return element.isSupported(a0, a1); }
  public java.lang.String getNodeName() { return element.getNodeName(); }
  public java.lang.String getNodeValue() { return element.getNodeValue(); }
  public void setNodeValue(java.lang.String a0) { element.setNodeValue(a0); }
  public short getNodeType() { return element.getNodeType(); }
  public org.w3c.dom.Node getParentNode() { return element.getParentNode(); }
  public org.w3c.dom.NodeList getChildNodes() { return element.getChildNodes(); }
  public org.w3c.dom.Node getFirstChild() { return element.getFirstChild(); }
  public org.w3c.dom.Node getLastChild() { return element.getLastChild(); }
  public org.w3c.dom.Node getPreviousSibling() { return element.getPreviousSibling(); }
  public org.w3c.dom.Node getNextSibling() { return element.getNextSibling(); }
  public org.w3c.dom.Document getOwnerDocument() { return element.getOwnerDocument(); }
  public org.w3c.dom.Node insertBefore(org.w3c.dom.Node a0, org.w3c.dom.Node a1) { return element.insertBefore(a0, a1); }
  public org.w3c.dom.Node replaceChild(org.w3c.dom.Node a0, org.w3c.dom.Node a1) { return element.replaceChild(a0, a1); }
  public org.w3c.dom.Node removeChild(org.w3c.dom.Node a0) { return element.removeChild(a0); }
  public org.w3c.dom.Node appendChild(org.w3c.dom.Node a0) { return element.appendChild(a0); }
  public boolean hasChildNodes() { return element.hasChildNodes(); }
  public org.w3c.dom.Node cloneNode(boolean a0) { return element.cloneNode(a0); }
  public java.lang.String getNamespaceURI() { return element.getNamespaceURI(); }
  public java.lang.String getPrefix() { return element.getPrefix(); }
  public void setPrefix(java.lang.String a0) { element.setPrefix(a0); }
  public java.lang.String getLocalName() { return element.getLocalName(); }
  public boolean hasAttributes() { return element.hasAttributes(); }
  public java.lang.String getBaseURI() { return element.getBaseURI(); }
  public short compareDocumentPosition(org.w3c.dom.Node a0) { return element.compareDocumentPosition(a0); }
  public java.lang.String getTextContent() { return element.getTextContent(); }
  public void setTextContent(java.lang.String a0) { element.setTextContent(a0); }
  public boolean isSameNode(org.w3c.dom.Node a0) { return element.isSameNode(a0); }
  public java.lang.String lookupPrefix(java.lang.String a0) { return element.lookupPrefix(a0); }
  public boolean isDefaultNamespace(java.lang.String a0) { return element.isDefaultNamespace(a0); }
  public java.lang.String lookupNamespaceURI(java.lang.String a0) { return element.lookupNamespaceURI(a0); }
  public boolean isEqualNode(org.w3c.dom.Node a0) { return element.isEqualNode(a0); }
  public java.lang.Object getFeature(java.lang.String a0, java.lang.String a1) { return element.getFeature(a0, a1); }
  public java.lang.Object setUserData(java.lang.String a0, java.lang.Object a1, org.w3c.dom.UserDataHandler a2) { return element.setUserData(a0, a1, a2); }
  public java.lang.Object getUserData(java.lang.String a0) { return element.getUserData(a0); }
  public void setAttribute(java.lang.String a0, java.lang.String a1) { element.setAttribute(a0, a1); }
  public java.lang.String getAttribute(java.lang.String a0) { return element.getAttribute(a0); }
  public java.lang.String getTagName() { return element.getTagName(); }
  public void removeAttribute(java.lang.String a0) { element.removeAttribute(a0); }
  public org.w3c.dom.Attr getAttributeNode(java.lang.String a0) { return element.getAttributeNode(a0); }
  public org.w3c.dom.Attr setAttributeNode(org.w3c.dom.Attr a0) { return element.setAttributeNode(a0); }
  public org.w3c.dom.Attr removeAttributeNode(org.w3c.dom.Attr a0) { return element.removeAttributeNode(a0); }
  public org.w3c.dom.NodeList getElementsByTagName(java.lang.String a0) { return element.getElementsByTagName(a0); }
  public java.lang.String getAttributeNS(java.lang.String a0, java.lang.String a1) { return element.getAttributeNS(a0, a1); }
  public void setAttributeNS(java.lang.String a0, java.lang.String a1, java.lang.String a2) { element.setAttributeNS(a0, a1, a2); }
  public void removeAttributeNS(java.lang.String a0, java.lang.String a1) { element.removeAttributeNS(a0, a1); }
  public org.w3c.dom.Attr getAttributeNodeNS(java.lang.String a0, java.lang.String a1) { return element.getAttributeNodeNS(a0, a1); }
  public org.w3c.dom.Attr setAttributeNodeNS(org.w3c.dom.Attr a0) { return element.setAttributeNodeNS(a0); }
  public org.w3c.dom.NodeList getElementsByTagNameNS(java.lang.String a0, java.lang.String a1) { return element.getElementsByTagNameNS(a0, a1); }
  public boolean hasAttribute(java.lang.String a0) { return element.hasAttribute(a0); }
  public boolean hasAttributeNS(java.lang.String a0, java.lang.String a1) { return element.hasAttributeNS(a0, a1); }
  public org.w3c.dom.TypeInfo getSchemaTypeInfo() { return element.getSchemaTypeInfo(); }
  public void setIdAttribute(java.lang.String a0, boolean a1) { element.setIdAttribute(a0, a1); }
  public void setIdAttributeNS(java.lang.String a0, java.lang.String a1, boolean a2) { element.setIdAttributeNS(a0, a1, a2); }
  public void setIdAttributeNode(org.w3c.dom.Attr a0, boolean a1) { element.setIdAttributeNode(a0, a1); }
  }
}
