/*
 * Presents a type reported by the Tern server as a JSDT IType, reading its members from the JSON
 * object that the NamedMember base keeps, through the IJSONObjectHelper. getFields, getFunctions
 * and getSubtypes each walk a JSON list ("props" or "subtypes") and take a file path for every
 * entry, from the entry itself or else from this type's own "file". They turn that path into a
 * TernFileContext with createFileContext and pass the entry to JavaScriptElementFactory.convert,
 * keeping only results of the expected interface. newTypeHierarchy(IProgressMonitor) wraps this
 * type in a TypeHierarchy built from its chain of enclosing types.
 */
package com.privavik.eclipse.javascript.tern.bridge.model;

import com.privavik.eclipse.javascript.tern.bridge.ITernFileContext;
import com.privavik.eclipse.javascript.tern.bridge.TernFileContext;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.jsdt.core.CompletionRequestor;
import org.eclipse.wst.jsdt.core.IField;
import org.eclipse.wst.jsdt.core.IFunction;
import org.eclipse.wst.jsdt.core.IInitializer;
import org.eclipse.wst.jsdt.core.IJavaScriptElement;
import org.eclipse.wst.jsdt.core.IJavaScriptProject;
import org.eclipse.wst.jsdt.core.IJavaScriptUnit;
import org.eclipse.wst.jsdt.core.IPackageFragment;
import org.eclipse.wst.jsdt.core.IType;
import org.eclipse.wst.jsdt.core.ITypeHierarchy;
import org.eclipse.wst.jsdt.core.JavaScriptModelException;
import org.eclipse.wst.jsdt.core.WorkingCopyOwner;

import tern.server.protocol.IJSONObjectHelper;

public class SourceType extends NamedMember implements IType {

	/**
	 * Everything goes to NamedMember; the member readers below read the inherited jsonObject and
	 * jsonObjectHelper fields rather than the children array given here.
	 */
	public SourceType(ITernFileContext file,
			IJSONObjectHelper jsonObjectHelper, Object jsonObject,
			IJavaScriptElement parent, IJavaScriptElement[] children) {
		super(file, jsonObjectHelper, jsonObject, parent, children);
	}

	/**
	 * Reporting TYPE makes JSDT callers treat this element as a type rather than as a field or
	 * function.
	 */
	public int getElementType() {
		return IJavaScriptElement.TYPE;
	}

	public void codeComplete(char[] snippet, int insertion, int position,
			char[][] localVariableTypeNames, char[][] localVariableNames,
			int[] localVariableModifiers, boolean isStatic,
			CompletionRequestor requestor) throws JavaScriptModelException {
	}

	public void codeComplete(char[] snippet, int insertion, int position,
			char[][] localVariableTypeNames, char[][] localVariableNames,
			int[] localVariableModifiers, boolean isStatic,
			CompletionRequestor requestor, WorkingCopyOwner owner)
			throws JavaScriptModelException {
	}

	public IField createField(String contents, IJavaScriptElement sibling,
			boolean force, IProgressMonitor monitor)
			throws JavaScriptModelException {
		return null;
	}

	public IFunction createMethod(String contents, IJavaScriptElement sibling,
			boolean force, IProgressMonitor monitor)
			throws JavaScriptModelException {
		return null;
	}

	public IType createType(String contents, IJavaScriptElement sibling,
			boolean force, IProgressMonitor monitor)
			throws JavaScriptModelException {
		return null;
	}

	public IFunction[] findMethods(IFunction method) {
		return null;
	}

	public IJavaScriptElement[] getChildrenForCategory(String category)
			throws JavaScriptModelException {
		return null;
	}

	public IField getField(String name) {
		return null;
	}

	/**
	 * Returns an empty array, not null, when the JSON has no "props" list. Entries whose "type" is
	 * not "field" are skipped, and so are entries the factory turns into something other than an
	 * IField, so the result can be shorter than the list.
	 */
	public IField[] getFields() throws JavaScriptModelException {
		Iterable<Object> props = jsonObjectHelper.getList(jsonObject, "props");
		List<IField> fields = new ArrayList<>();
		if (props == null) {
			return new IField[0];
		}
		for (Object prop : props) {
			String type = jsonObjectHelper.getText(prop, "type");
			if ("field".equals(type)) {
				// A prop with no "file" of its own is resolved against this type's file; for
				// example, such a prop on a type whose file is lib/a.js gets a context for
				// lib/a.js.
				String file = jsonObjectHelper.getText(prop, "file");
				if (file == null) {
					file = jsonObjectHelper.getText(jsonObject, "file");
				}
				// A context is built for each prop because props of one type can name different
				// files.
				TernFileContext context = createFileContext(file);
				IJavaScriptElement field = JavaScriptElementFactory.convert(context, this, prop, jsonObjectHelper);
				if (field instanceof IField) {
					fields.add((IField)field);
				}
			}
		}
		return fields.toArray(new IField[fields.size()]);
	}

	/**
	 * Each subtype entry may name its own file; otherwise it resolves against this type's file, as
	 * in getFields. A missing "subtypes" list yields an empty array.
	 */
	public IType[] getSubtypes() {
		List<IType> result = new ArrayList<>();
		Iterable<Object> subtypes = jsonObjectHelper.getList(jsonObject, "subtypes");
		if (subtypes != null) {
			for (Object sub : subtypes) {
				String file = jsonObjectHelper.getText(sub, "file");
				if (file == null) {
					file = jsonObjectHelper.getText(jsonObject, "file");
				}
				TernFileContext context = createFileContext(file);
				IJavaScriptElement element = JavaScriptElementFactory.convert(context, this, sub, jsonObjectHelper);
				if (element instanceof IType) {
					result.add((IType)element);
				}
			}
		}
		return result.toArray(new IType[result.size()]);
	}

	/**
	 * Relative paths are looked up with findMember on the workspace project behind this element's
	 * JavaScript project. findMember returns null when nothing exists at that path, and that null
	 * is passed on into the context as is.
	 */
	private TernFileContext createFileContext(String filePath) {
		// built-in definitions ("ecma...") have no workspace file; fall back to this element's file
		if (filePath != null && !filePath.startsWith("ecma")) {
			IResource file = getJavaScriptProject().getProject().findMember(filePath);
			return new TernFileContext(file, null);
		}
		// The IFile comes from adapting the inherited file context, and the context gets a null
		// file when that field is null.
		return new TernFileContext((IFile)(this.file != null ? this.file.getAdapter(IFile.class) : null), null);
	}

	/**
	 * Tern names carry no package or enclosing-type prefix here, so both overloads and
	 * getFullyQualifiedParameterizedName return the plain element name, and the separator argument
	 * is ignored.
	 */
	public String getFullyQualifiedName() {
		return getElementName();
	}

	public String getFullyQualifiedName(char enclosingTypeSeparator) {
		return getElementName();
	}

	public String getFullyQualifiedParameterizedName()
			throws JavaScriptModelException {
		return getElementName();
	}

	public IInitializer getInitializer(int occurrenceCount) {
		return null;
	}

	public IInitializer[] getInitializers() throws JavaScriptModelException {
		return null;
	}

	public String getKey() {
		return null;
	}

	public IFunction getFunction(String name, String[] parameterTypeSignatures) {
		return null;
	}

	/**
	 * Works like getFields but keeps "function" entries. A prop marked "function" whose conversion
	 * is some other kind of element is dropped without notice.
	 */
	public IFunction[] getFunctions() throws JavaScriptModelException {
		Iterable<Object> props = jsonObjectHelper.getList(jsonObject, "props");
		List<IFunction> functions = new ArrayList<>();
		if (props == null) {
			return new IFunction[0];
		}
		for (Object prop : props) {
			String type = jsonObjectHelper.getText(prop, "type");
			if ("function".equals(type)) {
				String file = jsonObjectHelper.getText(prop, "file");
				if (file == null) {
					file = jsonObjectHelper.getText(jsonObject, "file");
				}
				IJavaScriptElement function = JavaScriptElementFactory.convert(createFileContext(file), this, prop, jsonObjectHelper);
				if (function instanceof IFunction) {
					functions.add((IFunction)function);
				}
			}
		}
		return functions.toArray(new IFunction[functions.size()]);
	}

	public IPackageFragment getPackageFragment() {
		return null;
	}

	public String getSuperclassName() throws JavaScriptModelException {
		return null;
	}

	public String getSuperclassTypeSignature() throws JavaScriptModelException {
		return null;
	}

	public IType getType(String name) {
		return null;
	}

	public String getTypeQualifiedName() {
		return null;
	}

	public String getTypeQualifiedName(char enclosingTypeSeparator) {
		return null;
	}

	public IType[] getTypes() throws JavaScriptModelException {
		return null;
	}

	public boolean isAnonymous() throws JavaScriptModelException {
		return false;
	}

	public boolean isClass() throws JavaScriptModelException {
		return false;
	}

	public boolean isLocal() throws JavaScriptModelException {
		return false;
	}

	public boolean isMember() throws JavaScriptModelException {
		return false;
	}

	public boolean isResolved() {
		return false;
	}

	public ITypeHierarchy loadTypeHierachy(InputStream input,
			IProgressMonitor monitor) throws JavaScriptModelException {
		return null;
	}

	public ITypeHierarchy newSupertypeHierarchy(IProgressMonitor monitor)
			throws JavaScriptModelException {
		return null;
	}

	public ITypeHierarchy newSupertypeHierarchy(
			IJavaScriptUnit[] workingCopies, IProgressMonitor monitor)
			throws JavaScriptModelException {
		return null;
	}

	public ITypeHierarchy newSupertypeHierarchy(WorkingCopyOwner owner,
			IProgressMonitor monitor) throws JavaScriptModelException {
		return null;
	}

	public ITypeHierarchy newTypeHierarchy(IJavaScriptProject project,
			IProgressMonitor monitor) throws JavaScriptModelException {
		return null;
	}

	public ITypeHierarchy newTypeHierarchy(IJavaScriptProject project,
			WorkingCopyOwner owner, IProgressMonitor monitor)
			throws JavaScriptModelException {
		return null;
	}

	public ITypeHierarchy newTypeHierarchy(IProgressMonitor monitor)
			throws JavaScriptModelException {
		// The TypeHierarchy constructor builds its chain at once from this type and its enclosing
		// IType parents, without a server request; only refresh queries Tern.
		return new TypeHierarchy(this);
	}

	public ITypeHierarchy newTypeHierarchy(IJavaScriptUnit[] workingCopies,
			IProgressMonitor monitor) throws JavaScriptModelException {
		return null;
	}

	public ITypeHierarchy newTypeHierarchy(WorkingCopyOwner owner,
			IProgressMonitor monitor) throws JavaScriptModelException {
		return null;
	}

	public String[][] resolveType(String typeName)
			throws JavaScriptModelException {
		return null;
	}

	public String[][] resolveType(String typeName, WorkingCopyOwner owner)
			throws JavaScriptModelException {
		return null;
	}

}
