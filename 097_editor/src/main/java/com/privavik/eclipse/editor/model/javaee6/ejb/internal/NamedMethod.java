/*
 * Mirrors a named-method element of a resource as model data: the id and method name as text
 * values, and the method parameters as a child element behind a handle. Getters load each field
 * lazily through refresh and refreshProperty. Setters normalize the input, skip the write when it
 * matches the stored text, and refresh again after writing so listeners are notified. read and
 * write route generic property access to these methods, all under the lock of root().
 */
package com.privavik.eclipse.editor.model.javaee6.ejb.internal;

import com.privavik.eclipse.editor.model.common.ejb.IMethodParams;
import com.privavik.eclipse.editor.model.javaee6.ejb.INamedMethod;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class NamedMethod

    extends ModelElement
    
    implements INamedMethod
    
{
    /**
     * Null until first accessed; refreshProperty leaves a null value field alone unless a load is
     * demanded.
     */
    private Value<String> id;
    private Value<String> methodName;
    private ModelElementHandle<IMethodParams> methodParams;
    
    /**
     * Creates the element as a child reached from parent through parentProperty.
     */
    public NamedMethod( final IModelParticle parent,
                        final ModelProperty parentProperty,
                        final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Creates an element with no parent, backed directly by the given resource.
     */
    public NamedMethod( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Loads the id on the first call and returns the cached Value afterward.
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
    
    public void setId( String newValue )
    {
        synchronized( root() )
        {
            // "" becomes null, so both inputs follow one path through decoding and normalization.
            if( newValue != null && newValue.equals( "" ) )
            {
                newValue = null;
            }
            
            newValue = PROP_ID.decodeKeywords( newValue );
            newValue = service( PROP_ID, ValueNormalizationService.class ).normalize( newValue );
        
            // Guarantees this.id exists before getText is called; on a never-read field that call
            // would otherwise throw a NullPointerException.
            refresh( PROP_ID, true );
            
            // The resource is written only on a real difference: stored "foo" with input "foo"
            // touches neither the resource nor the listeners. After a write, refresh with false
            // rebuilds the loaded value and notifies.
            if( ! equal( this.id.getText( false ), newValue ) )
            {
                resource().binding( PROP_ID ).write( newValue );
                refresh( PROP_ID, false );
            }
        }
    }
    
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
     * Same flow as setId, applied to the method name binding.
     */
    public void setMethodName( String newValue )
    {
        synchronized( root() )
        {
            if( newValue != null && newValue.equals( "" ) )
            {
                newValue = null;
            }
            
            newValue = PROP_METHOD_NAME.decodeKeywords( newValue );
            newValue = service( PROP_METHOD_NAME, ValueNormalizationService.class ).normalize( newValue );
        
            refresh( PROP_METHOD_NAME, true );
            
            if( ! equal( this.methodName.getText( false ), newValue ) )
            {
                resource().binding( PROP_METHOD_NAME ).write( newValue );
                refresh( PROP_METHOD_NAME, false );
            }
        }
    }
    
    /**
     * Unlike the text getters, returns the element held by the handle rather than the handle, so
     * callers get the parameters object directly.
     */
    public IMethodParams getMethodParams()
    {
        synchronized( root() )
        {
            if( this.methodParams == null )
            {
                refresh( PROP_METHOD_PARAMS, true );
            }
        
            return this.methodParams.element();
        }
    }
    
    /**
     * Re-reads one property. With enclosing false, only properties that were already loaded are
     * updated.
     */
    protected void refreshProperty( ModelProperty property, final boolean enclosing )
    {
        synchronized( root() )
        {
            property = property.refine( this );
        
            if( property == PROP_ID )
            {
                if( this.id != null || enclosing )
                {
                    // Kept so that unchanged content can reuse the previous instance and so the
                    // first load, where this is null, sends no event.
                    final Value<String> oldValue = this.id;
                    final String val = resource().binding( PROP_ID ).read();
                    this.id = new Value<String>
                    ( 
                        this, PROP_ID, 
                        service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) 
                    );
                    this.id.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
                    if( oldValue != null )
                    {
                        // Equal content restores the previous Value, so the identity test below
                        // notifies only when the text changed or enablement changed.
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
            else if( property == PROP_METHOD_NAME )
            {
                if( this.methodName != null || enclosing )
                {
                    final Value<String> oldValue = this.methodName;
                    final String val = resource().binding( PROP_METHOD_NAME ).read();
                    this.methodName = new Value<String>
                    ( 
                        this, PROP_METHOD_NAME, 
                        service( PROP_METHOD_NAME, ValueNormalizationService.class ).normalize( PROP_METHOD_NAME.encodeKeywords( val ) ) 
                    );
                    this.methodName.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_METHOD_NAME );
                    
                    if( oldValue != null )
                    {
                        if( this.methodName.equals( oldValue ) )
                        {
                            this.methodName = oldValue;
                        }
                        
                        if( this.methodName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_METHOD_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_METHOD_PARAMS )
            {
                // The handle is created once on demand. Later refreshes let it update itself and
                // add an event only when it sent none and enablement changed.
                if( this.methodParams == null )
                {
                    if( enclosing )
                    {
                        this.methodParams = new ModelElementHandle<IMethodParams>( this, PROP_METHOD_PARAMS );
                        this.methodParams.init();
                        refreshPropertyEnablement( PROP_METHOD_PARAMS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_METHOD_PARAMS );
                    final boolean notified = this.methodParams.refresh();
                    
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_METHOD_PARAMS, enablementRefreshResult );
                    }
                }
            }
        }
    }
    
    /**
     * Returns the Values for id and method name and, for PROP_METHOD_PARAMS, the parameters
     * element rather than its handle; other properties go to the superclass.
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
     * Handles only the two text properties; method params is not a value property here and falls
     * through to the superclass.
     */
    @Override
    public void write( ValueProperty property, final Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_ID )
        {
            setId( (String) value );
        }
        else if( property == PROP_METHOD_NAME )
        {
            setMethodName( (String) value );
        }
        else
        {
            super.write( property, value );
        }
    }
}
