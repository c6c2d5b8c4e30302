package com.privavik.eclipse.jsf.contentassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.text.templates.Template;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

public class JSFTemplatesTest {

    /** The content-assist job: one template a faces-config tag, with its picture. */
    @Test
    public void offersATemplateForEachTagInTagOrderWithItsImage() {
        Display.getDefault();
        JSFTemplates templates = new JSFTemplates();
        Template[] all = templates.getAllTemplates(null);
        assertTrue(all.length > 10);
        for (int i = 1; i < all.length; i++) {
            assertTrue(all[i - 1].getName().compareTo(all[i].getName()) < 0);
        }
        Template application = all[0];
        assertEquals("application", application.getName());
        // The leading '<' is left out: the caret already follows the one the user typed.
        assertEquals("application>\n${cursor}\n</application>", application.getPattern());
        assertNotNull(templates.getTemplateImage(application));
    }

    @Test
    public void reRegisteringATagReplacesItsTemplate() {
        Display.getDefault();
        JSFTemplates templates = new JSFTemplates();
        int before = templates.getAllTemplates(null).length;
        templates.createTemplate("factory", "<factory/>", "d", "icons/obj16/none.gif");
        Template[] all = templates.getAllTemplates(null);
        assertEquals(before, all.length);
        Template factory = null;
        for (Template t : all) {
            if (t.getName().equals("factory")) {
                factory = t;
            }
        }
        assertEquals("factory/>", factory.getPattern());
        assertNull(templates.getTemplateImage(new Template("x", "", "c", "p", true)));
    }
}
