/*
 * Backs one relationship role of an EJB deployment model with properties that are loaded lazily
 * from an underlying resource binding and written back to it. Each getter fills its field on first
 * use by calling refresh, which relies on reaching refreshProperty below to build the field.
 * Setters clean the incoming text, reload the current value, write to the binding only when the
 * text differs, and then refresh again so listeners hear of the change. Text properties are
 * rebuilt as Value objects from the binding's raw text, while child properties are held as element
 * handles that refresh themselves. The generic read and write methods route a refined property to
 * the matching getter or setter, and all field access runs under the model root's lock.
 */
package com.privavik.eclipse.editor.model.javaee6.ejb.internal;

import com.privavik.eclipse.editor.model.common.IEmpty;
import com.privavik.eclipse.editor.model.common.ejb.ICMRField;
import com.privavik.eclipse.editor.model.common.ejb.MultiplicityType;
import com.privavik.eclipse.editor.model.javaee6.ejb.IEJBRelationshipRole;
import com.privavik.eclipse.editor.model.javaee6.ejb.IRelationshipRoleSource;

import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.ValueProperty;

/**
 * Element with three child element handles and four text-backed values, all null until first
 * requested.
 */
@SuppressWarnings("all")
public final class EJBRelationshipRole extends org.eclipse.sapphire.modeling.ModelElement implements IEJBRelationshipRole {

    /**
     * Null means not loaded yet; refreshProperty creates a field only when called with
     * broadcastChangeEvents true, so a non-broadcast refresh issued before any getter leaves it
     * null.
     */
    private org.eclipse.sapphire.modeling.ModelElementHandle<IEmpty> cascadeDelete;
    private org.eclipse.sapphire.modeling.ModelElementHandle<ICMRField> cmrField;
    private org.eclipse.sapphire.modeling.Value<java.lang.String> description;
    private org.eclipse.sapphire.modeling.Value<java.lang.String> ejbRelationshipRoleName;
    private org.eclipse.sapphire.modeling.Value<java.lang.String> id;
    private org.eclipse.sapphire.modeling.Value<com.privavik.eclipse.editor.model.common.ejb.MultiplicityType> multiplicity;
    private org.eclipse.sapphire.modeling.ModelElementHandle<IRelationshipRoleSource> relationshipRoleSource;

    /**
     * Used for an element nested under a parent through the given parent property.
     */
    public EJBRelationshipRole( final org.eclipse.sapphire.modeling.IModelParticle parent,
                                final org.eclipse.sapphire.modeling.ModelProperty parentProperty,
                                final org.eclipse.sapphire.modeling.Resource resource ) {
        super( TYPE, parent, parentProperty, resource );
    }

    public EJBRelationshipRole( final org.eclipse.sapphire.modeling.Resource resource ) {
        // Used for a root element, with no parent and no parent property.
        super( TYPE, null, null, resource );
    }

    /**
     * Gets the Cascade Delete property handle for this element.
     */
    public org.eclipse.sapphire.modeling.ModelElementHandle<IEmpty> getCascadeDelete() {
        // Locking on the model root serializes this lazy load with refreshes and writes made
        // elsewhere in the same model tree.
        synchronized( root() ) {
            if( this.cascadeDelete == null ) {
                // After this call the field is set, so every later call returns the same handle
                // without reloading.
                refresh( PROP_CASCADE_DELETE, true );
            }
            return this.cascadeDelete;
        }
    }

    /**
     * Gets the Cmr Field property handle for this element.
     */
    public org.eclipse.sapphire.modeling.ModelElementHandle<ICMRField> getCmrField() {
        synchronized( root() ) {
            if( this.cmrField == null ) {
                refresh( PROP_CMR_FIELD, true );
            }
            return this.cmrField;
        }
    }

    /**
     * Gets the Description property value for this element.
     */
    public org.eclipse.sapphire.modeling.Value<java.lang.String> getDescription() {
        synchronized( root() ) {
            if( this.description == null ) {
                refresh( PROP_DESCRIPTION, true );
            }
            return this.description;
        }
    }

    /**
     * Sets the Description property value for this element.
     */
    public void setDescription( java.lang.String value ) {
        synchronized( root() ) {
            // An empty string counts as no value, so setting "" clears the property exactly as
            // null does.
            if( value != null && value.equals( "" ) ) {
                value = null;
            }
            // Keywords are decoded and the text normalized; refreshProperty encodes keywords and
            // normalizes text read from the binding, so both sides of the comparison below are in
            // the same form.
            value = PROP_DESCRIPTION.decodeKeywords( value );
            value = service( PROP_DESCRIPTION, org.eclipse.sapphire.modeling.ValueNormalizationService.class ).normalize( value );
            // Loads or reloads the current value before comparing, so the first set also compares
            // against what the resource already holds.
            refresh( PROP_DESCRIPTION, true );
            // Writes only on a real change: with stored text "A", setting "A" writes nothing and
            // sends no event, while setting null writes null and refreshes.
            if( ! equal( this.description.getText( false ), value ) ) {
                resource().binding( PROP_DESCRIPTION ).write( value );
                // False is enough here because the field is already set, so the description branch
                // of refreshProperty re-reads the binding and, finding an old value, notifies
                // listeners.
                refresh( PROP_DESCRIPTION, false );
            }
        }
    }

    /**
     * Gets the Ejb Relationship Role Name property value for this element.
     */
    public org.eclipse.sapphire.modeling.Value<java.lang.String> getEjbRelationshipRoleName() {
        synchronized( root() ) {
            if( this.ejbRelationshipRoleName == null ) {
                refresh( PROP_EJB_RELATIONSHIP_ROLE_NAME, true );
            }
            return this.ejbRelationshipRoleName;
        }
    }

    /**
     * Sets the Ejb Relationship Role Name property value for this element.
     */
    public void setEjbRelationshipRoleName( java.lang.String value ) {
        // Same clean, compare, write and refresh steps as setDescription; this is the name that
        // EJBRelationshipRoleNameValidator compares between the roles of a relation.
        synchronized( root() ) {
            if( value != null && value.equals( "" ) ) {
                value = null;
            }
            value = PROP_EJB_RELATIONSHIP_ROLE_NAME.decodeKeywords( value );
            value = service( PROP_EJB_RELATIONSHIP_ROLE_NAME, org.eclipse.sapphire.modeling.ValueNormalizationService.class ).normalize( value );
            refresh( PROP_EJB_RELATIONSHIP_ROLE_NAME, true );
            if( ! equal( this.ejbRelationshipRoleName.getText( false ), value ) ) {
                resource().binding( PROP_EJB_RELATIONSHIP_ROLE_NAME ).write( value );
                refresh( PROP_EJB_RELATIONSHIP_ROLE_NAME, false );
            }
        }
    }

    /**
     * Gets the Id property value for this element.
     */
    public org.eclipse.sapphire.modeling.Value<java.lang.String> getId() {
        synchronized( root() ) {
            if( this.id == null ) {
                refresh( PROP_ID, true );
            }
            return this.id;
        }
    }

    /**
     * Sets the Id property value for this element.
     */
    public void setId( java.lang.String value ) {
        // Same clean, compare, write and refresh steps as setDescription.
        synchronized( root() ) {
            if( value != null && value.equals( "" ) ) {
                value = null;
            }
            value = PROP_ID.decodeKeywords( value );
            value = service( PROP_ID, org.eclipse.sapphire.modeling.ValueNormalizationService.class ).normalize( value );
            refresh( PROP_ID, true );
            if( ! equal( this.id.getText( false ), value ) ) {
                resource().binding( PROP_ID ).write( value );
                refresh( PROP_ID, false );
            }
        }
    }

    /**
     * Gets the Multiplicity property value for this element.
     */
    public org.eclipse.sapphire.modeling.Value<com.privavik.eclipse.editor.model.common.ejb.MultiplicityType> getMultiplicity() {
        synchronized( root() ) {
            if( this.multiplicity == null ) {
                refresh( PROP_MULTIPLICITY, true );
            }
            return this.multiplicity;
        }
    }

    /**
     * Sets the Multiplicity property value for this element.
     */
    public void setMultiplicity( java.lang.String value ) {
        // Takes multiplicity in its text form; the MultiplicityType overload below converts to
        // this form first and then calls this method.
        synchronized( root() ) {
            if( value != null && value.equals( "" ) ) {
                value = null;
            }
            value = PROP_MULTIPLICITY.decodeKeywords( value );
            value = service( PROP_MULTIPLICITY, org.eclipse.sapphire.modeling.ValueNormalizationService.class ).normalize( value );
            refresh( PROP_MULTIPLICITY, true );
            if( ! equal( this.multiplicity.getText( false ), value ) ) {
                resource().binding( PROP_MULTIPLICITY ).write( value );
                refresh( PROP_MULTIPLICITY, false );
            }
        }
    }

    /**
     * Sets the Multiplicity property value for this element.
     */
    public void setMultiplicity( final com.privavik.eclipse.editor.model.common.ejb.MultiplicityType value ) {
        // Encodes the enum through the property's serialization service; null skips encoding, so
        // passing a null MultiplicityType clears the value just as "" does.
        setMultiplicity( value != null ? service( PROP_MULTIPLICITY, org.eclipse.sapphire.modeling.serialization.ValueSerializationService.class ).encode( value ) : null );
    }

    /**
     * Gets the Relationship Role Source property handle for this element.
     */
    public IRelationshipRoleSource getRelationshipRoleSource() {
        synchronized( root() ) {
            if( this.relationshipRoleSource == null ) {
                refresh( PROP_RELATIONSHIP_ROLE_SOURCE, true );
            }
            // Unlike the other handle getters, this returns the element held by the handle, not
            // the handle itself.
            return this.relationshipRoleSource.element();
        }
    }

    /**
     * @see org.eclipse.sapphire.modeling.ModelElement#refreshProperty(org.eclipse.sapphire.modeling.ModelProperty, boolean)
     */
    @SuppressWarnings("unused")
    protected void refreshProperty( ModelProperty property, boolean broadcastChangeEvents ) {
        synchronized( root() ) {
            // Refining against this element yields the property instance that the identity checks
            // below compare with the PROP_ constants.
            property = property.refine( this );

            if( property == PROP_CASCADE_DELETE ) {
                // Handle branch: the handle is created once, and only on a broadcasting refresh; a
                // non-broadcast refresh before first access does nothing.
                if( this.cascadeDelete == null ) {
                    if( broadcastChangeEvents ) {
                        this.cascadeDelete = new org.eclipse.sapphire.modeling.ModelElementHandle<IEmpty>( this, PROP_CASCADE_DELETE );
                        this.cascadeDelete.init();
                        // The enablement result is ignored on creation because there is no earlier
                        // state to compare it with.
                        refreshPropertyEnablement( PROP_CASCADE_DELETE );
                    }
                }
                else {
                    final org.eclipse.sapphire.modeling.ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CASCADE_DELETE );
                    // The handle's own refresh reports whether it has already notified listeners.
                    boolean notified = this.cascadeDelete.refresh();
                    // A separate event goes out only for an enablement change that the handle did
                    // not already report, so listeners are not told twice.
                    if( ! notified && enablementRefreshResult.changed() ) {
                        notifyPropertyChangeListeners( PROP_CASCADE_DELETE, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_CMR_FIELD ) {
                if( this.cmrField == null ) {
                    if( broadcastChangeEvents ) {
                        this.cmrField = new org.eclipse.sapphire.modeling.ModelElementHandle<ICMRField>( this, PROP_CMR_FIELD );
                        this.cmrField.init();
                        refreshPropertyEnablement( PROP_CMR_FIELD );
                    }
                }
                else {
                    final org.eclipse.sapphire.modeling.ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_CMR_FIELD );
                    boolean notified = this.cmrField.refresh();
                    if( ! notified && enablementRefreshResult.changed() ) {
                        notifyPropertyChangeListeners( PROP_CMR_FIELD, enablementRefreshResult );
                    }
                }
            }
            else if( property == PROP_DESCRIPTION ) {
                // Value branch: skipped only when the value was never loaded and the refresh does
                // not broadcast.
                if( this.description != null || broadcastChangeEvents ) {
                    final org.eclipse.sapphire.modeling.Value<java.lang.String> oldValue = this.description;
                    final java.lang.String val = resource().binding( PROP_DESCRIPTION ).read();
                    // Raw binding text has keywords encoded and is then normalized before
                    // wrapping, the reverse of the decode step in the setter.
                    this.description = new org.eclipse.sapphire.modeling.Value<java.lang.String>( this, PROP_DESCRIPTION, service( PROP_DESCRIPTION, org.eclipse.sapphire.modeling.ValueNormalizationService.class ).normalize( PROP_DESCRIPTION.encodeKeywords( val ) ) );
                    this.description.init();
                    final org.eclipse.sapphire.modeling.ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_DESCRIPTION );
                    // On first load oldValue is null, so no event is sent; listeners hear only of
                    // later changes.
                    if( oldValue != null ) {
                        // An equal new Value is dropped for the old instance, keeping the
                        // reference stable; old "A" re-read as "A" fires only if enablement
                        // changed, while "B" keeps the new instance and fires.
                        if( this.description.equals( oldValue ) ) this.description = oldValue;
                        if( this.description != oldValue || enablementRefreshResult.changed() ) {
                            notifyPropertyChangeListeners( PROP_DESCRIPTION, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_EJB_RELATIONSHIP_ROLE_NAME ) {
                if( this.ejbRelationshipRoleName != null || broadcastChangeEvents ) {
                    final org.eclipse.sapphire.modeling.Value<java.lang.String> oldValue = this.ejbRelationshipRoleName;
                    final java.lang.String val = resource().binding( PROP_EJB_RELATIONSHIP_ROLE_NAME ).read();
                    this.ejbRelationshipRoleName = new org.eclipse.sapphire.modeling.Value<java.lang.String>( this, PROP_EJB_RELATIONSHIP_ROLE_NAME, service( PROP_EJB_RELATIONSHIP_ROLE_NAME, org.eclipse.sapphire.modeling.ValueNormalizationService.class ).normalize( PROP_EJB_RELATIONSHIP_ROLE_NAME.encodeKeywords( val ) ) );
                    this.ejbRelationshipRoleName.init();
                    final org.eclipse.sapphire.modeling.ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_EJB_RELATIONSHIP_ROLE_NAME );
                    if( oldValue != null ) {
                        // Keeping the old instance when equal lets code that compares role-name
                        // Values by reference, as EJBRelationshipRoleNameValidator does, keep
                        // recognising this value after a refresh.
                        if( this.ejbRelationshipRoleName.equals( oldValue ) ) this.ejbRelationshipRoleName = oldValue;
                        if( this.ejbRelationshipRoleName != oldValue || enablementRefreshResult.changed() ) {
                            notifyPropertyChangeListeners( PROP_EJB_RELATIONSHIP_ROLE_NAME, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_ID ) {
                // Same load, reuse-if-equal and notify rules as the description branch.
                if( this.id != null || broadcastChangeEvents ) {
                    final org.eclipse.sapphire.modeling.Value<java.lang.String> oldValue = this.id;
                    final java.lang.String val = resource().binding( PROP_ID ).read();
                    this.id = new org.eclipse.sapphire.modeling.Value<java.lang.String>( this, PROP_ID, service( PROP_ID, org.eclipse.sapphire.modeling.ValueNormalizationService.class ).normalize( PROP_ID.encodeKeywords( val ) ) );
                    this.id.init();
                    final org.eclipse.sapphire.modeling.ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_ID );
                    if( oldValue != null ) {
                        if( this.id.equals( oldValue ) ) this.id = oldValue;
                        if( this.id != oldValue || enablementRefreshResult.changed() ) {
                            notifyPropertyChangeListeners( PROP_ID, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_MULTIPLICITY ) {
                if( this.multiplicity != null || broadcastChangeEvents ) {
                    final org.eclipse.sapphire.modeling.Value<com.privavik.eclipse.editor.model.common.ejb.MultiplicityType> oldValue = this.multiplicity;
                    final java.lang.String val = resource().binding( PROP_MULTIPLICITY ).read();
                    // The Value is typed as MultiplicityType but is built from the same encoded,
                    // normalized binding text as the string properties.
                    this.multiplicity = new org.eclipse.sapphire.modeling.Value<com.privavik.eclipse.editor.model.common.ejb.MultiplicityType>( this, PROP_MULTIPLICITY, service( PROP_MULTIPLICITY, org.eclipse.sapphire.modeling.ValueNormalizationService.class ).normalize( PROP_MULTIPLICITY.encodeKeywords( val ) ) );
                    this.multiplicity.init();
                    final org.eclipse.sapphire.modeling.ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_MULTIPLICITY );
                    if( oldValue != null ) {
                        if( this.multiplicity.equals( oldValue ) ) this.multiplicity = oldValue;
                        if( this.multiplicity != oldValue || enablementRefreshResult.changed() ) {
                            notifyPropertyChangeListeners( PROP_MULTIPLICITY, enablementRefreshResult );
                        }
                    }
                }
            }
            else if( property == PROP_RELATIONSHIP_ROLE_SOURCE ) {
                // Same create-once and enablement rules as the cascade-delete branch.
                if( this.relationshipRoleSource == null ) {
                    if( broadcastChangeEvents ) {
                        this.relationshipRoleSource = new org.eclipse.sapphire.modeling.ModelElementHandle<IRelationshipRoleSource>( this, PROP_RELATIONSHIP_ROLE_SOURCE );
                        this.relationshipRoleSource.init();
                        refreshPropertyEnablement( PROP_RELATIONSHIP_ROLE_SOURCE );
                    }
                }
                else {
                    final org.eclipse.sapphire.modeling.ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement( PROP_RELATIONSHIP_ROLE_SOURCE );
                    boolean notified = this.relationshipRoleSource.refresh();
                    if( ! notified && enablementRefreshResult.changed() ) {
                        notifyPropertyChangeListeners( PROP_RELATIONSHIP_ROLE_SOURCE, enablementRefreshResult );
                    }
                }
            }
        }
    }

    /**
     * Performs a read operation on the given property.
     */
    @Override
    public Object read( org.eclipse.sapphire.modeling.ModelProperty property ) {
        // Refine first so the identity checks match the constants; any property not listed falls
        // through to the superclass.
        property = property.refine( this );
        if( property == PROP_CASCADE_DELETE ) return getCascadeDelete();
        if( property == PROP_CMR_FIELD ) return getCmrField();
        if( property == PROP_DESCRIPTION ) return getDescription();
        if( property == PROP_EJB_RELATIONSHIP_ROLE_NAME ) return getEjbRelationshipRoleName();
        if( property == PROP_ID ) return getId();
        if( property == PROP_MULTIPLICITY ) return getMultiplicity();
        // Returns the child element rather than its handle, matching getRelationshipRoleSource.
        if( property == PROP_RELATIONSHIP_ROLE_SOURCE ) return getRelationshipRoleSource();
        return super.read( property );
    }

    /**
     * Performs a write operation on the given property.
     */
    @Override
    public void write( ValueProperty property, final Object value ) {
        // Only the four text-backed properties are handled here; any other property goes to
        // super.write.
        property = (ValueProperty) property.refine( this );
        if( property == PROP_DESCRIPTION ) {
            // The cast expects a String or null for the text properties.
            setDescription( (String) value );
        }
        else if( property == PROP_EJB_RELATIONSHIP_ROLE_NAME ) {
            setEjbRelationshipRoleName( (String) value );
        }
        else if( property == PROP_ID ) {
            setId( (String) value );
        }
        else if( property == PROP_MULTIPLICITY ) {
            // Null and enum values both take the enum overload, which turns null into a cleared
            // value; a MultiplicityType is encoded to text and then reaches the String setter,
            // while strings go there directly.
            if( ! ( value instanceof String ) ) {
                setMultiplicity( (MultiplicityType) value );
            }
            else {
                setMultiplicity( (String) value );
            }
        }
        else {
            super.write( property, value );
        }
    }

}
