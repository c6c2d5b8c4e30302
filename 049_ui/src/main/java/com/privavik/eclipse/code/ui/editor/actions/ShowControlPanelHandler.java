/*
 * Command handler that, when the active editor is a CodeEditor, records a toolbar metric and opens
 * a ContextActionsContainer popup just below and to the right of the toolbar that fired it. As an
 * IElementUpdater it also refreshes that toolbar element's tooltip and icon for the same editor.
 * Both methods find the active editor the same way and do nothing when it is not a CodeEditor.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;
import com.privavik.eclipse.code.ui.editor.CodeEditor;
import com.privavik.eclipse.code.ui.languages.IconDataImageDescriptor;
import com.privavik.eclipse.code.ui.languages.LanguagesService;
import com.privavik.eclipse.code.ui.metrics.ControlPanelMetricsProvider;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

public class ShowControlPanelHandler extends AbstractHandler implements
		IElementUpdater {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Assumes a workbench window and page are active; the editor is looked up again on every
		// call rather than cached.
		IEditorPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().getActiveEditor();
		if (!(part instanceof CodeEditor))
			return null;

		CodeEditor codeEditor = (CodeEditor) part;

		IFile file = codeEditor.getAdapter(IFile.class);
		
		// The metric is recorded before the popup is built, keyed as "toolbar/" plus the factory's
		// content id for this editor.
		ControlPanelMetricsProvider.record("toolbar/" + ControlPanelFactory.getInstance().getContentID(codeEditor));
		
		// These casts assume the command came from an SWT event on a ToolItem; any other trigger
		// throws ClassCastException.
		ToolItem toolItem = (ToolItem) ((Event) event.getTrigger()).widget;
		// toDisplay(0, 0) gives the toolbar's top-left corner in screen coordinates, and
		// computeSize(-1, -1) asks for its preferred size (-1 is SWT.DEFAULT).
		Point location = toolItem.getParent().toDisplay(0, 0);
		Point size = toolItem.getParent().computeSize(-1, -1);

		final ContextActionsContainer contextActionsContainer = new ContextActionsContainer(
				new PanelsManager(), PlatformUIUtil.getActiveShell(),
				codeEditor, file);
		
		// The popup anchors at the toolbar's bottom-right corner: a toolbar at (100, 40) sized
		// 200x24 places it at (300, 64).
		contextActionsContainer.setLocation(new Point(location.x
				+ size.x, location.y + size.y), true);
		contextActionsContainer.setVisible(true);

		return null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void updateElement(UIElement element, Map parameters) {
		IEditorPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().getActiveEditor();
		if (!(part instanceof CodeEditor))
			return;

		CodeEditor codeEditor = (CodeEditor) part;

		element.setTooltip("Open "
				+ ControlPanelFactory.getInstance().getHeader(codeEditor)
						.getTitle());

		// When showAngular is true for the editor's file, the factory supplies the icon and the
		// language icon below is skipped.
		if (ControlPanelFactory.getInstance().showAngular(
				codeEditor.getAdapter(IFile.class))) {
			element.setIcon(ControlPanelFactory.getInstance().getImageDescriptor(codeEditor));
			return;
		}
		
		// Otherwise the icon comes from the language registered for the editor's language id; an
		// unknown id leaves the current icon unchanged.
		SupportedLanguage suppLang = LanguagesService.getInstance().getLanguage(codeEditor.getLanguageId());
		if (suppLang != null) {
			element.setIcon(new IconDataImageDescriptor(suppLang.getIconData()));
		}
	}
}
