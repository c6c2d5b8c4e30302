/*
 * Tab that lists learning categories from the loaded library in a two-column grid, each with up to
 * three article links, followed by a "See more articles in the Learning Center" line. A category
 * is skipped when any bundle it requires is missing, and at most six are shown. Every link opens
 * its address with Program.launch, which hands it to the program associated with it. The address
 * of the learning-center link depends on the current product.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.startup.StartupUtil;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.custom.FontProvider;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.learning.Category;
import com.privavik.eclipse.startup.learning.Library;
import com.privavik.eclipse.startup.learning.LibraryLoader;

import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class HowToTabFactory extends CodeFullyTabFactory {
    /**
     * Titles longer than this are shortened by UIHelper.shortenString, and the full title moves to
     * the tooltip.
     */
    private static final int MAX_LINK_TEXT_LENGTH = 45;
    /**
     * Recommended items beyond this count in a category are not shown.
     */
    private static final int MAX_LINKS_IN_CAT = 3;
    private static final int MAX_CATS = 6;

    
    public HowToTabFactory( AbstractWelcomeDialog hostDialog ) {
        super( "How To", hostDialog );
    }

    @Override
    protected void createTabArea( Composite parent, FormToolkit toolkit ) {
        createLabel( parent, toolkit, "Learn what you can do with Acme software." );
        Composite con = toolkit.createComposite( parent, SWT.NONE );
        GridDataFactory.fillDefaults().grab( true, true ).applyTo( con );
        // Two equal-width columns, so the six-category cap fills at most three rows.
        GridLayout layout = new GridLayout( 2, true );
        layout.verticalSpacing = 25;
        layout.horizontalSpacing = 5;
        layout.marginWidth = 0;
        con.setLayout( layout );
        // Loaded again on every createTabArea call.
        Library library = LibraryLoader.loadCategoriesLibrary();
        // The filter runs before the limit, so disabled categories do not take up any of the six
        // slots.
        library.getAllTutorials()
               .stream()
               .filter(cat -> isEnabled(cat))
               .limit( MAX_CATS )
               .forEach( cat -> createCategoryBlock( con, toolkit, cat ) );
        
        // A footer row placed below the category grid in the same parent.
        Composite c = new Composite( parent, SWT.NONE );
        c.setBackground( ColorProvider.getInstance().getColor( "BACKGROUND" ) );
        c.setLayout( GridLayoutFactory.fillDefaults().numColumns( 2 ).margins( 0, 0 ).spacing( Platform.getOS().equals( Platform.OS_MACOSX ) ? 0 : 4, 0 ).create() );

        Label label1 = new Label( c, SWT.NONE );
        label1.setFont( FontProvider.getInstance().getFont( "REGULAR" ));
        label1.setForeground( ColorProvider.getInstance().getColor( "DARK_GRAY_FG" ) );
        label1.setText( "See more articles in the" );
        label1.setLayoutData( GridDataFactory.swtDefaults().indent( 0, 1 ).align( SWT.LEFT, SWT.CENTER ).create() );
        label1.setBackground( ColorProvider.getInstance().getColor( "BACKGROUND" ) );

        // A null handler is passed; the click behavior is attached further down once the address
        // is known.
        Hyperlink link = UIHelper.createStandardLink( c, toolkit, "Learning Center", null, ColorProvider.getInstance().getColor( "GRAY_FG" ) );
        link.setFont( FontProvider.getInstance().getFont( "REGULAR" ));
        link.setLayoutData( GridDataFactory.swtDefaults().grab( true, false ).align( SWT.FILL, SWT.CENTER ).create() );
        link.setBackground( ColorProvider.getInstance().getColor( "BACKGROUND" ) );
        
        // Resolved once when the tab is built, not on each click.
        String learningCenterLink = getLearningCenterLink();
        
        link.addHyperlinkListener( new HyperlinkAdapter() {
            @Override
            public void linkActivated( HyperlinkEvent e ) {
                Program.launch( learningCenterLink );
            }
        } );
        
        // Centered horizontally within the full width the footer row grabs.
        GridDataFactory.fillDefaults().grab( true, false ).align( SWT.CENTER, SWT.CENTER ).applyTo( c );
    }

    /**
     * Starts from a default address and replaces it for specific product constants. Two constants
     * share one address, and any product not listed keeps the default.
     */
    private String getLearningCenterLink() {
        String learningCenterLink = "https://www.acme.example/products/myeclipse/learning-center/";
        PrivavikProduct currentProduct = PrivavikProduct.getCurrentProduct();
        switch ( currentProduct ) {
            case ANGULAR_IDE:
            case CODEFULLY:
                learningCenterLink = "https://www.acme.example/products/angular-ide/learning-center/";
                break;
            case CODEMIX:
                learningCenterLink = "https://www.acme.example/products/codemix/learning-center/";
                break;
            case WEBCLIPSE:
                learningCenterLink = "https://www.acme.example/products/webclipse/learning-center/";
                break;
            default:
                break;
        }
        return learningCenterLink;
    }
    
    
    /**
     * Returns false only when the category lists required bundles and at least one is not
     * installed; an empty list means always enabled. Example: it requires [a, b] and only a is
     * installed, so allMatch is false and the category is hidden.
     */
    protected boolean isEnabled(Category cat ) {
        List<String> requireBundles = cat.getRequireBundles();
        if ( !requireBundles.isEmpty()
                && !requireBundles.stream().allMatch(id -> Platform.getBundle(id) != null )) {
            return false;
        }
        return true;
    }

    /**
     * Builds one grid cell: a section header, with a "More" link when the category has its own
     * URL, followed by up to three recommended items.
     */
    private void createCategoryBlock( Composite parent, FormToolkit toolkit, Category cat ) {
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        Composite con = UIHelper.createGridComposite( parent, toolkit, true, false, layout ); 
        if ( cat.getUrl() != null ) {
            Composite headerComposite = UIHelper.createSectionHeaderWithMore( con, toolkit, cat.getTitle(), "More", () -> {
                Program.launch( cat.getUrl() );
            } );
            Object data = headerComposite.getData( "MORE_CONTROL" );
            if ( data instanceof Hyperlink ) {
                ((Hyperlink) data).addHyperlinkListener( new HyperlinkAdapter() {
                } );
            }
        } else {
            UIHelper.createSectionHeader( con, toolkit, cat.getTitle() );
        }
        // Items are taken in list order; anything past the third is dropped.
        cat.getRecommended().stream().limit( MAX_LINKS_IN_CAT ).forEach( item -> createHyperlink( con, toolkit, item.getTitle(), item.getUrl() ) );
    }

    protected void createHyperlink(Composite con, FormToolkit toolkit, String title, final String url) {
        // Example: a 60-character title exceeds the limit of 45, so a shorter form is displayed
        // and the original goes to the tooltip.
        String newTitle = UIHelper.shortenString( title, MAX_LINK_TEXT_LENGTH );
        Hyperlink hyperlink = toolkit.createHyperlink( con, newTitle, SWT.NONE );
        hyperlink.setForeground( ColorProvider.getInstance().getColor( "WHITE_FG" ) );
        // An item with a null or empty URL still appears as a link, but clicking it does nothing.
        if ( !StartupUtil.isNullOrEmpty( url ) ) {
            hyperlink.addHyperlinkListener( new HyperlinkAdapter() {
                @Override
                public void linkActivated( HyperlinkEvent e ) {
                    Program.launch( url );
                }
            } );
        }
        // This is a reference comparison: the tooltip is set whenever shortenString returned a
        // different String object from the one passed in.
        if ( newTitle != title ) {
            hyperlink.setToolTipText( title );
        }
    }

    @Override
    public String getImageId() {
        return "fontawesome:question-circle";
    }

}
