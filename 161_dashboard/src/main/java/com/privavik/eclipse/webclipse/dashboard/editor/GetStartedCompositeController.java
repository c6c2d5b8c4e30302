/*
 * Builds the dashboard's "get started" rows from the capabilities extension point. The constructor
 * first collects every "getstarted" element into GetStartedItem records, then renders one
 * two-column row per item: a 32x32 icon hyperlink on the left and a title link on the right. Both
 * controls in a row share one GetStartedLinkListener, built from the item's miscellaneous and type
 * attributes, so clicking either does the same thing. Registry read failures and per-item icon
 * failures are logged rather than thrown, so one bad contribution does not stop the rest of the
 * section from being built.
 */
package com.privavik.eclipse.webclipse.dashboard.editor;

import com.privavik.eclipse.dashboard.common.DashboardUIHelper;
import com.privavik.eclipse.webclipse.dashboard.WebclipseDashboardPlugin;
import com.privavik.eclipse.webclipse.dashboard.getstarted.GetStartedLinkListener;
import com.privavik.eclipse.webicons.IconDefinition;
import com.privavik.eclipse.webicons.IconImageDescriptor;
import com.privavik.eclipse.webicons.XY;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class GetStartedCompositeController {

	/**
	 * Holds the raw attribute strings of one "getstarted" element; any field is null when the
	 * contribution omits that attribute, and iconColor is stored but not read by the rendering
	 * loop.
	 */
	private class GetStartedItem {

		private String iconId;

		private String title;

		private String iconColor;

		private String miscellaneous;

		private String type;

		public GetStartedItem(String title, String icon, String iconColor,
				String type, String miscellaneous) {
			this.title = title;
			this.iconId = icon;
			this.iconColor = iconColor;
			this.miscellaneous = miscellaneous;
			this.type = type;
		}

	}

	public GetStartedCompositeController(Composite con, DashboardUIHelper helper, CSSEngine engine) {
		List<GetStartedItem> items = new ArrayList<>();
		// Catching Throwable means a registry failure is only logged; items collected before the
		// failure are still rendered below.
		try {
			IConfigurationElement[] config = Platform.getExtensionRegistry()
					.getConfigurationElementsFor(
							"com.privavik.eclipse.dashboard.common.capabilities");
			for (IConfigurationElement e : config) {
				String name = e.getName();
				if ("getstarted".equals(name)) {

					String title = e.getAttribute("title");
					String icon = e.getAttribute("icon");
					String iconColor = e.getAttribute("color");
					String type = e.getAttribute("type");
					String miscellaneous = e.getAttribute("miscellaneous");
					items.add(new GetStartedItem(title, icon, iconColor, type,
							miscellaneous));
				}
			}
		} catch (Throwable e) {
			WebclipseDashboardPlugin.getDefault().log(e);
		}

		JSONParser jsonParser = new JSONParser();
		for (GetStartedItem getStartedItem : items) {

			// Two columns, zero margin and zero spacing, so the icon sits flush against its title
			// link.
			GridLayout layout = new GridLayout(2, false);
			layout.marginWidth = 0;
			layout.horizontalSpacing = 0;
			Composite composite = helper.createGridComposite(con, true, false, layout);
			((GridData) composite.getLayoutData()).horizontalAlignment = SWT.BEGINNING;


			// One listener instance is attached to both the icon and the title link, so both
			// trigger the same action.
			GetStartedLinkListener listener = new GetStartedLinkListener(getStartedItem.miscellaneous, getStartedItem.type);
			
			try {
				// The icon attribute must hold a JSON object; text that is not JSON, or JSON that
				// is not an object (the cast fails), lands in the catch below.
				IconDefinition def = IconDefinition
						.fromJSON((JSONObject) jsonParser
								.parse(getStartedItem.iconId));
				def.setSize(new XY(32, 32));
				// A new Image is created for every row, so this row owns it and must release it.
				final Image icon = new IconImageDescriptor(def).createImage();
				ImageHyperlink imageHyperlink = new ImageHyperlink(composite, SWT.NO_FOCUS);
				imageHyperlink.setImage(icon);
				// Disposing the image together with its hyperlink frees the native resource when
				// the dashboard is torn down.
				imageHyperlink.addDisposeListener(new DisposeListener() {
					@Override
					public void widgetDisposed(DisposeEvent event) {
						icon.dispose();
					}
				});
				GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(imageHyperlink);
				imageHyperlink.addHyperlinkListener(listener);
			} catch (Exception ex) {
				// After logging, the loop moves on to the next item, so a row whose icon fails
				// gets no title link.
				WebclipseDashboardPlugin.getDefault().log(ex);
				continue;
			}

			// Created after the icon, so it takes the second grid column.
			Link link = helper.createGetStartedLink(composite,getStartedItem.title, listener );
			((GridData) link.getLayoutData()).horizontalAlignment = SWT.CENTER;
			((GridData) link.getLayoutData()).verticalAlignment = SWT.CENTER;
		}

	}

}
