/*
 * Backs the message-destination-link element with one string property, cached in a Value object
 * that is loaded lazily from the resource binding. The getter forces the first load. The setter
 * cleans up its input, compares it with the cached text and writes to the binding only when they
 * differ. refreshProperty rebuilds the cache and notifies listeners. Every method locks on the
 * root element, so the refresh calls nested inside the setter re-enter the same monitor.
 */
package com.privavik.eclipse.editor.model.j2ee14.internal;

import com.privavik.eclipse.editor.model.j2ee14.IMessageDestinationLink;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * Corresponds to the <code>message-destination-link</code> element.
 */

public final class MessageDestinationLink extends ModelElement implements IMessageDestinationLink
{
    /**
     * Null means not yet loaded; refreshProperty reloads this field only when it is already
     * non-null or the call is forced.
     */
    private Value<String> messageDestinationLink;
 
    public MessageDestinationLink(IModelParticle parent, ModelProperty parentProperty, Resource resource)
        
    {
        super(TYPE, parent, parentProperty, resource);
    }

    public MessageDestinationLink(Resource resource)
    {
        super(TYPE, null, null, resource);
    }

    /**
     * The first call forces a refresh, so the result is non-null from then on; later calls return
     * the cached object until refreshProperty replaces it.
     */
    public Value<String> getMessageDestinationLink()
    {
        synchronized(root())
        {
            if (this.messageDestinationLink == null)
            {
                refresh(IMessageDestinationLink.PROP_MESSAGE_DESTINATION_LINK, true);
            }
            
            return this.messageDestinationLink;
        }
    }

    public void setMessageDestinationLink(final String messageDestinationLink)
    {
        synchronized(root())
        {
            String value = messageDestinationLink;
            // An empty string becomes null, so setting "" clears the property exactly as setting
            // null does.
            if( value != null && value.equals(""))
            {
                value = null;
            }
            
            value = IMessageDestinationLink.PROP_MESSAGE_DESTINATION_LINK.decodeKeywords(value);
            value = (String) service( IMessageDestinationLink.PROP_MESSAGE_DESTINATION_LINK, ValueNormalizationService.class ).normalize( value );
            
            // The forced refresh makes sure the cached field is loaded and current before its text
            // is compared; without it, the first set on a freshly created element would
            // dereference a null field.
            refresh(IMessageDestinationLink.PROP_MESSAGE_DESTINATION_LINK, true);
            
            // Writing only on a difference skips the binding write and the change event when, say,
            // "x" is set while "x" is already stored. The unforced refresh after a write still
            // reloads, because the field is non-null by then.
            if(!equal(this.messageDestinationLink.getText(false), value))
            {
                resource().binding(IMessageDestinationLink.PROP_MESSAGE_DESTINATION_LINK).write(value);
                refresh(IMessageDestinationLink.PROP_MESSAGE_DESTINATION_LINK, false);
            }
        }
    }

    protected void refreshProperty(ModelProperty property, boolean force)
    {
        synchronized(root())
        {
            // Refining resolves the property for this element, so the identity check against the
            // interface constant below matches.
            property = property.refine(this);
            
            // An unforced refresh of a property that was never read does nothing, which keeps
            // unread properties lazy.
            if(property == PROP_MESSAGE_DESTINATION_LINK && (this.messageDestinationLink != null || force))
            {
                final Value<String> oldValue = this.messageDestinationLink;
                
                // Reading runs opposite to the setter: the stored text is keyword-encoded and then
                // normalized before it is wrapped in a new Value.
                final String val = resource().binding(IMessageDestinationLink.PROP_MESSAGE_DESTINATION_LINK).read();
                this.messageDestinationLink = new Value<String>(this, IMessageDestinationLink.PROP_MESSAGE_DESTINATION_LINK, 
                                                        (String) service( IMessageDestinationLink.PROP_MESSAGE_DESTINATION_LINK, 
                                                                          ValueNormalizationService.class ).normalize( IMessageDestinationLink.PROP_MESSAGE_DESTINATION_LINK.encodeKeywords(val) ));
                this.messageDestinationLink.init();
                
                final EnablementRefreshResult enablementRefreshResult 
                    = refreshPropertyEnablement(IMessageDestinationLink.PROP_MESSAGE_DESTINATION_LINK);
                    
                // No event fires on the first load, when there is no earlier value. An equal new
                // Value is swapped back for the old instance, so the identity test below notifies
                // only when the content changed or the enablement result reports a change.
                if(oldValue != null)
                {
                    if(this.messageDestinationLink.equals(oldValue))
                    {
                        this.messageDestinationLink = oldValue;
                    }
                    
                    if(this.messageDestinationLink != oldValue || enablementRefreshResult.changed())
                    {
                        notifyPropertyChangeListeners(IMessageDestinationLink.PROP_MESSAGE_DESTINATION_LINK, 
                                                      enablementRefreshResult);
                    }
                }
            }
        }
    }
 
    /**
     * Generic reads are dispatched on the refined property to the typed getter; any other property
     * goes to the superclass.
     */
    @Override
    public Object read(ModelProperty property) {
        property = property.refine(this);
        
        if (property == IMessageDestinationLink.PROP_MESSAGE_DESTINATION_LINK) {
            return getMessageDestinationLink();
        }
        
        return super.read(property);
    }

    /**
     * The value is cast to String, so a non-String value for this property throws
     * ClassCastException; null passes through and clears it.
     */
    @Override
    public void write(ValueProperty property, Object value) {
        property = (ValueProperty) property.refine(this);

        if (property == IMessageDestinationLink.PROP_MESSAGE_DESTINATION_LINK) {
            setMessageDestinationLink((String) value);
            return;
        }

        super.write(property, value);
    }
        
}
