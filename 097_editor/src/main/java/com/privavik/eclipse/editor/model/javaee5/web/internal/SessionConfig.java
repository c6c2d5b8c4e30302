/*
 * Backs a session configuration model element with an id and a session timeout, each held as a
 * Value and kept in step with the element's Resource bindings under the root() lock. Getters build
 * values lazily by forcing a refresh. Setters normalize the input and write it only when it
 * differs from the bound text. refreshProperty rebuilds a value from its binding and tells
 * listeners when content or enablement changed. The timeout is stored as text but exposed as
 * Value<Integer>, with an Integer setter that serializes the number before using the text setter.
 */
package com.privavik.eclipse.editor.model.javaee5.web.internal;

import com.privavik.eclipse.editor.model.javaee5.web.ISessionConfig;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

public final class SessionConfig extends ModelElement implements ISessionConfig
{
    private Value<String> id;
    /**
     * Built from normalized bound text just like id; the Integer setter below is the typed way to
     * change it.
     */
    private Value<Integer> sessionTimeout;

    public SessionConfig( final IModelParticle parent,
                          final ModelProperty parentProperty,
                          final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    public SessionConfig( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    public Value<String> getId()
    {
        synchronized( root() )
        {
            if( this.id == null )
            {
                // The first call forces refreshProperty to build the Value; later calls reuse the
                // cached one.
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
            
            // Forcing the refresh guarantees this.id is non-null and current before its text is
            // compared.
            refresh( PROP_ID, true );
            
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );

                refresh( PROP_ID, false );
            }
        }
    }

    public Value<Integer> getSessionTimeout()
    {
        synchronized( root() )
        {
            if( this.sessionTimeout == null )
            {
                refresh( PROP_SESSION_TIMEOUT, true );
            }

            return this.sessionTimeout;
        }
    }

    public void setSessionTimeout( String value )
    {
        synchronized( root() )
        {
            // An empty timeout string clears the value, the same rule as setId.
            if( value != null && value.equals( "" ) ) //$NON-NLS-1$
            {
                value = null;
            }
            
            value = PROP_SESSION_TIMEOUT.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_SESSION_TIMEOUT, ValueNormalizationService.class ) ).normalize( value );
            
            refresh( PROP_SESSION_TIMEOUT, true );
            
            // The comparison is on text, not numbers: a write happens only when the cleaned string
            // differs from the stored one.
            if( ! equal( this.sessionTimeout.getText( false ), value ) )
            {
                resource().binding( PROP_SESSION_TIMEOUT ).write( value );

                refresh( PROP_SESSION_TIMEOUT, false );
            }
        }
    }
    
    public void setSessionTimeout( Integer value )
    {
        // Null stays null; otherwise the number is encoded by the property's serialization
        // service, and that text then goes through the string setter's checks.
        setSessionTimeout( value == null ? null : ( (ValueSerializationService) service( PROP_SESSION_TIMEOUT, ValueSerializationService.class ) ).encode( value ) );
    }
    
    @Override
    protected void refreshProperty(ModelProperty _property, boolean force)
    {
        synchronized (this.root()) {
        	ModelProperty property = _property.refine(this);
            if (property == PROP_ID) {
                // Rebuilds only a value already loaded or a forced one; the first load sends no
                // notification.
                if(this.id != null || force) {
                    Value<String> oldValue = this.id;
                    String val = ((String)resource().binding(PROP_ID).read());
                    this.id = new Value<String>(this, PROP_ID, ((ValueNormalizationService)service(PROP_ID, ValueNormalizationService.class)).normalize(PROP_ID.encodeKeywords(val)));
                    this.id.init();
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ID);
                    if(oldValue != null) {
                        // Keeping the old instance when equal means listeners hear of a change
                        // only when the text or enablement actually changed.
                        if(this.id.equals(oldValue))
                            this.id = oldValue;
                        if(this.id != oldValue || enablementRefreshResult.changed())
                            notifyPropertyChangeListeners(PROP_ID, enablementRefreshResult);
                    }
                }
            } else if (property == PROP_SESSION_TIMEOUT && (sessionTimeout != null || force)) {
                Value<Integer> oldValue = sessionTimeout;
                String val = ((String)resource().binding(PROP_SESSION_TIMEOUT).read());
                sessionTimeout = new Value<Integer>(this, PROP_SESSION_TIMEOUT, ((ValueNormalizationService)service(PROP_SESSION_TIMEOUT, ValueNormalizationService.class)).normalize(PROP_SESSION_TIMEOUT.encodeKeywords(val)));
                sessionTimeout.init();
                EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_SESSION_TIMEOUT);
                if(oldValue != null) {
                    if(sessionTimeout.equals(oldValue))
                        sessionTimeout = oldValue;
                    if(sessionTimeout != oldValue || enablementRefreshResult.changed())
                        notifyPropertyChangeListeners(PROP_SESSION_TIMEOUT, enablementRefreshResult);
                }
            }
        }
    }

    public Object read(ModelProperty _property) 
    {
        // Properties are refined first because the branches compare them by reference with this
        // type's constants.
        ModelProperty property = _property.refine(this);
        if (property == PROP_ID)
            return getId();
        if (property == PROP_SESSION_TIMEOUT)
            return getSessionTimeout();
        return super.read(property);
    }

	public void write(ValueProperty _property, Object value) {
        ValueProperty property = (ValueProperty)_property.refine(this);
        if (property == PROP_ID)
        {
            setId((String)value);
            return;
        }
        if (property == PROP_SESSION_TIMEOUT)
        {
        	// Anything that is not a String takes the Integer path, including null, which reaches
        	// setSessionTimeout(Integer) and clears the value; any other type fails the Integer
        	// cast.
        	if (!(value instanceof String)) {
        		setSessionTimeout((Integer)value);
        	} else {
                setSessionTimeout((String)value);
        	}
            return;
        }
        // Properties other than id and timeout go to ModelElement.
        super.write(property, value);
	}

}
