package com.privavik.eclipse.struts.wizards;

import static org.junit.Assert.assertEquals;

import org.easystruts.struts.config.PlugInConfig;
import org.easystruts.struts.config.SetPropertyConfig;
import org.eclipse.jface.text.Document;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

/**
 * The plug-in wizards (New Plug-in on the struts-config outline): the plug-in that the page's class and set-property list
 * give, as Finish writes it last into the config.
 */
public class NewPlugInWizardTest {

    @Test
    public void finishWritesThePlugInWithItsPropertiesLast() {
        Display.getDefault(); // a wizard takes its images from the display's registry
        NewPlugInWizardPage page = new NewPlugInWizardPage();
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
        wizard.addPage(page);
        wizard.plugInWizardPage = page;
        page.setProperties.addElement(new SetPropertyConfig("pathnames", "/WEB-INF/validator-rules.xml"));
        page.className.setTextWithoutUpdate(" org.apache.struts.validator.ValidatorPlugIn ");
        PlugInConfig edited = new PlugInConfig();
        edited.addSetPropertyConfig(new SetPropertyConfig("old", "gone"));
        PlugInConfig plugIn = wizard.retrivePlugIn(edited);
        assertEquals("the list is the plug-in's set-properties", 1, plugIn.findSetPropertyConfigs().length);

        Document config = new Document("<struts-config>\n  <plug-in className=\"a.First\" />\n</struts-config>");
        StrutsConfigEditor.addPlugIn(config, plugIn);
        assertEquals("<struts-config>\n  <plug-in className=\"a.First\" />\n"
                + "  <plug-in className=\"org.apache.struts.validator.ValidatorPlugIn\">\n"
                + "    <set-property property=\"pathnames\" value=\"/WEB-INF/validator-rules.xml\" />\n"
                + "  </plug-in>\n</struts-config>", config.get());
    }
}
