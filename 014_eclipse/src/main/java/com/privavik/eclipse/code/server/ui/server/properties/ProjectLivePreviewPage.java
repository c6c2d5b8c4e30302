/*
 * Builds a resource property page where the user chooses how Live Preview gets its URL for a
 * project, folder or file: derived from the active editor, or always a typed URL. createContents
 * lays out the radios and URL field, loads the stored URL and enabled flag from TargetURLManager,
 * and wires the listeners. The radio listener and the Modify listener both end in doValidatePage,
 * which turns OK/Apply on or off through setValid. performOk writes the text and mode back to
 * TargetURLManager, and performDefaults resets the page to derive mode with an empty URL.
 */
package com.privavik.eclipse.code.server.ui.server.properties;

import com.privavik.eclipse.server.ui.editor.preview.TargetURLManager;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class ProjectLivePreviewPage extends PropertyPage implements IWorkbenchPropertyPage {
    
    /**
     * Shared standard field-assist images. The single decoration on the URL field switches between
     * them to show either the error or the %PATH% hint.
     */
    private static final Image errorImg = FieldDecorationRegistry.getDefault().getFieldDecoration( FieldDecorationRegistry.DEC_ERROR ).getImage();
    private static final Image infoImg = FieldDecorationRegistry.getDefault().getFieldDecoration( FieldDecorationRegistry.DEC_INFORMATION ).getImage();

    private Button deriveURLRadio;
    private Button alwaysUseRadio;
    /**
     * The element the page was opened on. It keys every TargetURLManager read and write and
     * supplies the name shown in the %PATH% hint.
     */
    private IResource resource;
    private Text urlText;
    /**
     * One decoration for the URL field, reused for both messages. It must exist before the Modify
     * listener first runs, because the listener dereferences it.
     */
    private ControlDecoration deco;

    /**
     * Switching radios changes whether the URL is checked at all, so validity is recomputed before
     * the field is enabled or disabled.
     */
    private final class RadioSelectionListener extends SelectionAdapter {
        public void widgetSelected( SelectionEvent e ) {
            doValidatePage();
            updateControlEnableState();
        }
    }

    @Override
    protected Control createContents( Composite parent ) {
        resource = (IResource) getElement();

        Composite mainContainer = new Composite( parent, SWT.NONE );
        mainContainer.setLayout( GridLayoutFactory.fillDefaults().numColumns( 2 ).create() );
        
        // Fallback text for an element that is not a project, folder or file. The three checks
        // below are exclusive, so at most one of them overrides it.
        String layoutDescription = "Unexpected resource of type: " + resource.getClass().getSimpleName();
        
        if ( resource instanceof IProject ) {
            layoutDescription = "When turned on, Live Preview will use the provided URL for the browser unless overridden at the Folder or File level.";
        }
        
        if ( resource instanceof IFolder ) {
            layoutDescription = "When turned on, Live Preview will use the provided URL for the browser for all files directly in this Folder unless overridden at the File level.";
        }
        
        if ( resource instanceof IFile ) {
            layoutDescription = "When turned on, Live Preview will ues the provided URL for the browser for this File.";            
        }
        
        Label descriptionLbl = new Label( mainContainer, SWT.WRAP );
        descriptionLbl.setText( layoutDescription );
        // A width hint of 350 with a default height gives the wrapping label a width to wrap at,
        // and the label spans both columns.
        GridDataFactory.fillDefaults().grab( true, false ).hint( 350, -1 ).span( 2, 1 ).applyTo( descriptionLbl );

        Group urlCalculationGroup = new Group( mainContainer, SWT.NONE );
        urlCalculationGroup.setText( "URL Calculation" );
        urlCalculationGroup.setLayout( GridLayoutFactory.fillDefaults().numColumns( 2 ).margins( new Point(10, 5 )  ).create() );
        GridDataFactory.fillDefaults().grab( true, false ).applyTo( urlCalculationGroup );
        
        this.deriveURLRadio = new Button( urlCalculationGroup, SWT.RADIO );
        this.deriveURLRadio.setText( "Derive URL from active editor" );
        this.deriveURLRadio.addSelectionListener( new RadioSelectionListener() );
        GridDataFactory.fillDefaults().grab( true, false ).span( 2, 1 ).applyTo( this.deriveURLRadio );

        this.alwaysUseRadio = new Button( urlCalculationGroup, SWT.RADIO );
        this.alwaysUseRadio.setText( "Always use this URL:" );
        this.alwaysUseRadio.addSelectionListener( new RadioSelectionListener() );
        GridDataFactory.fillDefaults().applyTo( this.alwaysUseRadio );
        
        this.urlText = new Text( urlCalculationGroup, SWT.BORDER );
        this.urlText.addModifyListener(new ModifyListener() {            
            // True while the error decoration is shown, so the %PATH% hint does not replace it. It
            // is cleared once the URL is accepted or the mode leaves always-use.
            private boolean isError;

            public void modifyText( ModifyEvent e ) {
                if (urlText.isDisposed() || urlText == null) {
                    return;
                }
                
                if ( !isError && urlText.getText().contains( "%PATH%" )) {
                    deco.setDescriptionText( "%PATH% is used to calculate a child file's relative path to '" + resource.getName() + "/'." );
                    deco.setImage( infoImg );
                    deco.show();
                } else if ( !isError ) {
                    deco.hide();
                }
                
                if ( alwaysUseRadio.getSelection() && !validateURL( urlText.getText() ) ) {
                    deco.setDescriptionText( "The URL format is not valid." );
                    deco.setImage( errorImg );
                    deco.show();
                    isError = true;
                } else if ( isError ) {
                    isError = false;
                    deco.hide();
                }
                
                doValidatePage();
            }
        });
        GridDataFactory.fillDefaults().applyTo(urlText);

        // Decoration
        deco = new ControlDecoration( urlText, SWT.LEFT | SWT.TOP );

        // Get initial values if any
        String url = TargetURLManager.getInstance().getRawURLFor( this.resource );
        if ( url ==  null ) url = "";
        this.urlText.setText( url );
        
        // Run the modify listener once for the initial value
        urlText.notifyListeners( SWT.Modify, new Event() );

        // No radio is selected yet when the listener runs above, so that run can only show the
        // %PATH% hint, never the error. The stored enabled flag then picks the radio.
        if (TargetURLManager.getInstance().getRawEnabledFor( this.resource )) {
            this.alwaysUseRadio.setSelection( true );
        } else {
            this.deriveURLRadio.setSelection( true );
        }
        updateControlEnableState();

        return mainContainer;
    }

    private void updateControlEnableState()
    {
        // In derive mode the URL is ignored, so any error or hint decoration is hidden and the
        // field is disabled.
        if ( !this.alwaysUseRadio.getSelection() ) {
            this.deco.hide();
        }
        this.urlText.setEnabled( this.alwaysUseRadio.getSelection() );
    }

    protected boolean validateURL( String url ) {
        try {
            new URL(url);
            return true;
        } catch ( MalformedURLException e ) {
            // Catches nulls as well
        }
        return false;
    }

    /**
     * Derive mode is always valid. Only always-use mode requires a parseable URL, and a false
     * result disables OK/Apply.
     */
    public void doValidatePage()
    {
        boolean valid = true;

        if ( this.alwaysUseRadio.getSelection() ) {
            valid = validateURL( this.urlText.getText() );
        }

        setValid( valid );
    }

    /**
     * Nothing is stored here. The reset values reach TargetURLManager only through performOk.
     */
    @Override
    protected void performDefaults()
    {
        super.performDefaults();

        this.alwaysUseRadio.setSelection( false );
        this.deriveURLRadio.setSelection( true );
        this.urlText.setText( "" );

        updateControlEnableState();
        doValidatePage();
    }

    /**
     * The text is stored in either mode, with the always-use selection passed as the enabled flag.
     */
    @Override
    public boolean performOk()
    {
        TargetURLManager.getInstance().setProvidedURL( this.resource, this.urlText.getText(), this.alwaysUseRadio.getSelection() );
        return super.performOk();
    }
}
