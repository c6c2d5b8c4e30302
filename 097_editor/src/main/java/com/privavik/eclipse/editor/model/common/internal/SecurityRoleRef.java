/*
 * Backs a security role reference element with four string values: description, id, role link and
 * role name. Each value sits in a lazily loaded Value field that is read from and written to the
 * element's resource binding. A getter fills its field on first use through refresh, which this
 * class answers in refreshProperty. A setter cleans its input, compares it with the current text,
 * writes only on a difference, then refreshes again so listeners learn of the change. The generic
 * read and write dispatch on the refined property to these same accessors, and every accessor
 * locks the object root() returns.
 */
package com.privavik.eclipse.editor.model.common.internal;

import com.privavik.eclipse.editor.model.common.ISecurityRoleRef;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class SecurityRoleRef extends ModelElement implements ISecurityRoleRef {

	/**
	 * Each of these four fields stays null until its getter or a refresh with the flag true loads
	 * it; refreshProperty is the only place that assigns them.
	 */
	private Value<String> description;
	private Value<String> id;
	private Value<String> roleLink;
	private Value<String> roleName;
	
	/**
	 * Attaches the element under a parent through the given property; the second constructor
	 * passes null for both, giving a parentless element over the resource.
	 */
	public SecurityRoleRef( IModelParticle parent, ModelProperty parentProperty, Resource resource ) {
		super( TYPE, parent, parentProperty, resource );
	}

	public SecurityRoleRef( Resource resource ) {
		super( TYPE, null, null, resource );
	}

	/**
	 * The null check makes loading lazy: the first call refreshes with true so refreshProperty
	 * reads the binding and builds the Value, and later calls return the cached instance.
	 */
	public Value<String> getDescription() { synchronized( root() )
	{
		if( this.description == null )
		{
			refresh( PROP_DESCRIPTION, true );
		}
		
		return this.description;
	}}
	
	/**
	 * An empty string is turned into null, so "" and null go through the rest of the setter as the
	 * same input.
	 */
	public void setDescription( String value ) { synchronized( root() )
	{
		if( value != null && value.equals( "" ) )
		{
			value = null;
		}
	
		// Keywords are decoded here, the inverse of the encodeKeywords step refreshProperty
		// applies to what it reads, and the value is then normalized by the property's
		// normalization service.
		value = (String) PROP_DESCRIPTION.decodeKeywords( value );
	
		value = ( (ValueNormalizationService) service( PROP_DESCRIPTION, ValueNormalizationService.class ) ).normalize( value );
	
		// Refreshing with true guarantees the field is loaded before the next line dereferences
		// it; without this, a setter called before any getter would hit a null field.
		refresh( PROP_DESCRIPTION, true );
		
		// Writing only on a difference skips redundant writes, e.g. setting "Admin" when the
		// current text is already "Admin" writes nothing and fires no event.
		if( ! equal( this.description.getText( false ), value ) )
		{
			resource().binding( PROP_DESCRIPTION ).write( value );
			// This second refresh reloads the value from the binding; the field is non-null now,
			// so it runs even with the flag false, and refreshProperty notifies listeners of the
			// change.
			refresh( PROP_DESCRIPTION, false );
		}
	}}
	
	public Value<String> getId() { synchronized( root() )
	{
		if( this.id == null )
		{
			refresh( PROP_ID, true );
		}
		
		return this.id;
	}}
	
	public void setId( String value ) { synchronized( root() )
	{
		if( value != null && value.equals( "" ) )
		{
			value = null;
		}
	
		value = (String) PROP_ID.decodeKeywords( value );
	
		value = ( (ValueNormalizationService) service( PROP_ID, ValueNormalizationService.class ) ).normalize( value );
	
		refresh( PROP_ID, true );
		
		if( ! equal( this.id.getText( false ), value ) )
		{
			resource().binding( PROP_ID ).write( value );
			refresh( PROP_ID, false );
		}
	}}
	
	public Value<String> getRoleLink() { synchronized( root() )
	{
		if( this.roleLink == null )
		{
			refresh( ISecurityRoleRef.PROP_ROLE_LINK, true );
		}
		
		return this.roleLink;
	}}
	
	/**
	 * Same steps as setDescription, carried out on a copy because the parameter is final.
	 */
	public void setRoleLink( final String value ) { synchronized( root() )
	{
		String value2 = value;
		
		if( value2 != null && value2.equals( "" ) )
		{
			value2 = null;
		}
	
		value2 = (String) ISecurityRoleRef.PROP_ROLE_LINK.decodeKeywords( value2 );
	
		value2 = ( (ValueNormalizationService) service( ISecurityRoleRef.PROP_ROLE_LINK, ValueNormalizationService.class ) ).normalize( value2 );
	
		refresh( ISecurityRoleRef.PROP_ROLE_LINK, true );
		
		if( ! equal( this.roleLink.getText( false ), value2 ) )
		{
			resource().binding( ISecurityRoleRef.PROP_ROLE_LINK ).write( value2 );
			
			refresh( ISecurityRoleRef.PROP_ROLE_LINK, false );
		}
	}}
	
	public Value<String> getRoleName() { synchronized( root() )
	{
		if( this.roleName == null )
		{
			refresh( ISecurityRoleRef.PROP_ROLE_NAME, true );
		}
		
		return this.roleName;
	}}
	
	public void setRoleName( final String value ) { synchronized( root() )
	{
		String value2 = value;
		
		if( value2 != null && value2.equals( "" ) )
		{
			value2 = null;
		}
	
		value2 = (String) ISecurityRoleRef.PROP_ROLE_NAME.decodeKeywords( value2 );
	
		value2 = ( (ValueNormalizationService) service( ISecurityRoleRef.PROP_ROLE_NAME, ValueNormalizationService.class ) ).normalize( value2 );
	
		refresh( ISecurityRoleRef.PROP_ROLE_NAME, true );
		
		if( ! equal( this.roleName.getText( false ), value2 ) )
		{
			resource().binding( ISecurityRoleRef.PROP_ROLE_NAME ).write( value2 );
			
			refresh( ISecurityRoleRef.PROP_ROLE_NAME, false );
		}
	}}

	
	
	/**
	 * Rebuilds the cached Value of one of the four properties from the binding and notifies
	 * listeners when its content or enablement changes; any other property passes through with
	 * nothing done.
	 */
	protected void refreshProperty( final ModelProperty property, final boolean allowModifyEvent ) { synchronized( root() )
	{
		final ModelProperty refinedProperty = property.refine( this );
		
		if( refinedProperty == PROP_DESCRIPTION )
		{
			// An unloaded field is skipped unless the flag is true, so a refresh with false never
			// loads a value no one has read yet.
			if( this.description != null || allowModifyEvent )
			{
				final Value<String> oldValue = this.description;
				final String val = resource().binding( PROP_DESCRIPTION ).read();
				// The raw binding text is keyword-encoded and normalized before being wrapped, the
				// form whose getText(false) the setters compare against.
				this.description = new Value<String>
				( 
					this, 
					PROP_DESCRIPTION, 
					( (ValueNormalizationService) service( refinedProperty, ValueNormalizationService.class ) )
						.normalize( (String) refinedProperty.encodeKeywords( val ) ) 
				);
				this.description.init();
				
				// Enablement is recomputed on every refresh so that a change in enablement alone
				// can still raise an event.
				final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
				
				// On the first load oldValue is null, so nothing is notified.
				if( oldValue != null )
				{
					// An equal new Value is dropped in favour of the old instance, so identity in
					// the next check means unchanged, and holders of the old Value still see the
					// current one.
					if( this.description.equals( oldValue ) )
					{
						this.description = oldValue;
					}
					
					// Listeners fire when the content changed (the new instance was kept) or when
					// enablement changed, e.g. the same text but newly disabled still notifies.
					if( this.description != oldValue || enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
					}
				}
			}
		}
		else if( refinedProperty == PROP_ID )
		{
			if( this.id != null || allowModifyEvent )
			{
				final Value<String> oldValue = this.id;
				final String val = resource().binding( PROP_ID ).read();
				this.id = new Value<String>
				( 
					this, 
					PROP_ID, 
					( (ValueNormalizationService) service( refinedProperty, ValueNormalizationService.class ) )
						.normalize( (String) refinedProperty.encodeKeywords( val ) ) 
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
		else if( refinedProperty == ISecurityRoleRef.PROP_ROLE_LINK )
		{
			if( this.roleLink != null || allowModifyEvent )
			{
				final Value<String> oldValue = this.roleLink;
				
				final String val = resource().binding( ISecurityRoleRef.PROP_ROLE_LINK ).read();
				
				this.roleLink = new Value<String>
				( 
					this, 
					ISecurityRoleRef.PROP_ROLE_LINK, 
					( (ValueNormalizationService) service( refinedProperty, ValueNormalizationService.class ) )
						.normalize( (String) refinedProperty.encodeKeywords( val ) ) 
				);
				this.roleLink.init();
				
				final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( ISecurityRoleRef.PROP_ROLE_LINK );
				
				if( oldValue != null )
				{
					if( this.roleLink.equals( oldValue ) )
					{
						this.roleLink = oldValue;
					}
					
					if( this.roleLink != oldValue || enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( ISecurityRoleRef.PROP_ROLE_LINK, enablementRefreshResult );
					}
				}
			}
		}
		else if( refinedProperty == ISecurityRoleRef.PROP_ROLE_NAME )
		{
			if( this.roleName != null || allowModifyEvent )
			{
				final Value<String> oldValue = this.roleName;
				
				final String val = resource().binding( ISecurityRoleRef.PROP_ROLE_NAME ).read();
				
				this.roleName = new Value<String>
				( 
					this, 
					ISecurityRoleRef.PROP_ROLE_NAME, 
					( (ValueNormalizationService) service( refinedProperty, ValueNormalizationService.class ) )
						.normalize( (String) refinedProperty.encodeKeywords( val ) ) 
				);
				this.roleName.init();
				
				final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( ISecurityRoleRef.PROP_ROLE_NAME );
				
				if( oldValue != null )
				{
					if( this.roleName.equals( oldValue ) )
					{
						this.roleName = oldValue;
					}
					
					if( this.roleName != oldValue || enablementRefreshResult.changed() )
					{
						notifyPropertyChangeListeners( ISecurityRoleRef.PROP_ROLE_NAME, enablementRefreshResult );
					}
				}
			}
		}
	}}
	
	/**
	 * The property is refined for this element first so the identity comparisons match the
	 * constants; any property not handled here goes to the superclass.
	 */
	@Override
	public Object read( final ModelProperty property )
	{
		final ModelProperty refinedProperty = property.refine( this );
		
		if( refinedProperty == PROP_DESCRIPTION )
		{
			return getDescription();
		}
		else if( refinedProperty == PROP_ID )
		{
			return getId();
		}
		else if( refinedProperty == ISecurityRoleRef.PROP_ROLE_LINK )
		{
			return getRoleLink();
		}
		else if( refinedProperty == ISecurityRoleRef.PROP_ROLE_NAME )
		{
			return getRoleName();
		}

		return super.read( refinedProperty );
	}
	
	/**
	 * Uses the same dispatch for writes; the value is cast to String, so a non-String value for
	 * one of these four properties throws ClassCastException.
	 */
	@Override
	public void write( final ValueProperty property, final Object value )
	{
		final ValueProperty refinedProperty = (ValueProperty) property.refine( this );
		
		if( refinedProperty == PROP_DESCRIPTION )
		{
			setDescription( (String) value );
		}
		else if( refinedProperty == PROP_ID )
		{
			setId( (String) value );
		}
		else if( refinedProperty == ISecurityRoleRef.PROP_ROLE_LINK )
		{
			setRoleLink( (String) value );
		}
		else if( refinedProperty == ISecurityRoleRef.PROP_ROLE_NAME )
		{
			setRoleName( (String) value );
		}
		else
		{
			super.write( refinedProperty, value );
		}
	}
}
