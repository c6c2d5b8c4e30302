/*
 * Declares the Sapphire model for an entity bean element of an EJB deployment descriptor. Each
 * ValueProperty or ListProperty constant, together with its annotations, tells the framework how
 * to read and write one child XML element. The matching getters and setters are supplied by the
 * implementation the framework generates because of @GenerateImpl. Properties shared with other
 * beans, and the id attribute, come in through the three extended part interfaces. Persistence
 * type, reentrancy and CMP version are stored as element text but exposed as enum-typed values.
 * The CMP field, query and security role reference lists each map repeated child elements to their
 * own model type.
 */
package com.privavik.eclipse.editor.model.j2ee13.ejb;

import com.privavik.eclipse.editor.model.common.ISecurityRoleRef;
import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.ejb.CMPVersion;
import com.privavik.eclipse.editor.model.common.ejb.ICMPField;
import com.privavik.eclipse.editor.model.common.ejb.IQuery;
import com.privavik.eclipse.editor.model.common.ejb.PersistenceType;
import com.privavik.eclipse.editor.model.common.part.IIDPart;
import com.privavik.eclipse.editor.model.j2ee13.ejb.part.IBeanCommonPart;
import com.privavik.eclipse.editor.model.j2ee13.ejb.part.IBeanInterfacesPart;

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

@GenerateImpl
@Image(path = "icons/jee/ejb/entity-bean.gif")
@Label(standard="entity bean")
public interface IEntityBean extends IBeanCommonPart, IBeanInterfacesPart, IIDPart
{
    /**
     * Framework type descriptor for this interface. Every property constant below is created
     * against it, so it must be initialised first. Interface fields initialise in textual order,
     * so keeping it at the top is what guarantees this.
     */
    ModelElementType TYPE = new ModelElementType( IEntityBean.class );
	
    // *** EjbClass ***
    
    @Type( base=JavaTypeName.class )
    @Label( standard="&EJB class" )
    @Reference( target=JavaType.class )
    @JavaTypeConstraint( kind=JavaTypeKind.CLASS )
    @MustExist
    @Required
    @XmlBinding( path="ejb-class" )
    
    ValueProperty PROP_EJB_CLASS = new ValueProperty( TYPE, "EjbClass" );
    
    ReferenceValue<JavaTypeName,JavaType> getEjbClass();
    /**
     * Takes the raw text form, as an alternative to the typed overload below; both write the same
     * ejb-class element.
     */
    void setEjbClass( String value );
    void setEjbClass( JavaTypeName value );
    
    // *** PersistenceType ***
    
    @Type( base=PersistenceType.class )
    @XmlBinding( path="persistence-type" )
    @Required
    @Label(standard="persistence type")
    ValueProperty PROP_PERSISTENCE_TYPE = new ValueProperty( TYPE, "PersistenceType");
    
    Value<PersistenceType> getPersistenceType();
    void setPersistenceType( String value );
    void setPersistenceType( PersistenceType value );
    
    // *** PrimKeyClass ***
    
    @Type( base=JavaTypeName.class )
    @Label( standard="primary key class" )
    @Reference( target=JavaType.class )
    @JavaTypeConstraint( kind=JavaTypeKind.CLASS )
    @MustExist
    @Required
    @XmlBinding( path="prim-key-class" )
    
    ValueProperty PROP_PRIM_KEY_CLASS = new ValueProperty( TYPE, "PrimKeyClass" );
    
    /**
     * Follows the same rules as the EJB class: the prim-key-class text must name an existing
     * class, not an interface, and must be present.
     */
    ReferenceValue<JavaTypeName,JavaType> getPrimKeyClass();
    void setPrimKeyClass( String value );
    void setPrimKeyClass( JavaTypeName value );

    // *** Reentrant ***
    
    @Type( base=TrueFalse.class )
    @XmlBinding( path="reentrant" )
    @Required
    @Label( standard = "bean is reentrant")
    ValueProperty PROP_REENTRANT = new ValueProperty( TYPE, "Reentrant" );
    
    Value<TrueFalse> getReentrant();
    void setReentrant( String value );
    void setReentrant( TrueFalse value );
    
    // *** CmpVersion ***
    
    @Type( base=CMPVersion.class )
    @XmlBinding( path="cmp-version" )
    @Label( standard="CMP version" )
    ValueProperty PROP_CMP_VERSION = new ValueProperty( TYPE, "CmpVersion" );

    Value<CMPVersion> getCmpVersion();
    void setCmpVersion( String value );
    void setCmpVersion( CMPVersion value );

    // *** AbstractSchemaName ***
    
    @Label( standard="abstract schema name" )
    @XmlBinding( path="abstract-schema-name" )
    ValueProperty PROP_ABSTRACT_SCHEMA_NAME = new ValueProperty( TYPE, "AbstractSchemaName" );
    
    Value<String> getAbstractSchemaName();
    void setAbstractSchemaName( String value );
    
    // *** CmpFields ***
    
    @Type( base=ICMPField.class )
    @XmlListBinding
    ( 
        mappings = @XmlListBinding.Mapping( element = "cmp-field", type = ICMPField.class )
    )

    ListProperty PROP_CMP_FIELDS = new ListProperty( TYPE, "CmpFields" );
    
    /**
     * Entries correspond one-to-one to cmp-field child elements. There is no count constraint, so
     * an empty list is valid.
     */
    ModelElementList<ICMPField> getCmpFields();
    
    // *** PrimkeyField ***
    
    @XmlBinding( path="primkey-field" )
    @Label( standard="primary key field" )
    ValueProperty PROP_PRIMKEY_FIELD = new ValueProperty( TYPE, "PrimkeyField" );
    
    /**
     * Free text with no reference annotation, so nothing here checks it against the names in
     * CmpFields.
     */
    Value<String> getPrimkeyField();
    void setPrimkeyField( String value );

    // *** Queries ***
    
    @Type( base = IQuery.class )
    
    @XmlListBinding
    ( 
        mappings = @XmlListBinding.Mapping( element = "query", type = IQuery.class )
    )
    
    ListProperty PROP_QUERIES = new ListProperty( TYPE, "Queries" );
    
    /**
     * Entries map to query child elements; an empty list is allowed.
     */
    ModelElementList<IQuery> getQueries();
    
	// *** SecurityRoleRefs ***
	
	@Type( base = ISecurityRoleRef.class )
	
	@XmlListBinding
	( 
	    mappings = @XmlListBinding.Mapping( element = "security-role-ref", type = ISecurityRoleRef.class )
	)
	
	ListProperty PROP_SECURITY_ROLE_REFS = new ListProperty( TYPE, "SecurityRoleRefs" );

	/**
	 * Entries map to security-role-ref child elements; an empty list is allowed.
	 */
	ModelElementList<ISecurityRoleRef> getSecurityRoleRefs();
}
