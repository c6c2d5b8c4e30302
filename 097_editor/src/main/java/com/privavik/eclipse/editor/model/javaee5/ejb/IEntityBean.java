/*
 * Describes an entity bean entry for the editor. Each property is declared by a static descriptor,
 * bound to a child element of the bean's XML, and read or written through the accessors that
 * Sapphire generates from the annotations. Scalar settings such as class names and persistence
 * options map to single child elements, while CMP fields, queries and security role references are
 * repeated child lists. The properties shared with other beans come from the three extended part
 * interfaces.
 */
package com.privavik.eclipse.editor.model.javaee5.ejb;

import com.privavik.eclipse.editor.model.common.ISecurityRoleRef;
import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.ejb.CMPVersion;
import com.privavik.eclipse.editor.model.common.ejb.ICMPField;
import com.privavik.eclipse.editor.model.common.ejb.IQuery;
import com.privavik.eclipse.editor.model.common.ejb.PersistenceType;
import com.privavik.eclipse.editor.model.common.part.IIDPart;
import com.privavik.eclipse.editor.model.javaee5.ejb.part.IBeanCommonPart;
import com.privavik.eclipse.editor.model.javaee5.ejb.part.IBeanInterfacesPart;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeConstraint;
import org.eclipse.sapphire.java.JavaTypeKind;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Image;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.MustExist;
import org.eclipse.sapphire.modeling.annotations.Reference;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding.Mapping;

@GenerateImpl
@Image( path = "icons/jee/ejb/entity-bean.gif" )
@Label( standard = "entity bean" )

public interface IEntityBean

    extends IBeanCommonPart, IBeanInterfacesPart, IIDPart
    
{
    ModelElementType TYPE = new ModelElementType( IEntityBean.class );
    
    // *** EjbClass ***
    
    @Type( base = JavaTypeName.class )
    @Label( standard = "&EJB class" )
    @Reference( target = JavaType.class )
    @JavaTypeConstraint( kind = JavaTypeKind.CLASS )
    @MustExist
    @Required
    @XmlBinding( path = "ejb-class" )
    
    ValueProperty PROP_EJB_CLASS = new ValueProperty( TYPE, "EjbClass" );

    /**
     * The stored text is a class name that is resolved to a Java type. It must be filled in, must
     * name an existing type, and that type must be a class, so naming an interface fails
     * validation.
     */
    ReferenceValue<JavaTypeName, JavaType> getEjbClass();
    /**
     * Writes the raw text of the ejb-class element, so a name can be stored even if it does not
     * resolve yet.
     */
    void setEjbClass( String value );
    /**
     * This typed overload updates the same ejb-class element as the String setter.
     */
    void setEjbClass( JavaTypeName value );
    
    // *** PersistenceType ***
    
    @Type( base = PersistenceType.class )
    @XmlBinding( path = "persistence-type" )
    @Required
    @Label( standard = "persistence type" )
    
    ValueProperty PROP_PERSISTENCE_TYPE = new ValueProperty( TYPE, "PersistenceType" );
    
    /**
     * Parses the persistence-type element into a PersistenceType value. The property is required,
     * so a missing or empty element is flagged.
     */
    Value<PersistenceType> getPersistenceType();
    /**
     * Both setters write persistence-type; the String form takes the raw element text.
     */
    void setPersistenceType( String value );
    void setPersistenceType( PersistenceType value );
    
    // *** PrimKeyClass ***
    
    @Type( base = JavaTypeName.class )
    @Label( standard = "primary key class" )
    @Reference( target = JavaType.class )
    @JavaTypeConstraint( kind = JavaTypeKind.CLASS )
    @MustExist
    @Required
    @XmlBinding( path = "prim-key-class" )
    
    ValueProperty PROP_PRIM_KEY_CLASS = new ValueProperty( TYPE, "PrimKeyClass" );

    /**
     * Resolved the same way as the EJB class: it must be a required, existing class, and it is
     * read from prim-key-class.
     */
    ReferenceValue<JavaTypeName, JavaType> getPrimKeyClass();
    void setPrimKeyClass( String value );
    void setPrimKeyClass( JavaTypeName value );
    
    // *** Reentrant ***
    
    @Type( base = TrueFalse.class )
    @XmlBinding( path = "reentrant" )
    @Required
    @Label( standard = "bean is reentrant" )
    
    ValueProperty PROP_REENTRANT = new ValueProperty( TYPE, "Reentrant" );
    
    /**
     * Required; the text of the reentrant element is parsed into a TrueFalse value rather than a
     * plain boolean.
     */
    Value<TrueFalse> getReentrant();
    void setReentrant( String value );
    void setReentrant( TrueFalse value );
    
    // *** CmpVersion ***
    
    @Type( base = CMPVersion.class )
    @XmlBinding( path = "cmp-version" )
    @Label( standard = "CMP version" )
    
    ValueProperty PROP_CMP_VERSION = new ValueProperty( TYPE, "CmpVersion" );
    
    /**
     * Optional, unlike the persistence type and reentrant settings. It has no Required annotation,
     * so an absent cmp-version element is not flagged.
     */
    Value<CMPVersion> getCmpVersion();
    void setCmpVersion( String value );
    void setCmpVersion( CMPVersion value );
    
    // *** AbstractSchemaName ***
    
    @Label( standard = "abstract schema name" )
    @XmlBinding( path = "abstract-schema-name" )
    
    ValueProperty PROP_ABSTRACT_SCHEMA_NAME = new ValueProperty( TYPE, "AbstractSchemaName" );
    
    /**
     * Plain string with no type or required rule, so any text in abstract-schema-name is accepted.
     */
    Value<String> getAbstractSchemaName();
    void setAbstractSchemaName( String value );
    
    // *** CmpFields ***
    
    @Type( base = ICMPField.class )
    @XmlListBinding( mappings =
    {
        @Mapping( element = "cmp-field", type = ICMPField.class )
    } )
    
    ListProperty PROP_CMP_FIELDS = new ListProperty( TYPE, "CmpFields" );
    
    /**
     * Live list of cmp-field children. Adding an entry inserts a new cmp-field element, and no
     * minimum count is set, so an empty list is valid.
     */
    ModelElementList<ICMPField> getCmpFields();
    
    // *** PrimkeyField ***
    
    @XmlBinding( path = "primkey-field" )
    @Label( standard = "primary key field" )
    
    ValueProperty PROP_PRIMKEY_FIELD = new ValueProperty( TYPE, "PrimkeyField" );
    
    /**
     * Stored as free text; nothing here ties it to the names in the CMP field list.
     */
    Value<String> getPrimkeyField();
    void setPrimkeyField( String value );
    
    // *** Queries ***
    
    @Type( base = IQuery.class )
    @XmlListBinding( mappings =
    {
        @Mapping( element = "query", type = IQuery.class )
    } )
    
    ListProperty PROP_QUERIES = new ListProperty( TYPE, "Queries" );
    
    /**
     * Each query child element becomes an IQuery entry, and the list may be empty.
     */
    ModelElementList<IQuery> getQueries();
    
    // *** SecurityRoleRefs ***
    
    @Type( base = ISecurityRoleRef.class )
    @XmlListBinding( mappings =
    {
        @Mapping( element = "security-role-ref", type = ISecurityRoleRef.class )
    } )
    
    ListProperty PROP_SECURITY_ROLE_REFS = new ListProperty( TYPE, "SecurityRoleRefs" );
    
    /**
     * Security role references bound to security-role-ref children, kept in document order.
     */
    ModelElementList<ISecurityRoleRef> getSecurityRoleRefs();

}
