// Stand-in for JST's org.eclipse.jst.pagedesigner (served by no registry): the site of an editor nested in a sash editor.
// It has its own selection provider and part; everything else (page, window, action bars, contributor, services, id)
// is the sash editor's site's. Context menus registered here are the sash editor's site's too.
package org.eclipse.jst.pagedesigner.ui.common.sash;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.INestableKeyBindingService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

@SuppressWarnings("deprecation")
public class SashEditorSite implements IEditorSite {

	private final IEditorPart sashEditor;
	private final IEditorPart editor;
	private ISelectionProvider selectionProvider;
	private IKeyBindingService keyBindingService;

	public SashEditorSite(IEditorPart sashEditor, IEditorPart editor) {
		this.sashEditor = sashEditor;
		this.editor = editor;
	}

	public IEditorPart getSashEditor() {
		return sashEditor;
	}

	private IEditorSite parent() {
		return sashEditor.getEditorSite();
	}

	/** Forgets the nested key binding service and selection provider. */
	public void dispose() {
		IKeyBindingService service = parent().getKeyBindingService();
		if (keyBindingService != null && service instanceof INestableKeyBindingService)
			((INestableKeyBindingService) service).removeKeyBindingService(this);
		keyBindingService = null;
		selectionProvider = null;
	}

	public IWorkbenchPart getPart() {
		return editor;
	}

	public ISelectionProvider getSelectionProvider() {
		return selectionProvider;
	}

	public void setSelectionProvider(ISelectionProvider provider) {
		selectionProvider = provider;
	}

	public IKeyBindingService getKeyBindingService() {
		if (keyBindingService == null) {
			IKeyBindingService service = parent().getKeyBindingService();
			keyBindingService = service instanceof INestableKeyBindingService
					? ((INestableKeyBindingService) service).getKeyBindingService(this) : service;
		}
		return keyBindingService;
	}

	public String getId() {
		return parent().getId();
	}

	public String getPluginId() {
		return parent().getPluginId();
	}

	public String getRegisteredName() {
		return parent().getRegisteredName();
	}

	public void registerContextMenu(String menuId, MenuManager menuManager, ISelectionProvider provider) {
		parent().registerContextMenu(menuId, menuManager, provider);
	}

	public void registerContextMenu(MenuManager menuManager, ISelectionProvider provider) {
		parent().registerContextMenu(menuManager, provider);
	}

	public void registerContextMenu(MenuManager menuManager, ISelectionProvider provider, boolean includeEditorInput) {
		parent().registerContextMenu(menuManager, provider, includeEditorInput);
	}

	public void registerContextMenu(String menuId, MenuManager menuManager, ISelectionProvider provider,
			boolean includeEditorInput) {
		parent().registerContextMenu(menuId, menuManager, provider, includeEditorInput);
	}

	public IEditorActionBarContributor getActionBarContributor() {
		return parent().getActionBarContributor();
	}

	public IActionBars getActionBars() {
		return parent().getActionBars();
	}

	public IWorkbenchPage getPage() {
		return parent().getPage();
	}

	public Shell getShell() {
		return parent().getShell();
	}

	public IWorkbenchWindow getWorkbenchWindow() {
		return parent().getWorkbenchWindow();
	}

	public <T> T getAdapter(Class<T> adapter) {
		return parent().getAdapter(adapter);
	}

	public <T> T getService(Class<T> api) {
		return parent().getService(api);
	}

	public boolean hasService(Class<?> api) {
		return parent().hasService(api);
	}
}
