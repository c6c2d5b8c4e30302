/* Stand-in for Eclipse Sapphire UI (org.eclipse.sapphire.ui), which no registry serves: a plain form engine with only the members this suite calls. */
package org.eclipse.sapphire.ui;

/** Decides which handlers of an action are active. */
public abstract class SapphireActionHandlerFilter {
    public abstract boolean check(SapphireActionHandler handler);
}
