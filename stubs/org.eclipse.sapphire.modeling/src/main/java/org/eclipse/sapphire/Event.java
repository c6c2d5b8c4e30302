/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire, the element API of org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire;

/** Something that happened to a model element, a property or an action. */
public class Event {
}
