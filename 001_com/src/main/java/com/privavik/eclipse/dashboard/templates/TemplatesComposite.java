/*
 * Builds a scrollable page with two template galleries: a fixed-height row of recommended
 * templates from the "jee" category, and a larger gallery holding all the other templates. The
 * template set starts from the bundled copy. The loader's download callback may later replace it
 * with a newer version, which rebuilds both galleries' items on the UI thread. Each item carries
 * its Template as widget data. The group renderers call back here when a preview or wizard button
 * is pressed, which either opens the preview link or passes the template to a selection handler
 * contributed through the extension registry.
 */
package com.privavik.eclipse.dashboard.templates;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.dashboard.common.CommonUIHelper;
import com.privavik.eclipse.dashboard.common.DashboardCommonPlugin;
import com.privavik.eclipse.dashboard.common.DashboardUIHelper;
import com.privavik.eclipse.dashboard.common.cache.CachedFileProvider;
import com.privavik.eclipse.dashboard.common.cache.IDownloadResultCallback;
import com.privavik.eclipse.dashboard.templates.model.Template;
import com.privavik.eclipse.dashboard.templates.model.TemplatesHolder;
import com.privavik.eclipse.dashboard.templates.model.TemplatesLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class TemplatesComposite extends Composite implements
        ITemplateButtonClickListener {

    /**
     * Value of a handler's "type" attribute that makes that handler preferred over the first
     * registered one in handleTemplateSelection.
     */
    private static final String ME_HANDLER_TYPE = "ME"; //$NON-NLS-1$
    private static final String HANDLER_TYPE_FLAG = "type"; //$NON-NLS-1$

    /**
     * Field initializers run before the constructor body, so this callback already exists when the
     * constructor passes it to the loader. It parses the downloaded file and hands the result to
     * doRefreshTemplates, which decides by version whether to use it.
     */
    private IDownloadResultCallback resultCallback = new IDownloadResultCallback() {
        public void fileDownloaded(File file) {
            try {
                try (BufferedReader r = new BufferedReader(new FileReader(file))) { 
                    final TemplatesHolder templates = TemplatesLoader
                            .readTemplates(r);
                    // Gallery items may only be touched on the SWT UI thread, so a call from a
                    // background thread is deferred with asyncExec; on the UI thread the refresh
                    // runs at once.
                    if (!CachedFileProvider.isUIThread()) {
                        Display.getDefault().asyncExec(new Runnable() {
                            public void run() {
                                TemplatesComposite.this
                                        .doRefreshTemplates(templates);
                            }
                        });
                    } else {
                        TemplatesComposite.this.doRefreshTemplates(templates);
                    }
                }
            } catch (Exception e) {
                // A read or parse failure is logged and the bundled set is offered instead;
                // doRefreshTemplates still rejects that set if the current one has a higher
                // version.
                DashboardCommonPlugin.getDefault().log(e);

                // default to the last bundled templates
                doRefreshTemplates(TemplatesLoader.readBundled());
            }
        }
    };

    /**
     * Category whose recommended templates fill the top gallery; every other template goes to the
     * themes gallery.
     */
    private static final String JEE_CATEGORY = "jee"; //$NON-NLS-1$
    private static final int GALLERY_MIN_MARGIN = 2;
    private static final int ITEM_WIDTH = 200;
    private static final int ITEM_HEIGHT = 140;
    public static final int CAPTIONS_LEFT_INDENT = 15;

    private ScrolledComposite sc;
    private Gallery recommendedGallery;
    private Gallery themesGallery;

    /**
     * Current template set. The recommended list is derived first, because getRest takes it to
     * leave those templates out of the other list.
     */
    private TemplatesHolder templatesHolder;
    private List<Template> recommendedTemplates;
    private List<Template> otherTemplates;

    public TemplatesComposite(Composite parent, CommonUIHelper helper,
            CSSEngine engine) {
        super(parent, SWT.NONE);

        // Recomputes the scrolled content size whenever the parent is resized, so the scrollbars
        // match the new area.
        parent.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                reflow();
            }
        });


        // Starts loading the template list. If the callback has already run by the check below,
        // templatesHolder holds its result; otherwise the field is still null and the bundled set
        // is used.
        TemplatesLoader.loadTemplates(resultCallback);

        TemplatesHolder bundled = TemplatesLoader.readBundled();
        // The bundled set wins when nothing was loaded or when the loaded version number is lower,
        // e.g. loaded "1.5" against bundled "2.0".
        if (templatesHolder == null || isOlderVersion(templatesHolder, bundled)) {
            templatesHolder = bundled;
        }

        // Without any template set, both galleries start empty.
        if (templatesHolder != null) {
            recommendedTemplates = templatesHolder.getRecommended(JEE_CATEGORY,
                    0);
            otherTemplates = templatesHolder.getRest(recommendedTemplates);
        } else {
            recommendedTemplates = Collections.emptyList();
            otherTemplates = Collections.emptyList();
        }

        setLayout(new FillLayout());

        // Both expand flags, together with setMinSize in reflow, let the content stretch to the
        // viewport and scroll only once the viewport is smaller than the content.
        sc = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
        sc.setExpandVertical(true);
        sc.setExpandHorizontal(true);
        helper.getToolkit().adapt(sc);

        final Composite con = helper.getToolkit().createComposite(sc);
        sc.setContent(con);
        con.setLayout(DashboardUIHelper.removeMargin(new GridLayout(1, false)));
        GridDataFactory.fillDefaults().grab(false, true).applyTo(con);

        Control lbl = helper
                .createHeaderLabel(con,
                        "Choose a top theme to kick off your Web project:"); //$NON-NLS-1$
        lbl.setForeground(TemplatesColors.INFO_COLOR);
        
        GridDataFactory.swtDefaults().indent(CAPTIONS_LEFT_INDENT, 0).applyTo(lbl);

        createPopularGallery(con);

        Composite filterComposite = helper.createGridComposite(con, false,
                false, DashboardUIHelper.removeMargin(new GridLayout(2, false)));
        GridDataFactory.fillDefaults().applyTo(filterComposite);

        // Picks the product name for the second caption from the running platform.
        String name = PlatformUtil.isWebclipse() ? "Webclipse" : "MyEclipse";
        Control label = helper.createHeaderLabel(filterComposite,
                "Or explore from the many themes available for use in "+name+":");
        label.setForeground(TemplatesColors.INFO_COLOR);
        GridDataFactory.fillDefaults().grab(false, false)
                .align(SWT.LEFT, SWT.CENTER).indent(CAPTIONS_LEFT_INDENT, 0).applyTo(label);

        // Cell with 7-pixel margins in the second column of the filter row.
        GridLayout searchLayout = new GridLayout(1, false);
        searchLayout.marginWidth = 7;
        searchLayout.marginHeight = 7;
        Composite editComposite = helper.createGridComposite(filterComposite,
                false, false, searchLayout);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER)
                .applyTo(editComposite);

        // Created after the filter row, so it sits last in the one-column grid.
        createThemesGallery(con);

        helper.getToolkit().adapt(this);
    }

    /**
     * Compares version strings as decimal numbers and returns true only when the first is strictly
     * lower, e.g. "1.5" against "2.0" gives true and equal versions give false. A version that
     * does not parse as a number is logged and counts as not older, so the caller's default choice
     * applies.
     */
    private boolean isOlderVersion(TemplatesHolder holderOne, TemplatesHolder holderTwo) {
        try {
            double v1 = Double.parseDouble(holderOne.getVersion());
            double v2 = Double.parseDouble(holderTwo.getVersion());

            if (v1 < v2) {
                return true;
            }
            
        } catch (NumberFormatException e) {
            DashboardCommonPlugin.getDefault().log(e);
        }

        return false;
    }

    /**
     * Replaces the template set unless the new one has a lower version than the current one. If
     * the galleries do not exist yet, only the fields change, and the galleries are filled from
     * those fields when they are built.
     */
    protected void doRefreshTemplates(TemplatesHolder templatesHolder) {
        // keep the current templates if the new ones are older
        if (this.templatesHolder != null && isOlderVersion(templatesHolder, this.templatesHolder)) {
            return;
        }
        this.templatesHolder = templatesHolder;
        recommendedTemplates = templatesHolder.getRecommended(
                JEE_CATEGORY, 0);
        otherTemplates = templatesHolder
                .getRest(recommendedTemplates);

        // Nothing is on screen to update when the gallery is not built yet or is already disposed.
        if (recommendedGallery == null || recommendedGallery.isDisposed())
            return;

        // Each gallery has one root group item at index 0. Only its children are replaced, so the
        // group itself stays.
        GalleryItem root = recommendedGallery.getItem(0);
        for (GalleryItem item : root.getItems()) {
            item.dispose();
        }
        if (recommendedTemplates != null) {
            for (Template template : recommendedTemplates) {
                createItem(root, template);
            }
        }

        root = themesGallery.getItem(0);
        for (GalleryItem item : root.getItems()) {
            item.dispose();
        }
        if (otherTemplates != null) {
            for (Template template : otherTemplates) {
                createItem(root, template);
            }
        }
    }

    /**
     * Lays out the whole content tree, then sets its preferred size as the scrolled composite's
     * minimum, so scrollbars appear only when the viewport is smaller than the content.
     */
    protected void reflow() {
        Composite content = (Composite) sc.getContent();
        content.layout(true, true);
        Point conSize = sc.getContent().computeSize(SWT.DEFAULT, SWT.DEFAULT);
        sc.setMinSize(conSize);
    }

    private void createThemesGallery(final Composite parent) {
        int style = SWT.V_SCROLL;
        // Reports a height of at least the root group's height, so the outer layout leaves room
        // for all rows; e.g. with hHint SWT.DEFAULT (-1) and a 600-pixel group, the height is 600
        // before trim is added.
        themesGallery = new TemplatesGallery(parent, style) {
            @Override
            public Point computeSize(int wHint, int hHint, boolean changed) {
                checkWidget();
                Point size = new Point(wHint, hHint);
                if (getItemCount() > 0) {
                    size.y = Math.max(size.y, getItem(0).getBounds().height);
                }
                // recalc size so to compensate scrollbars occupying size
                Rectangle trim = computeTrim(0, 0, size.x, size.y);
                return new Point(trim.width, trim.height);
            }
        };
        // Grabs space in both directions, unlike the recommended gallery, so it takes the spare
        // height.
        GridDataFactory.fillDefaults().grab(true, true).applyTo(themesGallery);

        TemplateGroupRenderer gr = new TemplateGroupRenderer(0);
        gr.addTemplateButtonClickListener(this);
        gr.setItemWidth(ITEM_WIDTH);
        gr.setItemHeight(ITEM_HEIGHT);
        gr.setMinMargin(GALLERY_MIN_MARGIN);
        themesGallery.setGroupRenderer(gr);

        TemplatesItemRenderer ir = new TemplatesItemRenderer();
        themesGallery.setItemRenderer(ir);

        // The single root group; createItem hangs every template item under it, and
        // doRefreshTemplates later refills it.
        GalleryItem root = new GalleryItem(themesGallery, SWT.NONE);
        if (otherTemplates != null) {
            for (Template template : otherTemplates) {
                createItem(root, template);
            }
        }
    }

    private void createPopularGallery(final Composite parent) {
        int style = SWT.V_SCROLL;
        recommendedGallery = new TemplatesGallery(parent, style);
        // A fixed 150-pixel height hint and no vertical grab keep the recommended row from growing
        // taller.
        GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 150)
                .applyTo(recommendedGallery);

        TemplateGroupRenderer gr = new TemplateGroupRenderer(4);
        gr.addTemplateButtonClickListener(this);
        gr.setItemWidth(ITEM_WIDTH);
        gr.setItemHeight(ITEM_HEIGHT);
        gr.setMinMargin(GALLERY_MIN_MARGIN);
        recommendedGallery.setGroupRenderer(gr);

        TemplatesItemRenderer ir = new TemplatesItemRenderer();
        recommendedGallery.setItemRenderer(ir);

        GalleryItem root = new GalleryItem(recommendedGallery, SWT.NONE);
        if (recommendedTemplates != null) {
            for (Template template : recommendedTemplates) {
                createItem(root, template);
            }
        }
    }

    /**
     * Adds one item for the template under the given group. The image returned by the provider is
     * shown at once, and the listener may deliver a later image. That update is posted to the UI
     * thread and skipped when the image is null or when a refresh has disposed the item in the
     * meantime.
     */
    private void createItem(GalleryItem root, final Template template) {
        final GalleryItem item = new GalleryItem(root, SWT.NONE);

        IImageObtainedListener imageObtainedListener = new IImageObtainedListener() {

            public void imageObtained(Template template, final Image image) {
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        if (!item.isDisposed() && image != null) {
                            item.setImage(image);
                        }
                    }
                });
            }
        };
        Image galleryImage = TemplateImageProvider.getGalleryImage(template, imageObtainedListener);
        item.setImage(galleryImage);

        // The Template stored under "TemplateId" is what both button callbacks read back from the
        // clicked item.
        item.setData("TemplateId", template); //$NON-NLS-1$
        item.setData("ThemeLabel", template.getName()); //$NON-NLS-1$
        item.setData("ThemeDescription", template.getDescription()); //$NON-NLS-1$
        item.setText(0, TemplatesUIUtil.getAuthor(template));
        // A null or "0" price shows as FREE with no currency. Any other price string, e.g. "25",
        // puts "25" in text 1 and "USD" in text 2.
        if (template.getPrice() == null ||
            "0".equals(template.getPrice())) {
            item.setText(1, "FREE"); //$NON-NLS-1$

        } else {
            item.setText(1, template.getPrice());
            item.setText(2, "USD"); //$NON-NLS-1$
        }
    }

    /**
     * Unlike doRefreshTemplates, this takes the given set without a version check. It disposes
     * each gallery's top-level items and creates a fresh root group in each. Both galleries must
     * already exist, so it can only be used after construction.
     */
    public void setTemplates(TemplatesHolder templatesHolder) {
        this.templatesHolder = templatesHolder;
        recommendedTemplates = templatesHolder.getRecommended(JEE_CATEGORY, 0);
        otherTemplates = templatesHolder.getRest(recommendedTemplates);

        for (GalleryItem item : recommendedGallery.getItems()) {
            item.dispose();
        }

        GalleryItem root = new GalleryItem(recommendedGallery, SWT.NONE);
        if (recommendedTemplates != null) {
            for (Template template : recommendedTemplates) {
                createItem(root, template);
            }
        }

        for (GalleryItem item : themesGallery.getItems()) {
            item.dispose();
        }

        root = new GalleryItem(themesGallery, SWT.NONE);
        if (otherTemplates != null) {
            for (Template template : otherTemplates) {
                createItem(root, template);
            }
        }
    }

    /**
     * Opens the preview URL of the clicked template, reading the Template that createItem stored
     * on the item.
     */
    public void previewButtonClicked(GalleryItem selectedItem) {
        Template selectedTemplate = (Template) selectedItem
                .getData("TemplateId"); //$NON-NLS-1$
        PlatformUIUtil.openLink(selectedTemplate.getPreviewUrl());
    }

    /**
     * Passes the clicked item's Template to a selection handler contributed through the extension
     * registry.
     */
    public void wizardButtonClicked(GalleryItem selectedItem) {
        Template selectedTemplate = (Template) selectedItem
                .getData("TemplateId"); //$NON-NLS-1$
        handleTemplateSelection(selectedTemplate);
    }

    /**
     * Looks up every contribution to the selection-handler extension point each time a template is
     * chosen; with none registered, only an error message is logged.
     */
    private void handleTemplateSelection(Template selectedTemplate) {
        IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();

        IConfigurationElement[] configurationElements = extensionRegistry
                .getConfigurationElementsFor("com.privavik.eclipse.dashboard.common.templates.selectionhandler"); //$NON-NLS-1$ 

        if (configurationElements.length > 0) {
            try {
                IConfigurationElement preferredElement = configurationElements[0];

                // Prefers the first element whose "type" attribute is "ME"; if no element matches,
                // the first registered element is kept.
                for (int i = 0; i < configurationElements.length; i++) {
                    if (ME_HANDLER_TYPE.equals(configurationElements[i]
                            .getAttribute(HANDLER_TYPE_FLAG))) {
                        preferredElement = configurationElements[i];
                        break;
                    }
                }

                // A new handler instance is created from the "class" attribute on each call; a
                // failure to create it is logged and the selection is dropped.
                ITemplateSelectionHandler ext = (ITemplateSelectionHandler) preferredElement
                        .createExecutableExtension("class"); //$NON-NLS-1$
                ext.templateSelected(selectedTemplate);
            } catch (CoreException e) {
                DashboardCommonPlugin.getDefault().log(e);
            }
        } else {
            DashboardCommonPlugin
                    .getDefault()
                    .log("Error: New Project selection handler can't be found");
        }
    }
}
