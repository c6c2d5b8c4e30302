// Stand-in for the Ajax tools' browser navigation bar (org.eclipse.atf.mozilla.ide.ui, served by no registry): a
// navigation toolbar (groups BACK, FORWARD, REFRESH, STOP), the address field and an extensible toolbar (groups GO,
// EXTENSION) whose "GOACTION" item opens the address. Subclasses may lay it out anew in createUI().
package org.eclipse.atf.mozilla.ide.ui.browser;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class NavigationBar extends Composite {

	protected ToolBarManager navigationTBManager;
	protected ToolBarManager extensibleTBManager;
	private Text location;

	public NavigationBar(Composite parent, int style) {
		super(parent, style);
		createUI();
	}

	protected void createUI() {
		setLayout(new GridLayout(3, false));
		navigationTBManager = new ToolBarManager(SWT.FLAT);
		navigationTBManager.add(new GroupMarker("BACK")); //$NON-NLS-1$
		navigationTBManager.add(new GroupMarker("FORWARD")); //$NON-NLS-1$
		navigationTBManager.add(new GroupMarker("REFRESH")); //$NON-NLS-1$
		navigationTBManager.add(new GroupMarker("STOP")); //$NON-NLS-1$
		navigationTBManager.createControl(this);
		location = new Text(this, SWT.BORDER | SWT.SINGLE);
		location.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		extensibleTBManager = new ToolBarManager(SWT.FLAT);
		extensibleTBManager.add(new GroupMarker("GO")); //$NON-NLS-1$
		extensibleTBManager.add(new GroupMarker("EXTENSION")); //$NON-NLS-1$
		extensibleTBManager.createControl(this);
	}

	public void setLocationURL(String url) {
		location.setText(url);
	}

	public String getLocationURL() {
		return location.getText();
	}
}
