/*
 * Models the assembly-descriptor part of the deployment descriptor as a Sapphire element whose
 * implementation is generated from the annotated property constants below. Method permissions and
 * container transactions are repeating child elements kept in lists, while the exclude list is a
 * single child; the id and security roles come from the inherited part interfaces. Each getter
 * pairs by name with a property constant, which is how the generated code ties them together.
 */
package com.privavik.eclipse.editor.model.j2ee13.ejb;

import com.privavik.eclipse.editor.model.common.part.IIDPart;
import com.privavik.eclipse.editor.model.common.part.ISecurityRolesPart;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlElementBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding.Mapping;

@GenerateImpl
public interface IAssemblyDescriptor extends IIDPart, IModelElement,
                ISecurityRolesPart
{

    ModelElementType TYPE = new ModelElementType( IAssemblyDescriptor.class );

    @Type( base = IMethodPermission.class )
    @XmlListBinding
    (
        mappings =
        {
            @Mapping( element = "method-permission", type = IMethodPermission.class )
        }
    )
    ListProperty PROP_METHOD_PERMISSIONS = new ListProperty( TYPE, "MethodPermissions" );

    @Type( base = IContainerTransaction.class )
    @XmlListBinding
    (
        mappings =
        {
            @Mapping( element = "container-transaction", type = IContainerTransaction.class )
        }
    )
    ListProperty PROP_CONTAINER_TRANSACTIONS = new ListProperty( TYPE, "ContainerTransactions" );

    /**
     * Unlike the two lists, an element property holds at most one exclude-list child, so the
     * getter returns a handle that may hold no element.
     */
    @Type( base = IExcludeList.class )
    @XmlElementBinding
    (
        mappings =
        {
            @XmlElementBinding.Mapping( element = "exclude-list", type = IExcludeList.class )
        }
    )
    ElementProperty PROP_EXCLUDE_LIST = new ElementProperty( TYPE, "ExcludeList" );

    ModelElementList<IMethodPermission> getMethodPermissions();

    ModelElementList<IContainerTransaction> getContainerTransactions();

    ModelElementHandle<IExcludeList> getExcludeList();

}
