package com.privavik.eclipse.jsf.designer.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.junit.Test;

/** The designer's layout buttons (DesignerStyleActionGroup) switch the designer editor's mode. */
public class DesignerLayoutTest {

	private static IAction action(IContributionItem[] items, int index) {
		return ((ActionContributionItem) items[index]).getAction();
	}

	@Test
	public void layoutButtonSetsTheEditorsModeAndIsTheOnlyOneChecked() {
		JSFDesignerEditor editor = new JSFDesignerEditor();
		DesignerStyleActionGroup group = new DesignerStyleActionGroup();
		group.setHTMLEditor(editor);
		ToolBarManager toolbar = new ToolBarManager();
		group.fillToolbar(toolbar);
		IContributionItem[] items = toolbar.getItems();
		assertEquals(4, items.length);

		group.updateActionBars();
		assertTrue(action(items, 0).isChecked());

		action(items, 2).run();
		assertEquals(JSFDesignerEditor.MODE_DESIGNER, editor.getDesignerMode());
		assertTrue(action(items, 2).isChecked());
		assertFalse(action(items, 0).isChecked());

		action(items, 1).run();
		assertEquals(JSFDesignerEditor.MODE_SASH_HORIZONTAL, editor.getDesignerMode());
		assertTrue(action(items, 1).isChecked());
		assertFalse(action(items, 2).isChecked());
	}
}
