/*
 * Switches editors restored from the workbench model over to this product's editors and gives them
 * its icons. startup() reads workspace preference flags to decide whether replacement is
 * aggressive and records that the fix is done. It then calls reviewEditors() on every launch where
 * CodeCore is enabled, and that method visits each compatibility editor part. Each part's
 * persisted memento XML is parsed. For file-backed inputs whose default editor belongs to this
 * product, the stored editor id is rewritten in place. Icons are created once per editor id and
 * cached for the life of the instance.
 */
package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.common.PrivavikProduct;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;

public class FixOpenEditorsInPerspective {

	private static final String PREFS_NODE = "com.privavik.eclipse.code.ui.welcome";
	private static final String CODEMIX_FORCE_FIX_EDITORS = "codemix.force.fix.editors";
	private static final String CODEMIX_FIXED_EDITORS = "codemix.fixed.editors";
	private static final String CODEMIX_SHOWED_WELCOME = "codemix.showed.welcome";

	private MApplication app;
	private boolean aggressive;
	private Set<String> filesFixed;
	private IEditorRegistry editorsRegistry;
	private Map<String, Image> images;

	public static void startup(MApplication app) {
		if (!CodeCore.isEnabled())
			return;

		IEclipsePreferences wsPrefs = InstanceScope.INSTANCE.getNode(PREFS_NODE);
		boolean firstLaunchOfCodeMix = !wsPrefs.getBoolean(CODEMIX_SHOWED_WELCOME, false);
		boolean hasFixedEditors = wsPrefs.getBoolean(CODEMIX_FIXED_EDITORS, false);
		boolean forceFixEditors = wsPrefs.getBoolean(CODEMIX_FORCE_FIX_EDITORS, false);
		// fixEditors only feeds aggressiveFix below. For example, a later launch with the fix
		// already recorded and no force flag gives false for both. reviewEditors() still runs in
		// that case, but replaces only editors whose ids the registry no longer knows.
		boolean fixEditors = forceFixEditors || (!hasFixedEditors && (firstLaunchOfCodeMix
				|| PrivavikProduct.getCurrentProduct() == PrivavikProduct.MYECLIPSE));

		// Records the fix and clears the one-time force flag before the review. A forced run
		// therefore happens only on the first start after forceEditorFixingOnNextStart(true). A
		// failed flush is ignored.
		if (!hasFixedEditors || forceFixEditors) {
			try {
				wsPrefs.putBoolean(CODEMIX_FIXED_EDITORS, true);
				wsPrefs.remove(CODEMIX_FORCE_FIX_EDITORS);
				wsPrefs.flush();
			} catch (Exception e) {
				// Do nothing
			}
		}

		// aggressive replacement only when forced or on the first launch
		boolean aggressiveFix = forceFixEditors || (fixEditors && firstLaunchOfCodeMix);
		new FixOpenEditorsInPerspective(app, aggressiveFix).reviewEditors();
	}

	/**
	 * Sets or clears the flag that startup() reads on the next launch. A failed flush is ignored.
	 */
	public static void forceEditorFixingOnNextStart(boolean forceFix) {
		IEclipsePreferences wsPrefs = InstanceScope.INSTANCE.getNode(PREFS_NODE);
		try {
			if (forceFix) {
				wsPrefs.putBoolean(CODEMIX_FORCE_FIX_EDITORS, true);
			} else {
				wsPrefs.remove(CODEMIX_FORCE_FIX_EDITORS);
			}
			wsPrefs.flush();
		} catch (Exception e) {
			// Do nothing
		}
	}

	public FixOpenEditorsInPerspective(MApplication app, boolean aggressive) {
		this.aggressive = aggressive;
		this.app = app;
		filesFixed = new TreeSet<>();
		images = new HashMap<>();
		editorsRegistry = PlatformUI.getWorkbench().getEditorRegistry();
	}

	public void reviewEditors() {
		try {
			EModelService modelService = app.getContext().get(EModelService.class);

			List<MPart> editors = modelService.findElements(app, "org.eclipse.e4.ui.compatibility.editor", MPart.class,
					null, 13);
			editors.forEach(editorPart -> fixEditorPart(editorPart));
			if (!filesFixed.isEmpty())
				CodeUI.getDefault().log("Adjusted editors in workspace to open with CodeMix: " + filesFixed);
		} catch (Throwable t) {
			CodeUI.getDefault().log("Unable to determine perspective structure for views", t);
		}
	}

	private void fixEditorPart(MPart part) {
		Map<String, String> state = part.getPersistedState();
		try {
			if (state == null)
				return;
			String memento = state.get("memento");
			if (memento == null)
				return;
			// The root of the memento holds the title and the editor id. Its input child holds the
			// factory id and a path or a uri.
			XMLMemento editor = XMLMemento.createReadRoot(new StringReader(memento));
			IMemento input = editor.getChild("input");
			String filename = editor.getString("title");
			String editorID = editor.getString("id");
			String factoryID = input.getString("factoryID");

			String uri;
			// A null input child or factory id raises an exception, which the catch below logs.
			// The part is then left unchanged.
			if (factoryID.contains("FileEditorInputFactory"))
				uri = input.getString("path");
			else
				uri = input.getString("uri");

			if (factoryID.equals("org.eclipse.ui.ide.FileStoreEditorInputFactory")
					|| factoryID.equals("org.eclipse.ui.part.FileEditorInputFactory")) {
				// Requiring the location to end with the title limits this to parts whose title is
				// the file name. That title is then used to query getDefaultEditor.
				if (uri != null && uri.endsWith(filename)) {
					if (!editorID.startsWith("com.privavik.eclipse.code")) {
						IEditorDescriptor defaultEditor = editorsRegistry.getDefaultEditor(filename);
						if (defaultEditor != null && defaultEditor.getId().startsWith("com.privavik.eclipse.code")) {
							// Non-aggressive mode replaces only an editor whose id is no longer
							// registered. For example, a part with factory FileEditorInputFactory,
							// path /p/a.ts, title a.ts and an unregistered id gets this product's
							// default editor for a.ts; a registered id is kept.
							boolean replace = aggressive;
							if (!replace)
								replace = editorsRegistry.findEditor(editorID) == null;
							if (replace) {
								// The old editor's menus are cleared. The rewritten XML is then
								// stored back into the part's persisted state.
								part.getMenus().clear();
								editor.putString("id", defaultEditor.getId());
								state.put("memento", editor.toString());
								configureImage(part, defaultEditor.getId());
							}
						}
					} else {
						configureImage(part, editorID);
					}
				}
			}
		} catch (Exception e) {
			CodeCore.getDefault()
					.log("Unexpected error validating Editor state during workbench restore", e);
		}
	}

	private void configureImage(MPart part, String editorID) {
		// Caches images by editor id, so each icon is created once per instance. An id the
		// registry doesn't know sets no icon.
		Image image = images.get(editorID);
		if (image == null) {
			IEditorDescriptor configuredEditor = editorsRegistry.findEditor(editorID);
			if (configuredEditor != null) {
				image = configuredEditor.getImageDescriptor().createImage();
				images.put(editorID, image);
			}
		}
		if (image != null) {
			// This transient key overrides the icon the part shows without changing its persisted
			// state.
			part.getTransientData().put("e4_override_icon_image_key", image);
		}
	}
}
