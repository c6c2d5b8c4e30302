/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling;

/** Resolves the text of a reference value to the thing it names; a property names one with @Service. */
public abstract class ReferenceService extends ModelPropertyService {
    public abstract Object resolve(String reference);
}
