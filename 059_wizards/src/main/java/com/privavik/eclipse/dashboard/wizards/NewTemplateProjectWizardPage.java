/*
 * Wizard page that shows the selected dashboard template before a project is created from it. The
 * left column holds a bordered preview image with a preview link, followed by form text giving the
 * name, price, author, description and a details link. The right column lists the template's
 * features, and a note spanning both columns sits at the bottom. The template is read from the
 * owning wizard, which must implement ITemplateWizard. Fonts and the form toolkit are created each
 * time the composite is built and are disposed together with it.
 */
package com.privavik.eclipse.dashboard.wizards;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.dashboard.templates.ITemplateWizard;
import com.privavik.eclipse.dashboard.templates.TemplateImageProvider;
import com.privavik.eclipse.dashboard.templates.TemplatesUIUtil;
import com.privavik.eclipse.dashboard.templates.model.Template;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizardPage;

public class NewTemplateProjectWizardPage extends DataModelWizardPage {

    /**
     * Label shown instead of a price when the template's price is "FREE", "0" or missing.
     */
    private static final String FREE_PRICE = "FREE";
    /**
     * FormText parses markup only inside a form element, so every generated text is wrapped in
     * these tags.
     */
    private static final String FORM_START_TAG = "<form>"; //$NON-NLS-1$
    private static final String FORM_END_TAG = "</form>"; //$NON-NLS-1$

    /**
     * Created in createPreview and given focus in setVisible, so the controls must be built before
     * the page is shown.
     */
    private Label imageLbl;

    public NewTemplateProjectWizardPage( IDataModel model, String pageName,
            String title, ImageDescriptor titleImage ) {
        // Both constructors register the page under the same name, "NewDynProject".
        super( model, "NewDynProject", title, titleImage );
        setDescription("Create a Dynamic Web Project based on this selected template");
    }

    public NewTemplateProjectWizardPage( IDataModel model ) {
        super( model, "NewDynProject", "Dynamic Web Project", null );
        setDescription("Create a Dynamic Web Project based on this template");
    }

    @Override
    protected Composite createTopLevelComposite( Composite parent ) {
        // The heading font is six points larger than the parent font and bold; h2 is one point
        // larger and bold.
        final Font h1Font = FontDescriptor.createFrom( parent.getFont() )
                        .increaseHeight( 6 ).setStyle( SWT.BOLD )
                        .createFont( parent.getDisplay() );
        final Font h2Font = FontDescriptor.createFrom( parent.getFont() )
                        .increaseHeight( 1 ).setStyle( SWT.BOLD )
                        .createFont( parent.getDisplay() );
        
        // use the template held by the wizard
        Template template = ((ITemplateWizard)getWizard()).getDashboardTemplate();
        
        final FormToolkit toolkit = new FormToolkit( parent.getDisplay() );
        toolkit.adapt( parent );
        
        final Composite con = toolkit.createComposite( parent );
        // The fonts and toolkit are created anew on each call, so they are released when this
        // composite is disposed.
        con.addDisposeListener( new DisposeListener() {
            public void widgetDisposed( DisposeEvent e ) {
                h1Font.dispose();
                h2Font.dispose();
                toolkit.dispose();
            }
        });
        // Two columns: template details on the left, features on the right; the note label below
        // spans both.
        GridLayout layout = new GridLayout( 2, false );
        con.setLayout( layout );
        
        Composite left = toolkit.createComposite( con );
        // Only the right column grabs extra horizontal space, so the left column stays at the
        // width of its content.
        GridDataFactory.fillDefaults().grab( false, true ).applyTo( left );
        left.setLayout( new TableWrapLayout() );
        
        createPreview( template, toolkit, left );
        
        FormText label = toolkit.createFormText( left, false );
        label.setFont( "h1", h1Font );
        label.setFont( "h2", h2Font );
        // The second and third arguments turn on tag parsing and URL expansion, which the
        // generated markup depends on.
        label.setText( generateText( template ), true, true );
        label.addHyperlinkListener( new HyperlinkAdapter() {
            @Override
            public void linkActivated( HyperlinkEvent e ) {
                // Each link in the text, such as the author or More Details link, opens its href
                // externally.
                PlatformUIUtil.openLink( e.getHref().toString() );
            }
        });
 
        // Subclasses can place extra controls under the description here.
        createAdvancedControls(toolkit, left);

        
        Composite right = toolkit.createComposite( con );
        GridDataFactory.fillDefaults().grab( true, true ).align( SWT.LEFT, SWT.TOP ).applyTo( right );
        right.setLayout( new TableWrapLayout() );
        FormText featLabel = toolkit.createFormText( right, false );
        // Zero top margin aligns the Features heading with the top of the left column.
        featLabel.marginHeight = 0;
        featLabel.setFont( "h1", h1Font );
        featLabel.setFont( "h2", h2Font );
        featLabel.setText( generateFeaturesText(template), true, true );
        
        Label lbl = toolkit.createLabel( con, "Note: Examplesoft does not provide support or customization for this theme. For assistance, use the corresponding URL from the theme's README.md file", SWT.WRAP );
        GridDataFactory.fillDefaults()
        		.grab( true, false )
        		.align( SWT.FILL, SWT.BOTTOM )
        		.span( 2, 1 )
        		.applyTo( lbl );
        return con;
    }

    /*
     * Hook for additional controls. Does nothing by default
     */
    protected void createAdvancedControls( FormToolkit toolkit, Composite left ) {
    }

    /**
     * Produces a bold "Features" heading followed by one list item per feature line.
     */
    private String generateFeaturesText( Template template ) {
        StringBuilder text = new StringBuilder();
        text.append( FORM_START_TAG );
        text.append( "<p>" + "<span font=\"h2\">"+"Features"+"</span>" + "</p>" );
        appendFeatures( text, template );
        text.append( FORM_END_TAG );
        return text.toString();
    }

    private void createPreview( final Template template, FormToolkit toolkit, Composite parent ) {
        imageLbl = toolkit.createLabel( parent, "" );
        Image image = TemplateImageProvider.getWizardImage( template );
        // The border is drawn directly onto the image returned by the provider before it is shown.
        drawBorder( image );
        imageLbl.setImage( image );
        Link link = new Link( parent, SWT.NONE );
        link.setText( "To preview this theme, click <a>here</a>" );
        link.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The preview URL is read from the template when the link is clicked.
                PlatformUIUtil.openLink( template.getPreviewUrl() );
            }
        });
        toolkit.adapt( link, false, true );
    }
    
    @Override
  	public void setVisible(boolean visible) {
  		super.setVisible(visible);
  		imageLbl.forceFocus();
  	}
    
    /**
     * Draw 1 px border
     */
    private void drawBorder( Image image ) {
        GC gc = new GC( image );
        gc.setForeground( Display.getDefault().getSystemColor( SWT.COLOR_GRAY ) );
        Rectangle bounds = image.getBounds();
        // drawRectangle covers width + 1 pixels, so subtracting one keeps the outline inside the
        // image; a 200 by 100 image gets an outline from (0,0) to (199,99).
        gc.drawRectangle( 0, 0, bounds.width - 1, bounds.height - 1 );
        gc.dispose();
    }

    private String generateText( Template template ) {
        StringBuilder text = new StringBuilder();
        text.append( FORM_START_TAG );
        text.append( String.format(
                "<p><span font=\"h1\">%s</span></p>", escapeMarkup( template.getName() ) ) ); //$NON-NLS-1$
        // A price of "12" is shown as "12 USD"; the check below replaces "FREE", "0" and null with
        // "FREE".
        String price = template.getPrice()+ " USD";
        if ( FREE_PRICE.equals( template.getPrice() )||"0".equals( template.getPrice() ) || template.getPrice() == null ) {
            price = FREE_PRICE;
        }
        text.append( String.format( "<p>%s from <a href=\"%s\">%s</a></p>",  //$NON-NLS-1$
                		price, template.getDetailUrl(),
        		escapeMarkup( TemplatesUIUtil.getAuthor(template) )));
        text.append( String.format( "<p>%s</p>", escapeMarkup( template.getDescription() ) ) );
        text.append( String.format( "<p><a href=\"%s\">"+"More Details..."+"</a></p>", //$NON-NLS-1$ 
                template.getDetailUrl() ) );
        text.append( FORM_END_TAG );
        return text.toString();
    }

    /**
     * Replaces the ampersand first so the entities produced for angle brackets are not escaped
     * again; "a<b&c" becomes "a&lt;b&amp;c". A null input returns null, which String.format then
     * prints as "null".
     */
    private static String escapeMarkup( String s ) {
        if ( s == null ) {
            return null;
        }
        return s.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
    }

    /**
     * Splits the features on newlines and writes each line, trimmed and escaped, as a list item;
     * "a\n b" gives two items, "a" and "b", and a blank line gives an empty item. The template's
     * features must not be null.
     */
    private void appendFeatures( StringBuilder text, Template curTemplate ) {
    	String features = curTemplate.getFeatures();
        String[] splitted = features.split( "\\n" ); //$NON-NLS-1$
        for ( int j = 0; j < splitted.length; j++ ) {
            text.append( "<li>" ); //$NON-NLS-1$
            String feat = splitted[ j ];
            text.append( escapeMarkup( feat.trim() ) );
            
            text.append( "</li>" ); //$NON-NLS-1$
        }
    }

    @Override
    protected String[] getValidationPropertyNames() {
        // With no property names, the page validates no data model properties.
        return new String[0];
    }

}
