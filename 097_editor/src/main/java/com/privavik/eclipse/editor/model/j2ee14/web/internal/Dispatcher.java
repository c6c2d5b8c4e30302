/*
 * Keeps one dispatcher setting of a model element in step with the resource that stores it. Values
 * are read from the resource binding lazily, cached as Value objects, and rebuilt by
 * refreshProperty, which sends change notifications. Setters clean the text, compare it with the
 * cached value and write to the binding only when the text differs. Every access locks on root(),
 * so lookups, writes and refreshes on one model tree run one at a time.
 */
package com.privavik.eclipse.editor.model.j2ee14.web.internal;

import com.privavik.eclipse.editor.model.j2ee14.web.DispatcherType;
import com.privavik.eclipse.editor.model.j2ee14.web.IDispatcher;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

public final class Dispatcher
	
	extends ModelElement
	
	implements IDispatcher
	
{
	/**
	 * Cached wrapper of the stored text; null until the first get or set, then replaced only
	 * inside refreshProperty.
	 */
	private Value<DispatcherType> dispatcher;
	
	public Dispatcher( IModelParticle parent, ModelProperty parentProperty, Resource resource )
	{
		super( TYPE, parent, parentProperty, resource );
	}

	public Dispatcher( Resource resource )
	{
		super( TYPE, null, null, resource );
	}

	public Value<DispatcherType> getDispatcher()
	{
		// The first call finds the field null and refreshes with broadcast true, which forces the
		// value to be built.
		synchronized( root() )
		{
			if( this.dispatcher == null )
			{
				refresh( PROP_DISPATCHER, true );
			}
			
			return this.dispatcher;
		}
	}
	
	public void setDispatcher( final String newDispatcher )
	{
		synchronized( root() )
		{
			// Empty text is turned into null before keyword decoding and normalization.
			String _newDispatcher = ( newDispatcher == null || ! newDispatcher.equals( "" ) ? newDispatcher : null );
			_newDispatcher = PROP_DISPATCHER.decodeKeywords( _newDispatcher );
			_newDispatcher = service( PROP_DISPATCHER, ValueNormalizationService.class ).normalize( _newDispatcher );
					
			// Refreshing before the comparison makes sure the cached field is built and matches
			// what the binding holds now.
			refresh( PROP_DISPATCHER, true );
			
			// When the text matches, nothing is written and no listener is told, so setting the
			// current value again does nothing.
			if( ! equal( this.dispatcher.getText( false ), _newDispatcher ) )
			{			
				resource().binding( PROP_DISPATCHER ).write( _newDispatcher );
				// The field is already set here, so even with broadcast false the refresh rebuilds
				// it and notifies listeners of the new text.
				refresh( PROP_DISPATCHER, false );
			}
		}
	}
	
	/**
	 * Turns the enum into its stored text with the property's serialization service; null stays
	 * null and goes through the same string path.
	 */
	public void setDispatcher( final DispatcherType newDispatcher )
	{
		setDispatcher
			(
				newDispatcher != null 
					? service( PROP_DISPATCHER, ValueSerializationService.class ).encode( newDispatcher )
					: null
			);
	}
	
	@Override
	protected void refreshProperty( ModelProperty property, final boolean broadcast )
	{
		synchronized( root() )
		{
			property = property.refine( this );

			if( property == PROP_DISPATCHER )
			{
				// Broadcast only matters while the field is null: false leaves a never-read value
				// unbuilt.
				if( this.dispatcher != null || broadcast )
				{
					final Value<DispatcherType> oldValue = this.dispatcher;
					
					final String val = resource().binding( PROP_DISPATCHER ).read();
					
					this.dispatcher = new Value<DispatcherType>
						(
							this, 
							PROP_DISPATCHER, 
							service( PROP_DISPATCHER, ValueNormalizationService.class ).normalize
							(
								PROP_DISPATCHER.encodeKeywords( val )
							)
						);
						
					this.dispatcher.init();
					
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DISPATCHER );
					
					// On the first build there is no old value, so no one is notified.
					if( oldValue != null )
					{
						// An equal rebuild keeps the old instance, so the identity test below
						// fires only on a real change or an enablement change.
						if( this.dispatcher.equals( oldValue ) )
						{
							this.dispatcher = oldValue;
						}
						
						if( this.dispatcher != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_DISPATCHER, enablementRefreshResult );
						}
					}
				}
			}
		}
	}
	
	@Override
	public Object read( ModelProperty prop )
	{
		prop = prop.refine( this );
				
		if( prop == PROP_DISPATCHER ) 
		{
			return getDispatcher();
		}
		
		return super.read( prop );
	}
	
	@Override
	public void write( ValueProperty property, final Object value )
	{
		property = (ValueProperty) property.refine( this );
		
		if( property == PROP_DISPATCHER )
		{
			if( ! ( value instanceof String ) )
			{
				// A null value also lands here, because null is not a String instance, and ends up
				// clearing the stored text.
				setDispatcher( (DispatcherType) value );
			}
			else
			{
				setDispatcher( (String) value );
			}
		}
		else
		{
			super.write( property, value );
		}
	}
}
