/*
 * Models a welcome-file element with a single file-name value stored through a Resource binding.
 * getFileName builds the cached Value lazily by forcing a refresh. setFileName normalizes its
 * input and writes to the binding only when it differs from the current text. refreshProperty
 * rebuilds the Value and notifies listeners on change, and all access is synchronized on root(),
 * whose monitor the whole model tree shares.
 */
package com.privavik.eclipse.editor.model.common.web.internal;

import com.privavik.eclipse.editor.model.common.web.IWelcomeFile;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class WelcomeFile extends ModelElement
    implements IWelcomeFile
{
    /**
     * The field is null until the first read or forced refresh; afterwards it is replaced only by
     * a Value that is not equal to it.
     */
    private Value<String> fileName;

    public WelcomeFile( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    public WelcomeFile( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    public Value<String> getFileName()
    {
        synchronized( root() )
        {
            // A null field means nothing has loaded yet, so the refresh must be forced to build
            // it.
            if( this.fileName == null )
            {
                refresh( PROP_FILE_NAME, true );
            }
            
            return this.fileName;
        }
    }

    public void setFileName( String value )
    {
        synchronized( root() )
        {
            // An empty string is stored as null, so clearing with "" and clearing with null behave
            // alike.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
    
            value = PROP_FILE_NAME.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_FILE_NAME, ValueNormalizationService.class ) ).normalize( value );

            // The refresh is forced so the field is non-null for the getText comparison and
            // reflects the binding's current text.
            refresh( PROP_FILE_NAME, true );
            
            
            // Equal values leave the resource untouched. After a write, the non-forced refresh
            // re-reads the binding and notifies listeners.
            if( ! equal( this.fileName.getText( false ), value ) )
            {
                resource().binding( PROP_FILE_NAME ).write( value );
                refresh( PROP_FILE_NAME, false );
            }
        }
    }

    protected void refreshProperty( final ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            if( property.refine( this ) == PROP_FILE_NAME )
            {
                // A non-forced refresh of a file name that was never read does nothing.
                if( this.fileName != null || force )
                {
                    final Value<String> oldValue = this.fileName;
                    
                    // The raw text is keyword-encoded and normalized before wrapping, mirroring
                    // the decode-then-normalize step in the setter.
                    String val = (String) resource().binding( PROP_FILE_NAME ).read();
                    
                    this.fileName = new Value<String> 
                    (
                        this, PROP_FILE_NAME,
                        ( (ValueNormalizationService) service( PROP_FILE_NAME, ValueNormalizationService.class ) )
                            .normalize( PROP_FILE_NAME.encodeKeywords( val ) )
                    );
                    
                    this.fileName.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_FILE_NAME );
            
                    if( oldValue != null )
                    {
                        // An equal rebuilt Value is discarded in favour of the old instance, so
                        // listeners fire only when the text or the enablement changed. On first
                        // load oldValue is null, and no listener is notified.
                        if( this.fileName.equals( oldValue ) )
                        {
                            this.fileName = oldValue;
                        }
                        
                        if( this.fileName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_FILE_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }

    @Override
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_FILE_NAME )
        {
            return getFileName();
        }
        else
        {
            return super.read( property );
        }
    }

    @Override
    public void write( final ValueProperty property, final Object value )
    {
        final ValueProperty rprop = (ValueProperty) property.refine( this );
        
        // Only the file-name value is handled here; other properties fall through to ModelElement
        // in their refined form.
        if( rprop == PROP_FILE_NAME )
        {
            setFileName( (String) value );
        }
        else
        {
            super.write( rprop, value );
        }
    }
    
}
