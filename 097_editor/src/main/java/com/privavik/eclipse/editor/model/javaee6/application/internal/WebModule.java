/*
 * Web module entry in the model with four optional string properties: alternative DD, context
 * root, id and uri. Each one is stored in the Resource through its own binding and cached here as
 * a Value that its getter fills on first use. Setters turn empty input into null, decode and
 * normalize it, and write only when it differs from the stored text. refreshProperty then rebuilds
 * the cached Value and fires a change event when the text or its enablement moved. read and write
 * map generic property calls onto the typed methods, and every getter, setter and refresh holds
 * the root() lock.
 */
package com.privavik.eclipse.editor.model.javaee6.application.internal;

import com.privavik.eclipse.editor.model.javaee6.application.IWebModule;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class WebModule extends ModelElement implements IWebModule
{
    /**
     * Per-property caches; null means not yet loaded, and refreshProperty leaves a null field
     * alone unless forced.
     */
    private Value<String> alternativeDd;
    private Value<String> contextRoot;
    private Value<String> id;
    private Value<String> uri;

    public WebModule(final IModelParticle parent, final ModelProperty parentProperty, final Resource resource)
    {
        super(TYPE, parent, parentProperty, resource);
    }

    public WebModule(final Resource resource)
    {
        super(TYPE, null, null, resource);
    }

    public Value<String> getAlternativeDd()
    {
        synchronized(root())
        {
            if(this.alternativeDd == null)
            {
                refresh(PROP_ALTERNATIVE_DD, true);
            }

            return this.alternativeDd;
        }
    }

    public void setAlternativeDd(final String value)
    {
        synchronized(root())
        {
            String localValue = value;

            if(localValue != null && localValue.equals(""))
            {
                localValue = null;
            }

            localValue = PROP_ALTERNATIVE_DD.decodeKeywords(localValue);
            localValue = service(PROP_ALTERNATIVE_DD, ValueNormalizationService.class).normalize(localValue);
            refresh(PROP_ALTERNATIVE_DD, true);

            if(!equal(this.alternativeDd.getText(false), localValue))
            {
                resource().binding(PROP_ALTERNATIVE_DD).write(localValue);
                refresh(PROP_ALTERNATIVE_DD, false);
            }
        }
    }

    /**
     * The first call forces a refresh from the binding; later calls reuse the cached Value until a
     * refresh replaces it.
     */
    public Value<String> getContextRoot()
    {
        synchronized(root())
        {
            if(this.contextRoot == null)
            {
                refresh(PROP_CONTEXT_ROOT, true);
            }

            return this.contextRoot;
        }
    }

    /**
     * Example: setContextRoot("/shop") while the binding holds "/app" writes "/shop", provided
     * normalization leaves both unchanged; the non-forced refresh then rebuilds the Value and
     * notifies listeners because the text differs.
     */
    public void setContextRoot(final String value)
    {
        synchronized(root())
        {
            String localValue = value;

            // Empty input becomes null here, before decoding and normalization.
            if(localValue != null && localValue.equals(""))
            {
                localValue = null;
            }

            localValue = PROP_CONTEXT_ROOT.decodeKeywords(localValue);
            localValue = service(PROP_CONTEXT_ROOT, ValueNormalizationService.class).normalize(localValue);
            // Forcing the refresh guarantees contextRoot is non-null and current before getText is
            // called on it below.
            refresh(PROP_CONTEXT_ROOT, true);

            if(!equal(this.contextRoot.getText(false), localValue))
            {
                // The binding is written only after the comparison found a difference, and the
                // following refresh is not forced because the field is already loaded.
                resource().binding(PROP_CONTEXT_ROOT).write(localValue);
                refresh(PROP_CONTEXT_ROOT, false);
            }
        }
    }

    public Value<String> getId()
    {
        synchronized(root())
        {
            if(this.id == null)
            {
                refresh(PROP_ID, true);
            }

            return this.id;
        }
    }

    public void setId(final String value)
    {
        synchronized(root())
        {
            String localValue = value;

            if(localValue != null && localValue.equals(""))
            {
                localValue = null;
            }

            localValue = PROP_ID.decodeKeywords(localValue);
            localValue = service(PROP_ID, ValueNormalizationService.class).normalize(localValue);
            refresh(PROP_ID, true);

            if(!equal(this.id.getText(false), localValue))
            {
                resource().binding(PROP_ID).write(localValue);
                refresh(PROP_ID, false);
            }
        }
    }

    public Value<String> getUri()
    {
        synchronized(root())
        {
            if(this.uri == null)
            {
                refresh(PROP_URI, true);
            }

            return this.uri;
        }
    }

    public void setUri(final String value)
    {
        synchronized(root())
        {
            String localValue = value;

            if(localValue != null && localValue.equals(""))
            {
                localValue = null;
            }

            localValue = PROP_URI.decodeKeywords(localValue);
            localValue = service(PROP_URI, ValueNormalizationService.class).normalize(localValue);
            refresh(PROP_URI, true);

            if(!equal(this.uri.getText(false), localValue))
            {
                resource().binding(PROP_URI).write(localValue);
                refresh(PROP_URI, false);
            }
        }
    }

    /**
     * Rebuilds one cached Value from its binding. Unloaded properties are skipped unless forced, a
     * first load never notifies, and later loads notify only on a text or enablement change. Any
     * property other than the four handled here is ignored.
     */
    protected void refreshProperty(ModelProperty property, final boolean force)
    {
        synchronized(root())
        {
            property = property.refine(this);

            if(property == PROP_ALTERNATIVE_DD)
            {
                if(this.alternativeDd != null || force)
                {
                    Value<String> newValue = null;
                    final Value<String> oldValue = this.alternativeDd;

                    String val = resource().binding(PROP_ALTERNATIVE_DD).read();

                    newValue = new Value<String>(this, PROP_ALTERNATIVE_DD, service(PROP_ALTERNATIVE_DD, ValueNormalizationService.class).normalize(PROP_ALTERNATIVE_DD.encodeKeywords(val)));

                    this.alternativeDd = newValue;
                    newValue.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ALTERNATIVE_DD);

                    if(oldValue != null)
                    {
                        if(this.alternativeDd.equals(oldValue))
                        {
                            this.alternativeDd = oldValue;
                        }

                        if(this.alternativeDd != oldValue || enablementRefreshResult.changed())
                        {
                            notifyPropertyChangeListeners(PROP_ALTERNATIVE_DD, enablementRefreshResult);
                        }
                    }
                }
            }
            else if(property == PROP_CONTEXT_ROOT)
            {
                // A context root that was never read and is not forced stays unloaded, so no
                // binding read happens.
                if(this.contextRoot != null || force)
                {
                    Value<String> newValue = null;
                    final Value<String> oldValue = this.contextRoot;

                    String val = resource().binding(PROP_CONTEXT_ROOT).read();

                    // The binding text passes through keyword encoding and then the normalization
                    // service before it becomes the new Value.
                    newValue = new Value<String>(this, PROP_CONTEXT_ROOT, service(PROP_CONTEXT_ROOT, ValueNormalizationService.class).normalize(PROP_CONTEXT_ROOT.encodeKeywords(val)));

                    this.contextRoot = newValue;
                    newValue.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_CONTEXT_ROOT);

                    if(oldValue != null)
                    {
                        // An equal rebuilt Value is replaced by the old instance, so the identity
                        // check below means "content changed"; for example, "/app" reread as
                        // "/app" keeps the old object.
                        if(this.contextRoot.equals(oldValue))
                        {
                            this.contextRoot = oldValue;
                        }

                        // An unchanged context root still notifies when only its enablement
                        // changed, and the enablement result is passed on with the event.
                        if(this.contextRoot != oldValue || enablementRefreshResult.changed())
                        {
                            notifyPropertyChangeListeners(PROP_CONTEXT_ROOT, enablementRefreshResult);
                        }
                    }
                }
            }
            else if(property == PROP_ID)
            {
                if(this.id != null || force)
                {
                    Value<String> newValue = null;
                    final Value<String> oldValue = this.id;

                    String val = resource().binding(PROP_ID).read();

                    newValue = new Value<String>(this, PROP_ID, service(PROP_ID, ValueNormalizationService.class).normalize(PROP_ID.encodeKeywords(val)));

                    this.id = newValue;
                    newValue.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ID);

                    if(oldValue != null)
                    {
                        if(this.id.equals(oldValue))
                        {
                            this.id = oldValue;
                        }

                        if(this.id != oldValue || enablementRefreshResult.changed())
                        {
                            notifyPropertyChangeListeners(PROP_ID, enablementRefreshResult);
                        }
                    }
                }
            }
            else if(property == PROP_URI)
            {
                if(this.uri != null || force)
                {
                    Value<String> newValue = null;
                    final Value<String> oldValue = this.uri;

                    String val = resource().binding(PROP_URI).read();

                    newValue = new Value<String>(this, PROP_URI, service(PROP_URI, ValueNormalizationService.class).normalize(PROP_URI.encodeKeywords(val)));

                    this.uri = newValue;
                    newValue.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_URI);

                    if(oldValue != null)
                    {
                        if(this.uri.equals(oldValue))
                        {
                            this.uri = oldValue;
                        }

                        if(this.uri != oldValue || enablementRefreshResult.changed())
                        {
                            notifyPropertyChangeListeners(PROP_URI, enablementRefreshResult);
                        }
                    }
                }
            }
        }
    }

    /**
     * Routes generic reads of the four properties to the typed getters; the getters take the lock,
     * not this method.
     */
    @Override
    public Object read(ModelProperty property)
    {
        property = property.refine(this);

        if(property == PROP_ALTERNATIVE_DD)
        {
            return getAlternativeDd();
        }
        else if(property == PROP_CONTEXT_ROOT)
        {
            return getContextRoot();
        }
        else if(property == PROP_ID)
        {
            return getId();
        }
        else if(property == PROP_URI)
        {
            return getUri();
        }
        else
        {
            return super.read(property);
        }
    }

    @Override
    public void write(ValueProperty property, final Object value)
    {
        // Casts after refinement; a non-String value for any of the four properties throws
        // ClassCastException in the cast below.
        property = (ValueProperty) property.refine(this);

        if(property == PROP_ALTERNATIVE_DD)
        {
            setAlternativeDd((String) value);
        }
        else if(property == PROP_CONTEXT_ROOT)
        {
            setContextRoot((String) value);
        }
        else if(property == PROP_ID)
        {
            setId((String) value);
        }
        else if(property == PROP_URI)
        {
            setUri((String) value);
        }
        else
        {
            // Properties not handled here are written by the superclass.
            super.write(property, value);
        }
    }
}
