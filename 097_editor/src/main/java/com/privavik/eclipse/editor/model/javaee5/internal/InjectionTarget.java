/*
 * Keeps two editable properties of a model element, a Java class reference and a plain string,
 * each cached as a value object built from text stored in the backing resource. Getters build a
 * cache on first use. Setters normalize the incoming text, compare it with freshly reread resource
 * text, and write only when the two differ. refreshProperty rebuilds a cache from the resource and
 * notifies listeners on a change of content or enablement, and generic read and write route to
 * these accessors by property identity.
 */
package com.privavik.eclipse.editor.model.javaee5.internal;

import com.privavik.eclipse.editor.model.javaee5.IInjectionTarget;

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

public final class InjectionTarget extends ModelElement implements IInjectionTarget
{

    /**
     * Cached value, null until the first read or forced refresh; it is replaced only inside
     * refreshProperty.
     */
    private ReferenceValue<JavaTypeName,JavaType> injectionTargetClass;
    private Value<String> injectionTargetName;

    public InjectionTarget(final IModelParticle parent,final ModelProperty parentProperty,final Resource resource)
    {
        super(TYPE,parent,parentProperty,resource);
    }

    public InjectionTarget(final Resource resource)
    {
        super(TYPE,null,null,resource);
    }

    public ReferenceValue<JavaTypeName,JavaType> getInjectionTargetClass()
    {
        // Locking on root() makes the lazy build and any concurrent refresh or write on the same
        // model tree take turns instead of interleaving.
        synchronized (root())
        {
            // A null field means the resource has not been read yet; a forced refresh reads it and
            // fills the field before it is returned.
            if (this.injectionTargetClass == null)
            {
                refresh(PROP_INJECTION_TARGET_CLASS,true);
            }
            return this.injectionTargetClass;
        }
    }

    public void setInjectionTargetClass(String value)
    {
        synchronized (root())
        {
            // An empty string is turned into null, so setting "" and clearing the property store
            // the same thing.
            if (value != null && value.equals (""))
            {
                value = null;
            }
            // Decoding and normalizing here is the reverse of the encode-then-normalize step in
            // refreshProperty, so the comparison below sets like against like.
            value = PROP_INJECTION_TARGET_CLASS.decodeKeywords(value);
            value = service(PROP_INJECTION_TARGET_CLASS, ValueNormalizationService.class).normalize(value);
            // The forced refresh rereads the resource first, so the comparison uses current stored
            // text rather than a stale cache.
            refresh(PROP_INJECTION_TARGET_CLASS,true);
            // If the resource already holds the normalized text, nothing is written and no change
            // event fires.
            if (! equal(this.injectionTargetClass.getText(false),value))
            {
                resource().binding(PROP_INJECTION_TARGET_CLASS).write(value);
                // A non-forced refresh is enough because the field was filled just above; it
                // rebuilds from the written text and notifies listeners.
                refresh(PROP_INJECTION_TARGET_CLASS,false);
            }
        }
    }

    /**
     * A typed name is serialized to text and passed through the String setter, so both setters
     * share one normalization and write path; null clears the property.
     */
    public void setInjectionTargetClass( final JavaTypeName value )
    {
        setInjectionTargetClass(value != null ? service(PROP_INJECTION_TARGET_CLASS, ValueSerializationService.class).encode(value) : null);
    }

    public Value<String> getInjectionTargetName()
    {
        synchronized (root())
        {
            if (this.injectionTargetName == null)
            {
                refresh(PROP_INJECTION_TARGET_NAME,true);
            }
            return this.injectionTargetName;
        }
    }

    public void setInjectionTargetName(String value)
    {
        synchronized (root())
        {
            if (value != null && value.equals (""))
            {
                value = null;
            }
            value = PROP_INJECTION_TARGET_NAME.decodeKeywords(value);
            value = service(PROP_INJECTION_TARGET_NAME, ValueNormalizationService.class).normalize(value);
            refresh(PROP_INJECTION_TARGET_NAME,true);
            if (! equal(this.injectionTargetName.getText(false),value))
            {
                resource().binding(PROP_INJECTION_TARGET_NAME).write(value);
                refresh(PROP_INJECTION_TARGET_NAME,false);
            }
        }
    }

    /**
     * With force false, a property whose cache is still null is left unbuilt, keeping the lazy
     * getters in charge of the first read.
     */
    protected void refreshProperty( ModelProperty property, final boolean force )
    {
        synchronized (root())
        {
            // refine swaps in this element's own variant of the property, so the identity checks
            // below match the constants.
            property = property.refine(this);
            if (property == PROP_INJECTION_TARGET_CLASS)
            {
                if (this.injectionTargetClass != null || force)
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.injectionTargetClass;
                    final String val = resource().binding(PROP_INJECTION_TARGET_CLASS).read();
                    this.injectionTargetClass = new ReferenceValue<JavaTypeName,JavaType>(this,PROP_INJECTION_TARGET_CLASS,service(PROP_INJECTION_TARGET_CLASS,ValueNormalizationService.class).normalize(PROP_INJECTION_TARGET_CLASS.encodeKeywords(val)));
                    this.injectionTargetClass.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_INJECTION_TARGET_CLASS); 
                    // On the first build there is no earlier value, so no listeners are notified.
                    if (oldValue != null)
                    {
                        // Keeping the old instance when the content is equal preserves identity
                        // for code holding it, and the identity test below then fires an event
                        // only if enablement changed.
                        if (this.injectionTargetClass.equals(oldValue))
                        {
                            this.injectionTargetClass = oldValue;
                        }
                        if (this.injectionTargetClass != oldValue || enablementRefreshResult.changed())
                        {
                            notifyPropertyChangeListeners(PROP_INJECTION_TARGET_CLASS,enablementRefreshResult);
                        }
                    }
                }
            }
            else if (property == PROP_INJECTION_TARGET_NAME)
            {
                if (this.injectionTargetName != null || force)
                {
                    final Value<String> oldValue = this.injectionTargetName;
                    final String val = resource().binding(PROP_INJECTION_TARGET_NAME).read();
                    this.injectionTargetName = new Value<String>(this,PROP_INJECTION_TARGET_NAME,service(PROP_INJECTION_TARGET_NAME,ValueNormalizationService.class).normalize(PROP_INJECTION_TARGET_NAME.encodeKeywords(val)));
                    this.injectionTargetName.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_INJECTION_TARGET_NAME); 
                    if (oldValue != null)
                    {
                        if (this.injectionTargetName.equals(oldValue))
                        {
                            this.injectionTargetName = oldValue;
                        }
                        if (this.injectionTargetName != oldValue || enablementRefreshResult.changed())
                        {
                            notifyPropertyChangeListeners(PROP_INJECTION_TARGET_NAME,enablementRefreshResult);
                        }
                    }
                }
            }
        }
    }

    public Object read( ModelProperty property )
    {
        property = property.refine(this);
        if (property == PROP_INJECTION_TARGET_CLASS)
        {
            return getInjectionTargetClass();
        }
        else if (property == PROP_INJECTION_TARGET_NAME)
        {
            return getInjectionTargetName();
        }
        else
        {
            return super.read(property);
        }
    }

    public void write( ValueProperty property, final Object value )
    {
        property = (ValueProperty) property.refine(this);
        if (property == PROP_INJECTION_TARGET_CLASS)
        {
            // Any value that is not a String takes this branch, including null, which reaches the
            // typed setter and clears the property; an object of another type fails the cast.
            if( ! (value instanceof String) )
            {
                setInjectionTargetClass( (JavaTypeName) value );
            }
            else
            {
                setInjectionTargetClass((String)value);
            }
        }
        else if (property == PROP_INJECTION_TARGET_NAME)
        {
            setInjectionTargetName((String)value);
        }
        else
        {
            super.write(property,value);
        }
    }

}
