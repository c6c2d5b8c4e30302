/*
 * Fills a composite with capability rows: for each group from GroupsProvider, it shows the group
 * image beside either an install link or the group's capability links. Capability links come from
 * the capabilities extension point and are matched to groups by group id. A group is skipped when
 * it cannot be installed, or when it is marked webclipseonly and the product is Angular IDE. A
 * group also shows nothing when it has no links and is either installed or has no absent title.
 */
package com.privavik.eclipse.webclipse.dashboard.editor;

import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.webclipse.dashboard.WebclipseDashboardConstants;
import com.privavik.eclipse.webclipse.dashboard.WebclipseDashboardPlugin;
import com.privavik.eclipse.webclipse.dashboard.ui.WebclipseDashboardUIHelper;
import com.privavik.eclipse.webclipse.evergreen.p2.P2Installer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.osgi.framework.Bundle;

public class CapabilityCompositeController {

	public CapabilityCompositeController(Composite buttonComposite, WebclipseDashboardUIHelper helper, CSSEngine cssEngine) {
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 4;
		buttonComposite.setLayout(layout);
		// Two-column grid; GridDataFactory attaches the GridData that the cast below reads to
		// indent the block 36 pixels.
		GridDataFactory.swtDefaults().grab(true, false).applyTo(buttonComposite);
		
		GridData gd = (GridData)buttonComposite.getLayoutData();
		gd.horizontalIndent = 36;
		
		Group[] groups = GroupsProvider.getGroups();
		List<CapabilityLink> links = getCapabilityLinks();
		
		boolean isAngularIDE = PrivavikProduct.getCurrentProduct() == PrivavikProduct.ANGULAR_IDE;
		for (final Group group: groups) {
			if (!group.canBeInstalled()) {
				continue;
			}
			String product = group.getProduct();
			if ("webclipseonly".equals(product) && isAngularIDE) {
				continue;
			}
			List<CapabilityLink> groupLinks = getLinksForGroup(links, group);
			String absentTitle = group.getAbsentTitle();
			
			if (!groupLinks.isEmpty() || (!group.isInstalled() && absentTitle != null)) {
				// The link count, but at least 1, is passed, so a group shown only with an install
				// link still counts as one.
				helper.createImageForInstall(buttonComposite, group.getImage(), Math.max(1, groupLinks.size()), 2);
				
				// create a place holder for install/configuration link
				final String featureId = group.getFeatureId();
				// A group without a feature id gets its image but neither an install link nor
				// capability links.
				if (featureId != null) {
					if (groupLinks.isEmpty() && !group.isInstalled()) {
						// An SWT Link makes only text inside anchor tags clickable, so an unmarked
						// title is wrapped whole.
						if (!absentTitle.contains("<a>")) {
							absentTitle = "<a>" + absentTitle + "</a>";
						}
						
						Link link = new Link(buttonComposite, SWT.NONE);
						link.setText(absentTitle);
						helper.getToolkit().adapt(link, true, true);
						
						link.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								// Clicking starts a P2 install of the group's feature.
								new P2Installer(featureId).performInstall();
							}
						});
					}
						
					for (int i = 0; i < groupLinks.size(); i++) {
						
						// Example: three links align TOP, TOP, BOTTOM; a single link aligns
						// CENTER.
						int align = SWT.TOP;
						if (groupLinks.size() == 1) {
							align = SWT.CENTER;
						} else if (i == groupLinks.size() - 1) {
							align = SWT.BOTTOM;
						}
						
						helper.createCapabilityLink(buttonComposite, groupLinks.get(i), align);
					}
				}
			}
		}
	}	
	
	/**
	 * Keeps the links whose group id equals the group's id, in registry order.
	 */
	private List<CapabilityLink> getLinksForGroup(List<CapabilityLink> links, Group group) {
		List<CapabilityLink> result = new ArrayList<CapabilityLink>();
		for (CapabilityLink capabilityLink : links) {
			if (capabilityLink.getGroupId().equals(group.getId())) {
				result.add(capabilityLink);
			}
		}
		
		return result;
	}

	private List<CapabilityLink> getCapabilityLinks() {
		List<CapabilityLink> links = new ArrayList<CapabilityLink>();
		
		try {
			IConfigurationElement[] config = Platform.getExtensionRegistry().getConfigurationElementsFor(
					WebclipseDashboardConstants.CAPABILTIES_EXT_ID);
			for (IConfigurationElement e : config) {
				String name = e.getName();
				// Only elements named capability become links; other element names are ignored.
				if ("capability".equals(name)) {
					CapabilityLink capabilityLink = new CapabilityLink(e.getAttribute("groupId"),
							e.getAttribute("title"), e.getAttribute("link"),
							e.getAttribute("helpLink"));
					
					IContributor contributor = e.getContributor();
					// The contributing bundle is looked up by contributor name and stored on the
					// link only for registry contributors.
					if (contributor instanceof RegistryContributor) {
						Bundle bundle = Platform.getBundle(contributor.getName());
						capabilityLink.setBundle(bundle);
					}
					links.add(capabilityLink);
				}
			}
		} catch (Throwable e) {
			// Any failure is logged and the links collected so far are returned, so the page still
			// builds.
			WebclipseDashboardPlugin.getDefault().log(e);
		}
		
		return links;
	}
	
}
