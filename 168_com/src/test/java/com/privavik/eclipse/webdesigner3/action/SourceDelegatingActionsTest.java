package com.privavik.eclipse.webdesigner3.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.junit.Test;

import com.privavik.eclipse.webdesigner3.WebDesigner3;

/**
 * The web designer's Copy/Cut/Paste/Delete: while the design page does not hold the focus they run the source
 * editor's own action, and they are enabled exactly when that action is.
 */
public class SourceDelegatingActionsTest {

	@Test
	public void withoutDesignFocusTheSourceActionRunsAndItsEnablementIsMirrored() {
		final List<String> runs = new ArrayList<String>();
		Action sourceCopy = new Action("Copy") {
			public void run() {
				runs.add("source copy");
			}
		};
		sourceCopy.setActionDefinitionId("org.eclipse.ui.edit.copy");
		WebDesignerCopyAction copy = new WebDesignerCopyAction(new WebDesigner3(), sourceCopy);
		assertEquals("org.eclipse.ui.edit.copy", copy.getActionDefinitionId());
		copy.run();
		assertEquals("[source copy]", runs.toString());
		sourceCopy.setEnabled(false);
		assertFalse(copy.isEnabled());
	}
}
