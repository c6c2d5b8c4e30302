package com.privavik.eclipse.struts.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.FormBeanConfig;
import org.easystruts.struts.config.FormPropertyConfig;
import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jface.text.Document;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.struts.velocity.VelocityJdtWriter;
import com.privavik.struts.velocity.VelocityResourceWriter;
import com.privavik.struts.velocity.VelocityStrutsGenerator;

/**
 * The form, action and action-and-form wizards (New Form Bean / New Action / New Form, Action and JSP on the
 * struts-config outline): the config elements that their pages' fields give, as Finish writes them into the config
 * and generates their classes and page (the type fields' checks need the running JDT: tried in the host).
 */
public class NewActionAndFormWizardTest {

    private final NewFormMultipageWizardPage formPage = new NewFormMultipageWizardPage(true);
    private final NewActionMultipageWizardPage actionPage = new NewActionMultipageWizardPage(true);
    private final Map<String, String> written = new LinkedHashMap<>();

    private NewEasyStrutsWizard wizard() {
        Display.getDefault(); // a wizard takes its images from the display's registry
        NewEasyStrutsWizard wizard = new NewEasyStrutsWizard() {
            public void setPages() {
            }

            public boolean perform() {
                return true;
            }

            public boolean isWizardSupported(int v) {
                return true;
            }
        };
        wizard.setStrutsVersion(1);
        wizard.formWizardPage = formPage;
        wizard.actionWizardPage = actionPage;
        return wizard;
    }

    @Test
    public void finishWritesTheFormAndItsActionAndGeneratesTheFormClassAndPage() throws Exception {
        formPage.name.setTextWithoutUpdate(" loginForm ");
        formPage.type.setTextWithoutUpdate("com.shop.LoginForm");
        FormPropertyConfig user = new FormPropertyConfig();
        user.setName("user");
        user.setType("java.lang.String");
        formPage.properties.setDialogFieldListener(null); // the page's checks need the running JDT
        formPage.properties.addElement(user);
        actionPage.path.setTextWithoutUpdate("/login");
        actionPage.type.setTextWithoutUpdate("com.shop.LoginAction");
        actionPage.input.setTextWithoutUpdate("/login.jsp");
        actionPage.validate.setDialogFieldListener(null);
        actionPage.validate.setSelection(false);
        ForwardConfig ok = new ForwardConfig();
        ok.setName("ok");
        ok.setPath("/home.jsp");
        actionPage.forwards.setDialogFieldListener(null);
        actionPage.forwards.addElement(ok);

        NewEasyStrutsWizard wizard = wizard();
        FormBeanConfig form = wizard.retriveFormBean(null);
        ActionConfig action = wizard.retriveActionConfig(null);
        assertEquals("the action of the action-and-form wizard takes the form page's bean", "loginForm", action.getName());
        assertEquals("/WebRoot/login.jsp", NewEasyStrutsWizard.emptyIsNull("login.jsp", "/WebRoot", null));
        assertEquals(null, NewEasyStrutsWizard.emptyIsNull(" ", "/WebRoot", null));

        VelocityStrutsGenerator generator = new VelocityStrutsGenerator(new VelocityJdtWriter(null) {
            public ICompilationUnit write(String qualifiedName, String source) {
                written.put(qualifiedName, source);
                return null;
            }
        }, new VelocityResourceWriter(null) {
            public IFile write(String path, String contents) {
                written.put(path, contents);
                return null;
            }
        });
        generator.createActionForm(form, new int[] { 5534, 0, 0, 0 }, "/WebRoot/login.jsp", action.getPath(), true, false);
        String source = written.get("com.shop.LoginForm");
        assertTrue(source, source.contains("private java.lang.String user;"));
        assertTrue(source, source.contains("public java.lang.String getUser()"));
        assertTrue(source, source.contains("public void setUser(java.lang.String user)"));
        String page = written.get("/WebRoot/login.jsp");
        assertTrue(page, page.contains("<html:form action=\"/login\">"));
        assertTrue(page, page.contains("<html:text property=\"user\" />"));

        form.removeFormPropertyConfigs(); // an ActionForm class keeps its properties, the config none
        Document config = new Document("<struts-config>\n  <global-forwards/>\n</struts-config>");
        StrutsConfigEditor.addFormBeanConfig(config, form);
        StrutsConfigEditor.addActionConfig(config, action);
        assertEquals("<struts-config>\n  <form-beans>\n    <form-bean name=\"loginForm\" type=\"com.shop.LoginForm\" />\n  </form-beans>\n"
                + "  <global-forwards/>\n"
                + "  <action-mappings>\n    <action path=\"/login\" type=\"com.shop.LoginAction\" name=\"loginForm\" scope=\"request\""
                + " input=\"/login.jsp\" validate=\"false\">\n      <forward name=\"ok\" path=\"/home.jsp\" />\n    </action>\n"
                + "  </action-mappings>\n</struts-config>", config.get());
    }

    @Test
    public void onlyATypedActionOfANewClassWithoutWildcardsGetsAClass() {
        NewActionMultipageWizardPage page = new NewActionMultipageWizardPage(false);
        page.type.setTextWithoutUpdate("com.shop.LoginAction");
        assertTrue(page.isNewAction());
        page.type.setTextWithoutUpdate("com.shop.{1}Action");
        assertFalse("a wildcard mapping's type names no class", page.isNewAction());
        page.type.setTextWithoutUpdate("com.shop.LoginAction");
        page.newOrExistingType.setSelection(0, false);
        page.newOrExistingType.setSelection(1, true);
        assertFalse(page.isNewAction());

        page.actionTyped.setSelection(0, false);
        page.actionTyped.setSelection(1, true);
        page.path.setTextWithoutUpdate("/start");
        page.forwardOrInclude.setTextWithoutUpdate("/index.jsp");
        page.name.setTextWithoutUpdate("");
        NewEasyStrutsWizard wizard = wizard();
        wizard.formWizardPage = null;
        wizard.actionWizardPage = page;
        ActionConfig action = wizard.retriveActionConfig(null);
        assertEquals(null, action.getType());
        assertEquals("/index.jsp", action.getForward());
        Document config = new Document("<struts-config>\n</struts-config>");
        StrutsConfigEditor.addActionConfig(config, action);
        assertEquals("a forward action without a form has no scope", "<struts-config>\n  <action-mappings>\n"
                + "    <action path=\"/start\" forward=\"/index.jsp\" />\n  </action-mappings>\n</struts-config>", config.get());
    }
}
