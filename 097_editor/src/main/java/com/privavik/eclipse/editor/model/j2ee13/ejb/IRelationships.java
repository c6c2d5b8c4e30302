/*
 * Models the relationships element as a list of ejb-relation children plus id and description,
 * with the implementation generated from the annotations.
 */
package com.privavik.eclipse.editor.model.j2ee13.ejb;

import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.CountConstraint;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

@GenerateImpl
public interface IRelationships extends IIDDescrPart, IModelElement
{
    ModelElementType TYPE = new ModelElementType( IRelationships.class );

    @Type( base = IEJBRelation.class )
    @CountConstraint( min = 1 )
    
    @XmlListBinding
    ( 
        mappings = @XmlListBinding.Mapping( element = "ejb-relation", type = IEJBRelation.class )
    )
    
    ListProperty PROP_EJB_RELATIONSHIPS = new ListProperty( TYPE, "EjbRelationships" );
    
    ModelElementList<IEJBRelation> getEjbRelationships();    
}
