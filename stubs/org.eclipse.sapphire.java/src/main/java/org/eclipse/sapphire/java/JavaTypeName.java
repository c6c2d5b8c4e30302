/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.java), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.java;

/** A Java type name as written in a descriptor. */
public final class JavaTypeName {
    private final String qualified;
    public JavaTypeName(String qualified) { this.qualified = qualified; }
    public String qualified() { return qualified; }
    public String simple() { int i = qualified.lastIndexOf('.'); return i < 0 ? qualified : qualified.substring(i + 1); }
    public String pkg() { int i = qualified.lastIndexOf('.'); return i < 0 ? null : qualified.substring(0, i); }
    @Override public boolean equals(Object o) { return o instanceof JavaTypeName && ((JavaTypeName) o).qualified.equals(qualified); }
    @Override public int hashCode() { return qualified.hashCode(); }
    @Override public String toString() { return qualified; }
}
