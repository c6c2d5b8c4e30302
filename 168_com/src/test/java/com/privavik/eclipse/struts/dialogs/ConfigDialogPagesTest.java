package com.privavik.eclipse.struts.dialogs;

import static org.junit.Assert.assertEquals;

import org.easystruts.struts.config.ForwardConfig;
import org.easystruts.struts.config.SetPropertyConfig;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jface.viewers.LabelProvider;
import org.junit.Test;

/** The entry dialogs of the wizards' lists (set-properties, forwards): an entry needs its name, unique in its list. */
public class ConfigDialogPagesTest {

    private static ListDialogField list(Object... elements) {
        ListDialogField list = new ListDialogField(null, new String[0], new LabelProvider());
        for (Object element : elements)
            list.addElement(element);
        return list;
    }

    @Test
    public void aSetPropertyNeedsANameNoOtherEntryHas() {
        ListDialogField list = list(new SetPropertyConfig("pathnames", "a"), new SetPropertyConfig("stopOnFirstError", "true"));
        assertEquals(1, SetPropertyDialogPage.validate(" ", list, -1));
        assertEquals(2, SetPropertyDialogPage.validate("pathnames ", list, -1));
        assertEquals("the edited entry keeps its own name", 0, SetPropertyDialogPage.validate("pathnames", list, 0));
        assertEquals(2, SetPropertyDialogPage.validate("stopOnFirstError", list, 0));
    }

    @Test
    public void aForwardNeedsANameAndPathAndItsOwnName() {
        ForwardConfig ok = new ForwardConfig();
        ok.setName("ok");
        ListDialogField list = list(ok);
        assertEquals(1, ForwardDialogPage.validate("next", "", list, -1));
        assertEquals(2, ForwardDialogPage.validate("ok", "/ok.jsp", list, -1));
        assertEquals(0, ForwardDialogPage.validate("ok", "/ok.jsp", list, 0));
        assertEquals(0, ForwardDialogPage.validate("next", "/next.jsp", list, -1));
    }
}
