// Stand-in for the Ajax tools' Mozilla browser editor (org.eclipse.atf.mozilla.ide.ui, served by no registry): an
// editor of a MozBrowserEditorInput that shows its URL in a MozillaBrowser under a NavigationBar (back, forward,
// refresh, stop, go). The browser engine is the one MozillaBrowser stands in for.
package org.eclipse.atf.mozilla.ide.ui.browser;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.MozillaBrowser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

public class MozBrowserEditor extends EditorPart {

	protected MozillaBrowser browser;
	protected NavigationBar navBar;

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
	}

	public void createPartControl(Composite parent) {
		Composite displayArea = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		displayArea.setLayout(layout);
		navBar = createNavigationBar(displayArea);
		navBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		browser = createMozillaBrowser(displayArea);
		browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		navBar.navigationTBManager.appendToGroup("BACK", new Action("Back") { //$NON-NLS-1$ //$NON-NLS-2$
			public void run() {
				browser.back();
			}
		});
		navBar.navigationTBManager.appendToGroup("FORWARD", new Action("Forward") { //$NON-NLS-1$ //$NON-NLS-2$
			public void run() {
				browser.forward();
			}
		});
		navBar.navigationTBManager.appendToGroup("REFRESH", new Action("Refresh") { //$NON-NLS-1$ //$NON-NLS-2$
			public void run() {
				browser.refresh();
			}
		});
		navBar.navigationTBManager.appendToGroup("STOP", new Action("Stop") { //$NON-NLS-1$ //$NON-NLS-2$
			public void run() {
				browser.stop();
			}
		});
		Action go = new Action("Go") { //$NON-NLS-1$
			public void run() {
				goToURL(navBar.getLocationURL());
			}
		};
		ActionContributionItem goItem = new ActionContributionItem(go);
		goItem.setId("GOACTION"); //$NON-NLS-1$
		navBar.extensibleTBManager.appendToGroup("GO", goItem); //$NON-NLS-1$
		navBar.navigationTBManager.update(true);
		navBar.extensibleTBManager.update(true);
		browser.addLocationListener(new LocationListener() {
			public void changing(LocationEvent event) {
			}

			public void changed(LocationEvent event) {
				if (event.top && !navBar.isDisposed())
					navBar.setLocationURL(event.location);
			}
		});
		if (getEditorInput() instanceof MozBrowserEditorInput) {
			String url = ((MozBrowserEditorInput) getEditorInput()).getURL();
			if (url != null) {
				navBar.setLocationURL(url);
				goToURL(url);
			}
		}
	}

	protected MozillaBrowser createMozillaBrowser(Composite displayArea) {
		return new MozillaBrowser(displayArea, SWT.NONE);
	}

	protected NavigationBar createNavigationBar(Composite displayArea) {
		return new NavigationBar(displayArea, SWT.NONE);
	}

	public void goToURL(String url) {
		browser.setUrl(url);
	}

	public MozillaBrowser getMozillaBrowser() {
		return browser;
	}

	public void setFocus() {
		if (browser != null && !browser.isDisposed())
			browser.setFocus();
	}

	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}
}
