/*
 * Holds one string property, PROP_HTTP_METHOD, and keeps a cached Value of it matched to the text
 * held by the resource binding. The getter fills the cache on first use. The setter cleans the
 * input, writes through the binding only when the text differs from the cached text, and then
 * re-reads it. refreshProperty rebuilds the cache and decides whether to notify listeners. Every
 * access to the cache locks on the object returned by root().
 */
package com.privavik.eclipse.editor.model.javaee5.web.internal;

import com.privavik.eclipse.editor.model.javaee5.web.IHttpMethod;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class HttpMethod extends ModelElement implements IHttpMethod {
	/**
	 * Cached wrapper of the stored text. It stays null until the first read or forced refresh, and
	 * only refreshProperty assigns it.
	 */
	private Value<String> httpMethod;

	public HttpMethod(IModelParticle parent, ModelProperty parentProperty,
			Resource resource) {
		super(TYPE, parent, parentProperty, resource);
	}

	public HttpMethod(Resource resource) {
		super(TYPE, null, null, resource);
	}

	public Value<String> getHttpMethod() {
		synchronized (root()) {
			if (httpMethod == null)
				refresh(PROP_HTTP_METHOD, true);

			return httpMethod;
		}
	}

	public void setHttpMethod(String value) {
		synchronized (root()) {
			if (value != null && value.equals("")) {
				value = null;
			}
			value = PROP_HTTP_METHOD.decodeKeywords(value);
			value = service(PROP_HTTP_METHOD, ValueNormalizationService.class)
					.normalize(value);
			// The forced refresh guarantees httpMethod is non-null before getText is called. It
			// also makes the comparison use what the binding holds now, so an unchanged value is
			// never written back.
			this.refresh(PROP_HTTP_METHOD, true);
			if (!equal(httpMethod.getText(false), value)) {
				this.resource().binding(PROP_HTTP_METHOD).write(value);
				// Unforced refresh takes the non-null branch of refreshProperty, re-reads what was
				// just written and notifies listeners if the wrapper changed.
				this.refresh(PROP_HTTP_METHOD, false);
			}
		}
	}

	protected void refreshProperty(ModelProperty property, boolean force) {
		synchronized (root()) {
			property = property.refine(this);
			if (property == PROP_HTTP_METHOD) {
				// When the cache was never built and force is false, nothing is read, so a
				// property no one has asked for stays unloaded.
				if (httpMethod != null || force) {
					Value<String> oldValue = httpMethod;
					String val = this.resource().binding(PROP_HTTP_METHOD)
							.read();
					httpMethod = new Value<String>(
							this,
							PROP_HTTP_METHOD,
							service(PROP_HTTP_METHOD,
									ValueNormalizationService.class)
									.normalize(
											PROP_HTTP_METHOD
													.encodeKeywords(val)));
					httpMethod.init();
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_HTTP_METHOD);
					// A null oldValue means this is the first load, so no listener is notified.
					if (oldValue != null) {
						// Keeping the old instance when the new Value equals it preserves
						// identity, so a refresh with no real change notifies only if enablement
						// changed.
						if (httpMethod.equals(oldValue))
							httpMethod = oldValue;
						if (httpMethod != oldValue
								|| enablementRefreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_HTTP_METHOD,
									enablementRefreshResult);
						}
					}
				}
			}
		}
	}

	public Object read(ModelProperty property) {
		property = property.refine(this);
		if (property == PROP_HTTP_METHOD) {
			return getHttpMethod();
		} else
			return super.read(property);
	}

	public void write(ValueProperty property, Object value) {
		property = (ValueProperty) property.refine(this);
		if (property == PROP_HTTP_METHOD) {
			setHttpMethod((String) value);
		} else
			super.write(property, value);
	}

}
