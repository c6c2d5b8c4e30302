/*
 * Extends the shared JNDI reference group with one more list, local EJB references, so an element
 * built on it carries the four common reference lists plus one entry for each ejb-local-ref child
 * element.
 */
package com.privavik.eclipse.editor.model.j2ee13.part;

import com.privavik.eclipse.editor.model.j2ee13.IEJBLocalRef;

import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding.Mapping;

public interface IJNDIEnvironmentRefsGroup
  extends IJNDIEnvironmentRefsGroupCommon
{
  /**
   * Hides the inherited TYPE, so PROP_EJB_LOCAL_REFS below is registered on this subtype and not
   * on the common group.
   */
  ModelElementType TYPE = new ModelElementType( IJNDIEnvironmentRefsGroup.class );
  
  // *** EjbLocalRefs ***
  
  @Type( base = IEJBLocalRef.class )
  @XmlListBinding
  ( 
    mappings = @Mapping( element = "ejb-local-ref", type = IEJBLocalRef.class )
  )        
  
  ListProperty PROP_EJB_LOCAL_REFS = new ListProperty( TYPE, "EjbLocalRefs" );
  
  /**
   * No setter is declared, so local EJB references are edited only through the returned list.
   */
  public ModelElementList<IEJBLocalRef> getEjbLocalRefs();
}
