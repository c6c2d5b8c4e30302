/*
 * Backs one EJB relationship role in an ejb-jar model with Sapphire. It holds four text values
 * (description, role name, id, multiplicity) and three child handles (cascade delete, CMR field,
 * role source), each cached in a field that stays null until it is first needed. Getters and
 * setters lock on root() and go through refresh, and the refreshProperty override below is the
 * only code that fills those fields. On a read, refreshProperty takes the raw string from the
 * resource binding, encodes keywords and normalizes it. Setters go the other way, then write and
 * read back. The generic read and write entry points dispatch to these typed accessors.
 */
package com.privavik.eclipse.editor.model.j2ee14.ejb.internal;

import com.privavik.eclipse.editor.model.common.IEmpty;
import com.privavik.eclipse.editor.model.common.ejb.ICMRField;
import com.privavik.eclipse.editor.model.common.ejb.MultiplicityType;
import com.privavik.eclipse.editor.model.j2ee14.ejb.IEJBRelationshipRole;
import com.privavik.eclipse.editor.model.j2ee14.ejb.IRelationshipRoleSource;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.serialization.ValueSerializationService;

public final class EJBRelationshipRole extends ModelElement implements
    IEJBRelationshipRole
{
    /**
     * Child handles and value snapshots. A value field is replaced only when its stored text
     * changes; a handle is built once and then refreshed in place.
     */
    private ModelElementHandle<IEmpty> cascadeDelete;
    private ModelElementHandle<ICMRField> cmrField;
    private Value<String> description;
    private Value<String> ejbRelationshipRoleName;
    private Value<String> id;
    /**
     * Typed as MultiplicityType but filled from the stored string like the text properties; the
     * enum setter below encodes to that string form.
     */
    private Value<MultiplicityType> multiplicity;
    private ModelElementHandle<IRelationshipRoleSource> relationshipRoleSource;
    
    /**
     * Creates a root element with no parent and no parent property, backed only by the resource.
     */
    public EJBRelationshipRole( final Resource resource )
    {
        super( TYPE, null, null, resource );
    }
    
    /**
     * Creates an element nested under parent through parentProperty and backed by resource.
     */
    public EJBRelationshipRole( final IModelParticle parent,
                                final ModelProperty parentProperty,
                                final Resource resource )
    {
        super( TYPE, parent, parentProperty, resource );
    }
    
    /**
     * Lazy creation: refresh with notify true makes refreshProperty build the handle the first
     * time. Holding the root lock keeps two threads from building it twice, and later calls return
     * the cached handle.
     */
    public ModelElementHandle<IEmpty> getCascadeDelete()
    {
        synchronized( root() )
        {
            if( this.cascadeDelete == null )
            {
                refresh( PROP_CASCADE_DELETE, true );
            }
            
            return this.cascadeDelete;
        }
    }
    
    /**
     * Same lazy creation under the root lock as getCascadeDelete; after the first call the same
     * handle object is returned.
     */
    public ModelElementHandle<ICMRField> getCmrField()
    {
        synchronized( root() )
        {
            if( this.cmrField == null )
            {
                refresh( PROP_CMR_FIELD, true );
            }
            
            return this.cmrField;
        }
    }
    
    /**
     * Only the first call reads the binding. Later changes arrive through refreshProperty, which
     * keeps this same instance while the text is unchanged.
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
    
    public void setDescription( String value )
    {
        synchronized( root() )
        {
            // An empty string is treated as no value, so "" and null take the same path to the
            // binding.
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            // The value is put into its stored form (keywords decoded, then normalized) before it
            // is compared with the current text.
            value = PROP_DESCRIPTION.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_DESCRIPTION, ValueNormalizationService.class ) ).normalize( value );
            
            // Forces the cached Value to exist and be current, even if the description was never
            // read, so the comparison below sees what the resource holds now.
            refresh( PROP_DESCRIPTION, true );
            
            // The binding is written only when the text differs. Setting the stored text again, or
            // "" over a null text, writes nothing and fires no event. Because the field is already
            // non-null, the refresh with notify false still rebuilds the Value and notifies
            // listeners if it changed.
            if( ! equal( this.description.getText( false ), value ) )
            {
                resource().binding( PROP_DESCRIPTION ).write( value );
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }
    
    public Value<String> getEjbRelationshipRoleName()
    {
        synchronized( root() )
        {
            if( this.ejbRelationshipRoleName == null )
            {
                refresh( PROP_EJB_RELATIONSHIP_ROLE_NAME, true );
            }
            
            return this.ejbRelationshipRoleName;
        }
    }
    
    /**
     * Same sequence as setDescription: "" becomes null, the value is decoded and normalized, the
     * Value is refreshed, and the binding is written only when the text differs.
     */
    public void setEjbRelationshipRoleName( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_EJB_RELATIONSHIP_ROLE_NAME.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_EJB_RELATIONSHIP_ROLE_NAME, ValueNormalizationService.class ) ).normalize( value );
            
            refresh( PROP_EJB_RELATIONSHIP_ROLE_NAME, true );
            
            if( ! equal( this.ejbRelationshipRoleName.getText( false ), value ) )
            {
                resource().binding( PROP_EJB_RELATIONSHIP_ROLE_NAME ).write( value );
                refresh( PROP_EJB_RELATIONSHIP_ROLE_NAME, false );
            }
        }
    }
    
    /**
     * Lazily built like getDescription; the same instance is returned until the stored id text
     * changes.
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
     * Same empty-to-null, decode, normalize, compare-then-write sequence as setDescription.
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
            value = ( (ValueNormalizationService) service( PROP_ID, ValueNormalizationService.class ) ).normalize( value );
            
            refresh( PROP_ID, true );
            
            if( ! equal( this.id.getText( false ), value ) )
            {
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }
    
    /**
     * Lazily built on first call, like the text getters.
     */
    public Value<MultiplicityType> getMultiplicity()
    {
        synchronized( root() )
        {
            if( this.multiplicity == null )
            {
                refresh( PROP_MULTIPLICITY, true );
            }
            
            return this.multiplicity;
        }
    }
    
    /**
     * Takes the text form. The enum overload encodes to this form and delegates here, so both
     * share the empty-to-null rule and the write-only-on-change check.
     */
    public void setMultiplicity( String value )
    {
        synchronized( root() )
        {
            if( value != null && value.equals( "" ) )
            {
                value = null;
            }
            
            value = PROP_MULTIPLICITY.decodeKeywords( value );
            value = ( (ValueNormalizationService) service( PROP_MULTIPLICITY, ValueNormalizationService.class ) ).normalize( value );
            
            refresh( PROP_MULTIPLICITY, true );
            
            if( ! equal( this.multiplicity.getText( false ), value ) )
            {
                resource().binding( PROP_MULTIPLICITY ).write( value );
                refresh( PROP_MULTIPLICITY, false );
            }
        }
    }
    
    public void setMultiplicity( final MultiplicityType value )
    {
        // A null enum is passed on as a null string, taking the same path as ""; a non-null enum
        // is encoded to text by the property's ValueSerializationService.
        setMultiplicity( value == null ? (String) null : ( (ValueSerializationService) service( PROP_MULTIPLICITY, ValueSerializationService.class ) ).encode( value ) );
    }

    /**
     * Like getCascadeDelete and getCmrField, this returns the handle, not the handle's element.
     */
    public ModelElementHandle<IRelationshipRoleSource> getRelationshipRoleSource()
    {
        synchronized( root() )
        {
            if( this.relationshipRoleSource == null )
            {
                refresh( PROP_RELATIONSHIP_ROLE_SOURCE, true );
            }
            
            return this.relationshipRoleSource;
        }
    }

    /**
     * Every cached field is created or rebuilt here. notify only decides whether a still-null
     * field gets created, so a refresh with notify false on a property that was never read leaves
     * it null and touches nothing.
     */
    @Override
    protected void refreshProperty( ModelProperty property,
                                    final boolean notify )
    {
        synchronized( root() )
        {
            // refine maps the given property to the form that applies to this element, so the
            // identity checks below match this type's constants.
            property = property.refine( this );
            
            if( property == PROP_CASCADE_DELETE )
            {
                // Handles are built once and afterwards refreshed in place rather than replaced,
                // so getCascadeDelete keeps returning the same object.
                if( this.cascadeDelete == null )
                {
                    if( notify )
                    {
                        this.cascadeDelete = new ModelElementHandle( this, PROP_CASCADE_DELETE );
                        this.cascadeDelete.init();
                        refreshPropertyEnablement( PROP_CASCADE_DELETE );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CASCADE_DELETE );

                    // Enablement is refreshed before the handle. This method notifies only when
                    // the handle's refresh returned false and enablement changed; a true result
                    // from the handle suppresses a second event from here.
                    final boolean elementRefreshResult = this.cascadeDelete.refresh();
                    
                    if( ! elementRefreshResult )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_CASCADE_DELETE, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_CMR_FIELD )
            {
                // Same build-once, refresh-in-place handling as the cascade-delete handle.
                if( this.cmrField == null )
                {
                    if( notify )
                    {
                        this.cmrField = new ModelElementHandle( this, PROP_CMR_FIELD );
                        this.cmrField.init();
                        refreshPropertyEnablement( PROP_CMR_FIELD );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CMR_FIELD );

                    final boolean elementRefreshResult = this.cmrField.refresh();
                    
                    if( ! elementRefreshResult )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_CMR_FIELD, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_DESCRIPTION )
            {
                // Unlike a handle, a value field is rebuilt on every refresh once it exists. While
                // it is still null, it is read only when notify is true.
                if( this.description != null || notify )
                {
                    Value<String> oldValue = this.description;
                    
                    // Reads the raw stored string and brings it to model form: keywords encoded,
                    // then normalized by the property's normalization service.
                    String val = resource().binding( PROP_DESCRIPTION ).read();
                    val = PROP_DESCRIPTION.encodeKeywords( val );
                    val = ( (ValueNormalizationService) service( PROP_DESCRIPTION, ValueNormalizationService.class ) ).normalize( val );
                    this.description = new Value( this, PROP_DESCRIPTION, val );
                    this.description.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
                    
                    // No event on first creation; listeners hear only about a Value that already
                    // existed being replaced.
                    if( oldValue != null )
                    {
                        // An equal new Value is dropped in favour of the old instance, so identity
                        // stays stable and the != test means the text really changed. Example:
                        // stored "Foo" again gives no event unless enablement changed; "Foo" to
                        // "Bar" keeps the new instance and notifies.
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
            else if( property == PROP_EJB_RELATIONSHIP_ROLE_NAME )
            {
                // Same read, encode, normalize, compare and notify sequence as for description,
                // applied to the role name.
                if( this.ejbRelationshipRoleName != null || notify )
                {
                    Value<String> oldValue = this.ejbRelationshipRoleName;
                    
                    String val = resource().binding( PROP_EJB_RELATIONSHIP_ROLE_NAME ).read();
                    val = PROP_EJB_RELATIONSHIP_ROLE_NAME.encodeKeywords( val );
                    val = ( (ValueNormalizationService) service( PROP_EJB_RELATIONSHIP_ROLE_NAME, ValueNormalizationService.class ) ).normalize( val );
                    this.ejbRelationshipRoleName = new Value( this, PROP_EJB_RELATIONSHIP_ROLE_NAME, val );
                    this.ejbRelationshipRoleName.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_RELATIONSHIP_ROLE_NAME );
                    
                    if( oldValue != null )
                    {
                        if( this.ejbRelationshipRoleName.equals( oldValue ) )
                        {
                            this.ejbRelationshipRoleName = oldValue;
                        }
                        
                        if( this.ejbRelationshipRoleName != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_EJB_RELATIONSHIP_ROLE_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ID )
            {
                // Same rebuild-and-compare handling as description, for the id.
                if( this.id != null || notify )
                {
                    Value<String> oldValue = this.id;
                    
                    String val = resource().binding( PROP_ID ).read();
                    val = PROP_ID.encodeKeywords( val );
                    val = ( (ValueNormalizationService) service( PROP_ID, ValueNormalizationService.class ) ).normalize( val );
                    this.id = new Value( this, PROP_ID, val );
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
            else if( property == PROP_MULTIPLICITY )
            {
                // Same handling as the text properties; the new Value is built from the normalized
                // string even though its type is MultiplicityType.
                if( this.multiplicity != null || notify )
                {
                    Value<MultiplicityType> oldValue = this.multiplicity;
                    
                    String val = resource().binding( PROP_MULTIPLICITY ).read();
                    val = PROP_MULTIPLICITY.encodeKeywords( val );
                    val = ( (ValueNormalizationService) service( PROP_MULTIPLICITY, ValueNormalizationService.class ) ).normalize( val );
                    this.multiplicity = new Value( this, PROP_MULTIPLICITY, val );
                    this.multiplicity.init();
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MULTIPLICITY );
                    
                    if( oldValue != null )
                    {
                        if( this.multiplicity.equals( oldValue ) )
                        {
                            this.multiplicity = oldValue;
                        }
                        
                        if( this.multiplicity != oldValue || enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_MULTIPLICITY, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_RELATIONSHIP_ROLE_SOURCE )
            {
                // Same build-once, refresh-in-place handling as the other handles.
                if( this.relationshipRoleSource == null )
                {
                    if( notify )
                    {
                        this.relationshipRoleSource = new ModelElementHandle( this, PROP_RELATIONSHIP_ROLE_SOURCE );
                        this.relationshipRoleSource.init();
                        refreshPropertyEnablement( PROP_RELATIONSHIP_ROLE_SOURCE );
                    }
                }
                else
                {
                    final EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_RELATIONSHIP_ROLE_SOURCE );

                    final boolean elementRefreshResult = this.relationshipRoleSource.refresh();
                    
                    if( ! elementRefreshResult )
                    {
                        if( enablementRefreshResult.changed() )
                        {
                            notifyPropertyChangeListeners( PROP_RELATIONSHIP_ROLE_SOURCE, enablementRefreshResult );
                        }
                    }
                }
            }
        }
    }

    @Override
    public Object read( ModelProperty property )
    {
        // Generic getter: each of this type's properties is routed to its typed getter, so reads
        // made here also trigger lazy creation; any other property goes to the superclass.
        property = property.refine( this );
        
        if( property == PROP_CASCADE_DELETE )
        {
            return getCascadeDelete();
        }
        else if( property == PROP_CMR_FIELD )
        {
            return getCmrField();
        }
        else if( property == PROP_DESCRIPTION )
        {
            return getDescription();
        }
        else if( property == PROP_EJB_RELATIONSHIP_ROLE_NAME )
        {
            return getEjbRelationshipRoleName();
        }
        else if( property == PROP_ID )
        {
            return getId();
        }
        else if( property == PROP_MULTIPLICITY )
        {
            return getMultiplicity();
        }
        else if( property == PROP_RELATIONSHIP_ROLE_SOURCE )
        {
            return getRelationshipRoleSource();
        }
        
        return super.read( property );
    }
    
    @Override
    public void write( ValueProperty property, Object value )
    {
        // Generic setter for the four value properties only. The handle properties have no setters
        // and fall through to the superclass, as does any unknown property. Text values are cast
        // to String.
        property = (ValueProperty) property.refine( this );
        
        if( property == PROP_DESCRIPTION )
        {
            setDescription( (String) value );
            return;
        }
        else if( property == PROP_EJB_RELATIONSHIP_ROLE_NAME )
        {
            setEjbRelationshipRoleName( (String) value );
            return;
        }
        else if( property == PROP_ID )
        {
            setId( (String) value );
            return;
        }
        else if( property == PROP_MULTIPLICITY )
        {
            // Multiplicity accepts its text form or the enum. A null value fails the instanceof
            // test and goes to the enum overload, which turns it back into a null string.
            if( value instanceof String )
            {
                setMultiplicity( (String) value );
            }
            else
            {
                setMultiplicity( (MultiplicityType) value );
            }
            return;
        }
        
        super.write( property, value );
    }
}
