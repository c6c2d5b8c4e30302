/*
 * Holds an async-method model element with two string values, id and method name, and one child
 * handle for method parameters, all backed by a Resource. Getters build their cached fields lazily
 * through refresh with force set, and refreshProperty builds or re-syncs each field and notifies
 * listeners. The two setters normalize their input, write only on a real change, and then refresh
 * without force to pick up the written text. read and write route generic property access to these
 * members, and all access to cached state locks on root().
 */
package com.privavik.eclipse.editor.model.javaee6.ejb.internal;

import com.privavik.eclipse.editor.model.common.ejb.IMethodParams;
import com.privavik.eclipse.editor.model.javaee6.ejb.IAsyncMethod;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * Async Method.
 * 
 */
public final class AsyncMethod extends ModelElement implements IAsyncMethod
{

    /**
     * Construct a new type-safe model element reference that points to an instance of Async Method.
     * 
     * @param parent the parent model element
     * @param parentProperty the parent model property that points to the location of this inside its parent
     * @param resource the resource that provides the data bindings for this model element
     */
    
    public AsyncMethod( final IModelParticle parent,
                        final ModelProperty parentProperty,
                        final Resource resource )
    {
        // Child constructor: places the element under parent at parentProperty, with TYPE as its
        // element type.
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Construct a new root type-safe model element reference that points to an instance of Async Method. The newly
     * constructed model element instance will not have any parent elements.
     * 
     * @param resource the resource that provides the data bindings for this model element
     */
    
    public AsyncMethod( final Resource resource )
    {
        // Root constructor: passes null for both parent and parent property, so the element sits
        // inside no other element.
        super( TYPE, null, null, resource );
    }
    
    /**
     * Null until first requested. Afterwards refreshProperty replaces it only when the refreshed
     * text differs.
     */
    private Value<String> id;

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
            // An empty string becomes null, so setId("") and setId(null) store the same thing.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_ID.decodeKeywords( value );
            
            value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );
            
            // The forced refresh ensures this.id is non-null before getText is called on it below.
            refresh( PROP_ID, true );
            
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                
                refresh( PROP_ID, false );
            }
        }
    }
        
    /**
     * Cached Value for the method name, built and kept the same way as id.
     */
    private Value<String> methodName;

    public Value<String> getMethodName()
    {
        synchronized( root() )
        { 
            if( this.methodName == null )
            {
                refresh( PROP_METHOD_NAME, true );
            }
            
            return this.methodName;
        }
    }
        
    /**
     * Follows the same steps as setId: "" becomes null, keywords are decoded, the value is
     * normalized, and the stored text is compared before anything is written. For example, with no
     * method name stored, setMethodName("") writes nothing and notifies no one.
     */
    public void setMethodName( String value )
    {
        synchronized( root() )
        { 
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_METHOD_NAME.decodeKeywords( value );
            
            value = service( PROP_METHOD_NAME, ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_METHOD_NAME, true );
            
            // Writing only on a difference means re-setting the current name neither touches the
            // resource nor notifies listeners.
            if( ! equal( this.methodName.getText( false ), value ) )
            {
                resource().binding( PROP_METHOD_NAME ).write( value );
                
                // This refresh runs without force because methodName is already built; it re-reads
                // the written text and notifies if it changed.
                refresh( PROP_METHOD_NAME, false );
            }
        }
    }
        
    /**
     * Handle to the single method-parameters child, created on the first getMethodParams call and
     * re-synced on later refreshes.
     */
    private ModelElementHandle<IMethodParams> methodParams;

    public ModelElementHandle<IMethodParams> getMethodParams()
    {
        synchronized( root() )
        { 
            if( this.methodParams == null )
            {
                refresh( PROP_METHOD_PARAMS, true );
            }
            
            return this.methodParams;
        }
    }
        
    /**
     * Builds or re-syncs the cached object for one of three properties. A missing field is built
     * only under force, a built one is always re-synced, and any other property is ignored.
     */
    @SuppressWarnings( "unchecked" )
    
    protected void refreshProperty( ModelProperty property,
                                    boolean force )
    {
        synchronized( root() )
        { 
            // Matching below is by reference, so the property is refined against this element
            // before it is compared with the PROP_ constants.
            property = property.refine( this );
            
            if( property == PROP_ID )
            {            
                // A null id with force false stays null, so an id nobody has requested is not read
                // from the resource.
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    
                    final String val = resource().binding( PROP_ID ).read();
                    
                    this.id = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    
                    this.id.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    // When oldValue is null this is the first build, so no change notification
                    // fires.
                    if( oldValue != null )
                    {
                        if( this.id.equals( oldValue ) )
                        {
                            // Keeping the old instance when contents are equal preserves identity
                            // for holders and makes the next test depend on enablement alone.
                            this.id = oldValue;
                        }
                        
                        if( this.id != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_METHOD_NAME )
            {            
                if( this.methodName != null || force )
                {
                    final Value<String> oldValue = this.methodName;
                    
                    final String val = resource().binding( PROP_METHOD_NAME ).read();
                    
                    // Keywords in the raw binding text are encoded and the text is then
                    // normalized, the same order as for id.
                    this.methodName = new Value<String>( this, PROP_METHOD_NAME, service( PROP_METHOD_NAME, ValueNormalizationService.class ).normalize( PROP_METHOD_NAME.encodeKeywords( val ) ) );
                    
                    this.methodName.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_METHOD_NAME );
                    
                    if( oldValue != null )
                    {
                        if( this.methodName.equals( oldValue ) )
                        {
                            this.methodName = oldValue;
                        }
                        
                        // For example, a name read as "run" and then "runAsync" notifies; "run"
                        // twice with unchanged enablement does not.
                        if( this.methodName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_METHOD_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_METHOD_PARAMS )
            {            
                if( this.methodParams == null )
                {
                    if( force )
                    {                
                        // The handle is initialized without a binding, and the enablement result
                        // is discarded, so the first build notifies no one.
                        this.methodParams = new ModelElementHandle<IMethodParams>( this, PROP_METHOD_PARAMS );
                        this.methodParams.init();
        
                        refreshPropertyEnablement( PROP_METHOD_PARAMS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult 
                        = refreshPropertyEnablement( PROP_METHOD_PARAMS );
                    
                    final boolean notified = this.methodParams.refresh();
                    
                    // The enablement change is reported only if the handle's own refresh did not
                    // already notify, so one refresh gives at most one notification.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_METHOD_PARAMS, enablementRefreshResult );
                    }
                }
            }
        }
    }
    
    /**
     * Returns the same objects the typed getters return, including lazy creation, and defers
     * unknown properties to the superclass.
     */
    @Override
    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_METHOD_NAME )
        {
            return getMethodName();
        }
        else if( property == PROP_METHOD_PARAMS )
        {
            return getMethodParams();
        }
        
        return super.read( property );
    }

    /**
     * Only id and method name are written here; every other value property goes to the superclass.
     * A value that is not a String throws ClassCastException at the cast.
     */
    @Override
    public void write( final ValueProperty property, final Object value )
    {
        final ValueProperty prop = (ValueProperty) property.refine( this );
        
        if( prop == PROP_ID )
        {
            setId( (String) value );
        }
        else if( prop == PROP_METHOD_NAME )
        {
            setMethodName( (String) value );
        }
        else
        {
            super.write( prop, value );
        }
    }

}
