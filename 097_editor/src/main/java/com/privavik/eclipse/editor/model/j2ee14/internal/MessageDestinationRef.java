/*
 * Backs the message-destination-ref element with six value properties: description, id, link, ref
 * name, a Java type reference and a usage enumeration. Each property has a lazily filled cache
 * field and a getter that forces the first load. Each also has a string setter that normalizes its
 * input and writes to the resource binding only when the text differs; the type and usage
 * properties add typed setters that serialize to text and then delegate. refreshProperty rebuilds
 * one property's cache from the binding and fires change events, while read and write route
 * generic access to the typed methods. Every path locks on the root element.
 */
package com.privavik.eclipse.editor.model.j2ee14.internal;

import com.privavik.eclipse.editor.model.j2ee14.IMessageDestinationRef;
import com.privavik.eclipse.editor.model.j2ee14.MessageDestinationUsage;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

/**
 * Corresponds to the <code>message-destination-ref</code> element.
 */

public final class MessageDestinationRef extends ModelElement implements IMessageDestinationRef
{
    /**
     * Each cache field starts null and stays null until its getter or a forced refresh loads it;
     * an unforced refresh leaves a null field untouched.
     */
    private Value<String> description;
    private Value<String> id;
    private Value<String> messageDestinationLink;
    private Value<String> messageDestinationRefName;
    /**
     * Holds the type as text inside a ReferenceValue keyed by JavaTypeName with JavaType as its
     * target, unlike the plain Value fields around it.
     */
    private ReferenceValue<JavaTypeName,JavaType> messageDestinationType;
    private Value<MessageDestinationUsage> messageDestinationUsage;
 
    public MessageDestinationRef(IModelParticle parent, ModelProperty parentProperty, Resource resource)
        
    {
        super(TYPE, parent, parentProperty, resource);
    }

    public MessageDestinationRef(Resource resource)
    {
        super(TYPE, null, null, resource);
    }

    /**
     * The forced refresh on the first call leaves the field non-null. Every later call returns
     * that same object until refreshProperty swaps in a new one after a real change.
     */
    public Value<String> getDescription()
    {
        synchronized(root())
        {
            if (this.description == null)
            {
                refresh(IMessageDestinationRef.PROP_DESCRIPTION, true);
            }
            
            return this.description;
        }
    }

    /**
     * Same steps as each of the string setters: empty to null, keyword decode, normalize,
     * force-load the cache, then write and reload only on a difference.
     */
    public void setDescription(final String description)
    {
        synchronized(root())
        {
            String value = description;
            // Clearing with "" is turned into null here, before keyword decoding, so the later
            // steps never see an empty string.
            if( value != null && value.equals(""))
            {
                value = null;
            }
            
            value = IMessageDestinationRef.PROP_DESCRIPTION.decodeKeywords(value);
            value = (String) service( IMessageDestinationRef.PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );
            
            // Forcing the load first means the comparison below always has a cached Value, even if
            // no getter has run yet.
            refresh(IMessageDestinationRef.PROP_DESCRIPTION, true);
            
            // Example: if the binding holds "A" and "A" is set, nothing is written and no event
            // fires; setting "B" writes "B", and the unforced refresh then reloads the field and
            // notifies listeners.
            if(!equal(this.description.getText(false), value))
            {
                resource().binding(IMessageDestinationRef.PROP_DESCRIPTION).write(value);
                refresh(IMessageDestinationRef.PROP_DESCRIPTION, false);
            }
        }
    }

    /**
     * Same lazy pattern as getDescription, keyed on the id property.
     */
    public Value<String> getId()
    {
        synchronized(root())
        {
            if (this.id == null)
            {
                refresh(IMessageDestinationRef.PROP_ID, true);
            }
            
            return this.id;
        }
    }

    public void setId(final String id)
    {
        synchronized(root())
        {
            String value = id;
            if( value != null && value.equals(""))
            {
                value = null;
            }
            
            value = IMessageDestinationRef.PROP_ID.decodeKeywords(value);
            value = (String) service( IMessageDestinationRef.PROP_ID, ValueNormalizationService.class ).normalize( value );
            
            // Needed even right after a getter call, because the binding may have changed since
            // the cache was filled.
            refresh(IMessageDestinationRef.PROP_ID, true);
            
            if(!equal(this.id.getText(false), value))
            {
                resource().binding(IMessageDestinationRef.PROP_ID).write(value);
                refresh(IMessageDestinationRef.PROP_ID, false);
            }
        }
    }

    /**
     * The first read of the link forces a refresh; refreshes that happen before that are skipped.
     */
    public Value<String> getMessageDestinationLink()
    {
        synchronized(root())
        {
            if (this.messageDestinationLink == null)
            {
                refresh(IMessageDestinationRef.PROP_MESSAGE_DESTINATION_LINK, true);
            }
            
            return this.messageDestinationLink;
        }
    }

    public void setMessageDestinationLink(final String messageDestinationLink)
    {
        synchronized(root())
        {
            String value = messageDestinationLink;
            if( value != null && value.equals(""))
            {
                value = null;
            }
            
            value = IMessageDestinationRef.PROP_MESSAGE_DESTINATION_LINK.decodeKeywords(value);
            value = (String) service( IMessageDestinationRef.PROP_MESSAGE_DESTINATION_LINK, ValueNormalizationService.class ).normalize( value );
            
            refresh(IMessageDestinationRef.PROP_MESSAGE_DESTINATION_LINK, true);
            
            // getText(false) on the freshly refreshed Value gives the stored text that the
            // normalized input is compared against.
            if(!equal(this.messageDestinationLink.getText(false), value))
            {
                resource().binding(IMessageDestinationRef.PROP_MESSAGE_DESTINATION_LINK).write(value);
                refresh(IMessageDestinationRef.PROP_MESSAGE_DESTINATION_LINK, false);
            }
        }
    }

    /**
     * Lazy getter for the ref name; it returns the same cached object until a refresh finds a
     * different value.
     */
    public Value<String> getMessageDestinationRefName()
    {
        synchronized(root())
        {
            if (this.messageDestinationRefName == null)
            {
                refresh(IMessageDestinationRef.PROP_MESSAGE_DESTINATION_REF_NAME, true);
            }
            
            return this.messageDestinationRefName;
        }
    }

    public void setMessageDestinationRefName(final String messageDestinationRefName)
    {
        synchronized(root())
        {
            String value = messageDestinationRefName;
            if( value != null && value.equals(""))
            {
                value = null;
            }
            
            value = IMessageDestinationRef.PROP_MESSAGE_DESTINATION_REF_NAME.decodeKeywords(value);
            value = (String) service( IMessageDestinationRef.PROP_MESSAGE_DESTINATION_REF_NAME, ValueNormalizationService.class ).normalize( value );
            
            // The element's lock is held across the refresh, the comparison and the write, so
            // another thread using the same root cannot interleave between them.
            refresh(IMessageDestinationRef.PROP_MESSAGE_DESTINATION_REF_NAME, true);
            
            if(!equal(this.messageDestinationRefName.getText(false), value))
            {
                resource().binding(IMessageDestinationRef.PROP_MESSAGE_DESTINATION_REF_NAME).write(value);
                refresh(IMessageDestinationRef.PROP_MESSAGE_DESTINATION_REF_NAME, false);
            }
        }
    }

    /**
     * Returns the cached ReferenceValue; like the other getters it loads it on the first call.
     */
    public ReferenceValue<JavaTypeName,JavaType> getMessageDestinationType()
    {
        synchronized(root())
        {
            if (this.messageDestinationType == null)
            {
                refresh(IMessageDestinationRef.PROP_MESSAGE_DESTINATION_TYPE, true);
            }
            
            return this.messageDestinationType;
        }
    }

    /**
     * String form of the type setter; the JavaTypeName overload funnels into this one, so
     * normalization and the change check for the type live only here.
     */
    public void setMessageDestinationType(final String messageDestinationType)
    {
        synchronized(root())
        {
            String value = messageDestinationType;
            if( value != null && value.equals(""))
            {
                value = null;
            }
            
            value = IMessageDestinationRef.PROP_MESSAGE_DESTINATION_TYPE.decodeKeywords(value);
            value = (String) service( IMessageDestinationRef.PROP_MESSAGE_DESTINATION_TYPE, ValueNormalizationService.class ).normalize( value );
            
            refresh(IMessageDestinationRef.PROP_MESSAGE_DESTINATION_TYPE, true);
            
            // The comparison is on text, so a type set through the JavaTypeName overload counts as
            // unchanged when its encoded form equals the stored text.
            if(!equal(this.messageDestinationType.getText(false), value))
            {
                resource().binding(IMessageDestinationRef.PROP_MESSAGE_DESTINATION_TYPE).write(value);
                refresh(IMessageDestinationRef.PROP_MESSAGE_DESTINATION_TYPE, false);
            }
        }
    }

    /**
     * A null name passes null through and clears the property. Otherwise the serialization service
     * turns the name into text, which then gets the string setter's normalization and change
     * check.
     */
    public void setMessageDestinationType(final JavaTypeName messageDestinationType)
    {
        setMessageDestinationType( messageDestinationType != null ? service( IMessageDestinationRef.PROP_MESSAGE_DESTINATION_TYPE, 
                                                                             ValueSerializationService.class )
                                                                            .encode( messageDestinationType ) : null );
    }

    /**
     * Lazy getter for the usage; the Value is typed to the enumeration, but the cache is still
     * built from text read from the binding.
     */
    public Value<MessageDestinationUsage> getMessageDestinationUsage()
    {
        synchronized(root())
        {
            if (this.messageDestinationUsage == null)
            {
                refresh(IMessageDestinationRef.PROP_MESSAGE_DESTINATION_USAGE, true);
            }
            
            return this.messageDestinationUsage;
        }
    }

    public void setMessageDestinationUsage(final String messageDestinationUsage)
    {
        synchronized(root())
        {
            String value = messageDestinationUsage;
            if( value != null && value.equals(""))
            {
                value = null;
            }
            
            value = IMessageDestinationRef.PROP_MESSAGE_DESTINATION_USAGE.decodeKeywords(value);
            value = (String) service( IMessageDestinationRef.PROP_MESSAGE_DESTINATION_USAGE, ValueNormalizationService.class ).normalize( value );
            
            // As in the other setters, this refresh runs inside the root lock that is already
            // held, which works because Java monitors are re-entrant.
            refresh(IMessageDestinationRef.PROP_MESSAGE_DESTINATION_USAGE, true);
            
            if(!equal(this.messageDestinationUsage.getText(false), value))
            {
                resource().binding(IMessageDestinationRef.PROP_MESSAGE_DESTINATION_USAGE).write(value);
                refresh(IMessageDestinationRef.PROP_MESSAGE_DESTINATION_USAGE, false);
            }
        }
    }

    /**
     * Serializes the enumeration constant to text through the property's serialization service;
     * null clears the property.
     */
    public void setMessageDestinationUsage(final MessageDestinationUsage messageDestinationUsage)
    {
        setMessageDestinationUsage( messageDestinationUsage != null ? service( IMessageDestinationRef.PROP_MESSAGE_DESTINATION_USAGE, 
                                                                               ValueSerializationService.class )
                                                                              .encode( messageDestinationUsage ) : null );
    }

    /**
     * Handles one property per call, chosen by identity against the six constants; a property
     * matching none of them is ignored here.
     */
    protected void refreshProperty(ModelProperty property, boolean force)
    {
        synchronized(root())
        {
            // Refining first means a refined variant of a property is still compared against the
            // same constant the branches test.
            property = property.refine(this);
            
            if(property == PROP_DESCRIPTION)
            {
                // With force false this does nothing until the description has been read once, so
                // refreshes triggered by other changes don't load unread fields.
                if(this.description != null || force)
                {
                    final Value<String> oldValue = this.description;
                    
                    // The binding returns raw stored text, possibly null; encodeKeywords and the
                    // normalization service then shape it before it is wrapped.
                    final String val = resource().binding(IMessageDestinationRef.PROP_DESCRIPTION).read();
                    this.description = new Value<String>(this, IMessageDestinationRef.PROP_DESCRIPTION, 
                                                            (String) service( IMessageDestinationRef.PROP_DESCRIPTION, 
                                                                              ValueNormalizationService.class ).normalize( IMessageDestinationRef.PROP_DESCRIPTION.encodeKeywords(val) ));
                    // init is called after construction and before the equality test and
                    // enablement refresh, so those run on an initialized Value.
                    this.description.init();
                    
                    // Enablement is recomputed on every refresh, including the first load, even
                    // though only later refreshes can raise an event.
                    final EnablementRefreshResult enablementRefreshResult 
                        = refreshPropertyEnablement(IMessageDestinationRef.PROP_DESCRIPTION);
                        
                    if(oldValue != null)
                    {
                        if(this.description.equals(oldValue))
                        {
                            // Keeping the old instance when the content is equal lets callers
                            // holding the earlier Value still see the current one, and it turns
                            // the identity test below into a change test.
                            this.description = oldValue;
                        }
                        
                        // An event fires if the content changed or if only the enablement changed;
                        // example: same text but the property became disabled still notifies.
                        if(this.description != oldValue || enablementRefreshResult.changed())
                        {
                            notifyPropertyChangeListeners(IMessageDestinationRef.PROP_DESCRIPTION, 
                                                          enablementRefreshResult);
                        }
                    }
                }
            }
            else if(property == PROP_ID)
            {
                // The id branch mirrors the description branch: skip if never loaded and not
                // forced, rebuild, compare, notify.
                if(this.id != null || force)
                {
                    final Value<String> oldValue = this.id;
                    
                    final String val = resource().binding(IMessageDestinationRef.PROP_ID).read();
                    this.id = new Value<String>(this, IMessageDestinationRef.PROP_ID, 
                                                            (String) service( IMessageDestinationRef.PROP_ID, 
                                                                              ValueNormalizationService.class ).normalize( IMessageDestinationRef.PROP_ID.encodeKeywords(val) ));
                    this.id.init();
                    
                    final EnablementRefreshResult enablementRefreshResult 
                        = refreshPropertyEnablement(IMessageDestinationRef.PROP_ID);
                        
                    // On the first load oldValue is null, so no event is raised for simply
                    // populating the cache.
                    if(oldValue != null)
                    {
                        if(this.id.equals(oldValue))
                        {
                            this.id = oldValue;
                        }
                        
                        if(this.id != oldValue || enablementRefreshResult.changed())
                        {
                            notifyPropertyChangeListeners(IMessageDestinationRef.PROP_ID, 
                                                          enablementRefreshResult);
                        }
                    }
                }
            }
            else if(property == PROP_MESSAGE_DESTINATION_LINK)
            {
                // Link refreshes follow the same guard, so a link that has never been read is not
                // loaded by an unforced refresh.
                if(this.messageDestinationLink != null || force)
                {
                    final Value<String> oldValue = this.messageDestinationLink;
                    
                    final String val = resource().binding(IMessageDestinationRef.PROP_MESSAGE_DESTINATION_LINK).read();
                    this.messageDestinationLink = new Value<String>(this, IMessageDestinationRef.PROP_MESSAGE_DESTINATION_LINK, 
                                                            (String) service( IMessageDestinationRef.PROP_MESSAGE_DESTINATION_LINK, 
                                                                              ValueNormalizationService.class ).normalize( IMessageDestinationRef.PROP_MESSAGE_DESTINATION_LINK.encodeKeywords(val) ));
                    this.messageDestinationLink.init();
                    
                    final EnablementRefreshResult enablementRefreshResult 
                        = refreshPropertyEnablement(IMessageDestinationRef.PROP_MESSAGE_DESTINATION_LINK);
                        
                    if(oldValue != null)
                    {
                        // Equality is judged by Value.equals, not by identity, so an unchanged
                        // link in a fresh object still counts as no change.
                        if(this.messageDestinationLink.equals(oldValue))
                        {
                            this.messageDestinationLink = oldValue;
                        }
                        
                        if(this.messageDestinationLink != oldValue || enablementRefreshResult.changed())
                        {
                            notifyPropertyChangeListeners(IMessageDestinationRef.PROP_MESSAGE_DESTINATION_LINK, 
                                                          enablementRefreshResult);
                        }
                    }
                }
            }
            else if(property == PROP_MESSAGE_DESTINATION_REF_NAME)
            {
                // Ref-name refresh; same lazy guard and rebuild as the branches above.
                if(this.messageDestinationRefName != null || force)
                {
                    final Value<String> oldValue = this.messageDestinationRefName;
                    
                    final String val = resource().binding(IMessageDestinationRef.PROP_MESSAGE_DESTINATION_REF_NAME).read();
                    this.messageDestinationRefName = new Value<String>(this, IMessageDestinationRef.PROP_MESSAGE_DESTINATION_REF_NAME, 
                                                            (String) service( IMessageDestinationRef.PROP_MESSAGE_DESTINATION_REF_NAME, 
                                                                              ValueNormalizationService.class ).normalize( IMessageDestinationRef.PROP_MESSAGE_DESTINATION_REF_NAME.encodeKeywords(val) ));
                    this.messageDestinationRefName.init();
                    
                    final EnablementRefreshResult enablementRefreshResult 
                        = refreshPropertyEnablement(IMessageDestinationRef.PROP_MESSAGE_DESTINATION_REF_NAME);
                        
                    if(oldValue != null)
                    {
                        if(this.messageDestinationRefName.equals(oldValue))
                        {
                            this.messageDestinationRefName = oldValue;
                        }
                        
                        // Listeners get the enablement result along with the property, so they can
                        // tell a value change from an enablement-only change.
                        if(this.messageDestinationRefName != oldValue || enablementRefreshResult.changed())
                        {
                            notifyPropertyChangeListeners(IMessageDestinationRef.PROP_MESSAGE_DESTINATION_REF_NAME, 
                                                          enablementRefreshResult);
                        }
                    }
                }
            }
            else if(property == PROP_MESSAGE_DESTINATION_TYPE)
            {
                if(this.messageDestinationType != null || force)
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.messageDestinationType;
                    
                    final String val = resource().binding(IMessageDestinationRef.PROP_MESSAGE_DESTINATION_TYPE).read();
                    // Rebuilt as a ReferenceValue so the field keeps its declared class; it is
                    // built from the same encoded and normalized text as the plain values.
                    this.messageDestinationType = new ReferenceValue<JavaTypeName,JavaType>(this, IMessageDestinationRef.PROP_MESSAGE_DESTINATION_TYPE, 
                                                            (String) service( IMessageDestinationRef.PROP_MESSAGE_DESTINATION_TYPE, 
                                                                              ValueNormalizationService.class ).normalize( IMessageDestinationRef.PROP_MESSAGE_DESTINATION_TYPE.encodeKeywords(val) ));
                    this.messageDestinationType.init();
                    
                    final EnablementRefreshResult enablementRefreshResult 
                        = refreshPropertyEnablement(IMessageDestinationRef.PROP_MESSAGE_DESTINATION_TYPE);
                        
                    if(oldValue != null)
                    {
                        // A reference whose text is unchanged keeps its old instance, so an
                        // identical type name raises no event unless enablement changed.
                        if(this.messageDestinationType.equals(oldValue))
                        {
                            this.messageDestinationType = oldValue;
                        }
                        
                        if(this.messageDestinationType != oldValue || enablementRefreshResult.changed())
                        {
                            notifyPropertyChangeListeners(IMessageDestinationRef.PROP_MESSAGE_DESTINATION_TYPE, 
                                                          enablementRefreshResult);
                        }
                    }
                }
            }
            else if(property == PROP_MESSAGE_DESTINATION_USAGE)
            {
                if(this.messageDestinationUsage != null || force)
                {
                    final Value<MessageDestinationUsage> oldValue = this.messageDestinationUsage;
                    
                    final String val = resource().binding(IMessageDestinationRef.PROP_MESSAGE_DESTINATION_USAGE).read();
                    // The usage text is normalized and handed to a Value typed to the enumeration;
                    // the constructor receives a string, not a constant.
                    this.messageDestinationUsage = new Value<MessageDestinationUsage>(this, IMessageDestinationRef.PROP_MESSAGE_DESTINATION_USAGE, 
                                                            (String) service( IMessageDestinationRef.PROP_MESSAGE_DESTINATION_USAGE, 
                                                                              ValueNormalizationService.class ).normalize( IMessageDestinationRef.PROP_MESSAGE_DESTINATION_USAGE.encodeKeywords(val) ));
                    this.messageDestinationUsage.init();
                    
                    final EnablementRefreshResult enablementRefreshResult 
                        = refreshPropertyEnablement(IMessageDestinationRef.PROP_MESSAGE_DESTINATION_USAGE);
                        
                    if(oldValue != null)
                    {
                        if(this.messageDestinationUsage.equals(oldValue))
                        {
                            this.messageDestinationUsage = oldValue;
                        }
                        
                        // For usage, as for the others, a refresh that ends with the same instance
                        // and unchanged enablement stays silent.
                        if(this.messageDestinationUsage != oldValue || enablementRefreshResult.changed())
                        {
                            notifyPropertyChangeListeners(IMessageDestinationRef.PROP_MESSAGE_DESTINATION_USAGE, 
                                                          enablementRefreshResult);
                        }
                    }
                }
            }
        }
    }
 
    /**
     * At most one check can match, since each compares the refined property to a different
     * constant; properties not listed fall through to the superclass.
     */
    @Override
    public Object read(ModelProperty property) {
        property = property.refine(this);
        
        if (property == IMessageDestinationRef.PROP_DESCRIPTION) {
            return getDescription();
        }
        
        if (property == IMessageDestinationRef.PROP_ID) {
            return getId();
        }
        
        if (property == IMessageDestinationRef.PROP_MESSAGE_DESTINATION_LINK) {
            return getMessageDestinationLink();
        }
        
        if (property == IMessageDestinationRef.PROP_MESSAGE_DESTINATION_REF_NAME) {
            return getMessageDestinationRefName();
        }
        
        if (property == IMessageDestinationRef.PROP_MESSAGE_DESTINATION_TYPE) {
            return getMessageDestinationType();
        }
        
        if (property == IMessageDestinationRef.PROP_MESSAGE_DESTINATION_USAGE) {
            return getMessageDestinationUsage();
        }
        
        return super.read(property);
    }

    @Override
    public void write(ValueProperty property, Object value) {
        // The refined property is cast back to ValueProperty, because the branches compare it to
        // value-property constants and super.write needs that type.
        property = (ValueProperty) property.refine(this);

        if (property == IMessageDestinationRef.PROP_DESCRIPTION) {
            // Plain string properties cast directly, so passing a non-String value for any of them
            // throws ClassCastException.
            setDescription((String) value);
            return;
        }

        if (property == IMessageDestinationRef.PROP_ID) {
            setId((String) value);
            return;
        }

        if (property == IMessageDestinationRef.PROP_MESSAGE_DESTINATION_LINK) {
            setMessageDestinationLink((String) value);
            return;
        }

        if (property == IMessageDestinationRef.PROP_MESSAGE_DESTINATION_REF_NAME) {
            setMessageDestinationRefName((String) value);
            return;
        }

        if (property == IMessageDestinationRef.PROP_MESSAGE_DESTINATION_TYPE) {
            // Anything that is not a String, including null, takes the JavaTypeName overload: null
            // clears the property, a JavaTypeName is serialized, and any other object fails the
            // cast.
            if (!(value instanceof String)) {
                setMessageDestinationType((JavaTypeName) value);
            } else {
            setMessageDestinationType((String) value);
            }
            return;
        }

        if (property == IMessageDestinationRef.PROP_MESSAGE_DESTINATION_USAGE) {
            // Same split for usage: a String goes straight to the text setter, while a
            // MessageDestinationUsage or null goes through the typed overload.
            if (!(value instanceof String)) {
                setMessageDestinationUsage((MessageDestinationUsage) value);
            } else {
            setMessageDestinationUsage((String) value);
            }
            return;
        }
        
        // Only properties this class does not declare reach the superclass.
        super.write(property, value);
    }
        
}
