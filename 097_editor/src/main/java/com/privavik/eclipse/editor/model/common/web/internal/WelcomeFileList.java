/*
 * Models a welcome-file-list element holding an id value and a list of welcome-file child
 * elements, both backed by Resource bindings. Getters build their state lazily by forcing a
 * refresh. refreshProperty rebuilds the id Value with keep-if-equal change notification, while the
 * list is created once and afterwards asked to refresh itself in place. The generic read covers
 * both properties, but write handles only the id, since the list is never set as a single value.
 * All access locks root(), the monitor shared by the model tree.
 */
package com.privavik.eclipse.editor.model.common.web.internal;

import com.privavik.eclipse.editor.model.common.web.IWelcomeFile;
import com.privavik.eclipse.editor.model.common.web.IWelcomeFileList;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class WelcomeFileList extends ModelElement
    implements IWelcomeFileList
{
    /**
     * The id is null until the first read or forced refresh, and is replaced later only by a Value
     * not equal to the current one.
     */
    private Value<String> id;
    /**
     * The list is created once, on the first forced refresh, and then kept; later refreshes update
     * its contents rather than replacing the object.
     */
    private ModelElementList<IWelcomeFile> welcomeFiles;
    
    public WelcomeFileList( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    public WelcomeFileList( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    public Value<String> getId()
    {
        synchronized( root() )
        {
            if( this.id == null )
            {
                refresh( PROP_ID, true );
            }
            
            return this.id;
        }
    }

    public void setId( String value )
    {
        synchronized( root() )
        {
            // Empty input becomes null, so "" and null both clear the id.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
    
            value = PROP_ID.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_ID, ValueNormalizationService.class ) ).normalize( value );

            // The refresh is forced so this.id exists before getText is called and matches the
            // binding's current text.
            refresh( PROP_ID, true );
            
            
            // Nothing is written when the normalized input equals the stored text. After a write,
            // the non-forced refresh rebuilds the Value and notifies listeners.
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }

    public ModelElementList<IWelcomeFile> getWelcomeFiles()
    {
        synchronized( root() )
        {
            if( this.welcomeFiles == null )
            {
                refresh( PROP_WELCOME_FILES, true );
            }
            
            return this.welcomeFiles;
        }
    }

    protected void refreshProperty( final ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            // Properties are matched by identity, so both branches test the refined property.
            final ModelProperty rprop = property.refine( this );
            
            if( rprop == PROP_ID )
            {
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    
                    String val = (String) resource().binding( PROP_ID ).read();
                    
                    this.id = new Value<String> 
                    (
                        this, PROP_ID,
                        ( (ValueNormalizationService) service( PROP_ID, ValueNormalizationService.class ) )
                            .normalize( PROP_ID.encodeKeywords( val ) )
                    );
                    
                    this.id.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
            
                    if( oldValue != null )
                    {
                        // Keeping the old instance when the rebuilt one is equal suppresses a
                        // notification unless enablement changed; on first load oldValue is null
                        // and nothing fires.
                        if( this.id.equals( oldValue ) )
                        {
                            this.id = oldValue;
                        }
                        
                        if( this.id != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( rprop == PROP_WELCOME_FILES )
            {
                // The list is built only on a forced refresh. The enablement result is ignored
                // here, because the list did not exist before, so no notification is sent.
                if( this.welcomeFiles == null )
                {
                    if( force )
                    {
                        this.welcomeFiles = new ModelElementList<IWelcomeFile>( this, PROP_WELCOME_FILES );
                        final ListBindingImpl binding = resource().binding( PROP_WELCOME_FILES );
                        // The list is initialized from the binding, which is what later calls to
                        // welcomeFiles.refresh() rely on.
                        this.welcomeFiles.init( binding );
                        refreshPropertyEnablement( PROP_WELCOME_FILES );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_WELCOME_FILES );
                    
                    // The list's refresh reports whether it already notified listeners. The
                    // element notifies only when it did not and enablement changed, so one change
                    // never produces two notifications.
                    final boolean notified = this.welcomeFiles.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_WELCOME_FILES, enablementRefreshResult );
                    }
                }
            }
        }
    }

    @Override
    public Object read( ModelProperty property )
    {
        // Refining first lets the identity tests below match the declared PROP_ constants;
        // unmatched properties go to ModelElement.
        property = property.refine( this );
        
        if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_WELCOME_FILES )
        {
            return getWelcomeFiles();
        }
        else
        {
            return super.read( property );
        }
    }

    @Override
    public void write( final ValueProperty property, final Object value )
    {
        // Only the id takes the value path here; the welcome-file list is not a value, and every
        // other property is passed to ModelElement in its refined form.
        final ValueProperty rprop = (ValueProperty) property.refine( this );
        
        if( rprop == PROP_ID )
        {
            setId( (String) value );
        }
        else
        {
            super.write( rprop, value );
        }
    }
    
}
