/*
 * Keeps one message-driven bean element of a Sapphire model, with one property object per property
 * and the text of each property held in the Resource bindings. The getters lock root() and, on
 * first use, call refresh with force set. The fields are assigned only in refreshProperty, so each
 * getter depends on that forced refresh reaching it to build the Value, ReferenceValue,
 * ModelElementList or ModelElementHandle. Each string setter cleans its input and compares it with
 * the current text. It writes through the binding only when they differ, then refreshes without
 * force so listeners learn of the change. The generic read and write methods map a property
 * constant to the matching getter or setter and pass any other property to ModelElement.
 */
package com.privavik.eclipse.editor.model.javaee5.ejb.internal;

import com.privavik.eclipse.editor.model.common.IIcon;
import com.privavik.eclipse.editor.model.common.ejb.ISecurityIdentity;
import com.privavik.eclipse.editor.model.common.ejb.TransactionType;
import com.privavik.eclipse.editor.model.javaee5.IEJBLocalRef;
import com.privavik.eclipse.editor.model.javaee5.IEJBRef;
import com.privavik.eclipse.editor.model.javaee5.IEnvEntry;
import com.privavik.eclipse.editor.model.javaee5.ILifecycleCallback;
import com.privavik.eclipse.editor.model.javaee5.IMessageDestinationRef;
import com.privavik.eclipse.editor.model.javaee5.IPersistenceContextRef;
import com.privavik.eclipse.editor.model.javaee5.IPersistenceUnitRef;
import com.privavik.eclipse.editor.model.javaee5.IResourceEnvRef;
import com.privavik.eclipse.editor.model.javaee5.IResourceRef;
import com.privavik.eclipse.editor.model.javaee5.ejb.IActivationConfig;
import com.privavik.eclipse.editor.model.javaee5.ejb.IAroundInvoke;
import com.privavik.eclipse.editor.model.javaee5.ejb.IMessageDrivenBean;
import com.privavik.eclipse.editor.model.javaee5.ejb.INamedMethod;
import com.privavik.eclipse.editor.model.javaee5.webservices.IServiceRef;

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
 * Final model element holding twenty-six cached property fields. Each field starts null and is
 * assigned only inside refreshProperty, so all access should go through the getters, which build a
 * missing field on demand, and never read a field directly.
 */
public final class MessageDrivenBean

    extends ModelElement
    
    implements IMessageDrivenBean
    
{
    /**
     * The handle fields are activationConfig, icon, securityIdentity and timeoutMethod. Each wraps
     * a single child element, and refreshProperty builds each one with a plain init() call and no
     * list binding.
     */
    private ModelElementHandle<IActivationConfig> activationConfig;
    /**
     * List fields are initialised with the ListBindingImpl that the resource returns for their
     * property, so the entries of each list come from that binding.
     */
    private ModelElementList<IAroundInvoke> aroundInvokes;
    /**
     * Plain Value fields hold normalized text read from the binding. A refresh that finds equal
     * text keeps the existing instance, so a caller comparing against a cached Value by identity
     * sees no change.
     */
    private Value<String> description;
    private Value<String> displayName;
    /**
     * ReferenceValue fields store the text of a Java type name. Their JavaTypeName setters encode
     * a name into that text before the string setter handles it.
     */
    private ReferenceValue<JavaTypeName,JavaType> ejbClass;
    private ModelElementList<IEJBLocalRef> ejbLocalRefs;
    private Value<String> ejbName;
    private ModelElementList<IEJBRef> ejbRefs;
    private ModelElementList<IEnvEntry> envEntries;
    private ModelElementHandle<IIcon> icon;
    private Value<String> id;
    private Value<String> mappedName;
    private Value<String> messageDestinationLink;
    private ModelElementList<IMessageDestinationRef> messageDestinationRefs;
    private ReferenceValue<JavaTypeName,JavaType> messageDestinationType;
    private ReferenceValue<JavaTypeName,JavaType> messagingType;
    private ModelElementList<IPersistenceContextRef> persistenceContextRefs;
    private ModelElementList<IPersistenceUnitRef> persistenceUnitRefs;
    private ModelElementList<ILifecycleCallback> postConstructs;
    private ModelElementList<ILifecycleCallback> preDestroys;
    private ModelElementList<IResourceEnvRef> resourceEnvRefs;
    private ModelElementList<IResourceRef> resourceRefs;
    private ModelElementHandle<ISecurityIdentity> securityIdentity;
    private ModelElementList<IServiceRef> serviceRefs;
    private ModelElementHandle<INamedMethod> timeoutMethod;
    /**
     * Stored as text like the other values. The TransactionType overload of the setter encodes an
     * enum constant to text before the string setter runs.
     */
    private Value<TransactionType> transactionType;
    
    /**
     * Builds a child element under a parent through parentProperty. No property object is created
     * here; each waits for its first getter call or a forced refresh.
     */
    public MessageDrivenBean( final IModelParticle parent,
                              final ModelProperty parentProperty,
                              final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    /**
     * Builds an element with no parent and no parent property, backed only by the resource. As
     * with the other constructor, all fields stay null until first read.
     */
    public MessageDrivenBean( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Returns the activation config handle, creating it on the first call through a forced
     * refresh. Once built, a handle field is never reassigned by refreshProperty, so callers may
     * keep the returned handle.
     */
    public ModelElementHandle<IActivationConfig> getActivationConfig()
    {
        // The getters, setters and refreshProperty all lock the same root() object, so the null
        // check and the lazy creation act as one step. Two threads therefore cannot both see null
        // and build two handles.
        synchronized( root() )
        {
            if( this.activationConfig == null )
            {
                refresh( PROP_ACTIVATION_CONFIG, true );
            }
            
            return this.activationConfig;
        }
    }
    
    /**
     * List properties follow the same lazy pattern. After creation, refreshProperty only calls
     * refresh() on this same ModelElementList and never replaces it, so a stored reference stays
     * the live list.
     */
    public ModelElementList<IAroundInvoke> getAroundInvokes()
    {
        synchronized( root() )
        {
            if( this.aroundInvokes == null )
            {
                refresh( PROP_AROUND_INVOKES, true );
            }
            
            return this.aroundInvokes;
        }
    }
    
    /**
     * Unlike a list, the Value returned here can be swapped for a new instance by a later refresh
     * when the stored text changes. Callers that need current text should call the getter again
     * rather than keep an old Value.
     */
    public Value<String> getDescription()
    {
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
     * Writes new description text through the resource binding and skips the write when the
     * cleaned text matches what is stored. Example: setDescription("Orders") against stored
     * "Draft" differs, so "Orders" is written and the unforced refresh rebuilds the Value and
     * notifies listeners. Repeating the same call finds equal text and does nothing.
     */
    public void setDescription( final String value )
    {
        synchronized( root() )
        {
            String newDecoded = value;
            
            // Empty text is treated as no value
            if( newDecoded != null && newDecoded.equals( "" ) )
            {
                newDecoded = null;
            }
            
            // decodeKeywords here is the inverse of the encodeKeywords call that refreshProperty
            // applies when reading. If one changes without the other, the comparison below would
            // see different text for the same stored value.
            newDecoded = PROP_DESCRIPTION.decodeKeywords( newDecoded );
            
            // Normalizing before the comparison means two inputs that normalize to the same text
            // count as equal, so the second of them writes nothing.
            newDecoded = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( newDecoded );
            
            // The forced refresh ensures this.description is non-null before getText is called
            // below. Without it, a setter used before any getter would dereference a null field.
            refresh( PROP_DESCRIPTION, true );
            
            // Compares against getText(false), the normalized text refreshProperty stored, using
            // the base class's equal helper, because either side may be null.
            if( ! equal( this.description.getText( false ), newDecoded ) )
            {
                // The new text goes to the resource binding, not to the field. The field is
                // rebuilt afterwards from whatever the binding returns.
                this.resource().binding( PROP_DESCRIPTION ).write( newDecoded );
            
                // The unforced refresh rebuilds the Value from the binding. Because the text now
                // differs from the old instance, the Value is replaced and listeners are notified.
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }
    
    /**
     * Lazily built display name Value, created the same way as the description on first access.
     */
    public Value<String> getDisplayName()
    {
        synchronized( root() )
        {
            if( this.displayName == null )
            {
                refresh( PROP_DISPLAY_NAME, true );
            }
            
            return this.displayName;
        }
    }
    
    /**
     * Same clean, compare, write and refresh sequence as setDescription. Example: stored "MDB"
     * with input "MDB" produces no binding write and no notification.
     */
    public void setDisplayName( final String value )
    {
        synchronized( root() )
        {
            String newDecoded = value;
            
            // Empty text is treated as no value
            if( newDecoded != null && newDecoded.equals( "" ) )
            {
                newDecoded = null;
            }
            
            newDecoded = PROP_DISPLAY_NAME.decodeKeywords( newDecoded );
            
            newDecoded = service( PROP_DISPLAY_NAME, ValueNormalizationService.class ).normalize( newDecoded );
            
            refresh( PROP_DISPLAY_NAME, true );
            
            if( ! equal( this.displayName.getText( false ), newDecoded ) )
            {
                this.resource().binding( PROP_DISPLAY_NAME ).write( newDecoded );
            
                refresh( PROP_DISPLAY_NAME, false );
            }
        }
    }
    
    /**
     * Returns the bean class reference. Its text is whatever either setEjbClass overload last
     * wrote, for example a fully qualified class name.
     */
    public ReferenceValue<JavaTypeName,JavaType> getEjbClass()
    {
        synchronized( root() )
        {
            if( this.ejbClass == null )
            {
                refresh( PROP_EJB_CLASS, true );
            }
            
            return this.ejbClass;
        }
    }
    
    /**
     * Text form of the class setter. The JavaTypeName overload below funnels into this one, so all
     * cleaning and the change check happen here.
     */
    public void setEjbClass( final String value )
    {
        synchronized( root() )
        {
            String newDecoded = value;
            
            // Empty text is treated as no value
            if( newDecoded != null && newDecoded.equals( "" ) )
            {
                newDecoded = null;
            }
            
            newDecoded = PROP_EJB_CLASS.decodeKeywords( newDecoded );
            
            newDecoded = service( PROP_EJB_CLASS, ValueNormalizationService.class ).normalize( newDecoded );
            
            refresh( PROP_EJB_CLASS, true );
            
            if( ! equal( this.ejbClass.getText( false ), newDecoded ) )
            {
                this.resource().binding( PROP_EJB_CLASS ).write( newDecoded );
            
                refresh( PROP_EJB_CLASS, false );
            }
        }
    }
    
    /**
     * Encodes a JavaTypeName to text with the property's ValueSerializationService, then reuses
     * the string setter. A null name skips encoding and passes null, which clears the class.
     */
    public void setEjbClass( final JavaTypeName value )
    {
        setEjbClass( value != null ? service( PROP_EJB_CLASS, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Local EJB reference list, built on first access and bound to the resource binding for
     * PROP_EJB_LOCAL_REFS.
     */
    public ModelElementList<IEJBLocalRef> getEjbLocalRefs()
    {
        synchronized( root() )
        {
            if( this.ejbLocalRefs == null )
            {
                refresh( PROP_EJB_LOCAL_REFS, true );
            }
            
            return this.ejbLocalRefs;
        }
    }
    
    /**
     * Bean name as a lazily built Value. A refresh keeps the same instance while its text is
     * unchanged.
     */
    public Value<String> getEjbName()
    {
        synchronized( root() )
        {
            if( this.ejbName == null )
            {
                refresh( PROP_EJB_NAME, true );
            }
            
            return this.ejbName;
        }
    }
    
    /**
     * Example: setEjbName("") with stored "OrderBean" becomes null, which differs from
     * "OrderBean". So null goes to the binding, and the unforced refresh replaces the Value and
     * notifies listeners.
     */
    public void setEjbName( final String value )
    {
        synchronized( root() )
        {
            String newDecoded = value;
            
            // Empty text is treated as no value
            if( newDecoded != null && newDecoded.equals( "" ) )
            {
                newDecoded = null;
            }
            
            newDecoded = PROP_EJB_NAME.decodeKeywords( newDecoded );
            
            newDecoded = service( PROP_EJB_NAME, ValueNormalizationService.class ).normalize( newDecoded );
            
            refresh( PROP_EJB_NAME, true );
            
            if( ! equal( this.ejbName.getText( false ), newDecoded ) )
            {
                this.resource().binding( PROP_EJB_NAME ).write( newDecoded );
            
                refresh( PROP_EJB_NAME, false );
            }
        }
    }
    
    /**
     * Remote EJB reference list. It is a separate property from the local references, with its own
     * binding and field.
     */
    public ModelElementList<IEJBRef> getEjbRefs()
    {
        synchronized( root() )
        {
            if( this.ejbRefs == null )
            {
                refresh( PROP_EJB_REFS, true );
            }
            
            return this.ejbRefs;
        }
    }
    
    /**
     * Environment entry list, created on first access like the other list properties.
     */
    public ModelElementList<IEnvEntry> getEnvEntries()
    {
        synchronized( root() )
        {
            if( this.envEntries == null )
            {
                refresh( PROP_ENV_ENTRIES, true );
            }
            
            return this.envEntries;
        }
    }
    
    /**
     * Unlike the other handle getters, this returns icon.element() instead of the handle, matching
     * the IIcon return type. read() passes the same element out for PROP_ICON.
     */
    public IIcon getIcon()
    {
        synchronized( root() )
        {
            if( this.icon == null )
            {
                refresh( PROP_ICON, true );
            }
            
            return this.icon.element();
        }
    }
    
    /**
     * Lazily built id Value, created through a forced refresh the first time it is needed.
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
     * Same flow as the other text setters. An id whose normalized text equals the stored text is
     * not rewritten.
     */
    public void setId( final String value )
    {
        synchronized( root() )
        {
            String newDecoded = value;
            
            // Empty text is treated as no value
            if( newDecoded != null && newDecoded.equals( "" ) )
            {
                newDecoded = null;
            }
            
            newDecoded = PROP_ID.decodeKeywords( newDecoded );
            
            newDecoded = service( PROP_ID, ValueNormalizationService.class ).normalize( newDecoded );
            
            refresh( PROP_ID, true );
            
            if( ! equal( this.id.getText( false ), newDecoded ) )
            {
                this.resource().binding( PROP_ID ).write( newDecoded );
            
                refresh( PROP_ID, false );
            }
        }
    }
    
    /**
     * Mapped name Value, rebuilt by refreshProperty only once it has been created or when a
     * refresh is forced.
     */
    public Value<String> getMappedName()
    {
        synchronized( root() )
        {
            if( this.mappedName == null )
            {
                refresh( PROP_MAPPED_NAME, true );
            }
            
            return this.mappedName;
        }
    }
    
    /**
     * Empty input clears the mapped name. Example: stored "jms/Orders" and input "" give null,
     * which differs, so the binding receives null.
     */
    public void setMappedName( final String value )
    {
        synchronized( root() )
        {
            String newDecoded = value;
            
            // Empty text is treated as no value
            if( newDecoded != null && newDecoded.equals( "" ) )
            {
                newDecoded = null;
            }
            
            newDecoded = PROP_MAPPED_NAME.decodeKeywords( newDecoded );
            
            newDecoded = service( PROP_MAPPED_NAME, ValueNormalizationService.class ).normalize( newDecoded );
            
            refresh( PROP_MAPPED_NAME, true );
            
            if( ! equal( this.mappedName.getText( false ), newDecoded ) )
            {
                this.resource().binding( PROP_MAPPED_NAME ).write( newDecoded );
            
                refresh( PROP_MAPPED_NAME, false );
            }
        }
    }
    
    /**
     * Message destination link as a plain text Value.
     */
    public Value<String> getMessageDestinationLink()
    {
        synchronized( root() )
        {
            if( this.messageDestinationLink == null )
            {
                refresh( PROP_MESSAGE_DESTINATION_LINK, true );
            }
            
            return this.messageDestinationLink;
        }
    }
    
    /**
     * Same setter sequence. The link is stored as plain text, so no type encoding is involved.
     */
    public void setMessageDestinationLink( final String value )
    {
        synchronized( root() )
        {
            String newDecoded = value;
            
            // Empty text is treated as no value
            if( newDecoded != null && newDecoded.equals( "" ) )
            {
                newDecoded = null;
            }
            
            newDecoded = PROP_MESSAGE_DESTINATION_LINK.decodeKeywords( newDecoded );
            
            newDecoded = service( PROP_MESSAGE_DESTINATION_LINK, ValueNormalizationService.class ).normalize( newDecoded );
            
            refresh( PROP_MESSAGE_DESTINATION_LINK, true );
            
            if( ! equal( this.messageDestinationLink.getText( false ), newDecoded ) )
            {
                this.resource().binding( PROP_MESSAGE_DESTINATION_LINK ).write( newDecoded );
            
                refresh( PROP_MESSAGE_DESTINATION_LINK, false );
            }
        }
    }
    
    /**
     * Message destination reference list, bound to its own ListBindingImpl when first created.
     */
    public ModelElementList<IMessageDestinationRef> getMessageDestinationRefs()
    {
        synchronized( root() )
        {
            if( this.messageDestinationRefs == null )
            {
                refresh( PROP_MESSAGE_DESTINATION_REFS, true );
            }
            
            return this.messageDestinationRefs;
        }
    }
    
    /**
     * Destination type as a ReferenceValue, holding type-name text just as the bean class does.
     */
    public ReferenceValue<JavaTypeName,JavaType> getMessageDestinationType()
    {
        synchronized( root() )
        {
            if( this.messageDestinationType == null )
            {
                refresh( PROP_MESSAGE_DESTINATION_TYPE, true );
            }
            
            return this.messageDestinationType;
        }
    }
    
    /**
     * Text setter for the destination type. The JavaTypeName overload below routes through it.
     */
    public void setMessageDestinationType( final String value )
    {
        synchronized( root() )
        {
            String newDecoded = value;
            
            // Empty text is treated as no value
            if( newDecoded != null && newDecoded.equals( "" ) )
            {
                newDecoded = null;
            }
            
            newDecoded = PROP_MESSAGE_DESTINATION_TYPE.decodeKeywords( newDecoded );
            
            newDecoded = service( PROP_MESSAGE_DESTINATION_TYPE, ValueNormalizationService.class ).normalize( newDecoded );
            
            refresh( PROP_MESSAGE_DESTINATION_TYPE, true );
            
            if( ! equal( this.messageDestinationType.getText( false ), newDecoded ) )
            {
                this.resource().binding( PROP_MESSAGE_DESTINATION_TYPE ).write( newDecoded );
            
                refresh( PROP_MESSAGE_DESTINATION_TYPE, false );
            }
        }
    }
    
    /**
     * Encodes the name with this property's own serialization service, not the bean class's
     * service, before delegating. Null passes straight through as null.
     */
    public void setMessageDestinationType( final JavaTypeName value )
    {
        setMessageDestinationType( value != null ? service( PROP_MESSAGE_DESTINATION_TYPE, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Messaging type reference, built lazily like the other ReferenceValue fields.
     */
    public ReferenceValue<JavaTypeName,JavaType> getMessagingType()
    {
        synchronized( root() )
        {
            if( this.messagingType == null )
            {
                refresh( PROP_MESSAGING_TYPE, true );
            }
            
            return this.messagingType;
        }
    }
    
    /**
     * Text setter for the messaging type. It applies the same empty-to-null rule, normalization
     * and change check before writing.
     */
    public void setMessagingType( final String value )
    {
        synchronized( root() )
        {
            String newDecoded = value;
            
            // Empty text is treated as no value
            if( newDecoded != null && newDecoded.equals( "" ) )
            {
                newDecoded = null;
            }
            
            newDecoded = PROP_MESSAGING_TYPE.decodeKeywords( newDecoded );
            
            newDecoded = service( PROP_MESSAGING_TYPE, ValueNormalizationService.class ).normalize( newDecoded );
            
            refresh( PROP_MESSAGING_TYPE, true );
            
            if( ! equal( this.messagingType.getText( false ), newDecoded ) )
            {
                this.resource().binding( PROP_MESSAGING_TYPE ).write( newDecoded );
            
                refresh( PROP_MESSAGING_TYPE, false );
            }
        }
    }
    
    /**
     * JavaTypeName overload. The encoded text then goes through the full string setter path,
     * including normalization and the equality check.
     */
    public void setMessagingType( final JavaTypeName value )
    {
        setMessagingType( value != null ? service( PROP_MESSAGING_TYPE, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Persistence context reference list, created once and refreshed in place afterwards.
     */
    public ModelElementList<IPersistenceContextRef> getPersistenceContextRefs()
    {
        synchronized( root() )
        {
            if( this.persistenceContextRefs == null )
            {
                refresh( PROP_PERSISTENCE_CONTEXT_REFS, true );
            }
            
            return this.persistenceContextRefs;
        }
    }
    
    /**
     * Persistence unit reference list. It has its own binding, separate from the context
     * references.
     */
    public ModelElementList<IPersistenceUnitRef> getPersistenceUnitRefs()
    {
        synchronized( root() )
        {
            if( this.persistenceUnitRefs == null )
            {
                refresh( PROP_PERSISTENCE_UNIT_REFS, true );
            }
            
            return this.persistenceUnitRefs;
        }
    }
    
    /**
     * postConstructs and preDestroys share the ILifecycleCallback element type but are separate
     * properties with separate fields. refreshProperty tells them apart by property constant, not
     * by type.
     */
    public ModelElementList<ILifecycleCallback> getPostConstructs()
    {
        synchronized( root() )
        {
            if( this.postConstructs == null )
            {
                refresh( PROP_POST_CONSTRUCTS, true );
            }
            
            return this.postConstructs;
        }
    }
    
    /**
     * Pre-destroy callback list. It is built only when first requested, as the post-construct list
     * is.
     */
    public ModelElementList<ILifecycleCallback> getPreDestroys()
    {
        synchronized( root() )
        {
            if( this.preDestroys == null )
            {
                refresh( PROP_PRE_DESTROYS, true );
            }
            
            return this.preDestroys;
        }
    }
    
    /**
     * Resource environment reference list, bound on first access.
     */
    public ModelElementList<IResourceEnvRef> getResourceEnvRefs()
    {
        synchronized( root() )
        {
            if( this.resourceEnvRefs == null )
            {
                refresh( PROP_RESOURCE_ENV_REFS, true );
            }
            
            return this.resourceEnvRefs;
        }
    }
    
    /**
     * Resource reference list. It is a different property and binding from the resource
     * environment references above.
     */
    public ModelElementList<IResourceRef> getResourceRefs()
    {
        synchronized( root() )
        {
            if( this.resourceRefs == null )
            {
                refresh( PROP_RESOURCE_REFS, true );
            }
            
            return this.resourceRefs;
        }
    }
    
    /**
     * Security identity handle. Once created it is kept and only refreshed, never replaced.
     */
    public ModelElementHandle<ISecurityIdentity> getSecurityIdentity()
    {
        synchronized( root() )
        {
            if( this.securityIdentity == null )
            {
                refresh( PROP_SECURITY_IDENTITY, true );
            }
            
            return this.securityIdentity;
        }
    }
    
    /**
     * Service reference list, created through a forced refresh on first call.
     */
    public ModelElementList<IServiceRef> getServiceRefs()
    {
        synchronized( root() )
        {
            if( this.serviceRefs == null )
            {
                refresh( PROP_SERVICE_REFS, true );
            }
            
            return this.serviceRefs;
        }
    }
    
    /**
     * Timeout method handle. It follows the same rule as the other handles and stays the same
     * instance for the element's lifetime.
     */
    public ModelElementHandle<INamedMethod> getTimeoutMethod()
    {
        synchronized( root() )
        {
            if( this.timeoutMethod == null )
            {
                refresh( PROP_TIMEOUT_METHOD, true );
            }
            
            return this.timeoutMethod;
        }
    }
    
    /**
     * A Value typed as TransactionType whose stored form is still text. That text is handed to the
     * Value when refreshProperty constructs it.
     */
    public Value<TransactionType> getTransactionType()
    {
        synchronized( root() )
        {
            if( this.transactionType == null )
            {
                refresh( PROP_TRANSACTION_TYPE, true );
            }
            
            return this.transactionType;
        }
    }
    
    /**
     * Example: setTransactionType("") with stored text present becomes null, differs, and is
     * written as null. Setting the same text again writes nothing.
     */
    public void setTransactionType( final String value )
    {
        synchronized( root() )
        {
            String newDecoded = value;
            
            // Empty text is treated as no value
            if( newDecoded != null && newDecoded.equals( "" ) )
            {
                newDecoded = null;
            }
            
            newDecoded = PROP_TRANSACTION_TYPE.decodeKeywords( newDecoded );
            
            newDecoded = service( PROP_TRANSACTION_TYPE, ValueNormalizationService.class ).normalize( newDecoded );
            
            refresh( PROP_TRANSACTION_TYPE, true );
            
            if( ! equal( this.transactionType.getText( false ), newDecoded ) )
            {
                this.resource().binding( PROP_TRANSACTION_TYPE ).write( newDecoded );
            
                refresh( PROP_TRANSACTION_TYPE, false );
            }
        }
    }
    
    /**
     * Encodes an enum constant to text with the property's ValueSerializationService, then uses
     * the string setter. Null clears the property.
     */
    public void setTransactionType( final TransactionType value )
    {
        setTransactionType( value != null ? service( PROP_TRANSACTION_TYPE, ValueSerializationService.class ).encode( value ) : null );
    }
    
    /**
     * Rebuilds or refreshes the object for one property and decides whether listeners hear about
     * it. With force set, a missing object is created. Without force, only objects that already
     * exist are updated, so a property nobody has read stays lazy. Branches come in three shapes,
     * one each for handles, lists and values.
     */
    protected void refreshProperty( final ModelProperty property,
                                    final boolean force )
    {
        synchronized( root() )
        {
            // Every branch compares the refined property, not the argument, by identity. A
            // property that matches no branch falls through and nothing happens.
            final ModelProperty refined = property.refine( this );
            
            if( refined == PROP_ACTIVATION_CONFIG )
            {
                // Handle branch. When no handle exists and force is set, it is created,
                // initialised and its enablement computed, with no notification because there is
                // no earlier state to report a change from.
                if( this.activationConfig == null )
                {
                    if( force )
                    {
                        this.activationConfig = new ModelElementHandle<IActivationConfig>( this, PROP_ACTIVATION_CONFIG );
                        this.activationConfig.init();
                        
                        refreshPropertyEnablement( PROP_ACTIVATION_CONFIG );
                    }
                }
                else
                {
                    // For an existing handle, enablement is refreshed before the handle itself so
                    // that its result is ready for the notification decision below.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIVATION_CONFIG );
                    
                    // The handle's refresh() reports whether it already sent a notification. This
                    // element notifies only if it did not and enablement changed, so listeners get
                    // one event, not two. Example: content unchanged but enablement flipped gives
                    // notified false and changed true, so exactly one notification comes from
                    // here.
                    final boolean notified = this.activationConfig.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ACTIVATION_CONFIG, enablementRefreshResult );
                    }
                }
            }
            else if( refined == PROP_AROUND_INVOKES )
            {
                if( this.aroundInvokes == null )
                {
                    if( force )
                    {
                        // List branch: the new list is initialised with the resource's
                        // ListBindingImpl for this property, then its enablement is computed, and
                        // no notification is sent at creation.
                        this.aroundInvokes = new ModelElementList<IAroundInvoke>( this, PROP_AROUND_INVOKES );
                        
                        final ListBindingImpl binding = this.resource().binding( PROP_AROUND_INVOKES );
                        this.aroundInvokes.init( binding );
                        
                        refreshPropertyEnablement( PROP_AROUND_INVOKES );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_AROUND_INVOKES );
                    
                    // For an existing list the same rule applies as for handles. A notification
                    // from the list's own refresh suppresses a second one here.
                    final boolean notified = this.aroundInvokes.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_AROUND_INVOKES, enablementRefreshResult );
                    }
                }
            }
            else if( refined == PROP_DESCRIPTION )
            {
                // Value branch. Without force, a never-read value stays null and the binding is
                // not read. With force, or when a value exists, the text is read again, encoded,
                // normalized and wrapped in a new Value.
                if( this.description != null || force )
                {
                    final Value<String> oldValue = this.description;
                    final String val = this.resource().binding( PROP_DESCRIPTION ).read();
                    // Reading applies encodeKeywords and then normalize, the mirror of the
                    // setter's decodeKeywords and normalize. That keeps the text compared in
                    // setDescription in the same form.
                    this.description = new Value<String>( this, PROP_DESCRIPTION, service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    this.description.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    // A null oldValue means this is the first load, triggered by a getter or a
                    // setter's forced refresh, and no listener is notified for it.
                    if( oldValue != null )
                    {
                        // An equal new Value is dropped and the old instance is kept, so the field
                        // keeps its identity and the identity test next sees no change. Example:
                        // stored text "A" before and after keeps the old instance, and listeners
                        // are notified only if enablement changed.
                        if( this.description.equals( oldValue ) )
                        {
                            this.description = oldValue;
                        }
                        
                        // Listeners are notified when the instance was replaced because the text
                        // changed, or when enablement changed; either alone is enough.
                        if( this.description != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( refined == PROP_DISPLAY_NAME )
            {
                // Display name branch, same three outcomes as the description: skipped when unread
                // and unforced, first load with no event, or a rebuild with an event on change.
                if( this.displayName != null || force )
                {
                    final Value<String> oldValue = this.displayName;
                    final String val = this.resource().binding( PROP_DISPLAY_NAME ).read();
                    this.displayName = new Value<String>( this, PROP_DISPLAY_NAME, service( PROP_DISPLAY_NAME, ValueNormalizationService.class ).normalize( PROP_DISPLAY_NAME.encodeKeywords( val ) ) );
                    this.displayName.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DISPLAY_NAME );
                    
                    if( oldValue != null )
                    {
                        if( this.displayName.equals( oldValue ) )
                        {
                            this.displayName = oldValue;
                        }
                        
                        if( this.displayName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DISPLAY_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( refined == PROP_EJB_CLASS )
            {
                // Reference values are rebuilt exactly like plain values. Only the wrapper type
                // and the field's generic parameters differ.
                if( this.ejbClass != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.ejbClass;
                    final String val = this.resource().binding( PROP_EJB_CLASS ).read();
                    this.ejbClass = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_EJB_CLASS, service( PROP_EJB_CLASS, ValueNormalizationService.class ).normalize( PROP_EJB_CLASS.encodeKeywords( val ) ) );
                    this.ejbClass.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_CLASS );
                    
                    if( oldValue != null )
                    {
                        if( this.ejbClass.equals( oldValue ) )
                        {
                            this.ejbClass = oldValue;
                        }
                        
                        if( this.ejbClass != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_EJB_CLASS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( refined == PROP_EJB_LOCAL_REFS )
            {
                // Local reference list branch. After the first creation the list instance is never
                // replaced here, only refreshed.
                if( this.ejbLocalRefs == null )
                {
                    if( force )
                    {
                        this.ejbLocalRefs = new ModelElementList<IEJBLocalRef>( this, PROP_EJB_LOCAL_REFS );
                        
                        final ListBindingImpl binding = this.resource().binding( PROP_EJB_LOCAL_REFS );
                        this.ejbLocalRefs.init( binding );
                        
                        refreshPropertyEnablement( PROP_EJB_LOCAL_REFS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_LOCAL_REFS );
                    
                    final boolean notified = this.ejbLocalRefs.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_EJB_LOCAL_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( refined == PROP_EJB_NAME )
            {
                // Bean name branch. An unchanged name keeps its old Value, so an unforced refresh
                // after a no-op write causes no event.
                if( this.ejbName != null || force )
                {
                    final Value<String> oldValue = this.ejbName;
                    final String val = this.resource().binding( PROP_EJB_NAME ).read();
                    this.ejbName = new Value<String>( this, PROP_EJB_NAME, service( PROP_EJB_NAME, ValueNormalizationService.class ).normalize( PROP_EJB_NAME.encodeKeywords( val ) ) );
                    this.ejbName.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_NAME );
                    
                    if( oldValue != null )
                    {
                        if( this.ejbName.equals( oldValue ) )
                        {
                            this.ejbName = oldValue;
                        }
                        
                        if( this.ejbName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_EJB_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( refined == PROP_EJB_REFS )
            {
                // EJB reference list branch, following the list rule: create only on force,
                // otherwise refresh and avoid a duplicate event.
                if( this.ejbRefs == null )
                {
                    if( force )
                    {
                        this.ejbRefs = new ModelElementList<IEJBRef>( this, PROP_EJB_REFS );
                        
                        final ListBindingImpl binding = this.resource().binding( PROP_EJB_REFS );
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
                        notifyPropertyChangeListeners( PROP_EJB_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( refined == PROP_ENV_ENTRIES )
            {
                // Environment entry list branch, using the same create-or-refresh logic as the
                // other lists.
                if( this.envEntries == null )
                {
                    if( force )
                    {
                        this.envEntries = new ModelElementList<IEnvEntry>( this, PROP_ENV_ENTRIES );
                        
                        final ListBindingImpl binding = this.resource().binding( PROP_ENV_ENTRIES );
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
                        notifyPropertyChangeListeners( PROP_ENV_ENTRIES, enablementRefreshResult );
                    }
                }
            }
            else if( refined == PROP_ICON )
            {
                // The icon keeps its handle field even though getIcon exposes only the element.
                // Refreshing the handle here keeps the element that later getIcon calls return
                // current.
                if( this.icon == null )
                {
                    if( force )
                    {
                        this.icon = new ModelElementHandle<IIcon>( this, PROP_ICON );
                        this.icon.init();
                        
                        refreshPropertyEnablement( PROP_ICON );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ICON );
                    
                    final boolean notified = this.icon.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ICON, enablementRefreshResult );
                    }
                }
            }
            else if( refined == PROP_ID )
            {
                // Id branch. A forced refresh with an existing id rereads the binding, keeps the
                // old Value if the text matches and reports nothing unless enablement changed.
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    final String val = this.resource().binding( PROP_ID ).read();
                    this.id = new Value<String>( this, PROP_ID, service( PROP_ID, ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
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
            else if( refined == PROP_MAPPED_NAME )
            {
                // Mapped name branch. Replacing the Value is what tells listeners the text differs
                // from before.
                if( this.mappedName != null || force )
                {
                    final Value<String> oldValue = this.mappedName;
                    final String val = this.resource().binding( PROP_MAPPED_NAME ).read();
                    this.mappedName = new Value<String>( this, PROP_MAPPED_NAME, service( PROP_MAPPED_NAME, ValueNormalizationService.class ).normalize( PROP_MAPPED_NAME.encodeKeywords( val ) ) );
                    this.mappedName.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MAPPED_NAME );
                    
                    if( oldValue != null )
                    {
                        if( this.mappedName.equals( oldValue ) )
                        {
                            this.mappedName = oldValue;
                        }
                        
                        if( this.mappedName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_MAPPED_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( refined == PROP_MESSAGE_DESTINATION_LINK )
            {
                // Destination link branch, handled like the other plain text values.
                if( this.messageDestinationLink != null || force )
                {
                    final Value<String> oldValue = this.messageDestinationLink;
                    final String val = this.resource().binding( PROP_MESSAGE_DESTINATION_LINK ).read();
                    this.messageDestinationLink = new Value<String>( this, PROP_MESSAGE_DESTINATION_LINK, service( PROP_MESSAGE_DESTINATION_LINK, ValueNormalizationService.class ).normalize( PROP_MESSAGE_DESTINATION_LINK.encodeKeywords( val ) ) );
                    this.messageDestinationLink.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MESSAGE_DESTINATION_LINK );
                    
                    if( oldValue != null )
                    {
                        if( this.messageDestinationLink.equals( oldValue ) )
                        {
                            this.messageDestinationLink = oldValue;
                        }
                        
                        if( this.messageDestinationLink != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_MESSAGE_DESTINATION_LINK, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( refined == PROP_MESSAGE_DESTINATION_REFS )
            {
                // Message destination reference list branch. Creating the list computes enablement
                // but sends no event.
                if( this.messageDestinationRefs == null )
                {
                    if( force )
                    {
                        this.messageDestinationRefs = new ModelElementList<IMessageDestinationRef>( this, PROP_MESSAGE_DESTINATION_REFS );
                        
                        final ListBindingImpl binding = this.resource().binding( PROP_MESSAGE_DESTINATION_REFS );
                        this.messageDestinationRefs.init( binding );
                        
                        refreshPropertyEnablement( PROP_MESSAGE_DESTINATION_REFS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MESSAGE_DESTINATION_REFS );
                    
                    final boolean notified = this.messageDestinationRefs.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_MESSAGE_DESTINATION_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( refined == PROP_MESSAGE_DESTINATION_TYPE )
            {
                // Destination type branch. Its text passes through this property's own keyword
                // encoding and normalization service.
                if( this.messageDestinationType != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.messageDestinationType;
                    final String val = this.resource().binding( PROP_MESSAGE_DESTINATION_TYPE ).read();
                    this.messageDestinationType = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_MESSAGE_DESTINATION_TYPE, service( PROP_MESSAGE_DESTINATION_TYPE, ValueNormalizationService.class ).normalize( PROP_MESSAGE_DESTINATION_TYPE.encodeKeywords( val ) ) );
                    this.messageDestinationType.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MESSAGE_DESTINATION_TYPE );
                    
                    if( oldValue != null )
                    {
                        if( this.messageDestinationType.equals( oldValue ) )
                        {
                            this.messageDestinationType = oldValue;
                        }
                        
                        if( this.messageDestinationType != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_MESSAGE_DESTINATION_TYPE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( refined == PROP_MESSAGING_TYPE )
            {
                // Messaging type branch. An equal rebuilt reference is discarded in favour of the
                // existing instance.
                if( this.messagingType != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.messagingType;
                    final String val = this.resource().binding( PROP_MESSAGING_TYPE ).read();
                    this.messagingType = new ReferenceValue<JavaTypeName,JavaType>( this, PROP_MESSAGING_TYPE, service( PROP_MESSAGING_TYPE, ValueNormalizationService.class ).normalize( PROP_MESSAGING_TYPE.encodeKeywords( val ) ) );
                    this.messagingType.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MESSAGING_TYPE );
                    
                    if( oldValue != null )
                    {
                        if( this.messagingType.equals( oldValue ) )
                        {
                            this.messagingType = oldValue;
                        }
                        
                        if( this.messagingType != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_MESSAGING_TYPE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( refined == PROP_PERSISTENCE_CONTEXT_REFS )
            {
                // Persistence context reference branch, following the same list handling.
                if( this.persistenceContextRefs == null )
                {
                    if( force )
                    {
                        this.persistenceContextRefs = new ModelElementList<IPersistenceContextRef>( this, PROP_PERSISTENCE_CONTEXT_REFS );
                        
                        final ListBindingImpl binding = this.resource().binding( PROP_PERSISTENCE_CONTEXT_REFS );
                        this.persistenceContextRefs.init( binding );
                        
                        refreshPropertyEnablement( PROP_PERSISTENCE_CONTEXT_REFS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PERSISTENCE_CONTEXT_REFS );
                    
                    final boolean notified = this.persistenceContextRefs.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_PERSISTENCE_CONTEXT_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( refined == PROP_PERSISTENCE_UNIT_REFS )
            {
                // Persistence unit reference branch, separate from the context references by
                // property constant.
                if( this.persistenceUnitRefs == null )
                {
                    if( force )
                    {
                        this.persistenceUnitRefs = new ModelElementList<IPersistenceUnitRef>( this, PROP_PERSISTENCE_UNIT_REFS );
                        
                        final ListBindingImpl binding = this.resource().binding( PROP_PERSISTENCE_UNIT_REFS );
                        this.persistenceUnitRefs.init( binding );
                        
                        refreshPropertyEnablement( PROP_PERSISTENCE_UNIT_REFS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PERSISTENCE_UNIT_REFS );
                    
                    final boolean notified = this.persistenceUnitRefs.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_PERSISTENCE_UNIT_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( refined == PROP_POST_CONSTRUCTS )
            {
                // Post-construct list branch. Its binding is fetched for PROP_POST_CONSTRUCTS, not
                // for the pre-destroy property, even though the element type is the same.
                if( this.postConstructs == null )
                {
                    if( force )
                    {
                        this.postConstructs = new ModelElementList<ILifecycleCallback>( this, PROP_POST_CONSTRUCTS );
                        
                        final ListBindingImpl binding = this.resource().binding( PROP_POST_CONSTRUCTS );
                        this.postConstructs.init( binding );
                        
                        refreshPropertyEnablement( PROP_POST_CONSTRUCTS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_POST_CONSTRUCTS );
                    
                    final boolean notified = this.postConstructs.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_POST_CONSTRUCTS, enablementRefreshResult );
                    }
                }
            }
            else if( refined == PROP_PRE_DESTROYS )
            {
                // Pre-destroy list branch, bound to its own property's binding.
                if( this.preDestroys == null )
                {
                    if( force )
                    {
                        this.preDestroys = new ModelElementList<ILifecycleCallback>( this, PROP_PRE_DESTROYS );
                        
                        final ListBindingImpl binding = this.resource().binding( PROP_PRE_DESTROYS );
                        this.preDestroys.init( binding );
                        
                        refreshPropertyEnablement( PROP_PRE_DESTROYS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PRE_DESTROYS );
                    
                    final boolean notified = this.preDestroys.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_PRE_DESTROYS, enablementRefreshResult );
                    }
                }
            }
            else if( refined == PROP_RESOURCE_ENV_REFS )
            {
                // Resource environment reference list branch.
                if( this.resourceEnvRefs == null )
                {
                    if( force )
                    {
                        this.resourceEnvRefs = new ModelElementList<IResourceEnvRef>( this, PROP_RESOURCE_ENV_REFS );
                        
                        final ListBindingImpl binding = this.resource().binding( PROP_RESOURCE_ENV_REFS );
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
                        notifyPropertyChangeListeners( PROP_RESOURCE_ENV_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( refined == PROP_RESOURCE_REFS )
            {
                // Resource reference list branch. Its event is suppressed when the list's own
                // refresh already notified.
                if( this.resourceRefs == null )
                {
                    if( force )
                    {
                        this.resourceRefs = new ModelElementList<IResourceRef>( this, PROP_RESOURCE_REFS );
                        
                        final ListBindingImpl binding = this.resource().binding( PROP_RESOURCE_REFS );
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
                        notifyPropertyChangeListeners( PROP_RESOURCE_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( refined == PROP_SECURITY_IDENTITY )
            {
                // Security identity handle branch, handled like the other handles.
                if( this.securityIdentity == null )
                {
                    if( force )
                    {
                        this.securityIdentity = new ModelElementHandle<ISecurityIdentity>( this, PROP_SECURITY_IDENTITY );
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
                        notifyPropertyChangeListeners( PROP_SECURITY_IDENTITY, enablementRefreshResult );
                    }
                }
            }
            else if( refined == PROP_SERVICE_REFS )
            {
                // Service reference list branch.
                if( this.serviceRefs == null )
                {
                    if( force )
                    {
                        this.serviceRefs = new ModelElementList<IServiceRef>( this, PROP_SERVICE_REFS );
                        
                        final ListBindingImpl binding = this.resource().binding( PROP_SERVICE_REFS );
                        this.serviceRefs.init( binding );
                        
                        refreshPropertyEnablement( PROP_SERVICE_REFS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SERVICE_REFS );
                    
                    final boolean notified = this.serviceRefs.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_SERVICE_REFS, enablementRefreshResult );
                    }
                }
            }
            else if( refined == PROP_TIMEOUT_METHOD )
            {
                // Timeout method handle branch. Enablement is refreshed before the handle, as in
                // the other handle branches.
                if( this.timeoutMethod == null )
                {
                    if( force )
                    {
                        this.timeoutMethod = new ModelElementHandle<INamedMethod>( this, PROP_TIMEOUT_METHOD );
                        this.timeoutMethod.init();
                        
                        refreshPropertyEnablement( PROP_TIMEOUT_METHOD );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TIMEOUT_METHOD );
                    
                    final boolean notified = this.timeoutMethod.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_TIMEOUT_METHOD, enablementRefreshResult );
                    }
                }
            }
            else if( refined == PROP_TRANSACTION_TYPE )
            {
                // Transaction type text is passed unchanged in type to Value<TransactionType>.
                // This branch does no enum conversion; it only stores the text and compares
                // instances.
                if( this.transactionType != null || force )
                {
                    final Value<TransactionType> oldValue = this.transactionType;
                    final String val = this.resource().binding( PROP_TRANSACTION_TYPE ).read();
                    this.transactionType = new Value<TransactionType>( this, PROP_TRANSACTION_TYPE, service( PROP_TRANSACTION_TYPE, ValueNormalizationService.class ).normalize( PROP_TRANSACTION_TYPE.encodeKeywords( val ) ) );
                    this.transactionType.init();
                    
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TRANSACTION_TYPE );
                    
                    if( oldValue != null )
                    {
                        if( this.transactionType.equals( oldValue ) )
                        {
                            this.transactionType = oldValue;
                        }
                        
                        if( this.transactionType != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_TRANSACTION_TYPE, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Generic read dispatch. It maps the refined property to the matching getter, so code working
     * by property constant gets the same lazily built objects as typed callers. Unmatched
     * properties go to ModelElement.read.
     */
    @Override
    public Object read( final ModelProperty property )
    {
        // read takes no lock itself. Each getter it calls takes the root lock on its own.
        final ModelProperty refined = property.refine( this );
        
        if( refined == PROP_ACTIVATION_CONFIG )
        {
            return getActivationConfig();
        }
        else if( refined == PROP_AROUND_INVOKES )
        {
            return getAroundInvokes();
        }
        else if( refined == PROP_DESCRIPTION )
        {
            return getDescription();
        }
        else if( refined == PROP_DISPLAY_NAME )
        {
            return getDisplayName();
        }
        else if( refined == PROP_EJB_CLASS )
        {
            return getEjbClass();
        }
        else if( refined == PROP_EJB_LOCAL_REFS )
        {
            return getEjbLocalRefs();
        }
        else if( refined == PROP_EJB_NAME )
        {
            return getEjbName();
        }
        else if( refined == PROP_EJB_REFS )
        {
            return getEjbRefs();
        }
        else if( refined == PROP_ENV_ENTRIES )
        {
            return getEnvEntries();
        }
        else if( refined == PROP_ICON )
        {
            // For PROP_ICON this returns the icon element, not its handle, unlike the other three
            // handle properties.
            return getIcon();
        }
        else if( refined == PROP_ID )
        {
            return getId();
        }
        else if( refined == PROP_MAPPED_NAME )
        {
            return getMappedName();
        }
        else if( refined == PROP_MESSAGE_DESTINATION_LINK )
        {
            return getMessageDestinationLink();
        }
        else if( refined == PROP_MESSAGE_DESTINATION_REFS )
        {
            return getMessageDestinationRefs();
        }
        else if( refined == PROP_MESSAGE_DESTINATION_TYPE )
        {
            return getMessageDestinationType();
        }
        else if( refined == PROP_MESSAGING_TYPE )
        {
            return getMessagingType();
        }
        else if( refined == PROP_PERSISTENCE_CONTEXT_REFS )
        {
            return getPersistenceContextRefs();
        }
        else if( refined == PROP_PERSISTENCE_UNIT_REFS )
        {
            return getPersistenceUnitRefs();
        }
        else if( refined == PROP_POST_CONSTRUCTS )
        {
            return getPostConstructs();
        }
        else if( refined == PROP_PRE_DESTROYS )
        {
            return getPreDestroys();
        }
        else if( refined == PROP_RESOURCE_ENV_REFS )
        {
            return getResourceEnvRefs();
        }
        else if( refined == PROP_RESOURCE_REFS )
        {
            return getResourceRefs();
        }
        else if( refined == PROP_SECURITY_IDENTITY )
        {
            return getSecurityIdentity();
        }
        else if( refined == PROP_SERVICE_REFS )
        {
            return getServiceRefs();
        }
        else if( refined == PROP_TIMEOUT_METHOD )
        {
            return getTimeoutMethod();
        }
        else if( refined == PROP_TRANSACTION_TYPE )
        {
            return getTransactionType();
        }
        else
        {
            // The refined property, not the original argument, is what ModelElement receives.
            return super.read( refined );
        }
    }
    
    /**
     * Generic write dispatch for value properties only. Plain text properties cast the value
     * straight to String, while the typed ones accept either text or their typed form.
     */
    @Override
    public void write( final ValueProperty property,
                       final Object value )
    {
        // The refined property is cast back to ValueProperty so that it can be passed unchanged to
        // super.write at the end.
        final ValueProperty refined = (ValueProperty) property.refine( this );
        
        if( refined == PROP_DESCRIPTION )
        {
            // A value that is neither null nor a String fails this cast with ClassCastException
            // before any setter logic runs.
            setDescription( (String) value );
        }
        else if( refined == PROP_DISPLAY_NAME )
        {
            setDisplayName( (String) value );
        }
        else if( refined == PROP_EJB_CLASS )
        {
            // Anything that is not a String, including null, goes to the JavaTypeName setter.
            // Example: write(PROP_EJB_CLASS, null) calls setEjbClass((JavaTypeName) null), then
            // setEjbClass((String) null), which clears the class.
            if( ! ( value instanceof String ) )
            {
                setEjbClass( (JavaTypeName) value );
            }
            else
            {
                setEjbClass( (String) value );
            }
        }
        else if( refined == PROP_EJB_NAME )
        {
            setEjbName( (String) value );
        }
        else if( refined == PROP_ID )
        {
            setId( (String) value );
        }
        else if( refined == PROP_MAPPED_NAME )
        {
            setMappedName( (String) value );
        }
        else if( refined == PROP_MESSAGE_DESTINATION_LINK )
        {
            setMessageDestinationLink( (String) value );
        }
        else if( refined == PROP_MESSAGE_DESTINATION_TYPE )
        {
            // Same split for the destination type: text goes directly to the string setter, and a
            // type name is encoded first.
            if( ! ( value instanceof String ) )
            {
                setMessageDestinationType( (JavaTypeName) value );
            }
            else
            {
                setMessageDestinationType( (String) value );
            }
        }
        else if( refined == PROP_MESSAGING_TYPE )
        {
            // Same split for the messaging type. A null value takes the JavaTypeName path and ends
            // as a cleared property.
            if( ! ( value instanceof String ) )
            {
                setMessagingType( (JavaTypeName) value );
            }
            else
            {
                setMessagingType( (String) value );
            }
        }
        else if( refined == PROP_TRANSACTION_TYPE )
        {
            // For the transaction type, an enum constant is encoded by its serialization service,
            // while a String goes straight to the text setter.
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
            // Any value property not matched above, including ones this class does not declare, is
            // left to ModelElement.write.
            super.write( refined, value );
        }
    }

}
