/*
 * Model element for a module entry with three optional string properties, alternative DD, id and
 * uri, each read from and written to the Resource through a per-property binding. A property's
 * Value is created the first time it is requested and then kept in a field. refreshProperty
 * replaces that Value from the binding and fires a property change when the text or the enablement
 * moved. Setters first refresh, then compare and write, then refresh again, so any event comes
 * from the reread data. The getters, setters and refreshProperty all synchronize on root().
 */
package com.privavik.eclipse.editor.model.javaee6.application.internal;

import com.privavik.eclipse.editor.model.javaee6.application.IModule;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class Module extends ModelElement implements IModule
{
    /**
     * Null until the matching getter or a forced refresh fills it; once set, a field is only
     * replaced, never cleared, by the code here.
     */
    private Value<String> alternativeDd;
    private Value<String> id;
    private Value<String> uri;

    public Module(final IModelParticle parent, final ModelProperty parentProperty, final Resource resource)
    {
        super(TYPE, parent, parentProperty, resource);
    }

    public Module(final Resource resource)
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
     * On a fresh element the first call finds id null and forces a load; a second call returns the
     * same Value object unless a refresh in between found different text.
     */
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

    /**
     * The steps run in a fixed order: turn empty input into null, decode, normalize, refresh the
     * cache, compare, and only then write and refresh again.
     */
    public void setId(final String value)
    {
        synchronized(root())
        {
            String localValue = value;

            // Empty text is passed on as null, not as an empty string.
            if(localValue != null && localValue.equals(""))
            {
                localValue = null;
            }

            localValue = PROP_ID.decodeKeywords(localValue);
            localValue = service(PROP_ID, ValueNormalizationService.class).normalize(localValue);
            refresh(PROP_ID, true);

            // The comparison is against the stored text just refreshed; when the normalized input
            // equals it, say both are "m1", nothing is written and no event fires.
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
     * With force true, the field is filled even if it was never loaded; with force false, only a
     * field that is already loaded is updated. Each branch handles one property the same way.
     */
    protected void refreshProperty(ModelProperty property, final boolean force)
    {
        synchronized(root())
        {
            property = property.refine(this);

            if(property == PROP_ALTERNATIVE_DD)
            {
                // With force false and nothing cached, there is no Value to compare against, so
                // the branch is skipped and the property stays unloaded.
                if(this.alternativeDd != null || force)
                {
                    Value<String> newValue = null;
                    final Value<String> oldValue = this.alternativeDd;

                    String val = resource().binding(PROP_ALTERNATIVE_DD).read();

                    newValue = new Value<String>(this, PROP_ALTERNATIVE_DD, service(PROP_ALTERNATIVE_DD, ValueNormalizationService.class).normalize(PROP_ALTERNATIVE_DD.encodeKeywords(val)));

                    // The field holds the new Value before init and the enablement refresh run, so
                    // both run with the reread value already in place.
                    this.alternativeDd = newValue;
                    newValue.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ALTERNATIVE_DD);

                    // No event on the first load, when oldValue is null, because there is no
                    // earlier value to differ from.
                    if(oldValue != null)
                    {
                        if(this.alternativeDd.equals(oldValue))
                        {
                            this.alternativeDd = oldValue;
                        }

                        // Fires when the text changed, which shows as a new instance in the field,
                        // or when only enablement changed; for example, an unchanged alternative
                        // DD whose enablement flipped still notifies.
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
     * Matching is by refined identity, as in refreshProperty; anything else goes to super.read.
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

    @Override
    public void write(ValueProperty property, final Object value)
    {
        // Refinement comes before the cast, so the refined property must still be a ValueProperty
        // or the cast throws.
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
