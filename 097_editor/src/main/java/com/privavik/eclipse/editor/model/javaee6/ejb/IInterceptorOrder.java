/*
 * Models the interceptor-order child of an interceptor binding: an ordered list of interceptor
 * classes that must hold at least one entry.
 */
package com.privavik.eclipse.editor.model.javaee6.ejb;

import com.privavik.eclipse.editor.model.common.part.IIDPart;
import com.privavik.eclipse.editor.model.javaee6.IFullyQualifiedClass;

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
	/**
	 * Set before PROP_INTERCEPTOR_CLASSES is built, since that constant registers against it.
	 */
	ModelElementType TYPE = new ModelElementType( IInterceptorOrder.class );
	
    // *** InterceptorClasses ***

    @Type( base = IFullyQualifiedClass.class )
    @CountConstraint( min = 1 )
    @Label( standard = "Interceptor classes order" )
    @XmlListBinding
    ( 
        mappings = 
        {
            @Mapping( element = "interceptor-class", type = IFullyQualifiedClass.class )
        }
    )

    ListProperty PROP_INTERCEPTOR_CLASSES = new ListProperty( TYPE, "InterceptorClasses" );

    /**
     * Entries follow the order of the interceptor-class children. The element name is the same as
     * in IInterceptorBinding's list, but here it is read only beneath interceptor-order. Fewer
     * than one entry is reported as a count problem.
     */
    ModelElementList<IFullyQualifiedClass> getInterceptorClasses();
}
