/*
 * Sapphire model element for an EJB reference binding with two properties: a child element reached
 * through a handle, and a JNDI name string. Getters load their cached state on first use by
 * forcing a refresh. The setter normalizes its input, compares it with the cached text, and writes
 * through the resource binding only when they differ. refreshProperty rebuilds the cache from the
 * resource and notifies listeners only when the value or its enablement really changed. All reads
 * and writes of cached state lock on the root element, and read/write route generic property
 * access to the typed accessors.
 */
package com.privavik.eclipse.editor.model.bindings.ibm.internal;

import com.privavik.eclipse.editor.model.bindings.ibm.IBindingEJBRef;
import com.privavik.eclipse.editor.model.bindings.ibm.IEJBRefs;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class EJBRefs extends ModelElement implements IEJBRefs 
{
    /**
     * Child handle, null until the first forced refresh creates and initializes it; after that it
     * is reused and only refreshed.
     */
    private ModelElementHandle<IBindingEJBRef> bindingEjbRef;
    /**
     * Cached JNDI value; null means not yet loaded, and a refresh replaces it only when the newly
     * read value differs.
     */
    private Value<String> jndiName;

    /**
     * The standard model element constructor.
     * 
     * @param parent
     *            the parent element
     * @param parentProperty
     *            the associated parent property
     * @param resource
     *            the resource binding
     */
    
    public EJBRefs( final IModelParticle parent,
    			    final ModelProperty parentProperty,
    			    final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    /**
     * The root element constructor.
     *  
     * @param resource
     *            the resource binding
     */
    
    public EJBRefs( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    public IBindingEJBRef getBindingEjbRef()
    {
        // Locking on root() rather than this makes every element of the same model tree share one
        // monitor.
        synchronized( root() )
        {
            if( this.bindingEjbRef == null )
            {
                // A forced refresh always assigns the handle, so the dereference below cannot see
                // null.
                refresh( PROP_BINDING_EJB_REF, true );
            }
            
            return this.bindingEjbRef.element();
        }
    }
    
    public Value<String> getJndiName()
    {
        synchronized( root() )
        {
            if( this.jndiName == null )
            {
                refresh( PROP_JNDI_NAME, true );
            }
            
            return this.jndiName;
        }
    }
    
    public void setJndiName( final String value )
    {
        synchronized( root() )
        {
            String val = value;
            
            // An empty string is turned into null, so clearing the field and passing null take the
            // same path.
            if( val != null && val.equals( "" ) )
            {
                val = null;
            }
            
            val = PROP_JNDI_NAME.decodeKeywords( val );
            // Input is run through the same normalization service that refreshProperty applies to
            // values read back, so the comparison below weighs like with like.
            val = service( PROP_JNDI_NAME, ValueNormalizationService.class ).normalize( val );
            // Forced refresh guarantees jndiName is loaded from the current resource before it is
            // dereferenced in the comparison.
            refresh( PROP_JNDI_NAME, true );
            
            // Writing only on a real difference avoids touching the resource and firing events
            // when the value is unchanged.
            if( ! equal( this.jndiName.getText( false ), val ) )
            {
                resource().binding( PROP_JNDI_NAME ).write( val );
                // Unforced refresh suffices because jndiName is now non-null; it re-reads the
                // written value and notifies listeners of the change.
                refresh( PROP_JNDI_NAME, false );
            }
        }
    }
    
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized( root() )
        {
            // Refining maps the property to this element's variant so the identity checks below
            // can match.
            property = property.refine( this );
            
            if( property == PROP_BINDING_EJB_REF )
            {
                if( this.bindingEjbRef == null )
                {
                    // Without force, a handle that was never loaded stays unloaded, since nothing
                    // can be observing it yet.
                    if( force )
                    {
                        this.bindingEjbRef = new ModelElementHandle<IBindingEJBRef>( this, PROP_BINDING_EJB_REF );
                        this.bindingEjbRef.init();
                        
                        refreshPropertyEnablement( PROP_BINDING_EJB_REF );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_BINDING_EJB_REF );
                    final boolean notified = this.bindingEjbRef.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_BINDING_EJB_REF, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_JNDI_NAME )
            {
                // Same lazy rule as the handle: an unloaded value is only read when the refresh is
                // forced.
                if( this.jndiName != null || force )
                {
                    final Value<String> oldValue = this.jndiName;
                    
                    String val = resource().binding( PROP_JNDI_NAME ).read();
                    // Keywords are encoded after reading, the reverse of decodeKeywords in the
                    // setter.
                    val = service( PROP_JNDI_NAME, ValueNormalizationService.class ).normalize( PROP_JNDI_NAME.encodeKeywords( val ) );
                    
                    this.jndiName = new Value<String>( this, PROP_JNDI_NAME, val );
                    this.jndiName.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_JNDI_NAME );
                    
                    // On the first load there is no previous value, so no listener is notified.
                    if( oldValue != null )
                    {
                        // Keeping the old instance when equal makes the identity test below report
                        // no change and leaves existing holders with the current object.
                        if( this.jndiName.equals( oldValue ) )
                        {
                            this.jndiName = oldValue;
                        }
                        
                        if( this.jndiName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_JNDI_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }

    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_BINDING_EJB_REF )
        {
            return getBindingEjbRef();
        }
        else if( property == PROP_JNDI_NAME )
        {
            return getJndiName();
        }
        
        return super.read( property );
    }

    public void write( ValueProperty property, final Object value )
    {
        // The cast relies on refine returning a ValueProperty when given one.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_JNDI_NAME )
        {
            // A value that is not a String fails this cast with a ClassCastException.
            setJndiName( (String) value );
        }
        else
        {
            super.write( property, value );
        }
    }
}
