/*
 * Builds and resolves JDT JUnit launch configurations for the shared launcher base class.
 * createLaunchConfiguration turns a project, package root, package, type or method into a working
 * copy of the JUnit launch type, setting either a container handle or a main type, plus an
 * optional test name and the test kind. The reverse direction, findJavaElement for a
 * configuration, maps it back to a type or method through JDT's JUnit launch delegate, which the
 * static initializer loads once through the JUnit bundle and reflection. If the bundle is missing
 * or loading fails, both static fields stay null and configuration lookup returns null. Test ids
 * starting with "junit:" are resolved to Java elements by the factory.
 */
package com.privavik.eclipse.codetogether.test.java.junit;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.test.java.AbstractTestLauncher;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.junit.launcher.AssertionVMArg;
import org.eclipse.jdt.internal.junit.launcher.JUnitMigrationDelegate;
import org.eclipse.jdt.internal.junit.launcher.TestKindRegistry;
import org.eclipse.jdt.internal.junit.util.JUnitStubUtility;
import org.eclipse.jdt.launching.AbstractJavaLaunchConfigurationDelegate;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.ui.JavaElementLabels;
import org.osgi.framework.Bundle;

/**
 * Implementation of test method execution using Eclipse JDT JUnit tooling.
 * 
 */
class JUnitTestLauncher extends AbstractTestLauncher
{
	/**
	 * Stands for "no value" in the container, main type and test name attributes.
	 */
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	/**
	 * Pattern to parse a full test name, see {@link ITestCaseElement#getTestName()}
	 */
	private static final Pattern METHOD_AND_CLASS_NAME_PATTERN = Pattern.compile( "(.*)\\((.*)\\)" ); //$NON-NLS-1$

	private final JUnitTestFactory testFactory;

	/**
	 * One delegate per class, created in the static block; null when the JUnit bundle is absent or
	 * loading failed.
	 */
	private static Object junitLaunchConfigurationDelegate;

	/**
	 * Reflective handle to getTestTarget, used with the delegate above.
	 */
	private static Method getTestTargetMethod;

	private JUnitTestHandler testHandler;

	static
	{
		final Bundle bundle = Platform.getBundle( "org.eclipse.jdt.junit.core" );
		if( bundle != null )
		{
			try
			{
				final Class<?> junitDelegateClass = bundle.loadClass("org.eclipse.jdt.junit.launcher.JUnitLaunchConfigurationDelegate");
				// This instance is used only to call getJavaProject and getTestTarget.
				junitLaunchConfigurationDelegate = junitDelegateClass.getDeclaredConstructor().newInstance();
				getTestTargetMethod = junitDelegateClass.getDeclaredMethod("getTestTarget",
						ILaunchConfiguration.class, IJavaProject.class);
				// Access checks are disabled so the declared method can be invoked whatever its
				// access modifier.
				getTestTargetMethod.setAccessible( true );
			}
			catch( Exception e )
			{
				CodeTogetherCore.log( e );
			}
		}
	}

	JUnitTestLauncher( JUnitTestFactory testFactory, JUnitTestHandler testHandler )
	{
		this.testFactory = testFactory;
		this.testHandler = testHandler;
	}

	@Override
	protected ILaunchConfigurationWorkingCopy createLaunchConfiguration(IJavaElement element) throws CoreException {
		String testName = null;
		String containerHandleId;
		String mainTypeQualifiedName;

		// Container elements set the container handle and leave the main type empty; types do the
		// reverse; methods also set a test name made of the method name and its parameter types.
		switch (element.getElementType()) {
		case IJavaElement.JAVA_PROJECT:
		case IJavaElement.PACKAGE_FRAGMENT_ROOT:
		case IJavaElement.PACKAGE_FRAGMENT:
			containerHandleId = element.getHandleIdentifier();
			mainTypeQualifiedName = EMPTY_STRING;
			break;
		case IJavaElement.TYPE:
			containerHandleId = EMPTY_STRING;
			mainTypeQualifiedName = ((IType) element).getFullyQualifiedName('.');
			break;
		case IJavaElement.METHOD:
			IMethod method = (IMethod) element;
			testName = method.getElementName();
			testName += JUnitStubUtility.getParameterTypes(method, false /* isQualified */);
			containerHandleId = EMPTY_STRING;
			IType declaringType = method.getDeclaringType();
			mainTypeQualifiedName = declaringType.getFullyQualifiedName('.');
			break;
		default:
			// Any other element kind, such as a compilation unit, is rejected.
			throw new IllegalArgumentException("Invalid element type to create a launch configuration: " + element.getClass().getName()); //$NON-NLS-1$ 
		}

		final String testKindId = TestKindRegistry.getContainerTestKindId (element);
		final ILaunchConfigurationType type = getLaunchManager().getLaunchConfigurationType(
				getLaunchConfigurationTypeId());
		// The launch manager makes the suggested name unique among existing configurations.
		final String configName = getLaunchManager().generateLaunchConfigurationName(
				suggestLaunchConfigurationName(element, testName));

		// A null container makes the working copy local rather than stored in a shared file.
		final ILaunchConfigurationWorkingCopy wc = type.newInstance(null, configName);
		wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME,
				mainTypeQualifiedName);
		wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, element
				.getJavaProject().getElementName());
		// Keep-running is switched off, so the test VM exits after the run.
		wc.setAttribute("org.eclipse.jdt.junit.KEEPRUNNING_ATTR", false);
		wc.setAttribute("org.eclipse.jdt.junit.CONTAINER", containerHandleId);
		wc.setAttribute("org.eclipse.jdt.junit.TEST_KIND", testKindId);
		JUnitMigrationDelegate.mapResources(wc);
		AssertionVMArg.setArgDefault(wc);
		// Only method elements have a test name, so only they set TESTNAME.
		if (testName != null)
			wc.setAttribute("org.eclipse.jdt.junit.TESTNAME", testName);

		boolean isRunWithJUnitPlatform = TestKindRegistry.isRunWithJUnitPlatform( element );
		if (isRunWithJUnitPlatform) {
			wc.setAttribute("org.eclipse.jdt.junit.IS_RUN_WITH_JUNIT_PLATFORM", true);
		}

		return wc;
	}

	@Override
	protected String getLaunchConfigurationTypeId() {
		return "org.eclipse.jdt.junit.launchconfig";
	}

	@Override
	protected IJavaElement findJavaElement(String testId) {
		return testFactory.findJavaElement( testId );
	}

	/**
	 * True if this implementation knows how to handle the given test id.
	 * 
	 * @param testId
	 * @return
	 */
	@Override
	protected boolean canHandle( String testId )
	{
		// Expects a non-null id; anything without the "junit:" prefix belongs to another launcher.
		return testId.startsWith( "junit:" ); //$NON-NLS-1$
	}

	/**
	 * Suggests a launch configuration name for the given element and optional full test name.
	 * 
	 * @param element
	 * @return
	 */
	private String suggestLaunchConfigurationName( IJavaElement element,
			String fullTestName ) {
		String name;

		// For a type, a full name like "testFoo(com.x.FooTest)" gives "FooTest testFoo";
		// createLaunchConfiguration passes null here, so types get their plain element name.
		switch( element.getElementType() ) {
			case IJavaElement.TYPE:
				if( fullTestName != null ) {
					Matcher matcher = METHOD_AND_CLASS_NAME_PATTERN
							.matcher( fullTestName );
					if( matcher.matches() ) {
						String typeFQN = matcher.group( 2 );
						String testName = matcher.group( 1 );
						// simple form
						int typeFQNDot = typeFQN.lastIndexOf( '.' );
						String typeName = typeFQNDot >= 0
								? typeFQN.substring( typeFQNDot + 1 )
								: typeFQN;
						return typeName + " " + testName; //$NON-NLS-1$
					} else {
						return element.getElementName() + " " + fullTestName; //$NON-NLS-1$
					}
				}
				return element.getElementName();
			case IJavaElement.METHOD:
				IMethod method = (IMethod) element;

				String methodName = method.getElementName();
				methodName += JUnitStubUtility.getParameterTypes( method, true /* useShortNames */);

				// The result looks like "DeclaringType.method" followed by the parameter types.
				return method.getDeclaringType().getElementName() + '.' + methodName;
			case IJavaElement.JAVA_PROJECT:
			case IJavaElement.PACKAGE_FRAGMENT_ROOT:
			case IJavaElement.PACKAGE_FRAGMENT:
				name = JavaElementLabels.getTextLabel( element,
						JavaElementLabels.ALL_FULLY_QUALIFIED );
				// Keeps the text after the last '/'; with no slash the index is -1 and the whole
				// label is kept.
				int index = name.lastIndexOf( '/' );
				name = name.substring( index + 1 );
				return name;
			default:
				throw new IllegalArgumentException(
						"Invalid element type to create a launch configuration: "
								+ element.getClass().getName() );
		}
	}

	@Override
	protected IJavaElement findJavaElement( ILaunchConfiguration config )
	{
		// Needs the reflective setup to have succeeded, a handler, and a configuration of the
		// JUnit type.
		if( junitLaunchConfigurationDelegate != null && testHandler != null && testHandler.isTest( config ) )
		{
			try
			{
				IJavaProject javaProject = ((AbstractJavaLaunchConfigurationDelegate) junitLaunchConfigurationDelegate).getJavaProject( config );
				IJavaElement classElement = (IJavaElement) getTestTargetMethod.invoke(junitLaunchConfigurationDelegate, config, javaProject);
				// When TESTNAME is set and the target is a type, the first child with that exact
				// name is returned; if none matches, the type itself is returned.
				String methodName = config.getAttribute("org.eclipse.jdt.junit.TESTNAME", EMPTY_STRING);
				if(methodName.length() > 0 && classElement instanceof IType) {
					IType clazz = (IType) classElement;
					for(IJavaElement next : clazz.getChildren()) {
						if (next.getElementName().equals(methodName)) {
							return next;
						}
					}

					return classElement;
				} else {
					return classElement;
				}
			}
			catch( Exception e )
			{
				// Any failure yields null and is logged only when network tracing is on.
				if( CodeTogetherCore.isNetworkTracing() )
				{
					CodeTogetherCore.log( e );
				}
			}
		}
		return null;
	}
}
