/*
 * Builds themed SWT form widgets for dashboard pages: grid composites, header, title and section
 * labels, and hyperlinks that open URLs, wizards or help. The constructor reads the workbench
 * banner font and derives the header, section and link fonts from it. Every label and link factory
 * then applies one of those fonts plus a CSS class, so all styling depends on initFonts having
 * run. Images given as descriptors become images owned by their label and are freed when it is
 * disposed. The fonts this helper creates live until dispose() is called, which the owner must do
 * once the widgets are gone.
 */
package com.privavik.eclipse.dashboard.common;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.PlatformUtil;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.e4.ui.css.swt.dom.WidgetElement;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.wizards.IWizardDescriptor;

public class CommonUIHelper {

    private static final String BANNER_FONT_ID = "org.eclipse.jface.bannerfont";

    private static final String HEADER_STYLE = "HeaderLabel";
    
    private static final String LARGE_HEADER_STYLE = "LargeHeaderLabel";
    
    private static final String PAGE_TITLE_STYLE = "PageTitleLabel";
    
    private static final String SECTION_TITLE = "SectionTitle";

    protected FormToolkit toolkit;

    private Font headerLabelFont;
    
    private Font largeLabelFont;

    protected Font linkFont;
    
    private Font sectionTitleFont;

    /**
     * Image cell of the last section title built with an image. setImageLabel replaces its
     * picture, so it is null until that createSectionTitle overload runs.
     */
    Label imageLabel;
    
    protected Font getStartedLinkFont;

    /**
     * Created lazily by the first createCustomLink call and shared by all later custom links. It
     * stays null until then, which is why dispose() checks it.
     */
    private Font customLinkFont;

    /**
     * Looks the id up among new wizards, then import wizards, initialises the wizard with the
     * workbench and an empty selection, and opens it modally over the active shell. An unknown id
     * shows an error dialog instead. A CoreException from creating the wizard is logged and
     * nothing opens.
     */
    protected static void openWizard(String id) {
        IWizardDescriptor descriptor = getDescriptor(id);
        try {
            if (descriptor != null) {
                IWorkbenchWizard wizard;
                wizard = descriptor.createWizard();
                if (wizard instanceof IWorkbenchWizard) {
                    wizard.init(PlatformUI.getWorkbench(),
                            new StructuredSelection());
                }
                WizardDialog wd = new WizardDialog(Display.getDefault()
                        .getActiveShell(), wizard);
                wd.setTitle(wizard.getWindowTitle());
                wd.open();
            } else {
                MessageDialog
                        .openError(
                                Display.getDefault().getActiveShell(),
                                "Capability not Installed",
                                "Your current MyEclipse installation does not include this capability. Please install the relevant components using the Component wizard (Help > Choose Components) and try again.");
            }
        } catch (CoreException e) {
            DashboardCommonPlugin.getDefault().log(e);
        }
    }

    /**
     * Takes the first FontData entry of the theme's banner font and derives sizes from its height
     * h: header h-1, section title h+1, link h-1 in normal style, and the get-started link fixed
     * at 12 points. With h = 12 that gives 11, 13, 11 and 12. The banner font itself is borrowed
     * from the registry, so only the four fonts built here are freed in dispose().
     */
    private void initFonts() {
        
        largeLabelFont = getFont(BANNER_FONT_ID);
        
        FontData[] fontData = getFontData(BANNER_FONT_ID);
        
        // setup stock fonts derived from the banner font
        FontData headerLabelData = new FontData(fontData[0].getName(),
                fontData[0].getHeight() - 1, fontData[0].getStyle());
        headerLabelFont = new Font(Display.getDefault(), headerLabelData);
        
        sectionTitleFont = new Font(Display.getDefault(), fontData[0].getName(), fontData[0].getHeight() + 1, fontData[0].getStyle());
        
        FontData linkData = new FontData(fontData[0].getName(),
                fontData[0].getHeight() - 1, 0);
        linkFont = new Font(Display.getDefault(), linkData);

        // linkData is reused after linkFont exists; changing its height affects only fonts built
        // afterwards, not linkFont.
        linkData.setHeight(12);
        getStartedLinkFont = new Font(Display.getDefault(), linkData);

    }

    /**
     * Creates a toolkit composite with the given layout and makes it fill its grid cell, grabbing
     * extra space and spanning columns and rows as asked. The parent must use a GridLayout for
     * this GridData to take effect.
     */
    public Composite createGridComposite(Composite parent, boolean grabHorizontal, boolean grabVertical, int hSpan, int vSpan, Layout layout) {
        Composite composite = toolkit.createComposite(parent);
        composite.setLayout(layout);
        GridDataFactory.fillDefaults()
            .grab(grabHorizontal, grabVertical)
            .span(hSpan, vSpan)
            .applyTo(composite);
        return composite;
    }

    public Composite createGridComposite(Composite parent, boolean grabHorizontal, boolean grabVertical, Layout layout) {
        return createGridComposite(parent, grabHorizontal, grabVertical, 1, 1, layout);
    }
    
    /**
     * Builds a one-cell grid composite whose first child is a large, banner-font title label.
     * Later children follow it in the given layout.
     */
    public Composite createTitledComposite(Composite parent, String title, boolean grabHorizontal, boolean grabVertical, Layout layout) {
        Composite composite = createGridComposite(parent, grabHorizontal, grabVertical, 1, 1, layout);
        createLargeLabel(composite, title);
        return composite;
    }
    
    public  Control createHeaderLabel(Composite parent, String text) {
        Label label = toolkit.createLabel(parent, text);
        label.setFont(headerLabelFont);
        WidgetElement.setCSSClass(label, HEADER_STYLE);
        return label;
    }
    
    public  Control createPageTitleLabel(Composite parent, String text) {
        Label label = toolkit.createLabel(parent, text);
        WidgetElement.setCSSClass(label, PAGE_TITLE_STYLE);
        return label;
    }
    
    
    public  Control createHeaderLabel(Composite parent, String text, ImageDescriptor image) {
        return createHeaderLabel(parent, text, image, SWT.LEFT);
    }
    
    /**
     * Lays out image and text in a borderless two-column row that grabs horizontal space. SWT.LEFT
     * puts the image before the text, SWT.RIGHT puts it after, and any other value leaves only the
     * text label. For LEFT or RIGHT the descriptor must not be null, since it is turned into an
     * image at once. Returns the text label, not the row.
     */
    public  Control createHeaderLabel(Composite parent, String text, ImageDescriptor image, int align) {
    	GridLayout layout = new GridLayout( 2, false);
    	layout.marginWidth = 0;
    	layout.marginHeight = 0;
    	Composite con = createGridComposite(parent, true, false, layout);
    	if (align == SWT.LEFT) {
    		Label imageLabel = toolkit.createLabel(con, "");
    		setOwnedImage(imageLabel, image);
    		GridDataFactory.fillDefaults().applyTo(imageLabel);
    	}
        Label label = toolkit.createLabel(con, text);
        label.setFont(headerLabelFont);
        WidgetElement.setCSSClass(label, HEADER_STYLE);
    	if (align == SWT.RIGHT) {
    		Label imageLabel = toolkit.createLabel(con, "");
    		setOwnedImage(imageLabel, image);
    		GridDataFactory.fillDefaults().applyTo(imageLabel);
    	}
    	return label;
    }
    
    /**
     * Stores the image cell in imageLabel so setImageLabel can swap it later. The cell is held at
     * 32 by 32 pixels even when image is null, which keeps titles aligned.
     */
    public  Control createSectionTitle(Composite parent, String text, ImageDescriptor image) {
    	GridLayout layout = new GridLayout( 2, false);
    	layout.marginWidth = 0;
    	layout.marginHeight = 0;
    	Composite con = createGridComposite(parent, true, false, layout);
    	imageLabel = toolkit.createLabel(con, "");
    	if (image != null) {
    		setOwnedImage(imageLabel, image);
    	}
		GridDataFactory.fillDefaults().applyTo(imageLabel);
		// fillDefaults has just set GridData on the label, so the cast holds and the size hints
		// can be changed in place.
		GridData gd = (GridData) imageLabel.getLayoutData();
		gd.heightHint = 32;
		gd.widthHint = 32;
    	Label label = toolkit.createLabel(con, text);
        label.setFont(sectionTitleFont);
        WidgetElement.setCSSClass(label, SECTION_TITLE);
        return label;
    }
    
    public Control createSectionTitle(Composite parent, String text) {
        GridLayout layout = new GridLayout();
        layout.marginWidth =0;
        layout.marginHeight =0;
        Composite con = createGridComposite(parent, true, false, layout);
        Label label = toolkit.createLabel(con, text);
        label.setFont(sectionTitleFont);
        WidgetElement.setCSSClass(label, SECTION_TITLE);
        return label;
    }
    
    /**
     * Unlike the other overloads, this one gives the label itself the alignment and grab values,
     * inside a one-column row that always grabs horizontally.
     */
    public Control createSectionTitle(Composite parent, String text, int hAlign, int vAlign, boolean grabH, boolean grabV) {
        GridLayout layout = new GridLayout();
        layout.marginWidth =0;
        layout.marginHeight =0;
        Composite con = createGridComposite(parent, true, false, layout);
        Label label = toolkit.createLabel(con, text);
        label.setFont(sectionTitleFont);
        GridDataFactory.fillDefaults().align(hAlign, vAlign).grab(grabH, grabV).applyTo(label);
        WidgetElement.setCSSClass(label, SECTION_TITLE);
        return label;
    }
    
    private Font getFont(String id) {
        return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme()
                .getFontRegistry().get(id);
    }

    private FontData[] getFontData(String id) {
        return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme()
            .getFontRegistry().getFontData(id);
    }
    
    public Control createLargeLabel(Composite parent, String text) {
        Label label = toolkit.createLabel(parent, text);
        label.setFont(largeLabelFont);
        WidgetElement.setCSSClass(label, LARGE_HEADER_STYLE);
        return label;
    }
    
    /**
     * Returns null when the id is in neither registry; openWizard relies on that to report a
     * missing wizard.
     */
    protected static IWizardDescriptor getDescriptor(String id) {
        IWizardDescriptor descriptor = PlatformUI
                .getWorkbench().getNewWizardRegistry().findWizard(id);
        if (descriptor == null) {
            descriptor = PlatformUI.getWorkbench().getImportWizardRegistry()
                    .findWizard(id);
        }
        return descriptor;
    }
    
    /**
     * Walks the widget tree depth first and adds the style to the composite and to every
     * descendant, nested composites included.
     */
    public static void addCompositeStyle(Composite composite, String style) {
        addStyle(composite, style);
        for (Control control : composite.getChildren()) {
            if (control instanceof Composite) {
                addCompositeStyle((Composite)control, style);
            } else {
                addStyle(control, style);
            }
        }       
    }

    public FormToolkit getToolkit() {
        return toolkit;
    }

    /**
     * Appends the style after a space unless the class text already contains it. For example, an
     * empty class plus Foo gives Foo, and Bar plus Foo gives Bar Foo. The test is a plain
     * substring search.
     */
    protected static void addStyle(Control control, String style) {
        String current = WidgetElement.getCSSClass(control);
        if (PlatformUtil.isNullOrEmpty(current))
            current = style;
        else if (current.indexOf(style) == -1)
            current += (" " + style);
        WidgetElement.setCSSClass(control, current);
    }    
    
    /**
     * Removes every occurrence of the style text from this composite and all its descendants, then
     * trims surrounding spaces. Controls that have no CSS class are skipped.
     */
    public static void removeCompositeStyle(Composite composite, String style) {
        String cssClass = WidgetElement.getCSSClass(composite);
        if (cssClass != null) {
            cssClass = cssClass.replace(style, "").trim();
            WidgetElement.setCSSClass(composite, cssClass);
        }
        for (Control control : composite.getChildren()) {
            if (control instanceof Composite) {
                removeCompositeStyle((Composite)control, style);
            } else {
                String controlCSSClass = WidgetElement.getCSSClass(control);
                if (controlCSSClass != null) {
                    controlCSSClass = controlCSSClass.replace(style, "").trim();
                    WidgetElement.setCSSClass(control, controlCSSClass);
                }
            }
        }       
    }    
    
    /**
     * Utility method that removes margin width and height from a grid layout.
     */
    public static final GridLayout removeMargin(GridLayout layout) {
        // Returns the same instance, so it can wrap a constructor call inline.
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        return layout;
    }
    
    /**
     * Fonts are built here, so the workbench and its current theme must be available when a helper
     * is constructed.
     */
    public CommonUIHelper(FormToolkit toolkit) {
        this.toolkit = toolkit;
        initFonts();
    }
    
    /**
     * Frees the fonts this helper created. Call it once, after the widgets using these fonts are
     * disposed, because those widgets still refer to them.
     */
    public void dispose() {
        headerLabelFont.dispose();
        sectionTitleFont.dispose();
        linkFont.dispose();
        getStartedLinkFont.dispose();
        if (customLinkFont != null) {
            customLinkFont.dispose();
        }
    }

    public Font getLinkFont() {
        return linkFont;
    }

    /**
     * Only valid after the createSectionTitle overload that takes an image has set imageLabel;
     * setOwnedImage frees the previous image.
     */
    public void setImageLabel(ImageDescriptor image) {
        setOwnedImage(imageLabel, image);
    }

    /**
     * Swaps in a freshly created image and frees the old one. The dispose listener is added only
     * when the label had no image before, as on its first use here. At disposal, that listener
     * frees whatever image the label then holds.
     */
    private static void setOwnedImage(final Label label, ImageDescriptor descriptor) {
        Image old = label.getImage();
        label.setImage(descriptor.createImage());
        if (old != null) {
            old.dispose();
        } else {
            label.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    Image current = label.getImage();
                    if (current != null) {
                        current.dispose();
                    }
                }
            });
        }
    }
    
    /**
     * A null url gives a link that does nothing. Otherwise the URL is parsed only when the link is
     * activated and opened in the external browser; a malformed URL or a browser failure is
     * logged.
     */
    public  Hyperlink createLink(Composite parent, String text, final String url) {
        Hyperlink link = toolkit.createHyperlink(parent, text, SWT.NONE);
        if (url != null) {
            link.addHyperlinkListener(new HyperlinkAdapter() {
                public void linkActivated(HyperlinkEvent e) {
                    try {
                        PlatformUI.getWorkbench().getBrowserSupport()
                                .getExternalBrowser().openURL(new URL(url));
                    } catch (PartInitException ex) {
                        DashboardCommonPlugin.getDefault().log(ex);
                    } catch (MalformedURLException ex) {
                        DashboardCommonPlugin.getDefault().log(ex);
                    }
                }
            });
        }
        toolkit.adapt(link, true, true);
        link.setFont(linkFont);
        return link;
    }
    
    /**
     * Builds an underlined link that uses the parent's background and opens its url through
     * PlatformUIUtil.openLink. Its font is a copy built once per helper from the first FontData of
     * linkFont on the parent's display.
     */
    public Hyperlink createCustomLink(Composite parent, String text, final String url) {
        Hyperlink link = toolkit.createHyperlink(parent, text, SWT.NONE);
        if (url != null) {
            link.addHyperlinkListener(new HyperlinkAdapter() {
                public void linkActivated(HyperlinkEvent e) {
                    PlatformUIUtil.openLink(url);
                }
            });
        }
        toolkit.adapt(link, true, true);
        
        link.setBackground(parent.getBackground());
        
        if (customLinkFont == null) {
            FontData[] fontData = linkFont.getFontData();
            customLinkFont = new Font(parent.getDisplay(),fontData[0]);
        }
        link.setFont(customLinkFont);
        link.setUnderlined(true);
        
        
        return link;
    }
    
    /**
     * Opens the help system's main view when activated, which needs an active workbench window at
     * that moment.
     */
    public Hyperlink createOpenHelpLink(Composite parent, String text) {
        Hyperlink link = toolkit.createHyperlink(parent, text, SWT.NONE);
        link.setFont(linkFont);

        link.addHyperlinkListener(new HyperlinkAdapter() {

            public void linkActivated(HyperlinkEvent e) {
                PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                        .getWorkbench().getHelpSystem().displayHelp();
            }
        });
        toolkit.adapt(link, true, true);
        return link;
    }
}
