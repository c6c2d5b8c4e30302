/*
 * A welcome-flow card of type "Web Page": its button opens a fixed URL through PlatformUIUtil and
 * reports "Opened in Browser" as the status text.
 */
package com.privavik.eclipse.code.ui.welcome.flow.content;

import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.webicons.IconColor;

import java.io.IOException;

public class LinkContent extends StandardContent {

	private String url;

	public LinkContent(String imageDef, String url, String title, String description, String actionName) throws IOException {
		super(imageDef, title, description, actionName, "ionicons:android-open", IconColor.green,
				new Field("Type", "Web Page"));
		this.url = url;
	}

	@Override
	public String invokeActionHandler() {
		PlatformUIUtil.openLink(url);
		return "Opened in Browser";
	}

}
