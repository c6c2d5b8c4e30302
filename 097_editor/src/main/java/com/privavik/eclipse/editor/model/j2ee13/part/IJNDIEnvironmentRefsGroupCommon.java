/*
 * Declares the JNDI environment reference lists that descriptor elements share as a reusable model
 * part: environment entries, EJB references, resource references and resource environment
 * references. Each ListProperty is created against this interface's TYPE. Its @XmlListBinding maps
 * one repeated child element name to one element type, so each env-entry, ejb-ref, resource-ref or
 * resource-env-ref child becomes one entry in the matching list. Only getters are declared; no
 * setters exist here for any of the four lists.
 */
package com.privavik.eclipse.editor.model.j2ee13.part;

import com.privavik.eclipse.editor.model.j2ee13.IEJBRef;
import com.privavik.eclipse.editor.model.j2ee13.IEnvEntry;
import com.privavik.eclipse.editor.model.j2ee13.IResourceEnvRef;
import com.privavik.eclipse.editor.model.j2ee13.IResourceRef;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding.Mapping;

public interface IJNDIEnvironmentRefsGroupCommon
  extends IModelElement
{
  /**
   * Every list property below is registered against this TYPE; a subtype that declares its own
   * TYPE hides it for the properties that subtype adds.
   */
  ModelElementType TYPE = new ModelElementType( IJNDIEnvironmentRefsGroupCommon.class );
  
  // *** EnvEntries ***
  
  @Type( base = IEnvEntry.class )
  @XmlListBinding
  (
    mappings = @Mapping( element = "env-entry", type = IEnvEntry.class )
  )
  
  ListProperty PROP_ENV_ENTRIES = new ListProperty( TYPE, "EnvEntries" );
  
  /**
   * Each env-entry child element maps to one IEnvEntry, and the list is empty when no such child
   * is present.
   */
  ModelElementList<IEnvEntry> getEnvEntries();
  
  // *** EjbRefs ***
  
  @Type( base = IEJBRef.class )
  @XmlListBinding
  (
    mappings = @Mapping( element = "ejb-ref", type = IEJBRef.class )
  )
  
  ListProperty PROP_EJB_REFS = new ListProperty( TYPE, "EjbRefs" );
   
  ModelElementList<IEJBRef> getEjbRefs();
  
  // *** ResourceRefs ***
  
  @Type( base = IResourceRef.class )
  @XmlListBinding
  (
    mappings = @Mapping( element = "resource-ref", type = IResourceRef.class )
  )
  
  ListProperty PROP_RESOURCE_REFS = new ListProperty( TYPE, "ResourceRefs" );
  
  ModelElementList<IResourceRef> getResourceRefs();
  
  // *** ResourceEnvRefs ***
  
  @Type( base = IResourceEnvRef.class )
  @XmlListBinding
  (
    mappings = @Mapping( element = "resource-env-ref", type = IResourceEnvRef.class )
  )
  
  ListProperty PROP_RESOURCE_ENV_REFS = new ListProperty( TYPE, "ResourceEnvRefs" );
  
  /**
   * Follows the same pattern as the other lists, with resource-env-ref children mapped to
   * IResourceEnvRef.
   */
  ModelElementList<IResourceEnvRef> getResourceEnvRefs();
}
