/*
 * Configures the welcome tab for the Angular IDE product with fixed English texts and three
 * feature tiles: Angular, TypeScript and Terminal. It only answers its base class's content
 * questions; the base class does all layout and image disposal.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class AngularIDEWelcomeTabFactory extends AbstractWelcomeTabFactory {

	public AngularIDEWelcomeTabFactory(AbstractWelcomeDialog abstractWelcomeDialog) {
		super(abstractWelcomeDialog);
	}

	@SuppressWarnings("nls")
	@Override
	protected FeatureDescription[] getFeatureDescriptions() {
		// Descriptors are looked up in the startup plugin; the tiles appear left to right in array
		// order.
		ImageDescriptor createFromImage = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.startup",
				"images/angular.png");
		ImageDescriptor createFromImage2 = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.startup",
				"images/typescript.png");
		ImageDescriptor createFromImage3 = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.startup",
				"images/terminal.png");
		return new FeatureDescription[] { new FeatureDescription(createFromImage, "Angular"),
				new FeatureDescription(createFromImage2, "TypeScript"),
				new FeatureDescription(createFromImage3, "Terminal") };
	}

	@SuppressWarnings("nls")
	@Override
	protected String getTopSectionText() {
		// Shown below the subtitle as wrapping gray text.
		return "Angular provides a unique experience for building next generation applications bringing together best practices and advanced concepts. With Angular IDE, simplify development with an integrated tool, NPM and Node support, and of course Angular-only power-ups like CodeLive.";
	}

	@SuppressWarnings("nls")
	@Override
	protected String getTopSectionSubtitle() {
		return "Welcome to Angular IDE";
	}

	@SuppressWarnings("nls")
	@Override
	protected String getTopSectionTitle() {
		// Shown in the large title font above the subtitle.
		return "Hello!";
	}

}
