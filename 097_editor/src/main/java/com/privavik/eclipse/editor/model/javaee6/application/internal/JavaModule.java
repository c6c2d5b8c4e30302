/*
 * Holds three optional string properties of a model element, alternative DD, id and uri, each
 * stored in a Resource through its own binding and cached here as a Value. Getters fill the cache
 * on first use by forcing a refresh. Setters normalize the input, compare it with the stored text
 * and write to the binding only when it differs. refreshProperty rebuilds the cached Value from
 * the binding and notifies listeners when the text or the enablement changed. The generic read and
 * write methods route these properties to the typed accessors, and every getter, setter and
 * refresh locks on root(), so all elements under one root share a single lock.
 */
package com.privavik.eclipse.editor.model.javaee6.application.internal;

import com.privavik.eclipse.editor.model.javaee6.application.IJavaModule;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class JavaModule extends ModelElement implements IJavaModule
{
    /**
     * Cached Values, one per property; null means the property has not been loaded yet, and
     * refreshProperty relies on that to skip work when it is not forced.
     */
    private Value<String> alternativeDd;
    private Value<String> id;
    private Value<String> uri;

    public JavaModule(final IModelParticle parent, final ModelProperty parentProperty, final Resource resource)
    {
        super(TYPE, parent, parentProperty, resource);
    }

    /**
     * Builds an element with no parent and no parent property, directly on the given resource.
     */
    public JavaModule(final Resource resource)
    {
        super(TYPE, null, null, resource);
    }

    /**
     * The first call forces a refresh to load the value; later calls return the cached Value until
     * a refresh replaces it.
     */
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

            // An empty string is turned into null, so setAlternativeDd("") and
            // setAlternativeDd(null) continue down the same path.
            if(localValue != null && localValue.equals(""))
            {
                localValue = null;
            }

            // The input is keyword-decoded here, while refreshProperty keyword-encodes what it
            // reads; both paths then apply the same normalization service, so the comparison below
            // is between like forms.
            localValue = PROP_ALTERNATIVE_DD.decodeKeywords(localValue);
            localValue = service(PROP_ALTERNATIVE_DD, ValueNormalizationService.class).normalize(localValue);
            // The forced refresh makes sure the cached Value exists and matches the binding right
            // now; without it the field could still be null and getText below would throw.
            refresh(PROP_ALTERNATIVE_DD, true);

            // Writes only when the text differs: setting "a" while the binding already holds "a"
            // leaves the resource untouched and fires no event.
            if(!equal(this.alternativeDd.getText(false), localValue))
            {
                resource().binding(PROP_ALTERNATIVE_DD).write(localValue);
                // A non-forced refresh rebuilds the Value from the text just written and leaves it
                // to refreshProperty to decide whether to notify listeners.
                refresh(PROP_ALTERNATIVE_DD, false);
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
     * Rereads one property from its binding into the cache. A property that was never loaded and
     * is not forced is left alone, so unread properties cost nothing. The first load sets the
     * field without notifying; later loads notify only when the new Value differs from the old one
     * or enablement changed.
     */
    protected void refreshProperty(ModelProperty property, final boolean force)
    {
        synchronized(root())
        {
            // Properties are matched by identity below, so only a refined property that is the
            // same object as PROP_ALTERNATIVE_DD, PROP_ID or PROP_URI is handled; any other
            // property falls through and nothing is done.
            property = property.refine(this);

            if(property == PROP_ALTERNATIVE_DD)
            {
                if(this.alternativeDd != null || force)
                {
                    Value<String> newValue = null;
                    final Value<String> oldValue = this.alternativeDd;

                    String val = resource().binding(PROP_ALTERNATIVE_DD).read();

                    // The binding text is keyword-encoded and then normalized before it is wrapped
                    // in a new Value owned by this element.
                    newValue = new Value<String>(this, PROP_ALTERNATIVE_DD, service(PROP_ALTERNATIVE_DD, ValueNormalizationService.class).normalize(PROP_ALTERNATIVE_DD.encodeKeywords(val)));

                    this.alternativeDd = newValue;
                    newValue.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ALTERNATIVE_DD);

                    if(oldValue != null)
                    {
                        // If the rebuilt Value equals the old one, the old instance is put back,
                        // so the identity test below is true only for a real change; for example,
                        // old "x" reread as "x" keeps the old object, and no event fires unless
                        // enablement changed.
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
     * Generic reads go through the typed getters, so they get the same lazy load and locking;
     * other properties go to the superclass.
     */
    @Override
    public Object read(ModelProperty property)
    {
        property = property.refine(this);

        if(property == PROP_ALTERNATIVE_DD)
        {
            return getAlternativeDd();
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

    /**
     * The value is cast to String, so a non-String argument for one of these three properties
     * throws ClassCastException.
     */
    @Override
    public void write(ValueProperty property, final Object value)
    {
        property = (ValueProperty) property.refine(this);

        if(property == PROP_ALTERNATIVE_DD)
        {
            setAlternativeDd((String) value);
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
            super.write(property, value);
        }
    }
}
