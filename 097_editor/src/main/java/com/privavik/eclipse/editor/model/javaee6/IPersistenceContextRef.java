package com.privavik.eclipse.editor.model.javaee6;

import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;
import com.privavik.eclipse.editor.model.javaee6.part.IResourceGroup;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 * Persistence context reference. Only the ref name is required; unit name, context type and
 * properties may be empty.
 */
@GenerateImpl
@Image( path = "icons/jee/jndi/persistence-context-ref.gif" )
@Label( standard = "persistence context reference" )

public interface IPersistenceContextRef

    extends IIDDescrPart,
            IResourceGroup
    
{

    ModelElementType TYPE = new ModelElementType( IPersistenceContextRef.class );

    // *** PersistenceContextRefName ***

    @XmlBinding( path = "persistence-context-ref-name" )
    @Required
    @Label( standard = "name" )

    ValueProperty PROP_PERSISTENCE_CONTEXT_REF_NAME = new ValueProperty( TYPE, "PersistenceContextRefName" );

    Value<String> getPersistenceContextRefName();
    void setPersistenceContextRefName( String value );

    // *** PersistenceUnitName ***

    @XmlBinding( path = "persistence-unit-name" )
    @Label( standard = "persistence unit name" )

    ValueProperty PROP_PERSISTENCE_UNIT_NAME = new ValueProperty( TYPE, "PersistenceUnitName" );

    /**
     * Same element and property name as in IPersistenceUnitRef. It is optional, so an empty unit
     * name passes validation.
     */
    Value<String> getPersistenceUnitName();
    void setPersistenceUnitName( String value );

    // *** PersistenceContextType ***

    @Type( base = PersistenceContextType.class )
    @Label( standard = "persistence context type" )
    @XmlBinding( path = "persistence-context-type" )

    ValueProperty PROP_PERSISTENCE_CONTEXT_TYPE = new ValueProperty( TYPE, "PersistenceContextType" );

    /**
     * Stored as "Transaction" or "Extended". The String setter takes that raw text rather than the
     * constant name.
     */
    Value<PersistenceContextType> getPersistenceContextType();
    void setPersistenceContextType( String value );
    void setPersistenceContextType( PersistenceContextType value );

    // *** PersistenceProperties ***

    @Type( base = IProperty.class )
    @XmlListBinding( mappings = @XmlListBinding.Mapping( element = "persistence-property", type = IProperty.class ) )

    ListProperty PROP_PERSISTENCE_PROPERTIES = new ListProperty( TYPE, "PersistenceProperties" );

    /**
     * Each persistence-property child element becomes one IProperty. The list may be empty, but
     * each entry needs both a name and a value.
     */
    ModelElementList<IProperty> getPersistenceProperties();

}
