/*
 * Adapts the Tern modules property page to the JSDT UI bridge interface, forwarding every call
 * unchanged to one page instance that is created in the constructor.
 */
package com.privavik.eclipse.javascript.tern.bridge;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.wst.jsdt.ui.TernUIBridge;

import tern.eclipse.ide.ui.properties.TernModulesPropertyPage;

public class TernModulesPropertyPageBridge
		implements TernUIBridge.ITernModulesPropertyPage {

	/**
	 * Created once in the constructor, so every forwarded call reaches the same page.
	 */
	TernModulesPropertyPage page;

	public void setElement(IProject element) {
		page.setElement(element);
	}

	public void init(IWorkbench workbench) {
		page.init(workbench);
	}

	public void createContents(Composite wrapper) {
		page.createContents(wrapper);
	}

	public void reset() {
		page.reset();
	}

	public TernModulesPropertyPageBridge() {
		page = new TernModulesPropertyPage();
	}

	public IAdaptable getElement() {
		return page.getElement();
	}

	public boolean hasChanges() {
		return page.hasChanges();
	}

	public boolean performOk() {
		return page.performOk();
	}
}
