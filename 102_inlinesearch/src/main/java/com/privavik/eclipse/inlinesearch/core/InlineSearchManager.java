package com.privavik.eclipse.inlinesearch.core;

import com.privavik.eclipse.inlinesearch.editor.findreplace.FindReplaceBar;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.texteditor.AbstractTextEditor;

/**
 * Singleton that installs the find/replace bar into text editors and keeps the bar it showed last,
 * so hideInlineSearch acts on that bar.
 */
public class InlineSearchManager {

    private static final String ESSENTIALS_WIDGET_MARKER = "ESSENTIALS_WIDGET_MARKER";

    /**
     * Created on the first call to getInstance.
     */
    private static InlineSearchManager instance;

    private static final String INLINE_SEARCH_ENABLE_STATE = "isInlineSearchEnabled";

    /**
     * Static, so there is one replace-bar visibility state shared by all editors, not one per
     * editor.
     */
    private static boolean isReplaceBarVisible = false;

    /**
     * Edit Context - can be restricted using plugin.xml
     */
    public static final String COMMAND_INLINE_CONTEXT = "com.privavik.eclipse.inlinesearch.context"; //$NON-NLS-1$

    /**
     * Region Context - used when the search is restricted to the block
     * region/text selection
     */
    public static final String INLINE_SEARCH_BLOCK_REGION = "com.privavik.eclipse.inlinesearch.block.reason"; //$NON-NLS-1$

    /**
     * Command that will show the inline find replace bar
     */
    public static final String COMMAND_INLINE_FIND = "com.privavik.eclipse.inlinesearch.commands.showFindReplaceBarCommand"; //$NON-NLS-1$

    /**
     * Command that will hide and remove the inline find replace bar
     */
    public static final String COMMAND_INLINE_FIND_HIDE = "com.privavik.eclipse.inlinesearch.commands.hideFindReplaceBarCommand"; //$NON-NLS-1$

    /**
     * Replace Command, that will check each item before replacing
     */
    public static final String COMMAND_INLINE_REPLACE_ONE = "com.privavik.eclipse.inlinesearch.replaceone"; //$NON-NLS-1$

    /**
     * Replace all command
     */
    public static final String COMMAND_INLINE_REPLACE_ALL = "com.privavik.eclipse.inlinesearch.replaceall"; //$NON-NLS-1$

    /**
     * Command to toggle open the replace bar, used when the partial replace bar
     * is visible
     */
    public static final String COMMAND_INLINE_REPLACE_TOGGLE_OPEN = "com.privavik.eclipse.inlinesearch.replace.toggle.open"; //$NON-NLS-1$

    /**
     * Command to toggle close the replace bar, used when the complete replace
     * bar is visible
     */
    public static final String COMMAND_INLINE_REPLACE_TOGGLE_CLOSE = "com.privavik.eclipse.inlinesearch.replace.toggle.close"; //$NON-NLS-1$

    /**
     * The bar most recently shown by showEditorFindReplaceBar. hideInlineSearch hides only this
     * bar.
     */
    private FindReplaceBar findReplaceBar;

    public static InlineSearchManager getInstance() {
        if (instance == null) {
            instance = new InlineSearchManager();
        }

        return instance;
    }

    /**
     * A private constructor to enforce the Singleton pattern
     */
    private InlineSearchManager() {
    }

    /**
     * Handler method that installs the essentials if needed
     * 
     * @param textEditor
     * @return true when successfully installed
     */
    public boolean installEditorEssentialsIfNeeded(AbstractTextEditor textEditor) {
        // Returns false when the editor has no control adapter, and then nothing is installed.
        Composite editorComposite = TextEditorUtil.getEditorComposite(textEditor);
        if (editorComposite == null) {
            return false;
        }

        // Marks the composite as prepared. setData replaces any data already stored on the
        // composite.
        editorComposite.setData(ESSENTIALS_WIDGET_MARKER);

        // One-column grid with zero vertical spacing and margins, so the bar and the editor area
        // sit flush.
        GridLayout gridlayout = new GridLayout();
        gridlayout.verticalSpacing = 0;
        gridlayout.marginLeft = 0;
        gridlayout.marginRight = 0;
        gridlayout.marginTop = 0;
        gridlayout.marginBottom = 0;
        editorComposite.setLayout(gridlayout);

        // Only Canvas children are made to fill the remaining space. Other children keep the
        // layout data they already have.
        for (Control control : editorComposite.getChildren()) {
            if (control instanceof Canvas) {
                GridData layoutData = new GridData(GridData.FILL_BOTH);
                layoutData.verticalIndent = 0;
                layoutData.horizontalIndent = 0;
                control.setLayoutData(layoutData);
            }
        }

        return true;
    }

    /**
     * Shows the find/replace bar in the given editor, creating it on first use.
     * 
     * @param editor
     * @return false when the editor composite could not be prepared
     */
    public boolean showEditorFindReplaceBar(AbstractTextEditor editor) {
        Composite editorComposite = TextEditorUtil.getEditorComposite(editor);
        // Reuses a bar already installed in this editor's composite. Otherwise the composite is
        // prepared and a new bar is built once.
        findReplaceBar = FindReplaceBar.findInstance(editorComposite);

        if (findReplaceBar == null) {
            if (!getInstance().installEditorEssentialsIfNeeded(editor)) {
                return false;
            }

            findReplaceBar = new FindReplaceBar(editor);
            findReplaceBar.createSearchBar();
        } else {
            // An existing bar only has its replace-bar state reapplied before it is shown again.
            findReplaceBar.setReplaceBarState();
        }
        findReplaceBar.setVisible(true);

        return true;
    }

    /**
     * Get the inline search enable state
     * 
     * @return true when enable state is set to true on preference
     *         specification
     */
    public static boolean isInlineSearchEnabled() {
        // Read from the configuration scope, so it applies to the whole installation. Defaults to
        // true when the key is unset.
        return ConfigurationScope.INSTANCE.getNode(InlineSearchPlugin.PLUGIN_ID).getBoolean(INLINE_SEARCH_ENABLE_STATE, true);
    }

    /**
     * Check for replace bar visiblity
     * 
     * @return true when the replace bar is visible
     */
    public static boolean isReplacebarVisible() {
        return isReplaceBarVisible;
    }

    /**
     * Set the visible state of the replace bar
     * 
     * @param replaceBarVisible
     *            - visible state of the replace bar
     */
    public static void setReplaceBarVisibleState(boolean replaceBarVisible) {
        isReplaceBarVisible = replaceBarVisible;
    }

    /**
     * @param editor
     */
    public static void openGenericDialog(IEditorPart editor) {
        try {
            IHandlerService handlerService = editor.getSite().getService(IHandlerService.class);
            // Runs the standard find/replace command instead. Failures are logged, not thrown.
            handlerService.executeCommand("org.eclipse.ui.edit.findReplace", null); //$NON-NLS-1$
        } catch (ExecutionException | NotDefinedException | NotEnabledException | NotHandledException exception) {
            InlineSearchPlugin.getDefault().log(exception);
        }
    }

    /**
     * Hides the find/replace bar last shown by this manager.
     */
    public void hideInlineSearch() {
        // Does nothing until a bar has been shown.
        if (findReplaceBar != null) {
            findReplaceBar.setVisible(false);
        }
    }
}
