/*
 * Publishes shared handles for project facets and their versions so other code can refer to them
 * without repeating id strings. Each group pairs a string facet id with an IProjectFacet resolved
 * from it through FacetConstantsUtils.loadFacet. It then resolves specific versions from that
 * facet object through loadFacetVersion with a literal version string. All these fields are
 * assigned once, in declaration order, when the interface is first initialized, while the J2EE and
 * JSTL constants are inherited from the two superinterfaces. Each version field reads a facet
 * field declared earlier, so a group's facet field must stay ahead of its versions.
 */
package com.privavik.eclipse.j2eedt.facet;

import com.privavik.eclipse.j2eedt.facet.internal.FacetConstantsUtils;

import org.eclipse.jst.j2ee.project.facet.IJ2EEFacetConstants;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * This interface contains constants used for versions of various facets.
 */
public interface IFacetConstants extends IJ2EEFacetConstants, IJSTLFacetConstants {

    /**
     * The id strings are compile-time constants, so code that reads only them gets the value
     * inlined and does not start the facet lookups below; reading any facet or version field does
     * start them.
     */
    public static final String JAVASCRIPT = "wst.jsdt.web";
    /**
     * Resolved during interface initialization; if this or any later lookup throws, that
     * initialization fails and later uses of the interface fail with it, not just this one field.
     */
    public static final IProjectFacet JAVASCRIPT_FACET = FacetConstantsUtils
            .loadFacet(JAVASCRIPT);
    /**
     * Version fields are resolved from the facet object rather than the id, which is why they rely
     * on textual order: the facet field above must already hold its value when this initializer
     * runs.
     */
    public static final IProjectFacetVersion JAVASCRIPT_1_0 = FacetConstantsUtils
            .loadFacetVersion(JAVASCRIPT_FACET, "1.0");

    // hibernate
    public static final String HIBERNATE = "me.hibernate";
    /**
     * Seven versions follow, from 2.1 up to 5.0, each named by its version with dots turned into
     * underscores, so HIBERNATE_FACET_3_2 is "3.2".
     */
    public static final IProjectFacet HIBERNATE_FACET = FacetConstantsUtils
            .loadFacet(HIBERNATE);
    public static final IProjectFacetVersion HIBERNATE_FACET_2_1 = FacetConstantsUtils
            .loadFacetVersion(HIBERNATE_FACET, "2.1");
    public static final IProjectFacetVersion HIBERNATE_FACET_3_0 = FacetConstantsUtils
            .loadFacetVersion(HIBERNATE_FACET, "3.0");
    public static final IProjectFacetVersion HIBERNATE_FACET_3_1 = FacetConstantsUtils
            .loadFacetVersion(HIBERNATE_FACET, "3.1");
    public static final IProjectFacetVersion HIBERNATE_FACET_3_2 = FacetConstantsUtils
            .loadFacetVersion(HIBERNATE_FACET, "3.2");
    public static final IProjectFacetVersion HIBERNATE_FACET_3_3 = FacetConstantsUtils
            .loadFacetVersion(HIBERNATE_FACET, "3.3");
    public static final IProjectFacetVersion HIBERNATE_FACET_4_1 = FacetConstantsUtils
            .loadFacetVersion(HIBERNATE_FACET, "4.1");
    public static final IProjectFacetVersion HIBERNATE_FACET_5_0 = FacetConstantsUtils
            .loadFacetVersion(HIBERNATE_FACET, "5.0");

    // portlet
    public static final String PORTLET_BASE = "jsr.base";
    /**
     * The portal and WAS ids are facets of their own, so each gets its own facet field and version
     * list below rather than sharing PORTLET_BASE_FACET.
     */
    public static final String PORTLET_PORTAL = "jsr.portal";
    public static final String PORTLET_WAS = "jsr.was";
    public static final IProjectFacet PORTLET_BASE_FACET = FacetConstantsUtils
            .loadFacet(PORTLET_BASE);
    /**
     * Portlet version names drop the dots entirely: PORTLET_BASE_20 is "2.0" and
     * PORTLET_PORTAL_617 is "6.1.7".
     */
    public static final IProjectFacetVersion PORTLET_BASE_10 = FacetConstantsUtils
            .loadFacetVersion(PORTLET_BASE_FACET, "1.0");
    public static final IProjectFacetVersion PORTLET_BASE_20 = FacetConstantsUtils
            .loadFacetVersion(PORTLET_BASE_FACET, "2.0");
    public static final IProjectFacet PORTLET_PORTAL_FACET = FacetConstantsUtils
            .loadFacet(PORTLET_PORTAL);
    public static final IProjectFacetVersion PORTLET_PORTAL_60 = FacetConstantsUtils
            .loadFacetVersion(PORTLET_PORTAL_FACET, "6.0");
    public static final IProjectFacetVersion PORTLET_PORTAL_61 = FacetConstantsUtils
            .loadFacetVersion(PORTLET_PORTAL_FACET, "6.1");
    public static final IProjectFacetVersion PORTLET_PORTAL_617 = FacetConstantsUtils
            .loadFacetVersion(PORTLET_PORTAL_FACET, "6.1.7");
    public static final IProjectFacetVersion PORTLET_PORTAL_70 = FacetConstantsUtils
            .loadFacetVersion(PORTLET_PORTAL_FACET, "7.0");
    /**
     * Versions 6.1, 7.0 and 8.0 below are looked up on this facet only, not on the base or portal
     * facets.
     */
    public static final IProjectFacet PORTLET_WAS_FACET = FacetConstantsUtils
            .loadFacet(PORTLET_WAS);
    public static final IProjectFacetVersion PORTLET_WAS_61 = FacetConstantsUtils
            .loadFacetVersion(PORTLET_WAS_FACET, "6.1");
    public static final IProjectFacetVersion PORTLET_WAS_70 = FacetConstantsUtils
            .loadFacetVersion(PORTLET_WAS_FACET, "7.0");
    public static final IProjectFacetVersion PORTLET_WAS_80 = FacetConstantsUtils
            .loadFacetVersion(PORTLET_WAS_FACET, "8.0");

    // struts
    public static final String WEB_STRUTS = "web.struts";
    /**
     * The two struts ids resolve to two distinct facet objects, each with its own versions.
     */
    public static final String WEB_STRUTS2 = "web.struts2";
    public static final IProjectFacet WEB_STRUTS_FACET = FacetConstantsUtils
            .loadFacet(WEB_STRUTS);
    public static final IProjectFacetVersion WEB_STRUTS_1_0 = FacetConstantsUtils
            .loadFacetVersion(WEB_STRUTS_FACET, "1.0");
    public static final IProjectFacetVersion WEB_STRUTS_1_1 = FacetConstantsUtils
            .loadFacetVersion(WEB_STRUTS_FACET, "1.1");
    public static final IProjectFacetVersion WEB_STRUTS_1_2 = FacetConstantsUtils
            .loadFacetVersion(WEB_STRUTS_FACET, "1.2");
    public static final IProjectFacetVersion WEB_STRUTS_1_3 = FacetConstantsUtils
            .loadFacetVersion(WEB_STRUTS_FACET, "1.3");

    public static final IProjectFacet WEB_STRUTS2_FACET = FacetConstantsUtils
            .loadFacet(WEB_STRUTS2);
    /**
     * Despite the shared WEB_STRUTS_ prefix, this version comes from WEB_STRUTS2_FACET, the
     * web.struts2 facet, and not from WEB_STRUTS_FACET.
     */
    public static final IProjectFacetVersion WEB_STRUTS_2_1 = FacetConstantsUtils
            .loadFacetVersion(WEB_STRUTS2_FACET, "2.1");

    // maven
    public static final String MAVEN = "maven";
    public static final IProjectFacet MAVEN_FACET = FacetConstantsUtils
            .loadFacet(MAVEN);
    /**
     * This facet has a single version field, "1.0".
     */
    public static final IProjectFacetVersion MAVEN_10 = FacetConstantsUtils
            .loadFacetVersion(MAVEN_FACET, "1.0");

    /**
     * Both ids are declared together here; JSF_FACET and FACELETS_FACET below are loaded from
     * them.
     */
    public static final String JSF = "jst.jsf";
    public static final String FACELETS = "jsf.facelet";

    // JSF
    public static final IProjectFacet JSF_FACET = FacetConstantsUtils
            .loadFacet(JSF);
    /**
     * Four versions, 1.1 through 2.1, all resolved on JSF_FACET.
     */
    public static final IProjectFacetVersion JSF_1_1 = FacetConstantsUtils
            .loadFacetVersion(JSF_FACET, "1.1");
    public static final IProjectFacetVersion JSF_1_2 = FacetConstantsUtils
            .loadFacetVersion(JSF_FACET, "1.2");
    public static final IProjectFacetVersion JSF_2_0 = FacetConstantsUtils
            .loadFacetVersion(JSF_FACET, "2.0");
    public static final IProjectFacetVersion JSF_2_1 = FacetConstantsUtils
            .loadFacetVersion(JSF_FACET, "2.1");

    // Facelets
    public static final IProjectFacet FACELETS_FACET = FacetConstantsUtils
            .loadFacet(FACELETS);
    /**
     * Facelets has a single version field, "1.0", resolved on FACELETS_FACET.
     */
    public static final IProjectFacetVersion FACELETS_1_0 = FacetConstantsUtils
            .loadFacetVersion(FACELETS_FACET, "1.0");

    // icefaces
    public static final String ICE_FACES = "jst.jsf.icefaces";
    /**
     * These versions use three-part strings, and the names turn each dot into an underscore, so
     * ICE_FACES_2_0_2 is "2.0.2".
     */
    public static final IProjectFacet ICE_FACES_FACET = FacetConstantsUtils
            .loadFacet(ICE_FACES);
    public static final IProjectFacetVersion ICE_FACES_1_6_1 = FacetConstantsUtils
            .loadFacetVersion(ICE_FACES_FACET, "1.6.1");
    public static final IProjectFacetVersion ICE_FACES_1_6_2 = FacetConstantsUtils
            .loadFacetVersion(ICE_FACES_FACET, "1.6.2");
    public static final IProjectFacetVersion ICE_FACES_1_7_0 = FacetConstantsUtils
            .loadFacetVersion(ICE_FACES_FACET, "1.7.0");
    public static final IProjectFacetVersion ICE_FACES_1_7_1 = FacetConstantsUtils
            .loadFacetVersion(ICE_FACES_FACET, "1.7.1");
    public static final IProjectFacetVersion ICE_FACES_1_7_2 = FacetConstantsUtils
            .loadFacetVersion(ICE_FACES_FACET, "1.7.2");
    public static final IProjectFacetVersion ICE_FACES_1_8_0 = FacetConstantsUtils
            .loadFacetVersion(ICE_FACES_FACET, "1.8.0");
    public static final IProjectFacetVersion ICE_FACES_1_8_1 = FacetConstantsUtils
            .loadFacetVersion(ICE_FACES_FACET, "1.8.1");
    public static final IProjectFacetVersion ICE_FACES_2_0_2 = FacetConstantsUtils
            .loadFacetVersion(ICE_FACES_FACET, "2.0.2");
    public static final IProjectFacetVersion ICE_FACES_3_0_0 = FacetConstantsUtils
            .loadFacetVersion(ICE_FACES_FACET, "3.0.0");

    /** BIRT facets **/
    public static final String BIRT_RUNTIME = "birt.runtime";
    /**
     * The version fields below are not in version order (3.7.0 comes before 2.6.1), so their
     * declaration order carries no meaning beyond the facet-before-version rule.
     */
    public static final IProjectFacet BIRT_RUNTIME_FACET = FacetConstantsUtils
            .loadFacet(BIRT_RUNTIME);
    public static final IProjectFacetVersion BIRT_RUNTIME_FACET_2_2_0 = FacetConstantsUtils
            .loadFacetVersion(BIRT_RUNTIME_FACET, "2.2.0");
    public static final IProjectFacetVersion BIRT_RUNTIME_FACET_2_3_1 = FacetConstantsUtils
            .loadFacetVersion(BIRT_RUNTIME_FACET, "2.3.1");
    public static final IProjectFacetVersion BIRT_RUNTIME_FACET_2_5_1 = FacetConstantsUtils
            .loadFacetVersion(BIRT_RUNTIME_FACET, "2.5.1");
    public static final IProjectFacetVersion BIRT_RUNTIME_FACET_2_5_2 = FacetConstantsUtils
            .loadFacetVersion(BIRT_RUNTIME_FACET, "2.5.2");
    public static final IProjectFacetVersion BIRT_RUNTIME_FACET_3_7_0 = FacetConstantsUtils
            .loadFacetVersion(BIRT_RUNTIME_FACET, "3.7.0");
    public static final IProjectFacetVersion BIRT_RUNTIME_FACET_2_6_1 = FacetConstantsUtils
            .loadFacetVersion(BIRT_RUNTIME_FACET, "2.6.1");
    public static final IProjectFacetVersion BIRT_RUNTIME_FACET_4_2_1 = FacetConstantsUtils
            .loadFacetVersion(BIRT_RUNTIME_FACET, "4.2.1");
    /**
     * An alias, not a new lookup: it holds the very object stored in BIRT_RUNTIME_FACET_4_2_1, so
     * comparisons against either match, and changing the current version means pointing this at
     * another field declared above.
     */
    public static final IProjectFacetVersion BIRT_RUNTIME_FACET_CUR_VER = BIRT_RUNTIME_FACET_4_2_1;

    /** JPA facets **/
    public static final String JPA = "jpt.jpa";
    /**
     * JPA has two version fields, 1.0 and 2.0.
     */
    public static final IProjectFacet JPA_FACET = FacetConstantsUtils
            .loadFacet(JPA);
    public static final IProjectFacetVersion JPA_1_0 = FacetConstantsUtils
            .loadFacetVersion(JPA_FACET, "1.0");
    public static final IProjectFacetVersion JPA_2_0 = FacetConstantsUtils
            .loadFacetVersion(JPA_FACET, "2.0");

    /** spring */
    public static final String SPRING = "me.spring";
    public static final IProjectFacet SPRING_FACET = FacetConstantsUtils
            .loadFacet(SPRING);
    /**
     * These version names use the ME_SPRING_ prefix rather than SPRING_; six versions run from 1.2
     * to 4.1.
     */
    public static final IProjectFacetVersion ME_SPRING_1_2 =
            FacetConstantsUtils.loadFacetVersion(SPRING_FACET, "1.2");
    public static final IProjectFacetVersion ME_SPRING_2_0 =
            FacetConstantsUtils.loadFacetVersion(SPRING_FACET, "2.0");
    public static final IProjectFacetVersion ME_SPRING_2_5 =
            FacetConstantsUtils.loadFacetVersion(SPRING_FACET, "2.5");
    public static final IProjectFacetVersion ME_SPRING_3_0 =
            FacetConstantsUtils.loadFacetVersion(SPRING_FACET, "3.0");
    public static final IProjectFacetVersion ME_SPRING_3_1 =
            FacetConstantsUtils.loadFacetVersion(SPRING_FACET, "3.1");
    public static final IProjectFacetVersion ME_SPRING_4_1 =
            FacetConstantsUtils.loadFacetVersion(SPRING_FACET, "4.1");

    /** JAXB facets **/
    public static final String JAXB = "jpt.jaxb";
    public static final IProjectFacet JAXB_FACET = FacetConstantsUtils
            .loadFacet(JAXB);
    /**
     * JAXB has two versions, 2.1 and 2.2, both resolved on JAXB_FACET.
     */
    public static final IProjectFacetVersion JAXB_2_1 = FacetConstantsUtils
            .loadFacetVersion(JAXB_FACET, "2.1");
    public static final IProjectFacetVersion JAXB_2_2 = FacetConstantsUtils
            .loadFacetVersion(JAXB_FACET, "2.2");

    /** java rpc **/
    public static final String JAX_RPC = "jst.jaxrpc";
    public static final IProjectFacet JAX_RPC_FACET = FacetConstantsUtils
            .loadFacet(JAX_RPC);
    /**
     * Written as final static rather than static final; in an interface both orders mean the same
     * public static final field.
     */
    public final static IProjectFacetVersion JAX_RPC_FACET_1_0 = FacetConstantsUtils
            .loadFacetVersion(JAX_RPC_FACET, "1.0");
    public final static IProjectFacetVersion JAX_RPC_FACET_1_1 = FacetConstantsUtils
            .loadFacetVersion(JAX_RPC_FACET, "1.1");

    /** java ws **/
    public static final String JAX_WS = "jst.jaxws";
    public static final IProjectFacet JAX_WS_FACET = FacetConstantsUtils
            .loadFacet(JAX_WS);
    /**
     * JAX_WS has versions 2.0 and 2.1, resolved on JAX_WS_FACET.
     */
    public final static IProjectFacetVersion JAX_WS_FACET_2_0 = FacetConstantsUtils
            .loadFacetVersion(JAX_WS_FACET, "2.0");
    public final static IProjectFacetVersion JAX_WS_FACET_2_1 = FacetConstantsUtils
            .loadFacetVersion(JAX_WS_FACET, "2.1");

    /** java RS */
    public static final String JAX_RS = "jst.jaxrs";
    public static final IProjectFacet JAX_RS_FACET = FacetConstantsUtils
            .loadFacet(JAX_RS);
    /**
     * JAX_RS has three versions, 1.0, 1.1 and 2.0, all resolved on JAX_RS_FACET.
     */
    public final static IProjectFacetVersion JAX_RS_FACET_1_0 = FacetConstantsUtils
            .loadFacetVersion(JAX_RS_FACET, "1.0");
    public final static IProjectFacetVersion JAX_RS_FACET_1_1 = FacetConstantsUtils
            .loadFacetVersion(JAX_RS_FACET, "1.1");
    public final static IProjectFacetVersion JAX_RS_FACET_2_0 = FacetConstantsUtils
            .loadFacetVersion(JAX_RS_FACET, "2.0");

}
