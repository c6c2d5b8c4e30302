/*
 * Holds one HTTP method value for an element whose text is stored in a Resource binding. The
 * getter builds and caches a Value on first use through refresh. The setters clean up the text and
 * write it to the binding only when it differs from the current value. They then refresh again, so
 * refreshProperty rebuilds the cached Value and notifies listeners. Each access locks on root(),
 * and read/write send the generic property calls to the typed accessors.
 */
package com.privavik.eclipse.editor.model.j2ee14.web.internal;

import com.privavik.eclipse.editor.model.j2ee14.web.HttpMethodType;
import com.privavik.eclipse.editor.model.j2ee14.web.IHttpMethod;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

public final class HttpMethod
    
    extends ModelElement
    implements IHttpMethod
    
{
    /**
     * Cached typed value. It stays null until the first getter call or recursive refresh, and
     * refreshProperty replaces it each time the binding is reread.
     */
    private Value<HttpMethodType> httpMethod;
    
    /**
     * Used when the element sits under a parent element's property. The root-only constructor
     * below passes nulls for both instead.
     */
    public HttpMethod( final IModelParticle parent,
                       final ModelProperty parentProperty, 
                       final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    public HttpMethod( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    public Value<HttpMethodType> getHttpMethod()
    {
        // Locks the tree root, so this element and others in the same tree share one monitor for
        // reads, writes and refreshes.
        synchronized( root() )
        {
            if( this.httpMethod == null )
            {
                // Recursive must be true here, because refreshProperty skips a null cache unless
                // recursive is set.
                refresh( PROP_HTTP_METHOD, true );
            }
            
            return this.httpMethod;
        }
    }
    
    public void setHttpMethod( String httpMethod )
    {
        synchronized( root() )
        {
            // An empty string is treated like null. Setting "" therefore goes down the same path
            // as clearing the value.
            if( httpMethod != null && httpMethod.equals( "" ) )
            {
                httpMethod = null;
            }
            
            // Undoes the encodeKeywords step that refreshProperty applies on read, so the input is
            // normalized the same way as the stored text.
            httpMethod = PROP_HTTP_METHOD.decodeKeywords( httpMethod );
            
            httpMethod 
                = service( PROP_HTTP_METHOD, ValueNormalizationService.class )
                      .normalize( httpMethod );
            
            // Refreshes first so the cache matches the binding before the comparison. The
            // recursive flag also ensures this.httpMethod is not null on the next line.
            refresh( PROP_HTTP_METHOD, true );
            
            // Writes only when the text really changes. For example, setting "GET" while the
            // binding already holds "GET" skips the write and any notification.
            if( ! equal( this.httpMethod.getText( false ), httpMethod ) )
            {
                resource().binding( PROP_HTTP_METHOD ).write( httpMethod );
                // Rereads the value just written. The cache already exists, so a non-recursive
                // refresh is enough, and it fires the change notification.
                refresh( PROP_HTTP_METHOD, false );
            }
        }
    }
    
    /**
     * Converts the enum to text with the property's serialization service and hands it to the
     * String setter. Null clears the value.
     */
    public void setHttpMethod( final HttpMethodType value )
    {
        setHttpMethod
        ( 
            value == null 
                ? null 
                : service( PROP_HTTP_METHOD, ValueSerializationService.class )
                    .encode( value )
        );
    }
    
    protected void refreshProperty( ModelProperty property, boolean recursive )
    {
        synchronized( root() )
        {
            property = property.refine( this );
                
            // A value that was never read has no cache, so it is rebuilt only when the refresh is
            // recursive.
            if( property == PROP_HTTP_METHOD && ( this.httpMethod != null || recursive ) )
            {
                final Value<HttpMethodType> oldValue = this.httpMethod;
                final String val = resource().binding( PROP_HTTP_METHOD ).read();
                
                this.httpMethod 
                    = new Value<HttpMethodType>
                    (
                        this, 
                        PROP_HTTP_METHOD, 
                        service( PROP_HTTP_METHOD, ValueNormalizationService.class )
                            .normalize( PROP_HTTP_METHOD.encodeKeywords( val ) )
                    );
                
                this.httpMethod.init();
                
                final EnablementRefreshResult enablementRefreshResult 
                    = refreshPropertyEnablement( PROP_HTTP_METHOD );
                
                // A null old value means this is the first load, so no listeners are told.
                if( oldValue != null )
                {
                    if( this.httpMethod.equals( oldValue ) )
                    {
                        // Keeps the old instance when the contents are equal. The identity check
                        // below then sees no change.
                        this.httpMethod = oldValue;
                    }
                    
                    if( this.httpMethod != oldValue || enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_HTTP_METHOD, enablementRefreshResult );
                    }
                }
            }
        }
    }

    public Object read( ModelProperty property )
    {
        property = property.refine( this );
        
        if( property == PROP_HTTP_METHOD )
        {
            return getHttpMethod();
        }
        
        return super.read( property );
    }

    public void write( ValueProperty property, Object value )
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_HTTP_METHOD )
        {
            // Any value that is not a String, including null, goes to the enum setter. A value of
            // some other type would fail the cast with a ClassCastException.
            if( value instanceof String == false )
            {
                setHttpMethod( (HttpMethodType) value );
            }
            else
            {
                setHttpMethod( (String) value );
            }
        }
        else
        {
            super.write( property, value );
        }
    }

}
