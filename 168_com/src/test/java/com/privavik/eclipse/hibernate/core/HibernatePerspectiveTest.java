package com.privavik.eclipse.hibernate.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.junit.Test;

/**
 * The Hibernate perspective's layout, recorded from the calls it makes on the page layout. The Hibernate Tools
 * views are named by their integrated ids, the ones the HQL editor's actions open and look up.
 */
public class HibernatePerspectiveTest
{
    private final Map<String, String> folders = new LinkedHashMap<String, String>();

    private final List<String> shortcuts = new ArrayList<String>();

    private final List<String> wizards = new ArrayList<String>();

    private IFolderLayout folder(final String id, int relationship, float ratio, String ref)
    {
        folders.put(id, relationship + " " + ratio + " " + ref + ":");
        return (IFolderLayout) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IFolderLayout.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("addView"))
                        folders.put(id, folders.get(id) + " " + args[0]);
                    return null;
                });
    }

    private IPageLayout layout()
    {
        return (IPageLayout) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IPageLayout.class },
                (proxy, method, args) -> {
                    switch (method.getName())
                    {
                    case "getEditorArea":
                        return IPageLayout.ID_EDITOR_AREA;
                    case "createFolder":
                        return folder((String) args[0], (Integer) args[1], (Float) args[2], (String) args[3]);
                    case "addShowViewShortcut":
                        shortcuts.add((String) args[0]);
                        return null;
                    case "addNewWizardShortcut":
                        wizards.add((String) args[0]);
                        return null;
                    default:
                        return null;
                    }
                });
    }

    @Test
    public void placesTheQueryViewsUnderTheirIntegratedIdsAroundTheEditor()
    {
        new HibernatePerspective().createInitialLayout(layout());

        String editor = IPageLayout.ID_EDITOR_AREA;
        String views = "com.privavik.org.hibernate.eclipse.console.views.";
        assertEquals(IPageLayout.LEFT + " 0.2 " + editor + ": com.privavik.eclipse.sqlexplorer.views.DatabaseView", folders.get("dbTree"));
        assertEquals(IPageLayout.BOTTOM + " 0.5 dbTree: org.eclipse.jdt.ui.PackageExplorer", folders.get("packageExplorer"));
        assertEquals(IPageLayout.BOTTOM + " 0.75 " + editor + ": " + views + "QueryPageTabView com.privavik.eclipse.sqlexplorer.views.TableInfoView",
                folders.get("bottomLeft"));
        assertEquals(IPageLayout.RIGHT + " 0.5 bottomLeft: " + views + "DynamicQueryTranslatorView", folders.get("bottomRight"));
        assertEquals(IPageLayout.RIGHT + " 0.6875 " + editor + ": " + views + "QueryParametersView org.eclipse.ui.views.PropertySheet",
                folders.get("queryParams"));
        assertTrue(shortcuts.contains(views + "QueryPageTabView"));
        assertTrue(shortcuts.contains(views + "QueryParametersView"));
        assertTrue(shortcuts.contains(views + "DynamicQueryTranslatorView"));
        assertEquals("[com.privavik.eclipse.hibernate.newconfigwizard, com.privavik.eclipse.hibernate.newsessionfactorywizard]",
                wizards.toString());
    }
}
