package com.privavik.eclipse.jsf.wizards;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Generates the Java classes that the JSF config wizards name: a class extending (or implementing)
 * the JSF base type an element needs, and bean properties (field, getter, setter) on a class.
 */
public class CodegenUtil {

	/**
	 * Creates packageName.name in the source folder, extending baseClass (implementing it when it is
	 * an interface). An existing class is left as it is and returned.
	 */
	public static IType generateClassExtending(IPackageFragmentRoot sourceFolder, String packageName, String name,
			Class baseClass, IProgressMonitor monitor) throws CoreException {
		IPackageFragment pkg = sourceFolder.getPackageFragment(packageName);
		if (!pkg.exists())
			pkg = sourceFolder.createPackageFragment(packageName, true, monitor);
		ICompilationUnit unit = pkg.getCompilationUnit(name + ".java");
		if (unit.exists())
			return unit.getType(name);
		StringBuffer source = new StringBuffer();
		if (packageName.length() > 0)
			source.append("package ").append(packageName).append(";\n\n");
		source.append("public class ").append(name);
		if (baseClass != null && baseClass != Object.class)
			source.append(baseClass.isInterface() ? " implements " : " extends ").append(baseClass.getName());
		source.append(" {\n}\n");
		unit = pkg.createCompilationUnit(name + ".java", source.toString(), false, monitor);
		return unit.getType(name);
	}

	/**
	 * Adds a private field with a getter and setter for each property name -> type name entry that
	 * the type does not hold yet.
	 */
	public static void addFields(IType type, Map fieldToType) throws JavaModelException {
		for (Iterator i = fieldToType.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			String field = (String) entry.getKey();
			String fieldType = (String) entry.getValue();
			if (type.getField(field).exists())
				continue;
			String accessor = Character.toUpperCase(field.charAt(0)) + field.substring(1);
			type.createField("private " + fieldType + " " + field + ";", null, false, null);
			type.createMethod("public " + fieldType + " get" + accessor + "() {\n\treturn " + field + ";\n}", null,
					false, null);
			type.createMethod("public void set" + accessor + "(" + fieldType + " " + field + ") {\n\tthis." + field
					+ " = " + field + ";\n}", null, false, null);
		}
	}
}
