/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling;

import java.util.SortedSet;
import java.util.TreeSet;
/** Gives the values a property may take; a value outside them is reported. */
public abstract class PossibleValuesService extends ModelPropertyService {
    protected abstract void fillPossibleValues(SortedSet<String> values);
    public SortedSet<String> getPossibleValues() {
        SortedSet<String> values = new TreeSet<String>();
        fillPossibleValues(values);
        return values;
    }
    public String getInvalidValueMessage(String invalidValue) { return "\"" + invalidValue + "\" is not a valid value."; }
    public Status.Severity getInvalidValueSeverity(String invalidValue) { return Status.Severity.ERROR; }
    public boolean isCaseSensitive() { return true; }
}
