package com.privavik.eclipse.struts2.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.struts2.model.commands.Struts2ActionParamDeleteCommand;
import com.privavik.eclipse.struts2.model.commands.Struts2ContainerDeleteCommand;
import com.privavik.eclipse.struts2.model.commands.Struts2ExtendsDeleteCommand;
import com.privavik.eclipse.struts2.model.commands.Struts2ResultEdgeReconnectCommand;
import com.privavik.eclipse.struts2.model.commands.Struts2ResultParamDeleteCommand;
import com.privavik.eclipse.struts2.model.commands.Struts2WebResourceDeleteCommand;
import com.privavik.eclipse.struts2.model.di.Struts2ActionNode;
import com.privavik.eclipse.struts2.model.di.Struts2DiagramNode;
import com.privavik.eclipse.struts2.model.di.Struts2PackageNode;
import com.privavik.eclipse.struts2.model.di.Struts2ResultNode;
import com.privavik.eclipse.struts2.model.di.Struts2WebResourceNode;
import com.privavik.eclipse.struts2.model.parts.Struts2PackageEditPart;
import com.privavik.eclipse.struts2.wizard.Struts2Action;
import com.privavik.eclipse.struts2.wizard.Struts2ActionResult;
import com.privavik.eclipse.struts2.wizard.Struts2Package;
import com.privavik.eclipse.struts2.wizard.Struts2ResultParam;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.gef.commands.Command;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The editing commands of the flow diagram (as its delete action, delete handler and edge
 * reconnection run them) on a diagram read from a struts.xml: what they change in the diagram,
 * the model and the XML, and that undo gives back the file as it was.
 */
public class Struts2DiagramCommandsTest {

  private static final String STRUTS_XML = "<struts>"
      + "<package name=\"base\" namespace=\"/\" extends=\"struts-default\">"
      + "<action name=\"login\" class=\"app.Login\"><param name=\"mode\">full</param>"
      + "<result>/login.jsp</result><result name=\"input\">/login.jsp</result></action>"
      + "<action name=\"home\"><result>/home.jsp</result></action>"
      + "</package>"
      + "<package name=\"admin\" namespace=\"/admin\" extends=\"struts-default, base\">"
      + "<action name=\"users\"><result type=\"chain\"><param name=\"actionName\">home</param>"
      + "<param name=\"namespace\">/</param></result></action>"
      + "</package>"
      + "</struts>";

  private Document document;
  private Struts2DiagramNode diagram;
  private Struts2PackageNode base;
  private Struts2PackageNode admin;
  private Struts2ActionNode login;
  /** The file as read, in the serializer's form (attributes in its order). */
  private String original;

  @Before
  public void setUp() throws Exception {
    document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new ByteArrayInputStream(STRUTS_XML.getBytes(StandardCharsets.UTF_8)));
    diagram = Struts2Editor.createDiagram(document);
    base = diagram.getpackageNode(element("package", 0));
    admin = diagram.getpackageNode(element("package", 1));
    login = base.getActionNode(element("action", 0));
    original = xml();
  }

  private Element element(String tag, int index) {
    return (Element) document.getElementsByTagName(tag).item(index);
  }

  private String xml() throws Exception {
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    StringWriter out = new StringWriter();
    transformer.transform(new DOMSource(document), new StreamResult(out));
    return out.toString();
  }

  private Struts2ResultNode result(Struts2ActionNode action, int index) {
    return (Struts2ResultNode) action.getChildNodes().get(index);
  }

  @Test
  public void deletingAPackageTakesItsActionsResultsAndEdgesAndUndoGivesBackTheFile() throws Exception {
    Struts2PackageEditPart editPart = new Struts2PackageEditPart();
    editPart.setModel(base);
    Command delete = new Struts2ContainerDeleteCommand(editPart);
    delete.execute();

    assertEquals(1, document.getElementsByTagName("package").getLength());
    assertEquals(1, document.getElementsByTagName("action").getLength());
    assertEquals(1, diagram.getPackageNodes().size());
    assertFalse(((Struts2Package) diagram.getPackageNodes().get(0).getSemanticModel()).getName().equals("base"));
    // The edges into the deleted nodes went with them.
    assertTrue(admin.getSourceConnections().isEmpty());
    assertTrue(result(admin.getActionNode(element("action", 0)), 0).getSourceConnections().isEmpty());
    assertTrue(diagram.getWebresourceNode("login.jsp", "/login.jsp").getTargetConnections().isEmpty());

    delete.undo();
    assertEquals(original, xml());
    assertEquals(2, diagram.getPackageNodes().size());
    assertTrue(admin.isConnectedTo(base));
    assertEquals(2, diagram.getWebresourceNode("login.jsp", "/login.jsp").getTargetConnections().size());
  }

  @Test
  public void deletingAnExtendsEdgeDropsOnlyThatPackageFromTheList() throws Exception {
    Command delete = new Struts2ExtendsDeleteCommand(admin.getConnectionTo(base));
    delete.execute();
    assertEquals("struts-default", element("package", 1).getAttribute("extends"));
    assertEquals("struts-default", ((Struts2Package) admin.getSemanticModel()).getExtendsPkg());
    assertFalse(admin.isConnectedTo(base));

    delete.undo();
    assertEquals(original, xml());
    assertTrue(admin.isConnectedTo(base));
  }

  @Test
  public void reconnectingAResultToAnActionMakesItRedirectThereAndUndoGivesBackItsPage() throws Exception {
    Struts2ResultNode input = result(login, 1);
    Struts2ActionNode users = admin.getActionNode(element("action", 2));
    Struts2ResultEdgeReconnectCommand reconnect = new Struts2ResultEdgeReconnectCommand(input.getSourceConnections().get(0));
    reconnect.setNewTarget(users);
    assertTrue(reconnect.canExecute());
    reconnect.execute();

    Element tag = element("result", 1);
    assertEquals("redirectAction", tag.getAttribute("type"));
    Struts2ActionResult model = (Struts2ActionResult) input.getSemanticModel();
    assertTrue(model.isTargetAction());
    assertEquals("users", model.getResultActionName());
    assertEquals("/admin", model.getResultActionNamespace());
    assertNull(model.getResultPath2());
    assertSame(users, input.getSourceConnections().get(0).getTargetNode());
    assertEquals(1, input.getSourceConnections().size());
    assertEquals(1, diagram.getWebresourceNode("login.jsp", "/login.jsp").getTargetConnections().size());

    reconnect.undo();
    assertEquals(original, xml());
    assertEquals("/login.jsp", model.getResultPath2());
    assertFalse(model.isTargetAction());
    assertTrue(input.isConnectedTo(diagram.getWebresourceNode("login.jsp", "/login.jsp")));
    assertFalse(input.isConnectedTo(users));
  }

  @Test
  public void reconnectingAnActionResultToAPageMakesItAPlainResultWithThatLocation() throws Exception {
    Struts2ResultNode chain = result(admin.getActionNode(element("action", 2)), 0);
    Struts2WebResourceNode home = diagram.getWebresourceNode("home.jsp", "/home.jsp");
    Struts2ResultEdgeReconnectCommand reconnect = new Struts2ResultEdgeReconnectCommand(chain.getSourceConnections().get(0));
    reconnect.setNewTarget(home);
    reconnect.execute();

    Element tag = element("result", 3);
    assertFalse(tag.hasAttribute("type"));
    assertEquals(0, tag.getElementsByTagName("param").getLength());
    assertEquals("/home.jsp", tag.getTextContent());
    Struts2ActionResult model = (Struts2ActionResult) chain.getSemanticModel();
    assertFalse(model.isTargetAction());
    assertEquals("/home.jsp", model.getResultPath2());
    assertTrue(chain.isConnectedTo(home));

    reconnect.undo();
    assertEquals(original, xml());
    assertTrue(model.isTargetAction());
    assertFalse(chain.isConnectedTo(home));
  }

  @Test
  public void aResultCannotBeReconnectedToAPackage() {
    Struts2ResultEdgeReconnectCommand reconnect = new Struts2ResultEdgeReconnectCommand(result(login, 0).getSourceConnections().get(0));
    reconnect.setNewTarget(admin);
    assertFalse(reconnect.canExecute());
  }

  @Test
  public void deletingAPageTakesItFromTheResultsThatLeadToIt() throws Exception {
    Struts2WebResourceNode page = diagram.getWebresourceNode("login.jsp", "/login.jsp");
    Command delete = new Struts2WebResourceDeleteCommand(diagram, page);
    delete.execute();
    assertEquals("", element("result", 0).getTextContent());
    assertEquals("", element("result", 1).getTextContent());
    assertFalse(diagram.getChildNodes().contains(page));
    assertTrue(result(login, 0).getSourceConnections().isEmpty());

    delete.undo();
    assertEquals(original, xml());
    assertEquals(2, page.getTargetConnections().size());
    assertEquals("/login.jsp", ((Struts2ActionResult) result(login, 0).getSemanticModel()).getResultPath2());
  }

  @Test
  public void deletingTheTargetParamOfAResultTakesItsEdge() throws Exception {
    Struts2ActionNode users = admin.getActionNode(element("action", 2));
    Struts2ResultNode chain = result(users, 0);
    Element param = (Element) element("result", 3).getElementsByTagName("param").item(0);
    Struts2ResultParam actionName = chain.getResultParam(param);
    Command delete = new Struts2ResultParamDeleteCommand(chain, actionName, param);
    delete.execute();
    assertEquals(1, element("result", 3).getElementsByTagName("param").getLength());
    assertNull(((Struts2ActionResult) chain.getSemanticModel()).getResultActionName());
    assertTrue(chain.getSourceConnections().isEmpty());

    delete.undo();
    assertEquals(original, xml());
    assertEquals("home", ((Struts2ActionResult) chain.getSemanticModel()).getResultActionName());
    assertEquals(1, chain.getSourceConnections().size());
  }

  @Test
  public void deletingAnActionParamAndUndoKeepItsPlace() throws Exception {
    Element param = (Element) element("action", 0).getElementsByTagName("param").item(0);
    Command delete = new Struts2ActionParamDeleteCommand(login, param);
    delete.execute();
    assertTrue(((Struts2Action) login.getSemanticModel()).getActionParams().isEmpty());
    assertEquals(0, element("action", 0).getElementsByTagName("param").getLength());

    delete.undo();
    assertEquals(original, xml());
    assertEquals(1, ((Struts2Action) login.getSemanticModel()).getActionParams().size());
  }

  @Test
  public void aCancelledCommandLeavesNothingToUndo() {
    // A wizard cancelled inside a command ends it on the editor's stack without an error and
    // without an undo entry.
    Command cancelled = new Command() {
      @Override
      public void execute() {
        throw new OperationCanceledException();
      }
    };
    Struts2EditorCommandStack stack = new Struts2EditorCommandStack();
    stack.execute(cancelled);
    assertFalse(stack.canUndo());
  }
}
