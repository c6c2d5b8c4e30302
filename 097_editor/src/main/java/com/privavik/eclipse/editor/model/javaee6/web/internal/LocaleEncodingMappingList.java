/*
 * Backs a model element holding an id value and a list of locale-encoding mapping children, both
 * tied to bindings of the Resource. The getters create their field lazily through a forced
 * refresh, and refreshProperty keeps each one current: it rebuilds the id Value and reuses it when
 * unchanged, and refreshes the existing list in place. Generic read and write dispatch by
 * property, and every accessor synchronizes on root().
 */
package com.privavik.eclipse.editor.model.javaee6.web.internal;

import com.privavik.eclipse.editor.model.javaee6.web.ILocaleEncodingMapping;
import com.privavik.eclipse.editor.model.javaee6.web.ILocaleEncodingMappingList;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class LocaleEncodingMappingList  

	extends ModelElement
	
	implements ILocaleEncodingMappingList

{
	private Value<String> id;
	/**
	 * Created once, on first access, and then refreshed in place, so every caller shares the same
	 * list instance.
	 */
	private ModelElementList<ILocaleEncodingMapping> localeEncodingMappings;	

	public LocaleEncodingMappingList( final IModelParticle parent,
	                                  final ModelProperty property,
	                                  final Resource resource )
	{
		super( TYPE, parent, property, resource );
	}

	public LocaleEncodingMappingList( final Resource resource )
	{
		super( TYPE, null, null, resource );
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
			if( value != null && value.equals( "" ) )
			{
				// Empty input is treated as null, so it clears the id the same way null does.
				value = null;
			}

			value = PROP_ID.decodeKeywords( value );
			final ValueNormalizationService svc = service( PROP_ID, ValueNormalizationService.class );
			value = svc.normalize( value );

			// The forced refresh guarantees id is loaded before getText; after a write, the
			// non-forced refresh rereads the binding and notifies listeners.
			this.refresh( PROP_ID, true );

			if( ! equal( this.id.getText( false ), value ) )
			{
				resource().binding( PROP_ID ).write( value );
				this.refresh( PROP_ID, false );
			}
		}
	}

	/**
	 * Returns the same list object on every call once it has been loaded.
	 */
	public ModelElementList<ILocaleEncodingMapping> getLocaleEncodingMappings()
	{
		synchronized( root() )
		{
			if( this.localeEncodingMappings == null )
			{
				refresh( PROP_LOCALE_ENCODING_MAPPINGS, true );
			}
		 
			return this.localeEncodingMappings;
		}
	}

	@Override
	protected void refreshProperty( ModelProperty property, final boolean force )
	{
		synchronized( root() )
		{
			property = property.refine( this );
			
			// The id branch builds a fresh Value from the binding and keeps the old instance when
			// equal; it notifies only for a changed value or changed enablement, never on the
			// first load.
			if( property == PROP_ID )
			{
				if( this.id != null || force )
				{
					final Value<String> oldValue = this.id;
	
					String val = resource().binding( PROP_ID ).read();
	
					this.id = new Value<String>( this, PROP_ID, 
						service( PROP_ID, ValueNormalizationService.class ).normalize
						( 
							PROP_ID.encodeKeywords( val )
						) 
					);
	
					this.id.init();
		
					final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_ID );
					
					if( oldValue != null )
					{
						if( this.id.equals( oldValue ) )
						{
							this.id = oldValue;
						}
			
						if( this.id != oldValue || enablementRefreshResult.changed() )
						{
							this.notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_LOCALE_ENCODING_MAPPINGS )
			{
				if( this.localeEncodingMappings == null )
				{
					// The first creation binds the list and computes enablement without notifying
					// anyone; with force false and no list, nothing happens.
					if( force )
					{
						this.localeEncodingMappings = new ModelElementList<ILocaleEncodingMapping>( this, PROP_LOCALE_ENCODING_MAPPINGS );
						final ListBindingImpl binding = resource().binding( PROP_LOCALE_ENCODING_MAPPINGS );
						this.localeEncodingMappings.init( binding );
						this.refreshPropertyEnablement( PROP_LOCALE_ENCODING_MAPPINGS );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_LOCALE_ENCODING_MAPPINGS );
					// The list's refresh reports whether it already fired an event; the
					// enablement-only event goes out only when it did not, so listeners see one
					// event.
					final boolean notified = this.localeEncodingMappings.refresh();
					
					if( ! notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_LOCALE_ENCODING_MAPPINGS, enablementRefreshResult );
					}
				}
			}
		}
	}

	@Override
	public Object read( ModelProperty property )
	{
		property = property.refine( this );
		
		if( property == PROP_ID )
		{
			return this.getId();
		}
		else if( property == PROP_LOCALE_ENCODING_MAPPINGS )
		{
			return this.getLocaleEncodingMappings();
		}
		else
		{
			return super.read( property );
		}
	}
	
	/**
	 * Only the id has a setter; the list property and all others go to super.write, and a
	 * non-String id value throws ClassCastException.
	 */
	@Override
	public void write( ValueProperty property, final Object value )
	{
		property = (ValueProperty) property.refine( this );
		
		if( property == PROP_ID )
		{
			this.setId( (String) value );
		}
		else
		{
			super.write( property, value );
		}
	}

}
