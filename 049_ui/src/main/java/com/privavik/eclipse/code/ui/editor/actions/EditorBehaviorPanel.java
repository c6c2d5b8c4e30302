/*
 * Shows and edits four editor behaviour toggles for the project of the current file. Three of them
 * are engine settings, loaded asynchronously: first from the project folder scope, then from the
 * workspace scope for keys the folder lacks, falling back to engine defaults. The fourth is a
 * boolean in the plugin's instance preferences. The panel row gets hover tooltips listing current
 * values with check or cross icons, and its Change link or the command handler opens a checkbox
 * dialog. On OK, each changed engine setting is written back to the scope it was loaded from and
 * announced to the engine, and the preference is flushed.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.Setting;
import com.privavik.eclipse.code.core.engine.model.SettingsScope;
import com.privavik.eclipse.code.core.engine.model.SettingsScope.Scope;
import com.privavik.eclipse.code.core.engine.model.SettingsToChange;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.extensions.UIHelper;
import com.privavik.eclipse.code.ui.metrics.ControlPanelMetricsProvider;
import com.privavik.eclipse.code.ui.util.SettingsTreeService;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.prefs.BackingStoreException;

public final class EditorBehaviorPanel extends AbstractGenericPanel {

    private static final String EDITOR_PARAMETER_HINTS_ENABLED = "editor.parameterHints.enabled";
    /**
     * This setting's value is a map rather than a boolean, so getSettingValue and persistSettings
     * handle it specially.
     */
    private static final String EDITOR_QUICK_SUGGESTIONS = "editor.quickSuggestions";
    private static final String EDITOR_FORMAT_ON_SAVE = "editor.formatOnSave";
    // Stores the indentation guides preference.
    private IEclipsePreferences preferences;
    /**
     * Current value per key. It stays null until initSettings runs, and perform relies on that to
     * decide whether to load. Engine values land later from future callbacks, so a key can still
     * be missing while the UI is built.
     */
    private Map<String, Boolean> settingValueMap;
    /**
     * Records which scope, folder or workspace, each engine key was resolved in. persistSettings
     * writes a key back only to that scope. Keys never resolved get no entry.
     */
    private Map<String, Scope> settingScopeMap;

    /**
     * Declaration order is the order of rows in the tooltip and dialog. The type decides storage:
     * SETTING goes through the engine, and PREFERENCE goes through the instance preferences.
     */
    enum BehaviorSetting {

        CONTENT_ASSIST(SettingType.SETTING, "Show content assist as you type",
                "Content assist can show up real time on key-stroke. No need to wait for a period or control-space.",
                EDITOR_QUICK_SUGGESTIONS),
        PARAM_HINT(SettingType.SETTING, "Show parameter hints",
                "While completing function calls, show parameter hints above the line being edited.",
                EDITOR_PARAMETER_HINTS_ENABLED),
        /**
         * This is the only PREFERENCE entry. Its key is read and written in the instance
         * preference node and never sent to the engine.
         */
        IDENTATION_GUIDES(SettingType.PREFERENCE, "Show indentation guides",
                "To the left of indented source, visualize the tab/indentation stops to facilitate code review.",
                "indentGuides.enabled"),
        FORMAT_SAVE(SettingType.SETTING, "Format document on save",
                "When saving source files in CodeMix editors, automatically format the source if available.",
                EDITOR_FORMAT_ON_SAVE);
        private String description;
        private String title;
        private String prefKey;
        private SettingType type;

        BehaviorSetting(SettingType type, String title, String description, String prefKey) {
            this.type = type;
            this.title = title;
            this.description = description;
            this.prefKey = prefKey;
        }

        public SettingType getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getPrefKey() {
            return prefKey;
        }
    }

    enum SettingType {
        SETTING, PREFERENCE
    };

    /**
     * Engine-declared default for each SETTING key, taken from the settings tree. It is used as
     * the last fallback when loading, and to decide set versus unset when a checkbox changes.
     */
    private Map<String, Boolean> settingDefaultValueMap = new HashMap<String, Boolean>();
    /**
     * A single scope object is reused for every engine call and its scope field is reassigned each
     * time: folder and then workspace while loading, then each scope while saving.
     */
    private SettingsScope scope;

    /**
     * Holds a copy of the last quick-suggestions map read. Saving writes the new "other" flag into
     * it and sends the whole map, so its other entries are kept.
     */
    private LinkedTreeMap<String, Boolean> quickSuggestionValue;

    public EditorBehaviorPanel() {
        super("Editor Behavior", "editor-behavior");
    }

    /**
     * Resets the maps and reads the indentation preference at once, with true as the default.
     * Engine values arrive later in callbacks, so this returns before they are filled.
     */
    private void initSettings() {
        settingValueMap = new HashMap<String, Boolean>();
        settingScopeMap = new HashMap<>();
        preferences = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui");
        settingValueMap.put(BehaviorSetting.IDENTATION_GUIDES.getPrefKey(),
                preferences.getBoolean(BehaviorSetting.IDENTATION_GUIDES.getPrefKey(), true));

        scope = new SettingsScope();
        scope.setScope(Scope.folder);
        // The folder scope is keyed by the project's filesystem location.
        scope.setFolder(file.getProject().getLocation().toString());
        EngineService.getEngine().getSettings(scope).thenAccept(settings -> {

            // Only the three SETTING entries take part in the engine lookup.
            List<BehaviorSetting> settingsList = Arrays.asList(BehaviorSetting.values()).stream()
                    .filter(t -> (SettingType.SETTING == t.getType())).collect(Collectors.toList());
            settingsList.stream().forEach(s -> {
                String settingKey = s.getPrefKey();
                Setting settingEntry = SettingsTreeService.getInstance().findSetting(settingKey);
                // The default is recorded before the actual value is read. For quick suggestions,
                // both calls overwrite quickSuggestionValue, so it ends up holding the real map
                // when one exists and the default map otherwise.
                settingDefaultValueMap.put(settingKey,
                        getSettingValue(settingEntry.getKey(), settingEntry.getDefaultValue()));
                Object settingValue = settings.get(settingKey);
                // Keys the folder scope lacks are left absent, so the workspace pass below can
                // fill them.
                if (settingValue != null) {
                    settingValueMap.put(settingKey, getSettingValue(settingKey, settingValue));
                    settingScopeMap.put(settingKey, scope.getScope());
                }
            });

            // Add setting presented only on the workspace
            if (settingScopeMap.size() != settingsList.size()) {
                // Example: if the folder defines only formatOnSave, the scope map has 1 entry
                // against 3 settings, so a second query runs at workspace scope for the other two.
                scope.setScope(Scope.workspace);
                EngineService.getEngine().getSettings(scope).thenAccept(wsettings -> {
                    settingsList.stream().forEach(s -> {
                        String settingKey = s.getPrefKey();
                        if (null == settingValueMap.get(settingKey)) {
                            Object settingValue = wsettings.get(settingKey);
                            // If the workspace lacks the key too, the engine default is used.
                            Boolean value = null == settingValue ? settingDefaultValueMap.get(settingKey)
                                    : getSettingValue(settingKey, settingValue);
                            settingValueMap.put(settingKey, value);
                            // The key is marked as workspace-scoped even when its value came from
                            // the default, so saving writes it to the workspace.
                            settingScopeMap.put(settingKey, scope.getScope());
                        }

                    });

                });
            }

        });

    }

    /**
     * editor.quickSuggestions arrives as a map whose "other" entry is the boolean. Every other key
     * here is a plain Boolean. Side effect: remembers a copy of the quick suggestions map.
     */
    private Boolean getSettingValue(String key, Object value) {
        // Every other key is cast directly, so a non-Boolean value there throws
        // ClassCastException.
        if (!EDITOR_QUICK_SUGGESTIONS.equals(key)) {
            return (Boolean) value;
        } else {
            // A new map is filled so that later edits to "other" do not touch the map the engine
            // returned.
            quickSuggestionValue = new LinkedTreeMap<>();
            quickSuggestionValue.putAll((LinkedTreeMap) value);
            // This yields null when the map has no "other" entry, and the caller then stores null.
            return quickSuggestionValue.get("other");
        }
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    protected void inputChanged() {
    }

    @Override
    protected String getIconID() {
        return "materialdesign:border-outside";
    }

    @Override
    protected void createActions(Composite actionComposite) {
        // Settings are reloaded every time the panel's actions are built.
        initSettings();

        Composite linkAction = createLinkWithImage(actionComposite,
                WebIcon.lookupByID("ionicons:gear-a", true).createImage(linkColor, 7, 7), "Change",
                "Change behavior for CodeMix editors", () -> {
                    // The popup container is closed before the dialog opens.
                    if (container != null) {
                        container.dispose();
                    }
                    perform();
                });

        // Hovering any title control or link label shows the summary of current values.
        for (Control next : titleComposite.getChildren()) {
            new EditorBehaviorToolTip(next);
        }
        for (Control next : linkAction.getChildren()) {
            if (next instanceof Label) {
                new EditorBehaviorToolTip(next);
            }
        }

    }

    @Override
    public void executeByHandler() {
        perform();
    }

    @Override
    protected boolean overrideImageTooltip() {
        return true;
    }

    /**
     * Records the use, then loads settings if this is reached through the handler before
     * createActions ever ran. The dialog may open before the engine callbacks have filled the
     * values.
     */
    private void perform() {
        ControlPanelMetricsProvider.record(getID());
        if (settingValueMap == null) {
            initSettings();
        }

        // open blocks until the dialog closes, and it persists values itself on OK.
        new EditorBehaviorDialog(Display.getDefault().getActiveShell()).open();
    }

    /**
     * RECREATE rebuilds the content on every show, so the rows reflect settingValueMap as it is at
     * hover time.
     */
    private class EditorBehaviorToolTip extends ToolTip {

        private Control control;
        private Composite ttipComposite;

        public EditorBehaviorToolTip(Control control) {
            super(control, ToolTip.RECREATE, false);
            this.control = control;
        }

        @Override
        protected Composite createToolTipContentArea(Event event, Composite parent) {

            ttipComposite = new Composite(parent, SWT.NONE);
            GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(ttipComposite);

            for (BehaviorSetting next : BehaviorSetting.values()) {
                createActionRow(ttipComposite, next);
            }

            return ttipComposite;
        }

        @Override
        public Point getLocation(Point tipSize, Event event) {
            // The tip's right edge is placed at the left edge of the panel's grandparent, level
            // with the hovered control. The measured content size is used instead of tipSize.
            Point location = actionsComposite.getParent().getParent().toDisplay(0, 0);
            Point controlLocation = control.toDisplay(0, 0);
            Point controlSize = ttipComposite.computeSize(-1, -1);
            return new Point(location.x - controlSize.x, controlLocation.y);
        }
    };

    protected void createActionRow(Composite mainComposite, BehaviorSetting setting) {

        // A value that is false or not yet loaded both show the cross icon.
        String rowIcon = settingValueMap.get(setting.getPrefKey()) != null
                && settingValueMap.get(setting.getPrefKey()).booleanValue() ? "ionicons:checkmark" //$NON-NLS-1$
                        : "ionicons:close";

        Composite rowComposite = new Composite(mainComposite, SWT.NONE);
        GridLayoutFactory.fillDefaults().spacing(3, 0).numColumns(2).applyTo(rowComposite);

        Label iconLabel = new Label(rowComposite, SWT.NONE);
        if (PlatformUIUtil.isDevStyleInUse()) {
            iconLabel.setData("skip.css.background", "true");
            iconLabel.setBackground(rowComposite.getBackground());
        }
        Image iconImage = WebIcon.lookupByID(rowIcon, true).createImage(IconColor.foreground, 10);
        iconLabel.setImage(iconImage);
        // The image is disposed together with its label to release the native resource.
        iconLabel.addDisposeListener(e -> iconImage.dispose());
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).applyTo(iconLabel);

        Label titleLabel = new Label(rowComposite, SWT.WRAP);
        if (PlatformUIUtil.isDevStyleInUse()) {
            titleLabel.setData("skip.css.background", "true");
            titleLabel.setBackground(rowComposite.getBackground());
        }
        titleLabel.setText(setting.getTitle());
        titleLabel.setFont(getRowFontType());
        titleLabel.setToolTipText(getKeyBinding());
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).indent(2, 0).grab(false, false)
                .applyTo(titleLabel);

        // Rows after the first are pulled up by 5 pixels to tighten the list. CONTENT_ASSIST is
        // declared first, so it keeps a zero indent.
        GridDataFactory.fillDefaults().grab(true, false)
                .indent(0, setting == BehaviorSetting.CONTENT_ASSIST ? 0 : -5).applyTo(rowComposite);
    }

    private Font getRowFontType() {
        return UIHelper.getInstance().getReducedFont();
    }

    /**
     * settingCheckMap mirrors the checkbox state for every key. toChange collects engine keys to
     * set or unset across all clicks, until OK.
     */
    private class EditorBehaviorDialog extends Dialog {

        private Map<String, Boolean> settingCheckMap = new HashMap<>();

        // Contain settings to send to the server
        private SettingsToChange toChange = new SettingsToChange();

        /**
         * For SETTING entries, a key stays in at most one of set or unset. Example: formatOnSave
         * with default false; checking it puts {formatOnSave: true} in set, and unchecking it
         * moves the key to unset. PREFERENCE entries only update settingCheckMap.
         */
        private final class SettingCheckBoxListener extends SelectionAdapter {
            private BehaviorSetting setting;

            public SettingCheckBoxListener(BehaviorSetting setting) {
                this.setting = setting;
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                String prefKey = setting.getPrefKey();
                boolean selection = ((Button) e.widget).getSelection();
                if (SettingType.SETTING == setting.getType()) {
                    // Selection matches the default value, so the setting is unset
                    if (Boolean.valueOf(selection).equals(settingDefaultValueMap.get(prefKey))) {
                        // Remove the set settings
                        toChange.getSet().remove(prefKey);
                        toChange.getUnset().add(prefKey);
                    } else {
                        toChange.getSet().put(prefKey, selection);
                        // Remove the unset settings
                        toChange.getUnset().remove(prefKey);
                    }
                }
                settingCheckMap.put(prefKey, selection);
            }
        }

        protected EditorBehaviorDialog(Shell parentShell) {
            super(parentShell);
            // All search should return empty List if none has been set
            toChange.setSet(new HashMap<>());
            toChange.setUnset(new ArrayList<>());
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite container = new Composite(parent, SWT.NONE);
            GridLayoutFactory.fillDefaults().margins(10, 10).applyTo(container);
            GridDataFactory.fillDefaults().grab(true, true).applyTo(container);
            initializeDialogUnits(container);

            Group settingsGroup = new Group(container, SWT.NONE);
            settingsGroup.setText("Editor Settings");
            GridLayoutFactory.fillDefaults().applyTo(settingsGroup);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(settingsGroup);

            for (BehaviorSetting next : BehaviorSetting.values()) {
                String prefKey = next.getPrefKey();
                Button settingCheckBtn = new Button(settingsGroup, SWT.CHECK);
                settingCheckBtn.setText(next.getTitle());
                // A value that is missing because it is not loaded yet shows as unchecked.
                boolean loadedValue = Boolean.TRUE.equals(settingValueMap.get(prefKey));
                settingCheckBtn.setSelection(loadedValue);
                settingCheckBtn.addSelectionListener(new SettingCheckBoxListener(next));

                GridDataFactory.fillDefaults().indent(0, 0).applyTo(settingCheckBtn);
                // Seeding every key means persistValues can unbox each entry even if that box was
                // never clicked.
                settingCheckMap.put(next.prefKey, loadedValue);
                Control descriptionControl = createDescriptionControl(settingsGroup, next.getDescription());
                // The description sits indented under its checkbox and wraps at a width hint of
                // 350 pixels.
                GridDataFactory.fillDefaults().indent(20, -6).hint(350, -1).applyTo(descriptionControl);

            }

            container.pack();
            return container;
        }

        @Override
        protected void configureShell(Shell shell) {
            super.configureShell(shell);
            shell.setText("Editor Behavior Settings");
        }

        @Override
        public int open() {
            // Cancel returns without persisting, so everything collected in toChange is dropped.
            int result = super.open();
            if (result == Window.OK) {
                persistValues();
            }
            return result;
        }

        /**
         * Folder scope is written before workspace scope, then the preference, then the
         * notifications. Every SETTING key with a known default is notified, whether or not it
         * changed.
         */
        private void persistValues() {

            persistSettings(Scope.folder);
            persistSettings(Scope.workspace);

            // Now deal with the indentation guides preference
            String prefKey = BehaviorSetting.IDENTATION_GUIDES.getPrefKey();
            boolean btnSelection = settingCheckMap.get(prefKey);
            // The Boolean is unboxed for the comparison, so the preference is written and flushed
            // only when the checkbox differs from the loaded value.
            if (settingValueMap.get(prefKey) != btnSelection) {
                preferences.putBoolean(prefKey, btnSelection);
                try {
                    preferences.flush();
                } catch (BackingStoreException e) {
                    // A failed flush is only logged, and the dialog still closes normally.
                    CodeUI.getDefault().log(e);
                }
            }
            for (BehaviorSetting next : BehaviorSetting.values()) {
                prefKey = next.getPrefKey();
                btnSelection = settingCheckMap.get(prefKey);
                if (SettingType.SETTING.equals(next.getType()) && settingDefaultValueMap.get(prefKey) != null) {
                    // null is sent when the box equals the default; otherwise the chosen value is
                    // sent.
                    if (btnSelection == settingDefaultValueMap.get(prefKey)) {
                        EngineService.getEngine().notifySettingChange(prefKey, null);
                    } else {
                        EngineService.getEngine().notifySettingChange(prefKey, btnSelection);
                    }
                }
            }
        }

        /**
         * Sends only the changes for keys that were loaded from the given scope, and does nothing
         * when no key belongs to it. Example: quickSuggestions loaded from folder and formatOnSave
         * from workspace, both toggled: the folder call sets quickSuggestions and the workspace
         * call sets formatOnSave. A scope with keys is sent even when its lists are empty.
         */
        private void persistSettings(Scope settingScope) {
            if (!settingScopeMap.containsValue(settingScope)) {
                return;
            }

            SettingsToChange scopedSettingToChange = new SettingsToChange();
            scopedSettingToChange.setSet(new HashMap<>());
            scopedSettingToChange.setUnset(new ArrayList<>());
            settingScopeMap.keySet().stream().filter(s -> settingScopeMap.get(s) == settingScope).forEach(k -> {
                Object toSet = toChange.getSet().get(k);
                if (toSet != null) {
                    if (EDITOR_QUICK_SUGGESTIONS.equals(k)) {
                        // The engine expects the full map, so the new flag replaces "other" in the
                        // remembered map and that map is sent.
                        quickSuggestionValue.put("other", (Boolean) toSet);
                        toSet = quickSuggestionValue;
                    }
                    scopedSettingToChange.getSet().put(k, toSet);
                }

                if (toChange.getUnset().contains(k)) {
                    scopedSettingToChange.getUnset().add(k);
                }

            });
            // The shared scope object is switched to the target scope before the call.
            scope.setScope(settingScope);
            EngineService.getEngine().setSettings(scope, scopedSettingToChange);

        }

        protected Control createDescriptionControl(Composite parent, String description) {
            StyledText text = new StyledTextSetting(parent, SWT.WRAP | SWT.READ_ONLY);
            // The background color copies the parent's RGB.
            Color descBackgroundColor = new Color(Display.getDefault(), parent.getBackground().getRGB(), 1);
            text.setText(description);
            text.setBackground(descBackgroundColor);
            text.setData("skip.css.background", "true");
            // In the dark theme the shell background and gray text are used. Otherwise the copied
            // parent color and dark gray text are used.
            if (PlatformUIUtil.isEclipseDarkTheme()) {
                text.setBackground(parent.getShell().getBackground());
                text.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
            } else {
                text.setBackground(descBackgroundColor);
                text.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
            }
            text.setFont(UIHelper.getInstance().getReducedFont());
            text.setEditable(false);
            return text;
        }

    }

    private class StyledTextSetting extends StyledText {
        public StyledTextSetting(Composite parent, int style) {
            super(parent, style);
        }
    }

}
