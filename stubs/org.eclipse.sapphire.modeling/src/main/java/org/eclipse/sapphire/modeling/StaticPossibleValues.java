/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling;

import java.util.SortedSet;
import org.eclipse.sapphire.modeling.annotations.PossibleValues;
/** Possible values listed by @PossibleValues(values), or read from the property that @PossibleValues(property) names. */
class StaticPossibleValues extends PossibleValuesService {
    @Override protected void fillPossibleValues(SortedSet<String> values) {
        PossibleValues a = property().getAnnotation(PossibleValues.class);
        for (String v : a.values()) values.add(v);
        if (!a.property().isEmpty()) {
            // A path such as "/SecurityRoles/RoleName": from the root, through list properties, to a value property.
            String[] segs = a.property().replaceAll("^/+", "").split("/");
            collect(a.property().startsWith("/") ? (IModelElement) element().root() : element(), segs, 0, values);
        }
    }
    private void collect(IModelElement e, String[] segs, int i, SortedSet<String> values) {
        if (e == null || i >= segs.length) return;
        ModelProperty p = e.getModelElementType().getProperty(segs[i]);
        if (p == null) return;
        Object v = e.read(p);
        if (v instanceof Value) { String t = ((Value<?>) v).getText(); if (t != null && i == segs.length - 1) values.add(t); }
        else if (v instanceof ModelElementList) for (Object x : (ModelElementList<?>) v) collect((IModelElement) x, segs, i + 1, values);
        else if (v instanceof IModelElement) collect((IModelElement) v, segs, i + 1, values);
    }
    @Override public String getInvalidValueMessage(String invalidValue) {
        PossibleValues a = property().getAnnotation(PossibleValues.class);
        return a.invalidValueMessage().isEmpty() ? super.getInvalidValueMessage(invalidValue) : java.text.MessageFormat.format(a.invalidValueMessage(), invalidValue);
    }
    @Override public Status.Severity getInvalidValueSeverity(String invalidValue) {
        return property().getAnnotation(PossibleValues.class).invalidValueSeverity();
    }
    @Override public boolean isCaseSensitive() { return property().getAnnotation(PossibleValues.class).caseSensitive(); }
}
