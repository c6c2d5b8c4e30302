package com.privavik.eclipse.struts.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.struts.FakeProjects;
import com.privavik.struts.easystruts.core.StrutsProjectRegistry;

/**
 * Add Struts Capabilities (AddStrutsCapabilitiesActionDelegate opens NewStrutsSupportCreationWizard): its page takes
 * the Struts version that the web project's struts-config.xml declares.
 */
public class NewStrutsSupportWizardPageTest {

    private static String config(String version) {
        return "<?xml version=\"1.0\"?>\n<!DOCTYPE struts-config PUBLIC \"-//Apache Software Foundation//DTD Struts Configuration "
                + version + "//EN\" \"http://struts.apache.org/dtds/struts-config_" + version.replace('.', '_') + ".dtd\">\n"
                + "<struts-config><action-mappings/></struts-config>";
    }

    private Shell shell;

    /** The page as the wizard of the web project shows it, its config field at /WEB-INF/struts-config.xml. */
    private NewStrutsSupportWizardPage page(FakeProjects web) {
        if (shell != null)
            shell.dispose();
        shell = new Shell(Display.getDefault());
        IWebProject webProject = (IWebProject) Proxy.newProxyInstance(IWebProject.class.getClassLoader(),
                new Class<?>[] { IWebProject.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getProject": return web.project;
                    case "getName": return web.project.getName();
                    default: return null;
                    }
                });
        NewEasyStrutsWizard wizard = new NewEasyStrutsWizard(webProject) {
            public void setPages() {
            }

            public boolean perform() {
                return true;
            }

            public boolean isWizardSupported(int version) {
                return true;
            }
        };
        NewStrutsSupportWizardPage page = new NewStrutsSupportWizardPage(webProject);
        page.setWizard(wizard);
        page.version.doFillIntoGrid(shell, 4);
        page.version.setSelection(1, true);
        page.webapp = new Label(shell, SWT.NONE);
        page.webapp.setText("/WebRoot");
        page.config.setTextWithoutUpdate("/WEB-INF/struts-config.xml");
        return page;
    }

    @After
    public void dispose() {
        if (shell != null)
            shell.dispose();
    }

    @Test
    public void theStrutsVersionFollowsTheConfigFileOfTheWebRoot() {
        NewStrutsSupportWizardPage page = page(new FakeProjects("shop").withNature(StrutsProjectRegistry.EASY_STRUTS_NATURE).with("WebRoot/WEB-INF/struts-config.xml", config("1.1")));
        page.validateStrutsConfig(page.getStrutsProject(true), true, true);
        assertEquals(1, page.getStrutsVersionIndex());
        assertTrue(page.configStatus.isOK());

        page = page(new FakeProjects("old").withNature(StrutsProjectRegistry.EASY_STRUTS_NATURE).with("WebRoot/WEB-INF/struts-config.xml", config("1.0")));
        page.validateStrutsConfig(page.getStrutsProject(true), true, true);
        assertEquals("a 1.0 file switches the page from 1.1 to 1.0", 0, page.getStrutsVersionIndex());
        assertTrue(page.configStatus.isOK());
    }

    @Test
    public void clearingAWrongBasePackageLeavesNoError() {
        NewStrutsSupportWizardPage page = new NewStrutsSupportWizardPage(null);
        page.basePackageStatus = new StatusInfo(IStatus.ERROR, "the package typed before was invalid");
        page.basePackage.setText("");
        assertTrue("a blank base package is accepted", page.basePackageStatus.isOK());
    }
}
