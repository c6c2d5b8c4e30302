/*
 * Keeps an in-memory index of TestNG tests found in Java source files through the JDT model.
 * create applies file events: ACTIVATED indexes only a file not yet indexed, CHANGED re-indexes
 * it, and REMOVED drops its tests. Indexing scans the file's primary compilation unit and collects
 * @Test methods and the types holding them. It builds Test records with ids made of "testng:" plus
 * the JDT handle, parent links up to the package and project, and LSP locations. Three maps stay
 * in step: allTests, javaElementMappings, and javaFileMappings, which records each file's ids for
 * removal.
 */
package com.privavik.eclipse.codetogether.test.java.testng;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.structs.Test;
import com.privavik.eclipse.codetogether.services.EclipseFileSystem;
import com.privavik.eclipse.codetogether.test.FileTestDetector;
import com.privavik.eclipse.codetogether.utils.JDTJsonRpcHelpers;
import com.privavik.eclipse.codetogether.utils.ProjectUtils;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.IBuffer;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IImportDeclaration;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.ILocalVariable;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IOpenable;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.ISourceReference;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeParameter;
import org.eclipse.jdt.core.ITypeRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.SourceRange;
import org.eclipse.jdt.core.compiler.CharOperation;
import org.eclipse.jdt.internal.core.CompilationUnit;
import org.eclipse.jdt.internal.core.util.Util;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.ui.part.FileEditorInput;
import org.testng.eclipse.TestNGPlugin;

class TestNGTestFactory {

	private static final String ID_TEST_KIND = "testng:";

	/**
	 * Package and simple name as resolveType returns them; isTest compares each resolved candidate
	 * with this pair.
	 */
	private static final String[] EXPECTED_TYPE = new String[] { "org.testng.annotations", "Test" };

	/**
	 * LinkedHashMap, so getAllTests returns tests in the order they were first inserted.
	 */
	private final Map<String, Test> allTests = new LinkedHashMap<>();

	private final Map<String, IJavaElement> javaElementMappings = new HashMap<>();

	/**
	 * Also acts as ACTIVATED's "already indexed" marker. A file whose scan found no tests gets no
	 * entry, so it is scanned again on every activation.
	 */
	private final Map<IFile, List<String>> javaFileMappings = new HashMap<>();

	/**
	 * CHANGED and REMOVED report a change even when the file held no tests. ACTIVATED reports one
	 * only for a file with no entry yet, and any other kind returns false.
	 */
	public boolean create(IFile file, FileTestDetector.EventKind eventKind) {
		boolean testsChanged = false;
		switch (eventKind) {

		case ACTIVATED:
			if (javaFileMappings.get(file) == null) {
				testsChanged = true;
				doCreate(file);
			}
			break;

		case CHANGED:
			testsChanged = true;
			removeFileTests(file);
			doCreate(file);
			break;

		case REMOVED:
			testsChanged = true;
			removeFileTests(file);
			break;

		default:
			break;
		}
		return testsChanged;
	}

	public Test[] getAllTests() {
		return this.allTests.values().stream().toArray(i -> new Test[i]);
	}

	public IJavaElement findJavaElement(String testId) {
		return javaElementMappings.get(testId);
	}

	/**
	 * Does nothing when the file is not a Java-like file in a Java project or its primary type
	 * fails isTestNGTestsType. processElements lists methods before their type, and createTest
	 * rebuilds the parent chain for each, so later puts replace earlier entries with the same id.
	 */
	private void doCreate(IFile file) {
		ICompilationUnit cu = findCompilationUnit(file);
		if (cu == null)
			return;
		IType type = cu.findPrimaryType();
		if (!isTestNGTestsType(type))
			return;

		ITypeRoot typeRoot = type.getTypeRoot();
		List<IJavaElement> testElements = new ArrayList<>();
		try {
			processElements(typeRoot.getChildren(), testElements);
			if (!testElements.isEmpty()) {
				for (IJavaElement method : testElements) {
					createTest(method);
				}
			}
		} catch (Exception e) {
			CodeTogetherCore.log(e);
		}
	}

	/**
	 * removeFileTests drops the file's ids from all three maps. Package and project entries were
	 * never recorded under a file, so they stay in allTests.
	 */
	private void removeFileTests(IFile file) {
		List<String> fileTests = javaFileMappings.remove(file);
		if (fileTests != null)
			fileTests.forEach(testId -> {
				allTests.remove(testId);
				javaElementMappings.remove(testId);
			});
	}

	/**
	 * For methods with parameters, keeps the simple signature from its first '(' on, so the label
	 * is the name followed by the parameter list. If reading the signature fails, the label is the
	 * bare name without parentheses.
	 */
	private String getTestLabel(IMethod method) {
		String label = method.getElementName();
		if (method.getParameterTypes().length > 0) {
			try {
				String simpleSignature = Signature.getSignatureSimpleName(method.getSignature());
				int idx = simpleSignature.indexOf('(');
				simpleSignature = simpleSignature.substring(idx);
				label += simpleSignature;
			} catch (JavaModelException e) {
			}
		} else {
			label += "()";
		}
		return label;
	}

	/**
	 * Kind starts as SUITE and changes to METHOD, PACKAGE or PROJECT by element type, so types
	 * stay SUITE. Creating the parent through recursion means every parentId points at an entry
	 * already in allTests.
	 */
	private Test createTest(IJavaElement javaElement) {
		Test test = new Test();
		test.kind = Test.TestKind.SUITE;

		if (javaElement instanceof IMethod) {
			test.label = getTestLabel((IMethod) javaElement);
			test.kind = Test.TestKind.METHOD;
			String className = getParentFullyQualifiedName((IMethod) javaElement);
			test.className = className;
		} else {
			test.label = javaElement.getElementName();
			if (javaElement instanceof IType) {
				String className = getFullyQualifiedName((IType) javaElement);
				test.className = className;
			}
			if (javaElement instanceof IPackageFragment) {
				test.kind = Test.TestKind.PACKAGE;
			}

			if (javaElement instanceof IJavaProject) {
				test.kind = Test.TestKind.PROJECT;
			}
		}

		test.id = ID_TEST_KIND + javaElement.getHandleIdentifier();

		// If toLocation throws, the error is logged and location stays unset.
		try {
			test.location = javaElement != null ? LocationUtil.toLocation(javaElement) : null;
		} catch (JavaModelException e) {
			CodeTogetherCore.log(e);
		}

		IJavaElement parentElement = getJavaElementTestParent(javaElement);
		if (parentElement != null) {
			Test parentTest = createTest(parentElement);
			test.parentId = parentTest.id;
		} else {
			test.parentId = null;
		}

		allTests.put(test.id, test);
		javaElementMappings.put(test.id, javaElement);
		// Only elements backed by an IFile, such as methods and types, are recorded under a file.
		// A type recreated for each of its methods adds its id to the list again, which
		// removeFileTests tolerates.
		IResource resource = javaElement.getResource();
		if (resource instanceof IFile) {
			IFile file = (IFile) resource;
			List<String> fileTests = javaFileMappings.get(file);
			if (fileTests == null) {
				fileTests = new ArrayList<>();
				javaFileMappings.put(file, fileTests);
			}
			fileTests.add(test.id);
		}

		return test;
	}

	private String getParentFullyQualifiedName(IMethod javaElement) {
		IType type = getMethodTypeElement(javaElement, null);
		return getFullyQualifiedName(type);
	}

	/**
	 * Climbs from the type through enclosing types and stops at the first parent that is not a
	 * type; if that parent is a CompilationUnit, its package goes in front. Example: Inner in
	 * Outer in package com.x gives names [unit, Outer, Inner] and the string "com.x.Outer$Inner".
	 * In the default package the empty name adds no dot, giving "Outer$Inner".
	 */
	private String getFullyQualifiedName(IType type) {
		LinkedList<IJavaElement> names = new LinkedList<>();

		LinkedList<IJavaElement> bfs = new LinkedList<>();
		bfs.add(type);

		while (!bfs.isEmpty()) {
			IJavaElement next = bfs.poll();
			if (next instanceof IType) {
				bfs.add(next.getParent());
				names.addFirst(next);
			}
			if (next instanceof CompilationUnit) {
				names.addFirst(next);
			}
		}

		StringBuilder builder = new StringBuilder();
		Iterator<IJavaElement> iterator = names.iterator();

		while (iterator.hasNext()) {
			IJavaElement next = iterator.next();
			String name;
			if (next instanceof CompilationUnit) {
				// The package name is a char[][] of segments, joined here into a dotted string.
				name = CharOperation.toString(((CompilationUnit) next).getPackageName());
			} else {
				name = next.getElementName();
			}
			builder.append(name);
			if (iterator.hasNext()) {
				if (!(next instanceof IType)) {
					if (!name.isEmpty())
						builder.append(".");
				} else {
					builder.append("$");
				}
			}
		}

		return builder.toString();
	}

	/**
	 * Climbs parents from the method until the first IType and returns null if none is reached;
	 * javaElement is null only on the first call.
	 */
	private IType getMethodTypeElement(IMethod method, IJavaElement javaElement) {
		IJavaElement parentElement = javaElement == null ? method.getParent() : javaElement.getParent();
		if (parentElement == null) {
			return null;
		}

		if (parentElement instanceof IType) {
			return (IType) parentElement;
		}

		return getMethodTypeElement(method, parentElement);
	}

	/**
	 * Returns the nearest ancestor that is a type, package fragment or Java project, skipping
	 * units and package fragment roots. A top-level type's parent is therefore its package, and
	 * the package's parent is the project.
	 */
	private IJavaElement getJavaElementTestParent(IJavaElement javaElement) {
		IJavaElement parentElement = javaElement.getParent();
		if (parentElement == null) {
			return null;
		}
		if (parentElement instanceof IType || parentElement instanceof IPackageFragment
				|| parentElement instanceof IJavaProject)
			return parentElement;
		return getJavaElementTestParent(parentElement);
	}

	/**
	 * Prefers the Java editor's working copy, so unsaved editor contents are scanned, and falls
	 * back to JavaCore's unit for the file.
	 */
	private ICompilationUnit findCompilationUnit(IFile file) {
		if (file != null) {
			if (!ProjectUtils.isJavaProject(file.getProject()))
				return null;
			if (file.getFileExtension() != null) {
				String name = file.getName();
				if (Util.isJavaLikeFileName(name)) {
					ICompilationUnit cu = JavaPlugin.getDefault().getCompilationUnitDocumentProvider()
							.getWorkingCopy(new FileEditorInput(file));
					if (cu == null)
						cu = JavaCore.createCompilationUnitFrom(file);
					return cu;
				}
			}
		}
		return null;
	}

	/**
	 * True if any import starts with "org.testng" or the enclosing package fragment root's
	 * classpath entry is marked as test. A class in a test source folder counts even without
	 * TestNG imports, and any JavaModelException gives false.
	 */
	private boolean isTestNGTestsType(IType type) {
		boolean isTestNG = false;
		if (type != null) {
			try {
				for (IImportDeclaration importDecl : type.getCompilationUnit().getImports()) {
					if (importDecl.getElementName().startsWith("org.testng"))
						return true;
				}
				IPackageFragmentRoot packageFragmentRoot = (IPackageFragmentRoot) type.getAncestor(3);
				if (packageFragmentRoot != null && packageFragmentRoot.getResolvedClasspathEntry().isTest())
					return true;
			} catch (JavaModelException e) {
			}
		}
		return isTestNG;
	}

	/**
	 * A type is added after its inner tests, and only when it contains at least one test method at
	 * any depth. A model error on one element is logged and the scan moves on.
	 */
	private void processElements(IJavaElement[] elements, List<IJavaElement> testElements) throws Exception {
		for (IJavaElement element : elements) {
			try {
				if (element.getElementType() == IJavaElement.TYPE) {
					IJavaElement[] children = ((IType) element).getChildren();
					List<IJavaElement> innerTests = new ArrayList<>(children.length);
					processElements(children, innerTests);
					if (!innerTests.isEmpty()) {
						testElements.addAll(innerTests);
						testElements.add(element);
					}
				} else if (element.getElementType() == IJavaElement.METHOD && isTest((IMethod) element)) {
					testElements.add(element);
				}
			} catch (JavaModelException e) {
				TestNGPlugin.log(e);
			}
		}
	}

	/**
	 * Checks only the first annotation named Test or org.testng.annotations.Test, then resolves
	 * that name in the declaring type. Only a resolution to org.testng.annotations.Test counts, so
	 * a Test annotation from another package yields false, as does an unresolved name (null).
	 */
	private boolean isTest(IMethod method) throws JavaModelException {
		Optional<IAnnotation> annotation = Arrays.stream(method.getAnnotations())
				.filter((candidate) -> "Test".equals(candidate.getElementName())
						|| "org.testng.annotations.Test".equals(candidate.getElementName()))
				.findFirst();
		if (annotation.isPresent()) {
			String[][] resolveType = method.getDeclaringType().resolveType(annotation.get().getElementName());
			return Optional.ofNullable(resolveType).flatMap(
					types -> Stream.of(types).filter(type -> Arrays.equals(EXPECTED_TYPE, type)).findFirst())
					.isPresent();
		}
		return false;
	}

	private static final class LocationUtil {

		/**
		 * Returns null for an element outside a compilation unit or with no available range.
		 */
		public static Location toLocation(final IJavaElement element) throws JavaModelException {
			if (element == null) {
				return null;
			}
			ICompilationUnit unit = (ICompilationUnit) element.getAncestor(IJavaElement.COMPILATION_UNIT);
			if (unit == null) {
				return null;
			}
			if (element instanceof ISourceReference) {
				ISourceRange nameRange = getNameRange(element);
				if (SourceRange.isAvailable(nameRange)) {
					return toLocation(unit, nameRange.getOffset(), nameRange.getLength());
				}
			}
			return null;
		}

		private static Location toLocation(final ICompilationUnit unit, int offset, int length)
				throws JavaModelException {
			return new Location(EclipseFileSystem.toURI(unit.getResource().getFullPath()),
					toRange(unit, offset, length));
		}

		/**
		 * For members, uses the name range and falls back to the full source range; if neither is
		 * available, it repeats with each parent in turn.
		 */
		private static ISourceRange getNameRange(IJavaElement element) throws JavaModelException {
			ISourceRange nameRange = null;
			if (element instanceof IMember) {
				IMember member = (IMember) element;
				nameRange = member.getNameRange();
				if (!SourceRange.isAvailable(nameRange)) {
					nameRange = member.getSourceRange();
				}
			} else {
				if (element instanceof ITypeParameter || element instanceof ILocalVariable) {
					nameRange = ((ISourceReference) element).getNameRange();
				} else if (element instanceof ISourceReference) {
					nameRange = ((ISourceReference) element).getSourceRange();
				}
			}
			if (!SourceRange.isAvailable(nameRange) && element.getParent() != null) {
				nameRange = getNameRange(element.getParent());
			}
			return nameRange;
		}

		private static Range toRange(IOpenable openable, int offset, int length) throws JavaModelException {
			Range range = new Range(new Position(), new Position());
			if (offset > 0 || length > 0) {
				int[] loc = null, endLoc = null;
				IBuffer buffer = openable.getBuffer();
				if (buffer != null) {
					loc = JDTJsonRpcHelpers.toLine(buffer, offset);
					endLoc = JDTJsonRpcHelpers.toLine(buffer, offset + length);
				}
				if (loc == null)
					loc = new int[2];
				if (endLoc == null)
					endLoc = new int[2];
				setPosition(range.getStart(), loc);
				setPosition(range.getEnd(), endLoc);
			}
			return range;
		}

		private static void setPosition(Position position, int[] coords) {
			assert coords.length == 2;
			position.setLine(coords[0]);
			position.setCharacter(coords[1]);
		}

	}
}
