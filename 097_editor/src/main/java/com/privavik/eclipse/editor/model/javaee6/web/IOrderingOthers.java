/*
 * Fragment-name variant labelled <others/> that redeclares TYPE and the Name property, hiding the
 * inherited fields. Its value is read and written through OrderingOtherValueBinding instead of the
 * element-text path, and only NoDuplicates is declared on it here.
 */
package com.privavik.eclipse.editor.model.javaee6.web;

import com.privavik.eclipse.editor.model.javaee6.web.internal.OrderingOtherValueBinding;

import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.GenerateImpl;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.NoDuplicates;
import org.eclipse.sapphire.modeling.xml.annotations.CustomXmlValueBinding;

@Label(standard = "<others/>")
@GenerateImpl
public interface IOrderingOthers extends IOrderingFragmentName {
    ModelElementType TYPE = new ModelElementType(IOrderingOthers.class);

    // *** Name ***

    @Label(standard = "name")
    @CustomXmlValueBinding(impl = OrderingOtherValueBinding.class)
    @NoDuplicates
    ValueProperty PROP_NAME = new ValueProperty(TYPE, "Name");

}
