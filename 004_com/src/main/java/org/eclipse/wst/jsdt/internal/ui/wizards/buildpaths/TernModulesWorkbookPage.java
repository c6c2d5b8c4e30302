/*
 * Embeds a modules property page, obtained from TernUIBridge, inside a build path workbook page,
 * and forwards change checks and saving to it. Its contents can be built in two places. getControl
 * builds them if the project is already set on the page. Otherwise init builds them into the
 * existing wrapper on the UI thread. The initialized flag keeps init from building them a second
 * time, so later init calls only reset the page. When the bridge supplies no page, each method
 * quietly does nothing or reports no changes.
 */
package org.eclipse.wst.jsdt.internal.ui.wizards.buildpaths;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;
import org.eclipse.wst.jsdt.core.IJavaScriptProject;
import org.eclipse.wst.jsdt.ui.TernUIBridge;

/**
 * Build path page that hosts the Tern modules property page.
 */
public class TernModulesWorkbookPage extends BuildPathBasePage {

	/**
	 * Null when the fallback bridge is active, so every method checks it before use.
	 */
	private TernUIBridge.ITernModulesPropertyPage propPage;
	private Composite wrapper;
	private boolean initialized;

	public TernModulesWorkbookPage(IWorkbenchPreferenceContainer fPageContainer) {
		// The container argument is not used here; the page comes solely from the bridge factory.
		propPage = TernUIBridge.createTernModulesPropertyPage();
		initialized = false;
	}

	/**
	 * Must run with the page's project set before the contents can be built.
	 */
	public void init(final IJavaScriptProject javaProject) {

		if (propPage == null)
			return;
		propPage.setElement(javaProject.getProject());
		propPage.init(PlatformUI.getWorkbench());
		// The wrapper exists but is still empty when getControl ran before any project was set.
		// The contents are created here once, through syncExec on the display thread, and the
		// parent is laid out again so the new controls get sized.
		if (wrapper != null && !initialized) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					propPage.createContents(wrapper);
					wrapper.getParent().layout(true, true);
				}
			});
		} else {
			// The controls already exist, so only the page's state is refreshed.
			propPage.reset();
		}
		initialized = true;
	}

	public void setSelection(List selection, boolean expand) {
	}

	/**
	 * Claims no build path entry kind, so no entries are routed to this page.
	 */
	public boolean isEntryKind(int kind) {
		return false;
	}

	public Control getControl(Composite parent) {
		wrapper = new Composite(parent, SWT.NONE);

		// Builds the contents now only if init has already given the page its element; otherwise
		// init builds them later into this same wrapper.
		if (propPage != null && propPage.getElement() != null) {
			propPage.createContents(wrapper);
			initialized = true;
		}

		GridLayout layout = new GridLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		wrapper.setLayout(layout);
		return wrapper;
	}

	public void setFocus() {
	}

	public boolean hasChanges() {
		if (propPage != null && propPage.hasChanges())
			return true;
		return false;
	}

	public void saveChanges() {
		if (propPage != null)
			propPage.performOk();
	}

	public List<?> getSelection() {
		return Collections.emptyList();
	}

}
