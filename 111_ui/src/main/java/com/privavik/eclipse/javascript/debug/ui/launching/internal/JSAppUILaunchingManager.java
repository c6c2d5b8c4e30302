/*
 * Reads the main-tab-contributor declarations of the plug-in's jsAppMainTabContributors extension
 * point once, in an eagerly created singleton, and indexes the resulting factories by delegate
 * type and launching-delegate id. A declaration is kept only if it names a known type and a
 * launching-delegate id that JSAppsLaunchingManager resolves for that type; otherwise it is
 * reported or logged and skipped. The tab reads factories by type to fill its combos, and by type
 * and id to restore a saved choice. A factory takes its display name from the resolved delegate
 * and instantiates the declared contributor class only when asked.
 */
package com.privavik.eclipse.javascript.debug.ui.launching.internal;

import com.privavik.eclipse.patches.InitException;
import com.privavik.eclipse.javascript.debug.core.launching.internal.IJSAppLaunchingDelegate;
import com.privavik.eclipse.javascript.debug.core.launching.internal.JSAppsLaunchingManager;
import com.privavik.eclipse.javascript.debug.ui.JSDebugUI;
import com.privavik.eclipse.javascript.debug.ui.launching.IJSAppMainTab;
import com.privavik.eclipse.javascript.debug.ui.launching.IJSAppMainTabContributor;
import com.privavik.eclipse.javascript.debug.ui.launching.LaunchingDelegateType;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class JSAppUILaunchingManager {

    /**
     * These names must match the extension-point schema: the point id, element name and the three
     * attribute names read below.
     */
    private static final String EXT_MAIN_TAB_CONTRIBUTORS = "jsAppMainTabContributors"; //$NON-NLS-1$
    private static final String EL_MAIN_TAB_CONTRIBUTOR = "main-tab-contributor"; //$NON-NLS-1$
    private static final String ATTR_CLASS = "class"; //$NON-NLS-1$
    private static final String ATTR_TYPE = "type"; //$NON-NLS-1$
    private static final String ATTR_LAUNCHING_DELEGATE_ID = "launching-delegate-id"; //$NON-NLS-1$

    /**
     * Built when the class initializes, so the extension registry is read on first use of the
     * class.
     */
    private static JSAppUILaunchingManager instance = new JSAppUILaunchingManager();

    public static JSAppUILaunchingManager getInstance() {
        return instance;
    }

    /**
     * Delegate type, then launching-delegate id, to factory; every enum constant gets an inner map
     * so get(type) never returns null.
     */
    private Map<LaunchingDelegateType, Map<String, IJSAppMainTabContributorFactory>> contributors = new HashMap<LaunchingDelegateType, Map<String, IJSAppMainTabContributorFactory>>();

    private JSAppUILaunchingManager() {
        readExtPoint();
    }

    private void readExtPoint() {
        for (LaunchingDelegateType type : LaunchingDelegateType.values()) {
            contributors.put(type,
                    new HashMap<String, IJSAppMainTabContributorFactory>());
        }

        IExtensionPoint extensionPoint = Platform.getExtensionRegistry()
                .getExtensionPoint("com.privavik.eclipse.javascript.debug.ui", //$NON-NLS-1$
                        EXT_MAIN_TAB_CONTRIBUTORS);

        for (IConfigurationElement el : extensionPoint
                .getConfigurationElements()) {
            // Elements with other names under the extension point are ignored.
            if (!el.getName().equals(EL_MAIN_TAB_CONTRIBUTOR)) {
                continue;
            }

            // type
            String typeStr = el.getAttribute(ATTR_TYPE);
            // A missing or empty type is reported through InitException and the declaration
            // skipped.
            if (typeStr == null || typeStr.isEmpty()) {
                InitException.reportMissingAttribute(el, ATTR_TYPE);
                continue;
            }

            LaunchingDelegateType type = LaunchingDelegateType
                    .readString(typeStr);
            // readString returned no type for this string, so the declaration is logged and
            // skipped.
            if (type == null) {
                JSDebugUI.getDefault().log(
                        "Unkown type id: {0}", new String[] { typeStr }); //$NON-NLS-1$
                continue;
            }

            // delegate id
            String launchingDelegateId = el
                    .getAttribute(ATTR_LAUNCHING_DELEGATE_ID);
            // Only null is rejected here, so an empty id passes on to the delegate lookup.
            if (launchingDelegateId == null) {
                InitException.reportMissingAttribute(el,
                        ATTR_LAUNCHING_DELEGATE_ID);
                continue;
            }

            // launching delegate
            Object o = null;
            // Each type resolves the id against its own delegate registry, so the same id may
            // appear under several types.
            switch (type) {
            case WEB_APP_TYPE:
                o = JSAppsLaunchingManager.getInstance()
                        .getJSWebAppTypeLaunchingDelegate(launchingDelegateId);
                break;
            case WEB_APP_BROWSER:
                o = JSAppsLaunchingManager.getInstance()
                        .getJSWebAppBrowserLaunchingDelegate(
                                launchingDelegateId);
                break;
            case STANDALONE_APP:
                o = JSAppsLaunchingManager.getInstance()
                        .getJSStandaloneAppLaunchingDelegate(
                                launchingDelegateId);
                break;
            }

            // Skipping unresolved delegates guarantees every stored factory holds a non-null
            // delegate, which getName depends on.
            if (o == null) {
                JSDebugUI
                        .getDefault()
                        .log("Launching delegate of type {0} with id {1} has not been found", new String[] { type.toString(), launchingDelegateId }); //$NON-NLS-1$
                continue;
            }

            // A later declaration with the same type and id replaces the earlier one in the map.
            contributors.get(type).put(
                    launchingDelegateId,
                    new JSAppMainTabContributorFactory(el,
                            (IJSAppLaunchingDelegate) o, launchingDelegateId,
                            type));
        }
    }

    public IJSAppMainTabContributorFactory[] getContributorFactories(
            LaunchingDelegateType type) {
        // Order follows HashMap iteration, not declaration order; the array is empty when no
        // factory is registered for the type.
        return contributors.get(type).values()
                .toArray(new IJSAppMainTabContributorFactory[0]);
    }

    public IJSAppMainTabContributorFactory getContributorFactory(String id,
            LaunchingDelegateType type) {
        // Returns null when no factory with that id is registered for the type.
        return contributors.get(type).get(id);
    }

    private static class JSAppMainTabContributorFactory implements
            IJSAppMainTabContributorFactory {

        /**
         * Kept so the contributor class is instantiated only in createContributor.
         */
        private IConfigurationElement el;

        private String id;
        private LaunchingDelegateType type;

        private IJSAppLaunchingDelegate launchingDelegate;

        public JSAppMainTabContributorFactory(IConfigurationElement el,
                IJSAppLaunchingDelegate delegate, String id,
                LaunchingDelegateType type) {
            this.el = el;
            this.id = id;
            this.type = type;
            this.launchingDelegate = delegate;
        }

        /**
         * Returns type
         */
        @Override
        public LaunchingDelegateType getType() {
            return type;
        }

        /**
         * Returns id
         */
        @Override
        public String getId() {
            return id;
        }

        /**
         * Returns name
         */
        @Override
        public String getName() {
            return this.launchingDelegate.getName();
        }

        /**
         * Creates a new contributor instance
         * 
         * @param tab
         *            reference to tab
         * @return new contributor instance
         */
        @Override
        public IJSAppMainTabContributor createContributor(IJSAppMainTab tab) {
            IJSAppMainTabContributor contributor;
            try {
                // Instantiates the class named by the class attribute; a CoreException is rethrown
                // unchecked, so the failure reaches JSAppMainTab.getContributor.
                contributor = (IJSAppMainTabContributor) el
                        .createExecutableExtension(ATTR_CLASS);
            } catch (CoreException e) {
                throw new RuntimeException(e);
            }
            // The contributor gets the tab before returning, so the tab is known before the caller
            // runs createControls.
            contributor.init(tab);
            return contributor;
        }
    }
}
