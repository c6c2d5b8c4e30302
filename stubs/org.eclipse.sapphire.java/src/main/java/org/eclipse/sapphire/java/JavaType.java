/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.java), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.java;

/** A resolved Java type: its name and kind. */
public class JavaType {
    private final String name;
    private final JavaTypeKind kind;
    private final java.util.Set<String> superTypes;
    public JavaType(String name, JavaTypeKind kind) { this(name, kind, java.util.Collections.<String>emptySet()); }
    /** superTypes: the qualified names of every class and interface the type extends or implements. */
    public JavaType(String name, JavaTypeKind kind, java.util.Set<String> superTypes) { this.name = name; this.kind = kind; this.superTypes = superTypes; }
    /** Whether the type is the named type or extends or implements it. */
    public boolean isOfType(String typeName) { return name.equals(typeName) || superTypes.contains(typeName); }
    public String name() { return name; }
    public JavaTypeKind kind() { return kind; }
}
