package com.privavik.eclipse.editor.model.javaee6.ejb;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

/**
 * Unit of a timeout value.
 */
@Label( standard = "TimeUnitType" )
public enum TimeUnitType
{
    @EnumSerialization( primary = "Days" )
    @Label( standard = "Days" )
    DAYS,

    @EnumSerialization( primary = "Hours" )
    @Label( standard = "Hours" )
    HOURS,

    @EnumSerialization( primary = "Minutes" )
    @Label( standard = "Minutes" )
    MINUTES,

    @EnumSerialization( primary = "Seconds" )
    @Label( standard = "Seconds" )
    SECONDS,

    @EnumSerialization( primary = "Milliseconds" )
    @Label( standard = "Milliseconds" )
    MILLISECONDS,

    @EnumSerialization( primary = "Microseconds" )
    @Label( standard = "Microseconds" )
    MICROSECONDS,

    @EnumSerialization( primary = "Nanoseconds" )
    @Label( standard = "Nanoseconds" )
    NANOSECONDS
}
