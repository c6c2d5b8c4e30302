/*
 * Models a lifecycle callback as a Java class reference plus a method name given as text. Both are
 * read from the element's resource binding into lazily filled fields. Setters decode keywords and
 * normalize the input, compare it with the cached text, write to the binding only on a difference,
 * and then refresh. refreshProperty rebuilds the requested value, keeps the old instance when
 * nothing changed, and notifies listeners of any change in value or enablement. The read and write
 * overrides dispatch on the two properties and defer anything else to the superclass. All access
 * is synchronized on the root element.
 */
package com.privavik.eclipse.editor.model.javaee6.internal;

import com.privavik.eclipse.editor.model.javaee6.ILifecycleCallback;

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
 * Lifecycle callback: class and method
 */
public final class LifecycleCallback extends ModelElement implements ILifecycleCallback
{

	public LifecycleCallback( final IModelParticle parent, final ModelProperty parentProperty,
			final Resource resource )
	{
		super( TYPE, parent, parentProperty, resource );
	}

	public LifecycleCallback( final Resource resource )
	{
		super( TYPE, null, null, resource );
	}

	/**
	 * Cached class reference, left null until first accessed.
	 */
	private ReferenceValue<JavaTypeName, JavaType> lifecycleCallbackClass;

	public ReferenceValue<JavaTypeName, JavaType> getLifecycleCallbackClass()
	{
		synchronized( root() )
		{
			if( lifecycleCallbackClass == null )
			{
				// The first read triggers a mandatory refresh, which builds the value from the
				// binding.
				refresh( PROP_LIFECYCLE_CALLBACK_CLASS, true );
			}

			return lifecycleCallbackClass;
		}
	}

	public void setLifecycleCallbackClass( String value )
	{
		synchronized( root() )
		{
			// Input of "" is normalized to null, so it clears the class just as null does.
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}

			value = PROP_LIFECYCLE_CALLBACK_CLASS.decodeKeywords( value );
			value = service( PROP_LIFECYCLE_CALLBACK_CLASS, ValueNormalizationService.class ).normalize( value );
			// The refresh must come before the comparison: on a fresh element the field would
			// still be null at getText.
			refresh( PROP_LIFECYCLE_CALLBACK_CLASS, true );

			// Equal text means nothing is written and no event is raised, e.g. reassigning the
			// current class.
			if( ! equal( this.lifecycleCallbackClass.getText( false ), value ) )
			{
				resource().binding( PROP_LIFECYCLE_CALLBACK_CLASS ).write( value );
				refresh( PROP_LIFECYCLE_CALLBACK_CLASS, false );
			}
		}
	}
	
	/**
	 * Serializes the type name to text first; a null argument clears the property through the
	 * string path.
	 */
	public void setLifecycleCallbackClass( JavaTypeName value )
	{
		setLifecycleCallbackClass( value != null ? service( PROP_LIFECYCLE_CALLBACK_CLASS, ValueSerializationService.class ).encode( value ) : null );
	}
	
	/**
	 * Cached method name as plain text, loaded lazily like the class.
	 */
	private Value<String> lifecycleCallbackMethod;

	public Value<String> getLifecycleCallbackMethod()
	{
		synchronized( root() )
		{
			if( lifecycleCallbackMethod == null )
			{
				refresh( PROP_LIFECYCLE_CALLBACK_METHOD, true );
			}

			return lifecycleCallbackMethod;
		}
	}

	public void setLifecycleCallbackMethod( String value )
	{
		synchronized( root() )
		{
			if( value != null && value.equals( "" ) )
			{
				// Blank method names are stored as absent.
				value = null;
			}

			value = PROP_LIFECYCLE_CALLBACK_METHOD.decodeKeywords( value );
			value = service( PROP_LIFECYCLE_CALLBACK_METHOD, ValueNormalizationService.class ).normalize( value );
			// Loads the field if needed so that the comparison below does not dereference null.
			refresh( PROP_LIFECYCLE_CALLBACK_METHOD, true );

			if( ! equal( this.lifecycleCallbackMethod.getText( false ), value ) )
			{
				resource().binding( PROP_LIFECYCLE_CALLBACK_METHOD ).write( value );
				// Picks up the newly written text; since the field is already loaded, this refresh
				// is not skipped.
				refresh( PROP_LIFECYCLE_CALLBACK_METHOD, false );
			}
		}
	}

	@Override
	protected void refreshProperty( ModelProperty property, final boolean mandatory )
	{
		synchronized( root() )
		{
			property = property.refine( this );

			if( property == PROP_LIFECYCLE_CALLBACK_CLASS )
			{
				// Does nothing when the value has never been loaded and the refresh is optional.
				if( ! ( this.lifecycleCallbackClass == null && ! mandatory ) )
				{
					final ReferenceValue<JavaTypeName, JavaType> oldValue = this.lifecycleCallbackClass;
					final String val = (String) resource().binding( PROP_LIFECYCLE_CALLBACK_CLASS ).read();

					// The bound text is keyword-encoded and normalized before it is wrapped,
					// mirroring the decoding step in the setter.
					this.lifecycleCallbackClass = new ReferenceValue<JavaTypeName, JavaType>( this, PROP_LIFECYCLE_CALLBACK_CLASS, service( PROP_LIFECYCLE_CALLBACK_CLASS, ValueNormalizationService.class ).normalize(
									PROP_LIFECYCLE_CALLBACK_CLASS.encodeKeywords( val ) ) );
					this.lifecycleCallbackClass.init();

					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LIFECYCLE_CALLBACK_CLASS );

					// On the first build there is no previous value, so listeners are not called.
					if( oldValue != null )
					{
						// The old instance is restored when equal, so only a real text change
						// leaves a different object in place.
						if( this.lifecycleCallbackClass.equals( oldValue ) )
						{
							this.lifecycleCallbackClass = oldValue;
						}

						if( this.lifecycleCallbackClass != oldValue || enablementRefreshResult.changed() )
						{
							// The event also carries the enablement result, so listeners learn of
							// enablement-only changes too.
							notifyPropertyChangeListeners( (ModelProperty) PROP_LIFECYCLE_CALLBACK_CLASS, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_LIFECYCLE_CALLBACK_METHOD )
			{
				if( ! ( this.lifecycleCallbackMethod == null && ! mandatory ) )
				{
					final Value<String> oldValue = this.lifecycleCallbackMethod;
					final String val = (String) resource().binding( PROP_LIFECYCLE_CALLBACK_METHOD ).read();

					this.lifecycleCallbackMethod = new Value<String>( this, PROP_LIFECYCLE_CALLBACK_METHOD, service( PROP_LIFECYCLE_CALLBACK_METHOD, ValueNormalizationService.class ).normalize(
									PROP_LIFECYCLE_CALLBACK_METHOD.encodeKeywords( val ) ) );
					this.lifecycleCallbackMethod.init();

					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LIFECYCLE_CALLBACK_METHOD );

					// As with the class, the first load of the method name is silent.
					if( oldValue != null )
					{
						if( this.lifecycleCallbackMethod.equals( oldValue ) )
						{
							this.lifecycleCallbackMethod = oldValue;
						}

						// Example: the text is the same but enablement flipped, so the old
						// instance is kept yet the event still fires.
						if( this.lifecycleCallbackMethod != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( (ModelProperty) PROP_LIFECYCLE_CALLBACK_METHOD, enablementRefreshResult );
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

		if( property == PROP_LIFECYCLE_CALLBACK_CLASS )
		{
			return getLifecycleCallbackClass();
		}
		else if( property == PROP_LIFECYCLE_CALLBACK_METHOD )
		{
			return getLifecycleCallbackMethod();
		}
		
		return super.read(property);
	}
	
	@Override
	public void write(ValueProperty property, Object value) 
	{
		property = (ValueProperty) property.refine( this );

		if( property == PROP_LIFECYCLE_CALLBACK_CLASS )
		{
			// Null is not a String, so it goes to the type-name overload and clears the class.
			if (value instanceof String)
			{
				this.setLifecycleCallbackClass((String)value);
			}
			else
			{
				this.setLifecycleCallbackClass((JavaTypeName)value);
			}
		}
		else if( property == PROP_LIFECYCLE_CALLBACK_METHOD )
		{
			// Only a String or null is accepted for the method name; other objects make the cast
			// throw.
			this.setLifecycleCallbackMethod((String)value);
		}
		else
		{
			// Properties other than the two declared here are handled by the superclass.
			super.write(property, value);
		}
	}
}
