/*
 * Keeps a message-driven bean's deployment settings in memory and syncs them with an underlying
 * Resource, property by property. Each property is held in a lazily created field; the getters
 * force a refresh the first time, and refreshProperty reads the resource binding to build or
 * update the holder. Setters clean up the incoming text, compare it with the current text, and
 * write to the binding only when it differs. After a write they refresh again so that listeners
 * are notified. The generic read and write methods route a ModelProperty to the matching getter or
 * setter, and every path that touches the fields locks on root().
 */
package com.privavik.eclipse.editor.model.j2ee14.ejb.internal;

import com.privavik.eclipse.editor.model.common.IIcon;
import com.privavik.eclipse.editor.model.common.ejb.ISecurityIdentity;
import com.privavik.eclipse.editor.model.common.ejb.TransactionType;
import com.privavik.eclipse.editor.model.j2ee14.IEJBLocalRef;
import com.privavik.eclipse.editor.model.j2ee14.IEJBRef;
import com.privavik.eclipse.editor.model.j2ee14.IEnvEntry;
import com.privavik.eclipse.editor.model.j2ee14.IMessageDestinationRef;
import com.privavik.eclipse.editor.model.j2ee14.IResourceEnvRef;
import com.privavik.eclipse.editor.model.j2ee14.IResourceRef;
import com.privavik.eclipse.editor.model.j2ee14.ejb.IActivationConfig;
import com.privavik.eclipse.editor.model.j2ee14.ejb.IMessageDrivenBean;
import com.privavik.eclipse.editor.model.j2ee14.webservices.IServiceRef;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

/**
 * The PROP_ constants and TYPE used throughout are the property descriptors this element is built
 * from; every comparison against them uses reference identity after refine.
 */
public final class MessageDrivenBean extends ModelElement implements IMessageDrivenBean {
	/**
	 * Each of these fields stays null until its property is first read or refreshed with force. A
	 * null field means "not loaded yet", not "empty"; an absent value is a Value holding null
	 * text, and an empty list is a ModelElementList with no entries.
	 */
	private ModelElementHandle<IActivationConfig> activationConfig;
	private Value<String> description;
	private Value<String> displayName;
	private ReferenceValue<JavaTypeName, JavaType> ejbClass;
	private ModelElementList<IEJBLocalRef> ejbLocalRefs;
	private Value<String> ejbName;
	private ModelElementList<IEJBRef> ejbRefs;
	private ModelElementList<IEnvEntry> envEntries;
	private ModelElementHandle<IIcon> icon;
	private Value<String> id;
	private Value<String> messageDestinationLink;
	private ModelElementList<IMessageDestinationRef> messageDestinationRefs;
	private ReferenceValue<JavaTypeName, JavaType> messageDestinationType;
	private ReferenceValue<JavaTypeName, JavaType> messagingType;
	private ModelElementList<IResourceEnvRef> resourceEnvRefs;
	private ModelElementList<IResourceRef> resourceRefs;
	private ModelElementHandle<ISecurityIdentity> securityIdentity;
	private ModelElementList<IServiceRef> serviceRefs;
	private Value<TransactionType> transactionType;
	/**
	 * Use for an element nested under a parent particle; parentProperty names the property of the
	 * parent that contains it.
	 */
	public MessageDrivenBean(IModelParticle parent, ModelProperty parentProperty, Resource resource) {
		super(TYPE, parent, parentProperty, resource);
	}
	/**
	 * Use for a root element: there is no parent or parent property, so root() resolves to this
	 * element itself.
	 */
	public MessageDrivenBean(Resource resource) {
		super(TYPE, null, null, resource);
	}
	/**
	 * Returns the handle rather than the child element, so callers can inspect or create the
	 * optional child through it. The lock on root() serialises this lazy load against refreshes
	 * and writes anywhere in the same model tree.
	 */
	public ModelElementHandle<IActivationConfig> getActivationConfig() {
		synchronized (root()) {
			if(activationConfig == null) {
				// A forced refresh is what creates the handle; without force, refreshProperty
				// leaves a null field untouched.
				refresh(PROP_ACTIVATION_CONFIG, true);
			}
			return activationConfig;
		}
	}
	/**
	 * Lazily builds the Value on first call; later calls return the cached instance until a
	 * refresh replaces it.
	 */
	public Value<String> getDescription() {
		synchronized (root()) {
			if(description == null) {
				refresh(PROP_DESCRIPTION, true);
			}
			return description;
		}
	}
	/**
	 * Normalises the text the same way refreshProperty does, so that the comparison below sees
	 * like with like. For example, passing "" becomes null, and if the stored text is already
	 * absent, nothing is written and no event fires.
	 */
	public void setDescription(String value) {
		synchronized (root()) {
			String newValue = value;
			// An empty string and null both mean "remove the value" from here on, so "" is never
			// written to the resource.
			if(newValue != null && newValue.equals("")) {
				newValue = null;
			}
			// Turns display keywords back into stored text; refreshProperty applies encodeKeywords
			// in the opposite direction when reading.
			newValue = PROP_DESCRIPTION.decodeKeywords(newValue);
			ValueNormalizationService normalizationService = service(PROP_DESCRIPTION, ValueNormalizationService.class);
			// The normalisation service must be registered for this property; the result is used
			// without a null check on the service.
			newValue = normalizationService.normalize(newValue);
			// Forcing the refresh guarantees the description field is non-null before getText is
			// called on it, and that it reflects the resource's current content.
			refresh(PROP_DESCRIPTION, true);
			// getText(false) gives the stored text without any default substituted, which is the
			// form that was normalised on read and can be compared with newValue.
			if(!equal(description.getText(false), newValue)) {
				resource().binding(PROP_DESCRIPTION).write(newValue);
				// A non-forced refresh rebuilds the Value from what was just written and notifies
				// listeners, because the new instance will not equal the old one.
				refresh(PROP_DESCRIPTION, false);
			}
		}
	}
	/**
	 * Same lazy, lock-guarded pattern as getDescription.
	 */
	public Value<String> getDisplayName() {
		synchronized (root()) {
			if(displayName == null) {
				refresh(PROP_DISPLAY_NAME, true);
			}
			return displayName;
		}
	}
	/**
	 * Same empty-to-null, keyword decoding, normalise, compare and write sequence as
	 * setDescription; a write happens only when the text actually changes.
	 */
	public void setDisplayName(String value) {
		synchronized (root()) {
			String newValue = value;
			if(newValue != null && newValue.equals("")) {
				newValue = null;
			}
			newValue = PROP_DISPLAY_NAME.decodeKeywords(newValue);
			ValueNormalizationService normalizationService = service(PROP_DISPLAY_NAME, ValueNormalizationService.class);
			newValue = normalizationService.normalize(newValue);
			refresh(PROP_DISPLAY_NAME, true);
			if(!equal(displayName.getText(false), newValue)) {
				resource().binding(PROP_DISPLAY_NAME).write(newValue);
				refresh(PROP_DISPLAY_NAME, false);
			}
		}
	}
	/**
	 * The ReferenceValue holds the class name as text; resolving it to a JavaType is left to the
	 * ReferenceValue itself.
	 */
	public ReferenceValue<JavaTypeName, JavaType> getEjbClass() {
		synchronized (root()) {
			if(ejbClass == null) {
				refresh(PROP_EJB_CLASS, true);
			}
			return ejbClass;
		}
	}
	/**
	 * Takes the class name as raw text and follows the same write-if-changed sequence as the other
	 * string setters.
	 */
	public void setEjbClass(String value) {
		synchronized (root()) {
			String newValue = value;
			if(newValue != null && newValue.equals("")) {
				newValue = null;
			}
			newValue = PROP_EJB_CLASS.decodeKeywords(newValue);
			ValueNormalizationService normalizationService = service(PROP_EJB_CLASS, ValueNormalizationService.class);
			newValue = normalizationService.normalize(newValue);
			refresh(PROP_EJB_CLASS, true);
			if(!equal(ejbClass.getText(false), newValue)) {
				resource().binding(PROP_EJB_CLASS).write(newValue);
				refresh(PROP_EJB_CLASS, false);
			}
		}
	}
	/**
	 * Serialises the typed name to text and then delegates, so the locking and change check all
	 * happen in the String overload. A null name skips the serialiser and clears the value.
	 */
	public void setEjbClass(JavaTypeName value) {
		String newValue = value != null ? 
				service(PROP_EJB_CLASS, ValueSerializationService.class).encode(value) : null;
		setEjbClass(newValue);
	}
	/**
	 * Returns the live list; its contents come from the resource's list binding set up in
	 * refreshProperty.
	 */
	public ModelElementList<IEJBLocalRef> getEjbLocalRefs() {
		synchronized (root()) {
			if(ejbLocalRefs == null) {
				refresh(PROP_EJB_LOCAL_REFS, true);
			}
			return ejbLocalRefs;
		}
	}
	/**
	 * Same lazy, lock-guarded pattern as the other value getters.
	 */
	public Value<String> getEjbName() {
		synchronized (root()) {
			if(ejbName == null) {
				refresh(PROP_EJB_NAME, true);
			}
			return ejbName;
		}
	}
	/**
	 * Writes the name only when its normalised text differs from what the resource already holds.
	 */
	public void setEjbName(String value) {
		synchronized (root()) {
			String newValue = value;
			if(newValue != null && newValue.equals("")) {
				newValue = null;
			}
			newValue = PROP_EJB_NAME.decodeKeywords(newValue);
			ValueNormalizationService normalizationService = service(PROP_EJB_NAME, ValueNormalizationService.class);
			newValue = normalizationService.normalize(newValue);
			refresh(PROP_EJB_NAME, true);
			if(!equal(ejbName.getText(false), newValue)) {
				resource().binding(PROP_EJB_NAME).write(newValue);
				refresh(PROP_EJB_NAME, false);
			}
		}
	}
	/**
	 * Lazily binds the list on first access and returns the same list instance afterwards.
	 */
	public ModelElementList<IEJBRef> getEjbRefs() {
		synchronized (root()) {
			if(ejbRefs == null) {
				refresh(PROP_EJB_REFS, true);
			}
			return ejbRefs;
		}
	}
	/**
	 * Lazily binds the list on first access and returns the same list instance afterwards.
	 */
	public ModelElementList<IEnvEntry> getEnvEntries() {
		synchronized (root()) {
			if(envEntries == null) {
				refresh(PROP_ENV_ENTRIES, true);
			}
			return envEntries;
		}
	}
	/**
	 * Unlike getActivationConfig and getSecurityIdentity, this returns the element inside the
	 * handle rather than the handle. The result may therefore be null when no icon child exists;
	 * read(PROP_ICON) passes this element on unchanged.
	 */
	public IIcon getIcon() {
		synchronized (root()) {
			if(icon == null) {
				refresh(PROP_ICON, true);
			}
			return (IIcon)icon.element();
		}
	}
	/**
	 * Same lazy, lock-guarded pattern as the other value getters.
	 */
	public Value<String> getId() {
		synchronized (root()) {
			if(id == null) {
				refresh(PROP_ID, true);
			}
			return id;
		}
	}
	/**
	 * Same write-if-changed sequence; passing "" or null removes the stored id.
	 */
	public void setId(String value) {
		synchronized (root()) {
			String newValue = value;
			if(newValue != null && newValue.equals("")) {
				newValue = null;
			}
			newValue = PROP_ID.decodeKeywords(newValue);
			ValueNormalizationService normalizationService = service(PROP_ID, ValueNormalizationService.class);
			newValue = normalizationService.normalize(newValue);
			refresh(PROP_ID, true);
			if(!equal(id.getText(false), newValue)) {
				resource().binding(PROP_ID).write(newValue);
				refresh(PROP_ID, false);
			}
		}
	}
	/**
	 * Same lazy, lock-guarded pattern as the other value getters.
	 */
	public Value<String> getMessageDestinationLink() {
		synchronized (root()) {
			if(messageDestinationLink == null) {
				refresh(PROP_MESSAGE_DESTINATION_LINK, true);
			}
			return messageDestinationLink;
		}
	}
	/**
	 * Same write-if-changed sequence as setDescription.
	 */
	public void setMessageDestinationLink(String value) {
		synchronized (root()) {
			String newValue = value;
			if(newValue != null && newValue.equals("")) {
				newValue = null;
			}
			newValue = PROP_MESSAGE_DESTINATION_LINK.decodeKeywords(newValue);
			ValueNormalizationService normalizationService = service(PROP_MESSAGE_DESTINATION_LINK, ValueNormalizationService.class);
			newValue = normalizationService.normalize(newValue);
			refresh(PROP_MESSAGE_DESTINATION_LINK, true);
			if(!equal(messageDestinationLink.getText(false), newValue)) {
				resource().binding(PROP_MESSAGE_DESTINATION_LINK).write(newValue);
				refresh(PROP_MESSAGE_DESTINATION_LINK, false);
			}
		}
	}
	/**
	 * Lazily binds the list on first access and returns the same list instance afterwards.
	 */
	public ModelElementList<IMessageDestinationRef> getMessageDestinationRefs() {
		synchronized (root()) {
			if(messageDestinationRefs == null) {
				refresh(PROP_MESSAGE_DESTINATION_REFS, true);
			}
			return messageDestinationRefs;
		}
	}
	/**
	 * Holds the destination type name as text inside a ReferenceValue, like getEjbClass.
	 */
	public ReferenceValue<JavaTypeName, JavaType> getMessageDestinationType() {
		synchronized (root()) {
			if(messageDestinationType == null) {
				refresh(PROP_MESSAGE_DESTINATION_TYPE, true);
			}
			return messageDestinationType;
		}
	}
	/**
	 * Same write-if-changed sequence, applied to the destination type's text form.
	 */
	public void setMessageDestinationType(String value) {
		synchronized (root()) {
			String newValue = value;
			if(newValue != null && newValue.equals("")) {
				newValue = null;
			}
			newValue = PROP_MESSAGE_DESTINATION_TYPE.decodeKeywords(newValue);
			ValueNormalizationService normalizationService = service(PROP_MESSAGE_DESTINATION_TYPE, ValueNormalizationService.class);
			newValue = normalizationService.normalize(newValue);
			refresh(PROP_MESSAGE_DESTINATION_TYPE, true);
			if(!equal(messageDestinationType.getText(false), newValue)) {
				resource().binding(PROP_MESSAGE_DESTINATION_TYPE).write(newValue);
				refresh(PROP_MESSAGE_DESTINATION_TYPE, false);
			}
		}
	}
	/**
	 * Encodes the typed name, or passes null through, and then takes the locked String path.
	 */
	public void setMessageDestinationType(JavaTypeName value) {
		String newValue = value != null ? 
				service(PROP_MESSAGE_DESTINATION_TYPE, ValueSerializationService.class).encode(value) : null;
		setMessageDestinationType(newValue);
	}
	/**
	 * Same lazy pattern; the text is a type name wrapped in a ReferenceValue.
	 */
	public ReferenceValue<JavaTypeName, JavaType> getMessagingType() {
		synchronized (root()) {
			if(messagingType == null) {
				refresh(PROP_MESSAGING_TYPE, true);
			}
			return messagingType;
		}
	}
	/**
	 * Same write-if-changed sequence, applied to the messaging type's text form.
	 */
	public void setMessagingType(String value) {
		synchronized (root()) {
			String newValue = value;
			if(newValue != null && newValue.equals("")) {
				newValue = null;
			}
			newValue = PROP_MESSAGING_TYPE.decodeKeywords(newValue);
			ValueNormalizationService normalizationService = service(PROP_MESSAGING_TYPE, ValueNormalizationService.class);
			newValue = normalizationService.normalize(newValue);
			refresh(PROP_MESSAGING_TYPE, true);
			if(!equal(messagingType.getText(false), newValue)) {
				resource().binding(PROP_MESSAGING_TYPE).write(newValue);
				refresh(PROP_MESSAGING_TYPE, false);
			}
		}
	}
	/**
	 * Encodes the typed name, or passes null through, and then takes the locked String path.
	 */
	public void setMessagingType(JavaTypeName value) {
		String newValue = value != null ? 
				service(PROP_MESSAGING_TYPE, ValueSerializationService.class).encode(value) : null;
		setMessagingType(newValue);
	}
	/**
	 * Lazily binds the list on first access and returns the same list instance afterwards.
	 */
	public ModelElementList<IResourceEnvRef> getResourceEnvRefs() {
		synchronized (root()) {
			if(resourceEnvRefs == null) {
				refresh(PROP_RESOURCE_ENV_REFS, true);
			}
			return resourceEnvRefs;
		}
	}
	/**
	 * Lazily binds the list on first access and returns the same list instance afterwards.
	 */
	public ModelElementList<IResourceRef> getResourceRefs() {
		synchronized (root()) {
			if(resourceRefs == null) {
				refresh(PROP_RESOURCE_REFS, true);
			}
			return resourceRefs;
		}
	}
	/**
	 * Returns the handle, not the element, like getActivationConfig.
	 */
	public ModelElementHandle<ISecurityIdentity> getSecurityIdentity() {
		synchronized (root()) {
			if(securityIdentity == null) {
				refresh(PROP_SECURITY_IDENTITY, true);
			}
			return securityIdentity;
		}
	}
	/**
	 * Lazily binds the list on first access and returns the same list instance afterwards.
	 */
	public ModelElementList<IServiceRef> getServiceRefs() {
		synchronized (root()) {
			if(serviceRefs == null) {
				refresh(PROP_SERVICE_REFS, true);
			}
			return serviceRefs;
		}
	}
	/**
	 * The Value is typed to the enum, but it is built from stored text; conversion to
	 * TransactionType happens inside Value.
	 */
	public Value<TransactionType> getTransactionType() {
		synchronized (root()) {
			if(transactionType == null) {
				refresh(PROP_TRANSACTION_TYPE, true);
			}
			return transactionType;
		}
	}
	/**
	 * Accepts the enum's text form and stores it as text after the usual empty-to-null, decode and
	 * normalise steps.
	 */
	public void setTransactionType(String value) {
		synchronized (root()) {
			String newValue = value;
			if(newValue != null && newValue.equals("")) {
				newValue = null;
			}
			newValue = PROP_TRANSACTION_TYPE.decodeKeywords(newValue);
			ValueNormalizationService normalizationService = service(PROP_TRANSACTION_TYPE, ValueNormalizationService.class);
			newValue = normalizationService.normalize(newValue);
			refresh(PROP_TRANSACTION_TYPE, true);
			if(!equal(transactionType.getText(false), newValue)) {
				resource().binding(PROP_TRANSACTION_TYPE).write(newValue);
				refresh(PROP_TRANSACTION_TYPE, false);
			}
		}
	}
	/**
	 * Serialises the enum constant through the property's serialisation service, then delegates;
	 * null clears the value.
	 */
	public void setTransactionType(TransactionType value) {
		String newValue = value != null ? 
				service(PROP_TRANSACTION_TYPE, ValueSerializationService.class).encode(value) : null;
		setTransactionType(newValue);
	}
	/**
	 * Rebuilds or updates one property's holder from the resource. force decides whether a
	 * not-yet-loaded property gets loaded; without force, unloaded properties are skipped, so
	 * refreshes stay cheap for parts nobody has read. An unknown property falls through every
	 * branch and does nothing.
	 */
	protected void refreshProperty(ModelProperty property, boolean force) {
		synchronized (root()) {
			// Refining first makes the identity checks below match the descriptor specific to this
			// element.
			property = property.refine(this);
			if(property == PROP_ACTIVATION_CONFIG) {
				// For handles and lists, the holder is created once and then refreshed in place,
				// so callers keep a stable reference.
				if(activationConfig == null) {
					if(force) {
						activationConfig = new ModelElementHandle<IActivationConfig>(this, PROP_ACTIVATION_CONFIG);
						// Enablement is computed after init, but no event is sent on the first
						// load because no listener could have seen an earlier state.
						activationConfig.init();
						refreshPropertyEnablement(PROP_ACTIVATION_CONFIG);
					}
				} else {
					// Enablement is refreshed before the handle so that its change flag is known
					// when deciding whether to notify.
					EnablementRefreshResult refreshResult = refreshPropertyEnablement(PROP_ACTIVATION_CONFIG);
					boolean notifiedAdapter = activationConfig.refresh();
					// The handle reports whether it already notified listeners; notifying again
					// only for an enablement change avoids firing twice for one refresh.
					if(!notifiedAdapter && refreshResult.changed()) {
						notifyPropertyChangeListeners(PROP_ACTIVATION_CONFIG, refreshResult);
					}
				}
			} else if(property == PROP_DESCRIPTION) {
				// Value properties are rebuilt in full on every refresh rather than updated in
				// place.
				if(description != null || force) {
					Value<String> oldValue = description;
					// read() yields the raw stored text; null means the value is absent from the
					// resource.
					String val = resource().binding(PROP_DESCRIPTION).read();
					// Encoding keywords and then normalising mirrors the setter's decode and
					// normalise steps, so the setter's getText comparison is consistent with what
					// is cached here.
					description = new Value<String>(this, PROP_DESCRIPTION, 
							service(PROP_DESCRIPTION, ValueNormalizationService.class).normalize(PROP_DESCRIPTION.encodeKeywords(val)));
					description.init();
					EnablementRefreshResult refreshResult = refreshPropertyEnablement(PROP_DESCRIPTION);
					// A null oldValue means this is the first load, so nothing is compared and no
					// listener is told.
					if(oldValue != null) {
						// Keeping the old instance when the content is equal preserves identity,
						// so the identity check below fires only on real changes. For example,
						// re-reading unchanged text "A" leaves description pointing at the same
						// object, and no event is sent unless enablement changed.
						if(description.equals(oldValue)) {
							description = oldValue;
						}
						// Notification covers two cases: the text changed (a new instance is kept)
						// or only enablement changed.
						if(description != oldValue || refreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_DESCRIPTION, refreshResult);
						}
					}
				}
			} else if(property == PROP_DISPLAY_NAME) {
				// Same rebuild, compare and notify steps as the description branch.
				if(displayName != null || force) {
					Value<String> oldValue = displayName;
					String val = resource().binding(PROP_DISPLAY_NAME).read();
					displayName = new Value<String>(this, PROP_DISPLAY_NAME, 
							service(PROP_DISPLAY_NAME, ValueNormalizationService.class).normalize(PROP_DISPLAY_NAME.encodeKeywords(val)));
					displayName.init();
					EnablementRefreshResult refreshResult = refreshPropertyEnablement(PROP_DISPLAY_NAME);
					if(oldValue != null) {
						if(displayName.equals(oldValue)) {
							displayName = oldValue;
						}
						if(displayName != oldValue || refreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_DISPLAY_NAME, refreshResult);
						}
					}
				}
			} else if(property == PROP_EJB_CLASS) {
				// Same rebuild, compare and notify steps, producing a ReferenceValue so the name
				// can later be resolved to a type.
				if(ejbClass != null || force) {
					ReferenceValue<JavaTypeName, JavaType> oldValue = ejbClass;
					String val = resource().binding(PROP_EJB_CLASS).read();
					ejbClass = new ReferenceValue<JavaTypeName, JavaType>(this, PROP_EJB_CLASS, 
							service(PROP_EJB_CLASS, ValueNormalizationService.class).normalize(PROP_EJB_CLASS.encodeKeywords(val)));
					ejbClass.init();
					EnablementRefreshResult refreshResult = refreshPropertyEnablement(PROP_EJB_CLASS);
					if(oldValue != null) {
						if(ejbClass.equals(oldValue)) {
							ejbClass = oldValue;
						}
						if(ejbClass != oldValue || refreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_EJB_CLASS, refreshResult);
						}
					}
				}
			} else if(property == PROP_EJB_LOCAL_REFS) {
				// Lists follow the same create-once, refresh-in-place rule as handles.
				if(ejbLocalRefs == null) {
					if(force) {
						ejbLocalRefs = new ModelElementList<IEJBLocalRef>(this, PROP_EJB_LOCAL_REFS);
						// The list binding is what ties list entries to the resource; it is
						// fetched only when the list is first created.
						ListBindingImpl binding = resource().binding(PROP_EJB_LOCAL_REFS);
						ejbLocalRefs.init(binding);
						refreshPropertyEnablement(PROP_EJB_LOCAL_REFS);
					}
				} else {
					// Enablement is refreshed first so its change flag is ready when the list
					// reports whether it notified listeners.
					EnablementRefreshResult refreshResult = refreshPropertyEnablement(PROP_EJB_LOCAL_REFS);
					boolean notifiedAdapter = ejbLocalRefs.refresh();
					if(!notifiedAdapter && refreshResult.changed()) {
						notifyPropertyChangeListeners(PROP_EJB_LOCAL_REFS, refreshResult);
					}
				}
			} else if(property == PROP_EJB_NAME) {
				// Same rebuild, compare and notify steps as the description branch.
				if(ejbName != null || force) {
					Value<String> oldValue = ejbName;
					String val = resource().binding(PROP_EJB_NAME).read();
					ejbName = new Value<String>(this, PROP_EJB_NAME, 
							service(PROP_EJB_NAME, ValueNormalizationService.class).normalize(PROP_EJB_NAME.encodeKeywords(val)));
					ejbName.init();
					EnablementRefreshResult refreshResult = refreshPropertyEnablement(PROP_EJB_NAME);
					if(oldValue != null) {
						if(ejbName.equals(oldValue)) {
							ejbName = oldValue;
						}
						if(ejbName != oldValue || refreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_EJB_NAME, refreshResult);
						}
					}
				}
			} else if(property == PROP_EJB_REFS) {
				// Same create-once, refresh-in-place steps as the local EJB reference list.
				if(ejbRefs == null) {
					if(force) {
						ejbRefs = new ModelElementList<IEJBRef>(this, PROP_EJB_REFS);
						ListBindingImpl binding = resource().binding(PROP_EJB_REFS);
						ejbRefs.init(binding);
						refreshPropertyEnablement(PROP_EJB_REFS);
					}
				} else {
					EnablementRefreshResult refreshResult = refreshPropertyEnablement(PROP_EJB_REFS);
					boolean notifiedAdapter = ejbRefs.refresh();
					if(!notifiedAdapter && refreshResult.changed()) {
						notifyPropertyChangeListeners(PROP_EJB_REFS, refreshResult);
					}
				}
			} else if(property == PROP_ENV_ENTRIES) {
				// Same create-once, refresh-in-place steps as the local EJB reference list.
				if(envEntries == null) {
					if(force) {
						envEntries = new ModelElementList<IEnvEntry>(this, PROP_ENV_ENTRIES);
						ListBindingImpl binding = resource().binding(PROP_ENV_ENTRIES);
						envEntries.init(binding);
						refreshPropertyEnablement(PROP_ENV_ENTRIES);
					}
				} else {
					EnablementRefreshResult refreshResult = refreshPropertyEnablement(PROP_ENV_ENTRIES);
					boolean notifiedAdapter = envEntries.refresh();
					if(!notifiedAdapter && refreshResult.changed()) {
						notifyPropertyChangeListeners(PROP_ENV_ENTRIES, refreshResult);
					}
				}
			} else if(property == PROP_ICON) {
				// The handle is created here even when the resource has no icon child, which is
				// why getIcon can hand back a null element.
				if(icon == null) {
					if(force) {
						icon = new ModelElementHandle<IIcon>(this, PROP_ICON);
						icon.init();
						refreshPropertyEnablement(PROP_ICON);
					}
				} else {
					EnablementRefreshResult refreshResult = refreshPropertyEnablement(PROP_ICON);
					boolean notifiedAdapter = icon.refresh();
					if(!notifiedAdapter && refreshResult.changed()) {
						notifyPropertyChangeListeners(PROP_ICON, refreshResult);
					}
				}
			} else if(property == PROP_ID) {
				// Same rebuild, compare and notify steps as the description branch.
				if(id != null || force) {
					Value<String> oldValue = id;
					String val = resource().binding(PROP_ID).read();
					id = new Value<String>(this, PROP_ID, 
							service(PROP_ID, ValueNormalizationService.class).normalize(PROP_ID.encodeKeywords(val)));
					id.init();
					EnablementRefreshResult refreshResult = refreshPropertyEnablement(PROP_ID);
					if(oldValue != null) {
						if(id.equals(oldValue)) {
							id = oldValue;
						}
						if(id != oldValue || refreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_ID, refreshResult);
						}
					}
				}
			} else if(property == PROP_MESSAGE_DESTINATION_LINK) {
				// Same rebuild, compare and notify steps as the description branch.
				if(messageDestinationLink != null || force) {
					Value<String> oldValue = messageDestinationLink;
					String val = resource().binding(PROP_MESSAGE_DESTINATION_LINK).read();
					messageDestinationLink = new Value<String>(this, PROP_MESSAGE_DESTINATION_LINK, 
							service(PROP_MESSAGE_DESTINATION_LINK, ValueNormalizationService.class).normalize(PROP_MESSAGE_DESTINATION_LINK.encodeKeywords(val)));
					messageDestinationLink.init();
					EnablementRefreshResult refreshResult = refreshPropertyEnablement(PROP_MESSAGE_DESTINATION_LINK);
					if(oldValue != null) {
						if(messageDestinationLink.equals(oldValue)) {
							messageDestinationLink = oldValue;
						}
						if(messageDestinationLink != oldValue || refreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_MESSAGE_DESTINATION_LINK, refreshResult);
						}
					}
				}
			} else if(property == PROP_MESSAGE_DESTINATION_REFS) {
				// Same create-once, refresh-in-place steps as the other lists.
				if(messageDestinationRefs == null) {
					if(force) {
						messageDestinationRefs = new ModelElementList<IMessageDestinationRef>(this, PROP_MESSAGE_DESTINATION_REFS);
						ListBindingImpl binding = resource().binding(PROP_MESSAGE_DESTINATION_REFS);
						messageDestinationRefs.init(binding);
						refreshPropertyEnablement(PROP_MESSAGE_DESTINATION_REFS);
					}
				} else {
					EnablementRefreshResult refreshResult = refreshPropertyEnablement(PROP_MESSAGE_DESTINATION_REFS);
					boolean notifiedAdapter = messageDestinationRefs.refresh();
					if(!notifiedAdapter && refreshResult.changed()) {
						notifyPropertyChangeListeners(PROP_MESSAGE_DESTINATION_REFS, refreshResult);
					}
				}
			} else if(property == PROP_MESSAGE_DESTINATION_TYPE) {
				// Same rebuild, compare and notify steps as the ejbClass branch.
				if(messageDestinationType != null || force) {
					ReferenceValue<JavaTypeName, JavaType> oldValue = messageDestinationType;
					String val = resource().binding(PROP_MESSAGE_DESTINATION_TYPE).read();
					messageDestinationType = new ReferenceValue<JavaTypeName, JavaType>(this, PROP_MESSAGE_DESTINATION_TYPE, 
							service(PROP_MESSAGE_DESTINATION_TYPE, ValueNormalizationService.class).normalize(PROP_MESSAGE_DESTINATION_TYPE.encodeKeywords(val)));
					messageDestinationType.init();
					EnablementRefreshResult refreshResult = refreshPropertyEnablement(PROP_MESSAGE_DESTINATION_TYPE);
					if(oldValue != null) {
						if(messageDestinationType.equals(oldValue)) {
							messageDestinationType = oldValue;
						}
						if(messageDestinationType != oldValue || refreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_MESSAGE_DESTINATION_TYPE, refreshResult);
						}
					}
				}
			} else if(property == PROP_MESSAGING_TYPE) {
				// Same rebuild, compare and notify steps as the ejbClass branch.
				if(messagingType != null || force) {
					ReferenceValue<JavaTypeName, JavaType> oldValue = messagingType;
					String val = resource().binding(PROP_MESSAGING_TYPE).read();
					messagingType = new ReferenceValue<JavaTypeName, JavaType>(this, PROP_MESSAGING_TYPE, 
							service(PROP_MESSAGING_TYPE, ValueNormalizationService.class).normalize(PROP_MESSAGING_TYPE.encodeKeywords(val)));
					messagingType.init();
					EnablementRefreshResult refreshResult = refreshPropertyEnablement(PROP_MESSAGING_TYPE);
					if(oldValue != null) {
						if(messagingType.equals(oldValue)) {
							messagingType = oldValue;
						}
						if(messagingType != oldValue || refreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_MESSAGING_TYPE, refreshResult);
						}
					}
				}
			} else if(property == PROP_RESOURCE_ENV_REFS) {
				// Same create-once, refresh-in-place steps as the other lists.
				if(resourceEnvRefs == null) {
					if(force) {
						resourceEnvRefs = new ModelElementList<IResourceEnvRef>(this, PROP_RESOURCE_ENV_REFS);
						ListBindingImpl binding = resource().binding(PROP_RESOURCE_ENV_REFS);
						resourceEnvRefs.init(binding);
						refreshPropertyEnablement(PROP_RESOURCE_ENV_REFS);
					}
				} else {
					EnablementRefreshResult refreshResult = refreshPropertyEnablement(PROP_RESOURCE_ENV_REFS);
					boolean notifiedAdapter = resourceEnvRefs.refresh();
					if(!notifiedAdapter && refreshResult.changed()) {
						notifyPropertyChangeListeners(PROP_RESOURCE_ENV_REFS, refreshResult);
					}
				}
			} else if(property == PROP_RESOURCE_REFS) {
				// Same create-once, refresh-in-place steps as the other lists.
				if(resourceRefs == null) {
					if(force) {
						resourceRefs = new ModelElementList<IResourceRef>(this, PROP_RESOURCE_REFS);
						ListBindingImpl binding = resource().binding(PROP_RESOURCE_REFS);
						resourceRefs.init(binding);
						refreshPropertyEnablement(PROP_RESOURCE_REFS);
					}
				} else {
					EnablementRefreshResult refreshResult = refreshPropertyEnablement(PROP_RESOURCE_REFS);
					boolean notifiedAdapter = resourceRefs.refresh();
					if(!notifiedAdapter && refreshResult.changed()) {
						notifyPropertyChangeListeners(PROP_RESOURCE_REFS, refreshResult);
					}
				}
			} else if(property == PROP_SECURITY_IDENTITY) {
				// Same create-once, refresh-in-place steps as the activation config handle.
				if(securityIdentity == null) {
					if(force) {
						securityIdentity = new ModelElementHandle<ISecurityIdentity>(this, PROP_SECURITY_IDENTITY);
						securityIdentity.init();
						refreshPropertyEnablement(PROP_SECURITY_IDENTITY);
					}
				} else {
					EnablementRefreshResult refreshResult = refreshPropertyEnablement(PROP_SECURITY_IDENTITY);
					boolean notifiedAdapter = securityIdentity.refresh();
					if(!notifiedAdapter && refreshResult.changed()) {
						notifyPropertyChangeListeners(PROP_SECURITY_IDENTITY, refreshResult);
					}
				}
			} else if(property == PROP_SERVICE_REFS) {
				// Same create-once, refresh-in-place steps as the other lists.
				if(serviceRefs == null) {
					if(force) {
						serviceRefs = new ModelElementList<IServiceRef>(this, PROP_SERVICE_REFS);
						ListBindingImpl binding = resource().binding(PROP_SERVICE_REFS);
						serviceRefs.init(binding);
						refreshPropertyEnablement(PROP_SERVICE_REFS);
					}
				} else {
					EnablementRefreshResult refreshResult = refreshPropertyEnablement(PROP_SERVICE_REFS);
					boolean notifiedAdapter = serviceRefs.refresh();
					if(!notifiedAdapter && refreshResult.changed()) {
						notifyPropertyChangeListeners(PROP_SERVICE_REFS, refreshResult);
					}
				}
			} else if(property == PROP_TRANSACTION_TYPE) {
				// Stored text is kept as read; conversion to the enum is done by Value, so text
				// that is not one of the enum's forms still produces a Value instance here.
				if(transactionType != null || force) {
					Value<TransactionType> oldValue = transactionType;
					String val = resource().binding(PROP_TRANSACTION_TYPE).read();
					transactionType = new Value<TransactionType>(this, PROP_TRANSACTION_TYPE, 
							service(PROP_TRANSACTION_TYPE, ValueNormalizationService.class).normalize(PROP_TRANSACTION_TYPE.encodeKeywords(val)));
					transactionType.init();
					EnablementRefreshResult refreshResult = refreshPropertyEnablement(PROP_TRANSACTION_TYPE);
					if(oldValue != null) {
						if(transactionType.equals(oldValue)) {
							transactionType = oldValue;
						}
						if(transactionType != oldValue || refreshResult.changed()) {
							notifyPropertyChangeListeners(PROP_TRANSACTION_TYPE, refreshResult);
						}
					}
				}
			}
		}
	}
	/**
	 * Generic accessor that maps a descriptor to its typed getter, which also triggers lazy
	 * loading. Descriptors this class does not handle go to the superclass.
	 */
	public Object read(ModelProperty property) {
		property = property.refine(this);
		if(property == PROP_ACTIVATION_CONFIG) {
			return getActivationConfig();
		} else if(property == PROP_DESCRIPTION) {
			return getDescription();
		} else if(property == PROP_DISPLAY_NAME) {
			return getDisplayName();
		} else if(property == PROP_EJB_CLASS) {
			return getEjbClass();
		} else if(property == PROP_EJB_LOCAL_REFS) {
			return getEjbLocalRefs();
		} else if(property == PROP_EJB_NAME) {
			return getEjbName();
		} else if(property == PROP_EJB_REFS) {
			return getEjbRefs();
		} else if(property == PROP_ENV_ENTRIES) {
			return getEnvEntries();
		} else if(property == PROP_ICON) {
			// This is the only branch that returns a child element instead of its handle, because
			// getIcon unwraps it.
			return getIcon();
		} else if(property == PROP_ID) {
			return getId();
		} else if(property == PROP_MESSAGE_DESTINATION_LINK) {
			return getMessageDestinationLink();
		} else if(property == PROP_MESSAGE_DESTINATION_REFS) {
			return getMessageDestinationRefs();
		} else if(property == PROP_MESSAGE_DESTINATION_TYPE) {
			return getMessageDestinationType();
		} else if(property == PROP_MESSAGING_TYPE) {
			return getMessagingType();
		} else if(property == PROP_RESOURCE_ENV_REFS) {
			return getResourceEnvRefs();
		} else if(property == PROP_RESOURCE_REFS) {
			return getResourceRefs();
		} else if(property == PROP_SECURITY_IDENTITY) {
			return getSecurityIdentity();
		} else if(property == PROP_SERVICE_REFS) {
			return getServiceRefs();
		} else if(property == PROP_TRANSACTION_TYPE) {
			return getTransactionType();
		} else {
			// Anything not matched above, such as a descriptor from a base type, is resolved by
			// ModelElement.
			return super.read(property);
		}
	}
	/**
	 * Only value properties are writable here; lists and handles are changed through the objects
	 * their getters return. Each branch casts value, so a value of the wrong type throws
	 * ClassCastException.
	 */
	public void write(ValueProperty property, Object value) {
		// Refinement is needed before the identity comparisons, just as in read.
		property = (ValueProperty)property.refine(this);
		if(property == PROP_DESCRIPTION) {
			setDescription((String)value);
		} else if(property == PROP_DISPLAY_NAME) {
			setDisplayName((String)value);
		} else if(property == PROP_EJB_CLASS) {
			// Any non-String goes down the typed path, including null. For example,
			// write(PROP_EJB_CLASS, null) fails the instanceof test, becomes
			// setEjbClass((JavaTypeName) null), skips encoding, and ends in setEjbClass((String)
			// null), which clears the value.
			if (!(value instanceof String)) {
				setEjbClass((JavaTypeName)value);
			} else {
				setEjbClass((String)value);
			}
		} else if(property == PROP_EJB_NAME) {
			setEjbName((String)value);
		} else if(property == PROP_ID) {
			setId((String)value);
		} else if(property == PROP_MESSAGE_DESTINATION_LINK) {
			setMessageDestinationLink((String)value);
		} else if(property == PROP_MESSAGE_DESTINATION_TYPE) {
			// Same split as the ejbClass branch: typed names are encoded first, and Strings go
			// straight to the text setter.
			if (!(value instanceof String)) {
				setMessageDestinationType((JavaTypeName)value);
			} else {
				setMessageDestinationType((String)value);
			}
		} else if(property == PROP_MESSAGING_TYPE) {
			// Same split as the ejbClass branch: typed names are encoded first, and Strings go
			// straight to the text setter.
			if (!(value instanceof String)) {
				setMessagingType((JavaTypeName)value);
			} else {
				setMessagingType((String)value);
			}
		} else if(property == PROP_TRANSACTION_TYPE) {
			// A TransactionType constant or null takes the serialising overload; a String is
			// treated as already in stored form.
			if (!(value instanceof String)) {
				setTransactionType((TransactionType)value);
			} else {
				setTransactionType((String)value);
			}
		} else {
			// Value properties not declared by this element are handled by ModelElement.
			super.write(property, value);
		}
	}
}
