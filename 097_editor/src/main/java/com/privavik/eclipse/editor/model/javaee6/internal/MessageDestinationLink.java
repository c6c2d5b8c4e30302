/*
 * Defines a model element with a single string value property that is stored in a backing resource
 * through a property binding. The getter loads the value lazily on first access with a forced
 * refresh. The setter normalizes its input and writes only when the text differs from what is
 * stored. refreshProperty rebuilds the cached Value and tells listeners about a change in text or
 * enablement. Access locks on the model root.
 */
package com.privavik.eclipse.editor.model.javaee6.internal;

import com.privavik.eclipse.editor.model.javaee6.IMessageDestinationLink;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class MessageDestinationLink

    extends ModelElement

    implements IMessageDestinationLink
    
{
    /**
     * The field stays null until first accessed, and non-forced refreshes skip it until then.
     */
    private Value<String> messageDestinationLink;
    
    public MessageDestinationLink( final IModelParticle parent,
                                   final ModelProperty parentProperty,
                                   final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    public MessageDestinationLink( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    @Override
    public Value<String> getMessageDestinationLink()
    {
        synchronized( root() )
        {
            if( this.messageDestinationLink == null )
            {
                // A forced first load sees no old value in refreshProperty, so it raises no change
                // event.
                refresh( PROP_MESSAGE_DESTINATION_LINK, true );
            }
            
            return this.messageDestinationLink;
        }
    }
    
    @Override
    public void setMessageDestinationLink( String value )
    {
        synchronized( root() )
        {
            // An empty string becomes null, so "" and null are stored the same way.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
         
            value = PROP_MESSAGE_DESTINATION_LINK.decodeKeywords( value );
            value = service( PROP_MESSAGE_DESTINATION_LINK, ValueNormalizationService.class ).normalize( value );
            
            // A forced refresh before the comparison makes sure the field is loaded and reflects
            // the resource right now.
            refresh( PROP_MESSAGE_DESTINATION_LINK, true );
            
            // For example, setting the link to the text already stored does no write and sends no
            // notification.
            if( ! equal( this.messageDestinationLink.getText( false ), value ) )
            {
                resource().binding( PROP_MESSAGE_DESTINATION_LINK ).write( value );
                refresh( PROP_MESSAGE_DESTINATION_LINK, false );
            }
        }
    }
    
    @Override
    protected void refreshProperty( ModelProperty property,
                                    final boolean force )
    {
        synchronized( root() )
        {
            property = property.refine( this );
            
            if( property == PROP_MESSAGE_DESTINATION_LINK )
            {
                // Runs only when the value has been loaded before or when the refresh is forced.
                if( this.messageDestinationLink != null || force == true )
                {
                    final Value<String> oldValue = this.messageDestinationLink;
                    final String val = resource().binding( PROP_MESSAGE_DESTINATION_LINK ).read();
                    this.messageDestinationLink = new Value<String>
                    ( 
                        this, PROP_MESSAGE_DESTINATION_LINK, 
                        service( PROP_MESSAGE_DESTINATION_LINK, ValueNormalizationService.class ).normalize
                        (
                            PROP_MESSAGE_DESTINATION_LINK.encodeKeywords( val )
                        )
                    );
                    this.messageDestinationLink.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MESSAGE_DESTINATION_LINK );
                    
                    if( oldValue != null )
                    {
                        // An equal rebuilt value is replaced by the old instance, so the identity
                        // check reports a change only when the text actually differs.
                        if( this.messageDestinationLink.equals( oldValue ) )
                        {
                            this.messageDestinationLink = oldValue;
                        }
                        if( this.messageDestinationLink != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_MESSAGE_DESTINATION_LINK, enablementRefreshResult );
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
        
        if( property == PROP_MESSAGE_DESTINATION_LINK )
        {
            return getMessageDestinationLink();
        }
        
        return super.read( property );
    }
    
    @Override
    public void write( ValueProperty property,
                       final Object value )
    {
        // The property is refined so that the identity check against the constant matches;
        // anything else goes to the base class.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_MESSAGE_DESTINATION_LINK )
        {
            setMessageDestinationLink( (String) value );
            return;
        }
        
        super.write( property, value );
    }

}
