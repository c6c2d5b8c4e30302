/*
 * A composite that stacks registered pages and switches between them by id, supplying tutorial
 * metadata that loads asynchronously. The metadata request starts when the container is
 * constructed. showPage hands the future to pages that accept it eventually. For pages that need
 * finished metadata, it shows the loading page and calls itself again on the UI thread once the
 * future completes. getPage instead blocks on the future and then initializes the page.
 * currentPage keeps a page that is already showing from being shown again.
 */
package com.privavik.eclipse.code.ui.welcome.view;

import com.privavik.eclipse.code.ui.tutorial.model.TutorialsMetadata;
import com.privavik.eclipse.tutorial.core.TutorialCore;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class ContentContainer extends Composite {
    Color background;
    StackLayout mainStackLayout;
    Composite mainStackComposite;
    AbstractContent activeContent;
    /**
     * Keyed by page id; registering the same id again replaces the earlier page.
     */
    Map<String, AbstractContent> registeredContent = new HashMap<>();
    private String currentPage;
    /**
     * The request begins when the container is created, before any page is shown.
     */
    private CompletableFuture<TutorialsMetadata> tutorialMetadataFuture = TutorialsMetadata.getMetadata();

    public ContentContainer(Composite parent, int style) {
        super(parent, style);
        // FillLayout makes the single stack composite fill the whole container.
        setLayout(new FillLayout());
        createControl(this);
    }

    private void createControl(Composite parent) {
        initBackground(parent);    
        
        mainStackComposite = new Composite(parent, SWT.NONE);
        mainStackComposite.setData("skip.css.background", "true");
        mainStackComposite.setBackground(background);
        mainStackLayout = new StackLayout();
        mainStackComposite.setLayout(mainStackLayout);
    }
    
    private void initBackground(Composite parent) {
        // Uses the theme's background if one is defined; otherwise keeps the parent's background
        // when it is dark, and uses white when it is not.
        RGB bgRGB = ThemeUtil.getInstance().getBackgroundFromDevStyle();
        if (bgRGB != null) {
            background = new Color(parent.getDisplay(), bgRGB);
        } else {
            Color parentBackground = parent.getBackground();
            background = ThemeUtil.isDarkColor(parentBackground) ? parentBackground : parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);
        }
    }
    
    public void registerPage(String id, AbstractContent content) {
        registeredContent.put(id, content);
    }
    
    public String getCurrentPage() {
        return currentPage;
    }
    
    public AbstractContent getPage(String id) {
        // get() blocks the calling thread until the metadata is available; a failure is logged and
        // the page is still initialized.
        AbstractContent content = registeredContent.get(id);
        if (content instanceof INeedTutorialMetadata) {
            try {
                ((INeedTutorialMetadata)content).setTutorialMetadata(tutorialMetadataFuture.get());
            } catch (Exception e) {
                TutorialCore.log("Unable to read tutorial metadata", e);
            }
        }
        if (content instanceof INeedTutorialMetadataEventually) {
            try {
                ((INeedTutorialMetadataEventually)content).setTutorialMetadata(tutorialMetadataFuture);
            } catch (Exception e) {
                TutorialCore.log("Unable to read tutorial metadata", e);
            }
        }
        // initContent runs on every getPage call, not only the first.
        content.initContent();
        return content;
    }
    
    public void showPage(String id) {            
        AbstractContent page = registeredContent.get(id); 
                
        // Pages that can wait receive the future before the readiness check below.
        if (page instanceof INeedTutorialMetadataEventually) {
            ((INeedTutorialMetadataEventually)page).setTutorialMetadata(tutorialMetadataFuture);
        }
        
        if (page instanceof INeedTutorialMetadata) {
            // While the metadata is pending, the loading page is shown. showPage runs again on the
            // UI thread with the original id once the future completes, normally or not.
            if (!tutorialMetadataFuture.isDone()) {
                // show the loading page and come back once the metadata is available
                String nextID = id;
                // id is reassigned below, so the lambda captures this fixed copy; it reschedules
                // the original page whether the future succeeds or fails.
                tutorialMetadataFuture.whenComplete((m, ex) -> Display.getDefault().asyncExec(() -> showPage(nextID)));
                id = LoadingMetadataContent.ID;
                // The loading page replaces the requested page until the callback fires; if it is
                // already current, the duplicate check below returns early.
                page = registeredContent.get(id);
            } else {
                // The future is done, so getNow returns its value; if it completed exceptionally,
                // getNow throws, the error is logged, and the current page stays as it was.
                try {
                    ((INeedTutorialMetadata)page).setTutorialMetadata(tutorialMetadataFuture.getNow(null));
                } catch (Exception e) {
                    TutorialCore.log("Unable to read tutorial metadata", e);
                    return;
                }
            }
        }
        
        // Example: while "loading" is current, the callback's showPage("search") passes this check
        // and switches pages.
        if (currentPage != null && currentPage.equals(id)) {
            return;
        }
              
        
        currentPage = id;
         
        page.showContent();
        
    }
    
    @Override
    public boolean setFocus() {
        // Delegates to the stack composite that holds the pages.
        return mainStackComposite.setFocus();
    }
}
