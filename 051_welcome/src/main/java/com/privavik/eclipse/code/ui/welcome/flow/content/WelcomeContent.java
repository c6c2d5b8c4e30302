/*
 * Supplies the first welcome card: fixed title, description and two info rows, plus a red
 * video-icon button. When pressed, the button opens a fixed web address.
 */
package com.privavik.eclipse.code.ui.welcome.flow.content;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.webicons.IconColor;

import java.io.IOException;

import org.eclipse.swt.widgets.Display;

public class WelcomeContent extends StandardContent {

	public WelcomeContent(String image) throws IOException {
		super(image, "Welcome to CodeMix",
				"We're glad to have you on CodeMix! Take a minute to learn a bit more about what makes it great!",
				"Play Video", "ionicons:social-youtube", IconColor.red, new Field("Type", "YouTube"),
				new Field("Duration", "3 minutes"));
	}

	@Override
	public String invokeActionHandler() {
		Display.getDefault().asyncExec(
				() -> PlatformUIUtil.openLink("https://www.vendor.example/go/welcome-video", false));
		return "Opening...";
	}

}
