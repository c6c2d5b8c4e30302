/*
 * Builds the compact new-workspace row used in welcome mode: a path textbox, a browse link, a
 * green play link that launches, and a gray hint label, in a three-column grid that starts
 * excluded from layout. show() later disposes the initiating control and brings the row into the
 * layout. setCanFinish drives the play link's enabled state. The play link gets a lazily created
 * gray disabled image by reflecting on ImageHyperlink's private disabledImage field. Icons made
 * here are disposed together with the row's composite.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.startup.StartupUtil;
import com.privavik.eclipse.startup.config.StartupDialogWelcomePage;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.WebIcon;

import java.lang.reflect.Field;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

/**
 * New workspace creation for welcome dialog mode.
 */
public class ShortNewWorkspaceEditor extends AbstractNewWorkspaceEditor {
	private Label infoLabel;
	private Composite newWorkspComposite;
	private ImageHyperlink goHyperlink;
	protected Image disabledPlayImg;
	
	public ShortNewWorkspaceEditor(AbstractWelcomeDialog hostDialog,	Control initiatingControl) {
		super(hostDialog, initiatingControl);
	}
	
	@Override
	public void createControls(Composite parent, FormToolkit toolkit) {
		newWorkspComposite = UIHelper.createGridComposite(parent, toolkit, true, false, UIHelper.createGridLayout(3, false));
		((GridData)newWorkspComposite.getLayoutData()).exclude = true;
				
		Text workspTextbox = UIHelper.createTextbox(newWorkspComposite, SWT.BORDER);
		workspTextbox.setData(StartupDialogWelcomePage.LAUNCH);
		initWorkspTextField(workspTextbox);
		// A width hint of 20 keeps the textbox's preferred width small, so the grabbed column
		// rather than the text length sets its width.
		GridDataFactory.fillDefaults().grab(true, false).hint(20, -1).applyTo(workspTextbox);

		ImageHyperlink browseHyperlink = toolkit.createImageHyperlink(newWorkspComposite, SWT.NONE);
		GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).applyTo(browseHyperlink);
		Image browseIcon = StartupUtil.getBrowseIcon();
		browseHyperlink.setImage(browseIcon);

		browseHyperlink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				queryWorkspace();
			}
		});

		// If the private field cannot be found or made accessible, the catch falls back to a plain
		// toolkit hyperlink that has no gray disabled image.
		try {
			final Field disabledImage = ImageHyperlink.class.getDeclaredField("disabledImage"); //$NON-NLS-1$
			disabledImage.setAccessible(true);
			goHyperlink = new ImageHyperlink(newWorkspComposite, SWT.NONE) {
				@Override
				public void setEnabled(boolean enabled) {
					try {
						// The gray image is made only on a disable while the field is still null,
						// so later disables reuse it; any reflection failure is swallowed and
						// enabling still proceeds.
						if (!enabled && disabledImage.get(this) == null) {
							disabledPlayImg = UIHelper.createIcon(WebIcon.lookupByID("fontawesome:play-circle", true), 16, IconColor.gray);
							disabledImage.set(this, disabledPlayImg);
						}
					} catch (Exception e2) {}
					super.setEnabled(enabled);
				}
			};
			toolkit.adapt(goHyperlink, true, true);
		} catch (Exception e1) {
			goHyperlink = toolkit.createImageHyperlink(newWorkspComposite, SWT.NONE);
		}
		goHyperlink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				launchWorkspace(StartupDialogWelcomePage.LAUNCH);
			}
		});
		Image img = UIHelper.createIcon(WebIcon.lookupByID("fontawesome:play-circle", true), 16, IconColor.green);
		// The widgets do not dispose the images they show, so the row's composite releases them;
		// disabledPlayImg may never have been created, hence the null check.
		newWorkspComposite.addDisposeListener(e -> {
			img.dispose();
			browseIcon.dispose();
			if (disabledPlayImg != null) {
				disabledPlayImg.dispose();
			}
		});
		goHyperlink.setImage(img);
		// Starting disabled also triggers creation of the gray image; setCanFinish enables the
		// link later.
		goHyperlink.setEnabled(false);
		
		
		GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).applyTo(goHyperlink);
		
		infoLabel = UIHelper.createRegularLabel(newWorkspComposite, toolkit, ""); //$NON-NLS-1$
		infoLabel.setForeground(ColorProvider.getInstance().getColor("GRAY_FG")); //$NON-NLS-1$
		infoLabel.setText("Provide path for new or existing workspace"); //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(infoLabel);
		
		// Laying out from the grandparent lets the enclosing page take account of the new row.
		parent.getParent().layout(true, true);
	}

	/**
	 * Reveals the new workspace controls in place of the initiating control.
	 */
	public void show() {
		// The exclude flag also serves as the "not yet shown" marker, so a second call does
		// nothing and the initiating control is disposed only once.
		if (((GridData)newWorkspComposite.getLayoutData()).exclude) {
			initiatingControl.dispose();
			
			((GridData)newWorkspComposite.getLayoutData()).exclude = false;
			newWorkspComposite.getParent().getParent().layout(true, true);
			
			workspTextbox.setFocus();
		}
	}

	protected Label getInfoLabel() {
		return infoLabel;
	}
	
	@Override
	protected void setCanFinish(boolean canFinish) {
		super.setCanFinish(canFinish);
		// Keeps the play link in step with the finish state handled by the base editor.
		goHyperlink.setEnabled(canFinish);
	}
	
}
