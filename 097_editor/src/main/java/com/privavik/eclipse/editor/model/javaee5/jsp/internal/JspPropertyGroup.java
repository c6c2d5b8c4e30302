/*
 * Holds one JSP property group element of an editor model. Each of its properties is cached in a
 * field that is loaded lazily and that reads from and writes through the element's resource
 * bindings. Getters lock on the model root, fill a null cache through a forced refresh and return
 * the cached object. Setters normalize the incoming text, compare it with the cached text, write
 * to the binding only when the two differ, and then refresh again. refreshProperty is where every
 * cache is built from the binding and where change notifications are fired. read and write route
 * generic property access, by property identity, to the typed getters and setters.
 */
package com.privavik.eclipse.editor.model.javaee5.jsp.internal;

import com.privavik.eclipse.editor.model.common.IIcon;
import com.privavik.eclipse.editor.model.common.IPath;
import com.privavik.eclipse.editor.model.common.IUrlPattern;
import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.javaee5.jsp.IJspPropertyGroup;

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
 * The raw Value, ModelElementHandle and ModelElementList constructors used in refreshProperty are
 * why unchecked and rawtypes warnings are suppressed for the class.
 */
@SuppressWarnings({"unused", "unchecked", "rawtypes"})
public final class JspPropertyGroup extends ModelElement
    implements IJspPropertyGroup
{
    // Each simple property has one cached Value. Null means not loaded yet, and an unforced
    // refresh skips a null cache, so a property nobody has asked for is not read from the resource
    // by such a refresh.
    private Value<TrueFalse> deferredSyntaxAllowedAsLiteral;
    private Value<String> description;
    private Value<String> displayName;
    private Value<TrueFalse> elIgnored;
    // Handle for the single child icon element. It is created once by a forced refresh and then
    // refreshed in place, and getIcon hands out the element it holds.
    private ModelElementHandle<IIcon> icon;
    private Value<String> id;
    // These child lists are created once, with the resource's list binding, and are never
    // reassigned. Later refreshes update the same list object, so a caller can keep a reference to
    // a list returned by its getter.
    private ModelElementList<IPath> includeCodas;
    private ModelElementList<IPath> includePreludes;
    private Value<TrueFalse> isXml;
    private Value<String> pageEncoding;
    private Value<TrueFalse> scriptingInvalid;
    private Value<TrueFalse> trimDirectiveWhitespaces;
    private ModelElementList<IUrlPattern> urlPatterns;

    // Creates the element as a child of parent under parentProperty, backed by resource. No
    // property is read here: every cache starts null and is filled on first access.
    public JspPropertyGroup( IModelParticle parent, ModelProperty parentProperty,
                          Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }

    // Creates an element with no parent and no parent property. It reads and writes its properties
    // through the given resource.
    public JspPropertyGroup( Resource resource )
    {
        super( TYPE, null, null, resource );
     }

    // The cached value is returned, and is loaded on the first call through a forced refresh.
    // Holding the lock on root() keeps this check-then-load from interleaving with other getters,
    // setters or refreshes that lock the same root.
    public Value<TrueFalse> getDeferredSyntaxAllowedAsLiteral()
    {
        synchronized( root() )
        {
            // A non-null cache is returned as is. It stays current because later refreshes without
            // force still rebuild an existing cache.
            if( this.deferredSyntaxAllowedAsLiteral == null )
            {
                refresh( PROP_DEFERRED_SYNTAX_ALLOWED_AS_LITERAL, true );
            }

            return this.deferredSyntaxAllowedAsLiteral;
        }
    }

    // Text setter for the property. Normalization, comparison and writing all happen under the
    // root lock, so no other refresh can rebuild the cache between the comparison and the write.
    public void setDeferredSyntaxAllowedAsLiteral( String value )
    {
        synchronized( root() )
        {
            // An empty string is turned into null here, so passing "" clears the property instead
            // of storing empty text.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            // Keywords are decoded before normalization. refreshProperty does the reverse on text
            // read from the binding, encoding keywords and then normalizing, so both sides of the
            // comparison below end up in matching forms.
            value = PROP_DEFERRED_SYNTAX_ALLOWED_AS_LITERAL.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_DEFERRED_SYNTAX_ALLOWED_AS_LITERAL, ValueNormalizationService.class ) ).normalize( value );
            // A forced refresh here makes sure the cache is loaded, so the getText call below
            // never meets a null field. It also means the comparison uses the text currently in
            // the resource.
            refresh( PROP_DEFERRED_SYNTAX_ALLOWED_AS_LITERAL, true );

            // Writing only when the texts differ avoids a resource change, and with it any change
            // notification, when the value is already stored.
            if( ! equal( this.deferredSyntaxAllowedAsLiteral.getText( false ), value ) )
            {
                // After the write, an unforced refresh is enough because the cache already exists.
                // refreshProperty rereads the binding and notifies listeners, since the new value
                // no longer equals the old one.
                resource().binding( PROP_DEFERRED_SYNTAX_ALLOWED_AS_LITERAL ).write( value );
                refresh( PROP_DEFERRED_SYNTAX_ALLOWED_AS_LITERAL, false );
            }
        }
    }

    // Enum overload. The value is encoded through the property's serialization service and passed
    // to the text setter. Null skips the service and is passed on as null, which clears the
    // property.
    public void setDeferredSyntaxAllowedAsLiteral( TrueFalse value )
    {
        setDeferredSyntaxAllowedAsLiteral( value != null ? ( (ValueSerializationService) service( PROP_DEFERRED_SYNTAX_ALLOWED_AS_LITERAL, ValueSerializationService.class ) ).encode( value ) : null );
    }

    // Lazily loaded like the other getters. The returned Value stays the same instance across
    // refreshes that reread equal text.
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

    // Example: setDescription("") while a description is stored. The text becomes null, it differs
    // from the stored text, so the binding receives null and the refresh then notifies listeners
    // of the removal.
    public void setDescription( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            value = PROP_DESCRIPTION.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_DESCRIPTION, ValueNormalizationService.class ) ).normalize( value );
            refresh( PROP_DESCRIPTION, true );

            // The cached description holds normalized text from refreshProperty, and value has
            // been normalized above, so equal wording always compares equal here.
            if( ! equal( this.description.getText( false ), value ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( value );
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }

    // Lazily loaded; a first call with an empty resource still yields a Value object, built from
    // whatever the binding returns.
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

    // Uses the same sequence as the other text setters. The order is load, normalize, compare,
    // write and then refresh, because the comparison needs the cache loaded and both sides in
    // normalized form.
    public void setDisplayName( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            value = PROP_DISPLAY_NAME.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_DISPLAY_NAME, ValueNormalizationService.class ) ).normalize( value );
            refresh( PROP_DISPLAY_NAME, true );

            if( ! equal( this.displayName.getText( false ), value ) )
            {
                resource().binding( PROP_DISPLAY_NAME ).write( value );
                // This reread is what replaces the cached display name and fires the change event.
                // Without it the cache would keep the old text after the write.
                refresh( PROP_DISPLAY_NAME, false );
            }
        }
    }

    // Lazily loaded; the Value is typed to TrueFalse even though it is built from text read from
    // the binding.
    public Value<TrueFalse> getElIgnored()
    {
        synchronized( root() )
        {
            if( this.elIgnored == null )
            {
                refresh( PROP_EL_IGNORED, true );
            }

            return this.elIgnored;
        }
    }

    // Accepts the serialized form directly. write routes String values here, and routes every
    // other value, null included, to the TrueFalse overload below.
    public void setElIgnored( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            value = PROP_EL_IGNORED.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_EL_IGNORED, ValueNormalizationService.class ) ).normalize( value );
            refresh( PROP_EL_IGNORED, true );

            if( ! equal( this.elIgnored.getText( false ), value ) )
            {
                resource().binding( PROP_EL_IGNORED ).write( value );
                refresh( PROP_EL_IGNORED, false );
            }
        }
    }

    // Example: setElIgnored((TrueFalse) null) never calls the serialization service. It passes
    // null to the text setter, which writes null only if some text is currently stored.
    public void setElIgnored( TrueFalse value )
    {
        setElIgnored( value != null ? ( (ValueSerializationService) service( PROP_EL_IGNORED, ValueSerializationService.class ) ).encode( value ) : null );
    }

    // Loads the icon handle on first use and returns the element the handle holds rather than the
    // handle itself. read returns this same element for PROP_ICON.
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

    // Lazily loaded identifier value, built from the binding's text through the same
    // encode-then-normalize path as every other value.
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

    // An identifier given as "" reaches the binding as null. An identifier whose normalized text
    // matches the stored text causes no write and no notification.
    public void setId( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            value = PROP_ID.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_ID, ValueNormalizationService.class ) ).normalize( value );
            refresh( PROP_ID, true );

            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }

    // Returns the live list of codas. On the first call it is created with its list binding, and
    // later refreshes update this same object.
    public ModelElementList<IPath> getIncludeCodas()
    {
        synchronized( root() )
        {
            if( this.includeCodas == null )
            {
                refresh( PROP_INCLUDE_CODAS, true );
            }

            return this.includeCodas;
        }
    }

    // Returns the live list of preludes, created on the first call. A caller may hold on to the
    // list, because refreshes never replace it.
    public ModelElementList<IPath> getIncludePreludes()
    {
        synchronized( root() )
        {
            if( this.includePreludes == null )
            {
                refresh( PROP_INCLUDE_PRELUDES, true );
            }

            return this.includePreludes;
        }
    }

    // The getter is spelled getIsXML while its field is isXml. read maps PROP_IS_XML to this
    // method.
    public Value<TrueFalse> getIsXML()
    {
        synchronized( root() )
        {
            if( this.isXml == null )
            {
                refresh( PROP_IS_XML, true );
            }

            return this.isXml;
        }
    }

    // Same normalize, compare and write sequence as the other text setters. A null value, whether
    // given or produced from "", clears the stored text.
    public void setIsXML( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            value = PROP_IS_XML.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_IS_XML, ValueNormalizationService.class ) ).normalize( value );
            refresh( PROP_IS_XML, true );

            if( ! equal( this.isXml.getText( false ), value ) )
            {
                resource().binding( PROP_IS_XML ).write( value );
                refresh( PROP_IS_XML, false );
            }
        }
    }

    // Encodes a non-null enum through the serialization service for PROP_IS_XML before delegating
    // to the text setter.
    public void setIsXML( TrueFalse value )
    {
        setIsXML( value != null ? ( (ValueSerializationService) service( PROP_IS_XML, ValueSerializationService.class ) ).encode( value ) : null );
    }

    // Lazily loaded. The text is exposed as a Value rather than a plain String.
    public Value<String> getPageEncoding()
    {
        synchronized( root() )
        {
            if( this.pageEncoding == null )
            {
                refresh( PROP_PAGE_ENCODING, true );
            }

            return this.pageEncoding;
        }
    }

    // Example: if the normalized text equals the text already stored, neither the binding write
    // nor the second refresh happens, so listeners see no event.
    public void setPageEncoding( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            value = PROP_PAGE_ENCODING.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_PAGE_ENCODING, ValueNormalizationService.class ) ).normalize( value );
            refresh( PROP_PAGE_ENCODING, true );

            if( ! equal( this.pageEncoding.getText( false ), value ) )
            {
                resource().binding( PROP_PAGE_ENCODING ).write( value );
                refresh( PROP_PAGE_ENCODING, false );
            }
        }
    }

    // Lazily loaded; like the other TrueFalse properties it is rebuilt from binding text on each
    // refresh of a loaded cache.
    public Value<TrueFalse> getScriptingInvalid()
    {
        synchronized( root() )
        {
            if( this.scriptingInvalid == null )
            {
                refresh( PROP_SCRIPTING_INVALID, true );
            }

            return this.scriptingInvalid;
        }
    }

    // Text setter. Passing "" or null clears the property, and passing text equal to the stored
    // text does nothing.
    public void setScriptingInvalid( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            value = PROP_SCRIPTING_INVALID.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_SCRIPTING_INVALID, ValueNormalizationService.class ) ).normalize( value );
            refresh( PROP_SCRIPTING_INVALID, true );

            if( ! equal( this.scriptingInvalid.getText( false ), value ) )
            {
                resource().binding( PROP_SCRIPTING_INVALID ).write( value );
                refresh( PROP_SCRIPTING_INVALID, false );
            }
        }
    }

    // A null enum clears the property. A non-null enum is turned into text by the property's
    // serialization service.
    public void setScriptingInvalid( TrueFalse value )
    {
        setScriptingInvalid( value != null ? ( (ValueSerializationService) service( PROP_SCRIPTING_INVALID, ValueSerializationService.class ) ).encode( value ) : null );
    }

    // Lazily loaded value, filled by a forced refresh on first access under the root lock.
    public Value<TrueFalse> getTrimDirectiveWhitespaces()
    {
        synchronized( root() )
        {
            if( this.trimDirectiveWhitespaces == null )
            {
                refresh( PROP_TRIM_DIRECTIVE_WHITESPACES, true );
            }

            return this.trimDirectiveWhitespaces;
        }
    }

    // Follows the shared sequence: empty text becomes null, keywords are decoded, the text is
    // normalized and compared, and the binding is written only on a difference.
    public void setTrimDirectiveWhitespaces( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }

            value = PROP_TRIM_DIRECTIVE_WHITESPACES.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_TRIM_DIRECTIVE_WHITESPACES, ValueNormalizationService.class ) ).normalize( value );
            refresh( PROP_TRIM_DIRECTIVE_WHITESPACES, true );

            if( ! equal( this.trimDirectiveWhitespaces.getText( false ), value ) )
            {
                resource().binding( PROP_TRIM_DIRECTIVE_WHITESPACES ).write( value );
                refresh( PROP_TRIM_DIRECTIVE_WHITESPACES, false );
            }
        }
    }

    // Enum overload that delegates through the serialization service, or with null, to the text
    // setter.
    public void setTrimDirectiveWhitespaces( TrueFalse value )
    {
        setTrimDirectiveWhitespaces( value != null ? ( (ValueSerializationService) service( PROP_TRIM_DIRECTIVE_WHITESPACES, ValueSerializationService.class ) ).encode( value ) : null );
    }

    // Returns the live URL pattern list, created with its list binding on the first call and
    // refreshed in place afterwards.
    public ModelElementList<IUrlPattern> getUrlPatterns()
    {
        synchronized( root() )
        {
            if( this.urlPatterns == null )
            {
                refresh( PROP_URL_PATTERNS, true );
            }

            return this.urlPatterns;
        }
    }

    // Rebuilds the cache for one property and decides whether to notify listeners. force makes a
    // null cache load. Without force an unloaded property is left alone. A first load never
    // notifies, because there is no earlier value to compare with.
    protected void refreshProperty( ModelProperty property, boolean force )
    {
        synchronized( root() )
        {
            // The property is refined first because every branch below matches it by reference
            // with ==, against the constants for this element.
            property = property.refine( this );

            if( property == PROP_DEFERRED_SYNTAX_ALLOWED_AS_LITERAL )
            {
                // An already loaded value is rebuilt even without force, so that any change made
                // to the resource outside the setters still reaches the cache.
                if( this.deferredSyntaxAllowedAsLiteral != null || force )
                {
                    Value<TrueFalse> oldValue = this.deferredSyntaxAllowedAsLiteral;

                    // The raw text from the binding has its keywords encoded and is then
                    // normalized. This produces the same form that the setter compares against
                    // after decoding and normalizing its input.
                    String val = this.resource().binding( PROP_DEFERRED_SYNTAX_ALLOWED_AS_LITERAL ).read();
                    this.deferredSyntaxAllowedAsLiteral = new Value( this, PROP_DEFERRED_SYNTAX_ALLOWED_AS_LITERAL, ( (ValueNormalizationService) service( PROP_DEFERRED_SYNTAX_ALLOWED_AS_LITERAL, ValueNormalizationService.class ) ).normalize( PROP_DEFERRED_SYNTAX_ALLOWED_AS_LITERAL.encodeKeywords( val ) ) );
                    this.deferredSyntaxAllowedAsLiteral.init();

                    // Enablement is recomputed on every rebuild, so a change in enablement alone
                    // still produces a notification below.
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DEFERRED_SYNTAX_ALLOWED_AS_LITERAL );

                    if( oldValue != null )
                    {
                        // When the rebuilt value equals the old one, the old instance is kept.
                        // Callers that hold the earlier Value then see no identity change, and the
                        // reference test below comes to mean that the content changed.
                        if( this.deferredSyntaxAllowedAsLiteral.equals( oldValue ) )
                        {
                            this.deferredSyntaxAllowedAsLiteral = oldValue;
                        }

                        // Example: rereading unchanged text with unchanged enablement keeps
                        // oldValue and sends nothing. Rereading new text leaves the new instance
                        // in place and notifies once, with the enablement result attached.
                        if( this.deferredSyntaxAllowedAsLiteral != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DEFERRED_SYNTAX_ALLOWED_AS_LITERAL, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_DESCRIPTION )
            {
                if( this.description != null || force )
                {
                    Value<String> oldValue = this.description;

                    String val = this.resource().binding( PROP_DESCRIPTION ).read();
                    this.description = new Value( this, PROP_DESCRIPTION, ( (ValueNormalizationService) service( PROP_DESCRIPTION, ValueNormalizationService.class ) ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    this.description.init();

                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );

                    if( oldValue != null )
                    {
                        if( this.description.equals( oldValue ) )
                        {
                            this.description = oldValue;
                        }

                        if( this.description != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_DISPLAY_NAME )
            {
                if( this.displayName != null || force )
                {
                    Value<String> oldValue = this.displayName;

                    String val = this.resource().binding( PROP_DISPLAY_NAME ).read();
                    this.displayName = new Value( this, PROP_DISPLAY_NAME, ( (ValueNormalizationService) service( PROP_DISPLAY_NAME, ValueNormalizationService.class ) ).normalize( PROP_DISPLAY_NAME.encodeKeywords( val ) ) );
                    this.displayName.init();

                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DISPLAY_NAME );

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
            else if( property == PROP_EL_IGNORED )
            {
                if( this.elIgnored != null || force )
                {
                    Value<TrueFalse> oldValue = this.elIgnored;

                    String val = this.resource().binding( PROP_EL_IGNORED ).read();
                    this.elIgnored = new Value( this, PROP_EL_IGNORED, ( (ValueNormalizationService) service( PROP_EL_IGNORED, ValueNormalizationService.class ) ).normalize( PROP_EL_IGNORED.encodeKeywords( val ) ) );
                    this.elIgnored.init();

                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EL_IGNORED );

                    if( oldValue != null )
                    {
                        if( this.elIgnored.equals( oldValue ) )
                        {
                            this.elIgnored = oldValue;
                        }

                        if( this.elIgnored != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_EL_IGNORED, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ICON )
            {
                // The icon handle is never rebuilt. A forced refresh creates it once. After that,
                // its own refresh reports whether it already notified, and this element notifies
                // only when enablement changed and the handle sent nothing, so listeners do not
                // get two events.
                if( this.icon == null )
                {
                    if( force )
                    {
                        this.icon = new ModelElementHandle( this, PROP_ICON );
                        this.icon.init();
                        refreshPropertyEnablement( PROP_ICON );
                    }
                }
                else
                {
                    // Enablement is checked before the handle refreshes, so its result is ready
                    // for the decision below.
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ICON );

                    boolean notified = this.icon.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_ICON, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_ID )
            {
                if( this.id != null || force )
                {
                    Value<String> oldValue = this.id;

                    // The identifier follows the same rebuild as the other values: read the text,
                    // encode keywords, normalize, wrap and initialize.
                    String val = this.resource().binding( PROP_ID ).read();
                    this.id = new Value( this, PROP_ID, ( (ValueNormalizationService) service( PROP_ID, ValueNormalizationService.class ) ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.id.init();

                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );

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
            else if( property == PROP_INCLUDE_CODAS )
            {
                // List caches follow the icon pattern. They are created on a forced refresh, and
                // afterwards they refresh themselves and report whether they already notified.
                if( this.includeCodas == null )
                {
                    if( force )
                    {
                        this.includeCodas = new ModelElementList( this, PROP_INCLUDE_CODAS );
                        // The list is initialized with the resource's list binding, which it then
                        // uses to read its items.
                        ListBindingImpl binding = resource().binding( PROP_INCLUDE_CODAS );
                        this.includeCodas.init( binding );
                        refreshPropertyEnablement( PROP_INCLUDE_CODAS );
                    }
                }
                else
                {
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_INCLUDE_CODAS );

                    // The list's own refresh returns true when it already fired a notification.
                    // This element adds one only for an enablement change the list did not report.
                    boolean notified = this.includeCodas.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_INCLUDE_CODAS, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_INCLUDE_PRELUDES )
            {
                if( this.includePreludes == null )
                {
                    if( force )
                    {
                        // Created only when forced, so an unforced refresh of an untouched
                        // preludes list leaves the field null.
                        this.includePreludes = new ModelElementList( this, PROP_INCLUDE_PRELUDES );
                        ListBindingImpl binding = resource().binding( PROP_INCLUDE_PRELUDES );
                        this.includePreludes.init( binding );
                        refreshPropertyEnablement( PROP_INCLUDE_PRELUDES );
                    }
                }
                else
                {
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_INCLUDE_PRELUDES );

                    boolean notified = this.includePreludes.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_INCLUDE_PRELUDES, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_IS_XML )
            {
                if( this.isXml != null || force )
                {
                    Value<TrueFalse> oldValue = this.isXml;

                    String val = this.resource().binding( PROP_IS_XML ).read();
                    this.isXml = new Value( this, PROP_IS_XML, ( (ValueNormalizationService) service( PROP_IS_XML, ValueNormalizationService.class ) ).normalize( PROP_IS_XML.encodeKeywords( val ) ) );
                    this.isXml.init();

                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_IS_XML );

                    if( oldValue != null )
                    {
                        if( this.isXml.equals( oldValue ) )
                        {
                            this.isXml = oldValue;
                        }

                        if( this.isXml != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_IS_XML, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_PAGE_ENCODING )
            {
                // A null cache with force false is left unread, so an unforced refresh does not
                // load a property nobody has asked for.
                if( this.pageEncoding != null || force )
                {
                    Value<String> oldValue = this.pageEncoding;

                    String val = this.resource().binding( PROP_PAGE_ENCODING ).read();
                    this.pageEncoding = new Value( this, PROP_PAGE_ENCODING, ( (ValueNormalizationService) service( PROP_PAGE_ENCODING, ValueNormalizationService.class ) ).normalize( PROP_PAGE_ENCODING.encodeKeywords( val ) ) );
                    this.pageEncoding.init();

                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_PAGE_ENCODING );

                    if( oldValue != null )
                    {
                        if( this.pageEncoding.equals( oldValue ) )
                        {
                            this.pageEncoding = oldValue;
                        }

                        if( this.pageEncoding != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_PAGE_ENCODING, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_SCRIPTING_INVALID )
            {
                if( this.scriptingInvalid != null || force )
                {
                    Value<TrueFalse> oldValue = this.scriptingInvalid;

                    String val = this.resource().binding( PROP_SCRIPTING_INVALID ).read();
                    this.scriptingInvalid = new Value( this, PROP_SCRIPTING_INVALID, ( (ValueNormalizationService) service( PROP_SCRIPTING_INVALID, ValueNormalizationService.class ) ).normalize( PROP_SCRIPTING_INVALID.encodeKeywords( val ) ) );
                    this.scriptingInvalid.init();

                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_SCRIPTING_INVALID );

                    if( oldValue != null )
                    {
                        if( this.scriptingInvalid.equals( oldValue ) )
                        {
                            this.scriptingInvalid = oldValue;
                        }

                        if( this.scriptingInvalid != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_SCRIPTING_INVALID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_TRIM_DIRECTIVE_WHITESPACES )
            {
                // Rebuild path for the trim setting; it keeps the old Value instance whenever the
                // reread text gives an equal value.
                if( this.trimDirectiveWhitespaces != null || force )
                {
                    Value<TrueFalse> oldValue = this.trimDirectiveWhitespaces;

                    String val = this.resource().binding( PROP_TRIM_DIRECTIVE_WHITESPACES ).read();
                    this.trimDirectiveWhitespaces = new Value( this, PROP_TRIM_DIRECTIVE_WHITESPACES, ( (ValueNormalizationService) service( PROP_TRIM_DIRECTIVE_WHITESPACES, ValueNormalizationService.class ) ).normalize( PROP_TRIM_DIRECTIVE_WHITESPACES.encodeKeywords( val ) ) );
                    this.trimDirectiveWhitespaces.init();

                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_TRIM_DIRECTIVE_WHITESPACES );

                    if( oldValue != null )
                    {
                        if( this.trimDirectiveWhitespaces.equals( oldValue ) )
                        {
                            this.trimDirectiveWhitespaces = oldValue;
                        }

                        if( this.trimDirectiveWhitespaces != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_TRIM_DIRECTIVE_WHITESPACES, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_URL_PATTERNS )
            {
                if( this.urlPatterns == null )
                {
                    if( force )
                    {
                        // The URL pattern list is built on the first forced refresh and bound to
                        // its list binding before enablement is computed.
                        this.urlPatterns = new ModelElementList( this, PROP_URL_PATTERNS );
                        ListBindingImpl binding = resource().binding( PROP_URL_PATTERNS );
                        this.urlPatterns.init( binding );
                        refreshPropertyEnablement( PROP_URL_PATTERNS );
                    }
                }
                else
                {
                    EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_URL_PATTERNS );

                    boolean notified = this.urlPatterns.refresh();

                    if( ! notified && enablementRefreshResult.changed() )
                    {
                        notifyPropertyChangeListeners( PROP_URL_PATTERNS, enablementRefreshResult );
                    }
                }
            }
        }
    }

    @Override
    public Object read( ModelProperty property )
    {
        // Dispatch is by identity on the refined property. Each listed property is reached through
        // its getter, so a generic read also loads that property's cache. Anything else is passed
        // to the superclass.
        property = property.refine( this );

        if( property == PROP_DEFERRED_SYNTAX_ALLOWED_AS_LITERAL )
        {
            return getDeferredSyntaxAllowedAsLiteral();
        }
        else if( property == PROP_DESCRIPTION )
        {
            return getDescription();
        }
        else if( property == PROP_DISPLAY_NAME )
        {
            return getDisplayName();
        }
        else if( property == PROP_EL_IGNORED )
        {
            return getElIgnored();
        }
        else if( property == PROP_ICON )
        {
            // For the icon the element is returned rather than its handle, matching getIcon.
            return getIcon();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_INCLUDE_CODAS )
        {
            return getIncludeCodas();
        }
        else if( property == PROP_INCLUDE_PRELUDES )
        {
            return getIncludePreludes();
        }
        else if( property == PROP_IS_XML )
        {
            return getIsXML();
        }
        else if( property == PROP_PAGE_ENCODING )
        {
            return getPageEncoding();
        }
        else if( property == PROP_SCRIPTING_INVALID )
        {
            return getScriptingInvalid();
        }
        else if( property == PROP_TRIM_DIRECTIVE_WHITESPACES )
        {
            return getTrimDirectiveWhitespaces();
        }
        else if( property == PROP_URL_PATTERNS )
        {
            return getUrlPatterns();
        }

        // Properties not declared on this element are handled by the superclass.
        return super.read( property );
    }

    @Override
    public void write( ValueProperty property, Object value )
    {
        // Only value properties reach this method, so the icon and the three lists are not matched
        // here. They fall through to the superclass like any unknown property.
        property = (ValueProperty) property.refine( this );

        if( property == PROP_DEFERRED_SYNTAX_ALLOWED_AS_LITERAL )
        {
            // Any value that is not a String, null included, is cast to TrueFalse. A value of some
            // other type makes that cast throw ClassCastException.
            if ( ! ( value instanceof String ) ) setDeferredSyntaxAllowedAsLiteral( (TrueFalse) value );
            else setDeferredSyntaxAllowedAsLiteral( (String) value );
        }
        else if( property == PROP_DESCRIPTION )
        {
            // String-only properties cast directly. Null passes the cast and clears the property
            // through the setter.
            setDescription( (String) value );
        }
        else if( property == PROP_DISPLAY_NAME )
        {
            setDisplayName( (String) value );
        }
        else if( property == PROP_EL_IGNORED )
        {
            if ( ! ( value instanceof String ) ) setElIgnored( (TrueFalse) value );
            else setElIgnored( (String) value );
        }
        else if( property == PROP_ID )
        {
            setId( (String) value );
        }
        else if( property == PROP_IS_XML )
        {
            // Same split as the other TrueFalse properties: text goes to the text setter, and an
            // enum or null goes to the enum overload.
            if ( ! ( value instanceof String ) ) setIsXML( (TrueFalse) value );
            else setIsXML( (String) value );
        }
        else if( property == PROP_PAGE_ENCODING )
        {
            setPageEncoding( (String) value );
        }
        else if( property == PROP_SCRIPTING_INVALID )
        {
            if ( ! ( value instanceof String ) ) setScriptingInvalid( (TrueFalse) value );
            else setScriptingInvalid( (String) value );
        }
        else if( property == PROP_TRIM_DIRECTIVE_WHITESPACES )
        {
            if ( ! ( value instanceof String ) ) setTrimDirectiveWhitespaces( (TrueFalse) value );
            else setTrimDirectiveWhitespaces( (String) value );
        }
        else
        {
            // Everything not matched above, including the icon and list properties, is left to the
            // superclass.
            super.write( property, value );
        }
    }
}
