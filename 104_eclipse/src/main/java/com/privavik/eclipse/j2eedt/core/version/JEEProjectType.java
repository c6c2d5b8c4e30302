/*
 * Maps each kind of Java EE module to its WTP project facet, the enum listing its versions, a
 * display name and an archive extension. Each constant's getVersionInfo(JEE) picks the matching
 * module version from a JEE platform value, while the facet-based overloads scan the version
 * enum's constants for one whose facet version equals the given or installed one. forId resolves a
 * type from a facet id, and forComponent classifies a virtual component: workspace modules go
 * through the project manager, binary archives through a quick peek of the archive's type code.
 */
package com.privavik.eclipse.j2eedt.core.version;

import com.privavik.eclipse.j2eedt.core.IJEEProject;
import com.privavik.eclipse.j2eedt.core.internal.JEEProjectManagerImpl;

import org.eclipse.jst.j2ee.componentcore.J2EEModuleVirtualArchiveComponent;
import org.eclipse.jst.j2ee.componentcore.J2EEModuleVirtualComponent;
import org.eclipse.jst.j2ee.componentcore.util.EARVirtualComponent;
import org.eclipse.jst.j2ee.internal.componentcore.JavaEEBinaryComponentHelper;
import org.eclipse.jst.j2ee.project.facet.IJ2EEFacetConstants;
import org.eclipse.jst.jee.util.internal.JavaEEQuickPeek;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectBase;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public enum JEEProjectType {
    EAR (IJ2EEFacetConstants.ENTERPRISE_APPLICATION_FACET, EAR.class,
            "EAR", ".ear") {
        public IJEEVersionInfo getVersionInfo(JEE jeeVersion) {
            return jeeVersion.getEAR();
        }
    },
    WEB (IJ2EEFacetConstants.DYNAMIC_WEB_FACET, Web.class,
            "Web", ".war") {
        public IJEEVersionInfo getVersionInfo(JEE jeeVersion) {
            return jeeVersion.getWeb();
        }
    },
    EJB (IJ2EEFacetConstants.EJB_FACET, EJB.class,
            "EJB", ".jar") {
        public IJEEVersionInfo getVersionInfo(JEE jeeVersion) {
            return jeeVersion.getEJB();
        }
    },
    APP_CLIENT (IJ2EEFacetConstants.APPLICATION_CLIENT_FACET, AppClient.class,
            "Application Client", ".jar") {
        public IJEEVersionInfo getVersionInfo(JEE jeeVersion) {
            return jeeVersion.getAppClient();
        }
    },
    JCA (IJ2EEFacetConstants.JCA_FACET, JCA.class,
            "Connector", ".rar") {
        public IJEEVersionInfo getVersionInfo(JEE jeeVersion) {
            return jeeVersion.getJCA();
        }
    },
    WEB_FRAGMENT (IJ2EEFacetConstants.WEBFRAGMENT_FACET, WebFragment.class,
            "Web Fragment", ".jar") {
        public IJEEVersionInfo getVersionInfo(JEE jeeVersion) {
            return jeeVersion.getWebFragment();
        }
    },
    UTILITY (IJ2EEFacetConstants.UTILITY_FACET, Utility.class,
            "Utility", ".jar") {
        public IJEEVersionInfo getVersionInfo(JEE jeeVersion) {
            // Utility has a single version, so the JEE argument is ignored and V_1_0 is returned
            // for any platform.
            return Utility.V_1_0;
        }
    };
    
    /**
     * The facet also serves as the lookup key in forId (by its id) and in
     * getVersionInfo(IFacetedProjectBase) to read the installed version.
     */
    private IProjectFacet facet;
    /**
     * Must be an enum whose constants implement IJEEVersionInfo, since getEnumConstants results
     * are cast to that interface.
     */
    private Class<?> typeClass;
    private String   displayName;
    /**
     * Includes the leading dot; several types share ".jar", so the extension alone does not
     * identify a type.
     */
    private String   ext;
    
    private JEEProjectType (IProjectFacet facet, Class<?> typeClass, String displayName, String ext) {
        this.facet        = facet;
        this.typeClass    = typeClass;
        this.displayName  = displayName;
        this.ext          = ext;
    }
    
    public abstract IJEEVersionInfo getVersionInfo (JEE jeeVersion);
    
    public IProjectFacet getFacet() {
        return this.facet;
    }
    
    public IJEEVersionInfo getVersionInfo (IFacetedProjectBase project) {
        if (typeClass == null) {
            return null;
        }
        // If the facet is not installed or no constant's facet version equals v, the scan finds
        // nothing and null is returned.
        IProjectFacetVersion v = project.getProjectFacetVersion(facet);
        for (Object e : typeClass.getEnumConstants()) {
            if (((IJEEVersionInfo) e).getFacetVersion().equals(v)) {
                return (IJEEVersionInfo) e;
            }
        }
        return null;
    }

    /**
     * Same scan as the project overload, but against a version the caller already has, e.g. WEB
     * with the 2.5 web facet version yields Web.V_2_5.
     */
    public IJEEVersionInfo getVersionInfo (IProjectFacetVersion v) {
        if (typeClass == null) {
            return null;
        }
        for (Object e : typeClass.getEnumConstants()) {
            if (((IJEEVersionInfo) e).getFacetVersion().equals(v)) {
                return (IJEEVersionInfo) e;
            }
        }
        return null;
    }
    
    /**
     * Returns the human-readable name such as "Application Client", not the constant name.
     */
    public String toString() {
        return displayName;
    }
    
    public String getArchiveExtension() {
        return ext;
    }
    
    /**
     * Linear scan over all constants comparing facet ids; an unknown or null id returns null.
     */
    public static JEEProjectType forId(String typeId) {
        for (JEEProjectType pt : values()) {
            if (pt.getFacet().getId().equals(typeId)) {
                return pt;
            }
        }
        return null;
    }

    public static JEEProjectType forComponent(IVirtualComponent component) {
        // Workspace modules and EARs report their type through the project wrapper; if the manager
        // cannot wrap the project, null is returned.
        if (component instanceof J2EEModuleVirtualComponent || component instanceof EARVirtualComponent) {
            IJEEProject project = JEEProjectManagerImpl.create(component.getProject());
            if (project != null) {
                return project.getType();
            }
            return null;
        } else if (component instanceof J2EEModuleVirtualArchiveComponent) {
            JavaEEQuickPeek qp = JavaEEBinaryComponentHelper.getJavaEEQuickPeek(component);
            // module type codes reported by the quick peek
            switch (qp.getType()) {
                case 0: return JEEProjectType.EJB; 
                case 1: return JEEProjectType.EAR; 
                case 2: return JEEProjectType.JCA; 
                case 3: return JEEProjectType.APP_CLIENT; 
                case 4: return JEEProjectType.WEB;
                case 6: return JEEProjectType.WEB_FRAGMENT; 
                // Codes 5 and any value outside the listed cases fall back to UTILITY rather than
                // null.
                default: return JEEProjectType.UTILITY;
            }
        } else {
            return null;
        }
    }
}
