package com.privavik.eclipse.typescript.saveparticipant.internal;

import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.typescript.saveparticipant.ISaveListener;

import java.lang.reflect.Proxy;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/** The TSLint save action on the Save Actions preference page. */
public class TSLintParticipantPreferenceConfigurationTest {

    @Test
    public void theOptionsOfTheTickedSaveActionCanBeChanged() {
        ISaveListener listener = (ISaveListener) Proxy.newProxyInstance(ISaveListener.class.getClassLoader(),
                new Class<?>[] { ISaveListener.class }, (p, m, a) -> "tslint");
        Shell shell = new Shell(Display.getDefault());
        try {
            TSLintParticipantPreferenceConfiguration configuration = new TSLintParticipantPreferenceConfiguration(listener);
            configuration.createControl(shell, null);
            // the save action is on (its default), and the page allows editing
            configuration.fEnableField.setSelection(true);
            configuration.setControlEnabled(true);
            assertTrue(configuration.fConfigControl.getEnabled());
        } finally {
            shell.dispose();
        }
    }
}
