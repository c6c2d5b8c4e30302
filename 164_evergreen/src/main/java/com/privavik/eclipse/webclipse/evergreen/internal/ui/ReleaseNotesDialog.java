/*
 * Shows the release notes for applied updates in a dialog. The dialog has a title row, the styled
 * note blocks, and a button bar with a Delivery Log link and an OK button. showReleaseNotes keeps
 * only the visible blocks and schedules a UI job that opens the dialog on the active shell. When a
 * block's action is clicked, its icon's "url" value is either opened as a link or, if it carries
 * the install-feature prefix, the dialog closes and a p2 install starts for the feature id after
 * the prefix.
 */
package com.privavik.eclipse.webclipse.evergreen.internal.ui;

import com.privavik.eclipse.core.ui.util.SafeUIJob;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.webclipse.evergreen.DialogBlocksFactory;
import com.privavik.eclipse.webclipse.evergreen.manifest.IReleaseNotes;
import com.privavik.eclipse.webclipse.evergreen.p2.P2Installer;
import com.privavik.eclipse.webicons.IconDefinition;
import com.privavik.eclipse.webicons.styled.IStyledBlock;
import com.privavik.eclipse.webicons.styled.IStyledContentActionListener;
import com.privavik.eclipse.webicons.styled.StyledContent;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

public class ReleaseNotesDialog extends Dialog {

	/**
	 * Marks action URLs that request a feature install rather than a link; everything after it is
	 * taken as the feature id.
	 */
	private static final String INSTALL_FEATURE_PREFFIX = "install-feature:";

	/**
	 * Width hint in pixels for the dialog area; the height is left to the layout.
	 */
	private static final int DIALOG_WIDTH = 600;

	public static void showReleaseNotes(IReleaseNotes releaseNotes) {
		IStyledBlock[] blocks = DialogBlocksFactory.getVisibleBlocks(releaseNotes.getNotes());
		// With no visible blocks, no job is scheduled and no dialog appears.
		if (blocks.length > 0)
			doShowNotesDialog(blocks, releaseNotes, null);
	}

	private static void doShowNotesDialog(IStyledBlock[] blocks, IReleaseNotes releaseNotes, Runnable callback) {
		// The dialog is built inside a UI job so that this method can be called from a non-UI
		// thread.
		new SafeUIJob("Show notes dialog") {
			@Override
			protected IStatus runSafelyInUIThread(IProgressMonitor monitor) {
				Shell shell = PlatformUIUtil.getActiveShell();
				// A JFace Dialog blocks on open by default, so the callback below runs only after
				// the dialog has been closed.
				new ReleaseNotesDialog(shell, blocks, releaseNotes).open();
				if (callback != null)
					callback.run();
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	private IReleaseNotes releaseNotes;

	private IStyledBlock[] blocks;

	protected ReleaseNotesDialog(Shell parentShell, IStyledBlock[] blocks, IReleaseNotes releaseNotes) {
		super(parentShell);
		// Replaces the default dialog shell style, so the shell gets a border but no title or
		// close trim; OK or an install action dismisses it.
		setShellStyle(SWT.BORDER);
		this.releaseNotes = releaseNotes;
		this.blocks = blocks;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite upper = new Composite(parent, SWT.NONE);
		// Width hint 600 and height -1 (SWT.DEFAULT), so the height follows the content.
		GridDataFactory.fillDefaults().grab(true, true).hint(DIALOG_WIDTH, -1).applyTo(upper);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		upper.setLayout(layout);

		// title
		Composite titleComposite = new Composite(upper, SWT.NONE);
		// Two columns: the title grabs the spare width on the left and the release label is pushed
		// to the right end.
		layout = new GridLayout(2, false);
		layout.marginWidth = 15;
		layout.marginHeight = 7;
		layout.marginTop = 5;
		titleComposite.setLayout(layout);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(titleComposite);

		Label label = new Label(titleComposite, SWT.NONE);
		// The derived font is two points larger than the label's font; fonts made this way must be
		// disposed, which the dispose listener below does together with the label.
		Font titleFont = FontDescriptor.createFrom(label.getFont()).increaseHeight(2).createFont(parent.getDisplay());
		label.setFont(titleFont);
		label.addDisposeListener(e -> titleFont.dispose());
		label.setText("Updates Applied");
		GridDataFactory.swtDefaults().grab(true, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(label);

		label = new Label(titleComposite, SWT.NONE);
		label.setText(releaseNotes.getReleaseLabel());
		// One point larger than the label font, and disposed with its label in the same way.
		Font releaseFont = FontDescriptor.createFrom(label.getFont()).increaseHeight(1).createFont(parent.getDisplay());
		label.setFont(releaseFont);
		label.addDisposeListener(e -> releaseFont.dispose());
		GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).applyTo(label);

		label = new Label(upper, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(label);

		Composite con = new Composite(upper, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(con);
		layout = new GridLayout();
		layout.marginWidth = 15;
		con.setLayout(layout);
		StyledContent content = new StyledContent(con, Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND),
				Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND), false);
		content.setContent(blocks);

		content.addActionListener(new IStyledContentActionListener() {
			@Override
			public void actionClicked(IStyledBlock block) {
				IconDefinition actionIcon = block.getActionIcon();
				if (actionIcon != null) {
					// Blocks without an action icon or without a "url" entry do nothing when
					// clicked.
					Object url = actionIcon.getJSONDefinition().get("url");
					if (url != null) {
						String urlStr = url.toString();
						if (urlStr.startsWith(INSTALL_FEATURE_PREFFIX)) {
							// The dialog is closed before the install is started.
							close();
							doInstallFeature(urlStr);
						} else {
							PlatformUIUtil.openLink(urlStr);
						}
					}
				}
			}
		});

		GridDataFactory.fillDefaults().grab(true, false).applyTo(content);
		return upper;
	}

	protected void doInstallFeature(String urlStr) {
		// For example "install-feature:a.b" gives "a.b"; a URL equal to the prefix gives an empty
		// id.
		String featureId = urlStr.substring(INSTALL_FEATURE_PREFFIX.length());
		new P2Installer(featureId).performInstall();
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		// Wraps the standard button bar in a two-column row, so the Delivery Log link sits left
		// and the OK button right.
		Composite con = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(con);
		GridLayout layout = new GridLayout(2, false);
		layout.marginLeft = 15;
		layout.marginRight = 5;
		layout.marginWidth = 0;
		con.setLayout(layout);

		Link deliveryLogLink = new Link(con, SWT.NONE);
		deliveryLogLink.setText("For more details, please check the <a>Delivery Log</a>");
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(true, false).applyTo(deliveryLogLink);
		deliveryLogLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Uses the delivery log URL from the release notes each time the link is selected.
				PlatformUIUtil.openLink(releaseNotes.getDeliveryLogUrl());
			}
		});

		// The superclass builds its bar inside con and fills it through createButtonsForButtonBar.
		super.createButtonBar(con);
		return con;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The only button, OK, is also the default button.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

}
