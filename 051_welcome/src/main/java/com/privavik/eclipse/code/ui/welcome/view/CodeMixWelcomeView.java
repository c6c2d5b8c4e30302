/*
 * An Eclipse view part that hosts the welcome pages inside a ContentContainer. When it is created,
 * it reads a one-shot preference of the form id|search text, removes it so it applies only once,
 * and opens the search page instead of the overview when the preference was present. Pages read
 * the offered tutorial through isTutorialOffered and the two getters. On the first close, when
 * neither instance nor configuration scope has a record of an earlier close, it records the close
 * in both scopes and queues an informational popup.
 */
package com.privavik.eclipse.code.ui.welcome.view;

import com.privavik.eclipse.code.ui.welcome.CodeWelcomePlugin;
import com.privavik.eclipse.code.ui.welcome.flow.FlowOverviewContent;
import com.privavik.eclipse.intro.popups.service.PopupService;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;
import org.osgi.service.prefs.BackingStoreException;

public class CodeMixWelcomeView extends ViewPart {
    private static final String PREF_CODEMIX_VIEW_FIRST_CLOSE = "codemix.view.first.close";
    public static final String VIEW_ID = "com.privavik.eclipse.code.ui.welcome.view";
    private static final String START_TUTORIAL = "tutorial.start.on.launch";
    
    private ContentContainer container;
    private String[] offerTutorial;

    /**
     * Ordinals index the split preference value: ID is 0 and SEARCH_TEXT is 1.
     */
    static enum TutorialToken {
        ID, SEARCH_TEXT
    }

    @Override
    public void createPartControl(Composite parent) 
    {
        IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui.welcome");

        GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(parent);

        // a pending tutorial request has the form "id|search text"
        if (!prefs.get(START_TUTORIAL, "").trim().isEmpty()) {
            // The bar is escaped because split takes a regex; for example, "abc|react basics"
            // becomes ["abc", "react basics"].
            offerTutorial = prefs.get(START_TUTORIAL, "").trim().split("\\|");
            try {
                // Removed and flushed so the next time the view opens it does not offer the same
                // tutorial again; flush failures are ignored.
                prefs.remove(START_TUTORIAL);
                prefs.flush();
            } catch (Exception e1) {
            }
        }
        
        container = new ContentContainer(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(container);
        // Pages must be registered before showPage, and these ids are the ones used to switch
        // between pages.
        container.registerPage("overview", new FlowOverviewContent(container, this));
        container.registerPage("search", new SearchContent(container, this));
        container.registerPage(LoadingMetadataContent.ID, new LoadingMetadataContent(container));
        container.showPage(isTutorialOffered() ? "search" : "overview");
        
    }

    @Override
    public void dispose() {
        IEclipsePreferences instancePrefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui.welcome");
        IEclipsePreferences confPrefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code.ui.welcome");
        // Both flags default to true, so the popup appears only if neither scope has recorded a
        // previous close.
        if (instancePrefs.getBoolean(PREF_CODEMIX_VIEW_FIRST_CLOSE, true) && confPrefs.getBoolean(PREF_CODEMIX_VIEW_FIRST_CLOSE, true)) {
            instancePrefs.putBoolean(PREF_CODEMIX_VIEW_FIRST_CLOSE, false);
            confPrefs.putBoolean(PREF_CODEMIX_VIEW_FIRST_CLOSE, false);
            try {
                instancePrefs.flush();
                confPrefs.flush();
            } catch (BackingStoreException e) {
                CodeWelcomePlugin.getDefault().log(e);
            }
            // Queued on the UI thread so the popup runs after this dispose has finished.
            Display.getDefault().asyncExec(() -> {
                PopupService.getInstance().showPopup("codemix.view.onclose.info", "codemix.statusbar", true);
            });
        }
        super.dispose();
    }
    
    
    
    public boolean isTutorialOffered() {
        if (offerTutorial != null) {
            return true;
        }
        return false;
    }

    /**
     * Valid only when isTutorialOffered is true; otherwise offerTutorial is null.
     */
    public String getOfferedTutorialSearchText() {
        return offerTutorial[TutorialToken.SEARCH_TEXT.ordinal()];
    }

    public String getOfferedTutorialId() {
        return offerTutorial[TutorialToken.ID.ordinal()];
    }

    @Override
    public void setFocus() {
        // Focus goes to the container's page stack.
        container.setFocus();
    }
}
