/* Stand-in for Eclipse Sapphire UI (org.eclipse.sapphire.ui), which no registry serves: a plain form engine with only the members this suite calls. */
package org.eclipse.sapphire.ui.forms;

import org.eclipse.sapphire.ui.def.PartDef;

/** The definition of a component of a form. */
public class FormComponentDef extends PartDef {
}
