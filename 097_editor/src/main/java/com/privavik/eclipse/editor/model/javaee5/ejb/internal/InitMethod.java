/*
 * A model element with five properties: two nested named-method elements reached through handles,
 * and three string values, of which only the id has a setter. Each getter that finds its field
 * null calls refresh with notify true and then returns the field, relying on refreshProperty to
 * create it. refreshProperty reads the resource binding, builds or refreshes the field and decides
 * whether listeners hear about it. setId writes through the same binding and refreshes again, so
 * the cached value follows the resource. Every method that touches the fields locks root(), so all
 * elements of one tree share a single lock.
 */
package com.privavik.eclipse.editor.model.javaee5.ejb.internal;

import com.privavik.eclipse.editor.model.javaee5.ejb.IInitMethod;
import com.privavik.eclipse.editor.model.javaee5.ejb.INamedMethod;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class InitMethod extends ModelElement implements IInitMethod
{
    /**
     * Handles to the nested elements are null until first read, because refreshProperty creates a
     * handle only on a notifying refresh.
     */
    private ModelElementHandle<INamedMethod> beanMethod;
    private ModelElementHandle<INamedMethod> createMethod;
    /**
     * Cached string values are null until first read, and refreshProperty skips a null value
     * unless notify is true, so refreshes before the first read do no work.
     */
    private Value<String> id;
    private Value<String> label1;
    private Value<String> label2;
    
    public InitMethod( final IModelParticle parent, final ModelProperty parentProperty,
                       final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Builds an element with no parent and no parent property over the given resource.
     */
    public InitMethod( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Builds the handle on the first call, then returns the element it currently points at, all
     * under the root lock.
     */
    public INamedMethod getBeanMethod()
    {
        synchronized( root() )
        {
            if( this.beanMethod == null )
            {
                refresh( PROP_BEAN_METHOD, true );
            }
            
            return this.beanMethod.element();
        }
    }
    
    public INamedMethod getCreateMethod()
    {
        synchronized( root() )
        {
            if( this.createMethod == null )
            {
                refresh( PROP_CREATE_METHOD, true );
            }
            
            return this.createMethod.element();
        }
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
    
    /**
     * The sequence is to turn the input into stored form, load the current value, compare, write
     * only on a difference, and then reload.
     */
    public void setId( String id )
    {
        synchronized( root() )
        {
            // An empty string counts as no value, so both "" and null remove the id.
            if( id != null && id.equals( "" ) )
            {
                id = null;
            }
            
            // Input is decoded and then normalized, the reverse of the encode step in
            // refreshProperty, so the comparison below sets like against like.
            id = PROP_ID.decodeKeywords( id );
            id = service( PROP_ID, ValueNormalizationService.class ).normalize( id );
            
            // Ensures this.id is loaded, so the comparison below never dereferences a null field.
            refresh( PROP_ID, true );
            
            // If the resource holds "a", setting "a" writes nothing and fires no event, while
            // setting "" becomes null, differs from "a" and is written.
            if( ! equal( this.id.getText( false ), id ) )
            {
                resource().binding( PROP_ID ).write( id );
                // Notify false still rebuilds here because this.id is already non-null, so the
                // written text is read back and the change reaches listeners.
                refresh( PROP_ID, false );
            }
        }
    }

    /**
     * Read-only value, lazily loaded the same way as the id.
     */
    public Value<String> getLabel1()
    {
        synchronized( root() )
        {
            if( this.label1 == null )
            {
                refresh( PROP_LABEL1, true );
            }
            
            return this.label1;
        }
    }
    
    public Value<String> getLabel2()
    {
        synchronized( root() )
        {
            if( this.label2 == null )
            {
                refresh( PROP_LABEL2, true );
            }
            
            return this.label2;
        }
    }
    
    protected void refreshProperty( ModelProperty property, boolean notify )
    {
        synchronized( root() )
        {
            // The property is refined for this element first, then matched by identity against the
            // constants, so unmatched properties fall through silently.
            property = property.refine( this );
            
            if( property == PROP_BEAN_METHOD )
            {
                // The handle is first created only on a notifying refresh, and that creation
                // raises no event of its own.
                if( this.beanMethod == null )
                {
                    if( notify )
                    {
                        this.beanMethod = new ModelElementHandle<INamedMethod>( this, PROP_BEAN_METHOD );
                        this.beanMethod.init();
                        
                        refreshPropertyEnablement( PROP_BEAN_METHOD );
                    }
                }
                else
                {
                    // Enablement is recomputed before the handle refreshes, and this method sends
                    // the event itself only when the handle reports no refresh but enablement
                    // changed, so the two are not both reported from here.
                    final EnablementRefreshResult enablementRefreshResult
                        = refreshPropertyEnablement( PROP_BEAN_METHOD );
                    
                    final boolean refreshed = this.beanMethod.refresh();
                    
                    if( ! refreshed && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_BEAN_METHOD, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_CREATE_METHOD )
            {
                if( this.createMethod == null )
                {
                    if( notify )
                    {
                        this.createMethod = new ModelElementHandle<INamedMethod>( this, PROP_CREATE_METHOD );
                        this.createMethod.init();
                        
                        refreshPropertyEnablement( PROP_CREATE_METHOD );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult
                        = refreshPropertyEnablement( PROP_CREATE_METHOD );
                    
                    final boolean refreshed = this.createMethod.refresh();
                    
                    if( ! refreshed && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_CREATE_METHOD, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // The value is rebuilt if it was already loaded or if the caller asked for notify.
                if( this.id != null || notify )
                {
                    final Value<String> originalValue = this.id;
                    
                    // Raw text from the resource is keyword-encoded and then normalized before it
                    // is wrapped in a Value.
                    String raw = (String) resource().binding( PROP_ID ).read();
                    raw = PROP_ID.encodeKeywords( raw );
                    this.id = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( raw ) );
                    this.id.init();
                    
                    final EnablementRefreshResult enablementRefreshResult
                        = refreshPropertyEnablement( PROP_ID );
                    
                    // A first load raises no event, since there was no earlier value to change.
                    if( originalValue != null )
                    {
                        // An equal new value is dropped in favour of the old instance, so the
                        // identity test below fires only on a real change or an enablement change;
                        // rereading "x" over "x" keeps the old object and stays silent.
                        if( this.id.equals( originalValue ) )
                        {
                            this.id = originalValue;
                        }
                        
                        if( this.id != originalValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LABEL1 )
            {
                if( this.label1 != null || notify )
                {
                    final Value<String> originalValue = this.label1;
                    
                    String raw = (String) resource().binding( PROP_LABEL1 ).read();
                    raw = PROP_LABEL1.encodeKeywords( raw );
                    this.label1 = new Value<String>( this, PROP_LABEL1, service( PROP_LABEL1, ValueNormalizationService.class ).normalize( raw ) );
                    this.label1.init();
                    
                    final EnablementRefreshResult enablementRefreshResult
                        = refreshPropertyEnablement( PROP_LABEL1 );
                    
                    if( originalValue != null )
                    {
                        if( this.label1.equals( originalValue ) )
                        {
                            this.label1 = originalValue;
                        }
                        
                        if( this.label1 != originalValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_LABEL1, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_LABEL2 )
            {
                if( this.label2 != null || notify )
                {
                    final Value<String> originalValue = this.label2;
                    
                    String raw = (String) resource().binding( PROP_LABEL2 ).read();
                    raw = PROP_LABEL2.encodeKeywords( raw );
                    this.label2 = new Value<String>( this, PROP_LABEL2, service( PROP_LABEL2, ValueNormalizationService.class ).normalize( raw ) );
                    this.label2.init();
                    
                    final EnablementRefreshResult enablementRefreshResult
                        = refreshPropertyEnablement( PROP_LABEL2 );
                    
                    if( originalValue != null )
                    {
                        if( this.label2.equals( originalValue ) )
                        {
                            this.label2 = originalValue;
                        }
                        
                        if( this.label2 != originalValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_LABEL2, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }

    /**
     * Each known property goes through its getter, so generic reads get the same lazy loading and
     * locking, and any other property goes to the superclass.
     */
    @Override
    public Object read( ModelProperty property )
    {
        property = property.refine( this );

        if( property == PROP_BEAN_METHOD )
        {
            return getBeanMethod();
        }
        else if( property == PROP_CREATE_METHOD )
        {
            return getCreateMethod();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_LABEL1 )
        {
            return getLabel1();
        }
        else if( property == PROP_LABEL2 )
        {
            return getLabel2();
        }
        
        return super.read( property );
    }
    
    /**
     * Only the id is handled here; label1 and label2 have no setter in this class and go to the
     * superclass like any other property.
     */
    @Override
    public void write( ValueProperty property, Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_ID )
        {
            setId( (String) value );
        }
        else
        {
            super.write( property, value );
        }
    }
}
