/*
 * Shows a project's folder-scoped settings in a property page and writes changes back through the
 * engine. The inner SettingsComposite subclass reads values through getCurrentValues, which also
 * stores the folder scope in a shared field. It records edits in the shared toChange object that
 * its constructor creates. performOk sends that object through persistValues and refreshes the
 * composite once the write completes. For elements that are not projects, reading yields an empty
 * map and writing does nothing.
 */
package com.privavik.eclipse.code.ui.properties;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.SettingsDefinition;
import com.privavik.eclipse.code.core.engine.model.SettingsScope;
import com.privavik.eclipse.code.core.engine.model.SettingsToChange;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.preferences.ISettingsCloseListener;
import com.privavik.eclipse.code.ui.preferences.SettingsComposite;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.part.FileEditorInput;

public class FolderPropertyPage extends PropertyPage implements IWorkbenchPropertyPage, ISettingsCloseListener {

    private static final String DOT_VSCODE = ".vscode";
    private static final String SETTINGS_JSON = "settings.json";
    private SettingsComposite settings;
    /**
     * Null until createContents builds the inner composite. Its set map and unset list collect
     * pending edits until OK.
     */
    private SettingsToChange toChange;
    /**
     * Assigned only by getCurrentValues, so getSettingsScope returns null before the first read or
     * when the element is not a project.
     */
    private SettingsScope scope;

    private final class UserSettingsCompositePage extends SettingsComposite {

        private UserSettingsCompositePage(Composite parent, ISettingsCloseListener closeListener) {
            super(parent, closeListener);
            // This assigns the outer field, so the edits the composite records are the same object
            // that performOk persists.
            toChange = new SettingsToChange();
            toChange.setSet(new HashMap<>());
            toChange.setUnset(new ArrayList<>());
        }

        @Override
        public CompletableFuture<Map<String, Object>> getCurrentValues() {
            return FolderPropertyPage.this.getCurrentValues();
        }

        @Override
        public SettingsToChange getSettingsToChagne() {
            return toChange;
        }

        @Override
        protected SettingsScope getSettingsScope() {
            return scope;
        }

        @Override
        protected Object getDefault(SettingsDefinition setting) {
            return setting.getDefault();
        }

        @Override
        protected void openSettingsFile() {
            // Only a project has a settings file here; for any other element nothing is opened.
            if (getElement() instanceof IProject) {
                IProject project = (IProject) getElement();
                IFolder vscodeFolder = project.getFolder(DOT_VSCODE);

                IFile settingsFile = vscodeFolder.getFile(SETTINGS_JSON);

                try {
                    if (!vscodeFolder.exists()) {
                        // The folder is created before the file because a file cannot be created
                        // in a folder that does not exist.
                        vscodeFolder.create(true, true, new NullProgressMonitor());
                    }
                    if (!settingsFile.exists()) {
                        // The new file is seeded with an empty JSON object so it parses before the
                        // user adds anything.
                        settingsFile.create(new ByteArrayInputStream("{\n}".getBytes()), true, new NullProgressMonitor());
                    }
                    doOpenSettingsFile(new FileEditorInput(settingsFile));
                } catch (CoreException e) {
                    // On failure the error is only logged and no editor is opened.
                    CodeUI.getDefault().log(e);
                }
            }
        }

    }

    protected CompletableFuture<Map<String, Object>> getCurrentValues() {
        IAdaptable element = getElement();
        if (element instanceof IProject) {
            scope = new SettingsScope();
            scope.setScope(SettingsScope.Scope.folder);
            IProject project = (IProject) element;
            // The engine identifies the folder by the project's absolute file system location, not
            // by its workspace path.
            scope.setFolder(project.getLocation().toString());
            return EngineService.getEngine().getSettings(scope);
        }
        // An already completed empty future lets the composite handle non-project elements the
        // same way as projects.
        return CompletableFuture.completedFuture(new HashMap<String, Object>());
    }

    protected CompletableFuture<Void> persistValues(SettingsToChange toChange) {
        IAdaptable element = getElement();
        if (element instanceof IProject) {
            SettingsScope scope = new SettingsScope();
            scope.setScope(SettingsScope.Scope.folder);
            IProject project = (IProject) element;
            scope.setFolder(project.getLocation().toString());
            return EngineService.getEngine().setSettings(scope, toChange);
        }
        // Null means there is nothing to persist; performOk checks for it.
        return null;
    }

    @Override
    public boolean performOk() {
        getControl().setFocus();
        CompletableFuture<Void> future = persistValues(toChange);
        if (future != null) {
            // thenRunAsync runs refresh on a pool thread after the write finishes. performOk does
            // not wait for it, so the dialog can close before the write ends.
            future.thenRunAsync(() -> settings.refresh());
        }
        return super.performOk();
    }

    @Override
    protected Control createContents(Composite parent) {
        settings = new UserSettingsCompositePage(parent, this);
        return settings;
    }

    @Override
    public void close() {
        // The cast assumes the page sits in a PreferenceDialog. The settings composite calls close
        // through the ISettingsCloseListener passed to it.
        PreferenceDialog preferenceDialog = (PreferenceDialog) getContainer();
        preferenceDialog.close();
    }
}
