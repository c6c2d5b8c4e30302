/*
 * Describes an injection target as two properties: a reference to a Java class and a plain string
 * name. Both are read from the element's resource binding and cached in fields. Each getter loads
 * its field on first use. Each string setter normalizes its input, writes only when the text
 * differs, and then refreshes. refreshProperty rebuilds whichever value was asked for and notifies
 * listeners when the value or its enablement changes. The generic read and write calls dispatch on
 * the property and pass any other property to the superclass, all under the root element's lock.
 */
package com.privavik.eclipse.editor.model.javaee6.internal;

import com.privavik.eclipse.editor.model.javaee6.IInjectionTarget;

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

/**
 * Target of the injection: class and property
 */
public final class InjectionTarget extends ModelElement implements IInjectionTarget
{

	public InjectionTarget( final IModelParticle parent, final ModelProperty parentProperty,
			final Resource resource )
	{
		super( TYPE, parent, parentProperty, resource );
	}

	public InjectionTarget( final Resource resource )
	{
		super( TYPE, null, null, resource );
	}

	/**
	 * Cached class reference; null until it is first loaded.
	 */
	private ReferenceValue<JavaTypeName, JavaType> injectionTargetClass;

	public ReferenceValue<JavaTypeName, JavaType> getInjectionTargetClass()
	{
		synchronized( root() )
		{
			if( injectionTargetClass == null )
			{
				// A lazy load: the mandatory refresh builds the field from whatever the binding
				// holds.
				refresh( PROP_INJECTION_TARGET_CLASS, true );
			}

			return injectionTargetClass;
		}
	}

	public void setInjectionTargetClass( String value )
	{
		synchronized( root() )
		{
			// Empty text is treated as no value at all.
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}

			value = PROP_INJECTION_TARGET_CLASS.decodeKeywords( value );
			value = service( PROP_INJECTION_TARGET_CLASS, ValueNormalizationService.class ).normalize( value );
			// Ensures the field is loaded before it is dereferenced in the comparison.
			refresh( PROP_INJECTION_TARGET_CLASS, true );

			// An unchanged value causes no write, so no event is raised.
			if( ! equal( this.injectionTargetClass.getText( false ), value ) )
			{
				resource().binding( PROP_INJECTION_TARGET_CLASS ).write( value );
				refresh( PROP_INJECTION_TARGET_CLASS, false );
			}
		}
	}
	
	public void setInjectionTargetClass( JavaTypeName value )
	{
		// Encodes the type name to text and then uses the string path; null clears the value.
		setInjectionTargetClass( value != null ? service( PROP_INJECTION_TARGET_CLASS, ValueSerializationService.class ).encode( value ) : null );
	}

	/**
	 * Cached plain-text name. Unlike the class, it has no JavaTypeName setter and is not a
	 * reference value.
	 */
	private Value<String> injectionTargetName;

	public Value<String> getInjectionTargetName()
	{
		synchronized( root() )
		{
			if( injectionTargetName == null )
			{
				refresh( PROP_INJECTION_TARGET_NAME, true );
			}

			return injectionTargetName;
		}
	}

	public void setInjectionTargetName( String value )
	{
		synchronized( root() )
		{
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}

			value = PROP_INJECTION_TARGET_NAME.decodeKeywords( value );
			value = service( PROP_INJECTION_TARGET_NAME, ValueNormalizationService.class ).normalize( value );
			// Same ordering as the class setter: refreshing first keeps the getText call below
			// from running on a null field.
			refresh( PROP_INJECTION_TARGET_NAME, true );

			if( ! equal( this.injectionTargetName.getText( false ), value ) )
			{
				resource().binding( PROP_INJECTION_TARGET_NAME ).write( value );
				// This refresh takes the non-mandatory path, which still runs because the field is
				// loaded. It picks up the text just written.
				refresh( PROP_INJECTION_TARGET_NAME, false );
			}
		}
	}

	@Override
	protected void refreshProperty( ModelProperty property, final boolean mandatory )
	{
		synchronized( root() )
		{
			property = property.refine( this );

			if( property == PROP_INJECTION_TARGET_CLASS )
			{
				// Skipped only when the value was never loaded and the caller did not demand it,
				// which keeps unread properties unloaded.
				if( ! ( this.injectionTargetClass == null && ! mandatory ) )
				{
					final ReferenceValue<JavaTypeName, JavaType> oldValue = this.injectionTargetClass;
					final String val = (String) resource().binding( PROP_INJECTION_TARGET_CLASS ).read();

					this.injectionTargetClass
							= new ReferenceValue<JavaTypeName, JavaType>( this, PROP_INJECTION_TARGET_CLASS, service( PROP_INJECTION_TARGET_CLASS, ValueNormalizationService.class ).normalize(
									PROP_INJECTION_TARGET_CLASS.encodeKeywords( val ) ) );
					this.injectionTargetClass.init();

					// Enablement is refreshed as well, so a change in enablement alone can still
					// raise an event.
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_INJECTION_TARGET_CLASS );

					if( oldValue != null )
					{
						// Reusing the old instance when the new one is equal lets the identity
						// test below stand for "value changed".
						if( this.injectionTargetClass.equals( oldValue ) )
						{
							this.injectionTargetClass = oldValue;
						}

						// Example: the binding now holds a different class name, so the new
						// instance stays, it differs from oldValue, and listeners are told.
						if( this.injectionTargetClass != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( (ModelProperty) PROP_INJECTION_TARGET_CLASS,
									enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_INJECTION_TARGET_NAME )
			{
				// The same rule as for the class: no forced load unless the value is already
				// cached or mandatory is set.
				if( ! ( this.injectionTargetName == null && ! mandatory ) )
				{
					final Value<String> oldValue = this.injectionTargetName;
					final String val = (String) resource().binding( PROP_INJECTION_TARGET_NAME ).read();

					this.injectionTargetName = new Value<String>( this, PROP_INJECTION_TARGET_NAME,
							service( PROP_INJECTION_TARGET_NAME, ValueNormalizationService.class ).normalize(
									PROP_INJECTION_TARGET_NAME.encodeKeywords( val ) ) );
					this.injectionTargetName.init();

					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_INJECTION_TARGET_NAME );

					// The first build of the name notifies no listeners.
					if( oldValue != null )
					{
						if( this.injectionTargetName.equals( oldValue ) )
						{
							this.injectionTargetName = oldValue;
						}

						// Fires when the name text changed or when only its enablement changed.
						if( this.injectionTargetName != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( (ModelProperty) PROP_INJECTION_TARGET_NAME,
									enablementRefreshResult );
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

		if( property == PROP_INJECTION_TARGET_CLASS )
		{
			return getInjectionTargetClass();
		}
		else if( property == PROP_INJECTION_TARGET_NAME )
		{
			return getInjectionTargetName();
		}
		
		return super.read(property);
	}

	@Override
	public void write( ValueProperty property, final Object value )
	{
		property = (ValueProperty) property.refine( this );

		if( property == PROP_INJECTION_TARGET_CLASS )
		{
			// A null value fails the instanceof test and takes the type-name overload, which
			// clears the class.
			if (value instanceof String)
			{
				this.setInjectionTargetClass((String)value);
			}
			else
			{
				this.setInjectionTargetClass((JavaTypeName)value);
			}
		}
		else if( property == PROP_INJECTION_TARGET_NAME )
		{
			// The name accepts only a String or null; any other object makes the cast throw
			// ClassCastException.
			this.setInjectionTargetName((String)value);
		}
		else
		{
			super.write(property, value);
		}
	}
}
