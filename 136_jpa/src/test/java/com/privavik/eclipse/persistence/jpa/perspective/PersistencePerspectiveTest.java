package com.privavik.eclipse.persistence.jpa.perspective;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.IPageLayout;
import org.junit.Test;

/**
 * The persistence perspective's layout, recorded from the calls it makes on the page layout.
 */
public class PersistencePerspectiveTest {

	/** Folder id to "relationship ratio reference: views". */
	private final Map<String, String> folders = new LinkedHashMap<String, String>();
	private final List<String> shortcuts = new ArrayList<String>();
	private boolean editorVisible;

	private Object folder(final String id, int relationship, float ratio, String ref) {
		folders.put(id, relationship + " " + ratio + " " + ref + ":");
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { org.eclipse.ui.IFolderLayout.class },
				(proxy, method, args) -> {
					if (method.getName().equals("addView"))
						folders.put(id, folders.get(id) + " " + args[0]);
					else if (method.getName().equals("addPlaceholder"))
						folders.put(id, folders.get(id) + " (" + args[0] + ")");
					return null;
				});
	}

	private IPageLayout layout() {
		return (IPageLayout) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IPageLayout.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getEditorArea":
						return IPageLayout.ID_EDITOR_AREA;
					case "setEditorAreaVisible":
						editorVisible = (Boolean) args[0];
						return null;
					case "createFolder":
					case "createPlaceholderFolder":
						return folder((String) args[0], (Integer) args[1], (Float) args[2], (String) args[3]);
					case "addShowViewShortcut":
						shortcuts.add((String) args[0]);
						return null;
					default:
						return null;
					}
				});
	}

	@Test
	public void placesTheDatabaseTreeExplorerTableInfoAndJpaViewsAroundTheEditor() {
		new PersistencePerspective().createInitialLayout(layout());

		String editor = IPageLayout.ID_EDITOR_AREA;
		assertTrue(editorVisible);
		assertEquals(IPageLayout.LEFT + " 0.2 " + editor + ": com.privavik.eclipse.sqlexplorer.views.DatabaseView",
				folders.get("dbTree"));
		assertEquals(IPageLayout.BOTTOM + " 0.5 dbTree: com.privavik.eclipse.meexplorer.MENavigator (org.eclipse.jdt.ui.TypeHierarchy)",
				folders.get("packageExplorer"));
		assertEquals(IPageLayout.BOTTOM + " 0.75 " + editor + ": com.privavik.eclipse.sqlexplorer.views.TableInfoView "
				+ IPageLayout.ID_PROBLEM_VIEW, folders.get("bottomLeft"));
		assertTrue(folders.get("bottomRight").startsWith(IPageLayout.RIGHT + " 0.5 bottomLeft: org.eclipse.jpt.ui.jpaDetailsView"));
		assertEquals(IPageLayout.RIGHT + " 0.8125 " + editor + ": org.eclipse.jpt.ui.jpaStructureView " + IPageLayout.ID_OUTLINE,
				folders.get("queryParams"));
		// each folder is placed relative to one made before it
		List<String> made = new ArrayList<String>();
		made.add(editor);
		for (Map.Entry<String, String> f : folders.entrySet()) {
			String ref = f.getValue().split(" ")[2].replace(":", "");
			assertTrue(f.getKey() + " refers to " + ref, made.contains(ref));
			made.add(f.getKey());
		}
		assertTrue(shortcuts.contains("com.privavik.eclipse.sqlexplorer.views.DatabaseView"));
		assertTrue(shortcuts.contains("org.eclipse.jpt.ui.jpaStructureView"));
	}
}
