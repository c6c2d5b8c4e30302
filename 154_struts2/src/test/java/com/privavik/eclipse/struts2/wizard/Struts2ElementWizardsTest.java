package com.privavik.eclipse.struts2.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The wizards that the Edit Struts 2 Element command opens: what they read from the tag, what
 * they refuse, and what they write back into the struts.xml model.
 */
public class Struts2ElementWizardsTest {

  private static final String STRUTS_XML = "<struts>"
      + "<package name=\"base\" extends=\"struts-default\">"
      + "<action name=\"login\" class=\"app.Login\"><result>/login.jsp</result></action>"
      + "<action name=\"logout\" class=\"app.Logout\"/>"
      + "</package>"
      + "<package name=\"admin\" namespace=\"/admin\" extends=\"base\"/>"
      + "</struts>";

  private Document document;
  private IDOMModel model;
  private int recordings;

  @Before
  public void setUp() throws Exception {
    // JFace wizards take their images from the display's registry.
    Display.getDefault();
    document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new ByteArrayInputStream(STRUTS_XML.getBytes(StandardCharsets.UTF_8)));
    // The structured model of the editor, over a plain DOM document.
    IDOMDocument domDocument = (IDOMDocument) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] { IDOMDocument.class }, (proxy, method, args) -> {
          try {
            return method.invoke(document, args);
          } catch (InvocationTargetException e) {
            throw e.getCause();
          }
        });
    model = (IDOMModel) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IDOMModel.class },
        (proxy, method, args) -> {
          if (method.getName().equals("getDocument"))
            return domDocument;
          if (method.getName().equals("endRecording"))
            recordings++;
          return null;
        });
  }

  private Element element(String tag, int index) {
    return (Element) document.getElementsByTagName(tag).item(index);
  }

  @Test
  public void editActionRewritesItsTagAndMovesItToTheChosenPackage() {
    Element login = element("action", 0);
    NewStruts2ActionWizard wizard = new NewStruts2ActionWizard(model, login, true);
    wizard.addPages();
    NewStruts2ActionWizardPage page = wizard.getPage();
    assertEquals("base", page.getValue(NewStruts2ActionWizardPage.PACKAGE));
    assertEquals("app.Login", page.getValue(NewStruts2ActionWizardPage.CLASS));
    // Its own name is no clash.
    assertNull(page.checkValues());

    page.setValue(NewStruts2ActionWizardPage.PACKAGE, "admin");
    page.setValue(NewStruts2ActionWizardPage.METHOD, "execute");
    wizard.finishPage(null);

    assertSame(element("package", 1), login.getParentNode());
    assertEquals("execute", login.getAttribute("method"));
    assertEquals("login", wizard.getStruts2Action().getName());
    assertEquals("admin", wizard.getStruts2Action().getPackageName());
    assertEquals(1, wizard.getStruts2Action().getResults().size());
    assertEquals(1, recordings);
  }

  @Test
  public void actionNameMustBeFreeInItsPackageAndThePackageDefined() {
    NewStruts2ActionWizard wizard = new NewStruts2ActionWizard(model, element("action", 0), true);
    wizard.addPages();
    NewStruts2ActionWizardPage page = wizard.getPage();
    page.setValue(NewStruts2ActionWizardPage.NAME, "logout");
    assertNotNull(page.checkValues());
    page.setValue(NewStruts2ActionWizardPage.PACKAGE, "admin");
    assertNull(page.checkValues());
    page.setValue(NewStruts2ActionWizardPage.PACKAGE, "nowhere");
    assertNotNull(page.checkValues());
    page.setValue(NewStruts2ActionWizardPage.PACKAGE, "admin");
    page.setValue(NewStruts2ActionWizardPage.NAME, " ");
    assertNotNull(page.checkValues());
  }

  @Test
  public void newActionGoesIntoTheFirstPackageWhenNoneIsGiven() {
    NewStruts2ActionWizard wizard = new NewStruts2ActionWizard(model, null, false);
    wizard.addPages();
    wizard.getPage().setValue(NewStruts2ActionWizardPage.NAME, "home");
    wizard.getPage().setValue(NewStruts2ActionWizardPage.CLASS, "");
    wizard.finishPage(null);
    Element home = element("action", 2);
    assertSame(element("package", 0), home.getParentNode());
    assertEquals("home", home.getAttribute("name"));
    // An empty field writes no attribute.
    assertEquals(false, home.hasAttribute("class"));
  }

  @Test
  public void editResultReadsItsTextAsLocationAndWritesItBack() {
    Element result = element("result", 0);
    NewStruts2ResultWizard wizard = new NewStruts2ResultWizard(model, result);
    wizard.addPages();
    NewStruts2ResultWizardPage page = wizard.getPage();
    assertEquals("/login.jsp", page.getValue(NewStruts2ResultWizardPage.LOCATION));
    page.setValue(NewStruts2ResultWizardPage.LOCATION, "/my page.jsp");
    assertNotNull(page.checkValues());
    page.setValue(NewStruts2ResultWizardPage.LOCATION, "home");
    page.setValue(NewStruts2ResultWizardPage.NAME, "input");
    page.setValue(NewStruts2ResultWizardPage.TYPE, "redirectAction");
    assertNull(page.checkValues());
    wizard.finishPage(null);

    assertEquals("home", result.getTextContent());
    assertEquals("input", result.getAttribute("name"));
    assertEquals(1, document.getElementsByTagName("result").getLength());
    // A redirectAction result names an action, not a page.
    assertEquals("home", wizard.getActionResult().getResultActionName());
  }

  @Test
  public void resultWizardOnAnActionAddsASuccessResult() {
    Element logout = element("action", 1);
    NewStruts2ResultWizard wizard = new NewStruts2ResultWizard(model, logout);
    wizard.addPages();
    wizard.getPage().setValue(NewStruts2ResultWizardPage.LOCATION, "/bye.jsp");
    wizard.finishPage(null);
    Element result = (Element) logout.getElementsByTagName("result").item(0);
    assertEquals("success", result.getAttribute("name"));
    assertEquals("/bye.jsp", wizard.getActionResult().getResultPath2());
  }

  @Test
  public void packageNameMustBeUniqueAndNotExtendItself() {
    Element admin = element("package", 1);
    NewPackageWizard wizard = new NewPackageWizard(model, null, admin, NewPackageWizard.PKG_WIZ_MODE.editStandalone);
    wizard.addPages();
    NewPackageWizardPage page = wizard.getPage();
    assertEquals("/admin", page.getValue(NewPackageWizardPage.NAMESPACE));
    assertNull(page.checkValues());
    page.setValue(NewPackageWizardPage.NAME, "base");
    assertNotNull(page.checkValues());
    page.setValue(NewPackageWizardPage.NAME, "secure");
    page.setValue(NewPackageWizardPage.EXTENDS, "base, secure");
    assertNotNull(page.checkValues());
    page.setValue(NewPackageWizardPage.EXTENDS, "base");
    page.setValue(NewPackageWizardPage.NAMESPACE, "");
    wizard.finishPage(null);
    assertEquals("secure", admin.getAttribute("name"));
    assertEquals(false, admin.hasAttribute("namespace"));
    assertEquals("base", wizard.getStrutsPackage().getExtendsPkg());
  }

  @Test
  public void newPackageGoesUnderTheRootTag() {
    NewPackageWizard wizard = new NewPackageWizard(model, null, null, NewPackageWizard.PKG_WIZ_MODE.newStandalone);
    wizard.addPages();
    wizard.getPage().setValue(NewPackageWizardPage.NAME, "shop");
    wizard.finishPage(null);
    Element shop = element("package", 2);
    assertSame(document.getDocumentElement(), shop.getParentNode());
    assertEquals("struts-default", shop.getAttribute("extends"));
  }
}
