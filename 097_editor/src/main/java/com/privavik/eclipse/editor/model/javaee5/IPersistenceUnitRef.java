/*
 * Models a persistence unit reference with a required reference name and an optional persistence
 * unit name. Each is bound by its annotations to a child XML element and accessed through a Value
 * getter and a String setter on the generated implementation. Remaining properties come from the
 * two extended interfaces.
 */
package com.privavik.eclipse.editor.model.javaee5;

import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;
import com.privavik.eclipse.editor.model.javaee5.part.IResourceGroup;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

@GenerateImpl
@Image( path = "icons/jee/jndi/persistence-unit-ref.gif" )
@Label( standard = "persistence unit reference" )

public interface IPersistenceUnitRef

    extends IResourceGroup,
            IIDDescrPart
    
{

    ModelElementType TYPE = new ModelElementType( IPersistenceUnitRef.class );

    // *** PersistenceUnitRefName ***

    @XmlBinding( path = "persistence-unit-ref-name" )
    @Required
    @Label( standard = "name" )

    ValueProperty PROP_PERSISTENCE_UNIT_REF_NAME = new ValueProperty( TYPE, "PersistenceUnitRefName" );

    Value<String> getPersistenceUnitRefName();
    void setPersistenceUnitRefName( String value );

    // *** PersistenceUnitName ***

    @XmlBinding( path = "persistence-unit-name" )
    @Label( standard = "persistence unit name" )

    ValueProperty PROP_PERSISTENCE_UNIT_NAME = new ValueProperty( TYPE, "PersistenceUnitName" );

    /**
     * Uses the same XML path as in IPersistenceContextRef, but it is a separate property of this
     * element type bound to this element's own child.
     */
    Value<String> getPersistenceUnitName();
    void setPersistenceUnitName( String value );

}
