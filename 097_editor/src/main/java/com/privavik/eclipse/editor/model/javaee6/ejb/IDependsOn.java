package com.privavik.eclipse.editor.model.javaee6.ejb;

import com.privavik.eclipse.editor.model.common.part.IIDPart;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;

/**
 * Model of the <depends-on> element of a singleton session bean that names the beans to initialize first.
 */
@GenerateImpl
@Label( standard = "depends on" )
public interface IDependsOn extends IIDPart
{
    ModelElementType TYPE = new ModelElementType( IDependsOn.class );


}
