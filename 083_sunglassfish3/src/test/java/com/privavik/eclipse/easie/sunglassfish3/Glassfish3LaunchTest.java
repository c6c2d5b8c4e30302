package com.privavik.eclipse.easie.sunglassfish3;

import static org.junit.Assert.assertNotEquals;

import com.privavik.eclipse.core.ParameterizedArgument;

import org.eclipse.jface.preference.PreferenceStore;
import org.junit.Test;

/**
 * The GlassFish v3 Prelude launch: the VM options set in the preferences go to the VM, not onto
 * the class path that start and stop use.
 */
public class Glassfish3LaunchTest {

    @Test
    public void optionalVMArgumentsStayOffTheClassPath() {
        PreferenceStore prefs = new PreferenceStore();
        prefs.setValue("OPT_VM_ARGS", "-Dshop.mode=test");
        for (ParameterizedArgument entry : Glassfish3Constant.STARTUP_CLASSPATH) {
            assertNotEquals("-Dshop.mode=test", entry.getParameterString(prefs));
        }
    }
}
