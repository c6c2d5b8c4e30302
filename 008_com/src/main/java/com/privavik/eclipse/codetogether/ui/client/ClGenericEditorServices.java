/*
 * Decides whether the generic-editor integration can be used, and reorders the IDE's editor
 * association overrides as part of that check. The first call to available() requires
 * ClClientEditor.isAvailable() to be true. It then runs checkOverrideOrder once, caching the
 * outcome in static flags that later calls read. That check finds ClEditorAssociationOverride
 * among the overrides and moves it to the end of the array. contributeToPerspective injects two
 * hierarchy views, each with a list of existing view ids. getContentTypesOf delegates to
 * ClContentTypeHelper.
 */
package com.privavik.eclipse.codetogether.ui.client;

import com.privavik.eclipse.codetogether.api.CoreServices;
import com.privavik.eclipse.codetogether.api.IGenericEditorServices;
import com.privavik.eclipse.codetogether.ui.client.editor.ClClientEditor;
import com.privavik.eclipse.codetogether.ui.client.editor.ClContentTypeHelper;
import com.privavik.eclipse.codetogether.ui.client.editor.ClEditorAssociationOverride;

import java.lang.reflect.Method;

import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.IEditorAssociationOverride;

public class ClGenericEditorServices implements IGenericEditorServices {
    /**
     * Static and set before the check runs, so the reflective check happens at most once per class
     * load, even if it throws.
     */
    private static boolean triedToInitialize = false;
    private static boolean foundOverride = false;

    /**
     * Assigned in the constructor, so it holds the most recently constructed instance, or null
     * before any is created.
     */
    public static ClGenericEditorServices instance;

    public ClGenericEditorServices() {
        instance = this;
    }

    @Override
    public boolean available() {
        if (ClClientEditor.isAvailable()) {
            // Only the first call while the editor is available runs the check; later calls return
            // the cached foundOverride.
            if (!triedToInitialize) {
                triedToInitialize = true;
                checkOverrideOrder();
            }
            // Stays false if the override was not in the array or if the reflective lookup failed,
            // so available() keeps returning false.
            return foundOverride;
        }
        return false;
    }
    
    @Override
    public void contributeToPerspective() {
        CoreServices.instance().injectView("com.privavik.eclipse.codetogether.ui.client.view.TypeHierarchy",
                new String[] { "org.eclipse.ui.navigator.ProjectExplorer", "org.eclipse.jdt.ui.ProjectsView",
                        "org.eclipse.ui.views.ContentOutline", "org.eclipse.egit.ui.RepositoriesView" });
        CoreServices.instance().injectView("com.privavik.eclipse.codetogether.ui.client.view.CallHierarchy",
                new String[] { "org.eclipse.ui.console.ConsoleView", "org.eclipse.search.ui.views.SearchView",
                        "org.eclipse.ui.views.ProblemView" });
    }

    /**
     * Check that our override goes last
     */
    private void checkOverrideOrder() {
        try {
            // yes, reflection stinks; however, there appears to be no public
            // way to search for override... and we need to make sure our
            // override goes last
            Method m = IDE.class.getDeclaredMethod("getEditorAssociationOverrides");
            m.setAccessible(true);
            IEditorAssociationOverride[] overrides = (IEditorAssociationOverride[]) m.invoke(null);
            // Example: overrides [A, Cl, B] gives i=1, which is swapped with the last slot to make
            // [A, B, Cl]. At i=2 the override is found again but is already last, so only the flag
            // is set.
            for (int i = 0; i < overrides.length; i++) {
                if (overrides[i] instanceof ClEditorAssociationOverride) {
                    if (i < overrides.length - 1) {
                        // our override is not last -> swap 
                        IEditorAssociationOverride other = overrides[overrides.length - 1];
                        overrides[overrides.length - 1] = overrides[i];
                        overrides[i] = other;
                    }
                    foundOverride = true;
                }
            }            
        } catch (Exception e) {
            // Any reflective failure is logged and leaves foundOverride false.
            CoreServices.instance().log(e);
        }        
    }
    
    /**
     * Returns null when ClContentTypeHelper failed to load its mappings.
     */
    public IContentType[] getContentTypesOf(String filename) {
        return ClContentTypeHelper.getContentTypes(filename);
    }
}
