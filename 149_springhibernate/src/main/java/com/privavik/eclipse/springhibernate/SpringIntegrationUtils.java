/*
 * Exposes Spring tooling features through static methods that forward their work to a single
 * ISpringSupport implementation. That implementation is loaded lazily from the springsupport
 * extension point the first time isSpringSupportAvail runs. Every forwarding method checks
 * availability first and returns null or false, or does nothing, when no implementation is
 * present, so callers must handle those results. The version helpers work without the extension:
 * they compare the project's Spring facet version from SpringVersion against fixed facet
 * constants. The Hibernate compatibility helpers turn those comparisons into warning or default
 * statuses.
 */
package com.privavik.eclipse.springhibernate;

import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.j2eedt.facet.IFacetConstants;
import com.privavik.eclipse.springhibernate.facet.SpringVersion;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.ui.internal.registry.RegistryReader;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectBase;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * Utility class that abstracts the integration with Spring IDE. First, we
 * always check to see if the Spring IDE plugins are there.
 * 
 */
public class SpringIntegrationUtils extends RegistryReader {
	/**
	 * readElement turns only configuration elements with this name into an ISpringSupport and
	 * skips all others.
	 */
	private static final String TAG_SUPPORT = "support";

	/**
	 * Spring Nature id
	 */
	public static final String NATURE_ID = "com.privavik.eclipse.springframework.springnature";
	
	/**
	 * Spring 2.X plugin
	 */
	public static final String SF2_PLUGIN_ID = "com.privavik.eclipse.lib.spring2";
	
	/**
	 * Spring 3.O plugin
	 */
	public static final String SF3_PLUGIN_ID = "com.privavik.eclipse.lib.spring3";
	
	/**
	 * Spring 3.1 Plugin
	 */
	public static final String SF31_PLUGIN_ID = "com.privavik.eclipse.lib.spring31"; 
	public static final String SF41_PLUGIN_ID = "com.privavik.eclipse.lib.spring41"; 
 
	/**
	 * Spring versions
	 */
	public static final String VERSION_1_2 = "1.2";
	public static final String VERSION_2_0 = "2.0";
	public static final String VERSION_2_5 = "2.5";
	public static final String VERSION_3_0 = "3.0";
	public static final String VERSION_3_1 = "3.1";
	public static final String VERSION_4_1 = "4.1";

	/**
	 * Set by readElement from the extension registry, and stays null when no contribution loads,
	 * which makes isSpringSupportAvail return false. If several support elements load, each one
	 * replaces the previous value, so the last one read is kept.
	 */
	private static ISpringSupport springSupport;
	private static SpringIntegrationUtils instance;

	/**
	 * Constructs a new, empty utility class
	 */
	private SpringIntegrationUtils() {
	}

	/**
	 * The first call creates the instance and reads the registry. The instance is assigned before
	 * the read, so an empty or failed read is never retried on later calls.
	 */
	private static SpringIntegrationUtils getInstance() {
		if (instance == null) {
			instance = new SpringIntegrationUtils();
			instance.loadContributions();
		}
		return instance;
	}

	/**
	 * A convenience hook to check if Spring IDE is enabled or disabled
	 * 
	 * @return <code>true</code> if Spring IDE features can be used and
	 *         <code>false</code> if not.
	 */
	public static boolean isSpringSupportAvail() {
		// Called only for its side effect of loading contributions on first use.
		getInstance();
		if (springSupport != null)
			return true;
		return false;
	}

	/**
	 * Checks whether the resource is accessible, Spring support is available
	 * and the resource's project has a Spring facet version.
	 * 
	 * @param resource
	 * @return <code>true</code> if the resource belongs to a Spring project
	 */
	public static boolean isSpringProject( IResource resource) {
		// An inaccessible resource, such as a file that does not exist, returns false before the
		// registry is consulted.
		if (resource != null && resource.isAccessible() && isSpringSupportAvail()) {
			IProjectFacetVersion version =  SpringVersion.getProjectFacetVersion(resource.getProject());
			// Any Spring facet version counts, whatever its value.
			if (version != null) {
				return true;
			}
		} 
		return false;			
	}
	

	/**
	 * Delegates to the registered Spring support.
	 * 
	 * @return the matching beans, or null if Spring support is not available
	 */
	public static Map<String, Object> getBeansWithClassId(IProject jpaProj, Object beansProject,
			String classId, List xmlPersistenceFiles) {
		// Returns null rather than an empty map when no implementation is loaded.
		if (!isSpringSupportAvail()) {
			return null;
		}
		return springSupport.getBeansWithClassId(jpaProj, beansProject, classId,
				xmlPersistenceFiles);
	}

	/**
	 * Without an implementation, every file counts as unregistered.
	 */
	public static boolean isConfigFileRegistered(IProject beanProject, IFile resource) {
		if (!isSpringSupportAvail()) {
			return false;
		}
		return springSupport.isConfigFileRegistered(beanProject, resource);
	}

	/**
	 * Does nothing when no implementation is loaded.
	 */
	public static void refreshBeansConfig(IFile resource) {
		if (!isSpringSupportAvail()) {
			return;
		}
		springSupport.refreshBeansConfig(resource);
	}

	public static String[] getSpringConfigs(Combo combo, IProject proj, boolean onlyJpa) {
		if (!isSpringSupportAvail()) {
			return null;
		}
		return springSupport.getSpringConfigs(combo, proj, onlyJpa);
	}

	/**
	 * Widens the BeansConfig that the interface returns to Object.
	 */
	public static Object findSpringConfigByName(IProject proj, String selectedSpringConfig) {
		if (!isSpringSupportAvail()) {
			return null;
		}
		return springSupport.findSpringConfigByName(proj, selectedSpringConfig);
	}
	/**
	 * Returns true for any facet version above ME_SPRING_1_2. For example, a 2.0 project gives
	 * true, a 1.2 project gives false, and a project with no Spring facet version gives false.
	 */
	public static boolean isSpringVersionGT2(IProject proj) {
		IProjectFacetVersion version = SpringVersion
				.getProjectFacetVersion(proj);
		if (version != null) {
			return version.compareTo(IFacetConstants.ME_SPRING_1_2) > 0;
		}
		return false;
	}

	/**
	 * The same test for a faceted project, with the version resolved through the SpringVersion
	 * overload for IFacetedProjectBase.
	 */
	public static boolean isSpringVersionGT2(IFacetedProjectBase proj) {
		IProjectFacetVersion version = SpringVersion
				.getProjectFacetVersion(proj);
		if (version != null) {
			return version.compareTo(IFacetConstants.ME_SPRING_1_2) > 0;
		}
		return false;
	}
	/**
	 * The same test on a version already resolved; null gives false.
	 */
	public static boolean isSpringVersionGT2(IProjectFacetVersion version) {
		if (version != null) {
			return version.compareTo(IFacetConstants.ME_SPRING_1_2) > 0;
		}
		return false;
	}
	
	
    /**
     * A false flag yields a WARNING status carrying the localized compatibility message; a true
     * flag yields a StatusInfo built with no arguments.
     */
    public static IStatus isHibernate41Compatible(boolean isSpring31Plus){
        if (!isSpring31Plus) {
            return new StatusInfo(IStatus.WARNING, Messages.SpringIntegrationUtils_hibernate41_compatibility);
        }
        return new StatusInfo();
    }
    
    /**
     * Takes the flag from isSpringVersionGT31, so a 3.0 project gets the warning and a 3.1 project
     * does not.
     */
    public static IStatus isHibernate41Compatible(IProject bean){
        return isHibernate41Compatible(isSpringVersionGT31(bean));
    }
    
    /**
     * Works like isHibernate41Compatible, but the warning text is a literal here, not a Messages
     * entry.
     */
    public static IStatus isHibernate5Compatible(boolean springIs42Plus){
        if (!springIs42Plus) {
            String hibernate5_Version42_compatibility = "Hibernate 5 requires Spring 4.2 or higher.";
            return new StatusInfo(IStatus.WARNING, hibernate5_Version42_compatibility);
        }
        return new StatusInfo();
    }

	/**
	 * The bound is inclusive, unlike isSpringVersionGT2, so a 3.0 facet version already gives
	 * true.
	 */
	public static boolean isSpringVersionGT3(IProject proj) {
		IProjectFacetVersion version = SpringVersion
				.getProjectFacetVersion(proj);
		if (version != null) {
			return version.compareTo(IFacetConstants.ME_SPRING_3_0) >= 0;
		}
		return false;
	}
	/**
	 * Also inclusive: 3.1 gives true, 3.0 gives false, and no facet version gives false.
	 */
	public static boolean isSpringVersionGT31(IProject proj) {
		IProjectFacetVersion version = SpringVersion
				.getProjectFacetVersion(proj);
		if (version != null) {
			return version.compareTo(IFacetConstants.ME_SPRING_3_1) >= 0;
		}
		return false;
	}	
	public static boolean isSpringVersionGT31(IProjectFacetVersion version) {
		if (version != null) {
			return version.compareTo(IFacetConstants.ME_SPRING_3_1) >= 0;
		}
		return false;
	}
	
	/**
	 * Returns null when SpringVersion.valueOf yields null; otherwise returns that version's
	 * toString text.
	 */
	public static String getSpringVersion(IProject project) {
		SpringVersion springVersion = SpringVersion.valueOf(project);
        return springVersion != null ? springVersion.toString() : null;
	}

	/**
	 * Delegates to the registered Spring support.
	 * 
	 * @return the matching bean ids, or null if Spring support is not available
	 */
	public static List<String> getBeansWithIds(IProject jpaProj, HashMap dataMap, String emId,
			String filterId) {
		// emId and filterId reach the interface as firstClass and secondClass, in that order.
		if (!isSpringSupportAvail()) {
			return null;
		}
		return springSupport.getBeansWithIds(jpaProj, dataMap, emId, filterId);
	}

	public static List<IFile> getConfigFiles(IProject proj) {
		if (!isSpringSupportAvail()) {
			return null;
		}
		return springSupport.getConfigFiles(proj);
	}

	/**
	 * namespace and createNew reach the interface as its id and boolean arguments.
	 */
	public static IFile getFileForConfig(Object beansConfig, String namespace,
			boolean createNew) {
		if (!isSpringSupportAvail()) {
			return null;
		}
		return springSupport.getFileForConfig(beansConfig, namespace, createNew);
	}

	public static String getPropertyValue(Object sfbean, String alias) {
		if (!isSpringSupportAvail()) {
			return null;
		}
		return springSupport.getPropertyValue(sfbean, alias);
	}

	/**
	 * Tests availability in the opposite order from its siblings, with the same outcome: null when
	 * nothing is loaded.
	 */
	public static HashSet<String> getBeanIDBeanMap(IProject ownerProject) {
		if (isSpringSupportAvail()) {
			return springSupport.getBeanIDBeanMap(ownerProject);
		}
		return null;
	}

	public static ISpringSupportHibernateWizardPage getSpringSupportHibernateWizardPage(boolean hibernateMode) {
		if (!isSpringSupportAvail()) {
			return null;
		}
		return springSupport.getSpringSupportHibernateWizardPage(hibernateMode);
	}
	
	/**
	 * Does nothing without an implementation; reset is passed on as the interface's boolean flag.
	 */
	public static void addBeanConfigFile(IProject beanProject, IFile resource, boolean reset) {
		if (isSpringSupportAvail()) {
			springSupport.addBeanConfigFile(beanProject,resource, reset);
		}
	}
		
	public static Collection getConfigs(IProject beanProject) {
		if (!isSpringSupportAvail()) {
			return null;
		}
		return springSupport.getConfigs(beanProject);
	}

	/**
	 * Reads extensions of the springsupport point declared by the
	 * com.privavik.eclipse.springhibernate plug-in. RegistryReader then calls readElement for each
	 * configuration element it finds.
	 */
	private void loadContributions() {
		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
		readRegistry(extensionRegistry, "com.privavik.eclipse.springhibernate",
				"springsupport");
	}

	/**
	 * Returning true tells RegistryReader the element was handled. It returns false for other
	 * element names and when instantiation fails.
	 */
	protected boolean readElement(IConfigurationElement element) {
		if (element.getName().equals(TAG_SUPPORT)) {
			try {
				// Instantiates the class named by the element's class attribute. A class that does
				// not implement ISpringSupport fails the cast with a ClassCastException, which is
				// caught below like any loading error.
				ISpringSupport support = (ISpringSupport) element
						.createExecutableExtension("class");
				element.getAttribute("id"); //$NON-NLS-1$
				springSupport = support;
				return true;
			} catch (Exception e) {
				// Logs the failure through the plug-in and leaves any earlier springSupport value
				// in place.
				SpringHibernatePlugin.getDefault().log(e);
			}
		}
		return false;
	}
}
