package com.privavik.eclipse.easie.jboss6;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.IAppServerManager;
import com.privavik.eclipse.easie.jboss.JBossConstant;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * JBoss 6 starts with its own classpath and JVM arguments, which read the settings the launcher
 * pages write, and stops with the family's shutdown classpath and no JVM arguments.
 */
public class JBoss6LaunchArgumentsTest {

    private final JBoss6Manager manager = new JBoss6Manager(null);

    @Test
    public void theStartupReadsTheJvmSettingsThePagesWrite() {
        List<String> keys = keys(manager.getVMArgs(IAppServerManager.Mode.STARTUP));
        assertTrue(keys.toString(), keys.contains("OPT_JVM_PROPS"));
        assertTrue(keys.toString(), keys.contains("OPT_JVM_ARGS"));
        assertTrue(keys.contains(JBoss6Constant.ENDORSED_DIRS_KEY));
        assertArrayEquals(JBoss6Constant.STARTUP_CLASSPATH, manager.getClasspathArgs(IAppServerManager.Mode.STARTUP));
    }

    @Test
    public void theShutdownUsesTheFamilyCommand() {
        assertEquals(0, manager.getVMArgs(IAppServerManager.Mode.SHUTDOWN).length);
        assertArrayEquals(JBossConstant.SHUTDOWN_CLASSPATH, manager.getClasspathArgs(IAppServerManager.Mode.SHUTDOWN));
    }

    private static List<String> keys(ParameterizedArgument[] theArgs) {
        List<String> keys = new ArrayList<>();
        for (ParameterizedArgument arg : theArgs) {
            keys.add(arg.getPreferenceKey());
        }
        return keys;
    }
}
