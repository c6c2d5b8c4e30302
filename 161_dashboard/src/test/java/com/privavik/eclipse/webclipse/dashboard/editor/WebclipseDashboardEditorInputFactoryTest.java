package com.privavik.eclipse.webclipse.dashboard.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.eclipse.ui.XMLMemento;
import org.junit.Test;

public class WebclipseDashboardEditorInputFactoryTest {

	/** An open dashboard is saved with the workbench and restored by the factory the plug-in looks for at startup. */
	@Test
	public void savedDashboardIsRestoredAsTheSharedInput() {
		WebclipseDashboardEditorInput input = WebclipseDashboardEditorInput.INSTANCE;
		assertSame(input, input.getPersistable());
		assertEquals("com.privavik.eclipse.webclipse.dashboard.elementFactory", input.getFactoryId());
		XMLMemento memento = XMLMemento.createWriteRoot("editor");
		input.saveState(memento);
		assertEquals("true", memento.getString("openDashboard"));
		assertSame(input, new WebclipseDashboardEditorInputFactory().createElement(memento));
	}
}
