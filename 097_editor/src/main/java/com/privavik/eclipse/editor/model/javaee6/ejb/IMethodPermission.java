/*
 * Models a method permission that grants access to the listed methods either through role names or
 * by marking them unchecked. The RoleNames list has a service that is passed the Unchecked
 * property name and two messages, one worded for having both forms and one for having neither.
 * Unchecked is read through a handle to an IEmpty element, so what it records is whether the
 * unchecked child is present. The implementation is generated from this interface.
 */
package com.privavik.eclipse.editor.model.javaee6.ejb;

import com.privavik.eclipse.editor.model.common.IEmpty;
import com.privavik.eclipse.editor.model.common.IRoleName;
import com.privavik.eclipse.editor.model.common.internal.ElementChoiceValidator;
import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.CountConstraint;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlElementBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding.Mapping;

@GenerateImpl
@Image( path = "icons/jee/ejb/permission.gif" )
public interface IMethodPermission 

    extends IIDDescrPart, IModelElement
    
{
	/**
	 * Declared before the property constants, which take it as owner.
	 */
	ModelElementType TYPE = new ModelElementType( IMethodPermission.class );
	
    // *** RoleNames ***

    @Type( base = IRoleName.class )
    @Service( impl = ElementChoiceValidator.class, params =
        {
            "Unchecked", 
            "Specifying role names and marking this method as unchecked for authorization is forbidden", 
            "At least one role name or marking this method as unchecked for authorization is required" 
        } )
    @XmlListBinding
    ( 
        mappings = 
        {
            @Mapping( element = "role-name", type = IRoleName.class )
        }
    )

    ListProperty PROP_ROLE_NAMES = new ListProperty( TYPE, "RoleNames" );

    /**
     * Each role-name child becomes one IRoleName in document order. No count constraint is set, so
     * an empty list is left to the configured service.
     */
    ModelElementList<IRoleName> getRoleNames();

    // *** Unchecked ***

    @Type( base = IEmpty.class )
    @XmlElementBinding
    ( 
        mappings = 
        {
            @XmlElementBinding.Mapping( element = "unchecked", type = IEmpty.class )
        }
    )
    @Label( standard = "do not check for authorization" )

    ElementProperty PROP_UNCHECKED = new ElementProperty( TYPE, "Unchecked" );

    /**
     * Whether the permission is unchecked is told by whether an unchecked child exists behind this
     * handle.
     */
    ModelElementHandle<IEmpty> getUnchecked();
    
    // *** Methods ***

    @Type( base = IMethod.class )
    @CountConstraint( min = 1 )
    @XmlListBinding
    ( 
        mappings = 
        {
            @Mapping( element = "method", type = IMethod.class )
        }
    )

    ListProperty PROP_METHODS = new ListProperty( TYPE, "Methods" );

    /**
     * Fewer than one method child is reported as a count validation problem. Entries keep document
     * order.
     */
    ModelElementList<IMethod> getMethods();
}
