/*
 * Binds one session-bean element of an editor model to its backing resource. Each descriptor entry
 * is exposed as a lazily built value, class reference, list or child handle. Getters take the lock
 * on root() and, on first use, force a refresh; refreshProperty then reads the binding and caches
 * the wrapper in a field. Setters clean and normalize text, force the same refresh, write through
 * the binding only when the stored text differs, and refresh again so listeners learn of the
 * change. read and write route a generic property to these typed accessors, so every path shares
 * one lock and one field cache.
 */
package com.privavik.eclipse.editor.model.j2ee14.ejb.internal;

import com.privavik.eclipse.editor.model.common.IIcon;
import com.privavik.eclipse.editor.model.common.ISecurityRoleRef;
import com.privavik.eclipse.editor.model.common.ejb.ISecurityIdentity;
import com.privavik.eclipse.editor.model.common.ejb.TransactionType;
import com.privavik.eclipse.editor.model.j2ee14.IEJBLocalRef;
import com.privavik.eclipse.editor.model.j2ee14.IEJBRef;
import com.privavik.eclipse.editor.model.j2ee14.IEnvEntry;
import com.privavik.eclipse.editor.model.j2ee14.IMessageDestinationRef;
import com.privavik.eclipse.editor.model.j2ee14.IResourceEnvRef;
import com.privavik.eclipse.editor.model.j2ee14.IResourceRef;
import com.privavik.eclipse.editor.model.j2ee14.ejb.ISessionBean;
import com.privavik.eclipse.editor.model.j2ee14.ejb.SessionType;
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
 * Holds one cached wrapper per property. A field that is still null means nobody has read that
 * property yet, and refreshProperty leaves such value properties alone unless forced, so entries
 * that are never asked for cost no reads.
 */
public final class SessionBean extends ModelElement implements ISessionBean {
   
   /**
    * Plain text properties. Each stays null until its getter or a forced refresh builds it. After
    * that, refreshProperty only ever replaces it with a fresh Value or keeps the old one; the
    * shown code never sets it back to null.
    */
   private Value<String> description;
   private Value<String> displayName;
   /**
    * Class-name references keep their text as stored and are typed as JavaTypeName resolving to
    * JavaType. Each has a second setter that takes a JavaTypeName and encodes it to text before
    * the shared string path runs.
    */
   private ReferenceValue<JavaTypeName,JavaType> ejbClass;
   /**
    * Lists are built once, bound to their list binding, and from then on refreshed in place. Any
    * list a getter has handed out therefore stays the live list across later refreshes.
    */
   private ModelElementList<IEJBLocalRef> ejbLocalRefs;
   private Value<String> ejbName;
   private ModelElementList<IEJBRef> ejbRefs;
   private ModelElementList<IEnvEntry> envEntries;
   private ReferenceValue<JavaTypeName,JavaType> home;
   /**
    * Handle for an optional icon child. getIcon unwraps it and returns the element, whereas
    * getSecurityIdentity returns its handle as is.
    */
   private ModelElementHandle<IIcon> icon;
   private Value<String> id;
   private ReferenceValue<JavaTypeName,JavaType> local;
   private ReferenceValue<JavaTypeName,JavaType> localHome;
   private ModelElementList<IMessageDestinationRef> messageDestinationRefs;
   private ReferenceValue<JavaTypeName,JavaType> remote;
   private ModelElementList<IResourceEnvRef> resourceEnvRefs;
   private ModelElementList<IResourceRef> resourceRefs;
   private ModelElementHandle<ISecurityIdentity> securityIdentity;
   private ModelElementList<ISecurityRoleRef> securityRoleRefs;
   private ReferenceValue<JavaTypeName,JavaType> serviceEndpoint;
   private ModelElementList<IServiceRef> serviceRefs;
   /**
    * Enum-typed values are read from the resource as text like the others. The typed setters turn
    * a constant into text through the serialization service before it is written.
    */
   private Value<SessionType> sessionType;
   private Value<TransactionType> transactionType;
   
   /**
    * Constructor for a bean nested under a parent element and property. All property fields start
    * null and are filled on demand by the getters.
    */
   public SessionBean(IModelParticle parent, ModelProperty parentProperty, Resource resource) {
      super(ISessionBean.TYPE, parent, parentProperty, resource);
   }
   
   /**
    * Constructor for a bean with no parent element or parent property, bound straight to the given
    * resource.
    */
   public SessionBean(Resource resource) {
      super(ISessionBean.TYPE, null, null, resource);
   }
   
   

   @Override
   public Value<java.lang.String> getDescription() {
      // Locking on root() rather than on this means a single lock covers the whole model tree. A
      // lazy load here therefore cannot interleave with a setter or refresh running on another
      // element of the same tree.
      synchronized (root())
      {
         // First call only: the forced refresh makes refreshProperty read the binding and assign
         // this field. Later calls return the cached wrapper. A later refresh may swap in a new
         // instance, so a Value held by a caller does not follow later edits.
         if (this.description == null)
         {
            refresh(PROP_DESCRIPTION, true);
         }
         
         return this.description;
      }
   }

   @Override
   public void setDescription(final java.lang.String value) {
      synchronized (root())
      {
         String v = value;
         // An empty string counts as null, so clearing a text box and passing null both end in a
         // write of null. For example, setDescription("") leaves v == null before keyword
         // decoding.
         if (v != null && v.equals("")) 
         {
            v = null;
         }
         
         // Maps caller-supplied keyword text to the form written to the resource. refreshProperty
         // applies encodeKeywords to the text it reads back, so the two sides meet in the middle.
         v = PROP_DESCRIPTION.decodeKeywords( v );
         
         // Uses the same normalization service that refreshProperty uses when it builds the stored
         // value. As a result, the comparison below sees both sides in normalized form, and input
         // that normalizes to the stored text causes no write.
         v = ( (ValueNormalizationService) service( 
             PROP_DESCRIPTION, ValueNormalizationService.class ) ).normalize( v );
         
         // The forced refresh comes before the comparison so that this.description is non-null and
         // reflects what the resource holds right now. Without it, a setter called before any
         // getter would dereference a null field on the next line.
         refresh(PROP_DESCRIPTION, true);
         
         // Only text that differs reaches the write. Setting the value already stored does nothing
         // more in this method: no write and no second refresh, hence no change notification from
         // here.
         if (! equal(this.description.getText(false), v))
         {
            // Writes the cleaned text, null included, through the property's binding. It does not
            // touch this.description; the refresh below rebuilds it from the resource.
            resource().binding(PROP_DESCRIPTION).write(v);
            // This non-forced refresh finds a non-null old value. refreshProperty then builds a
            // new Value, compares it by content and notifies listeners, so the write becomes
            // visible to the model.
            refresh(PROP_DESCRIPTION, false);
         }
      }
   }
   
   

   @Override
   public Value<java.lang.String> getDisplayName() {
      // Same lazy pattern as getDescription: the lock on root(), a forced refresh on the first
      // call only, then the cached field.
      synchronized (root())
      {
         if (this.displayName == null)
         {
            refresh(PROP_DISPLAY_NAME, true);
         }
         
         return this.displayName;
      }
   }

   @Override
   public void setDisplayName(final java.lang.String value) {
      // Same order as setDescription: blank to null, decode keywords, normalize, forced refresh,
      // compare, write, non-forced refresh. Moving the write ahead of the forced refresh would
      // compare against a field that may still be null.
      synchronized (root())
      {
         String v = value;
         if (v != null && v.equals("")) 
         {
            v = null;
         }
         
         v = PROP_DISPLAY_NAME.decodeKeywords( v );
         
         v = ( (ValueNormalizationService) service( 
             PROP_DISPLAY_NAME, ValueNormalizationService.class ) ).normalize( v );
         
         refresh(PROP_DISPLAY_NAME, true);
         
         // getText(false) is compared here, the same text that refreshProperty derived from the
         // binding, so the check reflects the resource rather than any earlier in-memory state.
         if (! equal(this.displayName.getText(false), v))
         {
            resource().binding(PROP_DISPLAY_NAME).write(v);
            refresh(PROP_DISPLAY_NAME, false);
         }
      }
   }
   
   

   @Override
   public ReferenceValue<JavaTypeName,JavaType> getEjbClass() {
      synchronized (root())
      {
         if (this.ejbClass == null)
         {
            refresh(PROP_EJB_CLASS, true);
         }
         
         return this.ejbClass;
      }
   }

   /**
    * Text form of the class name. It takes the same clean, compare and write path as the plain
    * text properties, so "" and null both clear the entry.
    */
   @Override
   public void setEjbClass(final java.lang.String value) {
      synchronized (root())
      {
         String v = value;
         if (v != null && v.equals("")) 
         {
            v = null;
         }
         
         v = PROP_EJB_CLASS.decodeKeywords( v );
         
         v = ( (ValueNormalizationService) service( 
             PROP_EJB_CLASS, ValueNormalizationService.class ) ).normalize( v );
         
         refresh(PROP_EJB_CLASS, true);
         
         if (! equal(this.ejbClass.getText(false), v))
         {
            resource().binding(PROP_EJB_CLASS).write(v);
            refresh(PROP_EJB_CLASS, false);
         }
      }
   }
   
   /**
    * Encodes the typed name with this property's serialization service, then reuses the text
    * setter, so both overloads share one lock and one compare-and-write path. A null name skips
    * encoding and clears the entry. The encode call runs before the text setter takes the root
    * lock.
    */
   @Override
   public void setEjbClass(final JavaTypeName value) {
      setEjbClass( value != null ? ( (ValueSerializationService) service( 
             PROP_EJB_CLASS, ValueSerializationService.class ) ).encode( value ) : null );
   }
   

   @Override
   public ModelElementList<IEJBLocalRef> getEjbLocalRefs() {
      synchronized (root())
      {
         if (this.ejbLocalRefs == null)
         {
            refresh(PROP_EJB_LOCAL_REFS, true);
         }
         
         return this.ejbLocalRefs;
      }
   }
   
   

   /**
    * Lazy like the other value getters. A property that has never been read stays null here until
    * this call, and until then unforced refreshes skip it.
    */
   @Override
   public Value<java.lang.String> getEjbName() {
      synchronized (root())
      {
         if (this.ejbName == null)
         {
            refresh(PROP_EJB_NAME, true);
         }
         
         return this.ejbName;
      }
   }

   /**
    * Worked case: if "Foo" is stored and normalization leaves it unchanged, setEjbName("Foo")
    * touches nothing. setEjbName("") writes null and then refreshes, so listeners see the cleared
    * name.
    */
   @Override
   public void setEjbName(final java.lang.String value) {
      synchronized (root())
      {
         String v = value;
         if (v != null && v.equals("")) 
         {
            v = null;
         }
         
         v = PROP_EJB_NAME.decodeKeywords( v );
         
         v = ( (ValueNormalizationService) service( 
             PROP_EJB_NAME, ValueNormalizationService.class ) ).normalize( v );
         
         refresh(PROP_EJB_NAME, true);
         
         if (! equal(this.ejbName.getText(false), v))
         {
            resource().binding(PROP_EJB_NAME).write(v);
            refresh(PROP_EJB_NAME, false);
         }
      }
   }
   
   

   /**
    * Same create-once list getter as getEjbLocalRefs; the returned list is shared with
    * refreshProperty, which updates it in place.
    */
   @Override
   public ModelElementList<IEJBRef> getEjbRefs() {
      synchronized (root())
      {
         if (this.ejbRefs == null)
         {
            refresh(PROP_EJB_REFS, true);
         }
         
         return this.ejbRefs;
      }
   }
   
   

   /**
    * Returns the environment-entry list, created and bound on the first call and refreshed in
    * place afterwards.
    */
   @Override
   public ModelElementList<IEnvEntry> getEnvEntries() {
      synchronized (root())
      {
         if (this.envEntries == null)
         {
            refresh(PROP_ENV_ENTRIES, true);
         }
         
         return this.envEntries;
      }
   }
   
   

   /**
    * Lazily built class reference, cached until refreshProperty replaces it after a change in the
    * resource.
    */
   @Override
   public ReferenceValue<JavaTypeName,JavaType> getHome() {
      synchronized (root())
      {
         if (this.home == null)
         {
            refresh(PROP_HOME, true);
         }
         
         return this.home;
      }
   }

   /**
    * Text setter for the reference. Its typed overload below ends here too, so every change to
    * this entry passes through this one compare-before-write step.
    */
   @Override
   public void setHome(final java.lang.String value) {
      synchronized (root())
      {
         String v = value;
         if (v != null && v.equals("")) 
         {
            v = null;
         }
         
         v = PROP_HOME.decodeKeywords( v );
         
         v = ( (ValueNormalizationService) service( 
             PROP_HOME, ValueNormalizationService.class ) ).normalize( v );
         
         refresh(PROP_HOME, true);
         
         if (! equal(this.home.getText(false), v))
         {
            resource().binding(PROP_HOME).write(v);
            refresh(PROP_HOME, false);
         }
      }
   }
   
   /**
    * null goes straight through as null rather than being encoded, so setHome((JavaTypeName) null)
    * clears the stored name.
    */
   @Override
   public void setHome(final JavaTypeName value) {
      setHome( value != null ? ( (ValueSerializationService) service( 
             PROP_HOME, ValueSerializationService.class ) ).encode( value ) : null );
   }
   

   /**
    * Unlike the other getters, this one unwraps the handle and returns its element, so callers get
    * the child itself rather than the handle. read(PROP_ICON) inherits this behaviour.
    */
   @Override
   public com.privavik.eclipse.editor.model.common.IIcon getIcon() {
      synchronized (root())
      {
         if (this.icon == null)
         {
            refresh(PROP_ICON, true);
         }
         
         return this.icon.element();
      }
   }
   
   

   @Override
   public Value<java.lang.String> getId() {
      synchronized (root())
      {
         if (this.id == null)
         {
            refresh(PROP_ID, true);
         }
         
         return this.id;
      }
   }

   /**
    * Same setter pipeline as the other text properties. An unchanged id after normalization
    * produces no write and no event.
    */
   @Override
   public void setId(final java.lang.String value) {
      synchronized (root())
      {
         String v = value;
         if (v != null && v.equals("")) 
         {
            v = null;
         }
         
         v = PROP_ID.decodeKeywords( v );
         
         v = ( (ValueNormalizationService) service( 
             PROP_ID, ValueNormalizationService.class ) ).normalize( v );
         
         refresh(PROP_ID, true);
         
         if (! equal(this.id.getText(false), v))
         {
            resource().binding(PROP_ID).write(v);
            refresh(PROP_ID, false);
         }
      }
   }
   
   

   @Override
   public ReferenceValue<JavaTypeName,JavaType> getLocal() {
      synchronized (root())
      {
         if (this.local == null)
         {
            refresh(PROP_LOCAL, true);
         }
         
         return this.local;
      }
   }

   /**
    * Text setter for the local interface name. It forces a refresh before comparing, so the first
    * call works even if getLocal was never called.
    */
   @Override
   public void setLocal(final java.lang.String value) {
      synchronized (root())
      {
         String v = value;
         if (v != null && v.equals("")) 
         {
            v = null;
         }
         
         v = PROP_LOCAL.decodeKeywords( v );
         
         v = ( (ValueNormalizationService) service( 
             PROP_LOCAL, ValueNormalizationService.class ) ).normalize( v );
         
         refresh(PROP_LOCAL, true);
         
         if (! equal(this.local.getText(false), v))
         {
            resource().binding(PROP_LOCAL).write(v);
            refresh(PROP_LOCAL, false);
         }
      }
   }
   
   /**
    * Typed overload: serialization turns the JavaTypeName into the text the string setter expects.
    */
   @Override
   public void setLocal(final JavaTypeName value) {
      setLocal( value != null ? ( (ValueSerializationService) service( 
             PROP_LOCAL, ValueSerializationService.class ) ).encode( value ) : null );
   }
   

   @Override
   public ReferenceValue<JavaTypeName,JavaType> getLocalHome() {
      synchronized (root())
      {
         if (this.localHome == null)
         {
            refresh(PROP_LOCAL_HOME, true);
         }
         
         return this.localHome;
      }
   }

   /**
    * Same pattern as setLocal, keyed on PROP_LOCAL_HOME throughout. A copied setter must change
    * every PROP_ constant in it, or it would read one property and write another.
    */
   @Override
   public void setLocalHome(final java.lang.String value) {
      synchronized (root())
      {
         String v = value;
         if (v != null && v.equals("")) 
         {
            v = null;
         }
         
         v = PROP_LOCAL_HOME.decodeKeywords( v );
         
         v = ( (ValueNormalizationService) service( 
             PROP_LOCAL_HOME, ValueNormalizationService.class ) ).normalize( v );
         
         refresh(PROP_LOCAL_HOME, true);
         
         if (! equal(this.localHome.getText(false), v))
         {
            resource().binding(PROP_LOCAL_HOME).write(v);
            refresh(PROP_LOCAL_HOME, false);
         }
      }
   }
   
   @Override
   public void setLocalHome(final JavaTypeName value) {
      setLocalHome( value != null ? ( (ValueSerializationService) service( 
             PROP_LOCAL_HOME, ValueSerializationService.class ) ).encode( value ) : null );
   }
   

   /**
    * List getter following the create-once, refresh-in-place rule shared by all list properties in
    * this class.
    */
   @Override
   public ModelElementList<IMessageDestinationRef> getMessageDestinationRefs() {
      synchronized (root())
      {
         if (this.messageDestinationRefs == null)
         {
            refresh(PROP_MESSAGE_DESTINATION_REFS, true);
         }
         
         return this.messageDestinationRefs;
      }
   }
   
   

   /**
    * Lazily built reference for the remote interface name.
    */
   @Override
   public ReferenceValue<JavaTypeName,JavaType> getRemote() {
      synchronized (root())
      {
         if (this.remote == null)
         {
            refresh(PROP_REMOTE, true);
         }
         
         return this.remote;
      }
   }

   @Override
   public void setRemote(final java.lang.String value) {
      synchronized (root())
      {
         String v = value;
         if (v != null && v.equals("")) 
         {
            v = null;
         }
         
         v = PROP_REMOTE.decodeKeywords( v );
         
         v = ( (ValueNormalizationService) service( 
             PROP_REMOTE, ValueNormalizationService.class ) ).normalize( v );
         
         refresh(PROP_REMOTE, true);
         
         if (! equal(this.remote.getText(false), v))
         {
            resource().binding(PROP_REMOTE).write(v);
            refresh(PROP_REMOTE, false);
         }
      }
   }
   
   @Override
   public void setRemote(final JavaTypeName value) {
      setRemote( value != null ? ( (ValueSerializationService) service( 
             PROP_REMOTE, ValueSerializationService.class ) ).encode( value ) : null );
   }
   

   /**
    * Returns the resource-env reference list; the first call creates and binds it under the root
    * lock.
    */
   @Override
   public ModelElementList<IResourceEnvRef> getResourceEnvRefs() {
      synchronized (root())
      {
         if (this.resourceEnvRefs == null)
         {
            refresh(PROP_RESOURCE_ENV_REFS, true);
         }
         
         return this.resourceEnvRefs;
      }
   }
   
   

   @Override
   public ModelElementList<IResourceRef> getResourceRefs() {
      synchronized (root())
      {
         if (this.resourceRefs == null)
         {
            refresh(PROP_RESOURCE_REFS, true);
         }
         
         return this.resourceRefs;
      }
   }
   
   

   /**
    * Returns the handle itself, not its element as getIcon does, so callers reach the child
    * through the handle.
    */
   @Override
   public ModelElementHandle<ISecurityIdentity> getSecurityIdentity() {
      synchronized (root())
      {
         if (this.securityIdentity == null)
         {
            refresh(PROP_SECURITY_IDENTITY, true);
         }
         
         return this.securityIdentity;
      }
   }
   
   

   @Override
   public ModelElementList<ISecurityRoleRef> getSecurityRoleRefs() {
      synchronized (root())
      {
         if (this.securityRoleRefs == null)
         {
            refresh(PROP_SECURITY_ROLE_REFS, true);
         }
         
         return this.securityRoleRefs;
      }
   }
   
   

   @Override
   public ReferenceValue<JavaTypeName,JavaType> getServiceEndpoint() {
      synchronized (root())
      {
         if (this.serviceEndpoint == null)
         {
            refresh(PROP_SERVICE_ENDPOINT, true);
         }
         
         return this.serviceEndpoint;
      }
   }

   /**
    * Same text pipeline as the other class references; "" clears the endpoint name.
    */
   @Override
   public void setServiceEndpoint(final java.lang.String value) {
      synchronized (root())
      {
         String v = value;
         if (v != null && v.equals("")) 
         {
            v = null;
         }
         
         v = PROP_SERVICE_ENDPOINT.decodeKeywords( v );
         
         v = ( (ValueNormalizationService) service( 
             PROP_SERVICE_ENDPOINT, ValueNormalizationService.class ) ).normalize( v );
         
         refresh(PROP_SERVICE_ENDPOINT, true);
         
         if (! equal(this.serviceEndpoint.getText(false), v))
         {
            resource().binding(PROP_SERVICE_ENDPOINT).write(v);
            refresh(PROP_SERVICE_ENDPOINT, false);
         }
      }
   }
   
   /**
    * Encodes the typed name and delegates, so typed and text callers share the same lock and
    * change detection.
    */
   @Override
   public void setServiceEndpoint(final JavaTypeName value) {
      setServiceEndpoint( value != null ? ( (ValueSerializationService) service( 
             PROP_SERVICE_ENDPOINT, ValueSerializationService.class ) ).encode( value ) : null );
   }
   

   @Override
   public ModelElementList<IServiceRef> getServiceRefs() {
      synchronized (root())
      {
         if (this.serviceRefs == null)
         {
            refresh(PROP_SERVICE_REFS, true);
         }
         
         return this.serviceRefs;
      }
   }
   
   

   /**
    * Value typed by SessionType, built from text. Converting the stored text to the enum is left
    * to Value.
    */
   @Override
   public Value<SessionType> getSessionType() {
      synchronized (root())
      {
         if (this.sessionType == null)
         {
            refresh(PROP_SESSION_TYPE, true);
         }
         
         return this.sessionType;
      }
   }

   /**
    * Takes the text form. The enum overload below produces such text through serialization, so
    * both paths store the same string.
    */
   @Override
   public void setSessionType(final java.lang.String value) {
      synchronized (root())
      {
         String v = value;
         if (v != null && v.equals("")) 
         {
            v = null;
         }
         
         v = PROP_SESSION_TYPE.decodeKeywords( v );
         
         v = ( (ValueNormalizationService) service( 
             PROP_SESSION_TYPE, ValueNormalizationService.class ) ).normalize( v );
         
         refresh(PROP_SESSION_TYPE, true);
         
         if (! equal(this.sessionType.getText(false), v))
         {
            resource().binding(PROP_SESSION_TYPE).write(v);
            refresh(PROP_SESSION_TYPE, false);
         }
      }
   }
   
   /**
    * Encodes the enum constant with this property's serialization service, then delegates to the
    * text setter; null clears the entry.
    */
   @Override
   public void setSessionType(final com.privavik.eclipse.editor.model.j2ee14.ejb.SessionType value) {
      setSessionType( value != null ? ( (ValueSerializationService) service( 
             PROP_SESSION_TYPE, ValueSerializationService.class ) ).encode( value ) : null );
   }
   

   @Override
   public Value<TransactionType> getTransactionType() {
      synchronized (root())
      {
         if (this.transactionType == null)
         {
            refresh(PROP_TRANSACTION_TYPE, true);
         }
         
         return this.transactionType;
      }
   }

   /**
    * Last of the text setters; same blank-to-null, normalize, compare and write order as the
    * others.
    */
   @Override
   public void setTransactionType(final java.lang.String value) {
      synchronized (root())
      {
         String v = value;
         if (v != null && v.equals("")) 
         {
            v = null;
         }
         
         v = PROP_TRANSACTION_TYPE.decodeKeywords( v );
         
         v = ( (ValueNormalizationService) service( 
             PROP_TRANSACTION_TYPE, ValueNormalizationService.class ) ).normalize( v );
         
         refresh(PROP_TRANSACTION_TYPE, true);
         
         if (! equal(this.transactionType.getText(false), v))
         {
            resource().binding(PROP_TRANSACTION_TYPE).write(v);
            refresh(PROP_TRANSACTION_TYPE, false);
         }
      }
   }
   
   /**
    * Encodes the TransactionType constant to text and reuses the string setter; null is passed on
    * unencoded.
    */
   @Override
   public void setTransactionType(final com.privavik.eclipse.editor.model.common.ejb.TransactionType value) {
      setTransactionType( value != null ? ( (ValueSerializationService) service( 
             PROP_TRANSACTION_TYPE, ValueSerializationService.class ) ).encode( value ) : null );
   }
   

   /**
    * Rebuilds the cached wrapper for one property from the resource and decides whether listeners
    * are told. With force true, a missing wrapper is created; with force false, only wrappers
    * already built are updated. Any property not matched by a branch below is ignored by this
    * method.
    */
   protected void refreshProperty(ModelProperty property, boolean force)
   {
      // Same root lock as the getters and setters, so a refresh cannot overlap a setter's
      // compare-and-write on any element of the tree.
      synchronized (root())
      {
         // refine maps the incoming property onto this element. The branches below compare by ==,
         // so they only match once the property is the same object as one of the PROP_ constants.
         property = property.refine( this );
         
          if (property == PROP_DESCRIPTION) {
             // Skipped when the value was never loaded and the refresh is not forced. Nobody holds
             // an old value then, so there is nothing to update or report.
             if (this.description != null || force )
             {
                // The previous wrapper is kept so the content comparison below can decide between
                // reusing it and reporting a change.
                final Value<String> oldValue = this.description;
                final String val = resource().binding(PROP_DESCRIPTION).read();
                // The read text gets encodeKeywords and the same normalization the setter applied,
                // so a value written and read back compares equal to what the setter checked.
                this.description = new Value<String>(this, PROP_DESCRIPTION, ( (ValueNormalizationService) service( 
                   PROP_DESCRIPTION, ValueNormalizationService.class ) ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ));
                // The new Value is initialised before it is compared or handed out by the getter.
                this.description.init();
                
                // Enablement is recomputed on every refresh, even when the text is unchanged,
                // because a change in enablement alone still has to reach listeners.
                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_DESCRIPTION);
                
                // A null old value means this is the first load from a getter. No earlier state
                // exists for anyone to hold, so no event is sent.
                if (oldValue != null)
                {
                   // Values must be compared by their content to avoid sending out property change
                   // events on identity change alone.
                   
                   if (this.description.equals(oldValue)) {this.description = oldValue;}
                   // Traced: same text and same enablement means the old instance is restored, the
                   // condition is false, and nothing is sent. Changed text keeps the new instance,
                   // and listeners get an event carrying the enablement result.
                   if (this.description != oldValue || enablementRefreshResult.changed())
                   {
                      notifyPropertyChangeListeners(PROP_DESCRIPTION, enablementRefreshResult);
                   }
                }
             }
          } else if (property == PROP_DISPLAY_NAME) {
             if (this.displayName != null || force )
             {
                final Value<String> oldValue = this.displayName;
                final String val = resource().binding(PROP_DISPLAY_NAME).read();
                this.displayName = new Value<String>(this, PROP_DISPLAY_NAME, ( (ValueNormalizationService) service( 
                   PROP_DISPLAY_NAME, ValueNormalizationService.class ) ).normalize( PROP_DISPLAY_NAME.encodeKeywords( val ) ));
                this.displayName.init();
                
                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_DISPLAY_NAME);
                
                if (oldValue != null)
                {
                   // Values must be compared by their content to avoid sending out property change
                   // events on identity change alone.
                   
                   if (this.displayName.equals(oldValue)) {this.displayName = oldValue;}
                   if (this.displayName != oldValue || enablementRefreshResult.changed())
                   {
                      notifyPropertyChangeListeners(PROP_DISPLAY_NAME, enablementRefreshResult);
                   }
                }
             }
          } else if (property == PROP_EJB_CLASS) {
             if (this.ejbClass != null || force )
             {
                final ReferenceValue<JavaTypeName,JavaType> oldValue = this.ejbClass;
                final String val = resource().binding(PROP_EJB_CLASS).read();
                // A ReferenceValue is built the same way as a plain Value; no type lookup happens
                // here, only the text is read and normalized.
                this.ejbClass = new ReferenceValue<JavaTypeName,JavaType>(this, PROP_EJB_CLASS, ( (ValueNormalizationService) service( 
                   PROP_EJB_CLASS, ValueNormalizationService.class ) ).normalize( PROP_EJB_CLASS.encodeKeywords( val ) ));
                this.ejbClass.init();
                
                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_EJB_CLASS);
                
                if (oldValue != null)
                {
                   // Values must be compared by their content to avoid sending out property change
                   // events on identity change alone.
                   
                   if (this.ejbClass.equals(oldValue)) {this.ejbClass = oldValue;}
                   if (this.ejbClass != oldValue || enablementRefreshResult.changed())
                   {
                      notifyPropertyChangeListeners(PROP_EJB_CLASS, enablementRefreshResult);
                   }
                }
             }
          } else if (property == PROP_EJB_LOCAL_REFS) {
             // A missing list is created only when forced. An unforced refresh of a list nobody
             // has read does nothing.
             if (this.ejbLocalRefs == null) 
             {
                if (force)
                {
                   // The list is constructed and then initialised with its list binding. It is
                   // never replaced afterwards, so lists returned by the getter stay live.
                   this.ejbLocalRefs = new ModelElementList<IEJBLocalRef>(this, PROP_EJB_LOCAL_REFS);
                   final ListBindingImpl b = resource().binding(PROP_EJB_LOCAL_REFS);
                   this.ejbLocalRefs.init(b);
                   
                   // On first creation the enablement result is not used: there is no earlier
                   // state to compare it with, so no event goes out.
                   refreshPropertyEnablement(PROP_EJB_LOCAL_REFS);
                }
             }
             else
             {
                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_EJB_LOCAL_REFS);
                
                // refresh on the list reports whether it already sent a notification. If it did,
                // the enablement change rides on that and is not sent a second time here.
                final boolean notified = this.ejbLocalRefs.refresh();
                
                if (! notified)
                {
                   // Only an enablement change is left to report, so an unchanged list with
                   // unchanged enablement produces no event at all.
                   if (enablementRefreshResult.changed())
                   {
                      notifyPropertyChangeListeners(PROP_EJB_LOCAL_REFS, enablementRefreshResult);
                   }
                }
             }
          } else if (property == PROP_EJB_NAME) {
             if (this.ejbName != null || force )
             {
                final Value<String> oldValue = this.ejbName;
                final String val = resource().binding(PROP_EJB_NAME).read();
                this.ejbName = new Value<String>(this, PROP_EJB_NAME, ( (ValueNormalizationService) service( 
                   PROP_EJB_NAME, ValueNormalizationService.class ) ).normalize( PROP_EJB_NAME.encodeKeywords( val ) ));
                this.ejbName.init();
                
                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_EJB_NAME);
                
                if (oldValue != null)
                {
                   // Values must be compared by their content to avoid sending out property change
                   // events on identity change alone.
                   
                   if (this.ejbName.equals(oldValue)) {this.ejbName = oldValue;}
                   if (this.ejbName != oldValue || enablementRefreshResult.changed())
                   {
                      notifyPropertyChangeListeners(PROP_EJB_NAME, enablementRefreshResult);
                   }
                }
             }
          } else if (property == PROP_EJB_REFS) {
             if (this.ejbRefs == null) 
             {
                if (force)
                {
                   this.ejbRefs = new ModelElementList<IEJBRef>(this, PROP_EJB_REFS);
                   final ListBindingImpl b = resource().binding(PROP_EJB_REFS);
                   this.ejbRefs.init(b);
                   
                   refreshPropertyEnablement(PROP_EJB_REFS);
                }
             }
             else
             {
                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_EJB_REFS);
                
                final boolean notified = this.ejbRefs.refresh();
                
                if (! notified)
                {
                   if (enablementRefreshResult.changed())
                   {
                      notifyPropertyChangeListeners(PROP_EJB_REFS, enablementRefreshResult);
                   }
                }
             }
          } else if (property == PROP_ENV_ENTRIES) {
             if (this.envEntries == null) 
             {
                if (force)
                {
                   this.envEntries = new ModelElementList<IEnvEntry>(this, PROP_ENV_ENTRIES);
                   final ListBindingImpl b = resource().binding(PROP_ENV_ENTRIES);
                   this.envEntries.init(b);
                   
                   refreshPropertyEnablement(PROP_ENV_ENTRIES);
                }
             }
             else
             {
                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ENV_ENTRIES);
                
                final boolean notified = this.envEntries.refresh();
                
                if (! notified)
                {
                   if (enablementRefreshResult.changed())
                   {
                      notifyPropertyChangeListeners(PROP_ENV_ENTRIES, enablementRefreshResult);
                   }
                }
             }
          } else if (property == PROP_HOME) {
             if (this.home != null || force )
             {
                final ReferenceValue<JavaTypeName,JavaType> oldValue = this.home;
                final String val = resource().binding(PROP_HOME).read();
                this.home = new ReferenceValue<JavaTypeName,JavaType>(this, PROP_HOME, ( (ValueNormalizationService) service( 
                   PROP_HOME, ValueNormalizationService.class ) ).normalize( PROP_HOME.encodeKeywords( val ) ));
                this.home.init();
                
                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_HOME);
                
                if (oldValue != null)
                {
                   // Values must be compared by their content to avoid sending out property change
                   // events on identity change alone.
                   
                   if (this.home.equals(oldValue)) {this.home = oldValue;}
                   if (this.home != oldValue || enablementRefreshResult.changed())
                   {
                      notifyPropertyChangeListeners(PROP_HOME, enablementRefreshResult);
                   }
                }
             }
          } else if (property == PROP_ICON) {
             // Handles are built without a binding and initialised directly. Otherwise they follow
             // the same create-once, refresh-in-place rule as the lists.
             if (this.icon == null) 
             {
                if (force)
                {
                   this.icon = new ModelElementHandle<IIcon>(this, PROP_ICON);
                   this.icon.init();
                   refreshPropertyEnablement(PROP_ICON);
                }
             }
             else
             {
                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ICON);
                
                // As with the lists, a handle refresh that already notified suppresses the extra
                // enablement event below.
                final boolean notified = this.icon.refresh();
                
                if (! notified)
                {
                   if (enablementRefreshResult.changed())
                   {
                      notifyPropertyChangeListeners(PROP_ICON, enablementRefreshResult);
                   }
                }
             }
          } else if (property == PROP_ID) {
             if (this.id != null || force )
             {
                final Value<String> oldValue = this.id;
                final String val = resource().binding(PROP_ID).read();
                this.id = new Value<String>(this, PROP_ID, ( (ValueNormalizationService) service( 
                   PROP_ID, ValueNormalizationService.class ) ).normalize( PROP_ID.encodeKeywords( val ) ));
                this.id.init();
                
                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ID);
                
                if (oldValue != null)
                {
                   // Values must be compared by their content to avoid sending out property change
                   // events on identity change alone.
                   
                   if (this.id.equals(oldValue)) {this.id = oldValue;}
                   if (this.id != oldValue || enablementRefreshResult.changed())
                   {
                      notifyPropertyChangeListeners(PROP_ID, enablementRefreshResult);
                   }
                }
             }
          } else if (property == PROP_LOCAL) {
             if (this.local != null || force )
             {
                final ReferenceValue<JavaTypeName,JavaType> oldValue = this.local;
                final String val = resource().binding(PROP_LOCAL).read();
                this.local = new ReferenceValue<JavaTypeName,JavaType>(this, PROP_LOCAL, ( (ValueNormalizationService) service( 
                   PROP_LOCAL, ValueNormalizationService.class ) ).normalize( PROP_LOCAL.encodeKeywords( val ) ));
                this.local.init();
                
                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_LOCAL);
                
                if (oldValue != null)
                {
                   // Values must be compared by their content to avoid sending out property change
                   // events on identity change alone.
                   
                   if (this.local.equals(oldValue)) {this.local = oldValue;}
                   if (this.local != oldValue || enablementRefreshResult.changed())
                   {
                      notifyPropertyChangeListeners(PROP_LOCAL, enablementRefreshResult);
                   }
                }
             }
          } else if (property == PROP_LOCAL_HOME) {
             if (this.localHome != null || force )
             {
                final ReferenceValue<JavaTypeName,JavaType> oldValue = this.localHome;
                final String val = resource().binding(PROP_LOCAL_HOME).read();
                this.localHome = new ReferenceValue<JavaTypeName,JavaType>(this, PROP_LOCAL_HOME, ( (ValueNormalizationService) service( 
                   PROP_LOCAL_HOME, ValueNormalizationService.class ) ).normalize( PROP_LOCAL_HOME.encodeKeywords( val ) ));
                this.localHome.init();
                
                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_LOCAL_HOME);
                
                if (oldValue != null)
                {
                   // Values must be compared by their content to avoid sending out property change
                   // events on identity change alone.
                   
                   if (this.localHome.equals(oldValue)) {this.localHome = oldValue;}
                   if (this.localHome != oldValue || enablementRefreshResult.changed())
                   {
                      notifyPropertyChangeListeners(PROP_LOCAL_HOME, enablementRefreshResult);
                   }
                }
             }
          } else if (property == PROP_MESSAGE_DESTINATION_REFS) {
             if (this.messageDestinationRefs == null) 
             {
                if (force)
                {
                   this.messageDestinationRefs = new ModelElementList<IMessageDestinationRef>(this, PROP_MESSAGE_DESTINATION_REFS);
                   final ListBindingImpl b = resource().binding(PROP_MESSAGE_DESTINATION_REFS);
                   this.messageDestinationRefs.init(b);
                   
                   refreshPropertyEnablement(PROP_MESSAGE_DESTINATION_REFS);
                }
             }
             else
             {
                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_MESSAGE_DESTINATION_REFS);
                
                final boolean notified = this.messageDestinationRefs.refresh();
                
                if (! notified)
                {
                   if (enablementRefreshResult.changed())
                   {
                      notifyPropertyChangeListeners(PROP_MESSAGE_DESTINATION_REFS, enablementRefreshResult);
                   }
                }
             }
          } else if (property == PROP_REMOTE) {
             if (this.remote != null || force )
             {
                final ReferenceValue<JavaTypeName,JavaType> oldValue = this.remote;
                final String val = resource().binding(PROP_REMOTE).read();
                this.remote = new ReferenceValue<JavaTypeName,JavaType>(this, PROP_REMOTE, ( (ValueNormalizationService) service( 
                   PROP_REMOTE, ValueNormalizationService.class ) ).normalize( PROP_REMOTE.encodeKeywords( val ) ));
                this.remote.init();
                
                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_REMOTE);
                
                if (oldValue != null)
                {
                   // Values must be compared by their content to avoid sending out property change
                   // events on identity change alone.
                   
                   if (this.remote.equals(oldValue)) {this.remote = oldValue;}
                   if (this.remote != oldValue || enablementRefreshResult.changed())
                   {
                      notifyPropertyChangeListeners(PROP_REMOTE, enablementRefreshResult);
                   }
                }
             }
          } else if (property == PROP_RESOURCE_ENV_REFS) {
             if (this.resourceEnvRefs == null) 
             {
                if (force)
                {
                   this.resourceEnvRefs = new ModelElementList<IResourceEnvRef>(this, PROP_RESOURCE_ENV_REFS);
                   final ListBindingImpl b = resource().binding(PROP_RESOURCE_ENV_REFS);
                   this.resourceEnvRefs.init(b);
                   
                   refreshPropertyEnablement(PROP_RESOURCE_ENV_REFS);
                }
             }
             else
             {
                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_RESOURCE_ENV_REFS);
                
                final boolean notified = this.resourceEnvRefs.refresh();
                
                if (! notified)
                {
                   if (enablementRefreshResult.changed())
                   {
                      notifyPropertyChangeListeners(PROP_RESOURCE_ENV_REFS, enablementRefreshResult);
                   }
                }
             }
          } else if (property == PROP_RESOURCE_REFS) {
             if (this.resourceRefs == null) 
             {
                if (force)
                {
                   this.resourceRefs = new ModelElementList<IResourceRef>(this, PROP_RESOURCE_REFS);
                   final ListBindingImpl b = resource().binding(PROP_RESOURCE_REFS);
                   this.resourceRefs.init(b);
                   
                   refreshPropertyEnablement(PROP_RESOURCE_REFS);
                }
             }
             else
             {
                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_RESOURCE_REFS);
                
                final boolean notified = this.resourceRefs.refresh();
                
                if (! notified)
                {
                   if (enablementRefreshResult.changed())
                   {
                      notifyPropertyChangeListeners(PROP_RESOURCE_REFS, enablementRefreshResult);
                   }
                }
             }
          } else if (property == PROP_SECURITY_IDENTITY) {
             if (this.securityIdentity == null) 
             {
                if (force)
                {
                   // Security-identity handle is created on the first forced refresh and kept
                   // thereafter; getSecurityIdentity returns this same handle.
                   this.securityIdentity = new ModelElementHandle<ISecurityIdentity>(this, PROP_SECURITY_IDENTITY);
                   this.securityIdentity.init();
                   refreshPropertyEnablement(PROP_SECURITY_IDENTITY);
                }
             }
             else
             {
                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_SECURITY_IDENTITY);
                
                final boolean notified = this.securityIdentity.refresh();
                
                if (! notified)
                {
                   if (enablementRefreshResult.changed())
                   {
                      notifyPropertyChangeListeners(PROP_SECURITY_IDENTITY, enablementRefreshResult);
                   }
                }
             }
          } else if (property == PROP_SECURITY_ROLE_REFS) {
             if (this.securityRoleRefs == null) 
             {
                if (force)
                {
                   this.securityRoleRefs = new ModelElementList<ISecurityRoleRef>(this, PROP_SECURITY_ROLE_REFS);
                   final ListBindingImpl b = resource().binding(PROP_SECURITY_ROLE_REFS);
                   this.securityRoleRefs.init(b);
                   
                   refreshPropertyEnablement(PROP_SECURITY_ROLE_REFS);
                }
             }
             else
             {
                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_SECURITY_ROLE_REFS);
                
                final boolean notified = this.securityRoleRefs.refresh();
                
                if (! notified)
                {
                   if (enablementRefreshResult.changed())
                   {
                      notifyPropertyChangeListeners(PROP_SECURITY_ROLE_REFS, enablementRefreshResult);
                   }
                }
             }
          } else if (property == PROP_SERVICE_ENDPOINT) {
             if (this.serviceEndpoint != null || force )
             {
                final ReferenceValue<JavaTypeName,JavaType> oldValue = this.serviceEndpoint;
                final String val = resource().binding(PROP_SERVICE_ENDPOINT).read();
                this.serviceEndpoint = new ReferenceValue<JavaTypeName,JavaType>(this, PROP_SERVICE_ENDPOINT, ( (ValueNormalizationService) service( 
                   PROP_SERVICE_ENDPOINT, ValueNormalizationService.class ) ).normalize( PROP_SERVICE_ENDPOINT.encodeKeywords( val ) ));
                this.serviceEndpoint.init();
                
                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_SERVICE_ENDPOINT);
                
                if (oldValue != null)
                {
                   // Values must be compared by their content to avoid sending out property change
                   // events on identity change alone.
                   
                   if (this.serviceEndpoint.equals(oldValue)) {this.serviceEndpoint = oldValue;}
                   if (this.serviceEndpoint != oldValue || enablementRefreshResult.changed())
                   {
                      notifyPropertyChangeListeners(PROP_SERVICE_ENDPOINT, enablementRefreshResult);
                   }
                }
             }
          } else if (property == PROP_SERVICE_REFS) {
             if (this.serviceRefs == null) 
             {
                if (force)
                {
                   this.serviceRefs = new ModelElementList<IServiceRef>(this, PROP_SERVICE_REFS);
                   final ListBindingImpl b = resource().binding(PROP_SERVICE_REFS);
                   this.serviceRefs.init(b);
                   
                   refreshPropertyEnablement(PROP_SERVICE_REFS);
                }
             }
             else
             {
                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_SERVICE_REFS);
                
                final boolean notified = this.serviceRefs.refresh();
                
                if (! notified)
                {
                   if (enablementRefreshResult.changed())
                   {
                      notifyPropertyChangeListeners(PROP_SERVICE_REFS, enablementRefreshResult);
                   }
                }
             }
          } else if (property == PROP_SESSION_TYPE) {
             if (this.sessionType != null || force )
             {
                final Value<SessionType> oldValue = this.sessionType;
                final String val = resource().binding(PROP_SESSION_TYPE).read();
                // The enum-typed Value is built from normalized text exactly like the string
                // values; mapping that text to a SessionType happens inside Value.
                this.sessionType = new Value<SessionType>(this, PROP_SESSION_TYPE, ( (ValueNormalizationService) service( 
                   PROP_SESSION_TYPE, ValueNormalizationService.class ) ).normalize( PROP_SESSION_TYPE.encodeKeywords( val ) ));
                this.sessionType.init();
                
                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_SESSION_TYPE);
                
                if (oldValue != null)
                {
                   // Values must be compared by their content to avoid sending out property change
                   // events on identity change alone.
                   
                   if (this.sessionType.equals(oldValue)) {this.sessionType = oldValue;}
                   if (this.sessionType != oldValue || enablementRefreshResult.changed())
                   {
                      notifyPropertyChangeListeners(PROP_SESSION_TYPE, enablementRefreshResult);
                   }
                }
             }
          } else if (property == PROP_TRANSACTION_TYPE) {
             // Final branch. A property that reaches here without matching any branch is left
             // untouched, and no event is sent for it.
             if (this.transactionType != null || force )
             {
                final Value<TransactionType> oldValue = this.transactionType;
                final String val = resource().binding(PROP_TRANSACTION_TYPE).read();
                this.transactionType = new Value<TransactionType>(this, PROP_TRANSACTION_TYPE, ( (ValueNormalizationService) service( 
                   PROP_TRANSACTION_TYPE, ValueNormalizationService.class ) ).normalize( PROP_TRANSACTION_TYPE.encodeKeywords( val ) ));
                this.transactionType.init();
                
                final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_TRANSACTION_TYPE);
                
                if (oldValue != null)
                {
                   // Values must be compared by their content to avoid sending out property change
                   // events on identity change alone.
                   
                   if (this.transactionType.equals(oldValue)) {this.transactionType = oldValue;}
                   if (this.transactionType != oldValue || enablementRefreshResult.changed())
                   {
                      notifyPropertyChangeListeners(PROP_TRANSACTION_TYPE, enablementRefreshResult);
                   }
                }
             }
          }
      }
   }

   
   /**
    * Routes a generic read through the typed getters, so it loads and caches exactly like a direct
    * call. The icon entry yields the element; the security identity entry yields the handle.
    * Unmatched properties go to ModelElement.
    */
   @Override
   public Object read( ModelProperty property )
   {
      // Refined first so the == checks below line up with the PROP_ constants. The getters then
      // take the root lock themselves.
      property = property.refine( this );
      
      
      if( property == PROP_DESCRIPTION ) return getDescription();
      else if( property == PROP_DISPLAY_NAME ) return getDisplayName();
      else if( property == PROP_EJB_CLASS ) return getEjbClass();
      else if( property == PROP_EJB_LOCAL_REFS ) return getEjbLocalRefs();
      else if( property == PROP_EJB_NAME ) return getEjbName();
      else if( property == PROP_EJB_REFS ) return getEjbRefs();
      else if( property == PROP_ENV_ENTRIES ) return getEnvEntries();
      else if( property == PROP_HOME ) return getHome();
      else if( property == PROP_ICON ) return getIcon();
      else if( property == PROP_ID ) return getId();
      else if( property == PROP_LOCAL ) return getLocal();
      else if( property == PROP_LOCAL_HOME ) return getLocalHome();
      else if( property == PROP_MESSAGE_DESTINATION_REFS ) return getMessageDestinationRefs();
      else if( property == PROP_REMOTE ) return getRemote();
      else if( property == PROP_RESOURCE_ENV_REFS ) return getResourceEnvRefs();
      else if( property == PROP_RESOURCE_REFS ) return getResourceRefs();
      else if( property == PROP_SECURITY_IDENTITY ) return getSecurityIdentity();
      else if( property == PROP_SECURITY_ROLE_REFS ) return getSecurityRoleRefs();
      else if( property == PROP_SERVICE_ENDPOINT ) return getServiceEndpoint();
      else if( property == PROP_SERVICE_REFS ) return getServiceRefs();
      else if( property == PROP_SESSION_TYPE ) return getSessionType();
      else if( property == PROP_TRANSACTION_TYPE ) return getTransactionType();
      else
      {
         return super.read( property );
      }
   }
   
   /**
    * Handles only value properties. Lists and handles have no case here and pass to super.write
    * unchanged.
    */
   @Override
   public void write( ValueProperty property, Object value )
   {
      // The refined property is cast back to ValueProperty so it can be compared with the value
      // constants below.
      property = (ValueProperty) property.refine( this );
      
      
      // Plain text properties cast value to String. Any other type fails with a ClassCastException
      // before the setter runs, while null passes the cast and clears the entry.
      if( property == PROP_DESCRIPTION ) setDescription( (String) value );
      else if( property == PROP_DISPLAY_NAME ) setDisplayName( (String) value );
      else if( property == PROP_EJB_CLASS ) { if( ! ( value instanceof String ) ) { setEjbClass( (JavaTypeName) value ); } else { setEjbClass( (String) value ); } }
      else if( property == PROP_EJB_NAME ) setEjbName( (String) value );
      else if( property == PROP_HOME ) { if( ! ( value instanceof String ) ) { setHome( (JavaTypeName) value ); } else { setHome( (String) value ); } }
      else if( property == PROP_ID ) setId( (String) value );
      else if( property == PROP_LOCAL ) { if( ! ( value instanceof String ) ) { setLocal( (JavaTypeName) value ); } else { setLocal( (String) value ); } }
      else if( property == PROP_LOCAL_HOME ) { if( ! ( value instanceof String ) ) { setLocalHome( (JavaTypeName) value ); } else { setLocalHome( (String) value ); } }
      else if( property == PROP_REMOTE ) { if( ! ( value instanceof String ) ) { setRemote( (JavaTypeName) value ); } else { setRemote( (String) value ); } }
      else if( property == PROP_SERVICE_ENDPOINT ) { if( ! ( value instanceof String ) ) { setServiceEndpoint( (JavaTypeName) value ); } else { setServiceEndpoint( (String) value ); } }
      else if( property == PROP_SESSION_TYPE ) { if( ! ( value instanceof String ) ) { setSessionType( (com.privavik.eclipse.editor.model.j2ee14.ejb.SessionType) value ); } else { setSessionType( (String) value ); } }
      else if( property == PROP_TRANSACTION_TYPE ) { if( ! ( value instanceof String ) ) { setTransactionType( (com.privavik.eclipse.editor.model.common.ejb.TransactionType) value ); } else { setTransactionType( (String) value ); } }
      else
      {
         // Any value property not named above is handled by ModelElement.
         super.write( property, value );
      }
   }
   
}
