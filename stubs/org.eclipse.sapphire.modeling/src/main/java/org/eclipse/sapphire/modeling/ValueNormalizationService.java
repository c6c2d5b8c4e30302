/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling;

/** Normalizes raw text; the default trims surrounding white space. */
public class ValueNormalizationService extends ModelPropertyService {
    public String normalize(String str) { return str == null ? null : str.trim(); }
}
