/*
 * Sorts library modules by Hibernate version by testing whether a module's id starts with one of
 * the prefix constants below. Each test returns false for a null module or for an id that
 * Util.isNullOrEmpty rejects, and otherwise is a plain String.startsWith check on the id. The
 * prefixes nest, so a single id can pass several of these tests at once.
 */
package com.privavik.eclipse.hibernate.classpath;

import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.util.Util;

public class HibernateModuleUtil {
    /**
     * This prefix begins every other constant here, so isHibernateModule accepts every id that any
     * of the narrower tests accepts.
     */
    public static final String HIBERNATE_MODULE_ID_PREFIX = "Hibernate"; //$NON-NLS-1$
    
    public static final String HIBERNATE2_MODULE_ID_PREFIX = "Hibernate2"; //$NON-NLS-1$
    
    /**
     * This prefix also begins the 3_1, 3_2 and 3_3 prefixes. For example, an id of Hibernate3_2
     * passes isHibernateModule, isHibernate3Module and isHibernate32Module, so callers that need
     * the minor version should try the narrower tests first.
     */
    public static final String HIBERNATE3_MODULE_ID_PREFIX = "Hibernate3"; //$NON-NLS-1$
    
    public static final String HIBERNATE3_1_MODULE_ID_PREFIX = "Hibernate3_1"; //$NON-NLS-1$
    
    public static final String HIBERNATE3_2_MODULE_ID_PREFIX = "Hibernate3_2"; //$NON-NLS-1$
    
    public static final String HIBERNATE3_3_MODULE_ID_PREFIX = "Hibernate3_3"; //$NON-NLS-1$
    
    public static boolean isHibernateModule(Module theModule) {
        if (theModule == null || Util.isNullOrEmpty(theModule.getId())) return false;
        if (theModule.getId().startsWith(HIBERNATE_MODULE_ID_PREFIX)) return true;
        return false;
    }

    public static boolean isHibernate2Module(Module theModule) {
        if (theModule == null || Util.isNullOrEmpty(theModule.getId())) return false;
        if (theModule.getId().startsWith(HIBERNATE2_MODULE_ID_PREFIX)) return true;
        return false;
    }

    public static boolean isHibernate3Module(Module theModule) {
        if (theModule == null || Util.isNullOrEmpty(theModule.getId())) return false;
        if (theModule.getId().startsWith(HIBERNATE3_MODULE_ID_PREFIX)) return true;
        return false;
    }

    public static boolean isHibernate31Module(Module theModule) {
        if (theModule == null || Util.isNullOrEmpty(theModule.getId())) return false;
        if (theModule.getId().startsWith(HIBERNATE3_1_MODULE_ID_PREFIX)) return true;
        return false;
    }

    public static boolean isHibernate32Module(Module theModule) {
        if (theModule == null || Util.isNullOrEmpty(theModule.getId())) return false;
        if (theModule.getId().startsWith(HIBERNATE3_2_MODULE_ID_PREFIX)) return true;
        return false;
    }

    public static boolean isHibernate33Module(Module theModule) {
        if (theModule == null || Util.isNullOrEmpty(theModule.getId())) return false;
        if (theModule.getId().startsWith(HIBERNATE3_3_MODULE_ID_PREFIX)) return true;
        return false;
    }

    /**
     * The class has only static members and is never instantiated.
     */
    private HibernateModuleUtil() {}
}
