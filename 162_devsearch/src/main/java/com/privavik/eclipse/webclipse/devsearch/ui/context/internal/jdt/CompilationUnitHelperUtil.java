/*
 * Turns a JDT Java element into a dotted reference string for searching. getNameString switches on
 * the kind of element and reduces it to a package, a type or a member of a type. It delegates to
 * appendTypePath for the "package.Outer.Inner" prefix and to appendMethodReference for a method's
 * parameter list. One StringBuilder is passed through these helpers, so the order of the appends
 * is the order of the result.
 */
package com.privavik.eclipse.webclipse.devsearch.ui.context.internal.jdt;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IImportDeclaration;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.internal.corext.util.JavaModelUtil;

/**
 * Builds qualified reference strings (package, type, member) for Java
 * elements.
 */
public class CompilationUnitHelperUtil {

	/**
	 * Returns null only when a compilation unit or import container has no primary type, or when a
	 * package declaration has no package ancestor. Type parameters and element kinds without a
	 * case give an empty string. JavaModelExceptions from the model lookups pass through to the
	 * caller.
	 */
	public static String getNameString(IJavaElement element) throws JavaModelException {
		StringBuilder pathBuffer = new StringBuilder();

		switch (element.getElementType()) {
			case IJavaElement.IMPORT_DECLARATION:
				IImportDeclaration decl = (IImportDeclaration) element;
				if (decl.isOnDemand()) {
					// In an on-demand import such as "a.b.*", the qualifier "a.b" may name a type
					// (for nested or static imports) or a package, so both are tried. If neither
					// is found, nothing is appended.
					IJavaElement cont= JavaModelUtil.findTypeContainer(element.getJavaProject(), Signature.getQualifier(decl.getElementName()));
					if (cont instanceof IType) {
						appendTypePath(pathBuffer, (IType) cont);
					} else if (cont instanceof IPackageFragment) {
						pathBuffer.append(cont.getElementName());
					}
				} else {
					IType imp = element.getJavaProject().findType(decl.getElementName());
					if (imp != null) {
						appendTypePath(pathBuffer, imp);
					} else {
						// Uses the raw import name when the type cannot be found on the project's
						// class path.
						pathBuffer.append(decl.getElementName());
					}
				}
				break;
			case IJavaElement.FIELD:
				IField field = (IField) element;
				appendTypePath(pathBuffer, field.getDeclaringType());
				pathBuffer.append(".");
				pathBuffer.append(field.getElementName());
				break;
			case IJavaElement.PACKAGE_FRAGMENT:
				IPackageFragment pkg = (IPackageFragment) element;
				pathBuffer.append(pkg.getElementName());
				break;
			case IJavaElement.IMPORT_CONTAINER:
				// Resolve through the owning compilation unit
				element = element.getParent();
			case IJavaElement.COMPILATION_UNIT:
				IType mainType = ((ICompilationUnit) element).findPrimaryType();
				if (mainType == null) {
					return null;
				}
				appendTypePath(pathBuffer, mainType);
				break;
			case IJavaElement.CLASS_FILE:
				appendTypePath(pathBuffer, ((IClassFile) element).getType());
				break;
			case IJavaElement.TYPE:
				appendTypePath(pathBuffer, (IType) element);
				break;
			case IJavaElement.METHOD:
				IMethod method = (IMethod) element;
				appendTypePath(pathBuffer, method.getDeclaringType());
				appendMethodReference(method, pathBuffer);
				break;
			case IJavaElement.INITIALIZER:
				// An initializer has no name, so only its declaring type is written.
				appendTypePath(pathBuffer, ((IMember) element).getDeclaringType());
				break;
			case IJavaElement.PACKAGE_DECLARATION:
				IJavaElement pack = element.getAncestor(IJavaElement.PACKAGE_FRAGMENT);
				if (pack != null) {
					pathBuffer.append(((IPackageFragment) pack).getElementName());
				} else {
					return null;
				}
				break;
			case IJavaElement.TYPE_PARAMETER:
				// not supported
				break;
		}

		return pathBuffer.toString();
	}

	/**
	 * Appends ".name(T1, T2)" using each parameter's erased and resolved type name, so generic
	 * arguments are dropped. For a varargs method taking String[]..., the signature has an array
	 * count of 2. One dimension is removed and replaced by "...", which gives
	 * "java.lang.String[]...".
	 */
	private static void appendMethodReference(IMethod meth, StringBuilder buf) throws JavaModelException {
		buf.append('.');

		buf.append(meth.getElementName());
		buf.append('(');
		String[] params = meth.getParameterTypes();
		IType declaringType = meth.getDeclaringType();
		boolean isVararg = Flags.isVarargs(meth.getFlags());
		int lastParam = params.length - 1;
		for (int i = 0; i <= lastParam; i++) {
			if (i != 0) {
				buf.append(", ");
			}

			String curr = Signature.getTypeErasure(params[i]);
			// When the name cannot be resolved, nothing is written for this parameter's type.
			String fullName = JavaModelUtil.getResolvedTypeName(curr, declaringType);
			if (fullName != null) {
				buf.append(fullName);
				int dim = Signature.getArrayCount(curr);
				if (i == lastParam && isVararg) {
					dim--;
				}
				for (; dim > 0; dim--) {
					buf.append("[]");
				}
				if (i == lastParam && isVararg) {
					buf.append("...");
				}
			}

		}
		buf.append(')');
	}

	/**
	 * Writes the package name, a dot, and then the type name with its enclosing types joined by
	 * dots, such as "com.x.Outer.Inner". In the default package, the empty package name and its
	 * dot are left out.
	 */
	private static void appendTypePath(StringBuilder pathBuffer, IType mainType) {
		IPackageFragment pack = mainType.getPackageFragment();
		String packPath = pack.getElementName();
		String typePath = mainType.getTypeQualifiedName('.');
		if (packPath.length() > 0) {
			pathBuffer.append(packPath);
			pathBuffer.append(".");
		}
		pathBuffer.append(typePath);
	}

}
