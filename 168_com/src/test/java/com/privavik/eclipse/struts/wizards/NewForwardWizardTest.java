package com.privavik.eclipse.struts.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ActionForward;
import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.jface.text.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

/**
 * The forward wizards (New Global/Action Forward on the struts-config outline): the forward that the page's fields
 * give for the wizard's Struts version, as Finish writes it into the config.
 */
public class NewForwardWizardTest {

    private final Shell shell = new Shell(Display.getDefault());

    @After
    public void dispose() {
        shell.dispose();
    }

    /** A forward wizard of the version whose page has its fields made and filled in as a user would. */
    private NewEasyStrutsWizard wizard(int version, String name, String path, boolean... flags) {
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
        wizard.setStrutsVersion(version);
        NewForwardWizardPage page = new NewForwardWizardPage();
        wizard.addPage(page);
        wizard.forwardWizardPage = page;
        page.createScopeControls(shell, 3);
        page.createAttControls(shell, 3);
        page.name.setTextWithoutUpdate(name); // typing checks the active config editor for a duplicate
        page.path.setText(path);
        for (int i = 0; i < flags.length; i++)
            page.att.setSelection(i, flags[i]);
        return wizard;
    }

    @Test
    public void finishWritesTheNewGlobalForwardIntoTheConfig() {
        Document config = new Document("<struts-config>\n  <action-mappings/>\n</struts-config>");
        StrutsConfigEditor.addForwardConfig(config, "", wizard(1, " success ", "/ok.jsp", true).retriveForward(null));
        assertEquals("<struts-config>\n  <global-forwards>\n    <forward name=\"success\" path=\"/ok.jsp\" redirect=\"true\" />\n"
                + "  </global-forwards>\n  <action-mappings/>\n</struts-config>", config.get());
    }

    @Test
    public void theVersionDecidesWhichFlagsAForwardCarries() {
        ForwardConfig struts10 = wizard(0, "a", "/a.jsp", false).retriveForward(null);
        assertFalse("Struts 1.0 has no contextRelative", struts10.getContextRelative());
        ForwardConfig struts11 = wizard(1, "a", "/a.jsp", false, true).retriveForward(null);
        assertEquals(true, struts11.getContextRelative());
        assertNull("the module comes with Struts 1.2", struts11.getModule());

        NewEasyStrutsWizard struts12 = wizard(2, "a", "/a.jsp");
        struts12.forwardWizardPage.module.setText("/admin");
        assertEquals("/admin", struts12.retriveForward(null).getModule());
        struts12.forwardWizardPage.module.setText(" ");
        assertNull("an empty module is no attribute", struts12.retriveForward(null).getModule());
    }

    @Test
    public void anEditedForwardStaysWithItsAction() {
        ActionForward edited = new ActionForward();
        ActionConfig action = new ActionConfig();
        edited.setParent(action);
        assertSame(action, wizard(1, "a", "/b.jsp").retriveForward(edited).getParent());
        assertNull(wizard(1, "a", "/b.jsp").retriveForward(null).getParent());
    }
}
