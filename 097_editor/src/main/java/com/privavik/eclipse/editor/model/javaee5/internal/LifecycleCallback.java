/*
 * Keeps two editable properties of a model element, a Java class reference and a plain string,
 * each cached as a value object built from text stored in the backing resource. Reads build a
 * cache lazily under the lock on root(). Writes normalize the text, compare it with the freshly
 * reread stored text, and touch the resource only on a difference. refreshProperty rebuilds a
 * cache from the resource and notifies listeners when the content or enablement changed, while
 * read and write dispatch to these accessors by property identity.
 */
package com.privavik.eclipse.editor.model.javaee5.internal;

import com.privavik.eclipse.editor.model.javaee5.ILifecycleCallback;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

public final class LifecycleCallback extends ModelElement implements ILifecycleCallback
{

    /**
     * Cached value, null until first requested; only refreshProperty assigns it.
     */
    private ReferenceValue<JavaTypeName,JavaType> lifecycleCallbackClass;
    private Value<String> lifecycleCallbackMethod;

    public LifecycleCallback(final IModelParticle parent,final ModelProperty parentProperty,final Resource resource)
    {
        super(TYPE,parent,parentProperty,resource);
    }

    public LifecycleCallback(final Resource resource)
    {
        super(TYPE,null,null,resource);
    }

    public ReferenceValue<JavaTypeName,JavaType> getLifecycleCallbackClass()
    {
        // Synchronizing on root() serializes this lazy build against refreshes and writes on the
        // same model tree.
        synchronized (root())
        {
            // When the cache is still null, a forced refresh reads the stored text and builds it,
            // so the return below is filled.
            if (this.lifecycleCallbackClass == null)
            {
                refresh(PROP_LIFECYCLE_CALLBACK_CLASS,true);
            }
            return this.lifecycleCallbackClass;
        }
    }

    public void setLifecycleCallbackClass(String value)
    {
        synchronized (root())
        {
            // Empty text is treated as null, so a blank entry removes the value rather than
            // storing "".
            if (value != null && value.equals (""))
            {
                value = null;
            }
            // Decoding keywords and normalizing here mirrors the encode-then-normalize step in
            // refreshProperty, so both sides of the comparison are in the same form.
            value = PROP_LIFECYCLE_CALLBACK_CLASS.decodeKeywords(value);
            value = service(PROP_LIFECYCLE_CALLBACK_CLASS, ValueNormalizationService.class).normalize(value);
            // The forced refresh makes the cache reflect the resource right now, which the
            // equality check below depends on.
            refresh(PROP_LIFECYCLE_CALLBACK_CLASS,true);
            // For example, setting text that normalizes to what is already stored writes nothing
            // and raises no event.
            if (! equal(this.lifecycleCallbackClass.getText(false),value))
            {
                resource().binding(PROP_LIFECYCLE_CALLBACK_CLASS).write(value);
                // Rebuilds the cache from the just-written text; because the field was filled
                // above, no force is needed, and listeners are told of the change.
                refresh(PROP_LIFECYCLE_CALLBACK_CLASS,false);
            }
        }
    }

    /**
     * A typed name is turned into text by the serialization service, then handled by the String
     * setter; a null name clears the value.
     */
    public void setLifecycleCallbackClass( final JavaTypeName value )
    {
        setLifecycleCallbackClass(value != null ? service(PROP_LIFECYCLE_CALLBACK_CLASS, ValueSerializationService.class).encode(value) : null);
    }

    public Value<String> getLifecycleCallbackMethod()
    {
        synchronized (root())
        {
            if (this.lifecycleCallbackMethod == null)
            {
                refresh(PROP_LIFECYCLE_CALLBACK_METHOD,true);
            }
            return this.lifecycleCallbackMethod;
        }
    }

    public void setLifecycleCallbackMethod(String value)
    {
        synchronized (root())
        {
            if (value != null && value.equals (""))
            {
                value = null;
            }
            value = PROP_LIFECYCLE_CALLBACK_METHOD.decodeKeywords(value);
            value = service(PROP_LIFECYCLE_CALLBACK_METHOD, ValueNormalizationService.class).normalize(value);
            refresh(PROP_LIFECYCLE_CALLBACK_METHOD,true);
            if (! equal(this.lifecycleCallbackMethod.getText(false),value))
            {
                resource().binding(PROP_LIFECYCLE_CALLBACK_METHOD).write(value);
                refresh(PROP_LIFECYCLE_CALLBACK_METHOD,false);
            }
        }
    }

    /**
     * force lets a property with a null cache be built; without it, properties never read stay
     * unbuilt and produce no events.
     */
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized (root())
        {
            // refine maps the property to the variant for this element, so the == comparisons
            // against the constants match.
            property = property.refine(this);
            if (property == PROP_LIFECYCLE_CALLBACK_CLASS)
            {
                if (this.lifecycleCallbackClass != null || force)
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.lifecycleCallbackClass;
                    final String val = resource().binding(PROP_LIFECYCLE_CALLBACK_CLASS).read();
                    this.lifecycleCallbackClass = new ReferenceValue<JavaTypeName,JavaType>(this,PROP_LIFECYCLE_CALLBACK_CLASS,service(PROP_LIFECYCLE_CALLBACK_CLASS,ValueNormalizationService.class).normalize(PROP_LIFECYCLE_CALLBACK_CLASS.encodeKeywords(val)));
                    this.lifecycleCallbackClass.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_LIFECYCLE_CALLBACK_CLASS); 
                    // The first build has no previous value, so listeners are not notified.
                    if (oldValue != null)
                    {
                        // When the rebuilt value equals the old one, the old instance is kept, so
                        // holders of it stay current and the check below raises an event only for
                        // an enablement change.
                        if (this.lifecycleCallbackClass.equals(oldValue))
                        {
                            this.lifecycleCallbackClass = oldValue;
                        }
                        if (this.lifecycleCallbackClass != oldValue || enablementRefreshResult.changed())
                        {
                            notifyPropertyChangeListeners(PROP_LIFECYCLE_CALLBACK_CLASS,enablementRefreshResult);
                        }
                    }
                }
            }
            else if (property == PROP_LIFECYCLE_CALLBACK_METHOD)
            {
                if (this.lifecycleCallbackMethod != null || force)
                {
                    final Value<String> oldValue = this.lifecycleCallbackMethod;
                    final String val = resource().binding(PROP_LIFECYCLE_CALLBACK_METHOD).read();
                    this.lifecycleCallbackMethod = new Value<String>(this,PROP_LIFECYCLE_CALLBACK_METHOD,service(PROP_LIFECYCLE_CALLBACK_METHOD,ValueNormalizationService.class).normalize(PROP_LIFECYCLE_CALLBACK_METHOD.encodeKeywords(val)));
                    this.lifecycleCallbackMethod.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_LIFECYCLE_CALLBACK_METHOD); 
                    if (oldValue != null)
                    {
                        if (this.lifecycleCallbackMethod.equals(oldValue))
                        {
                            this.lifecycleCallbackMethod = oldValue;
                        }
                        if (this.lifecycleCallbackMethod != oldValue || enablementRefreshResult.changed())
                        {
                            notifyPropertyChangeListeners(PROP_LIFECYCLE_CALLBACK_METHOD,enablementRefreshResult);
                        }
                    }
                }
            }
        }
    }

    /**
     * Properties other than the two handled here fall through to the superclass.
     */
    public Object read( ModelProperty property )
    {
        property = property.refine(this);
        if (property == PROP_LIFECYCLE_CALLBACK_CLASS)
        {
            return getLifecycleCallbackClass();
        }
        else if (property == PROP_LIFECYCLE_CALLBACK_METHOD)
        {
            return getLifecycleCallbackMethod();
        }
        else
        {
            return super.read(property);
        }
    }

    public void write( ValueProperty property, final Object value )
    {
        property = (ValueProperty) property.refine(this);
        if (property == PROP_LIFECYCLE_CALLBACK_CLASS)
        {
            // Non-String values, null included, go to the typed setter, which clears on null;
            // objects that are neither String nor JavaTypeName fail the cast.
            if( ! (value instanceof String) )
            {
                setLifecycleCallbackClass( (JavaTypeName) value );
            }
            else
            {
                setLifecycleCallbackClass((String)value);
            }
        }
        else if (property == PROP_LIFECYCLE_CALLBACK_METHOD)
        {
            // The string property accepts only text or null; a non-String value fails the cast.
            setLifecycleCallbackMethod((String)value);
        }
        else
        {
            super.write(property,value);
        }
    }

}
