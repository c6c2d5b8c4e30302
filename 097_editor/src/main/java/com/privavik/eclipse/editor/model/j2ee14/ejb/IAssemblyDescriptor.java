package com.privavik.eclipse.editor.model.j2ee14.ejb;

import org.eclipse.sapphire.modeling.ModelElementHandle;
import com.privavik.eclipse.editor.model.common.ISecurityRole;
import com.privavik.eclipse.editor.model.common.part.IIDPart;
import com.privavik.eclipse.editor.model.common.part.ISecurityRolesPart;
import com.privavik.eclipse.editor.model.j2ee14.IMessageDestination;
import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 * Model of the <assembly-descriptor> descriptor element; its properties are the ones its generated
 * implementation AssemblyDescriptor reads and writes.
 */
@GenerateImpl
@Label( standard = "assembly descriptor" )
public interface IAssemblyDescriptor extends IModelElement, IIDPart, ISecurityRolesPart
{
    ModelElementType TYPE = new ModelElementType( IAssemblyDescriptor.class );

    @Type( base = IContainerTransaction.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "container-transaction", type = IContainerTransaction.class ) } )
    ListProperty PROP_CONTAINER_TRANSACTIONS = new ListProperty( TYPE, "ContainerTransactions" );

    @Type( base = IExcludeList.class )
    @XmlBinding( path = "exclude-list" )
    ElementProperty PROP_EXCLUDE_LIST = new ElementProperty( TYPE, "ExcludeList" );

    @XmlBinding( path = "@id" )
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id" );

    @Type( base = IMessageDestination.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "message-destination", type = IMessageDestination.class ) } )
    ListProperty PROP_MESSAGE_DESTINATIONS = new ListProperty( TYPE, "MessageDestinations" );

    @Type( base = IMethodPermission.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "method-permission", type = IMethodPermission.class ) } )
    ListProperty PROP_METHOD_PERMISSIONS = new ListProperty( TYPE, "MethodPermissions" );

    @Type( base = ISecurityRole.class )
    @XmlListBinding( mappings = { @XmlListBinding.Mapping( element = "security-role", type = ISecurityRole.class ) } )
    ListProperty PROP_SECURITY_ROLES = new ListProperty( TYPE, "SecurityRoles" );

    ModelElementList<IContainerTransaction> getContainerTransactions();
    ModelElementHandle<IExcludeList> getExcludeList();
    Value<String> getId();
    void setId( String value );
    ModelElementList<IMessageDestination> getMessageDestinations();
    ModelElementList<IMethodPermission> getMethodPermissions();
    ModelElementList<ISecurityRole> getSecurityRoles();

}
