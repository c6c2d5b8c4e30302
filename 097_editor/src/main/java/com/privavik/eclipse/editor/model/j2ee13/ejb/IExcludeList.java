/*
 * Models an exclude-list element as a list of methods, plus the id and description properties
 * inherited from IIDDescrPart, with the implementation generated by the framework.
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
public interface IExcludeList extends IIDDescrPart, IModelElement
{
    ModelElementType TYPE = new ModelElementType( IExcludeList.class );

    @Type( base = com.privavik.eclipse.editor.model.j2ee14.ejb.IMethod.class )
    @CountConstraint( min = 1 )
    @XmlListBinding
    ( 
        mappings = @XmlListBinding.Mapping( element = "method", type = com.privavik.eclipse.editor.model.j2ee14.ejb.IMethod.class )
    )
    
    ListProperty PROP_METHODS = new ListProperty( TYPE, "Methods" );

    ModelElementList<com.privavik.eclipse.editor.model.j2ee14.ejb.IMethod> getMethods();

}
