/*
 * Base class for the pages of a two-column welcome wizard that a CodeWelcomeController drives: a
 * subclass fills the left column and the right content, and this class adds the button bar and a
 * set of widget builders. After init stores the controller, createRightColumn builds a filling
 * content composite, calls the subclass's createRightContent, then adds the button bar. Every
 * builder reads its fonts from the controller, so init must run before any of them. Images made
 * from web icons are collected in toDispose and released together when the right column's parent
 * is disposed. Back and Next clicks go through backPressed and nextPressed to the controller's
 * page navigation.
 */
package com.privavik.eclipse.theming.notifications;

import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.WebIcon;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractCodeWelcomePage {
    /**
     * Set by init and null until then; every builder and every navigation call dereferences it.
     */
    protected CodeWelcomeController controller;

    /**
     * Read once when the page object is constructed; shown in bold in the product label.
     */
    protected String productName = PrivavikProduct
            .getCurrentProduct().getTitle();

    /**
     * Created by createButtonBar and null before it runs, which updateButtonsText allows for.
     */
    protected FlatButton next;

    /**
     * Created only when hasBack returns true, so it can stay null for the whole life of the page.
     */
    protected FlatButton back;

    /**
     * Images that the builders make from web icon ids, plus anything passed to
     * addResourceToDispose; all of them are disposed when the parent given to createRightColumn is
     * disposed.
     */
    private List<Resource> toDispose = new ArrayList<>();

    public void init(CodeWelcomeController controller) {
        this.controller = controller;
    }

    public abstract void createLeftColumn(Composite parent);

    /**
     * Extra height in pixels, applied to the Next button only; subclasses override this and the
     * hints below to change the layout.
     */
    protected int getButtonExtraHeigh() {
        return 20;
    }

    protected int getLeftHint() {
        return 508;
    }

    /**
     * Width at which createParagraph and createSmallParagraph wrap their text.
     */
    protected int getRightHint() {
        return 350;
    }

    protected boolean addCloseButton() {
        return false;
    }

    /**
     * Lets subclasses hand over fonts, colors or images they create, so these are released along
     * with the builders' icon images.
     */
    protected void addResourceToDispose(Resource image) {
        this.toDispose.add(image);
    };

    /**
     * The button bar goes into parent itself, not into the content composite, so it follows the
     * content as a sibling. The dispose listener walks the list at the moment it fires, so
     * resources added after this method returns are released as well.
     */
    public void createRightColumn(Composite parent) {
        Composite c = new Composite(parent, SWT.NONE);
        c.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0)
                .spacing(10, 10).numColumns(1).create());
        c.setLayoutData(
                GridDataFactory.fillDefaults().grab(true, true).create());
        createRightContent(c);
        createButtonBar(parent);
        parent.addDisposeListener(new DisposeListener() {
            
            @Override
            public void widgetDisposed(DisposeEvent e) {
                for(Resource resource : toDispose) {
                    resource.dispose();
                }
            }
        });
    }
    
    /**
     * Builds a two-column block: a 16x16 icon and a bold title share the first row, and the body
     * text spans both columns below them. The body is indented 18 pixels, which is the 16-pixel
     * icon plus the 2-pixel column spacing, so it starts under the title. Its 332-pixel hint is
     * the title's 350 minus that 18, so both wrap at the same right edge.
     */
    protected Composite createFeaturedArea(Composite parent, String title,
            String text, String icon, IconColor color) {
        Composite c = new Composite(parent, SWT.NONE);
        c.setLayout(GridLayoutFactory.fillDefaults().spacing(2, 0).margins(0, 0)
                .numColumns(2).extendedMargins(1, 0, 0, 0).create());
        c.setLayoutData(
                GridDataFactory.fillDefaults().grab(true, false).create());
        
        Label label = new Label(c, SWT.NONE);
        Image iconImage = WebIcon.lookupByID(icon, false).createImage(color, 16, 16);
        label.setImage(iconImage);
        toDispose.add(iconImage);
        label.setLayoutData(GridDataFactory.swtDefaults()
                .align(SWT.BEGINNING, SWT.CENTER).create());
        
        label = new Label(c, SWT.WRAP);
        label.setFont(controller.getBoldDialogFont());
        label.setText(title);
        label.setLayoutData(GridDataFactory.swtDefaults()
                .align(SWT.BEGINNING, SWT.CENTER).hint(350, SWT.DEFAULT).create());

        label = new Label(c, SWT.WRAP);
        label.setFont(controller.getDialogFont());
        label.setText(text);
        label.setLayoutData(GridDataFactory.swtDefaults()
                .align(SWT.BEGINNING, SWT.CENTER).indent(18, 0).hint(332, SWT.DEFAULT).span(2, 1).create());
        
        return c;
    }
    
    /**
     * Same icon-and-text row as createWebFontLabel, but with a 14x14 icon beside a Link, so the
     * text can carry anchor markup; with a null handler the link is shown but a click does
     * nothing.
     */
    protected Composite createWebFontLink(Composite parent, String text,
            String icon, IconColor color, Font font, Runnable handler) {
        Composite c = new Composite(parent, SWT.NONE);
        c.setLayout(GridLayoutFactory.fillDefaults().spacing(2, 0).margins(0, 0)
                .numColumns(2).extendedMargins(1, 0, 0, 0).create());
        c.setLayoutData(
                GridDataFactory.fillDefaults().grab(true, false).create());
        
        Label label = new Label(c, SWT.NONE);
        Image iconImage = WebIcon.lookupByID(icon, false).createImage(color, 14, 14);
        label.setImage(iconImage);
        toDispose.add(iconImage);
        label.setLayoutData(GridDataFactory.swtDefaults()
                .align(SWT.BEGINNING, SWT.CENTER).create());
        
        Link link = new Link(c, SWT.WRAP);
        link.setFont(font);
        link.setText(text);
        link.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).create());
        if (handler != null) {
            link.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    handler.run();
                }
            });
        }
        return c;
    }
    
    public abstract void createRightContent(Composite parent);

    /**
     * With a back button the bar has three columns (Back, product label, Next), and without one it
     * has two. The product label grabs the spare width, which pushes Next to the right end.
     */
    public void createButtonBar(Composite parent) {
        Composite c = new Composite(parent, SWT.NONE);
        c.setLayout(GridLayoutFactory.fillDefaults().numColumns(hasBack() ? 3 : 2).spacing(10, 0).margins(0, 0)
                .create());
        c.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
        
        if(hasBack()) {
        	back = new FlatButton(getBackButtonText(), c, SWT.NONE);
        	back.setFont(controller.getDialogFont());
        	// The buttons react to mouse release and route through backPressed and nextPressed, so
        	// subclasses can intercept navigation.
        	back.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseUp(MouseEvent e) {
                	backPressed();
                }
            });
        }
        
        createProductLabel(c);

        // The label reflects controller.isLastPage at this moment; updateButtonsText refreshes it
        // later.
        next = new FlatButton(getNextButtonText(), c, SWT.NONE);
        next.setExtraHeigh(getButtonExtraHeigh());
        next.setLayoutData(GridDataFactory.swtDefaults().grab(false, false)
                .align(SWT.END, SWT.CENTER).create());
        next.setFont(controller.getDialogFont());
        next.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseUp(MouseEvent e) {
                nextPressed();
            }
        });
    }

    /**
     * The styled text is created whether or not the label is shown, so the button bar always has
     * as many children as columns.
     */
    protected void createProductLabel(Composite parent) {
        ProductText styleText = new ProductText(parent, SWT.NO_FOCUS);
        styleText.setEditable(false);
        styleText.setLayoutData(GridDataFactory.swtDefaults()
                .grab(true, false).align(SWT.LEFT, SWT.CENTER).create());
        styleText.setFont(controller.getSmallFont());
        styleText.setBackground(parent.getBackground());
        if (showProductLabel()) {
            String text = "From the makers of " + productName;
            styleText.setText(text);
            StyleRange styleRange = new StyleRange();
            styleRange.background = parent.getBackground();
            // Bolds only the product name: the name follows the 19-character prefix, so indexOf
            // gives 19, and the range covers the name's own length.
            styleRange.start = text.indexOf(productName);
            styleRange.length = productName.length();
            styleRange.fontStyle = SWT.BOLD;
            styleText.setStyleRange(styleRange);
        } else {
            styleText.setText(" ");
        }
    }

    protected boolean showProductLabel() {
        return true;
    }

    private class ProductText extends StyledText {
        public ProductText(Composite parent, int style) {
            super(parent, style);
        }
    }
    
    protected boolean hasBack(){
        return true;
    }

    /**
     * Hook for when the page becomes visible; empty here, and AbstractGifWelcomePage uses it to
     * resume its animation.
     */
    protected void pageActive() {
    }

    /**
     * Subclasses that override these should call super so the controller still changes page.
     */
    protected void nextPressed() {
        controller.nextPage();
    }

    protected void backPressed() {
        controller.previousPage();
    }

    /**
     * Empty hook in which pages store their choices.
     */
    public void save() {
    };

    /**
     * On the last page the button reads Close, but a click still goes through nextPressed.
     */
    public String getNextButtonText() {
        return controller.isLastPage() ? "Close" : "Next";
    }

    public String getBackButtonText() {
        return "Back";
    }

    /**
     * Call after the controller's page position changes; the null checks cover a bar that is not
     * yet built and pages without Back.
     */
    protected void updateButtonsText() {
    	if(back != null){
    		back.setText(getBackButtonText());
    		back.redraw();
        }
        if(next != null){
        	next.setText(getNextButtonText());
            next.redraw();
        }
    }
    
    protected CodeWelcomeController getController(){
    	return controller;
    }
    
    protected Label createTitle(Composite parent, String text) {
        Label label = new Label(parent, SWT.NONE);
        label.setFont(controller.getTitleFont());
        label.setText(text);
        return label;
    }
    
    protected Label createHeader(Composite parent, String text) {
        Label label = new Label(parent, SWT.NONE);
        label.setFont(controller.getHeaderFont());
        label.setText(text);
        return label;
    }
    
    protected Label createBigHeader(Composite parent, String text) {
        Label label = new Label(parent, SWT.NONE);
        label.setFont(controller.getBigHeaderFont());
        label.setText(text);
        return label;
    }
    
    /**
     * -1 leaves the height to the wrapped text.
     */
    protected Label createParagraph(Composite parent, String text) {
        Label label = new Label(parent, SWT.WRAP);
        label.setLayoutData(GridDataFactory.swtDefaults()
                .hint(getRightHint(), -1).create());
        label.setFont(controller.getDialogFont());
        label.setText(text);
        return label;
    }
    
    protected Button createCheckboxButton(Composite parent, String text) {
        Button button = new Button(parent, SWT.CHECK);
        button.setFont(controller.getDialogFont());
        button.setText(text);
        return button;
    }
    
    protected Label createSmallParagraph(Composite parent, String text) {
        Label label = new Label(parent, SWT.WRAP);
        label.setLayoutData(GridDataFactory.swtDefaults()
                .hint(getRightHint(), -1).create());
        label.setFont(controller.getSmallFont());
        label.setText(text);
        return label;
    }

    /**
     * These overloads chain to the full versions below, using the dialog font and, for icon ids, a
     * 14x14 icon with default grid data.
     */
    protected Composite createWebFontLabel(Composite parent, String text, Image icon) {
        return createWebFontLabel(parent, text, icon, controller.getDialogFont());
    }

    protected Composite createWebFontLabel(Composite parent, String text, String icon, IconColor color) {
        return createWebFontLabel(parent, text, icon, color, controller.getDialogFont());
    }

    protected Composite createWebFontLabel(Composite parent, String text, String icon, IconColor color, Font font) {
        return createWebFontLabel(parent, text, icon, color, font, 14, 14, GridDataFactory.swtDefaults());
    }
    
    /**
     * The same labelFactory builder sets up both labels, so any hint or span the caller gave it
     * applies to the icon and to the text alike; each create call returns fresh GridData.
     */
    protected Composite createWebFontLabel(Composite parent, String text, String icon, IconColor color, Font font, int x, int y,
            GridDataFactory labelFactory) {
        Composite c = new Composite(parent, SWT.NONE);
        c.setLayout(GridLayoutFactory.fillDefaults().spacing(2, 0).margins(0, 0)
                .numColumns(2).extendedMargins(1, 0, 0, 0).create());
        c.setLayoutData(
                GridDataFactory.fillDefaults().grab(true, false).create());
        
        Label label = new Label(c, SWT.NONE);
        Image iconImage = WebIcon.lookupByID(icon, false).createImage(color, x, y);
        label.setImage(iconImage);
        toDispose.add(iconImage);
        label.setLayoutData(labelFactory
                .align(SWT.BEGINNING, SWT.CENTER).create());
        
        label = new Label(c, SWT.WRAP);
        label.setFont(font);
        label.setText(text);
        label.setLayoutData(labelFactory.align(SWT.BEGINNING, SWT.CENTER).create());
        return c;
    }

    /**
     * The caller supplies and owns this image, so it is not added to toDispose; the text label
     * here does not wrap.
     */
    protected Composite createWebFontLabel(Composite parent, String text, Image icon, Font font) {
        Composite c = new Composite(parent, SWT.NONE);
        c.setLayout(GridLayoutFactory.fillDefaults().spacing(2, 0).margins(0, 0)
                .numColumns(2).extendedMargins(1, 0, 0, 0).create());
        c.setLayoutData(
                GridDataFactory.fillDefaults().grab(true, false).create());
        Label label = new Label(c, SWT.NONE);
        label.setImage(icon);
        label.setLayoutData(GridDataFactory.swtDefaults()
                .align(SWT.BEGINNING, SWT.CENTER).create());
        label = new Label(c, SWT.NONE);
        label.setFont(font);
        label.setText(text);
        label.setLayoutData(GridDataFactory.swtDefaults()
                .align(SWT.BEGINNING, SWT.CENTER).create());
        return c;
    }
    
    /**
     * Places one icon label per string, row by row, in equal-width columns with a 10-pixel left
     * margin: six strings in four columns give a full first row and two cells on the second. An
     * empty array leaves the composite empty.
     */
    protected Composite createFeaturesGrid(Composite parent, String icon, IconColor color, int columns, String... text) {
        Composite c = new Composite(parent, SWT.NONE);
        c.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        c.setLayout(GridLayoutFactory.fillDefaults().spacing(4, 4).margins(0, 0)
                .numColumns(columns).equalWidth(true).extendedMargins(10, 0, 0, 0).create());
        for(String next : text) {
            createWebFontLabel(c, next, icon, color);
        }
        return c;
    }
    
    /** The features grid in its default width of four columns. */
    protected Composite createFeaturesGrid(Composite parent, String icon, IconColor color, String... text) {
        return createFeaturesGrid(parent, icon, color, FEATURES_GRID_COLUMNS, text);
    }

    /** The features grid with one image, owned by the caller, beside every entry; four columns. */
    protected Composite createFeaturesGrid(Composite parent, Image icon, String... text) {
        Composite c = new Composite(parent, SWT.NONE);
        c.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        c.setLayout(GridLayoutFactory.fillDefaults().spacing(4, 4).margins(0, 0)
                .numColumns(FEATURES_GRID_COLUMNS).equalWidth(true).extendedMargins(10, 0, 0, 0).create());
        for(String next : text) {
            // The one image is shared by every label and is not disposed here.
            createWebFontLabel(c, next, icon);
        }
        return c;
    }

    private static final int FEATURES_GRID_COLUMNS = 4;

    /**
     * Puts the icon and the link in a two-column composite that gets no layout data of its own.
     * action must be non-null, because a click runs it without a check.
     */
    protected void createLink(Composite parent, Image icon, String label,
            final Runnable action) {
        Composite c = new Composite(parent, SWT.NO_FOCUS);
        c.setLayout(GridLayoutFactory.fillDefaults().spacing(4, 4)
                .numColumns(2).create());
        Label image = new Label(c, SWT.NONE);
        image.setImage(icon);
        image.setLayoutData(GridDataFactory.swtDefaults()
                .align(SWT.FILL, SWT.CENTER).create());
        Link link = new Link(c, SWT.NO_FOCUS);
        link.setText(label);
        link.setFont(controller.getDialogFont());
        link.setLayoutData(GridDataFactory.swtDefaults()
                .align(SWT.FILL, SWT.CENTER).create());
        link.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                action.run();
            }
        });
    }
    
    /**
     * Places the link directly in parent with no wrapper; action is also run without a null check.
     */
    protected void createLink(Composite parent, String label,
            final Runnable action) {

        Link link = new Link(parent, SWT.NO_FOCUS);
        link.setText(label);
        link.setFont(controller.getDialogFont());
        link.setLayoutData(GridDataFactory.swtDefaults()
                .align(SWT.FILL, SWT.CENTER).create());
        link.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                action.run();
            }
        });
    }

    /**
     * Unlike the other two overloads, this one wraps, takes the caller's font, accepts a null
     * handler and returns the link for further setup.
     */
    protected Link createLink(Composite parent, String text, Font font, Runnable handler) {
        Link link = new Link(parent, SWT.WRAP);
        link.setFont(font);
        link.setText(text);
        link.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).create());
        if (handler != null) {
            link.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    handler.run();
                }
            });
        }
        return link;
    }
    
    
    /**
     * Opens the URL in the workbench's external browser; any exception, including one for a
     * malformed URL, is caught and dropped, so the call never throws.
     */
    protected void openURL(String url){
        try {
            PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(url));
        } catch (Exception e) {
        }
    }

    /**
     * Empty hooks for subclasses: one for a page header, one for work when the wizard closes.
     */
    protected void createPageHeader(Composite c) {
    }

    public void onClose() {
    }
}
