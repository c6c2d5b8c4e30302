/*
 * Checks whether a language pack's settings need attention and offers a notification that opens
 * the matching preference pages. checkConfiguration limits checks per pack using a timestamp kept
 * in this plugin's instance-scope preferences. It then runs a system Job that waits for the engine
 * to connect, copies a PHP or Python interpreter path from other plugins' preferences the first
 * time, and completes a future with the settings that SettingsValidationService reports as
 * invalid. showMissingconfigurationNotification shows the prompt and writes the display timestamp
 * that later checks read. The one-time flags and the timestamps share one preference node,
 * `prefs`.
 */
package com.privavik.eclipse.code.ui.extensions;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.api.EngineState;
import com.privavik.eclipse.code.core.engine.model.SettingsScope;
import com.privavik.eclipse.code.core.engine.model.SettingsToChange;
import com.privavik.eclipse.code.core.extensions.AvailablePack;
import com.privavik.eclipse.code.core.extensions.Setting;
import com.privavik.eclipse.code.core.extensions.SettingsGroup;
import com.privavik.eclipse.code.core.util.SettingsValidationService;
import com.privavik.eclipse.code.ui.util.SettingsTreeService;
import com.privavik.eclipse.notifications.IMessageCommand;
import com.privavik.eclipse.notifications.INotificationHandle;
import com.privavik.eclipse.notifications.NotificationManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.osgi.service.prefs.BackingStoreException;

public class PackConfigurationService {

    /**
     * Key pattern where {0} is the pack id, so pack "php" gives
     * "php.missing.configuration.last.displayed".
     */
    private static final String PREF_MISSING_CONFIG_LAST_DISPLAYED = "{0}.missing.configuration.last.displayed";

    /**
     * Created eagerly, and the constructor is private, so every caller shares one `prefs` node.
     */
    private static PackConfigurationService instance = new PackConfigurationService();

    /**
     * Instance-scope node of the UI plugin, holding the phpInstallsChecked and
     * pythonInstallsChecked flags and the per-pack last-displayed times.
     */
    private IEclipsePreferences prefs;

    private PackConfigurationService() {
        prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui");
    }

    public static PackConfigurationService getInstance() {
        return instance;
    }

    public CompletableFuture<Map<SettingsGroup, Map<String, String>>> checkConfiguration(AvailablePack pack) {
        return checkConfiguration(pack, false);
    }

    /**
     * forceCheck skips the seven-day limit. A skipped check returns a future already completed
     * with null, so callers must handle a null map. Otherwise the future stays pending until the
     * job sees the engine CONNECTED.
     */
    public CompletableFuture<Map<SettingsGroup, Map<String, String>>> checkConfiguration(AvailablePack pack,
    		boolean forceCheck) {
        if (!forceCheck && !shouldCheckConfiguration(pack)) {
            return CompletableFuture.completedFuture(null);
        }

        CompletableFuture<Map<SettingsGroup, Map<String, String>>> future = new CompletableFuture<Map<SettingsGroup, Map<String, String>>>();
        Job checkConfigJob = new Job("Check pack configuration") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {

                /*
                 * Check if Engine is connected
                 */
                if (EngineService.getEngine().getCurrentState() != EngineState.CONNECTED) {
                    // Polls by rescheduling this same job 150 ms later. It returns OK so the wait
                    // is not reported as a failure, and the future stays uncompleted until a later
                    // run.
                    this.schedule(150);
                    return Status.OK_STATUS;
                }

                // Runs before validation because the coexistence step waits, through join, for any
                // interpreter path it stores, so getInvalidSettings sees the new value.
                checkCoexistenceConfiguration(pack);

                Map<SettingsGroup, Map<String, String>> invalidSettings = SettingsValidationService.getInstance()
                        .getInvalidSettings(pack);
                future.complete(invalidSettings);

                return Status.OK_STATUS;
            }

        };

        // A system job is kept out of the user-visible progress views.
        checkConfigJob.setSystem(true);
        checkConfigJob.schedule();

        return future;
    }

    /**
     * Only the ids "php" and "python" trigger work. Any other pack falls through without changes.
     */
    protected void checkCoexistenceConfiguration(AvailablePack pack) {
        if ("php".equals(pack.getId())) {
            checkPHPInstallLocation();
        }

        if ("python".equals(pack.getId())) {
            checkPythonInstallLocation();
        }
    }

    /**
     * The flag is set and flushed before any lookup, so the import is tried once even when no
     * install is found. A failed flush is ignored, which leaves the flag set only in memory.
     */
    private void checkPHPInstallLocation() {
        if (prefs.getBoolean("phpInstallsChecked", false)) {
            return;
        }
        prefs.putBoolean("phpInstallsChecked", true);
        try {
            prefs.flush();
        } catch (BackingStoreException e) {
        }

        /*
         * Get configured PHP installations
         */
        String installLocations = getPreference("org.eclipse.php.debug.core",
                "org.eclipse.php.debug.coreinstalledPHPLocations");
        String defaultInstallName = getPreference("org.eclipse.php.debug.core",
                "org.eclipse.php.debug.coredefaultPHP");
        String installNames = getPreference("org.eclipse.php.debug.core",
                "org.eclipse.php.debug.coreinstalledPHPNames");
        String installLocation = null;
        // Candidate paths are checked against this setting. validate returning null means valid,
        // and any other value is treated as a rejection.
        Setting setting = SettingsValidationService.getInstance().getSetting("php.executablePath");

        if (installLocations == null) {
            return;
        }

        List<String> installs = new ArrayList<String>();
        // Locations are separated by semicolons. StringTokenizer drops empty tokens, so ";;" adds
        // no blank entry.
        StringTokenizer st = new StringTokenizer(installLocations, ";");
        while (st.hasMoreTokens()) {
            installs.add(st.nextToken());
        }

        /*
         * First, try to see if we can determine the default install
         */
        if (defaultInstallName != null && installNames != null) {
            // The names list runs parallel to the locations list, and the position of the default
            // name picks the location. Example: names "a;b", default "b", locations "/x;/y" gives
            // index 1 and "/y".
            st = new StringTokenizer(installNames, ";");
            int index = 0;
            while (st.hasMoreTokens()) {
                String nextName = st.nextToken();
                if (defaultInstallName.equals(nextName)) {

                    // When the matching name's index is past the end of the locations, the last
                    // location is used instead. Example: index 2 with two locations gives
                    // installs.get(1).
                    if (index >= installs.size()) {
                        installLocation = installs.get(installs.size() - 1);
                    } else {
                        installLocation = installs.get(index);
                    }
                    String result = SettingsValidationService.getInstance().validate(setting, installLocation);
                    if (result != null) {
                        /*
                         * Invalid PHP Location
                         */
                        installLocation = null;
                    }
                    // Stops at the first name that matches the default, so later duplicate names
                    // are ignored.
                    break;
                }
                index++;
            }
        }

        /*
         * If not, iterate over the existing installs from the last one and use
         * the first valid one
         */
        if (installLocation == null && installs.isEmpty() == false) {
            // Scans from the last entry backwards, so a valid later entry beats earlier ones.
            for (int i = installs.size() - 1; i >= 0; i--) {
                String location = installs.get(i);
                String result = SettingsValidationService.getInstance().validate(setting, location);
                if (result == null) {
                    installLocation = location;
                    break;
                }
            }
        }

        /*
         * Save "php.executablePath" in "workspace" scope
         */
        if (installLocation != null) {
            // Writes both keys at workspace scope with nothing unset. join blocks the job thread
            // until the engine applies the change.
            SettingsScope settingsScope = new SettingsScope();
            settingsScope.setScope(SettingsScope.Scope.workspace);
            SettingsToChange settingsToChange = new SettingsToChange();
            Map<String, Object> settingsToSet = new HashMap<>();
            settingsToSet.put("php.executablePath", installLocation);
            settingsToSet.put("php.validate.executablePath", installLocation);
            settingsToChange.setSet(settingsToSet);
            settingsToChange.setUnset(Collections.<String>emptyList());
            EngineService.getEngine().setSettings(settingsScope, settingsToChange).join();
        }
    }

    /**
     * Reads the org.python.pydev INTERPRETER_PATH_NEW preference and collects the text inside each
     * <executable>…</executable> pair. Like the PHP path, it runs once per flag and only stores a
     * path that passes validation.
     */
    private void checkPythonInstallLocation() {
        if (prefs.getBoolean("pythonInstallsChecked", false)) {
            return;
        }
        prefs.putBoolean("pythonInstallsChecked", true);
        try {
            prefs.flush();
        } catch (BackingStoreException e) {
        }

        /*
         * Get configured Python installations
         */
        String installLocations = getPreference("org.python.pydev", "INTERPRETER_PATH_NEW");
        final String executableTag = "<executable>";
        String installLocation = null;

        if (installLocations == null) {
            return;
        }

        List<String> installs = new ArrayList<String>();

        int startIndex = installLocations.indexOf(executableTag);
        // Example: "…<executable>/usr/bin/python3</executable>…" adds "/usr/bin/python3". An
        // opening tag without a closing tag ends the scan.
        while (startIndex > 0 && startIndex < installLocations.length()) {
            startIndex += executableTag.length();
            int endIndex = installLocations.indexOf("</executable>", startIndex);
            if (endIndex < 0) {
                break;
            }
            String path = installLocations.substring(startIndex, endIndex);
            installs.add(path);
            // The next search starts after the previous closing tag, so tags are consumed in order
            // without overlap.
            startIndex = installLocations.indexOf(executableTag, endIndex);
        }

        /*
         * Iterate over the existing installs and use the first valid one
         */
        Setting setting = SettingsValidationService.getInstance().getSetting("python.pythonPath");
        for (String next : installs) {
            // Trimmed before validation because whitespace can surround the path inside the tags.
            String location = next.trim();
            String result = SettingsValidationService.getInstance().validate(setting, location);
            if (result == null) {
                installLocation = location;
                break;
            }
        }

        if (installLocation == null) {
            return;
        }

        /*
         * Save "python.pythonPath" in "workspace" scope
         */
        SettingsScope settingsScope = new SettingsScope();
        // Only python.pythonPath is set, at workspace scope. join waits for the engine, as in the
        // PHP path.
        settingsScope.setScope(SettingsScope.Scope.workspace);
        SettingsToChange settingsToChange = new SettingsToChange();
        Map<String, Object> settingsToSet = new HashMap<>();
        settingsToSet.put("python.pythonPath", installLocation);
        settingsToChange.setSet(settingsToSet);
        settingsToChange.setUnset(Collections.<String>emptyList());
        EngineService.getEngine().setSettings(settingsScope, settingsToChange).join();
    }

    /**
     * Checks instance, then configuration, then default scope of the given node. The first
     * non-null value wins, and null means no scope defines the key.
     */
    private String getPreference(String node, String preference) {
        IEclipsePreferences instancePrefs = InstanceScope.INSTANCE.getNode(node);
        IEclipsePreferences configPrefs = ConfigurationScope.INSTANCE.getNode(node);
        IEclipsePreferences defaultPrefs = DefaultScope.INSTANCE.getNode(node);

        String result = instancePrefs.get(preference, null);
        if (result != null) {
            return result;
        }
        result = configPrefs.get(preference, null);
        if (result != null) {
            return result;
        }

        return defaultPrefs.get(preference, null);
    }

    /**
     * True when the JVM property always.check.pack.configuration is "true", when no timestamp is
     * stored (-1), or when more than 604,800,000 ms (seven days) have passed. The timestamp is
     * written only when the notification is shown, so checks that find nothing do not restart the
     * wait.
     */
    private boolean shouldCheckConfiguration(AvailablePack pack) {

        if (Boolean.getBoolean("always.check.pack.configuration")) {
            return true;
        }

        Long lastDisplayed = prefs.getLong(MessageFormat.format(PREF_MISSING_CONFIG_LAST_DISPLAYED, pack.getId()), -1);
        if (lastDisplayed == -1) {
            return true;
        }

        if (System.currentTimeMillis() - lastDisplayed > TimeUnit.MILLISECONDS.convert(7, TimeUnit.DAYS)) {
            return true;
        }

        return false;
    }

    /**
     * The timestamp is stored right after the popup is shown, before the user answers. Choosing
     * "Later", or dismissing it, still delays the next check by seven days.
     */
    public void showMissingconfigurationNotification(AvailablePack pack,
            Map<SettingsGroup, Map<String, String>> invalidSettings) {
        INotificationHandle popup = NotificationManager.getInstance().show(2, null,
                pack.getName() + " needs configuration in order to work properly",
                new IMessageCommand[] { new IMessageCommand() {

					@Override
					public String getId() {
						return "configure";
					}

					@Override
					public String getLabel() {
						return "Configure";
					}

					public void setLabel(String label) {						
					}                	
                }, new IMessageCommand() {

					@Override
					public String getId() {
						return "later";
					}

					@Override
					public String getLabel() {
						return "Later";
					}

					public void setLabel(String label) {						
					}
        			} });

        // The answer is handled asynchronously. Only a command with id "configure" acts, and the
        // dialog work is then passed to the SWT display thread through asyncExec.
        popup.getCommandFuture().thenAcceptAsync(c -> {
            if (c != null && c.getId().equals("configure")) {
                Display.getDefault().asyncExec(() -> {
                	if (invalidSettings != null && !invalidSettings.isEmpty()) {
                		Iterator<SettingsGroup> sgIterator = invalidSettings.keySet().iterator();
                        // Collects the preference page ids for every setting the group declares,
                        // taken from getSettings(), not only the entries in the map values.
                        Set<String> nodeIds = new HashSet<String>();
                        while (sgIterator.hasNext()) {
                            SettingsGroup settinGrp = sgIterator.next();
                            for(String nextId: settinGrp.getSettings().keySet()) {
                            	String nodeId = SettingsTreeService.getInstance().findPrefNodeIdForSetting(nextId);
                                if (nodeId != null) {
                                    nodeIds.add(nodeId);
                                }                           		
                            }
                        }
                        // When no setting maps to a preference page, no dialog opens.
                        if (nodeIds.isEmpty()) {
                            return;
                        }
                        // The selected page is whichever id the HashSet yields first. The full id
                        // array limits the dialog to those pages.
                        String prefPgeId = nodeIds.iterator().next();
                        String[] otherPagesIds = new String[nodeIds.size()];
                        otherPagesIds = nodeIds.toArray(otherPagesIds);
                        PreferenceDialog pref = PreferencesUtil.createPreferenceDialogOn(PlatformUIUtil.getActiveShell(), prefPgeId, otherPagesIds, null);
                        if (pref != null) {
                            pref.open();
                        }
                        return;
                	}               	
                });
            }
        });
        
        // This per-pack timestamp is the value shouldCheckConfiguration compares against.
        prefs.putLong(MessageFormat.format(PREF_MISSING_CONFIG_LAST_DISPLAYED, pack.getId()),
                System.currentTimeMillis());
        try {
            prefs.flush();
        } catch (BackingStoreException e) {
        }
    }
}
