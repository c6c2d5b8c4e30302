package com.privavik.eclipse.editor.model.j2ee14.ejb;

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

/**
 * A permission needs at least one method and exactly one of two forms: a set of role names or the
 * unchecked marker.
 */
@GenerateImpl
@Image(path = "icons/jee/ejb/permission.gif")
public interface IMethodPermission extends IIDDescrPart, IModelElement {
	ModelElementType TYPE = new ModelElementType(IMethodPermission.class);
	
	// *** RoleNames ***
	
	@Type( base = IRoleName.class )
	@Service( 
			impl = ElementChoiceValidator.class, 
			params = {
					"Unchecked",
					"Specifying role names and marking this method as unchecked for authorization is forbidden",
					"At least one role name or marking this method as unchecked for authorization is required"
					}
	)
	@XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "role-name", type = IRoleName.class )})
    ListProperty PROP_ROLE_NAMES = new ListProperty( TYPE, "RoleNames" );
	
	/**
	 * Role names and Unchecked exclude each other. ElementChoiceValidator gets the name of the
	 * rival property and the messages for both being set and for neither being set.
	 */
	ModelElementList<IRoleName> getRoleNames();
	
	// *** Unchecked ***
	
	@Type( base = IEmpty.class )
	@XmlElementBinding( mappings = { @XmlElementBinding.Mapping( element = "unchecked", type = IEmpty.class )})
    @Label(standard="do not check for authorization")
    ElementProperty PROP_UNCHECKED = new ElementProperty( TYPE, "Unchecked" );
	
	/**
	 * Marker with no content. The presence of the unchecked element is the flag itself.
	 */
	ModelElementHandle<IEmpty> getUnchecked();
    
	// *** Methods ***
	
	@Type( base = IMethod.class )
	@CountConstraint(min=1)
	@XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "method", type = IMethod.class )})
    ListProperty PROP_METHODS = new ListProperty( TYPE, "Methods" );
	
	/**
	 * At least one method is required. An empty list fails validation.
	 */
	ModelElementList<IMethod> getMethods();
}
