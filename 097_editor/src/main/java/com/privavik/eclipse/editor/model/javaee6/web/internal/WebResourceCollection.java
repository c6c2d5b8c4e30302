/*
 * Exposes a web resource collection as three text values (description, id, web resource name) and
 * three element lists (HTTP methods, HTTP method omissions, URL patterns), each bound to the
 * underlying resource. Every getter loads its property lazily through refresh, and refreshProperty
 * then builds or updates the cached Value or list from the resource binding. Only the three text
 * values have setters: each one normalizes its input and writes through the binding only on a real
 * change. The lists are changed through the list objects themselves. read and write dispatch the
 * generic property API to these accessors, and all cached state is guarded by synchronizing on
 * root().
 */
package com.privavik.eclipse.editor.model.javaee6.web.internal;

import com.privavik.eclipse.editor.model.common.IUrlPattern;
import com.privavik.eclipse.editor.model.javaee6.web.IHttpMethod;
import com.privavik.eclipse.editor.model.javaee6.web.IWebResourceCollection;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class WebResourceCollection extends ModelElement
      implements IWebResourceCollection
{    
    /**
     * Each cache stays null until its property is first read. Only refreshProperty assigns these
     * fields, so a null field means the property was never loaded.
     */
    private Value<String> description;
    private ModelElementList<IHttpMethod> httpMethods;
    private ModelElementList<IHttpMethod> httpMethodOmissions;
    private Value<String> id;
    private ModelElementList<IUrlPattern> urlPatterns;
    private Value<String> webResourceName;
    
    public WebResourceCollection(IModelParticle parent,
          ModelProperty parentProperty, Resource resource)
    {
        super( TYPE, parent, parentProperty, resource );
    }

    public WebResourceCollection(Resource resource)
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * If the description is not cached yet, refresh is called with true, which forces
     * refreshProperty to build it from the binding.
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
     * The input passes through the same steps as the other setters: empty becomes null, keywords
     * are decoded, and the value is normalized. It is then compared with the current text before
     * anything is written.
     */
    public void setDescription( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_DESCRIPTION.decodeKeywords( value );
            value = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );
            
            // The refresh ensures the description is loaded, so getText(false) below does not hit
            // a null field when the getter was never called.
            refresh(PROP_DESCRIPTION, true );
            
            // An unchanged value causes no write and no event. After a write, the refresh with
            // false re-reads the binding and notifies listeners, because the field is now
            // non-null.
            if( ! equal( this.description.getText( false ), value ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( value );
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }
    
    /**
     * The lists are created once and then kept. Later refreshes update the same list instance, so
     * callers can hold on to the returned object.
     */
    public ModelElementList<IHttpMethod> getHttpMethods()
    {
        synchronized( root() )
        {
            if( this.httpMethods == null )
            {
                refresh( PROP_HTTP_METHODS, true );
            }
            
            return this.httpMethods;
        }
    }

    /**
     * Loaded lazily in the same way as getHttpMethods, from its own binding.
     */
    public ModelElementList<IHttpMethod> getHttpMethodOmissions()
    {
        synchronized( root() )
        {
            if( this.httpMethodOmissions == null )
            {
                refresh( PROP_HTTP_METHOD_OMISSIONS, true );
            }
            
            return this.httpMethodOmissions;
        }
    }
    
    /**
     * Loaded lazily in the same way as getDescription.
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
     * Follows the same steps as setDescription, using the id property's keyword and normalization
     * services.
     */
    public void setId( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_ID.decodeKeywords( value );
            value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );
            
            refresh(PROP_ID, true );
            
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }
    
    /**
     * Loaded lazily in the same way as the other lists, from the URL patterns binding.
     */
    public ModelElementList<IUrlPattern> getUrlPatterns()
    {
        synchronized( root() )
        {
            if( this.urlPatterns == null )
            {
                refresh( PROP_URL_PATTERNS, true );
            }

            return this.urlPatterns;
        }
    }

    /**
     * Loaded lazily in the same way as getDescription.
     */
    public Value<String> getWebResourceName()
    {
        synchronized( root() )
        {
            if( this.webResourceName == null )
            {
                refresh( PROP_WEB_RESOURCE_NAME, true );
            }

            return this.webResourceName;
        }
    }
    
    /**
     * Follows the same steps as setDescription, using the web resource name's services.
     */
    public void setWebResourceName( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_WEB_RESOURCE_NAME.decodeKeywords( value );
            value = service( PROP_WEB_RESOURCE_NAME,
                                   ValueNormalizationService.class ).normalize( value );
            
            refresh( PROP_WEB_RESOURCE_NAME, true );
            
            if( ! equal( this.webResourceName.getText( false ), value ) )
            {
                resource().binding( PROP_WEB_RESOURCE_NAME ).write( value );
                refresh( PROP_WEB_RESOURCE_NAME, false );
            }
        }
    }

    /**
     * The unchecked warning comes from building each ModelElementList with a raw constructor.
     */
    @SuppressWarnings("unchecked")
    protected void refreshProperty(ModelProperty property, boolean afterResourceChangeEvent)
    {
        synchronized( root() )
        {
            property = property.refine( this );
        
            if( property == PROP_DESCRIPTION )
            {
                // A value that was never read is not loaded unless this refresh follows a resource
                // change. Unused properties therefore cost no reads.
                if( this.description != null || afterResourceChangeEvent )
                {
                    final Value<String> oldValue = this.description;
                    final String val = resource().binding( PROP_DESCRIPTION ).read();
                    this.description = new Value<String>( this, PROP_DESCRIPTION,
                                                          service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    this.description.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    // A null old value means this is the first load, which sends no notification.
                    if( oldValue != null )
                    {
                        // Keeping the old instance when the contents are equal lets the identity
                        // test below tell a real change from a plain re-read. Listeners hear about
                        // it only if the text differs or enablement changed.
                        if( this.description.equals( oldValue ) )
                        {
                            this.description = oldValue;
                        }
                        
                        if( this.description != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_HTTP_METHODS )
            {
                // An unloaded list is created only when afterResourceChangeEvent is true, as it is
                // from the getter. Otherwise it stays null until first requested.
                if( this.httpMethods == null )
                {
                    if( afterResourceChangeEvent )
                    {
                        this.httpMethods = new ModelElementList( this, PROP_HTTP_METHODS );
                        final ListBindingImpl binding = resource().binding( PROP_HTTP_METHODS );
                        this.httpMethods.init( binding );
                        
                        // The enablement result is ignored at creation, because no listener could
                        // have seen the list before this point.
                        refreshPropertyEnablement( PROP_HTTP_METHODS ); 
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HTTP_METHODS );
                    
                    // The list's own refresh reports whether it already notified listeners. A
                    // separate enablement event is sent only when it did not, so listeners never
                    // get two events for one refresh.
                    final boolean notified = this.httpMethods.refresh();
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_HTTP_METHODS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_HTTP_METHOD_OMISSIONS )
            {
                // Same create-or-refresh logic as the HTTP methods list, for the omissions
                // binding.
                if( this.httpMethodOmissions == null )
                {
                    if( afterResourceChangeEvent )
                    {
                        this.httpMethodOmissions = new ModelElementList( this, PROP_HTTP_METHOD_OMISSIONS );
                        final ListBindingImpl binding = resource().binding( PROP_HTTP_METHOD_OMISSIONS );
                        this.httpMethodOmissions.init( binding );
                        
                        refreshPropertyEnablement( PROP_HTTP_METHOD_OMISSIONS ); 
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_HTTP_METHOD_OMISSIONS );
                    
                    final boolean notified = this.httpMethodOmissions.refresh();
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_HTTP_METHOD_OMISSIONS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // Same value refresh as description, applied to id.
                if( this.id != null || afterResourceChangeEvent )
                {
                    final Value<String> oldValue = this.id;
                    final String val = resource().binding( PROP_ID ).read();
                    this.id = new Value<String>( this, PROP_ID,
                                                 service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.id.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    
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
            else if( property == PROP_URL_PATTERNS )
            {
                // Same create-or-refresh logic as the HTTP methods list, for URL patterns.
                if( this.urlPatterns == null )
                {
                    if( afterResourceChangeEvent )
                    {
                        this.urlPatterns = new ModelElementList( this, PROP_URL_PATTERNS );
                        final ListBindingImpl binding = resource().binding( PROP_URL_PATTERNS );
                        this.urlPatterns.init( binding );
                        
                        refreshPropertyEnablement( PROP_URL_PATTERNS ); 
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_URL_PATTERNS );
                    
                    final boolean notified = this.urlPatterns.refresh();
                    
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_URL_PATTERNS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_WEB_RESOURCE_NAME )
            {
                // Same value refresh as description, applied to the web resource name.
                if( this.webResourceName != null || afterResourceChangeEvent )
                {
                    final Value<String> oldValue = this.webResourceName;
                    final String val = resource().binding( PROP_WEB_RESOURCE_NAME ).read();
                    this.webResourceName = new Value<String>( this, PROP_WEB_RESOURCE_NAME,
                                                                        service( PROP_WEB_RESOURCE_NAME,
                                                                                 ValueNormalizationService.class ).normalize( PROP_WEB_RESOURCE_NAME.encodeKeywords( val ) ) );
                    this.webResourceName.init();
                    
                    final EnablementRefreshResult enablementRefreshResult
                                                                                        = refreshPropertyEnablement( PROP_WEB_RESOURCE_NAME );
                    
                    if( oldValue != null )
                    {
                        if( this.webResourceName.equals( oldValue ) )
                        {
                            this.webResourceName = oldValue;
                        }
                        
                        if( this.webResourceName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_WEB_RESOURCE_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }

    /**
     * The property is refined before the identity comparisons, so a refined variant of one of
     * these properties still maps to its getter. Any other property falls through to the
     * superclass.
     */
    public Object read(ModelProperty property)
    {
        property = property.refine( this );
        
        if( property == PROP_DESCRIPTION )
        {
            return getDescription();
        }
        else if( property == PROP_HTTP_METHODS )
        {
            return getHttpMethods();
        }
        else if( property == PROP_HTTP_METHOD_OMISSIONS )
        {
            return getHttpMethodOmissions();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_URL_PATTERNS )
        {
            return getUrlPatterns();
        }
        else if( property == PROP_WEB_RESOURCE_NAME )
        {
            return getWebResourceName();
        }
        
        return super.read( property );
    }

    /**
     * Only the three text properties are handled here, and each value is cast to String, so a
     * non-String value fails with a ClassCastException. A null value is passed on and clears the
     * property.
     */
    public void write(ValueProperty property, Object value)
    {
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_DESCRIPTION )
        {
            setDescription( (String) value );
            return;
        }
        else if( property == PROP_ID )
        {
            setId( (String) value );
            return;
        }
        else if( property == PROP_WEB_RESOURCE_NAME )
        {
            setWebResourceName( (String) value );
            return;
        }
        
        // List properties and any unknown property are not matched above and reach the superclass
        // unchanged.
        super.write( property, value );
    }
}
