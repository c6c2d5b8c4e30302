/*
 * Implements IJspConfig on top of Sapphire's ModelElement by caching one field per property and
 * rebuilding it from the resource binding through refreshProperty. Each getter locks on root(),
 * fills its field on first use by calling refresh with force set to true, and then returns the
 * cached object. setId normalises its input, writes to the binding only when the stored text
 * differs, and then refreshes so that listeners are told. read and write refine the property first
 * and then dispatch by identity, so a generic caller reaches the same getters and setters.
 */
package com.privavik.eclipse.editor.model.javaee5.jsp.internal;

import com.privavik.eclipse.editor.model.javaee5.jsp.IJspConfig;
import com.privavik.eclipse.editor.model.javaee5.jsp.IJspPropertyGroup;
import com.privavik.eclipse.editor.model.javaee5.jsp.ITagLib;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class JspConfig extends ModelElement implements IJspConfig
{

	/**
	 * Each of the three fields stays null until its property is first refreshed with force set to
	 * true; refreshProperty relies on null to mean "not loaded yet".
	 */
	private Value<String> id;
	private ModelElementList<IJspPropertyGroup> jspPropertyGroups;
	private ModelElementList<ITagLib> tagLibs;

	public JspConfig(IModelParticle parent, ModelProperty parentProperty,
			Resource resource) {
		super(TYPE, parent, parentProperty, resource);
	}
	
	public JspConfig( Resource resource ) {
	    super( TYPE, null, null, resource );
	}

	public Value<String> getId() 
	{
		// Locking on the root makes every element of one model tree share a single monitor, so a
		// read never sees another thread's refresh halfway done.
		synchronized ( root() ) 
		{
			if ( this.id == null ) 
			{
				refresh( PROP_ID, true );
			}

			return this.id;
		}
	}

	public void setId( String value ) 
	{
		synchronized ( root() ) 
		{
		    // An empty string is turned into null so that clearing the field stores no ID instead
		    // of an empty value. For example, setId("") passes null through the decoding and
		    // normalisation steps that follow.
		    if( value != null && value.equals( "" ) )
		    {
		        value = null;
		    }
		    
			value = PROP_ID.decodeKeywords( value );
			
			value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );

			// The forced refresh ensures this.id is non-null and current before the comparison
			// below, even if getId was never called.
			refresh( PROP_ID, true );

			// When the normalised value already matches the stored text, nothing is written and no
			// listener fires.
			if ( !equal( this.id.getText(false), value ) ) 
			{
				resource().binding(PROP_ID).write(value);
				// Refreshing with force set to false re-reads the value just written; the
				// old-versus-new check in refreshProperty then decides whether listeners are
				// notified.
				refresh( PROP_ID, false );
			}
		}
	}

	public ModelElementList<IJspPropertyGroup> getJspPropertyGroups()
    {
        synchronized ( root() ) 
        {
            if ( this.jspPropertyGroups == null )
            {
                refresh( PROP_JSP_PROPERTY_GROUPS, true );
            }

            return this.jspPropertyGroups;
        }
    }

	public ModelElementList<ITagLib> getTagLibs()
    {
        synchronized ( root() ) 
        {
            if ( this.tagLibs == null )
            {
                refresh( PROP_TAG_LIBS, true );
            }

            return this.tagLibs;
        }
    }
	
	@SuppressWarnings("unchecked")
    @Override
	protected void refreshProperty(ModelProperty property, boolean force) 
	{
		synchronized ( root() ) 
		{
			// Refining first gives identity comparisons against the PROP_ constants below that
			// match this element's own version of the property.
			property = property.refine(this);
			
			if ( property == PROP_ID ) 
			{
			    // If the ID was never loaded and the refresh is not forced, the lazy state is kept
			    // and nothing is read.
			    if( this.id != null || force )
			    {
                    Value<String> oldValue = this.id;
                    String val = resource().binding( PROP_ID ).read(); 
					this.id = new Value<String>(this, PROP_ID, service( PROP_ID, ValueNormalizationService.class).normalize( PROP_ID.encodeKeywords( val ) ) );
					this.id.init();
			
					ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
            		
                    if (oldValue != null) 
                    {
						// If the newly read value equals the old one, the old instance is kept, so
						// the identity test below sees no change and sends no notification.
						if (this.id.equals(oldValue))
						{
							this.id = oldValue;
						}
						
						// Listeners are still notified when only the enablement changed, even if
						// the value itself did not.
						if (this.id != oldValue || enablementRefreshResult.changed()) 
						{
							notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
						}
					}
			    }
			} 
			else if ( property == PROP_JSP_PROPERTY_GROUPS )
			{
			    // A list that was never loaded is created only on a forced refresh; an unforced
			    // refresh leaves it null so that it stays lazy.
			    if ( this.jspPropertyGroups == null ) 
			    {
                    if ( force )
                    {
                        this.jspPropertyGroups = new ModelElementList<IJspPropertyGroup>( this, PROP_JSP_PROPERTY_GROUPS );
                        // The list reads its items through the property's resource binding, which
                        // ties it to the "jsp-property-group" mapping.
                        this.jspPropertyGroups.init( resource().binding( PROP_JSP_PROPERTY_GROUPS ) );
                        refreshPropertyEnablement( PROP_JSP_PROPERTY_GROUPS );
                    }
			    }
			    else
                {
                    ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_JSP_PROPERTY_GROUPS );
                    // refresh() reports whether the list already notified listeners. The
                    // enablement notification below is sent only when it did not, which avoids
                    // firing twice.
                    boolean notified = this.jspPropertyGroups.refresh();
                    
                    if ( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_JSP_PROPERTY_GROUPS, enablementRefreshResult );
                    }
                }
			}
			else if ( property == PROP_TAG_LIBS )
			{
			    if ( this.tagLibs == null ) 
			    {
                    if ( force )
                    {
                        // Built the same way as the property-group list but bound to
                        // PROP_TAG_LIBS, so it holds ITagLib items.
                        this.tagLibs = new ModelElementList<ITagLib>( this, PROP_TAG_LIBS );
                        this.tagLibs.init( resource().binding( PROP_TAG_LIBS ) );
                        refreshPropertyEnablement( PROP_TAG_LIBS );
                    }
			    }
			    else
                {
                    ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TAG_LIBS );
                    boolean notified = this.tagLibs.refresh();
                    
                    if ( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_TAG_LIBS, enablementRefreshResult );
                    }
                }
			}
		}
	}

    @Override
	public Object read(ModelProperty property) 
	{
		// Refinement happens here as well as in the getters, so that the identity checks below
		// match what refreshProperty uses.
		property = property.refine(this);
		
		if ( property == PROP_ID ) 
		{
			return getId();
		}
		else if( property == PROP_JSP_PROPERTY_GROUPS )
		{
		    return getJspPropertyGroups();
		}
		else if( property == PROP_TAG_LIBS )
        {
            return getTagLibs();
        }
		
		// Any property not handled here is passed to ModelElement.
		return super.read( property );
	}
	
    @Override
	public void write(ValueProperty property, Object value) 
	{
		// Only value properties reach this method, so the cast keeps the refined type; the ID is
		// the only property this class writes itself.
		property = (ValueProperty) property.refine(this);

		if ( property == PROP_ID ) 
		{
			setId((String) value);
		} 
		else 
		{
			super.write(property, value);
		}
	}

}
