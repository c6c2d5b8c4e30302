/* Stand-in for Eclipse Sapphire UI (org.eclipse.sapphire.ui), which no registry serves: a plain form engine with only the members this suite calls. */
package org.eclipse.sapphire.ui.def;

import java.util.LinkedHashMap;
import java.util.Map;

/** The definition of a part: its id and its hints (name and value pairs). */
public class PartDef {
    private String id;
    private final Map<String, String> hints = new LinkedHashMap<String, String>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public void setHint(String name, String value) { hints.put(name, value); }

    /** The hint's value, or null. */
    public String getHint(String name) { return hints.get(name); }

    /** The hint's value as a boolean ("true", any case), or the default when the hint is absent. */
    public boolean getHint(String name, boolean defaultValue) {
        String v = hints.get(name);
        return v == null ? defaultValue : Boolean.parseBoolean(v.trim());
    }
}
