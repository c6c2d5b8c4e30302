/*
 * Sapphire model element with a single string property, href, following the same cache-and-refresh
 * pattern as the EJB reference element. getHref loads the value lazily through a forced refresh,
 * setHref normalizes and writes only on a real change, and refreshProperty re-reads the resource
 * and notifies listeners only when the value or its enablement changed. Access to the cache is
 * serialized on the root element.
 */
package com.privavik.eclipse.editor.model.bindings.ibm.internal;

import com.privavik.eclipse.editor.model.bindings.ibm.IEnterpriseBean;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class EnterpriseBean extends ModelElement 
		implements IEnterpriseBean {
    /**
     * Cached href value; null until first loaded.
     */
    private Value<String> href;

    public EnterpriseBean(IModelParticle parent, ModelProperty parentProperty, Resource resource)
    {
        super(TYPE, parent, parentProperty, resource);
    }
    
    public EnterpriseBean(Resource resource) {
        super(TYPE, null, null, resource);
    }
    
    public Value<String> getHref()
    {
        synchronized (root()) {
            if (this.href == null)
                refresh(PROP_HREF, true);
            
            return this.href;
        }
    }
    
    public void setHref(final String value)
    {
        synchronized (root()) {
	        String val = value;
	        
	        // Empty input is stored as null, the same as passing null.
	        if (val != null && val.equals("")) {
	            val = null;
	        }
	        val = PROP_HREF.decodeKeywords(val);
	        val = service(PROP_HREF, ValueNormalizationService.class).normalize(val);
	        // Forced refresh loads href so the comparison below cannot dereference null.
	        refresh(PROP_HREF, true);
	        
	        // Only a differing value is written; the following unforced refresh then re-reads it
	        // and fires the change event.
	        if (!equal(this.href.getText(false), val)) {
	            resource().binding(PROP_HREF).write(val);
	            refresh(PROP_HREF, false);
	        }
        }
    }
    
    protected void refreshProperty(ModelProperty property, final boolean force) {
        synchronized (root()) {
	        property = property.refine(this);
	        
	        if (property == PROP_HREF) {
	            if (this.href != null || force) {
	                final Value<String> oldValue = this.href;
	                String val = resource().binding(PROP_HREF).read();
	                // Keywords are encoded and the result normalized, mirroring decodeKeywords and
	                // normalize in setHref.
	                val = service(PROP_HREF, ValueNormalizationService.class).normalize(PROP_HREF.encodeKeywords(val));
	                this.href = new Value<String>(this, PROP_HREF, val);
	                this.href.init();
	                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_HREF);
	                if (oldValue != null) {
	                    // An equal new value is discarded in favour of the old instance, so the
	                    // identity test below sees no change.
	                    if (this.href.equals(oldValue))
	                        this.href = oldValue;
	                    // Listeners are notified when the value instance changed or when
	                    // enablement changed, and never on the first load.
	                    if (this.href != oldValue || enablementRefreshResult.changed())
	                        notifyPropertyChangeListeners(PROP_HREF, enablementRefreshResult);
	                }
	            }
	        }
        }
    }

    public Object read(ModelProperty property) {
        property = property.refine(this);
        
        if (property == PROP_HREF)
            return getHref();
        
        return super.read(property);
    }
    
    public void write(ValueProperty property, final Object value)
    {
        property = (ValueProperty) property.refine(this);
        
        if (property == PROP_HREF)
            setHref((String) value);
        else
            super.write(property, value);
    }
}
