/*
 * Supplies the feature list and the top-section title, subtitle and body for an upgrade welcome
 * tab. The wording depends on whether the running product is DEVSTYLE; for other products the
 * inherited product title is inserted into the text.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class UpgradeWelcomeTabFactory extends AbstractWelcomeTabFactory {

	public UpgradeWelcomeTabFactory(AbstractWelcomeDialog hostDialog) {
		super(hostDialog);
	}

	@Override
	protected FeatureDescription[] getFeatureDescriptions() {
		// Each image is looked up by path inside the com.privavik.eclipse.startup bundle.
		ImageDescriptor lightDarkImg = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.startup","images/lightdark.png");
		ImageDescriptor inlineSearchImg = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.startup","images/inlinesearch.png");
		ImageDescriptor startupExpImg = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.startup","images/startupexp.png");

		// In SWT labels a lone "&" marks a mnemonic, so "&&" shows as a single ampersand.
		return new FeatureDescription[] { new FeatureDescription(lightDarkImg, "Light && Dark Themes"), 
				                          new FeatureDescription(inlineSearchImg, "Inline Search"),
				                          new FeatureDescription(startupExpImg, "Startup Experience"),};
	}

	@Override
	protected String getTopSectionText() {
		// DEVSTYLE gets fixed wording; other products go through String.format with the title in
		// place of %s.
		if(PrivavikProduct.getCurrentProduct() == PrivavikProduct.DEVSTYLE){
			return "Included with CI 9 and later, DevStyle now provides a set of enhanced experiences for " + 
					"Eclipse IDEs beyond just the Darkest Dark theme. These new experiences can be turned off " +
					"at any time - though we are sure you'll find them a big benefit just like our preview " +
					"users did!";
		}
		return String.format("Included with the %s plug-in, DevStyle provides a set of enhanced experiences for " + 
				"Eclipse IDEs. These new experiences can be turned off at any time - though we are sure you'll find them a big benefit just like our preview " +
				"users did!", getProductTitle());
	}

	@Override
	protected String getTopSectionSubtitle() {
		if(PrivavikProduct.getCurrentProduct() == PrivavikProduct.DEVSTYLE){
			return "Now Darkest Dark has become DevStyle!";
		}
		return String.format("Now with %s you get DevStyle!", getProductTitle());
	}

	@Override
	protected String getTopSectionTitle() {
		// The title is the inherited product title in every case.
		return getProductTitle();
	}
}
