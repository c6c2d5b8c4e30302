/*
 * Keeps a model element's properties in step with a Sapphire Resource, reading and writing each
 * one through the resource's per-property binding. Getters load lazily: a null field means not yet
 * loaded, and refresh(prop, true) fills it through refreshProperty, which reads the binding,
 * encodes keywords, normalizes and wraps the text. Setters run the reverse path and write to the
 * binding only when the normalized text differs from what is loaded, then refresh so listeners
 * hear of the change. The generic read and write methods route a property object to these typed
 * accessors. Every accessor that touches the fields locks on root(), so the whole model tree
 * shares one monitor.
 */
package com.privavik.eclipse.editor.model.javaee6.connector.internal;

import com.privavik.eclipse.editor.model.common.IIcon;
import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.connector.ILicense;
import com.privavik.eclipse.editor.model.javaee6.connector.IConnector;
import com.privavik.eclipse.editor.model.javaee6.connector.IRequiredWorkContext;
import com.privavik.eclipse.editor.model.javaee6.connector.IResourceAdapter;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

/**
 * Each field caches one property; null means it has not been loaded yet. Value properties are
 * rebuilt on every refresh, while the element handles and the list are created once and then
 * refreshed in place.
 */
public final class Connector extends ModelElement implements IConnector
{
    /**
     * Plain text values are kept as Value wrappers so listeners and editors see the normalized
     * text together with its property. refreshProperty may swap a fresh Value back to the previous
     * instance when the two are equal.
     */
    private Value<String> description;
    private Value<String> displayName;
    private Value<String> eisType;
    /**
     * Child-element properties (icon, license, resource adapter) use handles. A handle exists once
     * loaded even when the resource holds no such child.
     */
    private ModelElementHandle<IIcon> icon;
    private Value<String> id;
    private ModelElementHandle<ILicense> license;
    /**
     * Typed as TrueFalse but filled from the raw string text of the binding, like the
     * String-valued properties.
     */
    private Value<TrueFalse> metadataComplete;
    private Value<String> moduleName;
    /**
     * Repeating child elements. The list is bound to the resource's list binding when it is first
     * created and is refreshed in place after that.
     */
    private ModelElementList<IRequiredWorkContext> requiredWorkContexts;
    private ModelElementHandle<IResourceAdapter> resourceAdapter;
    private Value<String> resourceAdapterVersion;
    private Value<String> vendorName;
    private Value<String> version;

    /**
     * Used for an element nested under a parent. The parent and the property that holds this
     * element are handed to ModelElement together with the backing resource.
     */
    public Connector( final IModelParticle parent,
                      final ModelProperty parentProperty,
                      final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    /**
     * Root form with no parent and no parent property. The element itself is then the root() that
     * every accessor locks on.
     */
    public Connector( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }

    /**
     * Lazy getter. The first call forces a load so the returned Value is never null; later calls
     * return the cached instance until a refresh replaces it.
     */
    public Value<String> getDescription()
    {
        // Locking on the root rather than on this element serializes all reads and writes across
        // the whole tree. This keeps a load racing a write from seeing a half-built field.
        synchronized( root() )
        {
            // The true flag is what lets refreshProperty build the field while it is still null;
            // without it the null check there would skip the load.
            if( this.description == null )
            {
                refresh( PROP_DESCRIPTION, true );
            }

            return this.description;
        }
    }

    /**
     * Writes the description text. Null or "" clears the property; any other text is decoded,
     * normalized and compared before anything is written.
     */
    public void setDescription( String value )
    {
        synchronized( root() )
        {
            // An empty string is treated like null, so setDescription("") and setDescription(null)
            // both ask the binding to clear the value.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            // Decoding here mirrors the encodeKeywords call in refreshProperty, so text read back
            // and compared below is in the same form the binding stores.
            value = PROP_DESCRIPTION.decodeKeywords( value );
            // Normalizing before the comparison keeps input that differs only in a way the
            // normalization service erases from counting as a change and causing a needless write.
            value = service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( value );

            // Forces a load so this.description is not null when getText is called next, even if
            // no getter has run yet.
            refresh( PROP_DESCRIPTION, true );

            // getText(false) is compared with the new text. Example: the stored text is absent and
            // the caller passes "", which becomes null, so equal(null, null) holds and nothing is
            // written or notified.
            if( ! equal( this.description.getText( false ), value ) )
            {
                // The binding is reached through the resource on every write, so this element
                // never holds a reference to the backing store itself.
                resource().binding( PROP_DESCRIPTION ).write( value );

                // The false flag rebuilds the already loaded Value from what the binding now
                // holds; refreshProperty then notifies listeners because the old instance is
                // replaced.
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }

    /**
     * Same lazy load as getDescription, for the display name.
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
     * Same decode, normalize, compare and write sequence as setDescription; only changed text
     * reaches the binding, followed by a notifying refresh.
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
     * Lazy getter for the EIS type, following the same load-on-null rule.
     */
    public Value<String> getEisType()
    {
        synchronized( root() )
        {
            if( this.eisType == null )
            {
                refresh( PROP_EIS_TYPE, true );
            }

            return this.eisType;
        }
    }

    /**
     * EIS type setter. "" clears like null, and an unchanged normalized value causes no write.
     */
    public void setEisType( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            value = PROP_EIS_TYPE.decodeKeywords( value );
            value = service( PROP_EIS_TYPE, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_EIS_TYPE, true );

            if( ! equal( this.eisType.getText( false ), value ) )
            {
                resource().binding( PROP_EIS_TYPE ).write( value );

                refresh( PROP_EIS_TYPE, false );
            }
        }
    }

    /**
     * Returns the child element held by the icon handle, not the handle itself as getLicense and
     * getResourceAdapter do.
     */
    public IIcon getIcon()
    {
        synchronized( root() )
        {
            if( this.icon == null )
            {
                refresh( PROP_ICON, true );
            }

            // element() is read on every call, so a child added or removed through the resource
            // shows up after the handle refreshes without the handle being recreated.
            return this.icon.element();
        }
    }

    /**
     * Lazy getter for the id value.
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
     * Id setter using the same clear-on-empty and write-only-on-change sequence.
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
     * Returns the license handle itself. Callers use it to reach, create or remove the child
     * element.
     */
    public ModelElementHandle<ILicense> getLicense()
    {
        synchronized( root() )
        {
            if( this.license == null )
            {
                refresh( PROP_LICENSE, true );
            }

            return this.license;
        }
    }

    /**
     * Lazy getter for the metadata-complete flag wrapped as a Value of TrueFalse.
     */
    public Value<TrueFalse> getMetadataComplete()
    {
        synchronized( root() )
        {
            if( this.metadataComplete == null )
            {
                refresh( PROP_METADATA_COMPLETE, true );
            }

            return this.metadataComplete;
        }
    }

    /**
     * Text form of the flag setter. It takes the raw string, so callers that already hold
     * serialized text skip the encoding done in the TrueFalse overload.
     */
    public void setMetadataComplete( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            value = PROP_METADATA_COMPLETE.decodeKeywords( value );
            value = service( PROP_METADATA_COMPLETE, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_METADATA_COMPLETE, true );

            if( ! equal( this.metadataComplete.getText( false ), value ) )
            {
                resource().binding( PROP_METADATA_COMPLETE ).write( value );

                refresh( PROP_METADATA_COMPLETE, false );
            }
        }
    }

    /**
     * Typed form of the flag setter. It only converts to text and then follows the string path, so
     * locking, comparison and write all happen there.
     */
    public void setMetadataComplete( final TrueFalse value )
    {
        // The property's serialization service turns the enum into the text stored by the binding;
        // null is passed through unchanged and clears the value.
        setMetadataComplete( value != null ? service( PROP_METADATA_COMPLETE, ValueSerializationService.class ).encode( value ) : null );
    }

    /**
     * Lazy getter for the module name.
     */
    public Value<String> getModuleName()
    {
        synchronized( root() )
        {
            if( this.moduleName == null )
            {
                refresh( PROP_MODULE_NAME, true );
            }

            return this.moduleName;
        }
    }

    /**
     * Module name setter; "" becomes null, and the binding is written only when the normalized
     * text differs from the loaded value.
     */
    public void setModuleName( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            value = PROP_MODULE_NAME.decodeKeywords( value );
            value = service( PROP_MODULE_NAME, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_MODULE_NAME, true );

            if( ! equal( this.moduleName.getText( false ), value ) )
            {
                resource().binding( PROP_MODULE_NAME ).write( value );

                refresh( PROP_MODULE_NAME, false );
            }
        }
    }

    /**
     * Returns the live list of required work contexts, creating and binding it on first use.
     */
    public ModelElementList<IRequiredWorkContext> getRequiredWorkContexts()
    {
        synchronized( root() )
        {
            if( this.requiredWorkContexts == null )
            {
                refresh( PROP_REQUIRED_WORK_CONTEXTS, true );
            }

            return this.requiredWorkContexts;
        }
    }

    /**
     * Returns the resource adapter handle, creating it on first use like the other element
     * handles.
     */
    public ModelElementHandle<IResourceAdapter> getResourceAdapter()
    {
        synchronized( root() )
        {
            if( this.resourceAdapter == null )
            {
                refresh( PROP_RESOURCE_ADAPTER, true );
            }

            return this.resourceAdapter;
        }
    }

    /**
     * Lazy getter for the resource adapter version text.
     */
    public Value<String> getResourceAdapterVersion()
    {
        synchronized( root() )
        {
            if( this.resourceAdapterVersion == null )
            {
                refresh( PROP_RESOURCE_ADAPTER_VERSION, true );
            }

            return this.resourceAdapterVersion;
        }
    }

    /**
     * Setter for the resource adapter version, following the same normalize-and-compare sequence
     * as the other string setters.
     */
    public void setResourceAdapterVersion( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            value = PROP_RESOURCE_ADAPTER_VERSION.decodeKeywords( value );
            value = service( PROP_RESOURCE_ADAPTER_VERSION, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_RESOURCE_ADAPTER_VERSION, true );

            if( ! equal( this.resourceAdapterVersion.getText( false ), value ) )
            {
                resource().binding( PROP_RESOURCE_ADAPTER_VERSION ).write( value );

                refresh( PROP_RESOURCE_ADAPTER_VERSION, false );
            }
        }
    }

    /**
     * Lazy getter for the vendor name.
     */
    public Value<String> getVendorName()
    {
        synchronized( root() )
        {
            if( this.vendorName == null )
            {
                refresh( PROP_VENDOR_NAME, true );
            }

            return this.vendorName;
        }
    }

    /**
     * Vendor name setter with the same clear-on-empty and compare-before-write rules.
     */
    public void setVendorName( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            value = PROP_VENDOR_NAME.decodeKeywords( value );
            value = service( PROP_VENDOR_NAME, ValueNormalizationService.class ).normalize( value );

            refresh( PROP_VENDOR_NAME, true );

            if( ! equal( this.vendorName.getText( false ), value ) )
            {
                resource().binding( PROP_VENDOR_NAME ).write( value );

                refresh( PROP_VENDOR_NAME, false );
            }
        }
    }

    /**
     * Lazy getter for the version value. It has no typed setter here, so write passes this
     * property on to the superclass.
     */
    public Value<String> getVersion()
    {
        synchronized( root() )
        {
            if( this.version == null )
            {
                refresh( PROP_VERSION, true );
            }

            return this.version;
        }
    }

    /**
     * Rebuilds one cached property from the resource. The flag decides whether a still-null field
     * gets created: when true, a null field is loaded without telling listeners; when false, only
     * fields already loaded are refreshed, and listeners are told of real changes.
     */
    protected void refreshProperty( ModelProperty property,
                                    final boolean forceDoNotNotifyListeners )
    {
        synchronized( root() )
        {
            // Refining first maps a general property object onto the form specific to this
            // element, so the identity comparisons below match the constants.
            property = property.refine( this );

            // Properties not matched by any branch fall through with no effect.
            if( property == PROP_DESCRIPTION )
            {
                // A field nobody has loaded is left null on a plain refresh, which keeps untouched
                // properties from being read from the resource.
                if( this.description != null || forceDoNotNotifyListeners )
                {
                    final Value<String> oldValue = this.description;
                    // The binding is read fresh each time; the cast expects value bindings of this
                    // element to hold text.
                    final String val = (String) resource().binding( PROP_DESCRIPTION ).read();

                    // Reverses the setter's steps: keywords are encoded and the text normalized
                    // before wrapping, so the stored form and the setter's compared form line up.
                    this.description = new Value<String>( this, PROP_DESCRIPTION, service( PROP_DESCRIPTION, ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    // The new Value is initialized before any comparison or notification uses it.
                    this.description.init();

                    // Enablement is re-evaluated on every refresh, because a change there must
                    // reach listeners even when the text stays the same.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );

                    // On the first load oldValue is null, so nothing is announced; that is the
                    // quiet load the getters and setters ask for.
                    if( oldValue != null )
                    {
                        // Keeping the old instance when the content is equal preserves identity
                        // for holders of the previous Value and makes the identity check below
                        // mean "content changed".
                        if( this.description.equals( oldValue ) )
                        {
                            this.description = oldValue;
                        }

                        // Example: old text "a", new text "a", enablement unchanged means the old
                        // instance is kept and no event fires; new text "b" means a new instance
                        // and one event.
                        if( this.description != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_DISPLAY_NAME )
            {
                if( this.displayName != null || forceDoNotNotifyListeners )
                {
                    final Value<String> oldValue = this.displayName;
                    final String val = (String) resource().binding( PROP_DISPLAY_NAME ).read();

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
            else if( property == PROP_EIS_TYPE )
            {
                if( this.eisType != null || forceDoNotNotifyListeners )
                {
                    final Value<String> oldValue = this.eisType;
                    final String val = (String) resource().binding( PROP_EIS_TYPE ).read();

                    this.eisType = new Value<String>( this, PROP_EIS_TYPE, service( PROP_EIS_TYPE, ValueNormalizationService.class ).normalize( PROP_EIS_TYPE.encodeKeywords( val ) ) );
                    this.eisType.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EIS_TYPE );

                    if( oldValue != null )
                    {
                        if( this.eisType.equals( oldValue ) )
                        {
                            this.eisType = oldValue;
                        }

                        if( this.eisType != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_EIS_TYPE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ICON )
            {
                // Element handles are created once. After that the same handle object is refreshed
                // rather than replaced.
                if( this.icon == null )
                {
                    // The handle is created only on a forced refresh, matching the value
                    // properties' rule that a plain refresh never creates an unloaded field.
                    if( forceDoNotNotifyListeners )
                    {
                        this.icon = new ModelElementHandle<IIcon>( this, PROP_ICON );
                        this.icon.init();

                        refreshPropertyEnablement( PROP_ICON );
                    }
                }
                else
                {
                    // Enablement is refreshed before the handle so its result is known when
                    // deciding whether to notify.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ICON );

                    // The handle's refresh reports whether it already fired a change event.
                    final boolean notified = this.icon.refresh();

                    // Notifies only when the handle stayed silent but enablement changed, so one
                    // refresh never yields two events for the icon.
                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ICON, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                if( this.id != null || forceDoNotNotifyListeners )
                {
                    final Value<String> oldValue = this.id;
                    final String val = (String) resource().binding( PROP_ID ).read();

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
            else if( property == PROP_LICENSE )
            {
                // License handle: created once on a forced refresh, afterwards refreshed with the
                // same single-notification rule as the icon.
                if( this.license == null )
                {
                    if( forceDoNotNotifyListeners )
                    {
                        this.license = new ModelElementHandle<ILicense>( this, PROP_LICENSE );
                        this.license.init();

                        refreshPropertyEnablement( PROP_LICENSE );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_LICENSE );

                    final boolean notified = this.license.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_LICENSE, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_METADATA_COMPLETE )
            {
                // The flag property follows the value-property path: it is rebuilt from text,
                // swapped back to the old instance when equal, and announced only on a real
                // change.
                if( this.metadataComplete != null || forceDoNotNotifyListeners )
                {
                    final Value<TrueFalse> oldValue = this.metadataComplete;
                    final String val = (String) resource().binding( PROP_METADATA_COMPLETE ).read();

                    // The Value is built from normalized text even though it is typed TrueFalse.
                    this.metadataComplete = new Value<TrueFalse>( this, PROP_METADATA_COMPLETE, service( PROP_METADATA_COMPLETE, ValueNormalizationService.class ).normalize( PROP_METADATA_COMPLETE.encodeKeywords( val ) ) );
                    this.metadataComplete.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_METADATA_COMPLETE );

                    if( oldValue != null )
                    {
                        if( this.metadataComplete.equals( oldValue ) )
                        {
                            this.metadataComplete = oldValue;
                        }

                        if( this.metadataComplete != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_METADATA_COMPLETE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_MODULE_NAME )
            {
                if( this.moduleName != null || forceDoNotNotifyListeners )
                {
                    final Value<String> oldValue = this.moduleName;
                    final String val = (String) resource().binding( PROP_MODULE_NAME ).read();

                    this.moduleName = new Value<String>( this, PROP_MODULE_NAME, service( PROP_MODULE_NAME, ValueNormalizationService.class ).normalize( PROP_MODULE_NAME.encodeKeywords( val ) ) );
                    this.moduleName.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MODULE_NAME );

                    if( oldValue != null )
                    {
                        if( this.moduleName.equals( oldValue ) )
                        {
                            this.moduleName = oldValue;
                        }

                        if( this.moduleName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_MODULE_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_REQUIRED_WORK_CONTEXTS )
            {
                // The list is created once, and only on a forced refresh; after that it stays the
                // same object and is refreshed in place.
                if( this.requiredWorkContexts == null )
                {
                    if( forceDoNotNotifyListeners )
                    {
                        this.requiredWorkContexts = new ModelElementList<IRequiredWorkContext>( this, PROP_REQUIRED_WORK_CONTEXTS );
                        // The list binding comes from the resource and is handed to the list on
                        // creation.
                        final ListBindingImpl binding = resource().binding( PROP_REQUIRED_WORK_CONTEXTS );
                        // The list is initialized with its binding before enablement is computed.
                        this.requiredWorkContexts.init( binding );

                        refreshPropertyEnablement( PROP_REQUIRED_WORK_CONTEXTS );
                    }
                }
                else
                {
                    // As with the handles, enablement is taken first and the list's own refresh
                    // result decides whether an extra event is needed.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_REQUIRED_WORK_CONTEXTS );

                    final boolean notified = this.requiredWorkContexts.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_REQUIRED_WORK_CONTEXTS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_RESOURCE_ADAPTER )
            {
                // Resource adapter handle: same create-once, refresh-in-place and
                // single-notification rules as the icon and license.
                if( this.resourceAdapter == null )
                {
                    if( forceDoNotNotifyListeners )
                    {
                        this.resourceAdapter = new ModelElementHandle<IResourceAdapter>( this, PROP_RESOURCE_ADAPTER );
                        this.resourceAdapter.init();

                        refreshPropertyEnablement( PROP_RESOURCE_ADAPTER );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_RESOURCE_ADAPTER );

                    final boolean notified = this.resourceAdapter.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_RESOURCE_ADAPTER, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_RESOURCE_ADAPTER_VERSION )
            {
                // Resource adapter version uses the same rebuild, swap-on-equal and
                // notify-on-change steps as the other text values.
                if( this.resourceAdapterVersion != null || forceDoNotNotifyListeners )
                {
                    final Value<String> oldValue = this.resourceAdapterVersion;
                    final String val = (String) resource().binding( PROP_RESOURCE_ADAPTER_VERSION ).read();

                    this.resourceAdapterVersion = new Value<String>( this, PROP_RESOURCE_ADAPTER_VERSION, service( PROP_RESOURCE_ADAPTER_VERSION, ValueNormalizationService.class ).normalize( PROP_RESOURCE_ADAPTER_VERSION.encodeKeywords( val ) ) );
                    this.resourceAdapterVersion.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_RESOURCE_ADAPTER_VERSION );

                    if( oldValue != null )
                    {
                        if( this.resourceAdapterVersion.equals( oldValue ) )
                        {
                            this.resourceAdapterVersion = oldValue;
                        }

                        if( this.resourceAdapterVersion != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_RESOURCE_ADAPTER_VERSION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_VENDOR_NAME )
            {
                // Vendor name: rebuilt from the binding, kept as the old instance when equal,
                // announced only on change.
                if( this.vendorName != null || forceDoNotNotifyListeners )
                {
                    final Value<String> oldValue = this.vendorName;
                    final String val = (String) resource().binding( PROP_VENDOR_NAME ).read();

                    this.vendorName = new Value<String>( this, PROP_VENDOR_NAME, service( PROP_VENDOR_NAME, ValueNormalizationService.class ).normalize( PROP_VENDOR_NAME.encodeKeywords( val ) ) );
                    this.vendorName.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_VENDOR_NAME );

                    if( oldValue != null )
                    {
                        if( this.vendorName.equals( oldValue ) )
                        {
                            this.vendorName = oldValue;
                        }

                        if( this.vendorName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_VENDOR_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_VERSION )
            {
                // Version follows the same value path even though no setter for it exists in this
                // class.
                if( this.version != null || forceDoNotNotifyListeners )
                {
                    final Value<String> oldValue = this.version;
                    final String val = (String) resource().binding( PROP_VERSION ).read();

                    this.version = new Value<String>( this, PROP_VERSION, service( PROP_VERSION, ValueNormalizationService.class ).normalize( PROP_VERSION.encodeKeywords( val ) ) );
                    this.version.init();

                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_VERSION );

                    if( oldValue != null )
                    {
                        if( this.version.equals( oldValue ) )
                        {
                            this.version = oldValue;
                        }

                        if( this.version != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_VERSION, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }

    /**
     * Generic read that maps each property constant to its typed getter, so a read loads lazily
     * just like a direct getter call.
     */
    @Override
    public Object read( ModelProperty property )
    {
        // Refinement ensures the identity checks below see this element's own form of the
        // property.
        property = property.refine( this );

        if( property == PROP_DESCRIPTION )
        {
            return getDescription();
        }
        else if( property == PROP_DISPLAY_NAME )
        {
            return getDisplayName();
        }
        else if( property == PROP_EIS_TYPE )
        {
            return getEisType();
        }
        else if( property == PROP_ICON )
        {
            // For the icon this yields the child element from the handle, not the handle, unlike
            // the license and resource adapter branches.
            return getIcon();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_LICENSE )
        {
            return getLicense();
        }
        else if( property == PROP_METADATA_COMPLETE )
        {
            return getMetadataComplete();
        }
        else if( property == PROP_MODULE_NAME )
        {
            return getModuleName();
        }
        else if( property == PROP_REQUIRED_WORK_CONTEXTS )
        {
            return getRequiredWorkContexts();
        }
        else if( property == PROP_RESOURCE_ADAPTER )
        {
            return getResourceAdapter();
        }
        else if( property == PROP_RESOURCE_ADAPTER_VERSION )
        {
            return getResourceAdapterVersion();
        }
        else if( property == PROP_VENDOR_NAME )
        {
            return getVendorName();
        }
        else if( property == PROP_VERSION )
        {
            return getVersion();
        }
        else
        {
            // Properties this class does not declare are left to ModelElement.
            return super.read( property );
        }
    }

    /**
     * Generic write for value properties that have a setter here. Element, list and version
     * properties are not matched and go to the superclass.
     */
    @Override
    public void write( ValueProperty property,
                       final Object value )
    {
        // The refined property is cast back to ValueProperty so the identity checks use the same
        // constants as the setters.
        property = (ValueProperty) property.refine( this );

        if( property == PROP_DESCRIPTION )
        {
            setDescription( (String) value );
        }
        else if( property == PROP_DISPLAY_NAME )
        {
            setDisplayName( (String) value );
        }
        else if( property == PROP_EIS_TYPE )
        {
            setEisType( (String) value );
        }
        else if( property == PROP_ID )
        {
            setId( (String) value );
        }
        else if( property == PROP_METADATA_COMPLETE )
        {
            // The metadata flag accepts either text or a TrueFalse. Anything that is not a String,
            // null included, takes the typed overload.
            if( ! ( value instanceof String ) )
            {
                // A null value reaches the typed setter, which passes null on and clears the flag
                // just as the string path would.
                setMetadataComplete( (TrueFalse) value );
            }
            else
            {
                // String input, including "", uses the text setter, where "" is turned into null
                // and clears the flag.
                setMetadataComplete( (String) value );
            }
        }
        else if( property == PROP_MODULE_NAME )
        {
            setModuleName( (String) value );
        }
        else if( property == PROP_RESOURCE_ADAPTER_VERSION )
        {
            setResourceAdapterVersion( (String) value );
        }
        else if( property == PROP_VENDOR_NAME )
        {
            setVendorName( (String) value );
        }
        else
        {
            // Remaining properties, including version, are handed to ModelElement.write.
            super.write( property, value );
        }
    }
}
