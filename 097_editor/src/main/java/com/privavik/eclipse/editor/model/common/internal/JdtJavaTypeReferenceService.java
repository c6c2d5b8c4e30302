package com.privavik.eclipse.editor.model.common.internal;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.sapphire.java.JavaType;
import org.eclipse.sapphire.java.JavaTypeKind;
import org.eclipse.sapphire.modeling.ReferenceService;

/**
 * Resolves a Java type name of a descriptor against the Java projects of the workspace, with the
 * type's kind and the types it extends. Gives null when no project has the type or no workspace
 * is running.
 */
public class JdtJavaTypeReferenceService extends ReferenceService {

	@Override
	public Object resolve(String reference) {
		try {
			IJavaProject[] projects = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot()).getJavaProjects();
			for (IJavaProject project : projects) {
				IType type = project.findType(reference.replace('$', '.'));
				if (type != null) {
					return toJavaType(type);
				}
			}
		} catch (JavaModelException e) {
			return null;
		} catch (IllegalStateException e) {
			// no workspace
			return null;
		}
		return null;
	}

	private static JavaType toJavaType(IType type) throws JavaModelException {
		JavaTypeKind kind = type.isAnnotation() ? JavaTypeKind.ANNOTATION
				: type.isInterface() ? JavaTypeKind.INTERFACE
				: type.isEnum() ? JavaTypeKind.ENUM
				: Flags.isAbstract(type.getFlags()) ? JavaTypeKind.ABSTRACT_CLASS : JavaTypeKind.CLASS;
		Set<String> supers = new HashSet<String>();
		ITypeHierarchy hierarchy = type.newSupertypeHierarchy(new NullProgressMonitor());
		for (IType s : hierarchy.getAllSupertypes(type)) {
			supers.add(s.getFullyQualifiedName());
		}
		return new JavaType(type.getFullyQualifiedName(), kind, supers);
	}

}
