package com.privavik.eclipse.struts.wizards;

import static org.junit.Assert.assertEquals;

import org.easystruts.struts.config.ExceptionConfig;
import org.eclipse.jface.text.Document;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

/**
 * The exception wizards (New Action/Global Exception on the struts-config outline): the handler that the page's fields
 * give, as Finish writes it into the config (the type fields' checks need the running JDT: tried in the host).
 */
public class NewExceptionWizardTest {

    private final NewExceptionWizardPage page = new NewExceptionWizardPage();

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
        wizard.addPage(page);
        wizard.exceptionWizardPage = page;
        return wizard;
    }

    @Test
    public void finishWritesTheExceptionWithoutItsEmptyFieldsIntoTheAction() {
        page.key.setTextWithoutUpdate("error.db");
        page.type.setTextWithoutUpdate(" java.sql.SQLException ");
        page.path.setTextWithoutUpdate("/error.jsp");
        page.bundle.setTextWithoutUpdate(" ");
        ExceptionConfig exception = wizard().retriveExceptionConfig(null);
        Document config = new Document("<struts-config><action-mappings><action path=\"/buy\"/></action-mappings></struts-config>");
        StrutsConfigEditor.addExceptionConfig(config, "/buy", exception);
        assertEquals("<struts-config><action-mappings><action path=\"/buy\">\n  "
                + "<exception key=\"error.db\" type=\"java.sql.SQLException\" path=\"/error.jsp\" />\n"
                + "</action></action-mappings></struts-config>", config.get());
    }
}
