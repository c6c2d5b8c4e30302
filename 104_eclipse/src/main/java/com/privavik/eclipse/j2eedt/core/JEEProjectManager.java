package com.privavik.eclipse.j2eedt.core;

import com.privavik.eclipse.j2eedt.core.internal.JEEProjectManagerImpl;
import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;

import java.util.Collections;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jst.j2ee.project.facet.IJ2EEFacetConstants;
import org.eclipse.wst.common.componentcore.ModuleCoreNature;

/** 
 * Provides methods to retrieve Java EE projects and their modules.
 */
public class JEEProjectManager {

	/**
	 * Creates the {@link IJEEProject} object model for the project. If there is
	 * no {@link IJEEProject} object model, null is returned.
	 * 
	 * @see #create(String)
	 * 
	 * @param project
	 *            The Eclipse {@link IProject} instance to create the
	 *            {@link IJEEProject} object model for.
	 * @return The {@link IJEEProject} object model, if any.
	 */
	public static IJEEProject create(IProject project) {
		// No type filter is applied, so the result may be a model of any JEE project type. Use the
		// typed create methods when a specific model is needed.
		return JEEProjectManagerImpl.create(project);
	}

	/**
	 * Creates the {@link IJEEProject} object model for the project name. If
	 * there is no {@link IJEEProject} object model or there is no project
	 * corresponding to the projectName, null is returned.
	 * 
	 * @see #create(IProject)
	 * 
	 * @param projectName
	 *            The name of the project to create the {@link IJEEProject}
	 *            object model for.
	 */
	public static IJEEProject create(String projectName) {
		return JEEProjectManagerImpl.create(projectName);
	}

	/**
	 * Returns JEE projects in the workspace of any type. The set is immutable;
	 * users should use addProjectChangeListener() if they want to be notified
	 * of project set modifications.
	 * 
	 * @return An immutable set of JEE projects
	 */
	public static Set<IJEEProject> getJEEProjects() {
		// The wrapper only stops callers from changing the set. It is a view, not a copy, so
		// whether the returned set follows later workspace changes depends on the set the
		// implementation hands back.
		return Collections.unmodifiableSet(JEEProjectManagerImpl
				.getJEEProjects());
	}

	/**
	 * Returns all JEE projects in the workspace by the desired type. The set is
	 * immutable; users should use addProjectChangeListener() if they want to be
	 * notified of project set modifications.
	 * 
	 * @param type
	 * @return An immutable collection of JEE projects.
	 */
	public static Set<IJEEProject> getJEEProjects(JEEProjectType... type) {
		// A call with no arguments never lands here, because Java picks the no-argument overload
		// above. Only an explicit array, empty or not, reaches the implementation through this
		// method. Elements are typed only as IJEEProject, since several types may be requested at
		// once.
		return Collections.unmodifiableSet(JEEProjectManagerImpl
				.getJEEProjects(type));
	}

	/**
	 * Creates the {@link IWebProject} object model for the project. If there is
	 * no {@link IWebProject} object model, null is returned.
	 * 
	 * @see #createWebProject(String)
	 * @see #create(IProject)
	 * 
	 * @param project
	 *            The Eclipse {@link IProject} instance to create the
	 *            {@link IWebProject} object model for.
	 * @return The {@link IWebProject} object model, if any.
	 */
	public static IWebProject createWebProject(IProject project) {
		// Casting null succeeds in Java, so a project without a web model still yields null. A
		// non-null result of another model type would throw ClassCastException here instead of
		// returning null.
		return (IWebProject) JEEProjectManagerImpl.create(project,
				JEEProjectType.WEB);
	}

	/**
	 * Creates the {@link IWebProject} object model for the project name. If
	 * there is no {@link IWebProject} object model or there is no project
	 * corresponding to the projectName, null is returned.
	 * 
	 * @see #create(IProject)
	 * @see #createWebProject(IProject)
	 * 
	 * @param projectName
	 *            The name of the project to create the {@link IWebProject}
	 *            object model for.
	 */
	public static IWebProject createWebProject(String projectName) {
		// The same cast rule applies as in the IProject overload: null passes through, and an
		// object of the wrong model type throws.
		return (IWebProject) JEEProjectManagerImpl.create(projectName,
				JEEProjectType.WEB);
	}

	/**
	 * Returns web projects in the workspace. The set is immutable; users should
	 * use addProjectChangeListener() if they want to be notified of project set
	 * modifications.
	 * 
	 * @return An immutable collection of web projects.
	 */
	public static Set<IWebProject> getWebProjects() {
		return Collections.unmodifiableSet(JEEProjectManagerImpl
				.getJEEProjects(JEEProjectType.WEB));
	}

	/**
	 * Creates the {@link IEARProject} object model for the project. If there is
	 * no {@link IEARProject} object model, null is returned.
	 * 
	 * @see #createEARProject(String)
	 * 
	 * @param project
	 *            The Eclipse {@link IProject} instance to create the
	 *            {@link IEARProject} object model for.
	 * @return The {@link IEARProject} object model, if any.
	 */
	public static IEARProject createEARProject(IProject project) {
		// Null passes through the cast unchanged; a non-null result that is not an IEARProject
		// throws ClassCastException.
		return (IEARProject) JEEProjectManagerImpl.create(project,
				JEEProjectType.EAR);
	}

	/**
	 * Creates the {@link IEARProject} object model for the project name. If
	 * there is no {@link IEARProject} object model or there is no project
	 * corresponding to the projectName, null is returned.
	 * 
	 * @see #create(IProject)
	 * 
	 * @param projectName
	 *            The name of the project to create the {@link IEARProject}
	 *            object model for.
	 */
	public static IEARProject createEARProject(String projectName) {
		return (IEARProject) JEEProjectManagerImpl.create(projectName,
				JEEProjectType.EAR);
	}

	/**
	 * Returns EAR projects in the workspace. The set is immutable; users should
	 * use addProjectChangeListener() if they want to be notified of project set
	 * modifications.
	 * 
	 * @return An immutable collection of ear projects.
	 */
	public static Set<IEARProject> getEARProjects() {
		return Collections.unmodifiableSet(JEEProjectManagerImpl
				.getJEEProjects(JEEProjectType.EAR));
	}

	/**
	 * Creates the {@link IEJBProject} object model for the project. If there is
	 * no {@link IEJBProject} object model, null is returned.
	 * 
	 * @see #createEJBProject(String)
	 * 
	 * @param project
	 *            The Eclipse {@link IProject} instance to create the
	 *            {@link IEJBProject} object model for.
	 * @return The {@link IEJBProject} object model, if any.
	 */
	public static IEJBProject createEJBProject(IProject project) {
		// Null passes through the cast unchanged; a non-null result that is not an IEJBProject
		// throws ClassCastException.
		return (IEJBProject) JEEProjectManagerImpl.create(project,
				JEEProjectType.EJB);
	}

	/**
	 * Creates the {@link IEJBProject} object model for the project name. If
	 * there is no {@link IEJBProject} object model or there is no project
	 * corresponding to the projectName, null is returned.
	 * 
	 * @see #createEJBProject(IProject)
	 * 
	 * @param projectName
	 *            The name of the project to create the {@link IEJBProject}
	 *            object model for.
	 */
	public static IEJBProject createEJBProject(String projectName) {
		return (IEJBProject) JEEProjectManagerImpl.create(projectName,
				JEEProjectType.EJB);
	}

	/**
	 * Returns all EJB projects in the workspace. The set is immutable; users
	 * should use addProjectChangeListener() if they want to be notified of
	 * project set modifications.
	 * 
	 * @return An immutable collection of ejb projects.
	 */
	public static Set<IEJBProject> getEJBProjects() {
		return Collections.unmodifiableSet(JEEProjectManagerImpl
				.getJEEProjects(JEEProjectType.EJB));
	}

	/**
	 * Creates the {@link IAppClientProject} object model for the project. If
	 * there is no {@link IAppClientProject} object model, null is returned.
	 * 
	 * @see #createAppClientProject(String)
	 * 
	 * @param project
	 *            The Eclipse {@link IProject} instance to create the
	 *            {@link IAppClientProject} object model for.
	 * @return The {@link IAppClientProject} object model, if any.
	 */
	public static IAppClientProject createAppClientProject(IProject project) {
		// Null passes through the cast unchanged; a non-null result that is not an
		// IAppClientProject throws ClassCastException.
		return (IAppClientProject) JEEProjectManagerImpl.create(project,
				JEEProjectType.APP_CLIENT);
	}

	/**
	 * Creates the {@link IAppClientProject} object model for the project name.
	 * If there is no {@link IAppClientProject} object model or there is no
	 * project corresponding to the projectName, null is returned.
	 * 
	 * @see #create(IProject)
	 * 
	 * @param projectName
	 *            The name of the project to create the
	 *            {@link IAppClientProject} object model for.
	 */
	public static IAppClientProject createAppClientProject(String projectName) {
		return (IAppClientProject) JEEProjectManagerImpl.create(projectName,
				JEEProjectType.APP_CLIENT);
	}

	/**
	 * Returns application client projects in the workspace. The set is
	 * immutable; users should use addProjectChangeListener() if they want to
	 * be notified of project set modifications.
	 * 
	 * @return An immutable collection of application client projects.
	 */
	public static Set<IAppClientProject> getAppClientProjects() {
		return Collections.unmodifiableSet(JEEProjectManagerImpl
				.getJEEProjects(JEEProjectType.APP_CLIENT));
	}

	/**
	 * Creates the {@link IJCAProject} object model for the project. If there is
	 * no {@link IJCAProject} object model, null is returned.
	 * 
	 * @see #createJCAProject(String)
	 * 
	 * @param project
	 *            The Eclipse {@link IProject} instance to create the
	 *            {@link IJCAProject} object model for.
	 * @return The {@link IJCAProject} object model, if any.
	 */
	public static IJCAProject createJCAProject(IProject project) {
		// Null passes through the cast unchanged; a non-null result that is not an IJCAProject
		// throws ClassCastException.
		return (IJCAProject) JEEProjectManagerImpl.create(project,
				JEEProjectType.JCA);
	}

	/**
	 * Creates the {@link IJCAProject} object model for the project name. If
	 * there is no {@link IJCAProject} object model or there is no project
	 * corresponding to the projectName, null is returned.
	 * 
	 * @see #create(IProject)
	 * 
	 * @param projectName
	 *            The name of the project to create the {@link IJCAProject}
	 *            object model for.
	 */
	public static IJCAProject createJCAProject(String projectName) {
		return (IJCAProject) JEEProjectManagerImpl.create(projectName,
				JEEProjectType.JCA);
	}

	/**
	 * Returns all JCA Connector projects in the workspace. The set is
	 * immutable; users should use addProjectChangeListener() if they want to
	 * be notified of project set modifications.
	 * 
	 * @return An immutable collection of JCA Connector projects.
	 */
	public static Set<IJCAProject> getJCAProjects() {
		return Collections.unmodifiableSet(JEEProjectManagerImpl
				.getJEEProjects(JEEProjectType.JCA));
	}

	/**
	 * Creates the {@link IWebFragmentProject} object model for the project. If
	 * there is no {@link IWebFragmentProject} object model, null is returned.
	 * 
	 * @see #createWebFragmentProject(String)
	 * 
	 * @param project
	 *            The Eclipse {@link IProject} instance to create the
	 *            {@link IWebFragmentProject} object model for.
	 * @return The {@link IWebFragmentProject} object model, if any.
	 */
	public static IWebFragmentProject createWebFragmentProject(IProject project) {
		// Null passes through the cast unchanged; a non-null result that is not an
		// IWebFragmentProject throws ClassCastException.
		return (IWebFragmentProject) JEEProjectManagerImpl.create(project,
				JEEProjectType.WEB_FRAGMENT);
	}

	/**
	 * Creates the {@link IWebFragmentProject} object model for the project
	 * name. If there is no {@link IWebFragmentProject} object model or there is
	 * no project corresponding to the projectName, null is returned.
	 * 
	 * @see #createWebFragmentProject(IProject)
	 * 
	 * @param projectName
	 *            The name of the project to create the
	 *            {@link IWebFragmentProject} object model for.
	 */
	public static IWebFragmentProject createWebFragmentProject(String projectName) {
		return (IWebFragmentProject) JEEProjectManagerImpl.create(projectName,
				JEEProjectType.WEB_FRAGMENT);
	}

	/**
	 * Returns all web fragment projects in the workspace. The set is immutable;
	 * users should use addProjectChangeListener() if they want to be notified
	 * of project set modifications.
	 * 
	 * @return An immutable collection of web fragment projects.
	 */
	public static Set<IWebFragmentProject> getWebFragmentProjects() {
		return Collections.unmodifiableSet(JEEProjectManagerImpl
				.getJEEProjects(JEEProjectType.WEB_FRAGMENT));
	}

	/**
	 * Creates the {@link IUtilityProject} object model for the project. If
	 * there is no {@link IUtilityProject} object model, null is returned.
	 * 
	 * @see #createUtilityProject(String)
	 * 
	 * @param project
	 *            The Eclipse {@link IProject} instance to create the
	 *            {@link IUtilityProject} object model for.
	 * @return The {@link IUtilityProject} object model, if any.
	 */
	public static IUtilityProject createUtilityProject(IProject project) {
		// Null passes through the cast unchanged; a non-null result that is not an IUtilityProject
		// throws ClassCastException.
		return (IUtilityProject) JEEProjectManagerImpl.create(project,
				JEEProjectType.UTILITY);
	}

	/**
	 * Creates the {@link IUtilityProject} object model for the project name. If
	 * there is no {@link IUtilityProject} object model or there is no project
	 * corresponding to the projectName, null is returned.
	 * 
	 * @see #createUtilityProject(IProject)
	 * 
	 * @param projectName
	 *            The name of the project to create the {@link IUtilityProject}
	 *            object model for.
	 */
	public static IUtilityProject createUtilityProject(String projectName) {
		return (IUtilityProject) JEEProjectManagerImpl.create(projectName,
				JEEProjectType.UTILITY);
	}

	/**
	 * Returns all utility projects in the workspace. The set is immutable;
	 * users should use addProjectChangeListener() if they want to be notified
	 * of project set modifications.
	 * 
	 * @return An immutable collection of utility projects.
	 */
	public static Set<IUtilityProject> getUtilityProjects() {
		return Collections.unmodifiableSet(JEEProjectManagerImpl
				.getJEEProjects(JEEProjectType.UTILITY));
	}

	/**
	 * Returns true if the given project is a WST web project (has the Web
	 * facet).
	 * 
	 * @param theProject
	 *            The project to test.
	 * @return true if the project has the Web facet.
	 */
	public static boolean isWebProject(IProject theProject) {
		// The null test must come first, or isAccessible would throw on a null project.
		// isAccessible is false for a project that does not exist or is closed. Such a project
		// reports false instead of failing in the facet lookup below.
		if (theProject == null || !theProject.isAccessible()) {
			return false;
		}

		// Only flexible projects count. A project without that nature returns false before its
		// facets are examined.
		if (!ModuleCoreNature.isFlexibleProject(theProject)) {
			return false;
		}
		// This is reached only for an existing, open, flexible project. Having the facet is the
		// only positive criterion.
		if (JEEProjectUtil.hasFacet(theProject,
				IJ2EEFacetConstants.DYNAMIC_WEB_FACET)) {
			return true;
		}
		return false;

	}

	/**
	 * Returns true if the given project is a WST EJB project (has the EJB
	 * facet).
	 * 
	 * @param theProject
	 *            The project to test.
	 * @return true if the project has the EJB facet.
	 */
	public static boolean isEJBProject(IProject theProject) {
		// This uses the same guard order as isWebProject; only the facet differs. A change to the
		// guards should be made in all seven facet tests alike.
		if (theProject == null || !theProject.isAccessible()) {
			return false;
		}
		if (!ModuleCoreNature.isFlexibleProject(theProject)) {
			return false;
		}
		if (JEEProjectUtil.hasFacet(theProject, IJ2EEFacetConstants.EJB_FACET)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if the given project is a WST application client project
	 * (has the application client facet).
	 * 
	 * @param theProject
	 *            The project to test.
	 * @return true if the project has the application client facet.
	 */
	public static boolean isAppClientProject(IProject theProject) {
		// This uses the same null, accessibility and flexible-project guards as the other facet
		// tests, in the same order.
		if (theProject == null || !theProject.isAccessible()) {
			return false;
		}
		if (!ModuleCoreNature.isFlexibleProject(theProject)) {
			return false;
		}
		if (JEEProjectUtil.hasFacet(theProject,
				IJ2EEFacetConstants.APPLICATION_CLIENT_FACET)) {
			return true;
		}
		return false;

	}

	/**
	 * Returns true if the given project is a WST enterprise application project
	 * (EAR) (has the Enterprise Application facet).
	 * 
	 * @param theProject
	 *            The project to test.
	 * @return true if the project has the Enterprise Application facet.
	 */
	public static boolean isEARProject(IProject theProject) {
		// This uses the same null, accessibility and flexible-project guards as the other facet
		// tests, in the same order.
		if (theProject == null || !theProject.isAccessible()) {
			return false;
		}

		if (!ModuleCoreNature.isFlexibleProject(theProject)) {
			return false;
		}
		if (JEEProjectUtil.hasFacet(theProject,
				IJ2EEFacetConstants.ENTERPRISE_APPLICATION_FACET)) {
			return true;
		}
		return false;

	}

	/**
	 * Returns true if the given project is a WST JCA Connector project (has the
	 * JCA facet).
	 * 
	 * @param theProject
	 *            The project to test.
	 * @return true if the project has the JCA facet.
	 */
	public static boolean isJCAProject(IProject theProject) {
		// This uses the same null, accessibility and flexible-project guards as the other facet
		// tests, in the same order.
		if (theProject == null || !theProject.isAccessible()) {
			return false;
		}

		if (!ModuleCoreNature.isFlexibleProject(theProject)) {
			return false;
		}
		if (JEEProjectUtil.hasFacet(theProject, IJ2EEFacetConstants.JCA_FACET)) {
			return true;
		}
		return false;

	}

	/**
	 * Returns true if the given project is a WST web fragment project (has the
	 * web fragment facet).
	 * 
	 * @param theProject
	 *            The project to test.
	 * @return true if the project has the web fragment facet.
	 */
	public static boolean isWebFragmentProject(IProject theProject) {
		// This uses the same null, accessibility and flexible-project guards as the other facet
		// tests, in the same order.
		if (theProject == null || !theProject.isAccessible()) {
			return false;
		}

		if (!ModuleCoreNature.isFlexibleProject(theProject)) {
			return false;
		}

		if (JEEProjectUtil.hasFacet(theProject,
				IJ2EEFacetConstants.WEBFRAGMENT_FACET)) {
			return true;
		}
		return false;

	}

	/**
	 * Returns true if the given project is a utility project (has the utility
	 * facet).
	 * 
	 * @param theProject
	 *            The project to test.
	 * @return true if the project has the utility facet.
	 */
	public static boolean isUtilityProject(IProject theProject) {
		// Although a utility project is not described as a WST project, it must still be flexible
		// to pass. A project with the utility facet but without that nature returns false.
		if (theProject == null || !theProject.isAccessible()) {
			return false;
		}

		if (!ModuleCoreNature.isFlexibleProject(theProject)) {
			return false;
		}
		if (JEEProjectUtil.hasFacet(theProject,
				IJ2EEFacetConstants.UTILITY_FACET)) {
			return true;
		}
		return false;

	}

	/**
	 * Returns true if an {@link IJEEProject} object model can be created for
	 * the given project.
	 * 
	 * @param project
	 *            The project to test.
	 * @return true if the project is a JEE project.
	 */
	public static boolean isJEEProject(IProject project) {
		// This builds a full object model just to test for one, and the result is discarded, so
		// the cost of create is paid on every call. Unlike the facet tests, there is no null or
		// accessibility guard here. The outcome for such projects rests on what create returns.
		if (JEEProjectManagerImpl.create(project) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Adds a new listener to receive project change events for all project
	 * changes in this workspace
	 * 
	 * @param listener
	 *            The listener to register.
	 */
	public static void addProjectChangeListener(IJEEProjectChangeListener listener) {
		// Registration is static and shared by all callers, so pair each add with a matching
		// removeProjectChangeListener call.
		JEEProjectManagerImpl.addProjectChangeListener(listener);
	}

	/**
	 * Removes a listener that was previously registered as a project change
	 * listener.
	 * 
	 * @param listener
	 *            The listener to un-register.
	 */
	public static void removeProjectChangeListener(IJEEProjectChangeListener listener) {
		JEEProjectManagerImpl.removeProjectChangeListener(listener);
	}

	/**
	 * Converts the given project to a Utility module.
	 * 
	 * @param project
	 *            The project to convert to a Utility project.
	 * @param monitor
	 *            A monitor to use for reporting progress to the user.
	 * @return the converted Utility Module
	 */
	public static IJEEProject convertToUtilityModule(
			IProject project, final IProgressMonitor monitor) {
		// The monitor is passed on unchanged, so progress reporting and cancellation depend on the
		// implementation.
		return JEEProjectManagerImpl.convertToUtilityModule(project, monitor);
	}
}
