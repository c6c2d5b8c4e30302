/* Stand-in for the TestNG IDE integration plug-in, which no registry serves. The results view is not rebuilt:
 * this view only keeps its last launch and its stop button. */
package org.testng.eclipse.ui;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.part.ViewPart;

public class TestRunnerViewPart extends ViewPart {
	private ILaunch lastLaunch;
	private ToolItem m_stopButton;
	private Label label;

	@Override
	public void createPartControl(Composite parent) {
		label = new Label(parent, SWT.NONE);
	}

	@Override
	public void setFocus() {
		label.setFocus();
	}

	public ILaunch getLastLaunch() {
		return lastLaunch;
	}

	public void setLastLaunch(ILaunch launch) {
		this.lastLaunch = launch;
	}
}
