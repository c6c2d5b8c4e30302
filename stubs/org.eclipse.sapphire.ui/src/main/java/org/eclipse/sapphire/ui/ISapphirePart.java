/* Stand-in for Eclipse Sapphire UI (org.eclipse.sapphire.ui), which no registry serves: a plain form engine with only the members this suite calls. */
package org.eclipse.sapphire.ui;

import org.eclipse.sapphire.Element;

/** A part of a Sapphire form or editor. */
public interface ISapphirePart {
    ISapphirePart getParentPart();

    Element getModelElement();

    /** This part or the closest enclosing part of that type, or null. */
    <T> T nearest(Class<T> type);
}
