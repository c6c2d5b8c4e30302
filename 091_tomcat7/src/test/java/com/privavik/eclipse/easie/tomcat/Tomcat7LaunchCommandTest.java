package com.privavik.eclipse.easie.tomcat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.IAppServerManager.Mode;
import com.privavik.eclipse.easie.tomcat7.Tomcat7;
import com.privavik.eclipse.easie.tomcat7.Tomcat7ServerTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.Test;

/**
 * The command the Tomcat 7 server's manager runs: Tomcat's Bootstrap on the home's bootstrap and
 * juli jars, with the server's directories as system properties, "start" or "stop" at the end.
 */
public class Tomcat7LaunchCommandTest {

    @Test
    public void startAndStopRunBootstrapWithTheServersDirectories() {
        Tomcat7ServerTest.startLauncher();
        Tomcat7 server = Tomcat7.getDefault();
        IPreferenceStore prefs = server.getServerPreferences();
        prefs.setValue("TOMCAT_HOME", "/opt/tomcat 7");
        prefs.setValue("TOMCAT_BASE", "/srv/site");
        prefs.setValue("TOMCAT_TEMP", "/srv/site/temp");
        prefs.setValue("JDK_HOME", "");
        prefs.setValue("OPT_JVM_ARGS", "-Xmx256m");
        TomcatManager manager = (TomcatManager) server.getAppServerManager();

        assertEquals("org.apache.catalina.startup.Bootstrap", manager.getClassName(Mode.STARTUP));
        assertArrayEquals(new String[] { "/opt/tomcat 7/bin/bootstrap.jar", "/opt/tomcat 7/bin/tomcat-juli.jar" },
                strings(manager.getClasspathArgs(Mode.STARTUP), prefs));
        List<String> vmArgs = Arrays.asList(strings(manager.getVMArgs(Mode.STARTUP), prefs));
        assertTrue(vmArgs.toString(), vmArgs.containsAll(Arrays.asList("-Dcatalina.home=/opt/tomcat 7",
                "-Dcatalina.base=/srv/site", "-Djava.io.tmpdir=/srv/site/temp", "-Xmx256m")));
        assertArrayEquals(new String[] { "start" }, strings(manager.getProgramArgs(Mode.STARTUP), prefs));
        assertArrayEquals(new String[] { "stop" }, strings(manager.getProgramArgs(Mode.SHUTDOWN), prefs));
        assertEquals("/opt/tomcat 7/bin", manager.getDirectory(Mode.SHUTDOWN).getParameterString(prefs));
    }

    /** The arguments as the launch gets them (the platform's variable substitution aside). */
    private static String[] strings(ParameterizedArgument[] theArgs, IPreferenceStore thePrefs) {
        List<String> strings = new ArrayList<>();
        for (ParameterizedArgument arg : theArgs) {
            String string = arg.getParameterString(thePrefs);
            if (string != null) {
                strings.add(string);
            }
        }
        return strings.toArray(new String[0]);
    }
}
