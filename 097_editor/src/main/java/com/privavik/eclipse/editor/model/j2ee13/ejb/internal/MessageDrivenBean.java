/*
 * Backs a message-driven bean model element with a resource. Each property is cached in a field
 * that is filled lazily from the resource's binding and written back through that binding. Getters
 * force a refresh while their field is null. The string setters clean and normalize the text,
 * compare it with the stored text, and write only on a difference, then refresh again so listeners
 * hear of it. refreshProperty rebuilds one cached property and decides whether to notify, while
 * read and write route generic property access to the typed getters and setters; the getters,
 * string setters and refreshProperty all run under the lock returned by root().
 */
package com.privavik.eclipse.editor.model.j2ee13.ejb.internal;

import com.privavik.eclipse.editor.model.common.ejb.ISecurityIdentity;
import com.privavik.eclipse.editor.model.common.ejb.TransactionType;
import com.privavik.eclipse.editor.model.j2ee13.IEJBLocalRef;
import com.privavik.eclipse.editor.model.j2ee13.IEJBRef;
import com.privavik.eclipse.editor.model.j2ee13.IEnvEntry;
import com.privavik.eclipse.editor.model.j2ee13.IResourceEnvRef;
import com.privavik.eclipse.editor.model.j2ee13.IResourceRef;
import com.privavik.eclipse.editor.model.j2ee13.ejb.AcknowledgeMode;
import com.privavik.eclipse.editor.model.j2ee13.ejb.IMessageDrivenBean;
import com.privavik.eclipse.editor.model.j2ee13.ejb.IMessageDrivenDestination;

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

public final class MessageDrivenBean extends ModelElement implements IMessageDrivenBean {
	
	/**
	 * Builds an element nested under a parent through parentProperty; every cached property field
	 * starts null.
	 */
	public MessageDrivenBean( final IModelParticle parent,
	                          final ModelProperty parentProperty,
	                          final Resource resource ) {
		super( TYPE, parent, parentProperty, resource );
	}
	
	/**
	 * Builds a top-level element over the resource, passing null for both parent and parent
	 * property.
	 */
	public MessageDrivenBean( final Resource resource ) {
		super( TYPE, null, null, resource );
	}
	
	/**
	 * Cached property values, one field per property. Each stays null until its getter or a forced
	 * refresh builds it, and refreshProperty may later swap a value field for a new instance when
	 * the resource text changes.
	 */
	@SuppressWarnings("unused")
	private Value<AcknowledgeMode> acknowledgeMode;
	@SuppressWarnings("unused")
	private Value<String> description;
	@SuppressWarnings("unused")
	private Value<String> displayName;
	/**
	 * Holds the class name as text, typed JavaTypeName, with JavaType as its reference target
	 * type.
	 */
	@SuppressWarnings("unused")
	private ReferenceValue<JavaTypeName,JavaType> ejbClass;
	/**
	 * List fields are built once and then refreshed in place, unlike the value fields, which are
	 * replaced with new instances.
	 */
	@SuppressWarnings("unused")
	private ModelElementList<IEJBLocalRef> ejbLocalRefs;
	@SuppressWarnings("unused")
	private Value<String> ejbName;
	@SuppressWarnings("unused")
	private ModelElementList<IEJBRef> ejbRefs;
	@SuppressWarnings("unused")
	private ModelElementList<IEnvEntry> envEntries;
	@SuppressWarnings("unused")
	private Value<String> id;
	@SuppressWarnings("unused")
	private Value<Path> largeIcon;
	/**
	 * Handles for single child elements; like the lists, they are built once and refreshed in
	 * place rather than replaced.
	 */
	@SuppressWarnings("unused")
	private ModelElementHandle<IMessageDrivenDestination> messageDrivenDestination;
	@SuppressWarnings("unused")
	private Value<String> messageSelector;
	@SuppressWarnings("unused")
	private ModelElementList<IResourceEnvRef> resourceEnvRefs;
	@SuppressWarnings("unused")
	private ModelElementList<IResourceRef> resourceRefs;
	@SuppressWarnings("unused")
	private ModelElementHandle<ISecurityIdentity> securityIdentity;
	@SuppressWarnings("unused")
	private Value<Path> smallIcon;
	@SuppressWarnings("unused")
	private Value<TransactionType> transactionType;

	/**
	 * On the first call the forced refresh fills the field through refreshProperty. Later calls
	 * return the cached instance until a refresh replaces it, so callers may see a different
	 * object after a change.
	 */
	public Value<AcknowledgeMode> getAcknowledgeMode() {
		synchronized( root() ) {
			if( this.acknowledgeMode == null ) {
				// Forced, because an unforced refresh ignores a property whose field is still
				// null.
				refresh( PROP_ACKNOWLEDGE_MODE, true );
			}
			return this.acknowledgeMode;
		}
	}

	/**
	 * Stores the acknowledge mode as text. The resource is written only when the normalized text
	 * differs from what is stored now.
	 */
	public void setAcknowledgeMode( String value ) {
		synchronized( root() ) {
			// Empty text and null both mean unset, so "" is folded to null before keyword decoding
			// and normalization.
			if( value != null && value.equals( "" ) ) {
				value = null;
			}
			value = PROP_ACKNOWLEDGE_MODE.decodeKeywords( value );
			value = this.<ValueNormalizationService>service( PROP_ACKNOWLEDGE_MODE, ValueNormalizationService.class )
					.normalize( value );
			// A forced refresh first makes sure the cached value exists and matches the resource,
			// since the field may still be null and the comparison below dereferences it.
			refresh( PROP_ACKNOWLEDGE_MODE, true );
			
			// Compares the raw stored text, getText(false), with the normalized input. For
			// example, setting "x" when the stored text is already "x" skips both the write and
			// the second refresh, so no change notice fires.
			if( ! equal( this.acknowledgeMode.getText( false ), value ) ) {
				resource().binding( PROP_ACKNOWLEDGE_MODE ).write( value );
				// The unforced refresh rereads the binding, replaces the cached value and notifies
				// listeners, because the field now exists and differs from the old one.
				refresh( PROP_ACKNOWLEDGE_MODE, false );
			}
		}
	}

	/**
	 * Encodes the enum to text with the property's serialization service; null skips encoding and
	 * reaches the string setter as null, clearing the value.
	 */
	public void setAcknowledgeMode( final AcknowledgeMode value ) {
		setAcknowledgeMode( (String)( value != null ? this.<ValueSerializationService>service( PROP_ACKNOWLEDGE_MODE, ValueSerializationService.class ).encode( value ) : null ) );
	}
	
	/**
	 * Returns the description as plain text, building it on the first call.
	 */
	public Value<String> getDescription() {
		synchronized( root() ) {
			if( this.description == null ) {
				refresh( PROP_DESCRIPTION, true );
			}
			return this.description;
		}
	}
	
	/**
	 * Same write path as the other string setters. For example, setDescription("") becomes null,
	 * and if nothing is stored either, the equality check skips the write.
	 */
	public void setDescription( String value ) {
		synchronized( root() ) {
			if( value != null && value.equals( "" ) ) {
				value = null;
			}
			value = PROP_DESCRIPTION.decodeKeywords( value );
			value = this.<ValueNormalizationService>service( PROP_DESCRIPTION, ValueNormalizationService.class )
					.normalize( value );
			refresh( PROP_DESCRIPTION, true );
			
			// Only a real difference reaches the binding, so repeated identical calls leave the
			// resource untouched.
			if( ! equal( this.description.getText( false ), value ) ) {
				resource().binding( PROP_DESCRIPTION ).write( value );
				refresh( PROP_DESCRIPTION, false );
			}
		}
	}

	/**
	 * Lazily builds the display name value on the first call.
	 */
	public Value<String> getDisplayName() {
		synchronized( root() ) {
			if( this.displayName == null ) {
				refresh( PROP_DISPLAY_NAME, true );
			}
			return this.displayName;
		}
	}

	/**
	 * Writes the display name through the binding only when its normalized text changes.
	 */
	public void setDisplayName( String value ) {
		synchronized( root() ) {
			if( value != null && value.equals( "" ) ) {
				value = null;
			}
			value = PROP_DISPLAY_NAME.decodeKeywords( value );
			value = this.<ValueNormalizationService>service( PROP_DISPLAY_NAME, ValueNormalizationService.class )
					.normalize( value );
			refresh( PROP_DISPLAY_NAME, true );
			
			if( ! equal( this.displayName.getText( false ), value ) ) {
				resource().binding( PROP_DISPLAY_NAME ).write( value );
				refresh( PROP_DISPLAY_NAME, false );
			}
		}
	}

	/**
	 * Returns the class reference value, built on the first call from the binding text.
	 */
	public ReferenceValue<JavaTypeName,JavaType> getEjbClass() {
		synchronized( root() ) {
			if( this.ejbClass == null ) {
				refresh( PROP_EJB_CLASS, true );
			}
			return this.ejbClass;
		}
	}

	/**
	 * Text form of the class setter, used by write() when it is handed a String.
	 */
	public void setEjbClass( String value ) {
		synchronized( root() ) {
			if( value != null && value.equals( "" ) ) {
				value = null;
			}
			value = PROP_EJB_CLASS.decodeKeywords( value );
			value = this.<ValueNormalizationService>service( PROP_EJB_CLASS, ValueNormalizationService.class )
					.normalize( value );
			refresh( PROP_EJB_CLASS, true );
			
			// The class name is compared as stored text, so two spellings that normalize to the
			// same string count as unchanged.
			if( ! equal( this.ejbClass.getText( false ), value ) ) {
				resource().binding( PROP_EJB_CLASS ).write( value );
				refresh( PROP_EJB_CLASS, false );
			}
		}
	}

	/**
	 * Encodes the JavaTypeName to text through the serialization service before storing; null
	 * clears the value.
	 */
	public void setEjbClass( final JavaTypeName value ) {
		setEjbClass( (String)( value != null ? this.<ValueSerializationService>service( PROP_EJB_CLASS, ValueSerializationService.class ).encode( value ) : null ) );
	}
	
	/**
	 * There is no setter for this list. The forced refresh on the first call creates it and binds
	 * it to the resource's list binding.
	 */
	public ModelElementList<IEJBLocalRef> getEjbLocalRefs() {
		synchronized( root() ) {
			if( this.ejbLocalRefs == null ) {
				refresh( PROP_EJB_LOCAL_REFS, true );
			}
			return this.ejbLocalRefs;
		}
	}

	/**
	 * Lazily builds the bean name value on the first call.
	 */
	public Value<String> getEjbName() {
		synchronized( root() ) {
			if( this.ejbName == null ) {
				refresh( PROP_EJB_NAME, true );
			}
			return this.ejbName;
		}
	}

	/**
	 * Writes the bean name only when its normalized text differs from the stored text.
	 */
	public void setEjbName( String value ) {
		synchronized( root() ) {
			if( value != null && value.equals( "" ) ) {
				value = null;
			}
			value = PROP_EJB_NAME.decodeKeywords( value );
			value = this.<ValueNormalizationService>service( PROP_EJB_NAME, ValueNormalizationService.class )
					.normalize( value );
			refresh( PROP_EJB_NAME, true );
			
			if( ! equal( this.ejbName.getText( false ), value ) ) {
				resource().binding( PROP_EJB_NAME ).write( value );
				refresh( PROP_EJB_NAME, false );
			}
		}
	}

	/**
	 * List getter: created and bound to the resource on the first call, then refreshed in place.
	 */
	public ModelElementList<IEJBRef> getEjbRefs() {
		synchronized( root() ) {
			if( this.ejbRefs == null ) {
				refresh( PROP_EJB_REFS, true );
			}
			return this.ejbRefs;
		}
	}

	/**
	 * List getter for the env entries; it follows the same lazy creation as the other lists.
	 */
	public ModelElementList<IEnvEntry> getEnvEntries() {
		synchronized( root() ) {
			if( this.envEntries == null ) {
				refresh( PROP_ENV_ENTRIES, true );
			}
			return this.envEntries;
		}
	}

	/**
	 * Lazily builds the id value on the first call.
	 */
	public Value<String> getId() {
		synchronized( root() ) {
			if( this.id == null ) {
				refresh( PROP_ID, true );
			}
			return this.id;
		}
	}

	/**
	 * Writes the id only on a change of normalized text; "" clears it.
	 */
	public void setId( String value ) {
		synchronized( root() ) {
			if( value != null && value.equals( "" ) ) {
				value = null;
			}
			value = PROP_ID.decodeKeywords( value );
			value = this.<ValueNormalizationService>service( PROP_ID, ValueNormalizationService.class )
					.normalize( value );
			refresh( PROP_ID, true );
			
			if( ! equal( this.id.getText( false ), value ) ) {
				resource().binding( PROP_ID ).write( value );
				refresh( PROP_ID, false );
			}
		}
	}

	/**
	 * Returns the large icon as a Path-typed value, built on the first call.
	 */
	public Value<Path> getLargeIcon() {
		synchronized( root() ) {
			if( this.largeIcon == null ) {
				refresh( PROP_LARGE_ICON, true );
			}
			return this.largeIcon;
		}
	}

	/**
	 * Text form of the icon setter; the path is compared and stored as a string.
	 */
	public void setLargeIcon( String value ) {
		synchronized( root() ) {
			if( value != null && value.equals( "" ) ) {
				value = null;
			}
			value = PROP_LARGE_ICON.decodeKeywords( value );
			value = this.<ValueNormalizationService>service( PROP_LARGE_ICON, ValueNormalizationService.class )
					.normalize( value );
			refresh( PROP_LARGE_ICON, true );
			
			if( ! equal( this.largeIcon.getText( false ), value ) ) {
				resource().binding( PROP_LARGE_ICON ).write( value );
				refresh( PROP_LARGE_ICON, false );
			}
		}
	}

	/**
	 * Encodes the Path to text with the serialization service; null passes through and clears the
	 * icon.
	 */
	public void setLargeIcon( final Path value ) {
		setLargeIcon( (String)( value != null ? this.<ValueSerializationService>service( PROP_LARGE_ICON, ValueSerializationService.class ).encode( value ) : null ) );
	}
	
	/**
	 * Handle getter for the single destination child, created on the first call without a notice.
	 */
	public ModelElementHandle<IMessageDrivenDestination> getMessageDrivenDestination() {
		synchronized( root() ) {
			if( this.messageDrivenDestination == null ) {
				refresh( PROP_MESSAGE_DRIVEN_DESTINATION, true );
			}
			return this.messageDrivenDestination;
		}
	}

	/**
	 * Lazily builds the message selector value on the first call.
	 */
	public Value<String> getMessageSelector() {
		synchronized( root() ) {
			if( this.messageSelector == null ) {
				refresh( PROP_MESSAGE_SELECTOR, true );
			}
			return this.messageSelector;
		}
	}

	/**
	 * Writes the selector only when its normalized text changes.
	 */
	public void setMessageSelector( String value ) {
		synchronized( root() ) {
			if( value != null && value.equals( "" ) ) {
				value = null;
			}
			value = PROP_MESSAGE_SELECTOR.decodeKeywords( value );
			value = this.<ValueNormalizationService>service( PROP_MESSAGE_SELECTOR, ValueNormalizationService.class )
					.normalize( value );
			refresh( PROP_MESSAGE_SELECTOR, true );
			
			if( ! equal( this.messageSelector.getText( false ), value ) ) {
				resource().binding( PROP_MESSAGE_SELECTOR ).write( value );
				refresh( PROP_MESSAGE_SELECTOR, false );
			}
		}
	}

	/**
	 * List getter; the forced refresh binds it to the resource's list binding on the first call.
	 */
	public ModelElementList<IResourceEnvRef> getResourceEnvRefs() {
		synchronized( root() ) {
			if( this.resourceEnvRefs == null ) {
				refresh( PROP_RESOURCE_ENV_REFS, true );
			}
			return this.resourceEnvRefs;
		}
	}

	/**
	 * List getter for resource refs, lazily created and bound like the other lists.
	 */
	public ModelElementList<IResourceRef> getResourceRefs() {
		synchronized( root() ) {
			if( this.resourceRefs == null ) {
				refresh( PROP_RESOURCE_REFS, true );
			}
			return this.resourceRefs;
		}
	}

	/**
	 * Handle getter for the security identity child, created on the first call.
	 */
	public ModelElementHandle<ISecurityIdentity> getSecurityIdentity() {
		synchronized( root() ) {
			if( this.securityIdentity == null ) {
				refresh( PROP_SECURITY_IDENTITY, true );
			}
			return this.securityIdentity;
		}
	}

	/**
	 * Returns the small icon as a Path-typed value, built on the first call.
	 */
	public Value<Path> getSmallIcon() {
		synchronized( root() ) {
			if( this.smallIcon == null ) {
				refresh( PROP_SMALL_ICON, true );
			}
			return this.smallIcon;
		}
	}

	/**
	 * Text form of the small icon setter; it skips the write when the text is unchanged.
	 */
	public void setSmallIcon( String value ) {
		synchronized( root() ) {
			if( value != null && value.equals( "" ) ) {
				value = null;
			}
			value = PROP_SMALL_ICON.decodeKeywords( value );
			value = this.<ValueNormalizationService>service( PROP_SMALL_ICON, ValueNormalizationService.class )
					.normalize( value );
			refresh( PROP_SMALL_ICON, true );
			
			if( ! equal( this.smallIcon.getText( false ), value ) ) {
				resource().binding( PROP_SMALL_ICON ).write( value );
				refresh( PROP_SMALL_ICON, false );
			}
		}
	}

	/**
	 * Encodes the Path to text first; null clears the small icon.
	 */
	public void setSmallIcon( final Path value ) {
		setSmallIcon( (String)( value != null ? this.<ValueSerializationService>service( PROP_SMALL_ICON, ValueSerializationService.class ).encode( value ) : null ) );
	}
	
	/**
	 * Returns the transaction type as an enum-typed value, built on the first call.
	 */
	public Value<TransactionType> getTransactionType() {
		synchronized( root() ) {
			if( this.transactionType == null ) {
				refresh( PROP_TRANSACTION_TYPE, true );
			}
			return this.transactionType;
		}
	}

	/**
	 * Stores the transaction type as text, writing only when the normalized text differs.
	 */
	public void setTransactionType( String value ) {
		synchronized( root() ) {
			if( value != null && value.equals( "" ) ) {
				value = null;
			}
			value = PROP_TRANSACTION_TYPE.decodeKeywords( value );
			value = this.<ValueNormalizationService>service( PROP_TRANSACTION_TYPE, ValueNormalizationService.class )
					.normalize( value );
			refresh( PROP_TRANSACTION_TYPE, true );
			
			if( ! equal( this.transactionType.getText( false ), value ) ) {
				resource().binding( PROP_TRANSACTION_TYPE ).write( value );
				refresh( PROP_TRANSACTION_TYPE, false );
			}
		}
	}

	/**
	 * Encodes the enum with the serialization service; null clears the value.
	 */
	public void setTransactionType( final TransactionType value ) {
		setTransactionType( (String)( value != null ? this.<ValueSerializationService>service( PROP_TRANSACTION_TYPE, ValueSerializationService.class ).encode( value ) : null ) );
	}

	/**
	 * Rebuilds the cached state of one property from the resource. With force false, a property
	 * whose field is still null is left alone, so unread properties are never built here. With
	 * force true, the field is created. Listeners are notified only when an existing value or its
	 * enablement changed, never on first creation.
	 */
	@SuppressWarnings( "unchecked" )
	protected void refreshProperty( ModelProperty property,
			                        final boolean force ) {
		synchronized( root() ) {
			// refine resolves the property for this element so that the identity checks against
			// the PROP_ constants below match.
			property = property.refine( this );
			if( property == PROP_ACKNOWLEDGE_MODE ) {
				// Value branch: runs only if the value was already cached or the caller forced it.
				if( this.acknowledgeMode != null || force ) {
					final Value<AcknowledgeMode> oldValue = this.acknowledgeMode;
					// Reads the raw binding text. Keyword encoding and normalization are applied
					// before the new value is built.
					final String val = resource().binding( PROP_ACKNOWLEDGE_MODE ).read();
					this.acknowledgeMode = new Value<AcknowledgeMode>( this, PROP_ACKNOWLEDGE_MODE, 
							this.<ValueNormalizationService>service( PROP_ACKNOWLEDGE_MODE, ValueNormalizationService.class )
									.normalize( PROP_ACKNOWLEDGE_MODE.encodeKeywords( val ) ) );
					this.acknowledgeMode.init();
					// Enablement is recomputed on every rebuild, so a notice can fire even when
					// the text is unchanged.
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACKNOWLEDGE_MODE );
					// On first creation oldValue is null, so nothing is compared and no notice is
					// sent.
					if( oldValue != null ) {
						// An equal new value is dropped in favour of the old instance. Holders of
						// the old reference keep a current object, and the identity test below
						// then detects only real changes.
						if( this.acknowledgeMode.equals( oldValue ) ) {
							this.acknowledgeMode = oldValue;
						}
						
						// For example, unchanged text with flipped enablement still notifies,
						// while unchanged text and enablement send nothing.
						if( this.acknowledgeMode != oldValue || enablementRefreshResult.changed() ) {
							notifyPropertyChangeListeners( PROP_ACKNOWLEDGE_MODE, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_DESCRIPTION ) {
				// Same value-branch shape as the acknowledge mode: rebuild, keep the old instance
				// if equal, then notify on change.
				if( this.description != null || force ) {
					final Value<String> oldValue = this.description;
					final String val = resource().binding( PROP_DESCRIPTION ).read();
					this.description = new Value<String>( this, PROP_DESCRIPTION, 
							this.<ValueNormalizationService>service( PROP_DESCRIPTION, ValueNormalizationService.class )
									.normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
					this.description.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
					if( oldValue != null ) {
						if( this.description.equals( oldValue ) ) {
							this.description = oldValue;
						}
						
						if( this.description != oldValue || enablementRefreshResult.changed() ) {
							notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_DISPLAY_NAME ) {
				if( this.displayName != null || force ) {
					final Value<String> oldValue = this.displayName;
					final String val = resource().binding( PROP_DISPLAY_NAME ).read();
					this.displayName = new Value<String>( this, PROP_DISPLAY_NAME, 
							this.<ValueNormalizationService>service( PROP_DISPLAY_NAME, ValueNormalizationService.class )
									.normalize( PROP_DISPLAY_NAME.encodeKeywords( val ) ) );
					this.displayName.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DISPLAY_NAME );
					if( oldValue != null ) {
						if( this.displayName.equals( oldValue ) ) {
							this.displayName = oldValue;
						}
						
						if( this.displayName != oldValue || enablementRefreshResult.changed() ) {
							notifyPropertyChangeListeners( PROP_DISPLAY_NAME, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_EJB_CLASS ) {
				// Reference value branch: it is rebuilt from the binding text in the same way as
				// the plain values.
				if( this.ejbClass != null || force ) {
					final ReferenceValue<JavaTypeName,JavaType> oldValue = this.ejbClass;
					final String val = resource().binding( PROP_EJB_CLASS ).read();
					this.ejbClass = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_EJB_CLASS, 
							this.<ValueNormalizationService>service( PROP_EJB_CLASS, ValueNormalizationService.class )
									.normalize( PROP_EJB_CLASS.encodeKeywords( val ) ) );
					this.ejbClass.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_CLASS );
					if( oldValue != null ) {
						if( this.ejbClass.equals( oldValue ) ) {
							this.ejbClass = oldValue;
						}
						
						if( this.ejbClass != oldValue || enablementRefreshResult.changed() ) {
							notifyPropertyChangeListeners( PROP_EJB_CLASS, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_EJB_LOCAL_REFS ) {
				// A list not yet built is created and bound only when forced; creating it sends no
				// notice.
				if( this.ejbLocalRefs == null ) {
					if( force ) {
						this.ejbLocalRefs = new ModelElementList<IEJBLocalRef>( this, PROP_EJB_LOCAL_REFS );
						final ListBindingImpl binding = resource().binding( PROP_EJB_LOCAL_REFS );
						this.ejbLocalRefs.init( binding );
						refreshPropertyEnablement( PROP_EJB_LOCAL_REFS );
					}
				}
				else {
					// Enablement is refreshed before the list contents so that its result is ready
					// for the notice decision.
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_LOCAL_REFS );
					// The list's refresh reports whether it already notified. The element notifies
					// only for an enablement change that the list did not announce, so listeners
					// get a single notice.
					final boolean notified = this.ejbLocalRefs.refresh();
					if( ! notified && enablementRefreshResult.changed() ) {
						notifyPropertyChangeListeners( PROP_EJB_LOCAL_REFS, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_EJB_NAME ) {
				if( this.ejbName != null || force ) {
					final Value<String> oldValue = this.ejbName;
					final String val = resource().binding( PROP_EJB_NAME ).read();
					this.ejbName = new Value<String>( this, PROP_EJB_NAME, 
							this.<ValueNormalizationService>service( PROP_EJB_NAME, ValueNormalizationService.class )
									.normalize( PROP_EJB_NAME.encodeKeywords( val ) ) );
					this.ejbName.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_NAME );
					if( oldValue != null ) {
						if( this.ejbName.equals( oldValue ) ) {
							this.ejbName = oldValue;
						}
						
						if( this.ejbName != oldValue || enablementRefreshResult.changed() ) {
							notifyPropertyChangeListeners( PROP_EJB_NAME, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_EJB_REFS ) {
				if( this.ejbRefs == null ) {
					if( force ) {
						this.ejbRefs = new ModelElementList<IEJBRef>( this, PROP_EJB_REFS );
						final ListBindingImpl binding = resource().binding( PROP_EJB_REFS );
						this.ejbRefs.init( binding );
						refreshPropertyEnablement( PROP_EJB_REFS );
					}
				}
				else {
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_REFS );
					final boolean notified = this.ejbRefs.refresh();
					if( ! notified && enablementRefreshResult.changed() ) {
						notifyPropertyChangeListeners( PROP_EJB_REFS, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_ENV_ENTRIES ) {
				if( this.envEntries == null ) {
					if( force ) {
						this.envEntries = new ModelElementList<IEnvEntry>( this, PROP_ENV_ENTRIES );
						final ListBindingImpl binding = resource().binding( PROP_ENV_ENTRIES );
						this.envEntries.init( binding );
						refreshPropertyEnablement( PROP_ENV_ENTRIES );
					}
				}
				else {
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ENV_ENTRIES );
					final boolean notified = this.envEntries.refresh();
					if( ! notified && enablementRefreshResult.changed() ) {
						notifyPropertyChangeListeners( PROP_ENV_ENTRIES, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_ID ) {
				if( this.id != null || force ) {
					final Value<String> oldValue = this.id;
					final String val = resource().binding( PROP_ID ).read();
					this.id = new Value<String>( this, PROP_ID, 
							this.<ValueNormalizationService>service( PROP_ID, ValueNormalizationService.class )
									.normalize( PROP_ID.encodeKeywords( val ) ) );
					this.id.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
					if( oldValue != null ) {
						if( this.id.equals( oldValue ) ) {
							this.id = oldValue;
						}
						
						if( this.id != oldValue || enablementRefreshResult.changed() ) {
							notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_LARGE_ICON ) {
				if( this.largeIcon != null || force ) {
					final Value<Path> oldValue = this.largeIcon;
					final String val = resource().binding( PROP_LARGE_ICON ).read();
					this.largeIcon = new Value<Path>( this, PROP_LARGE_ICON, 
							this.<ValueNormalizationService>service( PROP_LARGE_ICON, ValueNormalizationService.class )
									.normalize( PROP_LARGE_ICON.encodeKeywords( val ) ) );
					this.largeIcon.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LARGE_ICON );
					if( oldValue != null ) {
						if( this.largeIcon.equals( oldValue ) ) {
							this.largeIcon = oldValue;
						}
						
						if( this.largeIcon != oldValue || enablementRefreshResult.changed() ) {
							notifyPropertyChangeListeners( PROP_LARGE_ICON, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_MESSAGE_DRIVEN_DESTINATION ) {
				// Handle branch: works like the list branch, but init takes no binding here.
				if( this.messageDrivenDestination == null ) {
					if( force ) {
						this.messageDrivenDestination = new ModelElementHandle<IMessageDrivenDestination>( this, PROP_MESSAGE_DRIVEN_DESTINATION );
						this.messageDrivenDestination.init();
						refreshPropertyEnablement( PROP_MESSAGE_DRIVEN_DESTINATION );
					}
				}
				else {
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MESSAGE_DRIVEN_DESTINATION );
					// As with the lists, the element adds a notice only when the handle did not
					// send one and enablement changed.
					final boolean notified = this.messageDrivenDestination.refresh();
					if( ! notified && enablementRefreshResult.changed() ) {
						notifyPropertyChangeListeners( PROP_MESSAGE_DRIVEN_DESTINATION, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_MESSAGE_SELECTOR ) {
				if( this.messageSelector != null || force ) {
					final Value<String> oldValue = this.messageSelector;
					final String val = resource().binding( PROP_MESSAGE_SELECTOR ).read();
					this.messageSelector = new Value<String>( this, PROP_MESSAGE_SELECTOR, 
							this.<ValueNormalizationService>service( PROP_MESSAGE_SELECTOR, ValueNormalizationService.class )
									.normalize( PROP_MESSAGE_SELECTOR.encodeKeywords( val ) ) );
					this.messageSelector.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MESSAGE_SELECTOR );
					if( oldValue != null ) {
						if( this.messageSelector.equals( oldValue ) ) {
							this.messageSelector = oldValue;
						}
						
						if( this.messageSelector != oldValue || enablementRefreshResult.changed() ) {
							notifyPropertyChangeListeners( PROP_MESSAGE_SELECTOR, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_RESOURCE_ENV_REFS ) {
				if( this.resourceEnvRefs == null ) {
					if( force ) {
						this.resourceEnvRefs = new ModelElementList<IResourceEnvRef>( this, PROP_RESOURCE_ENV_REFS );
						final ListBindingImpl binding = resource().binding( PROP_RESOURCE_ENV_REFS );
						this.resourceEnvRefs.init( binding );
						refreshPropertyEnablement( PROP_RESOURCE_ENV_REFS );
					}
				}
				else {
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_RESOURCE_ENV_REFS );
					final boolean notified = this.resourceEnvRefs.refresh();
					if( ! notified && enablementRefreshResult.changed() ) {
						notifyPropertyChangeListeners( PROP_RESOURCE_ENV_REFS, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_RESOURCE_REFS ) {
				if( this.resourceRefs == null ) {
					if( force ) {
						this.resourceRefs = new ModelElementList<IResourceRef>( this, PROP_RESOURCE_REFS );
						final ListBindingImpl binding = resource().binding( PROP_RESOURCE_REFS );
						this.resourceRefs.init( binding );
						refreshPropertyEnablement( PROP_RESOURCE_REFS );
					}
				}
				else {
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_RESOURCE_REFS );
					final boolean notified = this.resourceRefs.refresh();
					if( ! notified && enablementRefreshResult.changed() ) {
						notifyPropertyChangeListeners( PROP_RESOURCE_REFS, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_SECURITY_IDENTITY ) {
				if( this.securityIdentity == null ) {
					if( force ) {
						this.securityIdentity = new ModelElementHandle<ISecurityIdentity>( this, PROP_SECURITY_IDENTITY );
						this.securityIdentity.init();
						refreshPropertyEnablement( PROP_SECURITY_IDENTITY );
					}
				}
				else {
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SECURITY_IDENTITY );
					final boolean notified = this.securityIdentity.refresh();
					if( ! notified && enablementRefreshResult.changed() ) {
						notifyPropertyChangeListeners( PROP_SECURITY_IDENTITY, enablementRefreshResult );
					}
				}
			}
			else if( property == PROP_SMALL_ICON ) {
				if( this.smallIcon != null || force ) {
					final Value<Path> oldValue = this.smallIcon;
					final String val = resource().binding( PROP_SMALL_ICON ).read();
					this.smallIcon = new Value<Path>( this, PROP_SMALL_ICON, 
							this.<ValueNormalizationService>service( PROP_SMALL_ICON, ValueNormalizationService.class )
									.normalize( PROP_SMALL_ICON.encodeKeywords( val ) ) );
					this.smallIcon.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SMALL_ICON );
					if( oldValue != null ) {
						if( this.smallIcon.equals( oldValue ) ) {
							this.smallIcon = oldValue;
						}
						
						if( this.smallIcon != oldValue || enablementRefreshResult.changed() ) {
							notifyPropertyChangeListeners( PROP_SMALL_ICON, enablementRefreshResult );
						}
					}
				}
			}
			else if( property == PROP_TRANSACTION_TYPE ) {
				// Last value branch; a property matching no branch is silently ignored by this
				// method.
				if( this.transactionType != null || force ) {
					final Value<TransactionType> oldValue = this.transactionType;
					final String val = resource().binding( PROP_TRANSACTION_TYPE ).read();
					this.transactionType = new Value<TransactionType>( this, PROP_TRANSACTION_TYPE, 
							this.<ValueNormalizationService>service( PROP_TRANSACTION_TYPE, ValueNormalizationService.class )
									.normalize( PROP_TRANSACTION_TYPE.encodeKeywords( val ) ) );
					this.transactionType.init();
					final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TRANSACTION_TYPE );
					if( oldValue != null ) {
						if( this.transactionType.equals( oldValue ) ) {
							this.transactionType = oldValue;
						}
						
						if( this.transactionType != oldValue || enablementRefreshResult.changed() ) {
							notifyPropertyChangeListeners( PROP_TRANSACTION_TYPE, enablementRefreshResult );
						}
					}
				}
			}
		}
	}

	/**
	 * Generic read: routes the refined property to its typed getter, so reading here also triggers
	 * lazy creation. Properties without a branch go to the superclass.
	 */
	public Object read( ModelProperty property ) {
		property = property.refine( this );
		if( property == PROP_ACKNOWLEDGE_MODE ) {
			return getAcknowledgeMode();
		}
		else if( property == PROP_DESCRIPTION ) {
			return getDescription();
		}
		else if( property == PROP_DISPLAY_NAME ) {
			return getDisplayName();
		}
		else if( property == PROP_EJB_CLASS ) {
			return getEjbClass();
		}
		else if( property == PROP_EJB_LOCAL_REFS ) {
			return getEjbLocalRefs();
		}
		else if( property == PROP_EJB_NAME ) {
			return getEjbName();
		}
		else if( property == PROP_EJB_REFS ) {
			return getEjbRefs();
		}
		else if( property == PROP_ENV_ENTRIES ) {
			return getEnvEntries();
		}
		else if( property == PROP_ID ) {
			return getId();
		}
		else if( property == PROP_LARGE_ICON ) {
			return getLargeIcon();
		}
		else if( property == PROP_MESSAGE_DRIVEN_DESTINATION ) {
			return getMessageDrivenDestination();
		}
		else if( property == PROP_MESSAGE_SELECTOR ) {
			return getMessageSelector();
		}
		else if( property == PROP_RESOURCE_ENV_REFS ) {
			return getResourceEnvRefs();
		}
		else if( property == PROP_RESOURCE_REFS ) {
			return getResourceRefs();
		}
		else if( property == PROP_SECURITY_IDENTITY ) {
			return getSecurityIdentity();
		}
		else if( property == PROP_SMALL_ICON ) {
			return getSmallIcon();
		}
		else if( property == PROP_TRANSACTION_TYPE ) {
			return getTransactionType();
		}
		else {
			return super.read( property );
		}
	}

	/**
	 * Generic write for value properties only. Lists and handles have no branch here and fall
	 * through to super.write.
	 */
	public void write( ValueProperty property, final Object value ) {
		property = (ValueProperty) property.refine( this );
		if( property == PROP_ACKNOWLEDGE_MODE ) {
			// Anything that is not a String, including null, takes the typed overload. Null then
			// reaches the string setter as null and clears the value.
			if( ! ( value instanceof String ) ) {
				setAcknowledgeMode( (AcknowledgeMode) value );
			}
			else {
				setAcknowledgeMode( (String) value );
			}
			return;
		}
		else if( property == PROP_DESCRIPTION ) {
			// Plain text properties cast directly; a non-String value here would fail the cast.
			setDescription( (String) value );
			return;
		}
		else if( property == PROP_DISPLAY_NAME ) {
			setDisplayName( (String) value );
			return;
		}
		else if( property == PROP_EJB_CLASS ) {
			if( ! ( value instanceof String ) ) {
				setEjbClass( (JavaTypeName) value );
			}
			else {
				setEjbClass( (String) value );
			}
			return;
		}
		else if( property == PROP_EJB_NAME ) {
			setEjbName( (String) value );
			return;
		}
		else if( property == PROP_ID ) {
			setId( (String) value );
			return;
		}
		else if( property == PROP_LARGE_ICON ) {
			if( ! ( value instanceof String ) ) {
				setLargeIcon( (Path) value );
			}
			else {
				setLargeIcon( (String) value );
			}
			return;
		}
		else if( property == PROP_MESSAGE_SELECTOR ) {
			setMessageSelector( (String) value );
			return;
		}
		else if( property == PROP_SMALL_ICON ) {
			if( ! ( value instanceof String ) ) {
				setSmallIcon( (Path) value );
			}
			else {
				setSmallIcon( (String) value );
			}
			return;
		}
		else if( property == PROP_TRANSACTION_TYPE ) {
			if( ! ( value instanceof String ) ) {
				setTransactionType( (TransactionType) value );
			}
			else {
				setTransactionType( (String) value );
			}
			return;
		}
		
		// Reached only for properties that have no branch above.
		super.write( property, value );
	}
	
}
