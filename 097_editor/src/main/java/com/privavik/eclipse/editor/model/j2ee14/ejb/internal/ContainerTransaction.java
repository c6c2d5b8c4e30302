/*
 * Backs the container transaction model element with three text-backed values (description, id and
 * transaction attribute) and one list of method elements, each built from the resource binding on
 * first access. The getters, setters and refreshProperty follow the same lazy-load and
 * compare-before-write rules, and each holds the lock of the root element. The transaction
 * attribute is stored as text but exposed as a typed Value; the enum setter serializes its
 * argument and passes the text to the string setter. write chooses between the two attribute
 * setters by the runtime type of the value, and read routes each property to its getter.
 */
package com.privavik.eclipse.editor.model.j2ee14.ejb.internal;

import com.privavik.eclipse.editor.model.common.ejb.TransAttribute;
import com.privavik.eclipse.editor.model.j2ee14.ejb.IContainerTransaction;
import com.privavik.eclipse.editor.model.j2ee14.ejb.IMethod;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

/** 
 * Model element for a container transaction, consisting of a description,
 * an id, a list of method elements and a transaction attribute.
 *
 * @see com.privavik.eclipse.editor.model.j2ee14.ejb.IContainerTransaction
 */
public final class ContainerTransaction

    extends ModelElement
    implements IContainerTransaction
    
{
    /**
     * Cached property objects. Null means not loaded yet; only refreshProperty assigns them.
     */
    private Value<String> description;
    private Value<String> id;
    private ModelElementList<IMethod> methods;
    private Value<TransAttribute> transAttribute;
    
    /**
     * Creates a child element under parent through parentProperty, with its data read and written
     * through resource.
     */
    public ContainerTransaction( final IModelParticle parent,
                           final ModelProperty parentProperty,
                           final Resource resource )
    {
        // TYPE is passed to the superclass together with where this element sits and its backing
        // resource.
        super( TYPE, parent, parentProperty, resource );
    }
    
    public ContainerTransaction( final Resource resource )
    {
        // Creates an element with no parent or parent property.
        super( TYPE, null, null, resource );
    }
    
    /**
     * Loads the description from the binding on first call and returns the cached Value after
     * that.
     */
    public Value<String> getDescription()
    {
        synchronized( root() )
        {
            if( this.description == null )
            {
                refresh( PROP_DESCRIPTION, true );
            }
            
            return this.description;
        }
    }
    
    /**
     * An empty string becomes null, keywords are decoded, and the value is normalized. It is
     * written only if it differs from the current text.
     */
    public void setDescription( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = ( (String) PROP_DESCRIPTION.decodeKeywords( value ) );
            
            value = ( (String) ( (ValueNormalizationService) service( PROP_DESCRIPTION, ValueNormalizationService.class ) )
            
                                              .normalize( value ) );
            
            // Loads the description before it is dereferenced on the next line. Without this, a
            // first call on an unloaded element would fail on null.
            refresh( PROP_DESCRIPTION, true );
            
            // Example: the description is "Tx" and the call passes "Tx". Nothing is written and no
            // event is fired.
            if( ! equal( this.description.getText( false ), value ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( value );
                // guaranteed can be false because the field is already loaded. The refresh rereads
                // the value and notifies listeners.
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }
    
    /**
     * Loads the id on first call and returns the cached Value after that.
     */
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
    
    /**
     * Same steps as setDescription: blank becomes null, keywords are decoded, the value is
     * normalized, and it is written only if the text changed.
     */
    public void setId( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = ( (String) PROP_ID.decodeKeywords( value ) );
            
            value = ( (String) ( (ValueNormalizationService) service( PROP_ID, ValueNormalizationService.class ) )
            
                                              .normalize( value ) );
            
            // Loads this.id before the comparison on the next line dereferences it.
            refresh( PROP_ID, true );
            
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }
    
    /**
     * Builds the method list from its binding on first call. Later calls return the same instance.
     */
    public ModelElementList<IMethod> getMethods()
    {
        synchronized( root() )
        {
            if( this.methods == null )
            {
                refresh( PROP_METHODS, true );
            }
            
            return this.methods;
        }
    }
    
    /**
     * The Value holds the attribute as text, and its typed content is a TransAttribute.
     */
    public Value<TransAttribute> getTransAttribute()
    {
        synchronized( root() )
        {
            if( this.transAttribute == null )
            {
                refresh( PROP_TRANS_ATTRIBUTE, true );
            }
            
            return this.transAttribute;
        }
    }
    
    /**
     * Takes the attribute's text form. An empty string clears the attribute, just as null does.
     */
    public void setTransAttribute( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // Keywords are decoded and the value normalized so that it can be compared with the
            // stored text, which went through the reverse steps.
            value = ( (String) PROP_TRANS_ATTRIBUTE.decodeKeywords( value ) );
            
            value = ( (String) ( (ValueNormalizationService) service( PROP_TRANS_ATTRIBUTE, ValueNormalizationService.class ) )
            
                                              .normalize( value ) );
            
            refresh( PROP_TRANS_ATTRIBUTE, true );
            
            // The binding is written only when the text differs. The following refresh then fires
            // the change event.
            if( ! equal( this.transAttribute.getText( false ), value ) )
            {
                resource().binding( PROP_TRANS_ATTRIBUTE ).write( value );
                refresh( PROP_TRANS_ATTRIBUTE, false );
            }
        }
    }
    
    /**
     * The enum form. It is turned into text by the property's serialization service, and null is
     * passed through so it clears the attribute.
     */
    public void setTransAttribute( final TransAttribute value )
    {
        setTransAttribute( value != null ? ( (ValueSerializationService) service( PROP_TRANS_ATTRIBUTE, ValueSerializationService.class ) )
        
                                                     .encode( value ) : null );
    }
    
    /**
     * Called through refresh for a single property. When guaranteed is false, only objects that
     * are already loaded are refreshed and nothing new is built.
     */
    @SuppressWarnings( "unchecked" )
    
    protected void refreshProperty( ModelProperty property,
                                    final boolean guaranteed )
    {
        synchronized( root() )
        {
            // The property is refined so that the identity comparisons against the PROP constants
            // work.
            property = property.refine( this );
            
            if( property == PROP_DESCRIPTION )
            {
                // A loaded value is always rebuilt. An unloaded one is built only when guaranteed
                // is set.
                if( this.description != null || guaranteed )
                {
                    final Value<String> oldValue = this.description;
                    // The text is read from the binding, has keywords encoded, and is normalized
                    // before it is wrapped in a new Value.
                    String val = resource().binding( PROP_DESCRIPTION ).read();
                    this.description = new Value( this, PROP_DESCRIPTION, ( (ValueNormalizationService) service( PROP_DESCRIPTION, ValueNormalizationService.class ) )
                    
                                                                  .normalize( (String) PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    this.description.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    // A null oldValue means this is the first load, so no event is fired.
                    if( oldValue != null )
                    {
                        // If the contents are equal, the old instance is kept. The identity test
                        // below is then true only for a real change.
                        if( this.description.equals( oldValue ) )
                        {
                            this.description = oldValue;
                        }
                        
                        // Example: the old text "A" is reread as "B". The new instance stays, so
                        // listeners are notified.
                        if( this.description != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ID )
            {
                if( this.id != null || guaranteed )
                {
                    final Value<String> oldValue = this.id;
                    String val = resource().binding( PROP_ID ).read();
                    this.id = new Value( this, PROP_ID, ( (ValueNormalizationService) service( PROP_ID, ValueNormalizationService.class ) )
                    
                                                                  .normalize( (String) PROP_ID.encodeKeywords( val ) ) );
                    this.id.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    // Same rule for the id: no event on first load, and when the contents are
                    // equal the old instance is kept.
                    if( oldValue != null )
                    {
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
            else if( property == PROP_METHODS )
            {
                // The method list is built only on a guaranteed refresh, with no event on
                // creation.
                if( this.methods == null )
                {
                    if( guaranteed )
                    {
                        this.methods = new ModelElementList<IMethod>( this, PROP_METHODS );
                        ListBindingImpl binding = this.resource().binding( PROP_METHODS );
                        this.methods.init( binding );
                        refreshPropertyEnablement( PROP_METHODS );
                    }
                }
                else
                {
                    // Enablement is refreshed first. One extra event is sent only when enablement
                    // changed and the list's own refresh did not notify.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_METHODS );
                    final boolean notified = this.methods.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_METHODS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_TRANS_ATTRIBUTE )
            {
                // The attribute is rebuilt from the stored text. When a loaded value is unchanged,
                // the old instance is kept, so no false change is reported.
                if( this.transAttribute != null || guaranteed )
                {
                    final Value<TransAttribute> oldValue = this.transAttribute;
                    String val = resource().binding( PROP_TRANS_ATTRIBUTE ).read();
                    this.transAttribute = new Value( this, PROP_TRANS_ATTRIBUTE, ( (ValueNormalizationService) service( PROP_TRANS_ATTRIBUTE, ValueNormalizationService.class ) )
                    
                                                                  .normalize( (String) PROP_TRANS_ATTRIBUTE.encodeKeywords( val ) ) );
                    this.transAttribute.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TRANS_ATTRIBUTE );
                    
                    if( oldValue != null )
                    {
                        if( this.transAttribute.equals( oldValue ) )
                        {
                            this.transAttribute = oldValue;
                        }
                        
                        if( this.transAttribute != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_TRANS_ATTRIBUTE, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Generic read access through the typed getters, so reading this way also loads the property
     * on first use.
     */
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_DESCRIPTION )
        {
            return getDescription();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_METHODS )
        {
            return getMethods();
        }
        else if( property == PROP_TRANS_ATTRIBUTE )
        {
            return getTransAttribute();
        }
        
        // Properties not handled here go to the superclass.
        return super.read( property );
    }
    
    /**
     * Routes the value properties to their setters. The method list is not a value property and
     * never reaches this method.
     */
    public void write( ValueProperty property,
                       final Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_DESCRIPTION )
        {
            setDescription( (String) value );
        }
        else if( property == PROP_ID )
        {
            setId( (String) value );
        }
        else if( property == PROP_TRANS_ATTRIBUTE )
        {
            // Any value that is not a String, including null, goes to the enum setter. A String
            // goes to the text setter. Either way, null clears the attribute.
            if( ! ( value instanceof String ) )
            {
                setTransAttribute( (TransAttribute) value );
            }
            else
            {
                setTransAttribute( (String) value );
            }
        }
        else
        {
            // Any other value property goes to the superclass.
            super.write( property, value );
        }
    }
}
