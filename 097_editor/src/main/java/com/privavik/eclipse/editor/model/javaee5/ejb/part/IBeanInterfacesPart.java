package com.privavik.eclipse.editor.model.javaee5.ejb.part;

import com.privavik.eclipse.editor.model.common.internal.BeanInterfaceValidator;
import com.privavik.eclipse.editor.model.common.internal.JdtJavaTypeReferenceService;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeConstraint;
import org.eclipse.sapphire.java.JavaTypeKind;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.MustExist;
import org.eclipse.sapphire.modeling.annotations.Reference;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Services;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;

/**
 * The four bean interface references. Each value is stored as a type name and resolved to a
 * JavaType through the JDT reference service, which overrides the default Sapphire one.
 */
public interface IBeanInterfacesPart extends IModelElement {

    /**
     * TYPE must stay first, because the property constants below are built from it.
     */
    ModelElementType TYPE = new ModelElementType( IBeanInterfacesPart.class );

    // *** Home ***
    
    @Type(base = JavaTypeName.class)
    @Label(standard = "&home interface")
    @Reference(target = JavaType.class)
    @Services({
        // The validator gets a pair of parameters: the base interface and a kind name. Each
        // property passes its own pair, so when copying a block, change both values together.
        @Service(impl = BeanInterfaceValidator.class, params = { "javax.ejb.EJBHome", "RemoteHome" } ),
        @Service(impl = JdtJavaTypeReferenceService.class, overrides="Sapphire.Java.JDT.TypeReferenceService")
    })
    @JavaTypeConstraint(kind = JavaTypeKind.INTERFACE)
    @MustExist
    @XmlBinding(path = "home")
    ValueProperty PROP_HOME = new ValueProperty(TYPE, "Home");

    ReferenceValue<JavaTypeName, JavaType> getHome();
    void setHome(String value);
    void setHome(JavaTypeName value);
    
    // *** Remote ***
    
    @Type(base = JavaTypeName.class)
    @Label(standard = "&remote interface")
    @Reference(target = JavaType.class)
    @Services({
        // Same pattern as Home, with the remote pair of validator parameters.
        @Service(impl = BeanInterfaceValidator.class, params = { "javax.ejb.EJBObject", "Remote" } ),
        @Service(impl = JdtJavaTypeReferenceService.class, overrides="Sapphire.Java.JDT.TypeReferenceService")
    })
    @JavaTypeConstraint(kind = JavaTypeKind.INTERFACE)
    @MustExist
    @XmlBinding(path = "remote")
    ValueProperty PROP_REMOTE = new ValueProperty(TYPE, "Remote");

    ReferenceValue<JavaTypeName, JavaType> getRemote();
    void setRemote(String value);
    void setRemote(JavaTypeName value);

    // *** LocalHome ***
    
    @Type(base = JavaTypeName.class)
    @Label(standard = "&local home interface")
    @Reference(target = JavaType.class)
    @Services({
        // Same pattern, with the local-home pair.
        @Service(impl = BeanInterfaceValidator.class, params = { "javax.ejb.EJBLocalHome", "LocalHome" } ),
        @Service(impl = JdtJavaTypeReferenceService.class, overrides="Sapphire.Java.JDT.TypeReferenceService")
    })
    @JavaTypeConstraint(kind = JavaTypeKind.INTERFACE)
    @MustExist
    @XmlBinding(path = "local-home")
    ValueProperty PROP_LOCAL_HOME = new ValueProperty(TYPE, "LocalHome");

    ReferenceValue<JavaTypeName, JavaType> getLocalHome();
    void setLocalHome(String value);
    void setLocalHome(JavaTypeName value);
    
    // *** Local ***
    
    @Type(base = JavaTypeName.class)
    @Label(standard = "&local interface")
    @Reference(target = JavaType.class)
    @Services({
        // Same pattern, with the local pair.
        @Service(impl = BeanInterfaceValidator.class, params = { "javax.ejb.EJBLocalObject", "Local" } ),
        @Service(impl = JdtJavaTypeReferenceService.class, overrides="Sapphire.Java.JDT.TypeReferenceService")
    })
    @JavaTypeConstraint(kind = JavaTypeKind.INTERFACE)
    @MustExist
    @XmlBinding(path = "local")
    ValueProperty PROP_LOCAL = new ValueProperty(TYPE, "Local");

    ReferenceValue<JavaTypeName, JavaType> getLocal();
    void setLocal(String value);
    void setLocal(JavaTypeName value);

}
