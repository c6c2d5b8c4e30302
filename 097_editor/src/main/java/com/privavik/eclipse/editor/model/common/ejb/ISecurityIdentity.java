/*
 * Models a security identity as two alternative child elements, use-caller-identity read as an
 * IEmpty and run-as read as an IRunAs. Each is reached through a handle whose element is absent
 * when its XML element is missing. The choice between the two is checked by the
 * ElementChoiceValidator attached to the first property.
 */
package com.privavik.eclipse.editor.model.common.ejb;

import com.privavik.eclipse.editor.model.common.IEmpty;
import com.privavik.eclipse.editor.model.common.IRunAs;
import com.privavik.eclipse.editor.model.common.internal.ElementChoiceValidator;
import com.privavik.eclipse.editor.model.common.part.IIDDescrPart;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlElementBinding;

@GenerateImpl
public interface ISecurityIdentity
	extends IIDDescrPart, IModelElement
{
	ModelElementType TYPE =
		new ModelElementType( ISecurityIdentity.class );

	/**
	 * The validator sits on this property only, naming RunAs as the partner property and passing
	 * the message that exactly one of the two must be specified; PROP_RUN_AS carries no validator.
	 */
	@Type( base=IEmpty.class )
	@XmlElementBinding(mappings= {@XmlElementBinding.Mapping(element="use-caller-identity", type=IEmpty.class)})
	@Service(impl=ElementChoiceValidator.class, params={"RunAs","Exactly one of the following must be specified: 'use caller identity' or 'run as'","Exactly one of the following must be specified: 'use caller identity' or 'run as'"})
	@Label(standard="use caller identity")
	ElementProperty PROP_USE_CALLER_IDENTITY = 
		new ElementProperty( TYPE, "UseCallerIdentity" );
	
	/**
	 * The handle holds no element when use-caller-identity is missing, so read through it rather
	 * than assuming content.
	 */
	ModelElementHandle<IEmpty> getUseCallerIdentity();
	
    @Type( base=IRunAs.class )
    @XmlElementBinding(mappings= {@XmlElementBinding.Mapping(element="run-as", type=IRunAs.class)})
    @Label(standard="run as")
    ElementProperty PROP_RUN_AS = new ElementProperty( TYPE, "RunAs" );

    /**
     * Same handle pattern for run-as; its element exists only when run-as appears in the XML.
     */
    ModelElementHandle<IRunAs> getRunAs();
}
