/*
 * Implements the ejb-local-ref model element, keeping a lazily filled cache slot for each of its
 * seven value properties and keeping them in step with the underlying resource. A getter fills its
 * slot on first use by forcing refreshProperty, which reads the bound text, encodes keywords,
 * normalizes, wraps it and notifies listeners only on a real change. A setter turns empty text
 * into null, decodes keywords, normalizes, forces a refresh, writes only if the text differs, then
 * refreshes again. read and write dispatch generic property access to these accessors, and every
 * accessor locks on root().
 */
package com.privavik.eclipse.editor.model.j2ee13.internal;

import com.privavik.eclipse.editor.model.common.EJBRefType;
import com.privavik.eclipse.editor.model.j2ee13.IEJBLocalRef;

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
 * <b>ejb-local-ref</b>
 * <p>
 *   model element description = The ejb-local-refType is used by ejb-local-ref elements for the
 *  declaration of a reference to an enterprise bean's local home. The declaration
 *  consists of: 
 *   an optional description 
 *   the EJB reference name used in the code of the referencing enterprise
 *  bean 
 *   the expected type of the referenced enterprise bean 
 *   the expected local home and local interfaces of the referenced
 *  enterprise bean 
 *   optional ejb-link information, used to specify the referenced
 *  enterprise bean
 *  </p>
 */
public final class EJBLocalRef extends ModelElement implements IEJBLocalRef
{
	// *** Description ***

	private Value<String> description;

	// *** EjbLink ***

	private Value<String> ejbLink;

	// *** EjbRefName ***

	private Value<String> ejbRefName;

	// *** EjbRefType ***

	private Value<EJBRefType> ejbRefType;

	// *** ID ***

	private Value<String> id;

	// *** Local ***

	private ReferenceValue<JavaTypeName,JavaType> local;

	// *** LocalHome ***

	private ReferenceValue<JavaTypeName,JavaType> localHome;

	/**
	 * Constructor for an element nested in a parent, recording the parent and the property that
	 * holds it.
	 */
	public EJBLocalRef( final IModelParticle parent, final ModelProperty parentProperty, final Resource resource )
	{
		super( TYPE, parent, parentProperty, resource );
	}

	/**
	 * Constructor for a top-level element with no parent or parent property.
	 */
	public EJBLocalRef( final Resource resource )
	{
		super( TYPE, null, null, resource );
	}

	public Value<String> getDescription()
	{
		// Locking on root() serializes access to every element that shares the root, not just this
		// one.
		synchronized( root() )
		{
			// The slot stays null until first read; afterwards the same instance is returned until
			// a refresh replaces it.
			if( this.description == null )
			{
				// Force is required here because refreshProperty leaves a property alone while its
				// slot is null and force is false.
				refresh( PROP_DESCRIPTION, true );
			}

			return this.description;
		}
	}

	public void setDescription( String value )
	{
		synchronized( root() )
		{
			// Empty text is folded into null before anything else, so "" and null follow the same
			// path from here on.
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}

			// Keywords are decoded first and normalization runs second; refreshProperty applies
			// the reverse encoding before normalizing on read.
			value = PROP_DESCRIPTION.decodeKeywords( value );

			ValueNormalizationService s = service( PROP_DESCRIPTION, ValueNormalizationService.class );
			value = s.normalize( value );

			// The forced refresh loads the cached value before its text is compared; without it
			// this.description could still be null and the comparison below would throw.
			refresh( PROP_DESCRIPTION, true );

			// The write happens only when the normalized input differs from the cached text, so
			// setting the same text twice writes once and fires no extra notification.
			if( ! equal( this.description.getText( false ), value ) )
			{
				resource().binding( PROP_DESCRIPTION ).write( value );
				// The non-forced refresh rereads what was just written; the slot is non-null by
				// now, so it proceeds and notifies listeners of the new value.
				refresh( PROP_DESCRIPTION, false );
			}
		}
	}

	public Value<String> getEjbLink()
	{
		synchronized( root() )
		{
			// Same lazy load as getDescription, for the ejb-link slot.
			if( this.ejbLink == null )
			{
				refresh( PROP_EJB_LINK, true );
			}

			return this.ejbLink;
		}
	}

	public void setEjbLink( String value )
	{
		synchronized( root() )
		{
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}

			value = PROP_EJB_LINK.decodeKeywords( value );

			ValueNormalizationService s = service( PROP_EJB_LINK, ValueNormalizationService.class );
			value = s.normalize( value );

			// Same order as setDescription: the forced load must come before the comparison on
			// this.ejbLink.
			refresh( PROP_EJB_LINK, true );

			if( ! equal( this.ejbLink.getText( false ), value ) )
			{
				resource().binding( PROP_EJB_LINK ).write( value );
				refresh( PROP_EJB_LINK, false );
			}
		}
	}

	public Value<String> getEjbRefName()
	{
		synchronized( root() )
		{
			if( this.ejbRefName == null )
			{
				refresh( PROP_EJB_REF_NAME, true );
			}

			return this.ejbRefName;
		}
	}

	public void setEjbRefName( String value )
	{
		synchronized( root() )
		{
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}

			value = PROP_EJB_REF_NAME.decodeKeywords( value );

			ValueNormalizationService s = service( PROP_EJB_REF_NAME, ValueNormalizationService.class );
			value = s.normalize( value );

			// Loads the ejb-ref-name slot before comparing, for the same null-safety reason as in
			// setDescription.
			refresh( PROP_EJB_REF_NAME, true );

			if( ! equal( this.ejbRefName.getText( false ), value ) )
			{
				resource().binding( PROP_EJB_REF_NAME ).write( value );
				refresh( PROP_EJB_REF_NAME, false );
			}
		}
	}

	public Value<EJBRefType> getEjbRefType()
	{
		synchronized( root() )
		{
			if( this.ejbRefType == null )
			{
				refresh( PROP_EJB_REF_TYPE, true );
			}

			return this.ejbRefType;
		}
	}

	/**
	 * Text form of the enum property; the typed overload below encodes its value and forwards
	 * here.
	 */
	public void setEjbRefType( String value )
	{
		synchronized( root() )
		{
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}

			value = PROP_EJB_REF_TYPE.decodeKeywords( value );

			ValueNormalizationService s = service( PROP_EJB_REF_TYPE, ValueNormalizationService.class );
			value = s.normalize( value );

			// Forced load so this.ejbRefType is non-null when its text is compared.
			refresh( PROP_EJB_REF_TYPE, true );

			if( ! equal( this.ejbRefType.getText( false ), value ) )
			{
				resource().binding( PROP_EJB_REF_TYPE ).write( value );
				refresh( PROP_EJB_REF_TYPE, false );
			}
		}
	}

	public void setEjbRefType( final EJBRefType value )
	{
		// The enum is turned into text by the property's serialization service; null stays null
		// and takes the same path as an empty string.
		setEjbRefType( value != null ? service( PROP_EJB_REF_TYPE, ValueSerializationService.class ).encode( value ) : null );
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

			ValueNormalizationService s = service( PROP_ID, ValueNormalizationService.class );
			value = s.normalize( value );

			// Forced load so this.id is non-null when its text is compared.
			refresh( PROP_ID, true );

			if( ! equal( this.id.getText( false ), value ) )
			{
				resource().binding( PROP_ID ).write( value );
				refresh( PROP_ID, false );
			}
		}
	}

	public ReferenceValue<JavaTypeName,JavaType> getLocal()
	{
		synchronized( root() )
		{
			if( this.local == null )
			{
				refresh( PROP_LOCAL, true );
			}

			return this.local;
		}
	}

	public void setLocal( String value )
	{
		synchronized( root() )
		{
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}

			value = PROP_LOCAL.decodeKeywords( value );

			ValueNormalizationService s = service( PROP_LOCAL, ValueNormalizationService.class );
			value = s.normalize( value );

			// Forced load so this.local is non-null when its text is compared.
			refresh( PROP_LOCAL, true );

			if( ! equal( this.local.getText( false ), value ) )
			{
				resource().binding( PROP_LOCAL ).write( value );
				refresh( PROP_LOCAL, false );
			}
		}
	}

	public void setLocal( final JavaTypeName value )
	{
		// The type name is encoded to text by the serialization service before entering the text
		// setter; null is forwarded unchanged.
		setLocal( value != null ? service( PROP_LOCAL, ValueSerializationService.class ).encode( value ) : null );
	}

	public ReferenceValue<JavaTypeName,JavaType> getLocalHome()
	{
		synchronized( root() )
		{
			if( this.localHome == null )
			{
				refresh( PROP_LOCAL_HOME, true );
			}

			return this.localHome;
		}
	}

	public void setLocalHome( String value )
	{
		synchronized( root() )
		{
			if( value != null && value.equals( "" ) )
			{
				value = null;
			}

			value = PROP_LOCAL_HOME.decodeKeywords( value );

			ValueNormalizationService s = service( PROP_LOCAL_HOME, ValueNormalizationService.class );
			value = s.normalize( value );

			refresh( PROP_LOCAL_HOME, true );

			if( ! equal( this.localHome.getText( false ), value ) )
			{
				resource().binding( PROP_LOCAL_HOME ).write( value );
				refresh( PROP_LOCAL_HOME, false );
			}
		}
	}

	public void setLocalHome( final JavaTypeName value )
	{
		// Same encoding as setLocal(JavaTypeName), for the local-home property.
		setLocalHome( value != null ? service( PROP_LOCAL_HOME, ValueSerializationService.class ).encode( value ) : null );
	}

	/**
	 * Reloads one property from the resource. With force false, a property whose slot was never
	 * filled is skipped, so only values already read get reloaded; getters and setters pass true
	 * to load on demand.
	 */
	protected void refreshProperty( ModelProperty property, boolean force )
	{
		synchronized( root() )
		{
			// Refining first lets the identity comparisons below match this element's property
			// constants.
			property = property.refine( this );

			if( property == PROP_DESCRIPTION )
			{
				if( this.description != null || force )
				{
					final Value<String> oldValue = this.description;

					final String val = resource().binding( PROP_DESCRIPTION ).read();

					// Reading reverses the setter path: raw text is keyword-encoded, then
					// normalized, then wrapped.
					this.description = new Value<String>( this, PROP_DESCRIPTION, service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
					this.description.init();

					// Enablement is recomputed on every reload, and its result can trigger a
					// notification even when the value itself is unchanged.
					ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );

					// On the first load oldValue is null, so no listener is notified; only later
					// reloads can fire.
					if( oldValue != null )
					{
						// An equal new wrapper is discarded in favor of the old instance, so the
						// identity test below sees no change. For example, rereading unchanged
						// text after an unrelated edit fires nothing unless enablement changed.
						if( this.description.equals( oldValue ) )
						{
							this.description = oldValue;
						}

						if( this.description != oldValue || enablementRefreshResult.changed() )
						{
							// Listeners receive the enablement result along with the property.
							notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_EJB_LINK )
			{
				// Each branch from here repeats the description branch for its own slot and
				// binding.
				if( this.ejbLink != null || force )
				{
					final Value<String> oldValue = this.ejbLink;

					final String val = resource().binding( PROP_EJB_LINK ).read();

					this.ejbLink = new Value<String>( this, PROP_EJB_LINK, service( PROP_EJB_LINK, ValueNormalizationService.class ).normalize( PROP_EJB_LINK.encodeKeywords( val ) ) );
					this.ejbLink.init();

					ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_LINK );

					if( oldValue != null )
					{
						if( this.ejbLink.equals( oldValue ) )
						{
							this.ejbLink = oldValue;
						}

						if( this.ejbLink != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_EJB_LINK, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_EJB_REF_NAME )
			{
				if( this.ejbRefName != null || force )
				{
					final Value<String> oldValue = this.ejbRefName;

					final String val = resource().binding( PROP_EJB_REF_NAME ).read();

					this.ejbRefName = new Value<String>( this, PROP_EJB_REF_NAME, service( PROP_EJB_REF_NAME, ValueNormalizationService.class ).normalize( PROP_EJB_REF_NAME.encodeKeywords( val ) ) );
					this.ejbRefName.init();

					ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_REF_NAME );

					if( oldValue != null )
					{
						if( this.ejbRefName.equals( oldValue ) )
						{
							this.ejbRefName = oldValue;
						}

						if( this.ejbRefName != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_EJB_REF_NAME, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_EJB_REF_TYPE )
			{
				if( this.ejbRefType != null || force )
				{
					final Value<EJBRefType> oldValue = this.ejbRefType;

					final String val = resource().binding( PROP_EJB_REF_TYPE ).read();

					// The wrapper is typed to EJBRefType but is built from the normalized text
					// read from the binding.
					this.ejbRefType = new Value<EJBRefType>( this, PROP_EJB_REF_TYPE, service( PROP_EJB_REF_TYPE, ValueNormalizationService.class ).normalize( PROP_EJB_REF_TYPE.encodeKeywords( val ) ) );
					this.ejbRefType.init();

					ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_REF_TYPE );

					if( oldValue != null )
					{
						if( this.ejbRefType.equals( oldValue ) )
						{
							this.ejbRefType = oldValue;
						}

						if( this.ejbRefType != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_EJB_REF_TYPE, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_ID )
			{
				if( this.id != null || force )
				{
					final Value<String> oldValue = this.id;

					final String val = resource().binding( PROP_ID ).read();

					this.id = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
					this.id.init();

					ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );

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
			else if( property == PROP_LOCAL )
			{
				if( this.local != null || force )
				{
					final ReferenceValue<JavaTypeName,JavaType> oldValue = this.local;

					final String val = resource().binding( PROP_LOCAL ).read();

					// A ReferenceValue is created here so the stored name can be resolved to a
					// JavaType.
					this.local = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_LOCAL, service( PROP_LOCAL, ValueNormalizationService.class ).normalize( PROP_LOCAL.encodeKeywords( val ) ) );
					this.local.init();

					ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LOCAL );

					if( oldValue != null )
					{
						if( this.local.equals( oldValue ) )
						{
							this.local = oldValue;
						}

						if( this.local != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_LOCAL, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_LOCAL_HOME )
			{
				if( this.localHome != null || force )
				{
					final ReferenceValue<JavaTypeName,JavaType> oldValue = this.localHome;

					final String val = resource().binding( PROP_LOCAL_HOME ).read();

					// Same reference wrapping as the local branch, for the local-home slot.
					this.localHome = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_LOCAL_HOME, service( PROP_LOCAL_HOME, ValueNormalizationService.class ).normalize( PROP_LOCAL_HOME.encodeKeywords( val ) ) );
					this.localHome.init();

					ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LOCAL_HOME );

					if( oldValue != null )
					{
						if( this.localHome.equals( oldValue ) )
						{
							this.localHome = oldValue;
						}

						if( this.localHome != oldValue || enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( PROP_LOCAL_HOME, enablementRefreshResult );
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the cached wrapper for this element's properties, loading it through the getter on
	 * first use; anything else goes to ModelElement.
	 */
	public Object read( ModelProperty property )
	{
		// Refinement is needed so the identity comparisons below match.
		property = property.refine( this );

		if( property == PROP_DESCRIPTION )
		{
			return getDescription();
		}

		if( property == PROP_EJB_LINK )
		{
			return getEjbLink();
		}

		if( property == PROP_EJB_REF_NAME )
		{
			return getEjbRefName();
		}

		if( property == PROP_EJB_REF_TYPE )
		{
			return getEjbRefType();
		}

		if( property == PROP_ID )
		{
			return getId();
		}

		if( property == PROP_LOCAL )
		{
			return getLocal();
		}

		if( property == PROP_LOCAL_HOME )
		{
			return getLocalHome();
		}

		return super.read( property );
	}

	/**
	 * Routes a generic write to the typed setter, so empty-to-null folding, normalization and
	 * write-on-change all still apply.
	 */
	public void write( ValueProperty property, Object value )
	{
		property = (ValueProperty) property.refine( this );

		if( property == PROP_DESCRIPTION )
		{
			setDescription( (String) value );

			return;
		}

		if( property == PROP_EJB_LINK )
		{
			setEjbLink( (String) value );

			return;
		}

		if( property == PROP_EJB_REF_NAME )
		{
			setEjbRefName( (String) value );

			return;
		}

		if( property == PROP_EJB_REF_TYPE )
		{
			// Non-String values go to the typed overload. A null value lands there too, because
			// null is not an instance of String, and is forwarded as null text. A value of any
			// other type fails the cast with ClassCastException.
			if( ! ( value instanceof String ) )
			{
				setEjbRefType( (EJBRefType) value );
			}
			else
			{
				setEjbRefType( (String) value );
			}

			return;
		}

		if( property == PROP_ID )
		{
			setId( (String) value );

			return;
		}

		if( property == PROP_LOCAL )
		{
			// Same split as for the ref type: a JavaTypeName or null takes the typed overload,
			// text takes the String one.
			if( ! ( value instanceof String ) )
			{
				setLocal( (JavaTypeName) value );
			}
			else
			{
				setLocal( (String) value );
			}

			return;
		}

		if( property == PROP_LOCAL_HOME )
		{
			if( ! ( value instanceof String ) )
			{
				// Any non-String value, null included, goes to the JavaTypeName overload.
				setLocalHome( (JavaTypeName) value );
			}
			else
			{
				setLocalHome( (String) value );
			}

			return;
		}

		// Properties not declared by this element are handled by the superclass.
		super.write( property, value );
	}

}
