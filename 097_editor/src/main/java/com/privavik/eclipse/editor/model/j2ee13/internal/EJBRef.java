/*
 * Keeps the seven properties of an EJB reference (description, ejb link, ejb ref name, ejb ref
 * type, home, id, remote) in sync with a Resource, and guards every access with the root element's
 * lock. Each getter builds its cached value on first use by forcing a refresh through
 * refreshProperty. That method reads raw text from the resource binding, encodes keywords,
 * normalizes it and wraps it in a Value. Each string setter normalizes its input and writes to the
 * binding only when the text differs, then refreshes so listeners hear of the change. The typed
 * setters encode their argument to text and hand it to the string setters, and read and write
 * route generic property access to these accessors.
 */
package com.privavik.eclipse.editor.model.j2ee13.internal;

import com.privavik.eclipse.editor.model.common.EJBRefType;
import com.privavik.eclipse.editor.model.j2ee13.IEJBRef;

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
 * The getters, the string setters and refreshProperty all synchronize on root(), so these calls on
 * any element sharing that root run one at a time.
 */
@SuppressWarnings("restriction")
public final class EJBRef extends ModelElement implements IEJBRef
{
    
    /**
     * Builds an element nested under a parent through the given property; TYPE is handed to the
     * base class as this element's type.
     */
    public EJBRef(IModelParticle parent, ModelProperty property, Resource resource) {
        super(TYPE, parent, property, resource);
    }
    
    /**
     * Builds a top-level element with no parent and no owning property, backed only by the
     * resource.
     */
    public EJBRef(Resource resource) {
        super(TYPE, null, null, resource);
    }
    
    // *** Description ***
    
    private Value<String> description;
    
    /**
     * The first call finds the field null and forces a refresh, which reaches refreshProperty and
     * fills the field; later calls return the same cached object until a refresh replaces it.
     */
    public Value<String> getDescription() {
        synchronized(root()) {
            if(this.description == null) {
                refresh(IEJBRef.PROP_DESCRIPTION, true);
            }

            return this.description;
        }
    }

    /**
     * Turns the text into the same normalized form that refreshProperty stores, compares it with
     * the current text and writes only on a difference.
     */
    public void setDescription(String value) {
        synchronized(root()) {
            // An empty string is treated as unset, so setDescription("") and setDescription(null)
            // both clear the value.
            if(value != null && value.equals("")) value = null;
            value = PROP_DESCRIPTION.decodeKeywords(value);

            // Normalizing here matches the form refreshProperty keeps, so the equality check below
            // compares like with like.
            ValueNormalizationService _normalizer = service(PROP_DESCRIPTION, ValueNormalizationService.class);
            value = _normalizer.normalize(value);
            
            // A forced refresh makes sure the description field is non-null and current before
            // getText is called on it; on a first set before any get, the field would otherwise
            // still be null.
            refresh(PROP_DESCRIPTION, true);
            
            // When the normalized text equals the stored text, nothing is written and no listener
            // is notified, so repeating a set is cheap.
            if(!equal(this.description.getText(false), value)) {
                this.resource().binding(PROP_DESCRIPTION).write(value);
                
                // A non-forced refresh rebuilds the value from what the binding now holds and
                // fires the change notification.
                refresh(PROP_DESCRIPTION, false);
            }
        }    
    }
    
    // *** EjbLink ***
    
    private Value<String> ejbLink;
    
    /**
     * Lazy getter: a null field triggers a forced refresh, after which the cached value is
     * returned.
     */
    public Value<String> getEjbLink() {
        synchronized(root()) {
            if(this.ejbLink == null) {
                refresh(IEJBRef.PROP_EJB_LINK, true);
            }

            return this.ejbLink;
        }
    }

    /**
     * Follows the same order as setDescription: empty to null, decode keywords, normalize, force a
     * refresh, then write only on a text change.
     */
    public void setEjbLink(String value) {
        synchronized(root()) {
            if(value != null && value.equals("")) value = null;
            value = PROP_EJB_LINK.decodeKeywords(value);

            ValueNormalizationService _normalizer = service(PROP_EJB_LINK, ValueNormalizationService.class);
            value = _normalizer.normalize(value);
            
            refresh(PROP_EJB_LINK, true);
            
            // The write is skipped when the text is unchanged, which also suppresses the follow-up
            // refresh and notification.
            if(!equal(this.ejbLink.getText(false), value)) {
                this.resource().binding(PROP_EJB_LINK).write(value);
                
                refresh(PROP_EJB_LINK, false);
            }
        }    
    }
    
    // *** EjbRefName ***
    
    private Value<String> ejbRefName;
    
    /**
     * Lazy getter: a null field triggers a forced refresh, after which the cached value is
     * returned.
     */
    public Value<String> getEjbRefName() {
        synchronized(root()) {
            if(this.ejbRefName == null) {
                refresh(IEJBRef.PROP_EJB_REF_NAME, true);
            }

            return this.ejbRefName;
        }
    }

    /**
     * Follows the same order as the other string setters, so the binding sees the value only after
     * normalization.
     */
    public void setEjbRefName(String value) {
        synchronized(root()) {
            if(value != null && value.equals("")) value = null;
            value = PROP_EJB_REF_NAME.decodeKeywords(value);

            ValueNormalizationService _normalizer = service(PROP_EJB_REF_NAME, ValueNormalizationService.class);
            value = _normalizer.normalize(value);
            
            refresh(PROP_EJB_REF_NAME, true);
            
            // The write is skipped when the text is unchanged, which also suppresses the follow-up
            // refresh and notification.
            if(!equal(this.ejbRefName.getText(false), value)) {
                this.resource().binding(PROP_EJB_REF_NAME).write(value);
                
                refresh(PROP_EJB_REF_NAME, false);
            }
        }    
    }
    
    // *** EjbRefType ***
    
    private Value<EJBRefType> ejbRefType;
    
    /**
     * Returns the type value built from the binding's text; the field stays null until the first
     * call or forced refresh.
     */
    public Value<EJBRefType> getEjbRefType() {
        synchronized(root()) {
            if(this.ejbRefType == null) {
                refresh(IEJBRef.PROP_EJB_REF_TYPE, true);
            }

            return this.ejbRefType;
        }
    }

    /**
     * Takes the type in its text form; the typed overload below converts to text and comes here,
     * so both paths share one write rule.
     */
    public void setEjbRefType(String value) {
        synchronized(root()) {
            if(value != null && value.equals("")) value = null;
            value = PROP_EJB_REF_TYPE.decodeKeywords(value);

            ValueNormalizationService _normalizer = service(PROP_EJB_REF_TYPE, ValueNormalizationService.class);
            value = _normalizer.normalize(value);
            
            refresh(PROP_EJB_REF_TYPE, true);
            
            // The write is skipped when the text is unchanged, which also suppresses the follow-up
            // refresh and notification.
            if(!equal(this.ejbRefType.getText(false), value)) {
                this.resource().binding(PROP_EJB_REF_TYPE).write(value);
                
                refresh(PROP_EJB_REF_TYPE, false);
            }
        }    
    }

    /**
     * A null type becomes null text, which clears the value; a non-null type is encoded by the
     * property's ValueSerializationService.
     */
    public void setEjbRefType(EJBRefType value)
    {
        final String text
            = ( value == null 
                    ? null 
                    : service( PROP_EJB_REF_TYPE, ValueSerializationService.class ).encode( value) );
        
        // Routing through the string setter gives the typed path the same locking, normalization
        // and change check.
        setEjbRefType( text );
    }
    
    // *** Home ***
    
    private ReferenceValue<JavaTypeName,JavaType> home;
    
    /**
     * Returns the cached reference value for the home type name, built on first access.
     */
    public ReferenceValue<JavaTypeName,JavaType> getHome() {
        synchronized(root()) {
            if(this.home == null) {
                refresh(IEJBRef.PROP_HOME, true);
            }

            return this.home;
        }
    }

    /**
     * Accepts the type name as text; the JavaTypeName overload below encodes and delegates here.
     */
    public void setHome(String value) {
        synchronized(root()) {
            if(value != null && value.equals("")) value = null;
            value = PROP_HOME.decodeKeywords(value);

            ValueNormalizationService _normalizer = service(PROP_HOME, ValueNormalizationService.class);
            value = _normalizer.normalize(value);
            
            refresh(PROP_HOME, true);
            
            // The write is skipped when the text is unchanged, which also suppresses the follow-up
            // refresh and notification.
            if(!equal(this.home.getText(false), value)) {
                this.resource().binding(PROP_HOME).write(value);
                
                refresh(PROP_HOME, false);
            }
        }    
    }

    /**
     * A null name clears the value; otherwise the property's serialization service turns the name
     * into text before the string setter runs.
     */
    public void setHome(JavaTypeName value)
    {
        final String text
            = ( value == null 
                    ? null 
                    : service( PROP_HOME, ValueSerializationService.class ).encode( value) );
        
        setHome( text );
    }
    
    // *** Id ***
    
    private Value<String> id;
    
    /**
     * Lazy getter: a null field triggers a forced refresh, after which the cached value is
     * returned.
     */
    public Value<String> getId() {
        synchronized(root()) {
            if(this.id == null) {
                refresh(IEJBRef.PROP_ID, true);
            }

            return this.id;
        }
    }

    /**
     * Follows the same order as the other string setters: empty to null, decode keywords,
     * normalize, compare, then write.
     */
    public void setId(String value) {
        synchronized(root()) {
            if(value != null && value.equals("")) value = null;
            value = PROP_ID.decodeKeywords(value);

            ValueNormalizationService _normalizer = service(PROP_ID, ValueNormalizationService.class);
            value = _normalizer.normalize(value);
            
            refresh(PROP_ID, true);
            
            // The write is skipped when the text is unchanged, which also suppresses the follow-up
            // refresh and notification.
            if(!equal(this.id.getText(false), value)) {
                this.resource().binding(PROP_ID).write(value);
                
                refresh(PROP_ID, false);
            }
        }    
    }
    
    // *** Remote ***
    
    private ReferenceValue<JavaTypeName,JavaType> remote;
    
    /**
     * Returns the cached reference value for the remote type name, built on first access.
     */
    public ReferenceValue<JavaTypeName,JavaType> getRemote() {
        synchronized(root()) {
            if(this.remote == null) {
                refresh(IEJBRef.PROP_REMOTE, true);
            }

            return this.remote;
        }
    }

    /**
     * Accepts the type name as text; the JavaTypeName overload below encodes and delegates here.
     */
    public void setRemote(String value) {
        synchronized(root()) {
            if(value != null && value.equals("")) value = null;
            value = PROP_REMOTE.decodeKeywords(value);

            ValueNormalizationService _normalizer = service(PROP_REMOTE, ValueNormalizationService.class);
            value = _normalizer.normalize(value);
            
            refresh(PROP_REMOTE, true);
            
            // The write is skipped when the text is unchanged, which also suppresses the follow-up
            // refresh and notification.
            if(!equal(this.remote.getText(false), value)) {
                this.resource().binding(PROP_REMOTE).write(value);
                
                refresh(PROP_REMOTE, false);
            }
        }    
    }

    /**
     * A null name clears the value; otherwise the property's serialization service turns the name
     * into text before the string setter runs.
     */
    public void setRemote(JavaTypeName value)
    {
        final String text
            = ( value == null 
                    ? null 
                    : service( PROP_REMOTE, ValueSerializationService.class ).encode( value) );
        
        setRemote( text );
    }
    
    
    // *** Property Initialization ***
    
    protected void refreshProperty(final ModelProperty property, final boolean force) {
        // Rebuilds the cached value of one property from the binding and notifies listeners when
        // its content or enablement changed.
        synchronized(root()) {
            // The property is refined for this element, and every branch below compares by
            // identity against the PROP constants.
            ModelProperty refinedProperty = property.refine(this);
            
            if(refinedProperty == PROP_DESCRIPTION) {
                // When the refresh is not forced, only values already built are rebuilt, so
                // properties that were never read stay null and lazy.
                if(this.description != null || force) {
                    final Value<String> oldValue = this.description;
                    
                    // The stored form is the raw binding text after encodeKeywords and then
                    // normalization, the reverse of the setters' decodeKeywords step.
                    String val = this.resource().binding(PROP_DESCRIPTION).read();
                    
                    this.description = new Value<String>(this, PROP_DESCRIPTION,
                        this.service(PROP_DESCRIPTION, ValueNormalizationService.class).normalize(PROP_DESCRIPTION.encodeKeywords(val)));
                    
                    this.description.init();
                    // The enablement result is checked even when the text is the same, so a pure
                    // enablement change still reaches listeners.
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_DESCRIPTION);
                    
                    // A null old value means this is the first build, and no notification is sent
                    // for it.
                    if(oldValue != null) {
                        // When the new value equals the old one, the old object is kept, so
                        // callers holding it stay current and the identity test below reports no
                        // change.
                        if(this.description.equals(oldValue)) this.description = oldValue;
                        // Listeners are notified if the value object was replaced, meaning its
                        // content differed, or if enablement changed; for example, unchanged text
                        // with a flipped enablement still notifies.
                        if((this.description != oldValue) || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_DESCRIPTION, enablementRefreshResult);
                        }
                    }
                }
            }
            else if(refinedProperty == PROP_EJB_LINK) {
                // Same rebuild rule as description: skipped for an unbuilt value unless forced.
                if(this.ejbLink != null || force) {
                    final Value<String> oldValue = this.ejbLink;
                    
                    String val = this.resource().binding(PROP_EJB_LINK).read();
                    
                    this.ejbLink = new Value<String>(this, PROP_EJB_LINK,
                        this.service(PROP_EJB_LINK, ValueNormalizationService.class).normalize(PROP_EJB_LINK.encodeKeywords(val)));
                    
                    this.ejbLink.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_EJB_LINK);
                    
                    if(oldValue != null) {
                        // An equal rebuilt value is swapped back for the old object so that no
                        // change is reported.
                        if(this.ejbLink.equals(oldValue)) this.ejbLink = oldValue;
                        if((this.ejbLink != oldValue) || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_EJB_LINK, enablementRefreshResult);
                        }
                    }
                }
            }
            else if(refinedProperty == PROP_EJB_REF_NAME) {
                // Same rebuild rule as description: skipped for an unbuilt value unless forced.
                if(this.ejbRefName != null || force) {
                    final Value<String> oldValue = this.ejbRefName;
                    
                    String val = this.resource().binding(PROP_EJB_REF_NAME).read();
                    
                    this.ejbRefName = new Value<String>(this, PROP_EJB_REF_NAME,
                        this.service(PROP_EJB_REF_NAME, ValueNormalizationService.class).normalize(PROP_EJB_REF_NAME.encodeKeywords(val)));
                    
                    this.ejbRefName.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_EJB_REF_NAME);
                    
                    if(oldValue != null) {
                        // An equal rebuilt value is swapped back for the old object so that no
                        // change is reported.
                        if(this.ejbRefName.equals(oldValue)) this.ejbRefName = oldValue;
                        if((this.ejbRefName != oldValue) || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_EJB_REF_NAME, enablementRefreshResult);
                        }
                    }
                }
            }
            else if(refinedProperty == PROP_EJB_REF_TYPE) {
                if(this.ejbRefType != null || force) {
                    final Value<EJBRefType> oldValue = this.ejbRefType;
                    
                    String val = this.resource().binding(PROP_EJB_REF_TYPE).read();
                    
                    // The binding text is wrapped in a Value of EJBRefType.
                    this.ejbRefType = new Value<EJBRefType>(this, PROP_EJB_REF_TYPE,
                        this.service(PROP_EJB_REF_TYPE, ValueNormalizationService.class).normalize(PROP_EJB_REF_TYPE.encodeKeywords(val)));
                    
                    this.ejbRefType.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_EJB_REF_TYPE);
                    
                    if(oldValue != null) {
                        // An equal rebuilt value is swapped back for the old object so that no
                        // change is reported.
                        if(this.ejbRefType.equals(oldValue)) this.ejbRefType = oldValue;
                        if((this.ejbRefType != oldValue) || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_EJB_REF_TYPE, enablementRefreshResult);
                        }
                    }
                }
            }
            else if(refinedProperty == PROP_HOME) {
                if(this.home != null || force) {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.home;
                    
                    String val = this.resource().binding(PROP_HOME).read();
                    
                    // The home text is wrapped in a ReferenceValue that carries both the type name
                    // and the JavaType it refers to.
                    this.home = new ReferenceValue<JavaTypeName,JavaType>(this, PROP_HOME,
                        this.service(PROP_HOME, ValueNormalizationService.class).normalize(PROP_HOME.encodeKeywords(val)));
                    
                    this.home.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_HOME);
                    
                    if(oldValue != null) {
                        // An equal rebuilt value is swapped back for the old object so that no
                        // change is reported.
                        if(this.home.equals(oldValue)) this.home = oldValue;
                        if((this.home != oldValue) || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_HOME, enablementRefreshResult);
                        }
                    }
                }
            }
            else if(refinedProperty == PROP_ID) {
                // Same rebuild rule as description: skipped for an unbuilt value unless forced.
                if(this.id != null || force) {
                    final Value<String> oldValue = this.id;
                    
                    String val = this.resource().binding(PROP_ID).read();
                    
                    this.id = new Value<String>(this, PROP_ID,
                        this.service(PROP_ID, ValueNormalizationService.class).normalize(PROP_ID.encodeKeywords(val)));
                    
                    this.id.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ID);
                    
                    if(oldValue != null) {
                        // An equal rebuilt value is swapped back for the old object so that no
                        // change is reported.
                        if(this.id.equals(oldValue)) this.id = oldValue;
                        if((this.id != oldValue) || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_ID, enablementRefreshResult);
                        }
                    }
                }
            }
            else if(refinedProperty == PROP_REMOTE) {
                if(this.remote != null || force) {
                    final ReferenceValue<JavaTypeName,JavaType> oldValue = this.remote;
                    
                    String val = this.resource().binding(PROP_REMOTE).read();
                    
                    // The remote text is wrapped in a ReferenceValue, just as home is.
                    this.remote = new ReferenceValue<JavaTypeName,JavaType>(this, PROP_REMOTE,
                        this.service(PROP_REMOTE, ValueNormalizationService.class).normalize(PROP_REMOTE.encodeKeywords(val)));
                    
                    this.remote.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_REMOTE);
                    
                    if(oldValue != null) {
                        // An equal rebuilt value is swapped back for the old object so that no
                        // change is reported.
                        if(this.remote.equals(oldValue)) this.remote = oldValue;
                        if((this.remote != oldValue) || enablementRefreshResult.changed()) {
                            notifyPropertyChangeListeners(PROP_REMOTE, enablementRefreshResult);
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public Object read(ModelProperty property) {
        // Generic reads go through the lazy getters, so they share the same caching; properties
        // this class does not declare fall to the base class.
        ModelProperty refinedProperty = property.refine(this);
        
        if(refinedProperty == PROP_DESCRIPTION) {
            return this.getDescription();
        }
        else if(refinedProperty == PROP_EJB_LINK) {
            return this.getEjbLink();
        }
        else if(refinedProperty == PROP_EJB_REF_NAME) {
            return this.getEjbRefName();
        }
        else if(refinedProperty == PROP_EJB_REF_TYPE) {
            return this.getEjbRefType();
        }
        else if(refinedProperty == PROP_HOME) {
            return this.getHome();
        }
        else if(refinedProperty == PROP_ID) {
            return this.getId();
        }
        else if(refinedProperty == PROP_REMOTE) {
            return this.getRemote();
        }
        else {
            return super.read(refinedProperty);
        }
    }
    
    @Override
    public void write(ValueProperty property, Object value) {
        // The property is refined and then compared by identity, and each match calls the matching
        // setter and returns at once.
        ValueProperty refinedProperty = (ValueProperty) property.refine(this);
        
        if(refinedProperty == PROP_DESCRIPTION) {
            this.setDescription((String) value);
            return;
        }
        if(refinedProperty == PROP_EJB_LINK) {
            this.setEjbLink((String) value);
            return;
        }
        if(refinedProperty == PROP_EJB_REF_NAME) {
            this.setEjbRefName((String) value);
            return;
        }
        if(refinedProperty == PROP_EJB_REF_TYPE) {
            // A value that is not a String, null included, goes to the typed setter; a null there
            // becomes null text and clears the type.
            if(!( value instanceof String ) )
            {
                this.setEjbRefType( (EJBRefType) value );
            }
            else
            {
                this.setEjbRefType( (String) value );
            }
            return;
        }
        if(refinedProperty == PROP_HOME) {
            // A value that is not a String, null included, is cast to JavaTypeName; a null name
            // clears home through the typed setter.
            if( !( value instanceof String ) )
            {
                this.setHome( ( JavaTypeName ) value );
            }
            else
            {
                this.setHome( ( String ) value );
            }
            return;
        }
        if(refinedProperty == PROP_ID) {
            this.setId((String) value);
            return;
        }
        if(refinedProperty == PROP_REMOTE) {
            // As with home, a non-String value is cast to JavaTypeName and encoded, and a String
            // value goes straight to the text setter.
            if( !( value instanceof String ) )
            {
                this.setRemote( ( JavaTypeName ) value);
            }
            else
            {
                this.setRemote( ( String ) value);
            }
            return;
        }
        // Properties not matched above are left to the base class's write.
        super.write(refinedProperty, value);
    }            
}
