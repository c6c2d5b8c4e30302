/*
 * Models an entity bean entry. The bean class and primary key class are references to Java
 * classes. Persistence type, reentrancy, CMP version, abstract schema name and primary key field
 * are values. CMP fields and queries are lists. Common bean data and interface names come from the
 * extended parts. Class-name properties hold JavaTypeName values that resolve to JavaType. With
 * @MustExist and a CLASS constraint, validation flags a name that does not resolve to an existing
 * class. Properties marked @Required are flagged when absent, and most value properties pair a
 * typed setter with a String setter.
 */
package com.privavik.eclipse.editor.model.javaee6.ejb;

import com.privavik.eclipse.editor.model.common.TrueFalse;
import com.privavik.eclipse.editor.model.common.ejb.CMPVersion;
import com.privavik.eclipse.editor.model.common.ejb.ICMPField;
import com.privavik.eclipse.editor.model.common.ejb.IQuery;
import com.privavik.eclipse.editor.model.common.ejb.PersistenceType;
import com.privavik.eclipse.editor.model.common.part.IIDPart;
import com.privavik.eclipse.editor.model.javaee6.ejb.part.IBeanCommonPart;
import com.privavik.eclipse.editor.model.javaee6.ejb.part.IBeanInterfacesPart;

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
@Label(standard = "entity bean")
@Image(path = "icons/jee/ejb/entity-bean.gif")
public interface IEntityBean extends IBeanCommonPart, IBeanInterfacesPart,
		IIDPart {

	ModelElementType TYPE = new ModelElementType(IEntityBean.class);

	// *** EjbClass ***

	@Type(base = JavaTypeName.class)
	@Reference(target = JavaType.class)
	@JavaTypeConstraint(kind = JavaTypeKind.CLASS)
	@MustExist
	@XmlBinding(path = "ejb-class")
	@Label(standard = "&EJB class")
	@Required
	ValueProperty PROP_EJB_CLASS = new ValueProperty(TYPE, "EjbClass");

	/**
	 * ReferenceValue keeps the class name as written and resolves it to a JavaType. The String
	 * setter stores the name text directly, while the JavaTypeName setter takes a parsed name.
	 */
	ReferenceValue<JavaTypeName, JavaType> getEjbClass();

	void setEjbClass(JavaTypeName value);

	void setEjbClass(String value);

	// *** PersistenceType ***

	@Type(base = PersistenceType.class)
	@XmlBinding(path = "persistence-type")
	@Label(standard = "persistence type")
	@Required
	ValueProperty PROP_PERSISTENCE_TYPE = new ValueProperty(TYPE,
			"PersistenceType");

	/**
	 * Parsed into PersistenceType from the persistence-type element. It is required, so an entity
	 * without it is flagged.
	 */
	Value<PersistenceType> getPersistenceType();

	void setPersistenceType(PersistenceType value);

	void setPersistenceType(String value);

	// *** PrimKeyClass ***

	@Type(base = JavaTypeName.class)
	@Reference(target = JavaType.class)
	@JavaTypeConstraint(kind = JavaTypeKind.CLASS)
	@MustExist
	@XmlBinding(path = "prim-key-class")
	@Label(standard = "primary key class")
	@Required
	ValueProperty PROP_PRIM_KEY_CLASS = new ValueProperty(TYPE,
			"PrimKeyClass");

	/**
	 * Follows the same reference rules as the bean class: the named primary key class must exist
	 * and be of kind CLASS.
	 */
	ReferenceValue<JavaTypeName, JavaType> getPrimKeyClass();

	void setPrimKeyClass(JavaTypeName value);

	void setPrimKeyClass(String value);

	// *** Reentrant ***

	@Type(base = TrueFalse.class)
	@XmlBinding(path = "reentrant")
	@Label(standard = "bean is reentrant")
	@Required
	ValueProperty PROP_REENTRANT = new ValueProperty(TYPE, "Reentrant");

	/**
	 * Required TrueFalse value. Unlike metadata-complete on the root, it comes from a reentrant
	 * child element rather than an attribute.
	 */
	Value<TrueFalse> getReentrant();

	void setReentrant(TrueFalse value);

	void setReentrant(String value);

	// *** CmpVersion ***

	@Type(base = CMPVersion.class)
	@XmlBinding(path = "cmp-version")
	@Label(standard = "CMP version")
	ValueProperty PROP_CMP_VERSION = new ValueProperty(TYPE, "CmpVersion");

	Value<CMPVersion> getCmpVersion();

	void setCmpVersion(CMPVersion value);

	void setCmpVersion(String value);

	// *** AbstractSchemaName ***

	@Label(standard = "abstract schema name")
	@XmlBinding(path = "abstract-schema-name")
	ValueProperty PROP_ABSTRACT_SCHEMA_NAME = new ValueProperty(TYPE,
			"AbstractSchemaName");

	/**
	 * Free text with no reference, format or required check declared.
	 */
	Value<String> getAbstractSchemaName();

	void setAbstractSchemaName(String value);

	// *** CmpFields ***

	@Type(base = ICMPField.class)
	@XmlListBinding(mappings = @Mapping(element = "cmp-field", type = ICMPField.class))
	ListProperty PROP_CMP_FIELDS = new ListProperty(TYPE, "CmpFields");

	/**
	 * One ICMPField per cmp-field child, in XML order. There is no count constraint, so an empty
	 * list passes.
	 */
	ModelElementList<ICMPField> getCmpFields();

	// *** PrimkeyField ***

	@XmlBinding(path = "primkey-field")
	@Label(standard = "primary key field")
	ValueProperty PROP_PRIMKEY_FIELD = new ValueProperty(TYPE, "PrimkeyField");

	/**
	 * Held as free text. Nothing declared here ties it to a name in the CMP field list.
	 */
	Value<String> getPrimkeyField();

	void setPrimkeyField(String value);

	// *** Queries ***

	@Type(base = IQuery.class)
	@XmlListBinding(mappings = @Mapping(element = "query", type = IQuery.class))
	ListProperty PROP_QUERIES = new ListProperty(TYPE, "Queries");

	/**
	 * One IQuery per query child. Like the CMP fields, the list may be empty.
	 */
	ModelElementList<IQuery> getQueries();

}
