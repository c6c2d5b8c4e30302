/*
 * Wraps one Java type-name property of a model element, kept as a reference value that is rebuilt
 * from the element's resource binding. The getter loads the cached value on first use. The setters
 * change the binding only when the normalized text differs and then refresh, and refreshProperty
 * rebuilds the cache and tells listeners about changes. All of this runs under the root element's
 * lock.
 */
package com.privavik.eclipse.editor.model.javaee6.internal;

import com.privavik.eclipse.editor.model.javaee6.IFullyQualifiedClass;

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
 * Java class as property 
 */
public final class FullyQualifiedClass extends ModelElement implements IFullyQualifiedClass
{

	public FullyQualifiedClass( final IModelParticle parent, final ModelProperty parentProperty,
			final Resource resource )
	{
		super( TYPE, parent, parentProperty, resource );
	}

	public FullyQualifiedClass( final Resource resource )
	{
		super( TYPE, null, null, resource );
	}

	/**
	 * Cached value built from the binding's text; it stays null until a getter or a mandatory
	 * refresh first loads it.
	 */
	private ReferenceValue<JavaTypeName, JavaType> className;

	public ReferenceValue<JavaTypeName, JavaType> getClassName()
	{
		synchronized( root() )
		{
			if( className == null )
			{
				refresh( PROP_CLASS_NAME, true );
			}

			return className;
		}
	}

	public void setClassName( String value )
	{
		synchronized( root() )
		{
			// Empty input is turned into null, so setting "" and setting null lead to the same
			// comparison and write.
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}

			value = PROP_CLASS_NAME.decodeKeywords( value );
			value = service( PROP_CLASS_NAME, ValueNormalizationService.class ).normalize( value );
			// The mandatory refresh loads the field if it is still null, so the getText call below
			// always has an object to compare against.
			refresh( PROP_CLASS_NAME, true );

			// The binding is written only when the text differs, so setting the current name again
			// causes no write and no change event.
			if( ! equal( this.className.getText( false ), value ) )
			{
				resource().binding( PROP_CLASS_NAME ).write( value );
				refresh( PROP_CLASS_NAME, false );
			}
		}
	}
	
	public void setClassName( JavaTypeName value )
	{
		// A null type name goes to the string setter as null, which clears the property.
		setClassName( value != null ? service( PROP_CLASS_NAME, ValueSerializationService.class ).encode( value ) : null );
	}

	@Override
	protected void refreshProperty( ModelProperty property, final boolean mandatory )
	{
		synchronized( root() )
		{
			property = property.refine( this );

			if( property == PROP_CLASS_NAME )
			{
				// With mandatory false and nothing cached yet, the refresh does nothing, so a
				// property nobody has read stays unloaded.
				if( ! ( this.className == null && ! mandatory ) )
				{
					final ReferenceValue<JavaTypeName, JavaType> oldValue = this.className;
					final String val = (String) resource().binding( PROP_CLASS_NAME ).read();

					this.className = new ReferenceValue<JavaTypeName, JavaType>( this, PROP_CLASS_NAME,
							service( PROP_CLASS_NAME, ValueNormalizationService.class ).normalize(
									PROP_CLASS_NAME.encodeKeywords( val ) ) );
					this.className.init();

					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CLASS_NAME );

					if( oldValue != null )
					{
						// An equal new value is dropped in favour of the old instance, so the
						// identity check below passes only on a real change.
						if( this.className.equals( oldValue ) )
						{
							this.className = oldValue;
						}

						if( this.className != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( (ModelProperty) PROP_CLASS_NAME, enablementRefreshResult );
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

		if( property == PROP_CLASS_NAME )
		{
			return getClassName();
		}
		
		return super.read(property);
	}

	@Override
	public void write( ValueProperty property, final Object value )
	{
		property = (ValueProperty) property.refine( this );

		if( property == PROP_CLASS_NAME )
		{
			if (value instanceof String)
			{
				this.setClassName((String)value);
			}
			else
			{
				this.setClassName((JavaTypeName)value);
			}
		}
		else
		{
			super.write(property, value);
		}
	}
}
