/*
 * Model element for an EJB relation holding three string values (description, relation name, id)
 * and two child role elements, all backed by the resource binding. Getters fill cached fields
 * lazily through a forced refresh, setters clean up the input and write to the binding only when
 * the text actually changes, and refreshProperty rebuilds the caches and fires change events.
 * Getters, setters and refreshProperty all lock on root(). read and write send generic property
 * access to the typed accessors.
 */
package com.privavik.eclipse.editor.model.j2ee14.ejb.internal;

import com.privavik.eclipse.editor.model.j2ee14.ejb.IEJBRelation;
import com.privavik.eclipse.editor.model.j2ee14.ejb.IEJBRelationshipRole;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class EJBRelation extends ModelElement implements IEJBRelation {
	/**
	 * Each cached field stays null until its getter or a forced refresh builds it; refreshProperty
	 * replaces it afterwards.
	 */
	private Value<String> description;
	private ModelElementHandle<IEJBRelationshipRole> ejbRelationshipRole1;
	private ModelElementHandle<IEJBRelationshipRole> ejbRelationshipRole2;
	private Value<String> ejbRelationName;
	private Value<String> id;
	
	public EJBRelation( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
	{
		super( TYPE, parent, parentProperty, resource );
	}

	/**
	 * Creates a root element with no parent or parent property, bound only to the given resource.
	 */
	public EJBRelation( final Resource resource )
	{
		super( TYPE, null, null, resource );
	}
	
	public Value<String> getDescription()
	{
		// Locking on root() rather than this puts every accessor in the model tree on one monitor,
		// so a lazy load here cannot overlap a refresh done through another accessor.
		synchronized( root() )
		{
			// First access forces a refresh so refreshProperty creates the Value even though it
			// was never loaded; later calls return the cached instance.
			if( this.description == null )
			{
				refresh( PROP_DESCRIPTION, true );
			}
		
			return this.description;
		}
	}

	public void setDescription( String value ) 
	{
		synchronized( root() )
		{
			// An empty string is treated as no value, so setDescription("") and
			// setDescription(null) are handled the same way.
			if( value != null && value.equals( "" ) ) 
			{
				value = null;
			}
			
			// Decoding and normalizing before the comparison below means the check is made on the
			// processed value that would be written.
			value = PROP_DESCRIPTION.decodeKeywords( value );
			
			value 
				= ( (ValueNormalizationService) 
					service( PROP_DESCRIPTION, ValueNormalizationService.class ) )

						.normalize( value );
			
			// Forcing a refresh ensures this.description is non-null and current with the binding
			// before it is compared.
			refresh( PROP_DESCRIPTION, true );
			
			// The binding is written only when the stored raw text differs, so setting the same
			// value again causes no write and no event; the unforced refresh afterwards rebuilds
			// the cache and lets refreshProperty notify listeners.
			if( ! equal( this.description.getText( false ), value ) )
			{
				resource().binding( PROP_DESCRIPTION ).write( value );
				refresh( PROP_DESCRIPTION, false );
			}
		}
	}

	public IEJBRelationshipRole getEjbRelationshipRole1()
	{
		synchronized( root() )
		{
			if( this.ejbRelationshipRole1 == null )
			{
				refresh( PROP_EJB_RELATIONSHIP_ROLE1, true );
			}
		
			// The handle is created once on first access and kept; element() yields the current
			// child from it.
			return ( IEJBRelationshipRole ) this.ejbRelationshipRole1.element();
		}
	}
	
	public IEJBRelationshipRole getEjbRelationshipRole2()
	{
		synchronized( root() )
		{
			if( this.ejbRelationshipRole2 == null )
			{
				refresh( PROP_EJB_RELATIONSHIP_ROLE2, true );
			}
		
			return ( IEJBRelationshipRole ) this.ejbRelationshipRole2.element();
		}
	}


	public Value<String> getEjbRelationName()
	{
		synchronized( root() )
		{
			if( this.ejbRelationName == null )
			{
				refresh( PROP_EJB_RELATION_NAME, true );
			}
		
			return this.ejbRelationName;
		}
	}

	public void setEjbRelationName( String value ) 
	{
		synchronized( root() )
		{
			// Same empty-to-null, decode, normalize and write-only-on-change sequence as
			// setDescription.
			if( value != null && value.equals( "" ) ) 
			{
				value = null;
			}
			
			value = PROP_EJB_RELATION_NAME.decodeKeywords( value );
			
			value 
				= ( (ValueNormalizationService) 
					service( PROP_EJB_RELATION_NAME, ValueNormalizationService.class ) )

						.normalize( value );
			
			refresh( PROP_EJB_RELATION_NAME, true );
			
			if( ! equal( this.ejbRelationName.getText( false ), value ) )
			{
				resource().binding( PROP_EJB_RELATION_NAME ).write( value );
				refresh( PROP_EJB_RELATION_NAME, false );
			}
		}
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
				value = null;
			}
			
			value = PROP_ID.decodeKeywords( value );
			
			value 
				= ( (ValueNormalizationService) 
					service( PROP_ID, ValueNormalizationService.class ) )

						.normalize( value );
			
			refresh( PROP_ID, true );
			
			if( ! equal( this.id.getText( false ), value ) )
			{
				resource().binding( PROP_ID ).write( value );
				refresh( PROP_ID, false );
			}
		}
	}

	protected void refreshProperty( ModelProperty property, boolean force )
	{
		synchronized( root() )
		{
			// Properties are compared by identity after refine, so callers may pass the unrefined
			// property.
			property = property.refine( this );
			
			if( property == PROP_DESCRIPTION )
			{
				// An unloaded value is built only when forced, so unforced refreshes of never-read
				// properties do no binding reads.
				if( this.description != null || force )
				{
					Value<String> oldValue = this.description;
					String val = (String) resource().binding( PROP_DESCRIPTION ).read();
					
					this.description 
						= new Value<String>
							( 
								this,
								PROP_DESCRIPTION, 
								
								( (ValueNormalizationService) 
									service( PROP_DESCRIPTION, ValueNormalizationService.class ) )
	
										.normalize( PROP_DESCRIPTION.encodeKeywords( val ) )
							);
					
					this.description.init();
					
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
					
					// There is no event on first load, when oldValue is null; after that, an equal
					// new Value is dropped in favour of the old instance so identity stays stable,
					// and listeners hear only of content or enablement changes. Example: the
					// binding still reads "x" and enablement is unchanged, so the old instance is
					// kept and no event fires.
					if( oldValue != null )
					{
						if( this.description.equals( oldValue ) )
						{
							this.description = oldValue;
						}
						
						if( this.description != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_EJB_RELATIONSHIP_ROLE1 )
			{
				// Handles are created only on a forced refresh and never replaced; later refreshes
				// hand off to the handle.
				if( this.ejbRelationshipRole1 == null )
				{
					if( force )
					{
						this.ejbRelationshipRole1 = new ModelElementHandle<IEJBRelationshipRole>( this, PROP_EJB_RELATIONSHIP_ROLE1 );
						this.ejbRelationshipRole1.init();
						
						refreshPropertyEnablement( PROP_EJB_RELATIONSHIP_ROLE1 );
					}
				}
				else
				{
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_RELATIONSHIP_ROLE1 );
					
					boolean notified = this.ejbRelationshipRole1.refresh();
					
					// The handle's refresh() reports whether it already notified, so an
					// enablement-only change is announced here without a second event.
					if( ! notified )
					{
						if( enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_EJB_RELATIONSHIP_ROLE1, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_EJB_RELATIONSHIP_ROLE2 )
			{
				if( this.ejbRelationshipRole2 == null )
				{
					if( force )
					{
						this.ejbRelationshipRole2 = new ModelElementHandle<IEJBRelationshipRole>( this, PROP_EJB_RELATIONSHIP_ROLE2 );
						this.ejbRelationshipRole2.init();
						
						refreshPropertyEnablement( PROP_EJB_RELATIONSHIP_ROLE2 );
					}
				}
				else
				{
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_RELATIONSHIP_ROLE2 );
					
					boolean notified = this.ejbRelationshipRole2.refresh();
					
					if( ! notified )
					{
						if( enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_EJB_RELATIONSHIP_ROLE2, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_EJB_RELATION_NAME )
			{
				if( this.ejbRelationName != null || force )
				{
					Value<String> oldValue = this.ejbRelationName;
					String val = (String) resource().binding( PROP_EJB_RELATION_NAME ).read();
					
					this.ejbRelationName 
						= new Value<String>
							( 
								this,
								PROP_EJB_RELATION_NAME, 
								
								( (ValueNormalizationService) 
									service( PROP_EJB_RELATION_NAME, ValueNormalizationService.class ) )
	
										.normalize( PROP_EJB_RELATION_NAME.encodeKeywords( val ) )
							);
					
					this.ejbRelationName.init();
					
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_RELATION_NAME );
					
					if( oldValue != null )
					{
						if( this.ejbRelationName.equals( oldValue ) )
						{
							this.ejbRelationName = oldValue;
						}
						
						if( this.ejbRelationName != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_EJB_RELATION_NAME, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_ID )
			{
				if( this.id != null || force )
				{
					Value<String> oldValue = this.id;
					String val = (String) resource().binding( PROP_ID ).read();
					
					this.id 
						= new Value<String>
							( 
								this,
								PROP_ID, 
								
								( (ValueNormalizationService) 
									service( PROP_ID, ValueNormalizationService.class ) )
	
										.normalize( PROP_ID.encodeKeywords( val ) )
							);
					
					this.id.init();
					
					EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
					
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
		}
	}

	public Object read( ModelProperty property )
	{
		property = property.refine( this );
		
		// Typed dispatch for generic reads; unknown properties fall back to the superclass.
		if( property == PROP_DESCRIPTION )
		{
			return getDescription();
		}
		else if( property == PROP_EJB_RELATIONSHIP_ROLE1 )
		{
			return getEjbRelationshipRole1();
		}
		else if( property == PROP_EJB_RELATIONSHIP_ROLE2 )
		{
			return getEjbRelationshipRole2();
		}
		else if( property == PROP_EJB_RELATION_NAME )
		{
			return getEjbRelationName();
		}
		else if( property == PROP_ID )
		{
			return getId();
		}
		
		return super.read( property );
	}
	
	public void write( ValueProperty property, Object value )
	{
		property = (ValueProperty) property.refine( this );
		
		// The role handles have no setter, so any other property, including ones not defined here,
		// goes to super.write.
		if( property == PROP_DESCRIPTION )
		{
			setDescription( (String) value );
		}
		else if( property == PROP_EJB_RELATION_NAME )
		{
			setEjbRelationName( (String) value );
		}
		else if( property == PROP_ID )
		{
			setId( (String) value );
		}
		else
		{
			super.write( property, value );
		}
	}
}
