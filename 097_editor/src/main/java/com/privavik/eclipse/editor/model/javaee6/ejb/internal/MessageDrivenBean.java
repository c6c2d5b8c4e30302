/*
 * Keeps the editable properties of a message-driven bean entry in step with a Resource: text and
 * type-name values, single child elements held through handles, and child element lists. Each
 * getter builds its holder lazily by forcing refreshProperty, which reads value holders from the
 * resource binding and wires list holders to a list binding. Setters bring text to stored form,
 * compare it with the current value and, only on a difference, write through the binding and
 * refresh again so listeners are told. The generic read and write route a property to its typed
 * member, and getters, setters and refreshProperty lock on the root element.
 */
package com.privavik.eclipse.editor.model.javaee6.ejb.internal;

import com.privavik.eclipse.editor.model.common.IIcon;
import com.privavik.eclipse.editor.model.common.ISecurityRoleRef;
import com.privavik.eclipse.editor.model.common.ejb.ISecurityIdentity;
import com.privavik.eclipse.editor.model.common.ejb.TransactionType;
import com.privavik.eclipse.editor.model.javaee6.IDataSource;
import com.privavik.eclipse.editor.model.javaee6.IEJBLocalRef;
import com.privavik.eclipse.editor.model.javaee6.IEJBRef;
import com.privavik.eclipse.editor.model.javaee6.IEnvEntry;
import com.privavik.eclipse.editor.model.javaee6.ILifecycleCallback;
import com.privavik.eclipse.editor.model.javaee6.IMessageDestinationRef;
import com.privavik.eclipse.editor.model.javaee6.IPersistenceContextRef;
import com.privavik.eclipse.editor.model.javaee6.IPersistenceUnitRef;
import com.privavik.eclipse.editor.model.javaee6.IResourceEnvRef;
import com.privavik.eclipse.editor.model.javaee6.IResourceRef;
import com.privavik.eclipse.editor.model.javaee6.ejb.IActivationConfig;
import com.privavik.eclipse.editor.model.javaee6.ejb.IAroundInvoke;
import com.privavik.eclipse.editor.model.javaee6.ejb.IAroundTimeout;
import com.privavik.eclipse.editor.model.javaee6.ejb.IMessageDrivenBean;
import com.privavik.eclipse.editor.model.javaee6.ejb.INamedMethod;
import com.privavik.eclipse.editor.model.javaee6.ejb.ITimer;
import com.privavik.eclipse.editor.model.javaee6.webservices.IServiceRef;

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
 * Message-driven bean significant information.
 */

@SuppressWarnings( "all" )

public final class MessageDrivenBean extends ModelElement implements IMessageDrivenBean
{
    /**
     * Every holder starts null and stays null until its getter, or a forced refresh, asks for it,
     * so nothing is read from the resource at construction. List and handle holders are kept once
     * created and refreshed in place. Value holders are rebuilt on each refresh and swapped back
     * to the old instance when the new one is equal.
     */
    private ModelElementHandle<IActivationConfig> activationConfig;
    private ModelElementList<IAroundInvoke> aroundInvokes;
    private ModelElementList<IAroundTimeout> aroundTimeouts;
    private ModelElementList<IDataSource> dataSources;
    /**
     * Text values. Each one is a snapshot of the resource text after keyword encoding and
     * normalization, and refreshProperty replaces it whenever that content differs.
     */
    private Value<String> description;
    private Value<String> displayName;
    /**
     * Type-name values. The stored form is text; the JavaTypeName setters encode through the
     * property's serialization service before handing the text to the String setters.
     */
    private ReferenceValue<JavaTypeName,JavaType> ejbClass;
    private ModelElementList<IEJBLocalRef> ejbLocalRefs;
    private Value<String> ejbName;
    private ModelElementList<IEJBRef> ejbRefs;
    private ModelElementList<IEnvEntry> envEntries;
    /**
     * Single child element. Unlike the other handles, its getter hands out the contained element
     * rather than the handle itself.
     */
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
    private ModelElementList<ISecurityRoleRef> securityRoleRefs;
    private ModelElementList<IServiceRef> serviceRefs;
    private ModelElementHandle<INamedMethod> timeoutMethod;
    private ModelElementList<ITimer> timers;
    /**
     * Enum-typed value. Its TransactionType setter encodes the constant to text first, so the
     * binding write in this class receives a string for this property as for every other.
     */
    private Value<TransactionType> transactionType;

    /**
     * Attaches the element beneath a parent through the given parent property, passing TYPE to the
     * superclass as the element's type descriptor.
     */
    public MessageDrivenBean( final IModelParticle parent,
                              final ModelProperty parentProperty,
                              final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    /**
     * Binds the element to the resource with no parent and no parent property.
     */
    public MessageDrivenBean( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    /**
     * A null field means no getter or forced refresh has run yet. Passing force as true is what
     * lets refreshProperty create the handle, because a non-forced refresh leaves a null holder
     * null. The check and the return share the root lock, so two threads cannot both see null and
     * each build a holder: the second one enters after the first has assigned the field.
     */
    public ModelElementHandle<IActivationConfig> getActivationConfig()
    {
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
     * Same lazy scheme as getActivationConfig. The list returned is the long-lived holder itself;
     * later refreshes update that same object rather than replacing it, so a caller that keeps the
     * reference stays current.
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
     * Around-timeout list, created on first call like the other lists; every later call returns
     * the same instance.
     */
    public ModelElementList<IAroundTimeout> getAroundTimeouts()
    {
        synchronized( root() )
        {
            if( this.aroundTimeouts == null )
            {
                refresh( PROP_AROUND_TIMEOUTS, true );
            }

            return this.aroundTimeouts;
        }
    }

    /**
     * Data sources list. The null check can pass only before the first forced refresh, so repeated
     * calls never build a second list.
     */
    public ModelElementList<IDataSource> getDataSources()
    {
        synchronized( root() )
        {
            if( this.dataSources == null )
            {
                refresh( PROP_DATA_SOURCES, true );
            }

            return this.dataSources;
        }
    }

    /**
     * Returns the current snapshot. Unlike the list getters, a later refresh may replace the
     * field, so a caller that stored this object can hold an older Value while getDescription
     * already returns a new one.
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
     * Write path for the text value: empty text becomes null, keywords are decoded, the result is
     * normalized, compared with what the resource holds and only then written. Example: if the
     * resource already holds text equal to the normalized input, the binding is not touched and no
     * listener fires.
     */
    public void setDescription( String value )
    {
        synchronized( root() )
        {
            // Empty input is folded into null before decoding, so setDescription with an empty
            // string and setDescription with null follow the same path from here on.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            // Keyword decoding runs before normalization, so normalize works on the decoded text
            // that will actually be written.
            value = PROP_DESCRIPTION.decodeKeywords( value );

            // The normalized form is what gets compared and written, so two inputs that normalize
            // to the same text count as no change.
            value = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );

            // Forces the holder into existence: on a first call the field would still be null and
            // the getText call below would throw NullPointerException. It also re-reads the
            // resource, so the comparison runs against the stored text as it is now rather than an
            // older snapshot.
            refresh( PROP_DESCRIPTION, true );

            // The write is skipped when the stored text already matches, which keeps an unchanged
            // value from touching the resource or firing listeners.
            if( ! equal( this.description.getText( false ), value ) )
            {
                // Writes the normalized text through the resource binding; the field itself is not
                // updated by this call.
                resource().binding( PROP_DESCRIPTION ).write( value );
                // A non-forced refresh is enough because the field is non-null by now; it rebuilds
                // the Value from the freshly written text and notifies listeners when that differs
                // from the previous snapshot.
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }

    /**
     * Display name snapshot, created on first use and rebuilt by later refreshes of its property.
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
     * Same sequence as setDescription. For example, passing the text already stored ends at the
     * comparison, with no write and no notification; passing an empty string runs the comparison
     * with null.
     */
    public void setDisplayName( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            value = PROP_DISPLAY_NAME.decodeKeywords( value );

            value = service( PROP_DISPLAY_NAME, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_DISPLAY_NAME, true );

            if( ! equal( this.displayName.getText( false ), value ) )
            {
                resource().binding( PROP_DISPLAY_NAME ).write( value );
                refresh( PROP_DISPLAY_NAME, false );
            }
        }
    }

    /**
     * The type-name holder is built and replaced under the same root lock that the setters take,
     * so a caller of this getter cannot observe a holder between construction and init.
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
     * String form of the type-name setter. The text goes through the same empty-to-null, decode,
     * normalize and compare steps as plain text values; the JavaTypeName overload funnels into
     * here.
     */
    public void setEjbClass( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            value = PROP_EJB_CLASS.decodeKeywords( value );

            value = service( PROP_EJB_CLASS, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_EJB_CLASS, true );

            if( ! equal( this.ejbClass.getText( false ), value ) )
            {
                resource().binding( PROP_EJB_CLASS ).write( value );
                refresh( PROP_EJB_CLASS, false );
            }
        }
    }

    /**
     * Encodes the type name to text with the property's serialization service, outside the lock,
     * then defers to the String overload, which takes the lock. A null argument skips encoding and
     * reaches the String setter as null, the same path an empty string takes.
     */
    public void setEjbClass( final JavaTypeName value )
    {
        setEjbClass( value != null ? service( PROP_EJB_CLASS, ValueSerializationService.class ).encode( value ) : null );
    }

    /**
     * Local EJB references list; created once, then refreshed in place rather than replaced.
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
     * Name value of the entry, built lazily like the other text values.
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
     * As in the other text setters, the comparison against getText(false) decides whether the
     * binding is written at all; the refresh before it makes sure ejbName is non-null.
     */
    public void setEjbName( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            value = PROP_EJB_NAME.decodeKeywords( value );

            value = service( PROP_EJB_NAME, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_EJB_NAME, true );

            if( ! equal( this.ejbName.getText( false ), value ) )
            {
                resource().binding( PROP_EJB_NAME ).write( value );
                refresh( PROP_EJB_NAME, false );
            }
        }
    }

    /**
     * EJB references list, following the lazy create-once pattern of the other lists.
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
     * Environment entries list; the first call creates and binds it, later calls return it
     * unchanged.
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
     * Forces the handle like the other getters, then returns its element instead of the handle, so
     * read(PROP_ICON) also yields the element; what comes back depends on what the handle holds at
     * that moment.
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
     * Id value snapshot, created on first use.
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
     * Same write path as the other text setters; the refresh with force true comes first so that
     * id is non-null when getText is called on it.
     */
    public void setId( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            value = PROP_ID.decodeKeywords( value );

            value = service( PROP_ID, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_ID, true );

            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }

    /**
     * Mapped name snapshot, built lazily and replaced when a refresh finds different text.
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
     * Writes the mapped name only when its normalized form differs from the stored text; the
     * non-forced refresh after the write is what delivers the change event.
     */
    public void setMappedName( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            value = PROP_MAPPED_NAME.decodeKeywords( value );

            value = service( PROP_MAPPED_NAME, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_MAPPED_NAME, true );

            if( ! equal( this.mappedName.getText( false ), value ) )
            {
                resource().binding( PROP_MAPPED_NAME ).write( value );
                refresh( PROP_MAPPED_NAME, false );
            }
        }
    }

    /**
     * Message destination link snapshot, lazily created like the other text values.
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
     * Empty input becomes null before decoding, so clearing this value and passing an empty string
     * behave alike.
     */
    public void setMessageDestinationLink( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            value = PROP_MESSAGE_DESTINATION_LINK.decodeKeywords( value );

            value = service( PROP_MESSAGE_DESTINATION_LINK, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_MESSAGE_DESTINATION_LINK, true );

            if( ! equal( this.messageDestinationLink.getText( false ), value ) )
            {
                resource().binding( PROP_MESSAGE_DESTINATION_LINK ).write( value );
                refresh( PROP_MESSAGE_DESTINATION_LINK, false );
            }
        }
    }

    /**
     * Message destination references list; created on first request and kept for the life of the
     * element.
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
     * Type-name value for the destination type; the holder is text-backed and built from the
     * normalized resource text.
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
     * Text form of the destination type setter. Both overloads end here, so decoding,
     * normalization and the no-change check apply whichever form the caller used.
     */
    public void setMessageDestinationType( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            value = PROP_MESSAGE_DESTINATION_TYPE.decodeKeywords( value );

            value = service( PROP_MESSAGE_DESTINATION_TYPE, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_MESSAGE_DESTINATION_TYPE, true );

            if( ! equal( this.messageDestinationType.getText( false ), value ) )
            {
                resource().binding( PROP_MESSAGE_DESTINATION_TYPE ).write( value );
                refresh( PROP_MESSAGE_DESTINATION_TYPE, false );
            }
        }
    }

    /**
     * Encodes a JavaTypeName through the serialization service; null bypasses encoding and reaches
     * the String setter unchanged.
     */
    public void setMessageDestinationType( final JavaTypeName value )
    {
        setMessageDestinationType( value != null
                                       ? service( PROP_MESSAGE_DESTINATION_TYPE, ValueSerializationService.class ).encode( value )
                                       : null );
    }

    /**
     * Messaging type value, another type-name holder built lazily under the root lock.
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
     * Follows the text setter sequence; the forced refresh before the comparison also picks up any
     * change made to the resource since the last snapshot.
     */
    public void setMessagingType( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            value = PROP_MESSAGING_TYPE.decodeKeywords( value );

            value = service( PROP_MESSAGING_TYPE, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_MESSAGING_TYPE, true );

            if( ! equal( this.messagingType.getText( false ), value ) )
            {
                resource().binding( PROP_MESSAGING_TYPE ).write( value );
                refresh( PROP_MESSAGING_TYPE, false );
            }
        }
    }

    /**
     * JavaTypeName form of the messaging type setter; encoding happens before the lock is taken in
     * the String overload.
     */
    public void setMessagingType( final JavaTypeName value )
    {
        setMessagingType( value != null
                              ? service( PROP_MESSAGING_TYPE, ValueSerializationService.class ).encode( value )
                              : null );
    }

    /**
     * Persistence context references list, created once and bound to its list binding at creation.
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
     * Persistence unit references list, same create-once scheme.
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
     * Post-construct callbacks list; shares the ILifecycleCallback element type with
     * getPreDestroys but is a separate holder bound to its own property.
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
     * Pre-destroy callbacks list, separate from the post-construct list despite the shared element
     * type.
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
     * Resource environment references list, lazily created.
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
     * Resource references list, lazily created and then refreshed in place.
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
     * Returns the handle, not its element, unlike getIcon; callers reach the security identity
     * element through the handle.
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
     * Security role references list, created on first request.
     */
    public ModelElementList<ISecurityRoleRef> getSecurityRoleRefs()
    {
        synchronized( root() )
        {
            if( this.securityRoleRefs == null )
            {
                refresh( PROP_SECURITY_ROLE_REFS, true );
            }

            return this.securityRoleRefs;
        }
    }

    /**
     * Service references list, created on first request.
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
     * Timeout method handle; like getSecurityIdentity it returns the handle rather than the
     * element.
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
     * Timers list, created on first request and then reused.
     */
    public ModelElementList<ITimer> getTimers()
    {
        synchronized( root() )
        {
            if( this.timers == null )
            {
                refresh( PROP_TIMERS, true );
            }

            return this.timers;
        }
    }

    /**
     * Enum-typed value snapshot; the Value is built from stored text like the string values.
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
     * Text form of the transaction type setter; the enum overload encodes to text and arrives
     * here, so both share the no-change check.
     */
    public void setTransactionType( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            value = PROP_TRANSACTION_TYPE.decodeKeywords( value );

            value = service( PROP_TRANSACTION_TYPE, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_TRANSACTION_TYPE, true );

            if( ! equal( this.transactionType.getText( false ), value ) )
            {
                resource().binding( PROP_TRANSACTION_TYPE ).write( value );
                refresh( PROP_TRANSACTION_TYPE, false );
            }
        }
    }

    /**
     * Encodes the TransactionType constant to its stored text via the serialization service; null
     * passes straight through to the String setter.
     */
    public void setTransactionType( final TransactionType value )
    {
        setTransactionType( value != null
                                ? service( PROP_TRANSACTION_TYPE, ValueSerializationService.class ).encode( value )
                                : null );
    }

    /**
     * Central refresh for every property of this element. List and handle holders are created only
     * when forced and otherwise refreshed in place; value holders are rebuilt from the resource
     * whenever one exists or force is set. Notifications go out only for holders that already
     * existed, and only when content or enablement changed, so a first load is silent.
     */
    protected void refreshProperty( final ModelProperty property,
                                    final boolean force )
    {
        synchronized( root() )
        {
            // Every branch compares the refined property by identity against this class's
            // constants, so a property that does not refine to one of them matches no branch and
            // the method does nothing.
            final ModelProperty refinedProperty = property.refine( this );

            if( refinedProperty == PROP_ACTIVATION_CONFIG )
            {
                // No holder yet: without force nothing is created, so a non-forced refresh does
                // not build properties that no getter has asked for.
                if( this.activationConfig == null )
                {
                    if( force )
                    {
                        // The handle is created and initialized before its enablement is computed;
                        // creation sends no notification, only the refresh branch below can.
                        this.activationConfig = new ModelElementHandle<IActivationConfig>( this, PROP_ACTIVATION_CONFIG );
                        this.activationConfig.init();
                        refreshPropertyEnablement( PROP_ACTIVATION_CONFIG );
                    }
                }
                else
                {
                    // Enablement is refreshed before the handle so its result is at hand when
                    // deciding whether a separate notification is still needed.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ACTIVATION_CONFIG );
                    // The handle's refresh reports whether it already notified listeners on its
                    // own.
                    final boolean notified = this.activationConfig.refresh();

                    // An enablement-only event is sent just when the handle stayed silent, so this
                    // branch never sends two notifications for the same property in one refresh.
                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ACTIVATION_CONFIG, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( refinedProperty == PROP_AROUND_INVOKES )
            {
                if( this.aroundInvokes == null )
                {
                    if( force )
                    {
                        // Lists differ from handles in being bound at creation: init receives the
                        // resource's list binding for this property, while the handle branches
                        // call init without one.
                        this.aroundInvokes = new ModelElementList<IAroundInvoke>( this, PROP_AROUND_INVOKES );
                        final ListBindingImpl binding = resource().binding( PROP_AROUND_INVOKES );
                        this.aroundInvokes.init( binding );
                        refreshPropertyEnablement( PROP_AROUND_INVOKES );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_AROUND_INVOKES );
                    final boolean notified = this.aroundInvokes.refresh();

                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_AROUND_INVOKES, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( refinedProperty == PROP_AROUND_TIMEOUTS )
            {
                if( this.aroundTimeouts == null )
                {
                    if( force )
                    {
                        this.aroundTimeouts = new ModelElementList<IAroundTimeout>( this, PROP_AROUND_TIMEOUTS );
                        final ListBindingImpl binding = resource().binding( PROP_AROUND_TIMEOUTS );
                        this.aroundTimeouts.init( binding );
                        refreshPropertyEnablement( PROP_AROUND_TIMEOUTS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_AROUND_TIMEOUTS );
                    final boolean notified = this.aroundTimeouts.refresh();

                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_AROUND_TIMEOUTS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( refinedProperty == PROP_DATA_SOURCES )
            {
                if( this.dataSources == null )
                {
                    if( force )
                    {
                        this.dataSources = new ModelElementList<IDataSource>( this, PROP_DATA_SOURCES );
                        final ListBindingImpl binding = resource().binding( PROP_DATA_SOURCES );
                        this.dataSources.init( binding );
                        refreshPropertyEnablement( PROP_DATA_SOURCES );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DATA_SOURCES );
                    final boolean notified = this.dataSources.refresh();

                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DATA_SOURCES, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( refinedProperty == PROP_DESCRIPTION )
            {
                // Value branch: runs when a snapshot exists or the caller forces it, so a
                // non-forced refresh before the first get leaves the field null.
                if( this.description != null || force )
                {
                    // The previous snapshot is kept to compare against and, if equal, to restore.
                    final Value<String> oldValue = this.description;
                    // Read path: raw text from the binding, keywords encoded, then normalized;
                    // setDescription runs the reverse steps before writing.
                    final String val = resource().binding( PROP_DESCRIPTION ).read();
                    this.description = new Value<String>( this, PROP_DESCRIPTION, service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    this.description.init();
                    // Enablement is refreshed after the new holder is in place, and its result
                    // feeds the notification decision below.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );

                    // A null old value means this is the first load, which completes without
                    // notifying anyone.
                    if( oldValue != null )
                    {
                        // When the new snapshot equals the old one, the old instance is restored,
                        // keeping identity stable for callers that hold it. Example: the resource
                        // still holds the same text, the new Value equals the old, the field goes
                        // back to the old one, and only an enablement change can send an event.
                        if( this.description.equals( oldValue ) )
                        {
                            this.description = oldValue;
                        }

                        // After the restore above, a different instance means the content
                        // differed. Either that or an enablement change sends one notification.
                        if( this.description != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( refinedProperty == PROP_DISPLAY_NAME )
            {
                if( this.displayName != null || force )
                {
                    final Value<String> oldValue = this.displayName;
                    final String val = resource().binding( PROP_DISPLAY_NAME ).read();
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
            else if( refinedProperty == PROP_EJB_CLASS )
            {
                // Type-name value rebuilt the same way; the ReferenceValue receives the same
                // keyword-encoded, normalized text a plain Value would.
                if( this.ejbClass != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.ejbClass;
                    final String val = resource().binding( PROP_EJB_CLASS ).read();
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
            else if( refinedProperty == PROP_EJB_LOCAL_REFS )
            {
                if( this.ejbLocalRefs == null )
                {
                    if( force )
                    {
                        this.ejbLocalRefs = new ModelElementList<IEJBLocalRef>( this, PROP_EJB_LOCAL_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_EJB_LOCAL_REFS );
                        this.ejbLocalRefs.init( binding );
                        refreshPropertyEnablement( PROP_EJB_LOCAL_REFS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_LOCAL_REFS );
                    final boolean notified = this.ejbLocalRefs.refresh();

                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_EJB_LOCAL_REFS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( refinedProperty == PROP_EJB_NAME )
            {
                if( this.ejbName != null || force )
                {
                    final Value<String> oldValue = this.ejbName;
                    final String val = resource().binding( PROP_EJB_NAME ).read();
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
            else if( refinedProperty == PROP_EJB_REFS )
            {
                if( this.ejbRefs == null )
                {
                    if( force )
                    {
                        this.ejbRefs = new ModelElementList<IEJBRef>( this, PROP_EJB_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_EJB_REFS );
                        this.ejbRefs.init( binding );
                        refreshPropertyEnablement( PROP_EJB_REFS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_REFS );
                    final boolean notified = this.ejbRefs.refresh();

                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_EJB_REFS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( refinedProperty == PROP_ENV_ENTRIES )
            {
                if( this.envEntries == null )
                {
                    if( force )
                    {
                        this.envEntries = new ModelElementList<IEnvEntry>( this, PROP_ENV_ENTRIES );
                        final ListBindingImpl binding = resource().binding( PROP_ENV_ENTRIES );
                        this.envEntries.init( binding );
                        refreshPropertyEnablement( PROP_ENV_ENTRIES );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ENV_ENTRIES );
                    final boolean notified = this.envEntries.refresh();

                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ENV_ENTRIES, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( refinedProperty == PROP_ICON )
            {
                // Icon handle branch; getIcon depends on this creating the handle before it asks
                // the handle for its element.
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

                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_ICON, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( refinedProperty == PROP_ID )
            {
                if( this.id != null || force )
                {
                    final Value<String> oldValue = this.id;
                    final String val = resource().binding( PROP_ID ).read();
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
            else if( refinedProperty == PROP_MAPPED_NAME )
            {
                if( this.mappedName != null || force )
                {
                    final Value<String> oldValue = this.mappedName;
                    final String val = resource().binding( PROP_MAPPED_NAME ).read();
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
            else if( refinedProperty == PROP_MESSAGE_DESTINATION_LINK )
            {
                if( this.messageDestinationLink != null || force )
                {
                    final Value<String> oldValue = this.messageDestinationLink;
                    final String val = resource().binding( PROP_MESSAGE_DESTINATION_LINK ).read();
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
            else if( refinedProperty == PROP_MESSAGE_DESTINATION_REFS )
            {
                if( this.messageDestinationRefs == null )
                {
                    if( force )
                    {
                        this.messageDestinationRefs = new ModelElementList<IMessageDestinationRef>( this, PROP_MESSAGE_DESTINATION_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_MESSAGE_DESTINATION_REFS );
                        this.messageDestinationRefs.init( binding );
                        refreshPropertyEnablement( PROP_MESSAGE_DESTINATION_REFS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MESSAGE_DESTINATION_REFS );
                    final boolean notified = this.messageDestinationRefs.refresh();

                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_MESSAGE_DESTINATION_REFS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( refinedProperty == PROP_MESSAGE_DESTINATION_TYPE )
            {
                if( this.messageDestinationType != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.messageDestinationType;
                    final String val = resource().binding( PROP_MESSAGE_DESTINATION_TYPE ).read();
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
            else if( refinedProperty == PROP_MESSAGING_TYPE )
            {
                if( this.messagingType != null || force )
                {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.messagingType;
                    final String val = resource().binding( PROP_MESSAGING_TYPE ).read();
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
            else if( refinedProperty == PROP_PERSISTENCE_CONTEXT_REFS )
            {
                if( this.persistenceContextRefs == null )
                {
                    if( force )
                    {
                        this.persistenceContextRefs = new ModelElementList<IPersistenceContextRef>( this, PROP_PERSISTENCE_CONTEXT_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_PERSISTENCE_CONTEXT_REFS );
                        this.persistenceContextRefs.init( binding );
                        refreshPropertyEnablement( PROP_PERSISTENCE_CONTEXT_REFS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PERSISTENCE_CONTEXT_REFS );
                    final boolean notified = this.persistenceContextRefs.refresh();

                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_PERSISTENCE_CONTEXT_REFS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( refinedProperty == PROP_PERSISTENCE_UNIT_REFS )
            {
                if( this.persistenceUnitRefs == null )
                {
                    if( force )
                    {
                        this.persistenceUnitRefs = new ModelElementList<IPersistenceUnitRef>( this, PROP_PERSISTENCE_UNIT_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_PERSISTENCE_UNIT_REFS );
                        this.persistenceUnitRefs.init( binding );
                        refreshPropertyEnablement( PROP_PERSISTENCE_UNIT_REFS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PERSISTENCE_UNIT_REFS );
                    final boolean notified = this.persistenceUnitRefs.refresh();

                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_PERSISTENCE_UNIT_REFS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( refinedProperty == PROP_POST_CONSTRUCTS )
            {
                if( this.postConstructs == null )
                {
                    if( force )
                    {
                        this.postConstructs = new ModelElementList<ILifecycleCallback>( this, PROP_POST_CONSTRUCTS );
                        final ListBindingImpl binding = resource().binding( PROP_POST_CONSTRUCTS );
                        this.postConstructs.init( binding );
                        refreshPropertyEnablement( PROP_POST_CONSTRUCTS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_POST_CONSTRUCTS );
                    final boolean notified = this.postConstructs.refresh();

                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_POST_CONSTRUCTS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( refinedProperty == PROP_PRE_DESTROYS )
            {
                if( this.preDestroys == null )
                {
                    if( force )
                    {
                        this.preDestroys = new ModelElementList<ILifecycleCallback>( this, PROP_PRE_DESTROYS );
                        final ListBindingImpl binding = resource().binding( PROP_PRE_DESTROYS );
                        this.preDestroys.init( binding );
                        refreshPropertyEnablement( PROP_PRE_DESTROYS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PRE_DESTROYS );
                    final boolean notified = this.preDestroys.refresh();

                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_PRE_DESTROYS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( refinedProperty == PROP_RESOURCE_ENV_REFS )
            {
                if( this.resourceEnvRefs == null )
                {
                    if( force )
                    {
                        this.resourceEnvRefs = new ModelElementList<IResourceEnvRef>( this, PROP_RESOURCE_ENV_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_RESOURCE_ENV_REFS );
                        this.resourceEnvRefs.init( binding );
                        refreshPropertyEnablement( PROP_RESOURCE_ENV_REFS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_RESOURCE_ENV_REFS );
                    final boolean notified = this.resourceEnvRefs.refresh();

                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_RESOURCE_ENV_REFS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( refinedProperty == PROP_RESOURCE_REFS )
            {
                if( this.resourceRefs == null )
                {
                    if( force )
                    {
                        this.resourceRefs = new ModelElementList<IResourceRef>( this, PROP_RESOURCE_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_RESOURCE_REFS );
                        this.resourceRefs.init( binding );
                        refreshPropertyEnablement( PROP_RESOURCE_REFS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_RESOURCE_REFS );
                    final boolean notified = this.resourceRefs.refresh();

                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_RESOURCE_REFS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( refinedProperty == PROP_SECURITY_IDENTITY )
            {
                // Security identity handle, created on force and then refreshed in place, with the
                // same single-notification rule as the other handles.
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

                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_SECURITY_IDENTITY, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( refinedProperty == PROP_SECURITY_ROLE_REFS )
            {
                if( this.securityRoleRefs == null )
                {
                    if( force )
                    {
                        this.securityRoleRefs = new ModelElementList<ISecurityRoleRef>( this, PROP_SECURITY_ROLE_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_SECURITY_ROLE_REFS );
                        this.securityRoleRefs.init( binding );
                        refreshPropertyEnablement( PROP_SECURITY_ROLE_REFS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SECURITY_ROLE_REFS );
                    final boolean notified = this.securityRoleRefs.refresh();

                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_SECURITY_ROLE_REFS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( refinedProperty == PROP_SERVICE_REFS )
            {
                if( this.serviceRefs == null )
                {
                    if( force )
                    {
                        this.serviceRefs = new ModelElementList<IServiceRef>( this, PROP_SERVICE_REFS );
                        final ListBindingImpl binding = resource().binding( PROP_SERVICE_REFS );
                        this.serviceRefs.init( binding );
                        refreshPropertyEnablement( PROP_SERVICE_REFS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SERVICE_REFS );
                    final boolean notified = this.serviceRefs.refresh();

                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_SERVICE_REFS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( refinedProperty == PROP_TIMEOUT_METHOD )
            {
                // Timeout method handle branch, identical in shape to the other handle branches.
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

                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_TIMEOUT_METHOD, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( refinedProperty == PROP_TIMERS )
            {
                if( this.timers == null )
                {
                    if( force )
                    {
                        this.timers = new ModelElementList<ITimer>( this, PROP_TIMERS );
                        final ListBindingImpl binding = resource().binding( PROP_TIMERS );
                        this.timers.init( binding );
                        refreshPropertyEnablement( PROP_TIMERS );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TIMERS );
                    final boolean notified = this.timers.refresh();

                    if( ! notified )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_TIMERS, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( refinedProperty == PROP_TRANSACTION_TYPE )
            {
                // Enum value branch. The stored text still passes through keyword encoding and
                // normalization, and the Value<TransactionType> holder is built from that text,
                // not from a constant.
                if( this.transactionType != null || force )
                {
                    final Value<TransactionType> oldValue = this.transactionType;
                    final String val = resource().binding( PROP_TRANSACTION_TYPE ).read();

                    this.transactionType = new Value<TransactionType>( this, PROP_TRANSACTION_TYPE,
                                                                   service( PROP_TRANSACTION_TYPE, ValueNormalizationService.class )
                                                                       .normalize( PROP_TRANSACTION_TYPE.encodeKeywords( val ) ) );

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
     * Generic read: each known property maps to its typed getter, so reading through here also
     * triggers lazy creation. This method takes no lock itself; each getter does.
     */
    public Object read( final ModelProperty property )
    {
        // Refined once, then compared by identity against each constant in turn.
        final ModelProperty refinedProperty = property.refine( this );

        if( refinedProperty == PROP_ACTIVATION_CONFIG )
        {
            return getActivationConfig();
        }
        else if( refinedProperty == PROP_AROUND_INVOKES )
        {
            return getAroundInvokes();
        }
        else if( refinedProperty == PROP_AROUND_TIMEOUTS )
        {
            return getAroundTimeouts();
        }
        else if( refinedProperty == PROP_DATA_SOURCES )
        {
            return getDataSources();
        }
        else if( refinedProperty == PROP_DESCRIPTION )
        {
            return getDescription();
        }
        else if( refinedProperty == PROP_DISPLAY_NAME )
        {
            return getDisplayName();
        }
        else if( refinedProperty == PROP_EJB_CLASS )
        {
            return getEjbClass();
        }
        else if( refinedProperty == PROP_EJB_LOCAL_REFS )
        {
            return getEjbLocalRefs();
        }
        else if( refinedProperty == PROP_EJB_NAME )
        {
            return getEjbName();
        }
        else if( refinedProperty == PROP_EJB_REFS )
        {
            return getEjbRefs();
        }
        else if( refinedProperty == PROP_ENV_ENTRIES )
        {
            return getEnvEntries();
        }
        else if( refinedProperty == PROP_ICON )
        {
            // Yields the icon element, not its handle, while PROP_ACTIVATION_CONFIG,
            // PROP_SECURITY_IDENTITY and PROP_TIMEOUT_METHOD yield handles.
            return getIcon();
        }
        else if( refinedProperty == PROP_ID )
        {
            return getId();
        }
        else if( refinedProperty == PROP_MAPPED_NAME )
        {
            return getMappedName();
        }
        else if( refinedProperty == PROP_MESSAGE_DESTINATION_LINK )
        {
            return getMessageDestinationLink();
        }
        else if( refinedProperty == PROP_MESSAGE_DESTINATION_REFS )
        {
            return getMessageDestinationRefs();
        }
        else if( refinedProperty == PROP_MESSAGE_DESTINATION_TYPE )
        {
            return getMessageDestinationType();
        }
        else if( refinedProperty == PROP_MESSAGING_TYPE )
        {
            return getMessagingType();
        }
        else if( refinedProperty == PROP_PERSISTENCE_CONTEXT_REFS )
        {
            return getPersistenceContextRefs();
        }
        else if( refinedProperty == PROP_PERSISTENCE_UNIT_REFS )
        {
            return getPersistenceUnitRefs();
        }
        else if( refinedProperty == PROP_POST_CONSTRUCTS )
        {
            return getPostConstructs();
        }
        else if( refinedProperty == PROP_PRE_DESTROYS )
        {
            return getPreDestroys();
        }
        else if( refinedProperty == PROP_RESOURCE_ENV_REFS )
        {
            return getResourceEnvRefs();
        }
        else if( refinedProperty == PROP_RESOURCE_REFS )
        {
            return getResourceRefs();
        }
        else if( refinedProperty == PROP_SECURITY_IDENTITY )
        {
            return getSecurityIdentity();
        }
        else if( refinedProperty == PROP_SECURITY_ROLE_REFS )
        {
            return getSecurityRoleRefs();
        }
        else if( refinedProperty == PROP_SERVICE_REFS )
        {
            return getServiceRefs();
        }
        else if( refinedProperty == PROP_TIMEOUT_METHOD )
        {
            return getTimeoutMethod();
        }
        else if( refinedProperty == PROP_TIMERS )
        {
            return getTimers();
        }
        else if( refinedProperty == PROP_TRANSACTION_TYPE )
        {
            return getTransactionType();
        }
        else
        {
            // Properties not declared here go to the superclass, with the refined property passed
            // on.
            return super.read( refinedProperty );
        }
    }

    /**
     * Generic write for value properties only; list and handle properties reach the superclass.
     * Text properties cast the value to String, so a value of another type throws
     * ClassCastException.
     */
    public void write( final ValueProperty property,
                       final Object value )
    {
        // The refined property is cast back to ValueProperty to match the parameter type.
        final ValueProperty refinedProperty = (ValueProperty) property.refine( this );

        if( refinedProperty == PROP_DESCRIPTION )
        {
            setDescription( (String) value );
        }
        else if( refinedProperty == PROP_DISPLAY_NAME )
        {
            setDisplayName( (String) value );
        }
        else if( refinedProperty == PROP_EJB_CLASS )
        {
            // Anything that is not a String, null included, goes to the JavaTypeName overload.
            // Example: write(PROP_EJB_CLASS, null) skips encoding there and ends as
            // setEjbClass((String) null); a value of any other type fails the cast.
            if( ! ( value instanceof String ) )
            {
                setEjbClass( (JavaTypeName) value );
            }
            else
            {
                setEjbClass( (String) value );
            }
        }
        else if( refinedProperty == PROP_EJB_NAME )
        {
            setEjbName( (String) value );
        }
        else if( refinedProperty == PROP_ID )
        {
            setId( (String) value );
        }
        else if( refinedProperty == PROP_MAPPED_NAME )
        {
            setMappedName( (String) value );
        }
        else if( refinedProperty == PROP_MESSAGE_DESTINATION_LINK )
        {
            setMessageDestinationLink( (String) value );
        }
        else if( refinedProperty == PROP_MESSAGE_DESTINATION_TYPE )
        {
            if( ! ( value instanceof String ) )
            {
                // A JavaTypeName is encoded to text before the String setter runs; a String below
                // is taken as already encoded text.
                setMessageDestinationType( (JavaTypeName) value );
            }
            else
            {
                setMessageDestinationType( (String) value );
            }
        }
        else if( refinedProperty == PROP_MESSAGING_TYPE )
        {
            if( ! ( value instanceof String ) )
            {
                // Same split as the other type-name properties: non-String values, null included,
                // go through the JavaTypeName overload.
                setMessagingType( (JavaTypeName) value );
            }
            else
            {
                setMessagingType( (String) value );
            }
        }
        else if( refinedProperty == PROP_TRANSACTION_TYPE )
        {
            if( ! ( value instanceof String ) )
            {
                // A TransactionType constant is encoded to text by the serialization service
                // first; a String skips that and is treated as stored text.
                setTransactionType( (TransactionType) value );
            }
            else
            {
                setTransactionType( (String) value );
            }
        }
        else
        {
            // Value properties not handled here are written by the superclass.
            super.write( refinedProperty, value );
        }
    }

}
