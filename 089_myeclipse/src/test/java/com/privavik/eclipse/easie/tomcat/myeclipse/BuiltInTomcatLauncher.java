package com.privavik.eclipse.easie.tomcat.myeclipse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * The built-in Tomcat's launcher outside the framework: its settings live in memory and its base
 * directory in a temporary folder. One launcher serves the whole test run (the server reads the
 * launcher that was created first).
 */
public class BuiltInTomcatLauncher extends MyEclipseTomcatLauncherPlugin {

    private static BuiltInTomcatLauncher launcher;

    private final IPreferenceStore store;

    private final File base;

    private BuiltInTomcatLauncher() throws IOException {
        File dir = Files.createTempDirectory("builtin-tomcat").toFile();
        base = new File(dir, "tomcat");
        store = new PreferenceStore(new File(dir, "settings.prefs").getPath());
    }

    /** The started launcher (its early start-up ran). */
    public static synchronized BuiltInTomcatLauncher get() throws IOException {
        if (launcher == null) {
            launcher = new BuiltInTomcatLauncher();
            launcher.earlyStartup();
        }
        return launcher;
    }

    @Override
    protected IPreferenceStore basicGetPreferenceStore() {
        return store;
    }

    @Override
    public String getBasePath() {
        return base.getPath();
    }

    @Override
    public void log(String theMessage) {
    }

    @Override
    public void log(Exception theException) {
    }
}
