/* Stand-in for Eclipse Sapphire UI (org.eclipse.sapphire.ui), which no registry serves: a plain form engine with only the members this suite calls. */
package org.eclipse.sapphire.ui.def;

/** The definition of an action handler. */
public class ActionHandlerDef extends PartDef {
}
