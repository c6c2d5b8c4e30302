/* Stand-in for Eclipse Sapphire UI (org.eclipse.sapphire.ui), which no registry serves: a plain form engine with only the members this suite calls. */
package org.eclipse.sapphire.ui.forms;

/** The definition of a form component implemented by a class of the product. */
public class CustomFormComponentDef extends FormComponentDef {
}
