package com.privavik.eclipse.easie.jboss4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.IAppServerManager;
import com.privavik.eclipse.easie.jboss.JBossConstant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * JBoss 4 starts from bin/run.jar without the older crimson.jar, with the endorsed directory its
 * validation writes, and stops with the family's shutdown classpath and no JVM arguments.
 */
public class JBoss4LaunchArgumentsTest {

    private final JBoss4Manager manager = new JBoss4Manager(null);

    @Test
    public void theStartupUsesJBoss4sOwnTables() {
        List<String> keys = new ArrayList<>();
        for (ParameterizedArgument arg : manager.getVMArgs(IAppServerManager.Mode.STARTUP)) {
            keys.add(arg.getPreferenceKey());
        }
        assertEquals(Arrays.asList("JBOSS_HOME", "LIBRARY_PATH", JBoss4Constant.ENDORSED_DIRS_KEY, "OPT_JVM_PROPS",
                "OPT_JVM_ARGS"), keys);
        assertArrayEquals(JBoss4Constant.STARTUP_CLASSPATH, manager.getClasspathArgs(IAppServerManager.Mode.STARTUP));
    }

    @Test
    public void theShutdownUsesTheFamilyClasspath() {
        assertEquals(0, manager.getVMArgs(IAppServerManager.Mode.SHUTDOWN).length);
        assertArrayEquals(JBossConstant.SHUTDOWN_CLASSPATH, manager.getClasspathArgs(IAppServerManager.Mode.SHUTDOWN));
    }
}
