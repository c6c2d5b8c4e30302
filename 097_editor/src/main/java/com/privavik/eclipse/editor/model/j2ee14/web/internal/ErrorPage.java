/*
 * Keeps four error-page settings of a model element in step with the resource that stores them: an
 * error code, an exception type, an id and a location. Each one follows the same cycle. A getter
 * builds its cached value from the resource binding the first time it is used. A setter normalizes
 * the new text, refreshes, and writes to the binding only when the text changed. refreshProperty
 * rebuilds the cached value and notifies listeners. The generic read and write methods send each
 * property to its own getter and setter. All of this runs under the lock of root().
 */
package com.privavik.eclipse.editor.model.j2ee14.web.internal;

import com.privavik.eclipse.editor.model.j2ee14.web.IErrorPage;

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

public final class ErrorPage
	
	extends ModelElement
	
	implements IErrorPage
	
{
	/**
	 * Each of these four fields stays null until its property is first read or set, and is
	 * reassigned only in refreshProperty.
	 */
	private Value<String> errorCode;
	/**
	 * Unlike the plain string values, this one is a ReferenceValue that pairs the stored type name
	 * with the Java type it points to.
	 */
	private ReferenceValue<JavaTypeName,JavaType> exceptionType;
	private Value<String> id;
	private Value<String> location;
	
	public ErrorPage( IModelParticle parent, ModelProperty parentProperty, Resource resource )
	{
		super( TYPE, parent, parentProperty, resource );
	}

	public ErrorPage( Resource resource )
	{
		super( TYPE, null, null, resource );
	}

	public Value<String> getErrorCode()
	{
		synchronized( root() )
		{
			// Lazy build: broadcast true is needed here because with false refreshProperty skips a
			// property whose field is still null.
			if( this.errorCode == null )
			{
				refresh( PROP_ERROR_CODE, true );
			}
			
			return this.errorCode;
		}
	}
	
	public void setErrorCode( final String newErrorCode )
	{
		synchronized( root() )
		{
			// An empty string is treated like null, so clearing with "" and with null store the
			// same result.
			String _newErrorCode = ( newErrorCode == null || ! newErrorCode.equals( "" ) ? newErrorCode : null );
			_newErrorCode = PROP_ERROR_CODE.decodeKeywords( _newErrorCode );
			_newErrorCode = service( PROP_ERROR_CODE, ValueNormalizationService.class ).normalize( _newErrorCode );
					
			// Refreshing first both builds the field if it is still null and picks up any change
			// made to the binding outside this object.
			this.refresh( PROP_ERROR_CODE, true );
			
			// Compares the raw text, without defaults, against the normalized input. For example,
			// if the binding holds the same code as the input, this is false and neither a write
			// nor a notification happens.
			if( ! equal( this.errorCode.getText( false ), _newErrorCode ) )
			{	
				resource().binding( PROP_ERROR_CODE ).write( _newErrorCode );
				// Rebuilds from the binding just written; the new Value is not equal to the old
				// one, so listeners get one change notice.
				this.refresh( PROP_ERROR_CODE, false );
			}
		}
	}
	
	public ReferenceValue<JavaTypeName,JavaType> getExceptionType()
	{
		synchronized( root() )
		{
			if( this.exceptionType == null )
			{
				refresh( PROP_EXCEPTION_TYPE, true );
			}
			
			return this.exceptionType;
		}
	}
	
	public void setExceptionType( final String newExceptionType )
	{
		synchronized( root() )
		{
			String _newExceptionType = ( newExceptionType == null || ! newExceptionType.equals( "" ) ? newExceptionType : null );
			_newExceptionType = PROP_EXCEPTION_TYPE.decodeKeywords( _newExceptionType );
			_newExceptionType = service( PROP_EXCEPTION_TYPE, ValueNormalizationService.class ).normalize( _newExceptionType );
					
			this.refresh( PROP_EXCEPTION_TYPE, true );
			
			if( ! equal( this.exceptionType.getText( false ), _newExceptionType ) )
			{			
				resource().binding( PROP_EXCEPTION_TYPE ).write( _newExceptionType );
				this.refresh( PROP_EXCEPTION_TYPE, false );
			}
		}
	}
	
	/**
	 * Encodes the type name to text through the serialization service and then takes the string
	 * path; null clears the value.
	 */
	public void setExceptionType( final JavaTypeName newExceptionType )
	{
		setExceptionType
			(
				newExceptionType != null 
					?  service( PROP_EXCEPTION_TYPE, ValueSerializationService.class ).encode
						( 
							newExceptionType 
						)
					: null
			);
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
	
	public void setId( final String newId )
	{
		synchronized( root() )
		{
			String _newId = ( newId == null || ! newId.equals( "" ) ? newId : null );
			_newId = PROP_ID.decodeKeywords( _newId );
			_newId = service( PROP_ID, ValueNormalizationService.class ).normalize( _newId );
					
			refresh( PROP_ID, true );
			
			if( ! equal( this.id.getText( false ), _newId ) )
			{			
				resource().binding( PROP_ID ).write( _newId );
				refresh( PROP_ID, false );
			}
		}
	}
	
	public Value<String> getLocation()
	{
		synchronized( root() )
		{
			if( this.location == null )
			{
				refresh( PROP_LOCATION, true );
			}
			
			return this.location;
		}
	}
	
	public void setLocation( final String newLocation )
	{
		synchronized( root() )
		{
			String _newLocation = ( newLocation == null || ! newLocation.equals( "" ) ? newLocation : null );
			_newLocation = PROP_LOCATION.decodeKeywords( _newLocation );
			_newLocation = service( PROP_LOCATION, ValueNormalizationService.class ).normalize( _newLocation );
					
			refresh( PROP_LOCATION, true );
			
			if( ! equal( this.location.getText( false ), _newLocation ) )
			{			
				resource().binding( PROP_LOCATION ).write( _newLocation );
				refresh( PROP_LOCATION, false );
			}
		}
	}
	
	@Override
	protected void refreshProperty( ModelProperty property, final boolean broadcast )
	{
		synchronized( root() )
		{
			property = property.refine( this );
			
			if( property == PROP_ERROR_CODE )
			{
				// The same guard appears for every property: an unread property with broadcast
				// false is left alone.
				if( this.errorCode != null || broadcast )
				{
					final Value<String> oldValue = this.errorCode;
					
					// The text comes from the binding, has its keywords encoded and is then
					// normalized, in that order, before it is wrapped.
					final String val = resource().binding( PROP_ERROR_CODE ).read();
					
					this.errorCode = new Value<String>
						(
							this, 
							PROP_ERROR_CODE, 
							service( PROP_ERROR_CODE, ValueNormalizationService.class ).normalize
							(
								PROP_ERROR_CODE.encodeKeywords( val )
							)
						);
						
					this.errorCode.init();
					
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ERROR_CODE );
					
					if( oldValue != null )
					{
						// When the rebuilt value equals the old one, the old instance is put back,
						// so listeners holding it still see the current object.
						if( this.errorCode.equals( oldValue ) )
						{
							this.errorCode = oldValue;
						}
						
						// Notifies when the instance changed or when only the enabled state moved;
						// a first build (old value null) never notifies.
						if( this.errorCode != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_ERROR_CODE, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_EXCEPTION_TYPE )
			{
				if( this.exceptionType != null || broadcast )
				{
					final ReferenceValue<JavaTypeName,JavaType> oldValue = this.exceptionType;
					
					final String val = resource().binding( PROP_EXCEPTION_TYPE ).read();
					
					this.exceptionType = new ReferenceValue<JavaTypeName,JavaType>
						(
							this, 
							PROP_EXCEPTION_TYPE, 
							service( PROP_EXCEPTION_TYPE, ValueNormalizationService.class ).normalize
							(
								PROP_EXCEPTION_TYPE.encodeKeywords( val )
							)
						);
					
					// init runs before the equality test and the enablement refresh, so both see a
					// fully set up value.
					this.exceptionType.init();
					
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EXCEPTION_TYPE );
					
					if( oldValue != null )
					{
						if( this.exceptionType.equals( oldValue ) )
						{
							this.exceptionType = oldValue;
						}
						
						if( this.exceptionType != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_EXCEPTION_TYPE, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_ID ) 
			{
				if( this.id != null || broadcast )
				{
					final Value<String> oldValue = this.id;
					
					final String val = resource().binding( PROP_ID ).read();
					
					this.id = new Value<String>
						(
							this, 
							PROP_ID, 
							service( PROP_ID, ValueNormalizationService.class ).normalize
							(
								PROP_ID.encodeKeywords( val )
							)
						);
						
					this.id.init();
					
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
					
					if( oldValue != null )
					{
						if( this.id.equals( oldValue ) )
						{
							this.id = oldValue;
						}
						
						if( this.id != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_LOCATION )
			{
				if( this.location != null || broadcast )
				{
					final Value<String> oldValue = this.location;
					
					final String val = resource().binding( PROP_LOCATION ).read();
					
					this.location = new Value<String>
						(
							this, 
							PROP_LOCATION, 
							service( PROP_LOCATION, ValueNormalizationService.class ).normalize
							(
								PROP_LOCATION.encodeKeywords( val )
							)
						);
						
					this.location.init();
					
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LOCATION );
					
					if( oldValue != null )
					{
						if( this.location.equals( oldValue ) )
						{
							this.location = oldValue;
						}
						
						if( this.location != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_LOCATION, enablementRefreshResult );
						}
					}
				}
			}
		}
	}
	
	@Override
	public Object read( ModelProperty prop )
	{
		// Property objects are refined against this element and then compared by identity;
		// properties not handled here go to the superclass.
		prop = prop.refine( this );
				
		if( prop == PROP_ERROR_CODE )
		{
			return getErrorCode();
		}
		else if( prop == PROP_EXCEPTION_TYPE )
		{
			return getExceptionType();
		}
		else if( prop == PROP_ID ) 
		{
			return getId();
		}
		else if( prop == PROP_LOCATION )
		{
			return getLocation();
		}
		
		return super.read( prop );
	}
	
	@Override
	public void write( ValueProperty property, final Object value )
	{
		property = (ValueProperty) property.refine( this );
		
		if( property == PROP_ERROR_CODE )
		{
			// The error code, id and location accept only strings or null here; any other type
			// fails the cast.
			setErrorCode( (String) value );	
		}
		else if( property == PROP_EXCEPTION_TYPE )
		{
			// A value that is not a String, null included, is taken to be a JavaTypeName, so a
			// null value clears the exception type through the typed setter.
			if( ! ( value instanceof String ) )
			{
				setExceptionType( (JavaTypeName) value );
			}
			else
			{
				setExceptionType( (String) value );
			}
		}
		else if( property == PROP_ID )
		{
			setId( (String) value );
		}
		else if( property == PROP_LOCATION )
		{
			setLocation( (String) value );
		}
		else
		{
			// Properties outside these four fall back to the generic handling in ModelElement.
			super.write( property, value );
		}
	}
}
