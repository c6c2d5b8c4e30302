/*
 * Replaces the control that opened it with an inline row for choosing and launching a new
 * workspace: a workspace text box, a Browse link, a Launch link and a gray info label. Browse
 * calls queryWorkspace and Launch calls launchWorkspace with the WORKSPACE key, both inherited
 * from the base class. The base class drives the Launch link through setCanFinish, so the link
 * stays disabled until a finishable workspace is reported, and setCanFinish needs createControls
 * to have built the link first.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.startup.config.StartupDialogWelcomePage;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class LinkNewWorkspaceEditor extends AbstractNewWorkspaceEditor {

	/**
	 * Null until createControls runs, and doubles as the marker that the row already exists.
	 */
	private Hyperlink goHyperlink;
	private Label infoLabel;

	public LinkNewWorkspaceEditor(AbstractWelcomeDialog hostDialog,
			Control initiatingControl) {
		super(hostDialog, initiatingControl);
	}

	@Override
	public void createControls(Composite parent, FormToolkit toolkit) {
		// goHyperlink is set only further down, so a second call leaves the existing row alone
		// instead of adding duplicate widgets.
		if (goHyperlink != null)
			return; // do only once

		// The initiating control is disposed before the new widgets are added so that they take
		// its place in the parent.
		initiatingControl.dispose();

		Text workspTextbox = UIHelper.createTextbox(parent, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false)
				.applyTo(workspTextbox);
		// The WORKSPACE key tagged on the text box is the same key later handed to launchWorkspace
		// by the Launch link.
		workspTextbox.setData(StartupDialogWelcomePage.WORKSPACE);
		initWorkspTextField(workspTextbox);

		Hyperlink browseHyperlink = UIHelper.createSubLink(parent, toolkit,
				"Browse", null);
		GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.TOP)
				.applyTo(browseHyperlink);
		browseHyperlink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				queryWorkspace();
			}
		});

		goHyperlink = UIHelper.createSubLink(parent, toolkit, "Launch",
				new HyperlinkAdapter() {
					@Override
					public void linkActivated(HyperlinkEvent e) {
						launchWorkspace(StartupDialogWelcomePage.WORKSPACE);
					}
				});
		GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.TOP)
				.applyTo(goHyperlink);
		// Launch starts disabled and is switched only through setCanFinish.
		goHyperlink.setEnabled(false);

		infoLabel = UIHelper.createRegularLabel(parent, toolkit, "");
		infoLabel.setForeground(ColorProvider.getInstance()
				.getColor("GRAY_FG"));
		// Spanning four columns puts the message on its own row under the text box and links.
		GridDataFactory.fillDefaults().grab(true, false).span(4, 1)
				.applyTo(infoLabel);

		// Relayout starts at the grandparent and recurses, because the parent's size changes when
		// its control is swapped for this row.
		parent.getParent().layout(true, true);
	}

	@Override
	protected void setCanFinish(boolean canFinish) {
		super.setCanFinish(canFinish);
		// Mirrors the finish state onto Launch; goHyperlink is null before createControls, so that
		// call must come first.
		goHyperlink.setEnabled(canFinish);
	}

	@Override
	protected Label getInfoLabel() {
		return infoLabel;
	}

}
