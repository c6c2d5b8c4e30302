/*
 * Backs a web resource collection model element: description, id and web resource name as text
 * values, plus lists of HTTP methods and URL patterns, each mirrored from the element's Resource
 * bindings. Every getter and setter locks on root() and creates its property lazily, by forcing a
 * refresh the first time it is asked for. Setters turn empty strings into null, decode and
 * normalize the text, and write only when it differs from what the binding holds. They then
 * refresh without force so listeners hear of the change. refreshProperty rebuilds text values or
 * refreshes lists, and read and write route generic property access to the typed members.
 */
package com.privavik.eclipse.editor.model.javaee5.web.internal;

import com.privavik.eclipse.editor.model.common.IUrlPattern;
import com.privavik.eclipse.editor.model.javaee5.web.IHttpMethod;
import com.privavik.eclipse.editor.model.javaee5.web.IWebResourceCollection;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class WebResourceCollection extends ModelElement implements IWebResourceCollection
{
    /**
     * Each field stays null until its getter is first called; refreshProperty builds a null text
     * value or creates a null list only when forced.
     */
    private Value<String> description;
    private ModelElementList<IHttpMethod> httpMethods;
    private Value<String> id;
    private ModelElementList<IUrlPattern> urlPatterns;
    private Value<String> webResourceName;
    
    /**
     * Nested form, for an element under a parent property; the Resource provides every binding
     * read below.
     */
    public WebResourceCollection( final IModelParticle parent,
                                  final ModelProperty parentProperty,
                                  final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Root form, with no parent or parent property.
     */
    public WebResourceCollection( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    public Value<String> getDescription()
    {
        synchronized( root() )
        {
            if( this.description == null )
            {
                // The forced refresh builds the description from its binding on first use.
                refresh( PROP_DESCRIPTION, true );
            }

            return this.description;
        }
    }
    
    public void setDescription( String value )
    {
        synchronized( root() )
        {
            // "" becomes null, so clearing the text removes the description instead of storing an
            // empty string.
            if( value != null && value.equals( "" ) ) //$NON-NLS-1$
            {
                value = null;
            }
            
            value = PROP_DESCRIPTION.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_DESCRIPTION, ValueNormalizationService.class ) ).normalize( value );
            
            // Refresh first so the comparison uses the bound text as it is now.
            refresh( PROP_DESCRIPTION, true );
            
            // Setting the description to its current text writes nothing and fires no event; a
            // different text is written, then the unforced refresh rebuilds the Value and
            // notifies.
            if( ! equal( this.description.getText( false ), value ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( value );

                refresh( PROP_DESCRIPTION, false );
            }
        }
    }

    public ModelElementList<IHttpMethod> getHttpMethods()
    {
        synchronized( root() )
        {
            if( this.httpMethods == null )
            {
                // A forced refresh creates the list once and ties it to its binding; afterwards
                // the same list object is returned and only refreshed in place.
                refresh( PROP_HTTP_METHODS, true );
            }

            return this.httpMethods;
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
    
    public void setId( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) //$NON-NLS-1$
            {
                value = null;
            }
            
            value = PROP_ID.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_ID, ValueNormalizationService.class ) ).normalize( value );
            
            // Same sequence as setDescription, applied to the id binding.
            refresh( PROP_ID, true );
            
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );

                refresh( PROP_ID, false );
            }
        }
    }

    public ModelElementList<IUrlPattern> getUrlPatterns()
    {
        synchronized( root() )
        {
            if( this.urlPatterns == null )
            {
                // URL patterns use the same create-once rule as the HTTP methods.
                refresh( PROP_URL_PATTERNS, true );
            }

            return this.urlPatterns;
        }
    }
    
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
    
    public void setWebResourceName( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) ) //$NON-NLS-1$
            {
                value = null;
            }
            
            value = PROP_WEB_RESOURCE_NAME.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_WEB_RESOURCE_NAME, ValueNormalizationService.class ) ).normalize( value );
            
            // Refresh before comparing, as in the other setters; without it this.webResourceName
            // could still be null on a first call.
            refresh( PROP_WEB_RESOURCE_NAME, true );
            
            if( ! equal( this.webResourceName.getText( false ), value ) )
            {
                resource().binding( PROP_WEB_RESOURCE_NAME ).write( value );

                refresh( PROP_WEB_RESOURCE_NAME, false );
            }
        }
    }
    
    @Override
    protected void refreshProperty(ModelProperty _property, boolean force)
    {
        synchronized (this.root()) {
        	// The property constants are compared by reference, so the incoming property is
        	// refined for this element before the branches.
        	ModelProperty property = _property.refine(this);
            if (property == PROP_DESCRIPTION) {
                // A text value is rebuilt only when it was already loaded or the caller forces it.
                if(this.description != null || force) {
                    Value<String> oldValue = this.description;
                    String val = ((String)resource().binding(PROP_DESCRIPTION).read());
                    // Bound text is keyword-encoded and then normalized, mirroring decode then
                    // normalize in the setters.
                    this.description = new Value<String>(this, PROP_DESCRIPTION, ((ValueNormalizationService)service(PROP_DESCRIPTION, ValueNormalizationService.class)).normalize(PROP_DESCRIPTION.encodeKeywords(val)));
                    this.description.init();
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_DESCRIPTION);
                    // oldValue is null only on the first load, which sends no notification.
                    if(oldValue != null) {
                        // An equal rebuilt Value is swapped back for the old instance, so the
                        // reference check below reports only real text changes or an enablement
                        // change.
                        if(this.description.equals(oldValue))
                            this.description = oldValue;
                        if(this.description != oldValue || enablementRefreshResult.changed())
                            notifyPropertyChangeListeners(PROP_DESCRIPTION, enablementRefreshResult);
                    }
                }
            } else if (property == PROP_HTTP_METHODS) {
                // An unforced refresh of a list nobody has asked for does nothing; when forced,
                // the list is created, bound and its enablement computed, without notifying.
                if(this.httpMethods == null) {
                    if(force) {
                        this.httpMethods = new ModelElementList<IHttpMethod>(this, PROP_HTTP_METHODS);
                        ListBindingImpl binding = resource().binding(PROP_HTTP_METHODS);
                        this.httpMethods.init(binding);
                        refreshPropertyEnablement(PROP_HTTP_METHODS);
                    }
                } else {
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_HTTP_METHODS);
                    // The list's own refresh reports whether it already notified listeners; the
                    // element notifies only when it did not and enablement changed, avoiding a
                    // second event.
                    boolean notified = this.httpMethods.refresh();
                    if(!notified && enablementRefreshResult.changed())
                        notifyPropertyChangeListeners(PROP_HTTP_METHODS, enablementRefreshResult);
                }
            } else if (property == PROP_ID) {
                if(this.id != null || force) {
                    Value<String> oldValue = this.id;
                    String val = ((String)resource().binding(PROP_ID).read());
                    this.id = new Value<String>(this, PROP_ID, ((ValueNormalizationService)service(PROP_ID, ValueNormalizationService.class)).normalize(PROP_ID.encodeKeywords(val)));
                    this.id.init();
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ID);
                    if(oldValue != null) {
                        if(this.id.equals(oldValue))
                            this.id = oldValue;
                        if(this.id != oldValue || enablementRefreshResult.changed())
                            notifyPropertyChangeListeners(PROP_ID, enablementRefreshResult);
                    }
                }
            } else if (property == PROP_URL_PATTERNS) {
                // URL patterns follow the same create-once, refresh-after rule as the HTTP
                // methods.
                if(this.urlPatterns == null) {
                    if(force) {
                        this.urlPatterns = new ModelElementList<IUrlPattern>(this, PROP_URL_PATTERNS);
                        ListBindingImpl binding = resource().binding(PROP_URL_PATTERNS);
                        this.urlPatterns.init(binding);
                        refreshPropertyEnablement(PROP_URL_PATTERNS);
                    }
                } else {
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_URL_PATTERNS);
                    boolean notified = this.urlPatterns.refresh();
                    if(!notified && enablementRefreshResult.changed())
                        notifyPropertyChangeListeners(PROP_URL_PATTERNS, enablementRefreshResult);
                }
            } else if (property == PROP_WEB_RESOURCE_NAME && (webResourceName != null || force)) {
                Value<String> oldValue = webResourceName;
                String val = ((String)resource().binding(PROP_WEB_RESOURCE_NAME).read());
                webResourceName = new Value<String>(this, PROP_WEB_RESOURCE_NAME, ((ValueNormalizationService)service(PROP_WEB_RESOURCE_NAME, ValueNormalizationService.class)).normalize(PROP_WEB_RESOURCE_NAME.encodeKeywords(val)));
                webResourceName.init();
                EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_WEB_RESOURCE_NAME);
                if(oldValue != null) {
                    if(webResourceName.equals(oldValue))
                        webResourceName = oldValue;
                    if(webResourceName != oldValue || enablementRefreshResult.changed())
                        notifyPropertyChangeListeners(PROP_WEB_RESOURCE_NAME, enablementRefreshResult);
                }
            }
        }
    }

    public Object read(ModelProperty _property) 
    {
        // Each of the five properties maps to its getter, so a generic read also triggers the lazy
        // load.
        ModelProperty property = _property.refine(this);
        if (property == PROP_DESCRIPTION)
            return getDescription();
        if (property == PROP_HTTP_METHODS)
            return getHttpMethods();
        if (property == PROP_ID)
            return getId();
        if (property == PROP_URL_PATTERNS)
            return getUrlPatterns();
        if (property == PROP_WEB_RESOURCE_NAME)
            return getWebResourceName();
        return super.read(property);
    }

	public void write(ValueProperty _property, Object value) {
        // Only the three text properties are set here, each cast to String; the two lists have no
        // setter and anything else falls through to super.write.
        ValueProperty property = (ValueProperty)_property.refine(this);
        if (property == PROP_DESCRIPTION)
        {
            setDescription((String)value);
            return;
        }
        if (property == PROP_ID)
        {
            setId((String)value);
            return;
        }
        if (property == PROP_WEB_RESOURCE_NAME)
        {
            setWebResourceName((String)value);
            return;
        }
        super.write(property, value);
	}

}
