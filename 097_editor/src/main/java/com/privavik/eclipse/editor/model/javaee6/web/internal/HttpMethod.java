/*
 * Backs a model element holding a single string value for an HTTP method, read from and written to
 * the Resource binding for that property. The getter loads the value lazily through a forced
 * refresh, and the setter writes only when the normalized input differs from the current text,
 * then refreshes so listeners are told. All access synchronizes on root().
 */
package com.privavik.eclipse.editor.model.javaee6.web.internal;

import com.privavik.eclipse.editor.model.javaee6.web.IHttpMethod;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class HttpMethod  

	extends ModelElement
	
	implements IHttpMethod

{
	private Value<String> httpMethod;	

	public HttpMethod( final IModelParticle parent,
	                   final ModelProperty property,
	                   final Resource resource )
	{
		super( TYPE, parent, property, resource );
	}

	public HttpMethod( final Resource resource )
	{
		super( TYPE, null, null, resource );
	}

	/**
	 * On first call, the forced refresh fills httpMethod; later calls return the cached Value
	 * until a refresh replaces it.
	 */
	public Value<String> getHttpMethod()
	{
		synchronized( root() )
		{
			if( this.httpMethod == null )
			{
				refresh( PROP_HTTP_METHOD, true );
			}
		 
			return this.httpMethod;
		}
	}

	public void setHttpMethod( String value )
	{
		synchronized( root() )
		{
			// An empty string is stored as no value, the same as null.
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}

			value = PROP_HTTP_METHOD.decodeKeywords( value );
			final ValueNormalizationService svc = service( PROP_HTTP_METHOD, ValueNormalizationService.class );
			value = svc.normalize( value );

			// Forces a load so httpMethod is non-null before getText below; otherwise the first
			// set on a new element would hit a null field.
			this.refresh( PROP_HTTP_METHOD, true );

			if( ! equal( this.httpMethod.getText( false ), value ) )
			{
				resource().binding( PROP_HTTP_METHOD ).write( value );
				this.refresh( PROP_HTTP_METHOD, false );
			}
		}
	}

	@Override
	protected void refreshProperty( ModelProperty property, final boolean force )
	{
		synchronized( root() )
		{
			property = property.refine( this );
			
			if( property == PROP_HTTP_METHOD )
			{
				// When the value has not been loaded and the refresh is not forced, there is
				// nothing to update.
				if( this.httpMethod != null || force )
				{
					final Value<String> oldValue = this.httpMethod;
	
					String val = resource().binding( PROP_HTTP_METHOD ).read();
	
					this.httpMethod = new Value<String>( this, PROP_HTTP_METHOD, 
						service( PROP_HTTP_METHOD, ValueNormalizationService.class ).normalize
						( 
							PROP_HTTP_METHOD.encodeKeywords( val )
						) 
					);
	
					this.httpMethod.init();
		
					final EnablementRefreshResult enablementRefreshResult = this.refreshPropertyEnablement( PROP_HTTP_METHOD );
					
					if( oldValue != null )
					{
						// Keeps the old instance when the reread value is equal, so listeners are
						// notified only on a real change or an enablement change; a first load,
						// with oldValue null, notifies no one.
						if( this.httpMethod.equals( oldValue ) )
						{
							this.httpMethod = oldValue;
						}
			
						if( this.httpMethod != oldValue || enablementRefreshResult.changed() )
						{
							this.notifyPropertyChangeListeners( PROP_HTTP_METHOD, enablementRefreshResult );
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
		
		if( property == PROP_HTTP_METHOD )
		{
			return this.getHttpMethod();
		}
		else
		{
			return super.read( property );
		}
	}
	
	/**
	 * A non-String value throws ClassCastException; any other property goes to super.write.
	 */
	@Override
	public void write( ValueProperty property, final Object value )
	{
		property = (ValueProperty) property.refine( this );
		
		if( property == PROP_HTTP_METHOD )
		{
			this.setHttpMethod( (String) value );
		}
		else
		{
			super.write( property, value );
		}
	}

}
