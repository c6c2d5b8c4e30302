/*
 * Extends the common helper with dashboard link factories for documentation, getting-started text,
 * wizards, preference pages and example installs. Subclasses supply the indent used by most links
 * and resolve image descriptors by id. The wizard and preference links turn those descriptors into
 * images that are freed together with the link. All links reuse the parent helper's link fonts, so
 * they depend on it not being disposed first.
 */
package com.privavik.eclipse.dashboard.common;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.util.PreferencesUtils;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.wizards.IWizardDescriptor;

public abstract class DashboardUIHelper extends CommonUIHelper {
    
    public DashboardUIHelper(FormToolkit toolkit) {
        super(toolkit);
    }
    
    /**
     * A null href still yields a visible link, but activating it does nothing. The link is
     * indented by getIndent() within its grid cell.
     */
    public  Hyperlink createDocumentationLink(Composite parent, String text, final String href) {
        Hyperlink link = toolkit.createHyperlink(parent, text, SWT.NONE);
        link.setFont(linkFont);
        link.setText(text);
        link.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
                if (href != null) {
                    PlatformUIUtil.openLink(href);
                }
            }
        });
        toolkit.adapt(link, true, true);
        GridDataFactory.fillDefaults().indent(getIndent(), 0).applyTo(link);
        return link;
    }
    
    /**
     * Uses a plain SWT Link, so the text may carry anchor markup and the caller's listener
     * receives the selections. The indent here is a fixed 5 pixels rather than getIndent().
     */
    public Link createGetStartedLink(Composite parent, String text, SelectionListener listener) {
        Link link = new Link(parent, SWT.NONE);
        link.setFont(getStartedLinkFont);
        link.setText(text);
        link.addSelectionListener(listener);
        toolkit.adapt(link, true, true);
        GridDataFactory.fillDefaults().indent(5, 0).applyTo(link);
        return link;
    }

    /**
     * The image comes from the subclass first when imageId is non-empty. If that gives null, or no
     * id is given, the wizard's own image is used; with neither, the link shows text only.
     * Activation calls openWizard, which reports an unknown id in an error dialog.
     */
    public  Hyperlink createWizardLink(Composite parent, String text, final String wizardId, String imageId) {
        ImageHyperlink link = toolkit.createImageHyperlink(parent, SWT.NONE);
        
        link.setFont(linkFont);
        link.setText(text);
        IWizardDescriptor descriptor = getDescriptor(wizardId);
        ImageDescriptor imageDescriptor = null;
        if (!PlatformUtil.isNullOrEmpty(imageId)) {
            imageDescriptor = doGetWizardImageDescriptor(imageId);
        }
        if (imageDescriptor == null && descriptor != null) {
            imageDescriptor = descriptor.getImageDescriptor();
        }
        if (imageDescriptor != null) {
            setOwnedImage(link, imageDescriptor);
        }
        link.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
                DashboardUIHelper.openWizard(wizardId);
            }
        });
        GridDataFactory.fillDefaults().indent(getIndent(), 0).applyTo(link);
        return link;
    }

    protected abstract int getIndent();

    /**
     * Each call creates a new image and ties its disposal to the link, so the link owns it. If
     * called twice on one link, both images stay allocated until the link is disposed.
     */
    private static void setOwnedImage(ImageHyperlink link, ImageDescriptor imageDescriptor) {
        final Image image = imageDescriptor.createImage();
        link.setImage(image);
        link.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                image.dispose();
            }
        });
    }

    /**
     * Returns the image for a wizard link by id; null makes createWizardLink fall back to the
     * wizard's own image.
     */
    protected abstract ImageDescriptor doGetWizardImageDescriptor(String id);

    protected abstract ImageDescriptor doGetImageDescriptor(String id);

    /** A link that installs the example project named installLink into the workspace. */
    public abstract Hyperlink createInstallLink(Composite parent, String installLink, String text, int align);
    
    /**
     * The subclass must resolve preferences.gif to a non-null descriptor, since the image is
     * created unconditionally. Activation opens the preference page named by pageId.
     */
    public Hyperlink createPrefLink(Composite parent, String text, final String pageId) {
        ImageHyperlink link = toolkit.createImageHyperlink(parent, SWT.NONE);

        link.setFont(linkFont);
        link.setText(text);
        setOwnedImage(link, doGetImageDescriptor("preferences.gif"));
        link.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
                PreferencesUtils.openMyEclipsePreferences(pageId);
            }
        });
        GridDataFactory.fillDefaults().indent(getIndent(), 0).applyTo(link);
        return link;
    }

    /**
     * The image is set as given with no dispose hook, so the caller keeps ownership of it and must
     * free it.
     */
    public Label createImageLabel(Composite parent, Image image) {
        Label label = new Label(parent, SWT.NONE);
        label.setImage(image);
        GridDataFactory.fillDefaults().applyTo(label);
        return label;
    }

}
