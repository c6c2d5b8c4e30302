package com.privavik.eclipse.editor.model.javaee6.ejb;

import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;
import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 * Model of the <relationship-role-source> descriptor element; its properties are the ones its generated
 * implementation RelationshipRoleSource reads and writes.
 */
@GenerateImpl
@Label( standard = "relationship role source" )
public interface IRelationshipRoleSource extends IModelElement, IIDDescrPart
{
    ModelElementType TYPE = new ModelElementType( IRelationshipRoleSource.class );

    @XmlBinding( path = "description" )
    ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description" );

    @XmlBinding( path = "ejb-name" )
    ValueProperty PROP_EJB_NAME = new ValueProperty( TYPE, "EjbName" );

    @XmlBinding( path = "@id" )
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id" );

    Value<String> getDescription();
    void setDescription( String newValue );
    Value<String> getEjbName();
    void setEjbName( String newValue );
    Value<String> getId();
    void setId( String newValue );

}
