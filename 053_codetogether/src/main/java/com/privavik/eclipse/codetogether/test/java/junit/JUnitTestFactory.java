/*
 * Builds and keeps Test records for JUnit tests from two sources: workspace Java files as they are
 * activated, changed or removed, and JUnit run sessions. For a file, it reads the primary type and
 * collects its test methods by naming convention or annotation. It then registers a Test for the
 * type and for each method, along with their enclosing types, packages and project. For a session,
 * it walks the test element tree and resolves each element to a Java type or method through
 * project and workspace searches. Each element is mapped to its Test, and children of a method
 * become parametrized tests. The shared maps hold tests by id, ids per file for removal, and
 * elements per session for lookup.
 */
package com.privavik.eclipse.codetogether.test.java.junit;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.structs.Test;
import com.privavik.eclipse.codetogether.apis.structs.Test.TestKind;
import com.privavik.eclipse.codetogether.services.EclipseFileSystem;
import com.privavik.eclipse.codetogether.test.FileTestDetector;
import com.privavik.eclipse.codetogether.utils.JDTJsonRpcHelpers;
import com.privavik.eclipse.codetogether.utils.ProjectUtils;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.IBuffer;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IImportDeclaration;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.ILocalVariable;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMemberValuePair;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IOpenable;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.ISourceReference;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.ITypeParameter;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.SourceRange;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.SearchRequestor;
import org.eclipse.jdt.core.search.TypeNameMatch;
import org.eclipse.jdt.core.search.TypeNameMatchRequestor;
import org.eclipse.jdt.internal.core.util.Util;
import org.eclipse.jdt.internal.corext.util.JavaConventionsUtil;
import org.eclipse.jdt.internal.corext.util.JavaModelUtil;
import org.eclipse.jdt.internal.junit.model.TestCaseElement;
import org.eclipse.jdt.internal.junit.model.TestElement;
import org.eclipse.jdt.internal.junit.model.TestSuiteElement;
import org.eclipse.jdt.internal.junit.ui.JUnitPlugin;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.junit.model.ITestElement;
import org.eclipse.jdt.junit.model.ITestElementContainer;
import org.eclipse.jdt.junit.model.ITestRunSession;
import org.eclipse.ui.part.FileEditorInput;

class JUnitTestFactory {

	/**
	 * Prefix placed before a Java element's handle identifier to form a Test id; parametrized ids
	 * extend their parent method's id.
	 */
	final static String ID_TEST_KIND = "junit:"; //$NON-NLS-1$

	/**
	 * Resolved types keyed by project name, a dot and class name; cleared at the start of each
	 * session create so types are resolved again per session.
	 */
	private final Map<String, IType> typeCache = new LinkedHashMap<String, IType>();

	/**
	 * For each run session, the mapping from JUnit element to Test; the inner maps keep insertion
	 * order.
	 */
	private final Map<ITestRunSession, Map<ITestElement, Test>> sessionsTests = new HashMap<ITestRunSession, Map<ITestElement, Test>>();
	/**
	 * Tests by id from both sources, filled by createTest only when addToAll is true; parametrized
	 * children are kept apart in parametrizedTests.
	 */
	private final Map<String, Test> allTests = new LinkedHashMap<String, Test>();
	/**
	 * Parametrized children keyed by parent method id; every access in getAllTests and doCreate's
	 * add step holds this map's lock.
	 */
	private final Map<String, List<Test>> parametrizedTests = new LinkedHashMap<String, List<Test>>();

	/**
	 * Test id to Java element, filled alongside allTests and cleared together with it in
	 * removeFileTests.
	 */
	private final Map<String, IJavaElement> javaElementMappings = new HashMap<String, IJavaElement>();
	/**
	 * Ids of tests whose element lies in each file; each createTest call appends, so a type's id
	 * can appear several times, once for itself and once more as the parent of each of its
	 * methods.
	 */
	private final Map<IFile, List<String>> javaFileMappings = new HashMap<IFile, List<String>>();

	/**
	 * Walks the top-level elements with no parent; always returns true.
	 */
	public boolean create(ITestRunSession session) {
		typeCache.clear();
		doCreate(session, null, session.getChildren());
		return true;
	}

	/**
	 * Returns whether the tests may have changed. An activated file that produced no tests never
	 * gets a mapping, so each activation of it parses it again and reports a change.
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

	/**
	 * Before merging, drops parametrized groups whose parent method id is no longer in allTests,
	 * so children of a removed file's methods disappear here rather than in removeFileTests.
	 */
	public Test[] getAllTests() {
		LinkedList<Test> tests = new LinkedList<Test>(allTests.values());
		synchronized (parametrizedTests) {
			parametrizedTests.keySet()
					.retainAll(tests.stream().map(test -> test.id).collect(Collectors.toSet()));
			for (List<Test> next : parametrizedTests.values()) {
				tests.addAll(next);
			}
		}
		return tests.stream().toArray(Test[]::new);
	}

	/**
	 * Returns null when the element's session or the element itself was never mapped.
	 */
	public Test findTest(ITestElement testElement) {
		ITestRunSession runSession = testElement.getTestRunSession();
		Map<ITestElement, Test> sessionTests = sessionsTests.get(runSession);
		if (sessionTests != null) {
			return sessionTests.get(testElement);
		}
		return null;
	}

	public Test[] findTests(ITestRunSession runSession) {
		Map<ITestElement, Test> sessionTests = sessionsTests.get(runSession);
		if (sessionTests != null) {
			return sessionTests.values().stream().toArray(Test[]::new);
		}
		return null;
	}

	/**
	 * Linear scan over every session's tests, comparing ids; sessions are visited in HashMap
	 * order, which is not defined, and the first match is returned.
	 */
	public ITestElement findTestElement(Test test) {
		for (Map<ITestElement, Test> sessionTests : sessionsTests.values()) {
			for (ITestElement testElement : sessionTests.keySet()) {
				Test currTest = sessionTests.get(testElement);
				if (currTest != null && currTest.id.equals(test.id)) {
					return testElement;
				}
			}
		}
		return null;
	}

	/**
	 * Unlike findTests, an unknown session yields an empty array instead of null.
	 */
	public ITestElement[] findTestElements(ITestRunSession runSession) {
		Map<ITestElement, Test> sessionTests = sessionsTests.get(runSession);
		if (sessionTests != null) {
			return sessionTests.keySet().stream().toArray(ITestElement[]::new);
		}
		return new ITestElement[0];
	}

	public IJavaElement findJavaElement(String testId) {
		return javaElementMappings.get(testId);
	}

	/**
	 * Only a primary type whose imports mark it as JUnit is considered. Inherited test methods are
	 * registered too, and since createTest uses each method's own declaring type and resource,
	 * their ids land under the superclass file's mapping. A type with no test methods counts only
	 * if annotated SuiteClasses.
	 */
	private void doCreate(IFile file) {

		ICompilationUnit cu = findCompilationUnit(file);
		if (cu == null) {
			return;
		}

		IJavaProject project = cu.getJavaProject();
		IType type = cu.findPrimaryType();
		if (!isJUnitTestsType(type)) {
			return;
		}

		Set<IMethod> testMethods = new HashSet<IMethod>();
		try {
			collectTestMethods(type, project, testMethods);
			if (!testMethods.isEmpty()) {
				createTest(type, true);
				for (IMethod method : testMethods) {
					createTest(method, true);
				}
			} else if (isTestSuiteType(type)) {
				createTest(type, true);
			}
		} catch (JavaModelException e) {
			CodeTogetherCore.log(e);
		}
	}

	/**
	 * Recursive depth-first walk. A parent that cannot be resolved to a Java element cuts off its
	 * whole subtree. When the parent resolves to a METHOD test, its children are treated as
	 * parametrized invocations, and the parent's old group is cleared first so a rerun replaces
	 * the group instead of appending to it.
	 */
	private void doCreate(ITestRunSession session, ITestElement parent, ITestElement[] testElements) {
		IJavaProject project = session.getLaunchedProject();

		Test parentTest = null;
		if (parent != null) {
			IJavaElement javaElement = findJavaElement(project, (TestElement) parent);
			if (javaElement == null) {
				return;
			}
			String parentId = new StringBuilder(ID_TEST_KIND)
					.append(javaElement.getHandleIdentifier()).toString();
			// Null when the parent's id was never put in allTests; its children are then handled
			// as ordinary tests.
			parentTest = allTests.get(parentId);
			if (parentTest != null && TestKind.METHOD.equals(parentTest.kind)
					&& parametrizedTests.containsKey(parentTest.id)) {
				parametrizedTests.get(parentTest.id).clear();
			}
		}

		int count = 0;
		// For parametrized children addToAll is false, so the resolved element's entry in allTests
		// and javaElementMappings is left untouched, and the child gets its own id below.
		boolean parametrizedTest = parentTest != null && TestKind.METHOD.equals(parentTest.kind);
		for (ITestElement element : testElements) {
			TestElement testElement = (TestElement) element;
			Test test = createTest(project, testElement, !parametrizedTest);
			if (test != null && parentTest != null && TestKind.METHOD.equals(parentTest.kind)) {
				test.kind = TestKind.PARAMETRIZED;
				test.parentId = parentTest.id;
				// Ids number children in order, e.g. the third child of "junit:X" becomes
				// "junit:X-parametrized-2".
				test.id = new StringBuilder(parentTest.id).append("-parametrized-").append(count).toString(); //$NON-NLS-1$
				test.label = (testElement.getDisplayName() != null) ? testElement.getDisplayName()
						: testElement.getTestName();
				count++;
				synchronized (parametrizedTests) {
					if (!parametrizedTests.containsKey(parentTest.id)) {
						parametrizedTests.put(parentTest.id, new ArrayList<Test>());
					}
					parametrizedTests.get(parentTest.id).add(test);
				}
			}
			if (test != null) {
				ITestRunSession runSession = testElement.getTestRunSession();
				Map<ITestElement, Test> sessionTests = sessionsTests.get(runSession);
				if (sessionTests == null) {
					sessionTests = new LinkedHashMap<ITestElement, Test>();
					sessionsTests.put(session, sessionTests);
				}
				sessionTests.put(testElement, test);
			}
			// Recurses only after the element itself is mapped, so a method's Test is already in
			// place when its children are checked against it.
			if (element instanceof ITestElementContainer) {
				ITestElementContainer container = (ITestElementContainer) element;
				doCreate(session, element, container.getChildren());
			}
		}
	}

	/**
	 * Clears only allTests and javaElementMappings; parametrized groups are pruned later by
	 * getAllTests, and session maps are untouched.
	 */
	private void removeFileTests(IFile file) {
		List<String> fileTests = javaFileMappings.remove(file);
		if (fileTests != null) {
			fileTests.forEach(testId -> {
				allTests.remove(testId);
				javaElementMappings.remove(testId);
			});
		}
	}

	/**
	 * A label is the name followed by the simple parameter list. With no parameters, "()" is
	 * appended, e.g. "testAdd()". If the signature cannot be read, the bare name is returned with
	 * no parentheses.
	 */
	private String getTestLabel(IMethod method) {
		String label = method.getElementName();
		if (method.getParameterTypes().length > 0) {
			try {
				String simpleSignature = Signature.getSignatureSimpleName(method.getSignature());
				int idx = simpleSignature.indexOf('(');
				// Keeps the text from the first '(' on, dropping whatever precedes the parameter
				// list.
				simpleSignature = simpleSignature.substring(idx);
				label += simpleSignature;
			} catch (JavaModelException e) {
			}
		} else {
			label += "()"; //$NON-NLS-1$
		}
		return label;
	}

	/**
	 * Returns null when the session element cannot be resolved to a Java element.
	 */
	private Test createTest(IJavaProject project, TestElement testElement, boolean addToAll) {
		IJavaElement javaElement = findJavaElement(project, testElement);
		if (javaElement != null) {
			return createTest(javaElement, addToAll);
		}
		return null;
	}

	/**
	 * Each call also rebuilds every ancestor Test up to the project by recursion, so one call
	 * registers the whole chain and replaces earlier entries with the same ids. Types and any
	 * element other than a method, package fragment or project keep the SUITE kind.
	 */
	private Test createTest(IJavaElement javaElement, boolean addToAll) {
		Test test = new Test();
		test.kind = TestKind.SUITE;

		if (javaElement instanceof IMethod) {
			IMethod method = (IMethod) javaElement;
			test.label = getTestLabel(method);
			test.kind = TestKind.METHOD;


			try {
				// Looked up by simple name; its "value" member becomes the description, and any
				// failure leaves the description unset.
				IAnnotation displayName = method.getAnnotation("DisplayName"); //$NON-NLS-1$
				if (displayName != null) {
					for (IMemberValuePair pair : displayName.getMemberValuePairs()) {
						if (pair.getMemberName().equals("value")) { //$NON-NLS-1$
							test.description = String.valueOf(pair.getValue());
						}
					}
				}
			} catch (Exception e) {}

		} else {
			test.label = javaElement.getElementName();
			if (javaElement instanceof IPackageFragment)
				test.kind = TestKind.PACKAGE;
			if (javaElement instanceof IJavaProject)
				test.kind = TestKind.PROJECT;
		}
		test.id = new StringBuilder(ID_TEST_KIND).append(javaElement.getHandleIdentifier()).toString();
		try {
			test.location = javaElement != null ? LocationUtil.toLocation(javaElement) : null;
		} catch (JavaModelException e) {
			CodeTogetherCore.log(e);
		}
		// The parent is the nearest enclosing type, package fragment or project. A method's parent
		// is its declaring type, and a top-level type's parent skips its compilation unit and
		// reaches the package fragment.
		IJavaElement parentElement = getJavaElementTestParent(javaElement);
		if (parentElement != null) {
			Test parentTest = createTest(parentElement, addToAll);
			test.parentId = parentTest.id;
		} else {
			test.parentId = null;
		}

		if (addToAll) {
			allTests.put(test.id, test);
			javaElementMappings.put(test.id, javaElement);
		}

		// Only file-backed elements are tracked per file. Package and project tests are in no
		// file's list, so removeFileTests leaves them in allTests.
		IResource resource = javaElement.getResource();
		if (resource instanceof IFile) {
			IFile file = (IFile) resource;
			List<String> fileTests = javaFileMappings.get(file);
			if (fileTests == null) {
				fileTests = new ArrayList<String>();
				javaFileMappings.put(file, fileTests);
			}
			fileTests.add(test.id);
		}

		return test;
	}

	/**
	 * Climbs past compilation units and any other element kind until a type, package fragment or
	 * project is found, or the parent chain ends with null.
	 */
	private IJavaElement getJavaElementTestParent(IJavaElement javaElement) {
		IJavaElement parentElement = javaElement.getParent();
		if (parentElement == null) {
			return null;
		}
		if (parentElement instanceof IType || parentElement instanceof IPackageFragment
				|| parentElement instanceof IJavaProject) {
			return parentElement;
		}
		return getJavaElementTestParent(parentElement);
	}

	/**
	 * Prefers the editor's working copy so unsaved edits are seen, and falls back to a unit made
	 * from the file. Returns null for non-Java projects, names without an extension, and names
	 * that are not Java-like.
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
					if (cu == null) {
						cu = JavaCore.createCompilationUnitFrom(file);
					}
					return cu;
				}
			}
		}
		return null;
	}

	/**
	 * A null method name resolves to the type itself. Otherwise methods declared on the type are
	 * searched first, then every supertype from the hierarchy, and the first hit wins. A cancelled
	 * hierarchy build is swallowed and yields null.
	 */
	private IJavaElement findElement(IJavaProject project, String className, String methodName,
			String[] methodParams) throws JavaModelException {
		IType type = null;
		// Key is the project name, a dot, then the class name, e.g. "proj.com.acme.FooTest".
		String typeCacheId = new StringBuilder(project != null ? project.getElementName() : "").append('.').append(className).toString(); //$NON-NLS-1$
		type = typeCache.get(typeCacheId);
		if (type == null) {
			type = findType(project, className);
			typeCache.put(typeCacheId, type);
		}
		if (type == null) {
			return null;
		}
		if (methodName == null) {
			return type;
		}
		IMethod method = null;
		try {
			method = findMethod(type, methodName, methodParams);
			if (method == null) {
				ITypeHierarchy typeHierarchy = type.newSupertypeHierarchy(null);
				IType supertypes[] = typeHierarchy.getAllSupertypes(type);
				for (IType supertype : supertypes) {
					method = findMethod(supertype, methodName, methodParams);
					if (method != null) {
						return method;
					}
				}
			}
		} catch (OperationCanceledException e) {

		}
		return method;
	}

	/**
	 * A test case gives its class, cleaned method name and parameter types. A suite named in
	 * brackets whose first child is a test case takes class and method from that child. A suite
	 * name with '(' after its first character, e.g. "check(int)", gives method "check" and the
	 * suite's type name. Any other suite name is taken as the class name.
	 */
	private IJavaElement findJavaElement(IJavaProject project, ITestElement testElement) {
		String className = null;
		String methodName = null;
		String[] methodParams = null;

		if (testElement instanceof TestCaseElement) {
			TestCaseElement testCase = (TestCaseElement) testElement;
			className = testCase.getClassName();
			methodName = extractRealMethodName(testCase);
			methodParams = testCase.getParameterTypes();
		} else if (testElement instanceof TestSuiteElement) {
			TestSuiteElement testSuite = (TestSuiteElement) testElement;
			String testName = testSuite.getTestName();
			ITestElement[] children = testSuite.getChildren();
			int index = testName.indexOf('(');
			if (testName.startsWith("[") && testName.endsWith("]") //$NON-NLS-1$ //$NON-NLS-2$
					&& children.length > 0 && children[0] instanceof TestCaseElement) {
				TestCaseElement testCase = (TestCaseElement) children[0];
				className = testCase.getClassName();
				methodName = extractRealMethodName(testCase);
			} else {
				if (index > 0) {
					className = testSuite.getSuiteTypeName();
					methodName = testName.substring(0, index);
					methodParams = testSuite.getParameterTypes();
				} else {
					className = testName;
				}
			}
		}
		try {
			return findElement(project, className, methodName, methodParams);
		} catch (JavaModelException e) {
			CodeTogetherCore.log(e);
			return null;
		}

	}

	/**
	 * Tries the project and its required projects first, then an exact, case-sensitive workspace
	 * search. '$' becomes '.', so "a.B$C" is split into qualifier "a.B" and simple name "C". When
	 * several types match, the last one accepted wins because the requestor overwrites result.
	 */
	private IType findType(IJavaProject project, String className) {
		final IType[] result = new IType[1];
		String dottedName = className.replace('$', '.');
		try {
			try {
				if (project != null) {
					result[0] = findType(project, dottedName, new HashSet<IJavaProject>(),
							new NullProgressMonitor());
				}
				if (result[0] == null) {
					int lastDot = dottedName.lastIndexOf('.');
					TypeNameMatchRequestor nameMatchRequestor = new TypeNameMatchRequestor() {
						@Override
						public void acceptTypeNameMatch(TypeNameMatch match) {
							result[0] = match.getType();
						}
					};
					new SearchEngine().searchAllTypeNames(
							lastDot >= 0 ? dottedName.substring(0, lastDot).toCharArray() : null,
							SearchPattern.R_EXACT_MATCH | SearchPattern.R_CASE_SENSITIVE,
							(lastDot >= 0 ? dottedName.substring(lastDot + 1) : dottedName).toCharArray(),
							SearchPattern.R_EXACT_MATCH | SearchPattern.R_CASE_SENSITIVE, IJavaSearchConstants.TYPE,
							SearchEngine.createWorkspaceScope(), nameMatchRequestor, IJavaSearchConstants.WAIT_UNTIL_READY_TO_SEARCH,
							new NullProgressMonitor());
				}
			} catch (JavaModelException e) {
				// Wrapped and caught just below so the error goes to the JUnit plugin log and the
				// method returns what it found so far.
				throw new InvocationTargetException(e);
			}
		} catch (InvocationTargetException e) {
			JUnitPlugin.log(e);
		}
		return result[0];
	}

	/**
	 * Depth-first over required projects. A project is marked visited only after its own lookup
	 * misses, which stops dependency cycles from recursing forever. The monitor is only begun and
	 * finished.
	 */
	private IType findType(IJavaProject project, String className, Set<IJavaProject> visitedProjects, IProgressMonitor monitor)
			throws JavaModelException {
		try {
			if (visitedProjects.contains(project)) {
				return null;
			}
			monitor.beginTask("", 2); //$NON-NLS-1$
			IType type = project.findType(className, new NullProgressMonitor());
			if (type != null) {
				return type;
			}
			visitedProjects.add(project);
			IJavaModel javaModel = project.getJavaModel();
			String[] requiredProjectNames = project.getRequiredProjectNames();
			IProgressMonitor reqMonitor = new NullProgressMonitor();
			reqMonitor.beginTask("", requiredProjectNames.length); //$NON-NLS-1$

			for (String requiredProjectName : requiredProjectNames) {
				IJavaProject requiredProject = javaModel.getJavaProject(requiredProjectName);
				if (requiredProject.exists()) {
					type = findType(requiredProject, className, visitedProjects, new NullProgressMonitor());
					if (type != null) {
						return type;
					}
				}
			}
		} finally {
			monitor.done();
		}
		return null;
	}

	/**
	 * Tries three strategies in turn, returning the first hit. First, JavaModelUtil with
	 * simple-name type signatures. Second, a declaration search scoped to the type. Third, a scan
	 * by name and parameter count only. Names that fail validation for the type return null at
	 * once.
	 */
	private IMethod findMethod(IType type, String methodName, String[] methodParams) {
		IStatus status = JavaConventionsUtil.validateMethodName(methodName, type);
		if (!status.isOK()) {
			return null;
		}

		List<IMethod> foundMethods = new ArrayList<IMethod>();
		// Builds a pattern such as "com.acme.FooTest.check(int, String)", or
		// "com.acme.FooTest.check()" when there are no parameters.
		StringBuilder methodPattern = new StringBuilder(type.getFullyQualifiedName('.')).append('.').append(methodName);
		if (methodParams != null && methodParams.length > 0) {
			String paramTypes = Arrays.stream(methodParams)
					.map(paramType -> {
						try {
							Signature.createTypeSignature(Signature.getSimpleName("java.lang.String"), false); //$NON-NLS-1$
							return paramType = Signature.toString(paramType);
						} catch (IllegalArgumentException e) {
							return paramType.replace('$', '.');
						}
					}).collect(Collectors.joining(", ", "(", ")")); //$NON-NLS-1$ //$NON-NLS-2$
			methodPattern.append(paramTypes);
		} else {
			methodPattern.append("()"); //$NON-NLS-1$
		}

		int matchRule = 24;
		final SearchPattern searchPattern = SearchPattern.createPattern(methodPattern.toString(),
				IJavaSearchConstants.METHOD, IJavaSearchConstants.DECLARATIONS, matchRule);
		// When no pattern can be built, nothing is looked up at all.
		if (searchPattern == null) {
			return null;
		}

		try {
			// Each parameter becomes an unresolved simple-name signature, e.g. "java.lang.String"
			// becomes "QString;". Any exception here falls through to the search.
			String[] paramTypes = new String[0];
			if (methodParams != null && methodParams.length > 0) {
				paramTypes = new String[methodParams.length];
				for (int i = 0; i < methodParams.length; i++) {
					paramTypes[i] = Signature.createTypeSignature(Signature.getSimpleName(methodParams[i]), false);
				}
			}
			IMethod method = JavaModelUtil.findMethod(methodName, paramTypes, false, type);
			if (method != null) {
				return method;
			}
		} catch (Exception e) {
			//ignore
		}

		SearchRequestor requestor = new SearchRequestor() {
			@Override
			public void acceptSearchMatch(SearchMatch match) throws CoreException {
				Object element = match.getElement();
				if (element instanceof IMethod) {
					foundMethods.add((IMethod) element);
				}
			}
		};

		SearchParticipant[] participants = new SearchParticipant[] { SearchEngine.getDefaultSearchParticipant() };
		// The search scope is the type alone, and the first collected match is returned; search
		// errors are logged and the scan below still runs.
		IJavaSearchScope scope = SearchEngine.createJavaSearchScope(new IJavaElement[] { type });
		try {
			new SearchEngine().search(searchPattern, participants, scope, requestor, new NullProgressMonitor());
		} catch (CoreException e) {
			JUnitPlugin.log(e);
		}

		if (foundMethods.size() > 0) {
			return foundMethods.get(0);
		}

		// Last resort: matches only the name and parameter count, with null parameters counting as
		// zero. With overloads check(int) and check(String) and one requested parameter, whichever
		// getMethods lists first is returned.
		try {
			for (IMethod method : type.getMethods()) {
				String mName = method.getElementName();
				if (methodName.equals(mName)) {
					int numOfParams = method.getNumberOfParameters();
					int requiredNumOfParams = 0;
					if (methodParams != null) {
						requiredNumOfParams = methodParams.length;
					}
					if (numOfParams == requiredNumOfParams) {
						foundMethods.add(method);
					}
				}
			}
			if (foundMethods.isEmpty()) {
				return null;
			}
			return foundMethods.get(0);
		} catch (JavaModelException e) {
			return null;
		}

	}

	/**
	 * Strips type arguments, e.g. "List<String>" becomes "List". The name is then resolved against
	 * the type's own context, and the first candidate's package and type name are looked up in the
	 * project. Returns null for a null name or when nothing resolves.
	 */
	private IType findResolvedType(String typeName, IType type, IJavaProject javaProject)
			throws JavaModelException {
		IType resolvedType = null;
		if (typeName != null) {
			int pos = typeName.indexOf('<');
			if (pos != -1) {
				typeName = typeName.substring(0, pos);
			}
			String[][] resolvedTypeNames = type.resolveType(typeName);
			if (resolvedTypeNames != null && resolvedTypeNames.length > 0) {
				String[] resolvedTypeName = resolvedTypeNames[0];
				resolvedType = javaProject.findType(resolvedTypeName[0], resolvedTypeName[1]);
			}
		}
		return resolvedType;
	}

	/**
	 * Recurses through the superclass and every super interface resolved by findResolvedType; a
	 * chain ends where a name does not resolve. The set drops methods that are reached twice.
	 */
	private void collectTestMethods(IType type, IJavaProject javaProject, Set<IMethod> methods)
			throws JavaModelException {
		if (type == null) {
			return;
		}

		collectDeclaredMethodNames(type, javaProject, methods);

		String superclassName = type.getSuperclassName();
		IType superType = findResolvedType(superclassName, type, javaProject);
		collectTestMethods(superType, javaProject, methods);

		for (String interfaceName : type.getSuperInterfaceNames()) {
			superType = findResolvedType(interfaceName, type, javaProject);
			collectTestMethods(superType, javaProject, methods);
		}
	}

	/**
	 * Two rules. A JUnit 3 style method is public, not static, takes no arguments, returns void
	 * ("V") and has a name starting with "test". An annotation style method is not private and not
	 * static, and carries a listed annotation by simple name or one that is, or is meta-annotated
	 * with, Testable.
	 */
	private void collectDeclaredMethodNames(IType type, IJavaProject javaProject, Set<IMethod> methods)
			throws JavaModelException {
		for (IMethod method : type.getMethods()) {
			String methodName = method.getElementName();
			int flags = method.getFlags();
			if (Modifier.isPublic(flags) && !Modifier.isStatic(flags) && method.getNumberOfParameters() == 0
					&& "V".equals(method.getReturnType()) && methodName.startsWith("test")) { //$NON-NLS-1$ //$NON-NLS-2$
				methods.add(method);
			}
			if (!Modifier.isPrivate(flags) && !Modifier.isStatic(flags)) {
				boolean hasAnyTestAnnotation = method.getAnnotation("Test").exists() || //$NON-NLS-1$
						method.getAnnotation("TestFactory").exists() || //$NON-NLS-1$
						method.getAnnotation("Testable").exists() || //$NON-NLS-1$
						method.getAnnotation("TestTemplate").exists() || //$NON-NLS-1$
						method.getAnnotation("ParameterizedTest").exists() || //$NON-NLS-1$
						method.getAnnotation("RepeatedTest").exists(); //$NON-NLS-1$
				if (hasAnyTestAnnotation || isAnnotatedWithTestable(method, type, javaProject)) {
					methods.add(method);
				}
			}
		}
	}

	/**
	 * Imports are read in order: an org.junit import sets true and an org.testng import sets
	 * false, so the last of these decides. For example, org.junit.Test followed by
	 * org.testng.Assert gives false. A null type or no such import gives false.
	 */
	private boolean isJUnitTestsType(IType type) {
		boolean isJunit = false;
		if (type != null) {
			try {
				for (IImportDeclaration importDecl : type.getCompilationUnit().getImports()) {
					if (importDecl.getElementName().startsWith("org.junit")) { //$NON-NLS-1$
						isJunit = true;
					} else if (importDecl.getElementName().startsWith("org.testng")) { //$NON-NLS-1$
						isJunit = false;
					}
				}
			} catch (JavaModelException e) {
				/* ignore */
			}
		}
		return isJunit;
	}

	/**
	 * Matches the annotation by simple name only.
	 */
	private boolean isTestSuiteType(IType type) throws JavaModelException {
		return type.getAnnotation("SuiteClasses").exists(); //$NON-NLS-1$
	}

	/**
	 * Unresolved annotations are skipped. Each annotation gets a fresh visited set for its
	 * meta-annotation walk.
	 */
	private boolean isAnnotatedWithTestable(IMethod method, IType declaringType, IJavaProject javaProject)
			throws JavaModelException {
		for (IAnnotation annotation : method.getAnnotations()) {
			IType annotationType = findResolvedType(annotation.getElementName(), declaringType, javaProject);
			if (annotationType != null) {
				if (matchesTestable(annotationType)) {
					return true;
				}
				Set<IType> hierarchy = new HashSet<IType>();
				if (matchesTestableInAnnotationHierarchy(annotationType, javaProject, hierarchy)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean matchesTestable(IType annotationType) {
		if(annotationType != null && "org.junit.platform.commons.annotation.Testable".equals(annotationType.getFullyQualifiedName())) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	/**
	 * Depth-first over the annotations on an annotation type. A type already in hierarchy is
	 * skipped, which ends the walk when annotations refer back to each other.
	 */
	private boolean matchesTestableInAnnotationHierarchy(IType annotationType, IJavaProject javaProject, Set<IType> hierarchy)
			throws JavaModelException {

		if (annotationType != null) {
			for (IAnnotation annotation : annotationType.getAnnotations()) {
				IType annType = findResolvedType(annotation.getElementName(), annotationType, javaProject);
				if (annType != null && hierarchy.add(annType)
						&& (matchesTestable(annType) || matchesTestableInAnnotationHierarchy(annType, javaProject, hierarchy))) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Null means the element stands for a class: an ignored element whose test name is a valid
	 * type name, or a method name equal to the class name. Otherwise the name is cut at its first
	 * non-identifier character, so "testAdd[1]" becomes "testAdd".
	 */
	private static String extractRealMethodName(TestCaseElement testCase) {
		if (testCase.isIgnored() && JavaConventions.validateJavaTypeName(testCase.getTestName(),
				JavaCore.VERSION_1_5, JavaCore.VERSION_1_5).getSeverity() != IStatus.ERROR) {
			return null;
		}
		String testMethodName = testCase.getTestMethodName();
		if (testCase.getTestClassName().equals(testMethodName)) {
			return null;
		}
		for (int i = 0; i < testMethodName.length(); i++) {
			if (!Character.isJavaIdentifierPart(testMethodName.charAt(i))) {
				return testMethodName.substring(0, i);
			}
		}
		return testMethodName;
	}

	/**
	 * Turns a Java element into an LSP Location: the URI of its compilation unit's resource plus
	 * the range of its name. Elements outside a compilation unit yield null.
	 */
	private static final class LocationUtil {
		public static Location toLocation(IJavaElement element) throws JavaModelException {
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

		private static Location toLocation(ICompilationUnit unit, int offset, int length)
				throws JavaModelException {
			return new Location(EclipseFileSystem.toURI(unit.getResource().getFullPath()),
					toRange(unit, offset, length));
		}

		/**
		 * Prefers a member's name range and falls back to its full source range. If neither is
		 * available, it recurses to the parent's range.
		 */
		private static ISourceRange getNameRange(IJavaElement element) throws JavaModelException {
			ISourceRange nameRange = null;
			if (element instanceof IMember) {
				IMember member = (IMember) element;
				nameRange = member.getNameRange();
				if (!SourceRange.isAvailable(nameRange)) {
					nameRange = member.getSourceRange();
				}
			} else if (element instanceof ITypeParameter || element instanceof ILocalVariable) {
				nameRange = ((ISourceReference) element).getNameRange();
			} else if (element instanceof ISourceReference) {
				nameRange = ((ISourceReference) element).getSourceRange();
			}
			// fall back in case no name range exists
			if (!SourceRange.isAvailable(nameRange) && element.getParent() != null) {
				nameRange = getNameRange(element.getParent());
			}
			return nameRange;
		}

		private static Range toRange(IOpenable openable, int offset, int length) throws JavaModelException {
			Range range = new Range(new Position(), new Position());
			if (offset > 0 || length > 0) {
				int[] loc = null;
				int[] endLoc = null;

				IBuffer buffer= openable.getBuffer();
				if(buffer!=null) {
					loc = JDTJsonRpcHelpers.toLine(buffer, offset);
					endLoc = JDTJsonRpcHelpers.toLine(buffer, offset+length);
				}

				if(loc==null)
					loc = new int[2];
				if(endLoc==null)
					endLoc = new int[2];

				setPosition(range.getStart(), loc);
				setPosition(range.getEnd(), endLoc);
			}
			return range;
		}

		/**
		 * coords holds line then character; the length check runs only when assertions are
		 * enabled.
		 */
		private static void setPosition(Position position, int[] coords) {
			assert coords.length == 2;
			position.setLine(coords[0]);
			position.setCharacter(coords[1]);
		}
	}
}
