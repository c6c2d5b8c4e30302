/*
 * Backs a servlet mapping model element: an id and a servlet name held as text values, plus a list
 * of URL patterns, all read from and written through the element's Resource bindings. Getters
 * build each property lazily by forcing a refresh on first use. Setters clean up the text, write
 * it only when it differs from what the binding holds, then refresh again. refreshProperty
 * rebuilds a property from its binding and notifies listeners, all under the root() lock so one
 * element tree is read and changed by one thread at a time. read and write route generic property
 * access to these typed members.
 */
package com.privavik.eclipse.editor.model.javaee5.web.internal;

import com.privavik.eclipse.editor.model.common.IUrlPattern;
import com.privavik.eclipse.editor.model.javaee5.web.IServletMapping;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class ServletMapping extends ModelElement implements IServletMapping
{
    /**
     * Cached property objects, null until first requested; refreshProperty leaves a null field
     * alone unless the refresh is forced.
     */
    private Value<String> id;
    private Value<String> servletName;
    private ModelElementList<IUrlPattern> urlPatterns;
    
    /**
     * Nested form: parent and parentProperty tie the element into a tree, and the Resource
     * supplies the bindings every property reads and writes.
     */
    public ServletMapping( final IModelParticle parent,
                           final ModelProperty parentProperty,
                           final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Root form, with no parent or parent property.
     */
    public ServletMapping( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    public Value<String> getId()
    {
        // With nothing cached, the forced refresh builds the Value from the binding through
        // refreshProperty; later calls return the cached instance, which refreshProperty replaces
        // when the stored text changes.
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
            // An empty string counts as no value, so setId("") clears the property instead of
            // storing an empty string.
            if( value != null && value.equals( "" ) ) //$NON-NLS-1$
            {
                value = null;
            }
            
            value = PROP_ID.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_ID, ValueNormalizationService.class ) ).normalize( value );
            
            // The forced refresh makes sure this.id exists and mirrors the binding, so the
            // comparison below is made against the stored text rather than a stale cache.
            refresh( PROP_ID, true );
            
            // Setting the same id twice writes only once; after a real write, the unforced refresh
            // rebuilds the Value and fires change listeners.
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );

                refresh( PROP_ID, false );
            }
        }
    }
    
    public Value<String> getServletName()
    {
        synchronized( root() )
        {
            if( this.servletName == null )
            {
                refresh( PROP_SERVLET_NAME, true );
            }

            return this.servletName;
        }
    }
    
    /**
     * Same steps as setId, applied to the servlet name binding.
     */
    public void setServletName( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) //$NON-NLS-1$
            {
                value = null;
            }
            
            value = PROP_SERVLET_NAME.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_SERVLET_NAME, ValueNormalizationService.class ) ).normalize( value );
            
            refresh( PROP_SERVLET_NAME, true );
            
            if( ! equal( this.servletName.getText( false ), value ) )
            {
                resource().binding( PROP_SERVLET_NAME ).write( value );

                refresh( PROP_SERVLET_NAME, false );
            }
        }
    }
    
    public ModelElementList<IUrlPattern> getUrlPatterns()
    {
        synchronized( root() )
        {
            // The forced refresh creates and binds the list once; the same list instance is kept
            // afterwards and only refreshed in place.
            if( this.urlPatterns == null )
            {
                refresh( PROP_URL_PATTERNS, true );
            }

            return this.urlPatterns;
        }
    }
    
    @Override
    protected void refreshProperty(ModelProperty _property, boolean force)
    {
        synchronized (this.root()) {
        	// The branches compare by reference with this type's property constants, so the
        	// incoming property is refined against this element first.
        	ModelProperty property = _property.refine(this);
            if (property == PROP_ID) {
                // Not loaded and not forced means no one holds the old value, so there is nothing
                // to rebuild.
                if(this.id != null || force) {
                    Value<String> oldValue = this.id;
                    String val = ((String)resource().binding(PROP_ID).read());
                    // Bound text is keyword-encoded and then normalized, the reverse of the
                    // decode-then-normalize order in the setters.
                    this.id = new Value<String>(this, PROP_ID, ((ValueNormalizationService)service(PROP_ID, ValueNormalizationService.class)).normalize(PROP_ID.encodeKeywords(val)));
                    this.id.init();
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ID);
                    // On the first load oldValue is null and no listeners are told.
                    if(oldValue != null) {
                        // An equal rebuilt Value is swapped back for the old instance, so the
                        // reference check below fires only for a real text change or an enablement
                        // change.
                        if(this.id.equals(oldValue))
                            this.id = oldValue;
                        if(this.id != oldValue || enablementRefreshResult.changed())
                            notifyPropertyChangeListeners(PROP_ID, enablementRefreshResult);
                    }
                }
            } else if (property == PROP_SERVLET_NAME) {
                if(this.servletName != null || force) {
                    Value<String> oldValue = this.servletName;
                    String val = ((String)resource().binding(PROP_SERVLET_NAME).read());
                    this.servletName = new Value<String>(this, PROP_SERVLET_NAME, ((ValueNormalizationService)service(PROP_SERVLET_NAME, ValueNormalizationService.class)).normalize(PROP_SERVLET_NAME.encodeKeywords(val)));
                    this.servletName.init();
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_SERVLET_NAME);
                    if(oldValue != null) {
                        if(this.servletName.equals(oldValue))
                            this.servletName = oldValue;
                        if(this.servletName != oldValue || enablementRefreshResult.changed())
                            notifyPropertyChangeListeners(PROP_SERVLET_NAME, enablementRefreshResult);
                    }
                }
            } else if (property == PROP_URL_PATTERNS) {
                // A list that was never requested is created only when forced; an unforced refresh
                // of it does nothing.
                if(this.urlPatterns == null) {
                    if(force) {
                        this.urlPatterns = new ModelElementList<IUrlPattern>(this, PROP_URL_PATTERNS);
                        ListBindingImpl binding = resource().binding(PROP_URL_PATTERNS);
                        this.urlPatterns.init(binding);
                        refreshPropertyEnablement(PROP_URL_PATTERNS);
                    }
                } else {
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_URL_PATTERNS);
                    // The list's refresh reports whether it already notified; the element notifies
                    // only when it did not and enablement changed, so listeners are not told
                    // twice.
                    boolean notified = this.urlPatterns.refresh();
                    if(!notified && enablementRefreshResult.changed())
                        notifyPropertyChangeListeners(PROP_URL_PATTERNS, enablementRefreshResult);
                }
            }
        }
    }

    public Object read(ModelProperty _property) 
    {
        // Properties not matched here fall through to ModelElement.
        ModelProperty property = _property.refine(this);
        if (property == PROP_ID)
            return getId();
        if (property == PROP_SERVLET_NAME)
            return getServletName();
        if (property == PROP_URL_PATTERNS)
            return getUrlPatterns();
        return super.read(property);
    }

	public void write(ValueProperty _property, Object value) {
        // Only the two text properties are set here, each value cast to String, so a non-String
        // value throws ClassCastException; the URL pattern list has no setter and goes to
        // super.write.
        ValueProperty property = (ValueProperty)_property.refine(this);
        if (property == PROP_ID)
        {
            setId((String)value);
            return;
        }
        if (property == PROP_SERVLET_NAME)
        {
            setServletName((String)value);
            return;
        }
        super.write(property, value);
	}

}
