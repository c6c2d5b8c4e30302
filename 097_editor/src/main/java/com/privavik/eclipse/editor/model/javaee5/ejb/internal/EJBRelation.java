package com.privavik.eclipse.editor.model.javaee5.ejb.internal;

import com.privavik.eclipse.editor.model.javaee5.ejb.IEJBRelation;
import com.privavik.eclipse.editor.model.javaee5.ejb.IEJBRelationshipRole;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * Default implementation of the IEJBRelation interface.
 * 
 */
public final class EJBRelation extends ModelElement implements IEJBRelation
{

	/** the description property */
	private Value<String> description;

	/** the ejb-relationship-role 1 element */
	private ModelElementHandle<IEJBRelationshipRole> ejbRelationshipRole1;

	/** the ejb-relationship-role 2 element */
	private ModelElementHandle<IEJBRelationshipRole> ejbRelationshipRole2;

	/** the ejb-relation-name property */
	private Value<String> ejbRelationName;

	/** The id property */
	private Value<String> id;

	/**
	 * Creates an EJBRelation.
	 *
	 * @param parent the parent element
	 * @param parentProperty the element as a property of its parent, or null
	 * @param resource the underlying resource
	 */
	public EJBRelation( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
	{
		// Keeps the parent and the property under which this element sits in it.
		super( TYPE, parent, parentProperty, resource );
	}

	/**
	 * Creates an EJBRelation.
	 *
	 * @param resource the underlying resource
	 */
	public EJBRelation( final Resource resource )
	{
		// Creates an element with no parent and no parent property.
		super( TYPE, null, null, resource );
	}

	/**
	 * Gets the description property; the optional description of the relationship for this element.
	 * 
	 * <p>
	 * The value will be initialized when it is first queried, and will have its own model synchronization and locking in
	 * addition to the locking that will be applied for the model element as a whole.
	 *
	 * @return the description property
	 */
	public Value<String> getDescription()
	{
		// The null check and the first load run under the root lock, so two threads cannot both
		// build the value.
		synchronized( root() )
		{
			if( this.description == null )
			{
				refresh( PROP_DESCRIPTION, true );
			}
			return this.description;
		}
	}

	/**
	 * Sets the description property; the optional description of the relationship for this element.
	 *
	 * @param value the new value, which can be null
	 */
	public void setDescription( final String value )
	{
		synchronized( root() )
		{
			String encodedValue = value;
			// An empty string is treated like null, so "" and null both clear the property.
			if( encodedValue != null && encodedValue.equals( "" ) )
			{
				encodedValue = null;
			}
			// The input is decoded and normalized before the comparison, so text that normalizes
			// to the current value causes no write.
			encodedValue = PROP_DESCRIPTION.decodeKeywords( encodedValue );
			encodedValue = ( (ValueNormalizationService) service( PROP_DESCRIPTION, ValueNormalizationService.class ) ).normalize( encodedValue );

			// Loads the value if it was never queried and brings it up to date with the resource,
			// so the comparison below sees current text.
			refresh( PROP_DESCRIPTION, true );

			// Writes only on a real change; the refresh after the write re-reads the resource and
			// notifies listeners.
			if( !equal( this.description.getText( false ), encodedValue ) )
			{
				resource().binding( PROP_DESCRIPTION ).write( encodedValue );
				refresh( PROP_DESCRIPTION, false );
			}
		}
	}

	/**
	 * Gets the ejb-relationship-role 1 element.
	 * 
	 * <p>
	 * The value will be created or initialized when it is first queried, and will have its own model synchronization and locking
	 * in addition to the locking that will be applied for the model element as a whole.
	 *
	 * @return the ejb-relationship-role 1 element
	 */
	public IEJBRelationshipRole getEjbRelationshipRole1()
	{
		synchronized( root() )
		{
			if( this.ejbRelationshipRole1 == null )
			{
				refresh( PROP_EJB_RELATIONSHIP_ROLE1, true );
			}
			return this.ejbRelationshipRole1.element();
		}
	}

	/**
	 * Gets the ejb-relationship-role 2 element.
	 * 
	 * <p>
	 * The value will be created or initialized when it is first queried, and will have its own model synchronization and locking
	 * in addition to the locking that will be applied for the model element as a whole.
	 *
	 * @return the ejb-relationship-role 2 element
	 */
	public IEJBRelationshipRole getEjbRelationshipRole2()
	{
		synchronized( root() )
		{
			if( this.ejbRelationshipRole2 == null )
			{
				refresh( PROP_EJB_RELATIONSHIP_ROLE2, true );
			}
			return this.ejbRelationshipRole2.element();
		}
	}

	/**
	 * Gets the ejb-relation-name property; This element is used as the reference to a specific entity relationship from the
	 * ql of another entity.
	 * 
	 * <p>
	 * The value will be initialized when it is first queried, and will have its own model synchronization and locking in
	 * addition to the locking that will be applied for the model element as a whole.
	 *
	 * @return the ejb-relation-name property
	 */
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

	/**
	 * Sets the ejb-relation-name property; This element is used as the reference to a specific entity relationship from the ql of
	 * another entity.
	 *
	 * @param value the new value, which can be null
	 */
	public void setEjbRelationName( final String value )
	{
		synchronized( root() )
		{
			String encodedValue = value;
			if( encodedValue != null && encodedValue.equals( "" ) )
			{
				encodedValue = null;
			}
			encodedValue = PROP_EJB_RELATION_NAME.decodeKeywords( encodedValue );
			// Same steps as setDescription: decode, normalize, refresh, then write only if the
			// text differs.
			encodedValue = ( (ValueNormalizationService) service( PROP_EJB_RELATION_NAME, ValueNormalizationService.class ) ).normalize( encodedValue );

			refresh( PROP_EJB_RELATION_NAME, true );

			if( !equal( this.ejbRelationName.getText( false ), encodedValue ) )
			{
				resource().binding( PROP_EJB_RELATION_NAME ).write( encodedValue );
				refresh( PROP_EJB_RELATION_NAME, false );
			}
		}
	}

	/**
	 * Gets the id property; The <em>id</em> attribute is a unique identifier for an element.
	 * 
	 * <p>
	 * The value will be initialized when it is first queried, and will have its own model synchronization and locking in
	 * addition to the locking that will be applied for the model element as a whole.
	 *
	 * @return the id property
	 */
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

	/**
	 * Sets the id property; The <em>id</em> attribute is a unique identifier for an element.
	 *
	 * @param value the new value, which can be null
	 */
	public void setId( final String value )
	{
		synchronized( root() )
		{
			String encodedValue = value;
			if( encodedValue != null && encodedValue.equals( "" ) )
			{
				encodedValue = null;
			}
			encodedValue = PROP_ID.decodeKeywords( encodedValue );
			// Same steps as setDescription: decode, normalize, refresh, then write only if the
			// text differs.
			encodedValue = ( (ValueNormalizationService) service( PROP_ID, ValueNormalizationService.class ) ).normalize( encodedValue );

			refresh( PROP_ID, true );

			if( !equal( this.id.getText( false ), encodedValue ) )
			{
				resource().binding( PROP_ID ).write( encodedValue );
				refresh( PROP_ID, false );
			}
		}
	}

	@Override
	protected void refreshProperty( final ModelProperty property, final boolean forceViewSynchronization )
	{
		synchronized( root() )
		{
			// Refines to this element's definition so the identity checks below match the PROP_
			// constants.
			final ModelProperty def = property.refine( this );

			if( def == PROP_DESCRIPTION )
			{
				// A value that was never queried stays unloaded unless synchronization is forced.
				// The first load sends no event because oldValue is null.
				if( this.description != null || forceViewSynchronization )
				{
					final Value<String> oldValue = this.description;
					final String encodedValue = resource().binding( PROP_DESCRIPTION ).read();
					// The resource text is keyword-encoded and then normalized, so stored values
					// are in the same form the setters compare against.
					this.description = new Value<String>( this, PROP_DESCRIPTION, ( (ValueNormalizationService) service( PROP_DESCRIPTION, ValueNormalizationService.class ) ).normalize( PROP_DESCRIPTION.encodeKeywords( encodedValue ) ) );
					this.description.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
					if( oldValue != null )
					{
						// If the text is unchanged, the old instance is kept. Holders of it, such
						// as the name validator's identity check, then still see the same object,
						// and no event fires.
						if( this.description.equals( oldValue ) )
						{
							this.description = oldValue;
						}
						// Listeners are notified when there is a new value or the enablement
						// changed.
						if( this.description != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
						}
					}
				}
			}
			else if( def == PROP_EJB_RELATIONSHIP_ROLE1 )
			{
				if( this.ejbRelationshipRole1 == null )
				{
					// A handle is created only on a forced refresh, and creating it sends no
					// event.
					if( forceViewSynchronization )
					{
						this.ejbRelationshipRole1 = new ModelElementHandle( this, PROP_EJB_RELATIONSHIP_ROLE1 );
						this.ejbRelationshipRole1.init();
						refreshPropertyEnablement( PROP_EJB_RELATIONSHIP_ROLE1 );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_RELATIONSHIP_ROLE1 );
					final boolean notified = this.ejbRelationshipRole1.refresh();
					// The handle's refresh reports whether it already notified. An event is sent
					// here only for an enablement change it did not cover, which avoids a
					// duplicate event.
					if( !notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_EJB_RELATIONSHIP_ROLE1, enablementRefreshResult );
					}
				}
			}
			else if( def == PROP_EJB_RELATIONSHIP_ROLE2 )
			{
				if( this.ejbRelationshipRole2 == null )
				{
					if( forceViewSynchronization )
					{
						this.ejbRelationshipRole2 = new ModelElementHandle( this, PROP_EJB_RELATIONSHIP_ROLE2 );
						this.ejbRelationshipRole2.init();
						refreshPropertyEnablement( PROP_EJB_RELATIONSHIP_ROLE2 );
					}
				}
				else
				{
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_RELATIONSHIP_ROLE2 );
					final boolean notified = this.ejbRelationshipRole2.refresh();
					if( !notified && enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_EJB_RELATIONSHIP_ROLE2, enablementRefreshResult );
					}
				}
			}
			else if( def == PROP_EJB_RELATION_NAME )
			{
				// Same rules as the description branch: load only if already loaded or forced, and
				// keep the old instance when it is equal.
				if( this.ejbRelationName != null || forceViewSynchronization )
				{
					final Value<String> oldValue = this.ejbRelationName;
					final String encodedValue = resource().binding( PROP_EJB_RELATION_NAME ).read();
					this.ejbRelationName = new Value<String>( this, PROP_EJB_RELATION_NAME, ( (ValueNormalizationService) service( PROP_EJB_RELATION_NAME, ValueNormalizationService.class ) ).normalize( PROP_EJB_RELATION_NAME.encodeKeywords( encodedValue ) ) );
					this.ejbRelationName.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_RELATION_NAME );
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
			else if( def == PROP_ID )
			{
				// Same rules as the description branch: load only if already loaded or forced, and
				// keep the old instance when it is equal.
				if( this.id != null || forceViewSynchronization )
				{
					final Value<String> oldValue = this.id;
					final String encodedValue = resource().binding( PROP_ID ).read();
					this.id = new Value<String>( this, PROP_ID, ( (ValueNormalizationService) service( PROP_ID, ValueNormalizationService.class ) ).normalize( PROP_ID.encodeKeywords( encodedValue ) ) );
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
		}
	}

	@Override
	public Object read( final ModelProperty property )
	{
		final ModelProperty def = property.refine( this );

		// Reads go through the getters, so a generic read also triggers the lazy load.
		if( def == PROP_DESCRIPTION )
		{
			return getDescription();
		}
		else if( def == PROP_EJB_RELATIONSHIP_ROLE1 )
		{
			return getEjbRelationshipRole1();
		}
		else if( def == PROP_EJB_RELATIONSHIP_ROLE2 )
		{
			return getEjbRelationshipRole2();
		}
		else if( def == PROP_EJB_RELATION_NAME )
		{
			return getEjbRelationName();
		}
		else if( def == PROP_ID )
		{
			return getId();
		}

		// Properties not declared here are handled by the superclass.
		return super.read( def );
	}

	@Override
	public void write( final ValueProperty property, final Object value )
	{
		// Only the three value properties are handled here; the relationship roles are reached
		// through their getters. Each value must be a String or null, or the cast throws.
		final ValueProperty def = (ValueProperty) property.refine( this );

		if( def == PROP_DESCRIPTION )
		{
			setDescription( (String) value );
		}
		else if( def == PROP_EJB_RELATION_NAME )
		{
			setEjbRelationName( (String) value );
		}
		else if( def == PROP_ID )
		{
			setId( (String) value );
		}
		else
		{
			super.write( def, value );
		}
	}

}
