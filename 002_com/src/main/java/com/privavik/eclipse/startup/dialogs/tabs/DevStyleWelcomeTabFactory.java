/*
 * Concrete welcome tab that only supplies data, fixed text and three feature tiles, to the
 * AbstractWelcomeTabFactory base through the overridden getters. The middle tile depends on
 * whether an optional bundle is installed.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class DevStyleWelcomeTabFactory extends AbstractWelcomeTabFactory {

    public DevStyleWelcomeTabFactory( AbstractWelcomeDialog abstractWelcomeDialog ) {
        super( abstractWelcomeDialog );
    }

    @Override
    protected FeatureDescription[] getFeatureDescriptions() {
        // Each call resolves fresh descriptors from this plug-in's images folder; descriptors hold
        // no SWT resources, so nothing here needs disposing.
        ImageDescriptor lightDarkImg = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.startup", "images/lightdark.png");
        ImageDescriptor codeTogetherImg = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.startup", "images/codetogether.png");
        ImageDescriptor inlineSearchImg = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.startup", "images/inlinesearch.png");
        ImageDescriptor startupExpImg = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.startup", "images/startupexp.png");
        // Platform.getBundle returns null when the bundle is not installed, so the middle tile
        // shows one feature when the bundle is present and the other feature otherwise.
        FeatureDescription middle = Platform.getBundle( "com.privavik.eclipse.codetogether.ui" ) != null ? 
                new FeatureDescription( codeTogetherImg, "CodeTogether" ) :
                    new FeatureDescription( inlineSearchImg, "Inline Search" );
        // The array always has three entries, with the conditional tile in the second position.
        return new FeatureDescription[] {
                new FeatureDescription( lightDarkImg, "Workbench Themes" ),
                middle,
                new FeatureDescription( startupExpImg, "Startup Experience" ),
        };
    }
 
    @Override
    protected String getTopSectionText() {
        // Fixed text with no localization; the three top-section getters each return a constant
        // string.
        return "DevStyle provides a set of enhanced experiences for Eclipse IDEs. "
                + "Building on the #1 Darkest Dark plug-in, get ready for the next evolution powering up Eclipse. "
                + "Designed to be tailored for the most discerning tastes.";
    }

    @Override
    protected String getTopSectionSubtitle() {
        return "Welcome to DevStyle!";
    }

    @Override
    protected String getTopSectionTitle() {
        return "Hello";
    }
}
