/*
 * Backs a session-bean model element whose properties are stored in a Resource. Each getter lazily
 * builds a cached wrapper through a forced refreshProperty. Each setter cleans its input, compares
 * it with the current text and writes it through that property's resource binding. refreshProperty
 * rebuilds a wrapper from what the binding reads back and notifies listeners when the content or
 * enablement changed. read and write route a generic property to the matching getter or setter,
 * and every getter, String setter and refreshProperty runs under the root() lock.
 */
package com.privavik.eclipse.editor.model.j2ee13.ejb.internal;

import com.privavik.eclipse.editor.model.common.ISecurityRoleRef;
import com.privavik.eclipse.editor.model.common.ejb.ISecurityIdentity;
import com.privavik.eclipse.editor.model.common.ejb.TransactionType;
import com.privavik.eclipse.editor.model.j2ee13.IEJBLocalRef;
import com.privavik.eclipse.editor.model.j2ee13.IEJBRef;
import com.privavik.eclipse.editor.model.j2ee13.IEnvEntry;
import com.privavik.eclipse.editor.model.j2ee13.IResourceEnvRef;
import com.privavik.eclipse.editor.model.j2ee13.IResourceRef;
import com.privavik.eclipse.editor.model.j2ee13.ejb.ISessionBean;
import com.privavik.eclipse.editor.model.j2ee13.ejb.SessionType;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Path;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

/**
 * A new property needs a field, a getter (plus setters for value properties), a branch in
 * refreshProperty and a branch in read, and for value properties one in write too; a property
 * missing from those branches is handed to ModelElement instead.
 */
public final class SessionBean
		
		extends
			
			ModelElement
		
		implements
			
			ISessionBean
		
	{
		/**
		 * Each field caches the wrapper for one property and stays null until its getter or a
		 * forced refresh first builds it; non-forced refreshes skip a null field, so a property
		 * nobody has read is never loaded from the resource.
		 */
		private Value<String> description;
		private Value<String> displayName;
		/**
		 * Class-name properties are held as ReferenceValue typed by JavaTypeName and JavaType;
		 * ejbClass, home, local, localHome and remote all use this form.
		 */
		private ReferenceValue<JavaTypeName,JavaType> ejbClass;
		/**
		 * List fields are bound to the resource once, when first created, and afterwards only
		 * refreshed in place; this class never replaces a list object after it exists.
		 */
		private ModelElementList<IEJBLocalRef> ejbLocalRefs;
		private Value<String> ejbName;
		private ModelElementList<IEJBRef> ejbRefs;
		private ModelElementList<IEnvEntry> envEntries;
		private ReferenceValue<JavaTypeName,JavaType> home;
		private Value<String> id;
		private Value<Path> largeIcon;
		private ReferenceValue<JavaTypeName,JavaType> local;
		private ReferenceValue<JavaTypeName,JavaType> localHome;
		private ReferenceValue<JavaTypeName,JavaType> remote;
		private ModelElementList<IResourceEnvRef> resourceEnvRefs;
		private ModelElementList<IResourceRef> resourceRefs;
		/**
		 * Holds the single security identity child through a handle, which, unlike the lists, is
		 * initialized without a binding argument.
		 */
		private ModelElementHandle<ISecurityIdentity> securityIdentity;
		private ModelElementList<ISecurityRoleRef> securityRoleRefs;
		private Value<SessionType> sessionType;
		private Value<Path> smallIcon;
		private Value<TransactionType> transactionType;
	
		/**
		 * Creates an element nested under parent, owned by parent's property, reading and writing
		 * through resource.
		 */
		public SessionBean( final IModelParticle parent, final ModelProperty property, final Resource resource )
		{
			super( TYPE, parent, property, resource );
		}
		
		/**
		 * Creates an element with no parent and no owning property, for use as the top of a model
		 * over resource.
		 */
		public SessionBean( final Resource resource )
		{
			super( TYPE, null, null, resource );
		}
		
		
			/**
			 * Returns the cached wrapper, building it on the first call with a forced refresh;
			 * with no change in between, repeated calls return the identical instance.
			 */
			public Value<String> getDescription()
			{
				// Holding the root() lock makes the null check and the lazy build one step, so two
				// threads cannot both build the wrapper.
				synchronized( root() )
				{
					if( this.description == null ) refresh( PROP_DESCRIPTION, true );
					return this.description;
				}
			}
		
			/**
			 * Writes new description text in a fixed order: empty string to null, keyword
			 * decoding, normalization, a forced refresh, then a write only if the text differs
			 * from what the wrapper holds.
			 */
			public void setDescription( String value )
			{
				synchronized( root() )
				{
					// Empty input is treated as no value. Example: setDescription("") with no
					// stored text gives null here, getText(false) is also null, equal holds, and
					// nothing is written.
					if( value != null && value.equals( "" ) ) value = null;
					value = PROP_DESCRIPTION.decodeKeywords( value );
					// Normalizing through the same service that refreshProperty uses keeps the new
					// text comparable with the wrapper's text; without it, text differing only in
					// what the service removes would trigger a write.
					value = ( (ValueNormalizationService)( service( PROP_DESCRIPTION, ValueNormalizationService.class ) ) ).normalize( value );
					// The forced refresh makes this.description non-null for the comparison and
					// rebuilds it from what the binding holds now, not from an older cache.
					refresh( PROP_DESCRIPTION, true );
					
					// An unchanged value produces no write and, through that, no change event.
					if( ! equal( this.description.getText( false ), value ) )
					{
				// Stores the normalized text, or null, through this property's binding in the
				// resource.
				resource().binding( PROP_DESCRIPTION ).write( value );
				// Because the field already exists, this non-forced refresh rereads the binding
				// and lets refreshProperty notify listeners if the text differs.
				refresh( PROP_DESCRIPTION, false );
					}
				}
			}
			
			/**
			 * Display name wrapper, built lazily by the same forced-refresh route as the
			 * description.
			 */
			public Value<String> getDisplayName()
			{
				synchronized( root() )
				{
					if( this.displayName == null ) refresh( PROP_DISPLAY_NAME, true );
					return this.displayName;
				}
			}
		
			/**
			 * Same clean, compare and write sequence as setDescription; an empty display name is
			 * handled as null.
			 */
			public void setDisplayName( String value )
			{
				synchronized( root() )
				{
					if( value != null && value.equals( "" ) ) value = null;
					value = PROP_DISPLAY_NAME.decodeKeywords( value );
					value = ( (ValueNormalizationService)( service( PROP_DISPLAY_NAME, ValueNormalizationService.class ) ) ).normalize( value );
					refresh( PROP_DISPLAY_NAME, true );
					
					if( ! equal( this.displayName.getText( false ), value ) )
					{
				resource().binding( PROP_DISPLAY_NAME ).write( value );
				refresh( PROP_DISPLAY_NAME, false );
					}
				}
			}
			
			/**
			 * Returns the bean class reference wrapper; the first call builds it through a forced
			 * refresh of PROP_EJB_CLASS.
			 */
			public ReferenceValue<JavaTypeName,JavaType> getEjbClass()
			{
				synchronized( root() )
				{
					if( this.ejbClass == null ) refresh( PROP_EJB_CLASS, true );
					return this.ejbClass;
				}
			}
		
			/**
			 * String form of the setter; the typed overload below ends up here, so every ejbClass
			 * change passes the same normalization and comparison.
			 */
			public void setEjbClass( String value )
			{
				synchronized( root() )
				{
					if( value != null && value.equals( "" ) ) value = null;
					value = PROP_EJB_CLASS.decodeKeywords( value );
					value = ( (ValueNormalizationService)( service( PROP_EJB_CLASS, ValueNormalizationService.class ) ) ).normalize( value );
					refresh( PROP_EJB_CLASS, true );
					
					if( ! equal( this.ejbClass.getText( false ), value ) )
					{
				resource().binding( PROP_EJB_CLASS ).write( value );
				refresh( PROP_EJB_CLASS, false );
					}
				}
			}
		
			/**
			 * The JavaTypeName is turned into text by the property's ValueSerializationService and
			 * then goes through the String setter; a null name skips encoding and reaches that
			 * setter as null.
			 */
			public void setEjbClass( final JavaTypeName value )
			{
				setEjbClass
				(
					( value != null ) ?
						((ValueSerializationService)(service( PROP_EJB_CLASS, ValueSerializationService.class ))).encode(value) :
						null
				);
			}
			
				
			/**
			 * Returns the live list of local EJB references; the forced refresh creates and binds
			 * it once, and later calls return that same list.
			 */
			public ModelElementList<IEJBLocalRef> getEjbLocalRefs()
			{
				synchronized( root() )
				{
					if( this.ejbLocalRefs == null ) refresh( PROP_EJB_LOCAL_REFS, true );
					return this.ejbLocalRefs;
				}
			}
		
			/**
			 * ejbName wrapper, loaded on first access like the other value getters.
			 */
			public Value<String> getEjbName()
			{
				synchronized( root() )
				{
					if( this.ejbName == null ) refresh( PROP_EJB_NAME, true );
					return this.ejbName;
				}
			}
		
			/**
			 * Writes ejbName only when its normalized text differs from what the resource
			 * currently yields.
			 */
			public void setEjbName( String value )
			{
				synchronized( root() )
				{
					if( value != null && value.equals( "" ) ) value = null;
					value = PROP_EJB_NAME.decodeKeywords( value );
					value = ( (ValueNormalizationService)( service( PROP_EJB_NAME, ValueNormalizationService.class ) ) ).normalize( value );
					refresh( PROP_EJB_NAME, true );
					
					if( ! equal( this.ejbName.getText( false ), value ) )
					{
				resource().binding( PROP_EJB_NAME ).write( value );
				refresh( PROP_EJB_NAME, false );
					}
				}
			}
			
				
			/**
			 * Lazily created list of EJB references, shared by all callers once built.
			 */
			public ModelElementList<IEJBRef> getEjbRefs()
			{
				synchronized( root() )
				{
					if( this.ejbRefs == null ) refresh( PROP_EJB_REFS, true );
					return this.ejbRefs;
				}
			}
		
				
			/**
			 * Lazily created list of environment entries, bound to the resource on first access.
			 */
			public ModelElementList<IEnvEntry> getEnvEntries()
			{
				synchronized( root() )
				{
					if( this.envEntries == null ) refresh( PROP_ENV_ENTRIES, true );
					return this.envEntries;
				}
			}
		
			/**
			 * Home interface reference; built by a forced refresh when the field is still null.
			 */
			public ReferenceValue<JavaTypeName,JavaType> getHome()
			{
				synchronized( root() )
				{
					if( this.home == null ) refresh( PROP_HOME, true );
					return this.home;
				}
			}
		
			/**
			 * Same sequence as the other String setters, applied to PROP_HOME.
			 */
			public void setHome( String value )
			{
				synchronized( root() )
				{
					if( value != null && value.equals( "" ) ) value = null;
					value = PROP_HOME.decodeKeywords( value );
					value = ( (ValueNormalizationService)( service( PROP_HOME, ValueNormalizationService.class ) ) ).normalize( value );
					refresh( PROP_HOME, true );
					
					if( ! equal( this.home.getText( false ), value ) )
					{
				resource().binding( PROP_HOME ).write( value );
				refresh( PROP_HOME, false );
					}
				}
			}
		
			/**
			 * Encodes the JavaTypeName with the home property's serialization service, or passes
			 * null on, and delegates to the String setter.
			 */
			public void setHome( final JavaTypeName value )
			{
				setHome
				(
					( value != null ) ?
						((ValueSerializationService)(service( PROP_HOME, ValueSerializationService.class ))).encode(value) :
						null
				);
			}
			
			/**
			 * id wrapper, built on demand.
			 */
			public Value<String> getId()
			{
				synchronized( root() )
				{
					if( this.id == null ) refresh( PROP_ID, true );
					return this.id;
				}
			}
		
			/**
			 * Writes id after the shared empty-to-null, decode and normalize steps, skipping the
			 * write when nothing changed.
			 */
			public void setId( String value )
			{
				synchronized( root() )
				{
					if( value != null && value.equals( "" ) ) value = null;
					value = PROP_ID.decodeKeywords( value );
					value = ( (ValueNormalizationService)( service( PROP_ID, ValueNormalizationService.class ) ) ).normalize( value );
					refresh( PROP_ID, true );
					
					if( ! equal( this.id.getText( false ), value ) )
					{
				resource().binding( PROP_ID ).write( value );
				refresh( PROP_ID, false );
					}
				}
			}
			
			/**
			 * Icon path wrapper typed as Value of Path, built on first access.
			 */
			public Value<Path> getLargeIcon()
			{
				synchronized( root() )
				{
					if( this.largeIcon == null ) refresh( PROP_LARGE_ICON, true );
					return this.largeIcon;
				}
			}
		
			/**
			 * Accepts the path as text; the Path overload below converts into this form first.
			 */
			public void setLargeIcon( String value )
			{
				synchronized( root() )
				{
					if( value != null && value.equals( "" ) ) value = null;
					value = PROP_LARGE_ICON.decodeKeywords( value );
					value = ( (ValueNormalizationService)( service( PROP_LARGE_ICON, ValueNormalizationService.class ) ) ).normalize( value );
					refresh( PROP_LARGE_ICON, true );
					
					if( ! equal( this.largeIcon.getText( false ), value ) )
					{
				resource().binding( PROP_LARGE_ICON ).write( value );
				refresh( PROP_LARGE_ICON, false );
					}
				}
			}
		
			/**
			 * The Path is serialized by the large-icon property's ValueSerializationService before
			 * the text path runs; a null Path is passed on as null.
			 */
			public void setLargeIcon( final Path value )
			{
				setLargeIcon
				(
					( value != null ) ?
						((ValueSerializationService)(service( PROP_LARGE_ICON, ValueSerializationService.class ))).encode(value) :
						null
				);
			}
			
			/**
			 * Local interface reference, loaded lazily.
			 */
			public ReferenceValue<JavaTypeName,JavaType> getLocal()
			{
				synchronized( root() )
				{
					if( this.local == null ) refresh( PROP_LOCAL, true );
					return this.local;
				}
			}
		
			/**
			 * Stores the local interface name only if its normalized text differs from the current
			 * one.
			 */
			public void setLocal( String value )
			{
				synchronized( root() )
				{
					if( value != null && value.equals( "" ) ) value = null;
					value = PROP_LOCAL.decodeKeywords( value );
					value = ( (ValueNormalizationService)( service( PROP_LOCAL, ValueNormalizationService.class ) ) ).normalize( value );
					refresh( PROP_LOCAL, true );
					
					if( ! equal( this.local.getText( false ), value ) )
					{
				resource().binding( PROP_LOCAL ).write( value );
				refresh( PROP_LOCAL, false );
					}
				}
			}
		
			/**
			 * Typed overload converting a JavaTypeName to text for setLocal.
			 */
			public void setLocal( final JavaTypeName value )
			{
				setLocal
				(
					( value != null ) ?
						((ValueSerializationService)(service( PROP_LOCAL, ValueSerializationService.class ))).encode(value) :
						null
				);
			}
			
			/**
			 * Local home reference, loaded lazily.
			 */
			public ReferenceValue<JavaTypeName,JavaType> getLocalHome()
			{
				synchronized( root() )
				{
					if( this.localHome == null ) refresh( PROP_LOCAL_HOME, true );
					return this.localHome;
				}
			}
		
			/**
			 * Text setter for the local home name, with the same no-op on unchanged input.
			 */
			public void setLocalHome( String value )
			{
				synchronized( root() )
				{
					if( value != null && value.equals( "" ) ) value = null;
					value = PROP_LOCAL_HOME.decodeKeywords( value );
					value = ( (ValueNormalizationService)( service( PROP_LOCAL_HOME, ValueNormalizationService.class ) ) ).normalize( value );
					refresh( PROP_LOCAL_HOME, true );
					
					if( ! equal( this.localHome.getText( false ), value ) )
					{
				resource().binding( PROP_LOCAL_HOME ).write( value );
				refresh( PROP_LOCAL_HOME, false );
					}
				}
			}
		
			/**
			 * Converts the JavaTypeName with the local home property's serializer, or passes null,
			 * and delegates.
			 */
			public void setLocalHome( final JavaTypeName value )
			{
				setLocalHome
				(
					( value != null ) ?
						((ValueSerializationService)(service( PROP_LOCAL_HOME, ValueSerializationService.class ))).encode(value) :
						null
				);
			}
			
			/**
			 * Remote interface reference, loaded lazily.
			 */
			public ReferenceValue<JavaTypeName,JavaType> getRemote()
			{
				synchronized( root() )
				{
					if( this.remote == null ) refresh( PROP_REMOTE, true );
					return this.remote;
				}
			}
		
			/**
			 * Text setter for the remote interface name.
			 */
			public void setRemote( String value )
			{
				synchronized( root() )
				{
					if( value != null && value.equals( "" ) ) value = null;
					value = PROP_REMOTE.decodeKeywords( value );
					value = ( (ValueNormalizationService)( service( PROP_REMOTE, ValueNormalizationService.class ) ) ).normalize( value );
					refresh( PROP_REMOTE, true );
					
					if( ! equal( this.remote.getText( false ), value ) )
					{
				resource().binding( PROP_REMOTE ).write( value );
				refresh( PROP_REMOTE, false );
					}
				}
			}
		
			/**
			 * Typed overload for the remote interface, encoding through its
			 * ValueSerializationService.
			 */
			public void setRemote( final JavaTypeName value )
			{
				setRemote
				(
					( value != null ) ?
						((ValueSerializationService)(service( PROP_REMOTE, ValueSerializationService.class ))).encode(value) :
						null
				);
			}
			
				
			/**
			 * List of resource environment references, created on the first call and then reused.
			 */
			public ModelElementList<IResourceEnvRef> getResourceEnvRefs()
			{
				synchronized( root() )
				{
					if( this.resourceEnvRefs == null ) refresh( PROP_RESOURCE_ENV_REFS, true );
					return this.resourceEnvRefs;
				}
			}
		
				
			/**
			 * List of resource references, created on the first call and then reused.
			 */
			public ModelElementList<IResourceRef> getResourceRefs()
			{
				synchronized( root() )
				{
					if( this.resourceRefs == null ) refresh( PROP_RESOURCE_REFS, true );
					return this.resourceRefs;
				}
			}
		
			/**
			 * Returns the handle rather than the child element itself; the handle is created on
			 * the first call and afterwards only refreshed in place.
			 */
			public ModelElementHandle<ISecurityIdentity> getSecurityIdentity()
			{
				synchronized( root() )
				{
					if( this.securityIdentity == null ) refresh( PROP_SECURITY_IDENTITY, true );
					return this.securityIdentity;
				}
			}
		
				
			/**
			 * List of security role references, created on the first call and then reused.
			 */
			public ModelElementList<ISecurityRoleRef> getSecurityRoleRefs()
			{
				synchronized( root() )
				{
					if( this.securityRoleRefs == null ) refresh( PROP_SECURITY_ROLE_REFS, true );
					return this.securityRoleRefs;
				}
			}
		
			/**
			 * Session type wrapper typed as Value of SessionType, built on first access.
			 */
			public Value<SessionType> getSessionType()
			{
				synchronized( root() )
				{
					if( this.sessionType == null ) refresh( PROP_SESSION_TYPE, true );
					return this.sessionType;
				}
			}
		
			/**
			 * Takes the session type as text; the enum overload below feeds into this method.
			 */
			public void setSessionType( String value )
			{
				synchronized( root() )
				{
					if( value != null && value.equals( "" ) ) value = null;
					value = PROP_SESSION_TYPE.decodeKeywords( value );
					value = ( (ValueNormalizationService)( service( PROP_SESSION_TYPE, ValueNormalizationService.class ) ) ).normalize( value );
					refresh( PROP_SESSION_TYPE, true );
					
					if( ! equal( this.sessionType.getText( false ), value ) )
					{
				resource().binding( PROP_SESSION_TYPE ).write( value );
				refresh( PROP_SESSION_TYPE, false );
					}
				}
			}
		
			/**
			 * The SessionType constant is encoded to text by the property's serialization service;
			 * null is passed on unchanged.
			 */
			public void setSessionType( final SessionType value )
			{
				setSessionType
				(
					( value != null ) ?
						((ValueSerializationService)(service( PROP_SESSION_TYPE, ValueSerializationService.class ))).encode(value) :
						null
				);
			}
			
			/**
			 * Small icon path wrapper, built on first access.
			 */
			public Value<Path> getSmallIcon()
			{
				synchronized( root() )
				{
					if( this.smallIcon == null ) refresh( PROP_SMALL_ICON, true );
					return this.smallIcon;
				}
			}
		
			/**
			 * Text setter for the small icon path.
			 */
			public void setSmallIcon( String value )
			{
				synchronized( root() )
				{
					if( value != null && value.equals( "" ) ) value = null;
					value = PROP_SMALL_ICON.decodeKeywords( value );
					value = ( (ValueNormalizationService)( service( PROP_SMALL_ICON, ValueNormalizationService.class ) ) ).normalize( value );
					refresh( PROP_SMALL_ICON, true );
					
					if( ! equal( this.smallIcon.getText( false ), value ) )
					{
				resource().binding( PROP_SMALL_ICON ).write( value );
				refresh( PROP_SMALL_ICON, false );
					}
				}
			}
		
			/**
			 * Serializes the Path through the small-icon property's service, or passes null, and
			 * delegates.
			 */
			public void setSmallIcon( final Path value )
			{
				setSmallIcon
				(
					( value != null ) ?
						((ValueSerializationService)(service( PROP_SMALL_ICON, ValueSerializationService.class ))).encode(value) :
						null
				);
			}
			
			/**
			 * Transaction type wrapper typed as Value of TransactionType, built on first access.
			 */
			public Value<TransactionType> getTransactionType()
			{
				synchronized( root() )
				{
					if( this.transactionType == null ) refresh( PROP_TRANSACTION_TYPE, true );
					return this.transactionType;
				}
			}
		
			/**
			 * Text setter for the transaction type, sharing the empty-to-null and unchanged-skip
			 * rules.
			 */
			public void setTransactionType( String value )
			{
				synchronized( root() )
				{
					if( value != null && value.equals( "" ) ) value = null;
					value = PROP_TRANSACTION_TYPE.decodeKeywords( value );
					value = ( (ValueNormalizationService)( service( PROP_TRANSACTION_TYPE, ValueNormalizationService.class ) ) ).normalize( value );
					refresh( PROP_TRANSACTION_TYPE, true );
					
					if( ! equal( this.transactionType.getText( false ), value ) )
					{
				resource().binding( PROP_TRANSACTION_TYPE ).write( value );
				refresh( PROP_TRANSACTION_TYPE, false );
					}
				}
			}
		
			/**
			 * Encodes the TransactionType constant to text, or passes null, and delegates to the
			 * String setter.
			 */
			public void setTransactionType( final TransactionType value )
			{
				setTransactionType
				(
					( value != null ) ?
						((ValueSerializationService)(service( PROP_TRANSACTION_TYPE, ValueSerializationService.class ))).encode(value) :
						null
				);
			}
			
	
		/**
		 * Rebuilds the cached wrapper for one property from the resource. With force true a
		 * missing wrapper is created; with force false a property whose field is still null is
		 * left untouched. Listeners are notified only for an already loaded property whose content
		 * or enablement changed, and a property matching no branch is ignored.
		 */
		protected void refreshProperty( ModelProperty property, boolean force )
		{
			synchronized( root() )
			{
				// Refining first lets the identity checks below match this element's own property
				// constants.
				property = property.refine( this );
				
				if( property == PROP_DESCRIPTION )
				{
					// Skips a property never loaded unless forced; a forced call on an existing
					// wrapper still rereads it.
					if( this.description != null || force )
					{
						final Value<String> oldValue = this.description;
						// Raw text from the binding; keyword encoding and normalization then
						// produce the text the wrapper holds, the same form the setter compares
						// against.
						final String val = resource().binding( PROP_DESCRIPTION ).read();
						
						this.description = new Value
						(
							this, PROP_DESCRIPTION,
							( (ValueNormalizationService)( service( PROP_DESCRIPTION, ValueNormalizationService.class ) ) ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) )
						);
						
						// The new wrapper is initialized before it is compared with the old one.
						this.description.init();
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( ISessionBean.PROP_DESCRIPTION );
						
						// On the first build oldValue is null, so loading a property sends no
						// event.
						if( oldValue != null )
						{
							// When the reread content equals the old wrapper, the old instance is
							// kept, so holders of it keep the current object and identity below
							// means unchanged. Example: the resource still stores the same text,
							// the new Value equals the old, the field reverts to oldValue, and
							// only an enablement change can now send an event.
							if( this.description.equals( oldValue ) ) this.description = oldValue;
							
							// Notifies when the content changed, shown by a new instance, or when
							// enablement changed while the content did not.
							if
							(
								this.description != oldValue
								||
								enablementRefreshResult.changed()
							)
							{
								// The enablement result is passed along with the event.
								notifyPropertyChangeListeners( ISessionBean.PROP_DESCRIPTION, enablementRefreshResult );
							}
						}
					}
				}
				else if( property == PROP_DISPLAY_NAME )
				{
					// Same value-refresh steps as the description branch, for the display name.
					if( this.displayName != null || force )
					{
						final Value<String> oldValue = this.displayName;
						final String val = resource().binding( PROP_DISPLAY_NAME ).read();
						
						this.displayName = new Value
						(
							this, PROP_DISPLAY_NAME,
							( (ValueNormalizationService)( service( PROP_DISPLAY_NAME, ValueNormalizationService.class ) ) ).normalize( PROP_DISPLAY_NAME.encodeKeywords( val ) )
						);
						
						this.displayName.init();
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( ISessionBean.PROP_DISPLAY_NAME );
						
						if( oldValue != null )
						{
							if( this.displayName.equals( oldValue ) ) this.displayName = oldValue;
							
							if
							(
								this.displayName != oldValue
								||
								enablementRefreshResult.changed()
							)
							{
								notifyPropertyChangeListeners( ISessionBean.PROP_DISPLAY_NAME, enablementRefreshResult );
							}
						}
					}
				}
				else if( property == PROP_EJB_CLASS )
				{
					// Reference values follow the value pattern but are built as ReferenceValue
					// for the class name.
					if( this.ejbClass != null || force )
					{
						final ReferenceValue<JavaTypeName,JavaType> oldValue = this.ejbClass;
						final String val = resource().binding( PROP_EJB_CLASS ).read();
						
						this.ejbClass = new ReferenceValue( this, PROP_EJB_CLASS,
							( (ValueNormalizationService)( service( PROP_EJB_CLASS, ValueNormalizationService.class ) ) ).normalize( PROP_EJB_CLASS.encodeKeywords( val ) )
						);
						
						this.ejbClass.init();
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( ISessionBean.PROP_EJB_CLASS );
						
						if( oldValue != null )
						{
							if( this.ejbClass.equals( oldValue ) ) this.ejbClass = oldValue;
							
							if
							(
								this.ejbClass != oldValue
								||
								enablementRefreshResult.changed()
							)
							{
								notifyPropertyChangeListeners( ISessionBean.PROP_EJB_CLASS, enablementRefreshResult );
							}
						}
					}
				}
				else if( property == PROP_EJB_LOCAL_REFS )
				{
					// List properties are created only on a forced refresh; a non-forced refresh
					// of a list nobody has asked for does nothing.
					if( this.ejbLocalRefs == null )
					{
						if( force )
						{
							// The list is created and then bound to this property's
							// ListBindingImpl, from which it takes its items.
							this.ejbLocalRefs = new ModelElementList( this, PROP_EJB_LOCAL_REFS );
							final ListBindingImpl binding = resource().binding( PROP_EJB_LOCAL_REFS );
							this.ejbLocalRefs.init( binding );
							// Enablement is computed for the new list but its result is dropped,
							// since a first load sends no event, as in the value branches.
							refreshPropertyEnablement( PROP_EJB_LOCAL_REFS );
						}
					}
					else
					{
						// Enablement is refreshed before the list so a change in either can be
						// reported.
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_LOCAL_REFS );
						// The returned flag tells whether the list already sent a notification of
						// its own.
						final boolean notified = this.ejbLocalRefs.refresh();
						
						// Sends an event only for an enablement change the list did not already
						// announce, so one refresh of this list never produces two events from
						// this branch.
						if( ! notified && enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( ISessionBean.PROP_EJB_LOCAL_REFS, enablementRefreshResult );
						}
					}
				}
				else if( property == PROP_EJB_NAME )
				{
					// Value-refresh pattern again, for ejbName.
					if( this.ejbName != null || force )
					{
						final Value<String> oldValue = this.ejbName;
						final String val = resource().binding( PROP_EJB_NAME ).read();
						
						this.ejbName = new Value
						(
							this, PROP_EJB_NAME,
							( (ValueNormalizationService)( service( PROP_EJB_NAME, ValueNormalizationService.class ) ) ).normalize( PROP_EJB_NAME.encodeKeywords( val ) )
						);
						
						this.ejbName.init();
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( ISessionBean.PROP_EJB_NAME );
						
						if( oldValue != null )
						{
							if( this.ejbName.equals( oldValue ) ) this.ejbName = oldValue;
							
							if
							(
								this.ejbName != oldValue
								||
								enablementRefreshResult.changed()
							)
							{
								notifyPropertyChangeListeners( ISessionBean.PROP_EJB_NAME, enablementRefreshResult );
							}
						}
					}
				}
				else if( property == PROP_EJB_REFS )
				{
					// List pattern for EJB references: create and bind only when forced, otherwise
					// refresh in place.
					if( this.ejbRefs == null )
					{
						if( force )
						{
							this.ejbRefs = new ModelElementList( this, PROP_EJB_REFS );
							final ListBindingImpl binding = resource().binding( PROP_EJB_REFS );
							this.ejbRefs.init( binding );
							refreshPropertyEnablement( PROP_EJB_REFS );
						}
					}
					else
					{
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_REFS );
						final boolean notified = this.ejbRefs.refresh();
						
						if( ! notified && enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( ISessionBean.PROP_EJB_REFS, enablementRefreshResult );
						}
					}
				}
				else if( property == PROP_ENV_ENTRIES )
				{
					// List pattern for environment entries.
					if( this.envEntries == null )
					{
						if( force )
						{
							this.envEntries = new ModelElementList( this, PROP_ENV_ENTRIES );
							final ListBindingImpl binding = resource().binding( PROP_ENV_ENTRIES );
							this.envEntries.init( binding );
							refreshPropertyEnablement( PROP_ENV_ENTRIES );
						}
					}
					else
					{
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ENV_ENTRIES );
						final boolean notified = this.envEntries.refresh();
						
						if( ! notified && enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( ISessionBean.PROP_ENV_ENTRIES, enablementRefreshResult );
						}
					}
				}
				else if( property == PROP_HOME )
				{
					// Reference-value refresh for the home interface.
					if( this.home != null || force )
					{
						final ReferenceValue<JavaTypeName,JavaType> oldValue = this.home;
						final String val = resource().binding( PROP_HOME ).read();
						
						this.home = new ReferenceValue( this, PROP_HOME,
							( (ValueNormalizationService)( service( PROP_HOME, ValueNormalizationService.class ) ) ).normalize( PROP_HOME.encodeKeywords( val ) )
						);
						
						this.home.init();
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( ISessionBean.PROP_HOME );
						
						if( oldValue != null )
						{
							if( this.home.equals( oldValue ) ) this.home = oldValue;
							
							if
							(
								this.home != oldValue
								||
								enablementRefreshResult.changed()
							)
							{
								notifyPropertyChangeListeners( ISessionBean.PROP_HOME, enablementRefreshResult );
							}
						}
					}
				}
				else if( property == PROP_ID )
				{
					// Value refresh for id.
					if( this.id != null || force )
					{
						final Value<String> oldValue = this.id;
						final String val = resource().binding( PROP_ID ).read();
						
						this.id = new Value
						(
							this, PROP_ID,
							( (ValueNormalizationService)( service( PROP_ID, ValueNormalizationService.class ) ) ).normalize( PROP_ID.encodeKeywords( val ) )
						);
						
						this.id.init();
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( ISessionBean.PROP_ID );
						
						if( oldValue != null )
						{
							if( this.id.equals( oldValue ) ) this.id = oldValue;
							
							if
							(
								this.id != oldValue
								||
								enablementRefreshResult.changed()
							)
							{
								notifyPropertyChangeListeners( ISessionBean.PROP_ID, enablementRefreshResult );
							}
						}
					}
				}
				else if( property == PROP_LARGE_ICON )
				{
					// Value refresh for the large icon; the text is held in a Value typed by Path.
					if( this.largeIcon != null || force )
					{
						final Value<Path> oldValue = this.largeIcon;
						final String val = resource().binding( PROP_LARGE_ICON ).read();
						
						this.largeIcon = new Value
						(
							this, PROP_LARGE_ICON,
							( (ValueNormalizationService)( service( PROP_LARGE_ICON, ValueNormalizationService.class ) ) ).normalize( PROP_LARGE_ICON.encodeKeywords( val ) )
						);
						
						this.largeIcon.init();
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( ISessionBean.PROP_LARGE_ICON );
						
						if( oldValue != null )
						{
							if( this.largeIcon.equals( oldValue ) ) this.largeIcon = oldValue;
							
							if
							(
								this.largeIcon != oldValue
								||
								enablementRefreshResult.changed()
							)
							{
								notifyPropertyChangeListeners( ISessionBean.PROP_LARGE_ICON, enablementRefreshResult );
							}
						}
					}
				}
				else if( property == PROP_LOCAL )
				{
					// Reference-value refresh for the local interface.
					if( this.local != null || force )
					{
						final ReferenceValue<JavaTypeName,JavaType> oldValue = this.local;
						final String val = resource().binding( PROP_LOCAL ).read();
						
						this.local = new ReferenceValue( this, PROP_LOCAL,
							( (ValueNormalizationService)( service( PROP_LOCAL, ValueNormalizationService.class ) ) ).normalize( PROP_LOCAL.encodeKeywords( val ) )
						);
						
						this.local.init();
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( ISessionBean.PROP_LOCAL );
						
						if( oldValue != null )
						{
							if( this.local.equals( oldValue ) ) this.local = oldValue;
							
							if
							(
								this.local != oldValue
								||
								enablementRefreshResult.changed()
							)
							{
								notifyPropertyChangeListeners( ISessionBean.PROP_LOCAL, enablementRefreshResult );
							}
						}
					}
				}
				else if( property == PROP_LOCAL_HOME )
				{
					// Reference-value refresh for the local home interface.
					if( this.localHome != null || force )
					{
						final ReferenceValue<JavaTypeName,JavaType> oldValue = this.localHome;
						final String val = resource().binding( PROP_LOCAL_HOME ).read();
						
						this.localHome = new ReferenceValue( this, PROP_LOCAL_HOME,
							( (ValueNormalizationService)( service( PROP_LOCAL_HOME, ValueNormalizationService.class ) ) ).normalize( PROP_LOCAL_HOME.encodeKeywords( val ) )
						);
						
						this.localHome.init();
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( ISessionBean.PROP_LOCAL_HOME );
						
						if( oldValue != null )
						{
							if( this.localHome.equals( oldValue ) ) this.localHome = oldValue;
							
							if
							(
								this.localHome != oldValue
								||
								enablementRefreshResult.changed()
							)
							{
								notifyPropertyChangeListeners( ISessionBean.PROP_LOCAL_HOME, enablementRefreshResult );
							}
						}
					}
				}
				else if( property == PROP_REMOTE )
				{
					// Reference-value refresh for the remote interface.
					if( this.remote != null || force )
					{
						final ReferenceValue<JavaTypeName,JavaType> oldValue = this.remote;
						final String val = resource().binding( PROP_REMOTE ).read();
						
						this.remote = new ReferenceValue( this, PROP_REMOTE,
							( (ValueNormalizationService)( service( PROP_REMOTE, ValueNormalizationService.class ) ) ).normalize( PROP_REMOTE.encodeKeywords( val ) )
						);
						
						this.remote.init();
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( ISessionBean.PROP_REMOTE );
						
						if( oldValue != null )
						{
							if( this.remote.equals( oldValue ) ) this.remote = oldValue;
							
							if
							(
								this.remote != oldValue
								||
								enablementRefreshResult.changed()
							)
							{
								notifyPropertyChangeListeners( ISessionBean.PROP_REMOTE, enablementRefreshResult );
							}
						}
					}
				}
				else if( property == PROP_RESOURCE_ENV_REFS )
				{
					// List pattern for resource environment references.
					if( this.resourceEnvRefs == null )
					{
						if( force )
						{
							this.resourceEnvRefs = new ModelElementList( this, PROP_RESOURCE_ENV_REFS );
							final ListBindingImpl binding = resource().binding( PROP_RESOURCE_ENV_REFS );
							this.resourceEnvRefs.init( binding );
							refreshPropertyEnablement( PROP_RESOURCE_ENV_REFS );
						}
					}
					else
					{
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_RESOURCE_ENV_REFS );
						final boolean notified = this.resourceEnvRefs.refresh();
						
						if( ! notified && enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( ISessionBean.PROP_RESOURCE_ENV_REFS, enablementRefreshResult );
						}
					}
				}
				else if( property == PROP_RESOURCE_REFS )
				{
					// List pattern for resource references.
					if( this.resourceRefs == null )
					{
						if( force )
						{
							this.resourceRefs = new ModelElementList( this, PROP_RESOURCE_REFS );
							final ListBindingImpl binding = resource().binding( PROP_RESOURCE_REFS );
							this.resourceRefs.init( binding );
							refreshPropertyEnablement( PROP_RESOURCE_REFS );
						}
					}
					else
					{
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_RESOURCE_REFS );
						final boolean notified = this.resourceRefs.refresh();
						
						if( ! notified && enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( ISessionBean.PROP_RESOURCE_REFS, enablementRefreshResult );
						}
					}
				}
				else if( property == PROP_SECURITY_IDENTITY )
				{
					if( this.securityIdentity == null )
					{
						if( force )
						{
							// The handle is created and initialized without a binding, unlike the
							// lists; its refresh() in the other branch likewise reports whether it
							// already notified.
							this.securityIdentity = new ModelElementHandle( this, PROP_SECURITY_IDENTITY );
							this.securityIdentity.init();
							refreshPropertyEnablement( PROP_SECURITY_IDENTITY );
						}
					}
					else
					{
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SECURITY_IDENTITY );
						final boolean notified = this.securityIdentity.refresh();
						
						if( ! notified && enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( ISessionBean.PROP_SECURITY_IDENTITY, enablementRefreshResult );
						}
					}
				}
				else if( property == PROP_SECURITY_ROLE_REFS )
				{
					// List pattern for security role references.
					if( this.securityRoleRefs == null )
					{
						if( force )
						{
							this.securityRoleRefs = new ModelElementList( this, PROP_SECURITY_ROLE_REFS );
							final ListBindingImpl binding = resource().binding( PROP_SECURITY_ROLE_REFS );
							this.securityRoleRefs.init( binding );
							refreshPropertyEnablement( PROP_SECURITY_ROLE_REFS );
						}
					}
					else
					{
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SECURITY_ROLE_REFS );
						final boolean notified = this.securityRoleRefs.refresh();
						
						if( ! notified && enablementRefreshResult.changed() )
						{
							notifyPropertyChangeListeners( ISessionBean.PROP_SECURITY_ROLE_REFS, enablementRefreshResult );
						}
					}
				}
				else if( property == PROP_SESSION_TYPE )
				{
					// Value refresh for the session type.
					if( this.sessionType != null || force )
					{
						final Value<SessionType> oldValue = this.sessionType;
						final String val = resource().binding( PROP_SESSION_TYPE ).read();
						
						this.sessionType = new Value
						(
							this, PROP_SESSION_TYPE,
							( (ValueNormalizationService)( service( PROP_SESSION_TYPE, ValueNormalizationService.class ) ) ).normalize( PROP_SESSION_TYPE.encodeKeywords( val ) )
						);
						
						this.sessionType.init();
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( ISessionBean.PROP_SESSION_TYPE );
						
						if( oldValue != null )
						{
							if( this.sessionType.equals( oldValue ) ) this.sessionType = oldValue;
							
							if
							(
								this.sessionType != oldValue
								||
								enablementRefreshResult.changed()
							)
							{
								notifyPropertyChangeListeners( ISessionBean.PROP_SESSION_TYPE, enablementRefreshResult );
							}
						}
					}
				}
				else if( property == PROP_SMALL_ICON )
				{
					// Value refresh for the small icon path.
					if( this.smallIcon != null || force )
					{
						final Value<Path> oldValue = this.smallIcon;
						final String val = resource().binding( PROP_SMALL_ICON ).read();
						
						this.smallIcon = new Value
						(
							this, PROP_SMALL_ICON,
							( (ValueNormalizationService)( service( PROP_SMALL_ICON, ValueNormalizationService.class ) ) ).normalize( PROP_SMALL_ICON.encodeKeywords( val ) )
						);
						
						this.smallIcon.init();
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( ISessionBean.PROP_SMALL_ICON );
						
						if( oldValue != null )
						{
							if( this.smallIcon.equals( oldValue ) ) this.smallIcon = oldValue;
							
							if
							(
								this.smallIcon != oldValue
								||
								enablementRefreshResult.changed()
							)
							{
								notifyPropertyChangeListeners( ISessionBean.PROP_SMALL_ICON, enablementRefreshResult );
							}
						}
					}
				}
				else if( property == PROP_TRANSACTION_TYPE )
				{
					// Value refresh for the transaction type, the last property this element
					// declares.
					if( this.transactionType != null || force )
					{
						final Value<TransactionType> oldValue = this.transactionType;
						final String val = resource().binding( PROP_TRANSACTION_TYPE ).read();
						
						this.transactionType = new Value
						(
							this, PROP_TRANSACTION_TYPE,
							( (ValueNormalizationService)( service( PROP_TRANSACTION_TYPE, ValueNormalizationService.class ) ) ).normalize( PROP_TRANSACTION_TYPE.encodeKeywords( val ) )
						);
						
						this.transactionType.init();
						final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( ISessionBean.PROP_TRANSACTION_TYPE );
						
						if( oldValue != null )
						{
							if( this.transactionType.equals( oldValue ) ) this.transactionType = oldValue;
							
							if
							(
								this.transactionType != oldValue
								||
								enablementRefreshResult.changed()
							)
							{
								notifyPropertyChangeListeners( ISessionBean.PROP_TRANSACTION_TYPE, enablementRefreshResult );
							}
						}
					}
				}
				
			}
		}
		
		/**
		 * Returns a property's wrapper by calling its getter, so a generic read also triggers lazy
		 * loading exactly as a direct getter call would.
		 */
		public Object read( ModelProperty property )
		{
			// Refined for the same reason as in refreshProperty: the checks below compare by
			// identity.
			property = property.refine( this );
			
			if( property == PROP_DESCRIPTION )
			{
				return getDescription();
			}
			else if( property == PROP_DISPLAY_NAME )
			{
				return getDisplayName();
			}
			else if( property == PROP_EJB_CLASS )
			{
				return getEjbClass();
			}
			else if( property == PROP_EJB_LOCAL_REFS )
			{
				return getEjbLocalRefs();
			}
			else if( property == PROP_EJB_NAME )
			{
				return getEjbName();
			}
			else if( property == PROP_EJB_REFS )
			{
				return getEjbRefs();
			}
			else if( property == PROP_ENV_ENTRIES )
			{
				return getEnvEntries();
			}
			else if( property == PROP_HOME )
			{
				return getHome();
			}
			else if( property == PROP_ID )
			{
				return getId();
			}
			else if( property == PROP_LARGE_ICON )
			{
				return getLargeIcon();
			}
			else if( property == PROP_LOCAL )
			{
				return getLocal();
			}
			else if( property == PROP_LOCAL_HOME )
			{
				return getLocalHome();
			}
			else if( property == PROP_REMOTE )
			{
				return getRemote();
			}
			else if( property == PROP_RESOURCE_ENV_REFS )
			{
				return getResourceEnvRefs();
			}
			else if( property == PROP_RESOURCE_REFS )
			{
				return getResourceRefs();
			}
			else if( property == PROP_SECURITY_IDENTITY )
			{
				return getSecurityIdentity();
			}
			else if( property == PROP_SECURITY_ROLE_REFS )
			{
				return getSecurityRoleRefs();
			}
			else if( property == PROP_SESSION_TYPE )
			{
				return getSessionType();
			}
			else if( property == PROP_SMALL_ICON )
			{
				return getSmallIcon();
			}
			else if( property == PROP_TRANSACTION_TYPE )
			{
				return getTransactionType();
			}
			else
			{
				// Properties this class does not declare are resolved by ModelElement.
				return super.read( property );
			}
		}
		
		/**
		 * Sets a value property from an untyped object. A String goes to the String setter; any
		 * other object, null included, is cast to the property's typed value and goes to the typed
		 * setter. Example: write(PROP_HOME, null) fails the instanceof test and reaches
		 * setHome((JavaTypeName) null), which passes null on to setHome(String). An object of any
		 * other type fails the cast with ClassCastException.
		 */
		public void write( final ValueProperty property, final Object value )
		{
			// List and handle properties are not value properties and have no branch below; only
			// the scalar properties are dispatched here.
			final ValueProperty prop = (ValueProperty) property.refine( this );
			
				if( prop == PROP_DESCRIPTION )
				{
					// description, displayName, ejbName and id have only a String setter, so a
					// value that is not a String fails the cast.
					setDescription( (String) value );
				}
				else if( prop == PROP_DISPLAY_NAME )
				{
					setDisplayName( (String) value );
				}
				else if( prop == PROP_EJB_CLASS )
				{
					// instanceof is false for null, so null takes the typed path; both setters
					// treat null the same way, so either path gives the same result.
					if( ! ( value instanceof String ) )
					{
						setEjbClass( (JavaTypeName) value );
					}
					else
					{
					setEjbClass( (String) value );
					}
				}
				else if( prop == PROP_EJB_NAME )
				{
					setEjbName( (String) value );
				}
				else if( prop == PROP_HOME )
				{
					if( ! ( value instanceof String ) )
					{
						setHome( (JavaTypeName) value );
					}
					else
					{
					setHome( (String) value );
					}
				}
				else if( prop == PROP_ID )
				{
					setId( (String) value );
				}
				else if( prop == PROP_LARGE_ICON )
				{
					if( ! ( value instanceof String ) )
					{
						// A non-String icon value must be a Path.
						setLargeIcon( (Path) value );
					}
					else
					{
					setLargeIcon( (String) value );
					}
				}
				else if( prop == PROP_LOCAL )
				{
					if( ! ( value instanceof String ) )
					{
						setLocal( (JavaTypeName) value );
					}
					else
					{
					setLocal( (String) value );
					}
				}
				else if( prop == PROP_LOCAL_HOME )
				{
					if( ! ( value instanceof String ) )
					{
						setLocalHome( (JavaTypeName) value );
					}
					else
					{
					setLocalHome( (String) value );
					}
				}
				else if( prop == PROP_REMOTE )
				{
					if( ! ( value instanceof String ) )
					{
						setRemote( (JavaTypeName) value );
					}
					else
					{
					setRemote( (String) value );
					}
				}
				else if( prop == PROP_SESSION_TYPE )
				{
					if( ! ( value instanceof String ) )
					{
						// A non-String session type must be a SessionType constant.
						setSessionType( (SessionType) value );
					}
					else
					{
					setSessionType( (String) value );
					}
				}
				else if( prop == PROP_SMALL_ICON )
				{
					if( ! ( value instanceof String ) )
					{
						setSmallIcon( (Path) value );
					}
					else
					{
					setSmallIcon( (String) value );
					}
				}
				else if( prop == PROP_TRANSACTION_TYPE )
				{
					if( ! ( value instanceof String ) )
					{
						setTransactionType( (TransactionType) value );
					}
					else
					{
					setTransactionType( (String) value );
					}
				}
				else
				{
					// Any value property not declared by this class goes to ModelElement.write.
					super.write( prop, value );
				}
			}
	}
