package com.privavik.eclipse.editor.model.javaee6;

import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeName;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ReferenceValue;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Reference;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlListBinding;

/**
 * Model of the <data-source> element: a data source that the container defines and binds under a JNDI name.
 */
@GenerateImpl
@Label( standard = "data source" )
public interface IDataSource extends IIDPart
{
    ModelElementType TYPE = new ModelElementType( IDataSource.class );

    // *** Description ***

    @XmlBinding( path = "description" )
    @Label( standard = "description" )

    ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description" );

    Value<String> getDescription();
    void setDescription( String value );

    // *** Name ***

    @XmlBinding( path = "name" )
    @Required
    @Label( standard = "name" )

    ValueProperty PROP_NAME = new ValueProperty( TYPE, "Name" );

    Value<String> getName();
    void setName( String value );

    // *** ClassName ***

    @Type( base = JavaTypeName.class )
    @Reference( target = JavaType.class )
    @XmlBinding( path = "class-name" )
    @Required
    @Label( standard = "class name" )

    ValueProperty PROP_CLASS_NAME = new ValueProperty( TYPE, "ClassName" );

    ReferenceValue<JavaTypeName, JavaType> getClassName();
    void setClassName( String value );
    void setClassName( JavaTypeName value );

    // *** ServerName ***

    @XmlBinding( path = "server-name" )
    @Label( standard = "server name" )

    ValueProperty PROP_SERVER_NAME = new ValueProperty( TYPE, "ServerName" );

    Value<String> getServerName();
    void setServerName( String value );

    // *** PortNumber ***

    @Type( base = Integer.class )
    @XmlBinding( path = "port-number" )
    @Label( standard = "port number" )

    ValueProperty PROP_PORT_NUMBER = new ValueProperty( TYPE, "PortNumber" );

    Value<Integer> getPortNumber();
    void setPortNumber( String value );
    void setPortNumber( Integer value );

    // *** DatabaseName ***

    @XmlBinding( path = "database-name" )
    @Label( standard = "database name" )

    ValueProperty PROP_DATABASE_NAME = new ValueProperty( TYPE, "DatabaseName" );

    Value<String> getDatabaseName();
    void setDatabaseName( String value );

    // *** Url ***

    @XmlBinding( path = "url" )
    @Label( standard = "url" )

    ValueProperty PROP_URL = new ValueProperty( TYPE, "Url" );

    Value<String> getUrl();
    void setUrl( String value );

    // *** User ***

    @XmlBinding( path = "user" )
    @Label( standard = "user" )

    ValueProperty PROP_USER = new ValueProperty( TYPE, "User" );

    Value<String> getUser();
    void setUser( String value );

    // *** Password ***

    @XmlBinding( path = "password" )
    @Label( standard = "password" )

    ValueProperty PROP_PASSWORD = new ValueProperty( TYPE, "Password" );

    Value<String> getPassword();
    void setPassword( String value );

    // *** Properties ***

    @Type( base = IProperty.class )
    @XmlListBinding( mappings = @XmlListBinding.Mapping( element = "property", type = IProperty.class ) )
    @Label( standard = "properties" )

    ListProperty PROP_PROPERTIES = new ListProperty( TYPE, "Properties" );

    ModelElementList<IProperty> getProperties();

}
