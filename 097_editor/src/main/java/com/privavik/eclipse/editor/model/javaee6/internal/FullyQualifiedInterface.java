/*
 * Holds a Java interface name as a single reference-valued property, loaded lazily from the
 * element's resource binding and cached. The typed setters route their input through keyword
 * decoding and normalization, write to the binding only on a real difference, and then refresh.
 * refreshProperty rebuilds the cache from the binding and notifies listeners. The generic read and
 * write calls dispatch to these accessors.
 */
package com.privavik.eclipse.editor.model.javaee6.internal;

import com.privavik.eclipse.editor.model.javaee6.IFullyQualifiedInterface;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

/**
 * Java interface type
 */
public final class FullyQualifiedInterface extends ModelElement implements IFullyQualifiedInterface
{

	public FullyQualifiedInterface( final IModelParticle parent, final ModelProperty parentProperty,
			final Resource resource )
	{
		super( TYPE, parent, parentProperty, resource );
	}

	public FullyQualifiedInterface( final Resource resource )
	{
		super( TYPE, null, null, resource );
	}

	/**
	 * Stays null until first read. Once set, it is replaced only inside refreshProperty.
	 */
	private ReferenceValue<JavaTypeName, JavaType> interfaceName;

	public ReferenceValue<JavaTypeName, JavaType> getInterfaceName()
	{
		synchronized( root() )
		{
			if( interfaceName == null )
			{
				// The first access forces a mandatory refresh, and that refresh fills the field
				// from the binding.
				refresh( PROP_INTERFACE_NAME, true );
			}

			return interfaceName;
		}
	}

	public void setInterfaceName( String value )
	{
		synchronized( root() )
		{
			// Blank input counts as unset: "" becomes null before decoding and normalization.
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}

			value = PROP_INTERFACE_NAME.decodeKeywords( value );
			value = service( PROP_INTERFACE_NAME, ValueNormalizationService.class ).normalize( value );
			// Done before the comparison so that the field is not null when getText is called on
			// it, even on a freshly built element.
			refresh( PROP_INTERFACE_NAME, true );

			if( ! equal( this.interfaceName.getText( false ), value ) )
			{
				// After the write, a non-mandatory refresh is enough, because the field is already
				// loaded. That refresh rebuilds the value and can fire a change event.
				resource().binding( PROP_INTERFACE_NAME ).write( value );
				refresh( PROP_INTERFACE_NAME, false );
			}
		}
	}
	
	public void setInterfaceName( JavaTypeName value )
	{
		// The type name is first turned into text by the property's serialization service, then
		// follows the string path. Null skips encoding and clears the value.
		setInterfaceName( value != null ? service( PROP_INTERFACE_NAME, ValueSerializationService.class ).encode( value ) : null );
	}

	@Override
	protected void refreshProperty( ModelProperty property, final boolean mandatory )
	{
		synchronized( root() )
		{
			property = property.refine( this );

			if( property == PROP_INTERFACE_NAME )
			{
				if( ! ( this.interfaceName == null && ! mandatory ) )
				{
					final ReferenceValue<JavaTypeName, JavaType> oldValue = this.interfaceName;
					final String val = (String) resource().binding( PROP_INTERFACE_NAME ).read();

					// The raw bound text goes through keyword encoding and normalization, the
					// reverse of the decoding the setter applies before writing.
					this.interfaceName = new ReferenceValue<JavaTypeName, JavaType>( this, PROP_INTERFACE_NAME,
							service( PROP_INTERFACE_NAME, ValueNormalizationService.class ).normalize(
									PROP_INTERFACE_NAME.encodeKeywords( val ) ) );
					this.interfaceName.init();

					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_INTERFACE_NAME );

					// On the first load there is no earlier value to compare, so nobody is
					// notified.
					if( oldValue != null )
					{
						if( this.interfaceName.equals( oldValue ) )
						{
							this.interfaceName = oldValue;
						}

						// Example: the binding still holds the same text and enablement did not
						// change, so the old instance was kept and no event is sent.
						if( this.interfaceName != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( (ModelProperty) PROP_INTERFACE_NAME, enablementRefreshResult );
						}
					}
				}
			}
		}
	}
	
	@Override
	public Object read( ModelProperty property )
	{
		property = property.refine( this );

		if( property == PROP_INTERFACE_NAME )
		{
			return getInterfaceName();
		}
		
		return super.read(property);
	}

	@Override
	public void write( ValueProperty property, final Object value )
	{
		property = (ValueProperty) property.refine( this );

		if( property == PROP_INTERFACE_NAME )
		{
			// A null value is not a String, so it reaches the type-name overload and clears the
			// property.
			if (value instanceof String)
			{
				this.setInterfaceName((String)value);
			}
			else
			{
				this.setInterfaceName((JavaTypeName)value);
			}
		}
		else
		{
			super.write(property, value);
		}
	}
}
