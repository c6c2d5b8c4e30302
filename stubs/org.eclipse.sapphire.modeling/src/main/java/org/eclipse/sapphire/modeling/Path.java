/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling;

/** A slash separated path, as kept in descriptors. */
public final class Path {
    private final String text;
    public Path(String text) { this.text = text.replace('\\', '/'); }
    public String[] segments() { return text.isEmpty() ? new String[0] : text.replaceAll("^/+|/+$", "").split("/+"); }
    public int segmentCount() { return segments().length; }
    public boolean isAbsolute() { return text.startsWith("/"); }
    public String lastSegment() { String[] s = segments(); return s.length == 0 ? null : s[s.length - 1]; }
    public String getFileExtension() { String l = lastSegment(); int i = l == null ? -1 : l.lastIndexOf('.'); return i < 0 ? null : l.substring(i + 1); }
    @Override public boolean equals(Object o) { return o instanceof Path && ((Path) o).text.equals(text); }
    @Override public int hashCode() { return text.hashCode(); }
    @Override public String toString() { return text; }
}
