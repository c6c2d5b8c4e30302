/*
 * Holds an ordered list of interceptor classes, each bound to an interceptor-class child element,
 * with the ID inherited from the common part.
 */
package com.privavik.eclipse.editor.model.javaee5.ejb;

import com.privavik.eclipse.editor.model.common.part.IIDPart;
import com.privavik.eclipse.editor.model.javaee5.IFullyQualifiedClass;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.CountConstraint;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding.Mapping;

@GenerateImpl

public interface IInterceptorOrder

    extends IIDPart, IModelElement
    
{
    ModelElementType TYPE = new ModelElementType( IInterceptorOrder.class );
    
    // *** InterceptorClasses ***
    
    @Type( base = IFullyQualifiedClass.class )
    @CountConstraint( min = 1 )
    @Label( standard = "Interceptor classes order" )
    @XmlListBinding( mappings =
    {
        @Mapping( element = "interceptor-class", type = IFullyQualifiedClass.class )
    } )
    
    ListProperty PROP_INTERCEPTOR_CLASSES = new ListProperty( TYPE, "InterceptorClasses" );
    
    /**
     * List order follows the XML element order, so moving entries reorders the classes written to
     * the file. At least one entry is required, and an empty list is reported by validation.
     */
    ModelElementList<IFullyQualifiedClass> getInterceptorClasses();
}
