package com.privavik.eclipse.editor.model.j2ee14;

import com.privavik.eclipse.editor.model.javaee5.EnvEntryTypeValues;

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
 * Model of the <env-entry> descriptor element; its properties are the ones its generated
 * implementation EnvEntry reads and writes.
 */
@GenerateImpl
@Label( standard = "env entry" )
public interface IEnvEntry extends IModelElement
{
    ModelElementType TYPE = new ModelElementType( IEnvEntry.class );

    @XmlBinding( path = "description" )
    ValueProperty PROP_DESCRIPTION = new ValueProperty( TYPE, "Description" );

    @XmlBinding( path = "env-entry-name" )
    ValueProperty PROP_ENV_ENTRY_NAME = new ValueProperty( TYPE, "EnvEntryName" );

    @Type( base = EnvEntryTypeValues.class )
    @XmlBinding( path = "env-entry-type" )
    ValueProperty PROP_ENV_ENTRY_TYPE = new ValueProperty( TYPE, "EnvEntryType" );

    @XmlBinding( path = "env-entry-value" )
    ValueProperty PROP_ENV_ENTRY_VALUE = new ValueProperty( TYPE, "EnvEntryValue" );

    @XmlBinding( path = "@id" )
    ValueProperty PROP_ID = new ValueProperty( TYPE, "Id" );


    @XmlBinding( path = "mapped-name" )
    ValueProperty PROP_MAPPED_NAME = new ValueProperty( TYPE, "MappedName" );

    Value<String> getDescription();
    void setDescription( String value );
    Value<String> getEnvEntryName();
    void setEnvEntryName( String value );
    Value<EnvEntryTypeValues> getEnvEntryType();
    void setEnvEntryType( String value );
    void setEnvEntryType( EnvEntryTypeValues value );
    Value<String> getEnvEntryValue();
    void setEnvEntryValue( String value );
    Value<String> getId();
    void setId( String value );
    Value<String> getMappedName();
    void setMappedName( String value );

}
