package com.privavik.eclipse.struts2.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.struts2.model.di.Struts2ActionNode;
import com.privavik.eclipse.struts2.model.di.Struts2DiagramNode;
import com.privavik.eclipse.struts2.model.di.Struts2ExtendsEdge;
import com.privavik.eclipse.struts2.model.di.Struts2GraphNode;
import com.privavik.eclipse.struts2.model.di.Struts2PackageNode;
import com.privavik.eclipse.struts2.model.di.Struts2ResultNode;
import com.privavik.eclipse.struts2.model.di.Struts2WebResourceNode;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.draw2d.geometry.Point;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The flow diagram the configuration editor draws from a struts.xml, and the merge after a source edit. */
public class Struts2EditorDiagramTest {

  private static final String STRUTS_XML = "<struts>"
      + "<package name=\"base\" extends=\"struts-default\">"
      + "<action name=\"login\" class=\"app.Login\">"
      + "<result>/login.jsp</result>"
      + "<result name=\"input\">/login.jsp</result>"
      + "<result name=\"next\" type=\"redirectAction\">home</result>"
      + "</action>"
      + "<action name=\"home\"><result>/WEB-INF/home.jsp</result></action>"
      + "</package>"
      + "<package name=\"admin\" namespace=\"/admin\" extends=\"base\">"
      + "<action name=\"users\"><result type=\"chain\"><param name=\"actionName\">home</param>"
      + "<param name=\"namespace\">/admin</param></result></action>"
      + "</package>"
      + "<include file=\"struts-shop.xml\"/>"
      + "</struts>";

  private static Document parse(String xml) throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
  }

  @Test
  public void diagramHoldsPackagesActionsResultsAndTheirEdges() throws Exception {
    Document document = parse(STRUTS_XML);
    Struts2DiagramNode diagram = Struts2Editor.createDiagram(document);

    assertEquals(2, diagram.getPackageNodes().size());
    Struts2PackageNode base = diagram.getpackageNode((Element) document.getElementsByTagName("package").item(0));
    Struts2ActionNode login = base.getActionNode((Element) document.getElementsByTagName("action").item(0));
    assertEquals("login", login.getName());
    assertEquals(3, login.getChildNodes().size());
    assertNotNull(diagram.getIncludeNode((Element) document.getElementsByTagName("include").item(0)));

    // Two results on one page: one page node, two edges into it.
    Struts2WebResourceNode loginPage = diagram.getWebresourceNode("login.jsp", "/login.jsp");
    assertEquals(2, loginPage.getTargetConnections().size());
    // A redirectAction result leads to the action of its own package.
    Struts2ResultNode next = (Struts2ResultNode) login.getChildNodes().get(2);
    assertSame(base.getChildNode("home"), next.getSourceConnections().get(0).getTargetNode());
    // extends="base" joins admin to base; struts-default is in no file here.
    Struts2PackageNode admin = diagram.getPackageNode("/admin");
    assertTrue(admin.getSourceConnections().get(0) instanceof Struts2ExtendsEdge);
    assertTrue(admin.isConnectedTo(base));
    assertTrue(base.getSourceConnections().isEmpty());
  }

  @Test
  public void chainResultWithoutMatchingActionInItsNamespaceHasNoEdge() throws Exception {
    Struts2DiagramNode diagram = Struts2Editor.createDiagram(parse(STRUTS_XML));
    Struts2GraphNode users = diagram.getPackageNode("/admin").getChildNode("users");
    // home is in the default namespace, not in /admin.
    assertTrue(((Struts2ResultNode) users.getChildNodes().get(0)).getSourceConnections().isEmpty());
  }

  @Test
  public void mergeKeepsPlacesOfRemainingNodesAndReportsChanges() throws Exception {
    Struts2DiagramNode before = Struts2Editor.createDiagram(parse(STRUTS_XML));
    before.getPackageNode("/admin").setLocation(new Point(400, 300));

    Struts2DiagramNode same = Struts2Editor.createDiagram(parse(STRUTS_XML));
    assertFalse(Struts2Editor.mergeLocations(before, same));
    assertEquals(new Point(400, 300), same.getPackageNode("/admin").getLocation());

    Struts2DiagramNode edited = Struts2Editor.createDiagram(parse(STRUTS_XML.replace("name=\"users\"", "name=\"people\"")));
    assertTrue(Struts2Editor.mergeLocations(before, edited));
    assertEquals(new Point(400, 300), edited.getPackageNode("/admin").getLocation());
  }

  @Test
  public void edgeConnectsOnceAndDisconnectsFromBothEnds() throws Exception {
    Struts2DiagramNode diagram = Struts2Editor.createDiagram(parse(STRUTS_XML));
    Struts2PackageNode base = diagram.getPackageNode("");
    Struts2PackageNode admin = diagram.getPackageNode("/admin");
    admin.disconnect(base);
    assertTrue(admin.isNotConnectedTo(base));
    assertTrue(base.getTargetConnections().isEmpty());
    // A node is not joined to itself.
    assertFalse(admin.connect(admin).isConnected());
    assertNull(admin.getConnectionTo(admin));
  }
}
