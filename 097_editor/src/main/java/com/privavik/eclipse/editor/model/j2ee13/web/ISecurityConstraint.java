/*
 * Models one security-constraint entry of a web descriptor: the web resource collections it
 * covers, an authorization constraint and an optional user data constraint. Sapphire generates the
 * implementation. The resource collections form a list that needs at least one entry. The auth
 * constraint is an implied element, returned directly without a handle, while the user data
 * constraint is reached through a handle because that element may be absent.
 */
package com.privavik.eclipse.editor.model.j2ee13.web;

import com.privavik.eclipse.editor.model.javaee5.web.IWebResourceCollection;

import com.privavik.eclipse.editor.model.common.part.IDisplayNamePart;
import com.privavik.eclipse.editor.model.common.part.IIDPart;
import com.privavik.eclipse.editor.model.common.web.IAuthConstraint;
import com.privavik.eclipse.editor.model.common.web.IUserDataConstraint;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.CountConstraint;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlElementBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding.Mapping;

@GenerateImpl
@Image( path = "icons/jee/web/security-constraint.gif" )
public interface ISecurityConstraint 
  extends IDisplayNamePart, IIDPart, IModelElement
{
  ModelElementType TYPE = new ModelElementType( ISecurityConstraint.class );
  
  // *** WebResourceCollections ***
  
  @XmlListBinding( mappings = @Mapping( element = "web-resource-collection", type = IWebResourceCollection.class ) )
  @Type( base = IWebResourceCollection.class )
  @CountConstraint( min = 1 )
  
  ListProperty PROP_WEB_RESOURCE_COLLECTIONS = new ListProperty( TYPE, "WebResourceCollections" );
  
  ModelElementList<IWebResourceCollection> getWebResourceCollections();
  
  // *** AuthConstraint ***
  
  @XmlBinding( path = "auth-constraint" )
  @Type( base = IAuthConstraint.class )
  
  ImpliedElementProperty PROP_AUTH_CONSTRAINT = new ImpliedElementProperty( TYPE, "AuthConstraint" );
  
  /**
   * As an ImpliedElementProperty, this getter returns the element itself without a handle, and its
   * content is bound under the auth-constraint element.
   */
  IAuthConstraint getAuthConstraint();
  
  // *** UserDataConstraint ***
  
  @XmlElementBinding( mappings = @XmlElementBinding.Mapping( element = "user-data-constraint", type = IUserDataConstraint.class ) )
  @Type( base = IUserDataConstraint.class )
  @Label( standard = "user data constraint" )
  
  ElementProperty PROP_USER_DATA_CONSTRAINT = new ElementProperty( TYPE, "UserDataConstraint" );
  
  /**
   * The handle holds no element when user-data-constraint is absent, so callers reach the
   * constraint, or create it, through the returned handle.
   */
  ModelElementHandle<IUserDataConstraint> getUserDataConstraint();
  
}
