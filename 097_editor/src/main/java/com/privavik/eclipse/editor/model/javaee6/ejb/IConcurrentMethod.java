package com.privavik.eclipse.editor.model.javaee6.ejb;

import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.ElementProperty;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Type;
import org.eclipse.sapphire.modeling.xml.annotations.XmlBinding;
import org.eclipse.sapphire.modeling.xml.annotations.XmlElementBinding;

/**
 * Model of the <concurrent-method> element of a singleton session bean: the lock type and access timeout of one method.
 */
@GenerateImpl
@Label( standard = "concurrent method" )
public interface IConcurrentMethod extends IIDPart
{
    ModelElementType TYPE = new ModelElementType( IConcurrentMethod.class );

    // *** Method ***

    @Type( base = INamedMethod.class )
    @XmlElementBinding( mappings = @XmlElementBinding.Mapping( element = "method", type = INamedMethod.class ) )
    @Label( standard = "method" )

    ElementProperty PROP_METHOD = new ElementProperty( TYPE, "Method" );

    ModelElementHandle<INamedMethod> getMethod();

    // *** Lock ***

    @XmlBinding( path = "lock" )
    @Label( standard = "lock" )

    ValueProperty PROP_LOCK = new ValueProperty( TYPE, "Lock" );

    Value<String> getLock();
    void setLock( String value );

}
