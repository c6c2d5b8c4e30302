/*
 * Fills a composite with an "Updates Applied" panel: a title row, then a StyledContent showing the
 * blocks the updates provider marks visible. The title row gets an "Open Delivery Log" link only
 * when the provider also implements IReleaseInfo. Clicking a block's action reads the url from its
 * icon definition and either schedules the feature-install startup operation or opens the URL with
 * the system handler. createContents ends by painting the whole widget tree with the BACKGROUND
 * color, so controls added afterwards do not get it.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.startup.StartupPlugin;
import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.custom.FontProvider;
import com.privavik.eclipse.ui.common.platform.updates.IReleaseInfo;
import com.privavik.eclipse.ui.common.platform.updates.IUpdatesProvider;
import com.privavik.eclipse.webicons.IconDefinition;
import com.privavik.eclipse.webicons.styled.IStyledBlock;
import com.privavik.eclipse.webicons.styled.IStyledContentActionListener;
import com.privavik.eclipse.webicons.styled.StyledContent;

import java.util.Collections;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ReleaseNotesPresenter {

    /**
     * Key under which the install URL is passed in the parameters of the scheduled operation.
     */
    public static final String FEATURE_URL_ATTR = "featureUrl";

	/**
	 * Set at construction and read both in createContents and in the click callbacks.
	 */
	private IUpdatesProvider updatesProvider;

	public ReleaseNotesPresenter(IUpdatesProvider updatesProvider) {
		this.updatesProvider = updatesProvider;
	}

	public void createContents(Composite parent, FormToolkit toolkit) {
		// The parent's own layout is replaced by a one-column grid holding the title row above the
		// content.
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		parent.setLayout(layout);
		
		Composite titleComposite = new Composite(parent, SWT.NONE);
		// Two columns: the title grabs spare width on the left, pushing the right-hand cell to the
		// edge.
		layout = new GridLayout(2, false);
		layout.marginWidth = 15;
		layout.marginHeight = 0;
		layout.marginTop = 0;
		titleComposite.setLayout(layout);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(titleComposite);

		Label titleLabel = toolkit.createLabel(titleComposite, "Updates Applied");
		titleLabel.setFont(FontProvider.getInstance().getFont("LARGE_TITLE_FONT"));
		titleLabel.setForeground(ColorProvider.getInstance().getColor("PAGE_NAME")); 
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(titleLabel);
		
		if (updatesProvider instanceof IReleaseInfo) { 
		    Link deliveryLogLink = new Link(titleComposite, SWT.NONE);
		    deliveryLogLink.setForeground(ColorProvider.getInstance().getColor("GRAY_FG"));
	        deliveryLogLink.setLinkForeground(ColorProvider.getInstance().getColor("GRAY_FG"));
	        deliveryLogLink.setFont(FontProvider.getInstance().getFont("SMALL_TITLE_FONT"));
	        deliveryLogLink.setText("<a>Open Delivery Log</a>");
	        GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.BOTTOM).applyTo(deliveryLogLink);
	        deliveryLogLink.addSelectionListener(new SelectionAdapter() {
	            
	            public void widgetSelected(SelectionEvent e) {
	                // The URL is fetched when the link is clicked, not when it is built.
	                Program.launch(((IReleaseInfo) updatesProvider).getDeliveryLogUrl());
	            }
	            
	        });
		} else {
		    // Without a delivery log link an empty label takes the second cell, so the title row
		    // has two cells either way.
		    Label strut = new Label(titleComposite, SWT.NONE);
		    GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.BOTTOM).applyTo(strut);
		}
		

		Composite con = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(con);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginTop = 15;
		layout.marginWidth = 15;
		con.setLayout(layout);

		StyledContent content = new StyledContent(con, ColorProvider
				.getInstance().getColor("GRAY_FG"), ColorProvider
				.getInstance().getColor("BACKGROUND"), true);
		((GridLayout) content.getLayout()).verticalSpacing = 6;
		content.setTitleColor(ColorProvider.getInstance()
				.getColor("LIGHT_BLUE"));
		// StyledContent disposes its title font, so it gets its own copy of the shared one.
		content.setTitleFont(new Font(con.getDisplay(), FontProvider.getInstance().getFont(
				"EXTRA_LARGE_SUBTITLE_FONT").getFontData()));
		content.setFont(FontProvider.getInstance().getFont(
				"SMALL_TITLE_FONT"));
		// Blocks are read once here; later changes in the provider do not reach this panel.
		content.setContent(updatesProvider.getVisibleBlocks());
		content.addActionListener(new IStyledContentActionListener() {
			@Override
			public void actionClicked(IStyledBlock block) {
				IconDefinition actionIcon = block.getActionIcon();
				// Blocks with no action icon, or whose icon definition has no "url" entry, do
				// nothing when clicked.
				if (actionIcon != null) {
					Object url = actionIcon.getJSONDefinition().get("url");
					if (url != null) {
					    String urlStr = url.toString();
					    // URLs with the install-feature: prefix are passed to the install operation;
					    // all other URLs are launched externally.
					    if (urlStr.startsWith("install-feature:")) {
					        doInstallFeature(urlStr);
					    } else {
					        Program.launch(urlStr); 
					    }
					}
				}
			}
		});
		GridDataFactory.fillDefaults().grab(true, false).applyTo(content);

		// Applied last so that every control created above, including those inside StyledContent,
		// receives the background.
		applyBackground(parent, ColorProvider.getInstance().getColor(
				"BACKGROUND"));
	}

	protected void doInstallFeature(String urlStr) {
	    // The install is scheduled rather than run here; the whole URL, prefix included, goes into
	    // a single-entry map, so "install-feature:abc" is passed unchanged.
	    StartupPlugin.getDefault().getStartupOperationExecutor().scheduleOperation(
	            "com.privavik.eclipse.startup.installfeature",
	            Collections.singletonMap(FEATURE_URL_ATTR, urlStr));   
	}

	protected void applyBackground(Control control, Color background) {
		// Depth-first: the control itself first, then each child, recursing through nested
		// composites.
		control.setBackground(background);

		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				applyBackground(child, background);
			}
		}
	}

}
