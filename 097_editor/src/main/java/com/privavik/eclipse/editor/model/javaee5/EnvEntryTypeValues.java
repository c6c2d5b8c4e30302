package com.privavik.eclipse.editor.model.javaee5;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

/**
 * The Java types an environment entry may hold.
 */
@Label( standard = "environment entry type" )
public enum EnvEntryTypeValues
{
    @EnumSerialization( primary = "java.lang.Boolean" )
    @Label( standard = "java.lang.Boolean" )
    BOOLEAN,

    @EnumSerialization( primary = "java.lang.Byte" )
    @Label( standard = "java.lang.Byte" )
    BYTE,

    @EnumSerialization( primary = "java.lang.Character" )
    @Label( standard = "java.lang.Character" )
    CHARACTER,

    @EnumSerialization( primary = "java.lang.String" )
    @Label( standard = "java.lang.String" )
    STRING,

    @EnumSerialization( primary = "java.lang.Short" )
    @Label( standard = "java.lang.Short" )
    SHORT,

    @EnumSerialization( primary = "java.lang.Integer" )
    @Label( standard = "java.lang.Integer" )
    INTEGER,

    @EnumSerialization( primary = "java.lang.Long" )
    @Label( standard = "java.lang.Long" )
    LONG,

    @EnumSerialization( primary = "java.lang.Float" )
    @Label( standard = "java.lang.Float" )
    FLOAT,

    @EnumSerialization( primary = "java.lang.Double" )
    @Label( standard = "java.lang.Double" )
    DOUBLE
}
