package com.privavik.eclipse.web20.perspective;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.junit.Test;

/**
 * Opening the Web 2.0 perspective puts the script and console views below the editor, the DOM source and
 * request monitor beside them, the DOM inspector right of the editor, and offers the new browser wizard.
 */
public class Web20PerspectiveTest {

    @Test
    public void theLayoutPlacesTheDebuggingViewsAroundTheEditor() {
        List<String> calls = new ArrayList<>();
        IPageLayout layout = (IPageLayout) Proxy.newProxyInstance(IPageLayout.class.getClassLoader(),
                new Class<?>[] { IPageLayout.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getEditorArea": return IPageLayout.ID_EDITOR_AREA;
                    case "createFolder":
                        String folder = (String) args[0];
                        calls.add(folder + " " + args[1] + " of " + args[3]);
                        return Proxy.newProxyInstance(IFolderLayout.class.getClassLoader(), new Class<?>[] { IFolderLayout.class },
                                (p, m, a) -> {
                                    calls.add(folder + " <- " + a[0]);
                                    return null;
                                });
                    default:
                        calls.add(method.getName() + " " + args[0]);
                        return null;
                    }
                });
        new Web20Perspective().createInitialLayout(layout);
        String editor = IPageLayout.ID_EDITOR_AREA;
        assertEquals("console " + IPageLayout.BOTTOM + " of " + editor, calls.get(0));
        assertEquals("console <- com.privavik.javascript.debug.ui.scriptView", calls.get(1));
        assertTrue(calls.contains("extras " + IPageLayout.RIGHT + " of console"));
        assertTrue(calls.contains("dom " + IPageLayout.RIGHT + " of " + editor));
        assertTrue(calls.contains("dom <- org.eclipse.atf.mozilla.ide.ui.views.inspector"));
        assertTrue(calls.contains("addNewWizardShortcut com.privavik.eclipse.web20.newWebBrowser"));
    }
}
