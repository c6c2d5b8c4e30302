/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.java), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.java;

public enum JavaTypeKind { CLASS, ABSTRACT_CLASS, INTERFACE, ANNOTATION, ENUM }
