package com.privavik.eclipse.struts.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.eclipse.swt.widgets.Display;
import org.eclipse.jface.wizard.IWizardPage;
import org.junit.Test;

import com.privavik.eclipse.j2eedt.core.IWebProject;

/**
 * The base of the Struts wizards: a wizard that needs a Struts project of its version shows only the error page when it
 * has none (or does not support the version), else its own pages.
 */
public class NewEasyStrutsWizardTest {

    private static IWizardPage[] pages(IWebProject webProject, int version, boolean moduleRequired) {
        Display.getDefault();
        NewEasyStrutsWizard wizard = new NewEasyStrutsWizard(webProject) {
            public void setPages() {
                addPage(new ErrorWizardPage("own", 9)); //$NON-NLS-1$
            }

            public boolean perform() {
                return true;
            }

            public boolean isWizardSupported(int v) {
                return v == 1;
            }

            public boolean isModuleRequired() {
                return moduleRequired;
            }
        };
        wizard.setStrutsVersion(version);
        wizard.addPages();
        return wizard.getPages();
    }

    @Test
    public void withoutAStrutsProjectOfItsVersionOnlyTheErrorPageShows() {
        IWebProject web = (IWebProject) Proxy.newProxyInstance(IWebProject.class.getClassLoader(),
                new Class<?>[] { IWebProject.class }, (proxy, method, args) -> null);
        assertEquals("error", pages(null, 1, true)[0].getName());
        assertEquals(1, ((ErrorWizardPage) pages(null, 1, true)[0]).getStrutsVersion());
        assertEquals("error", pages(web, 0, true)[0].getName());
        assertEquals("own", pages(web, 1, true)[0].getName());
        assertTrue("a wizard that needs no module (Add Struts Capabilities) always has its pages",
                "own".equals(pages(null, 0, false)[0].getName()));
    }
}
