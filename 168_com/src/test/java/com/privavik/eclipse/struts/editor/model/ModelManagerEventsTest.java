package com.privavik.eclipse.struts.editor.model;

import static org.junit.Assert.assertEquals;

import com.privavik.struts.easystruts.core.IStrutsModelEventListener;

import java.util.ArrayList;
import java.util.List;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ConfigHolder;
import org.easystruts.struts.config.ForwardConfig;
import org.easystruts.struts.config.PlugInConfig;
import org.eclipse.core.runtime.IPath;
import org.junit.Test;

/**
 * The Struts model manager's change events: deleted and updated configs reach the listener's typed callback for
 * actions and global forwards, the generic one (deletions only) for other elements, and nothing without a listener.
 */
public class ModelManagerEventsTest {

    private final List<String> events = new ArrayList<String>();

    private final IStrutsModelEventListener listener = new IStrutsModelEventListener() {
        public void deletedConfig(ConfigHolder configHolder) { events.add("deleted " + configHolder.getConfig().getClass().getSimpleName()); }
        public void createdActionConfig(ActionConfig action) { events.add("created action"); }
        public void deletedActionConfig(ActionConfig action) { events.add("deleted action"); }
        public void updatedActionConfig(ActionConfig action) { events.add("updated action"); }
        public void createdGlobalForwardConfig(ForwardConfig forward) { events.add("created forward"); }
        public void deletedGlobalForwardConfig(ForwardConfig forward) { events.add("deleted forward"); }
        public void updatedGlobalForwardConfig(ForwardConfig forward) { events.add("updated forward"); }
        public void createdPage(IPath path) { events.add("created page"); }
    };

    private static ConfigHolder holder(Object config) {
        return new ConfigHolder(config, 0, 0);
    }

    @Test
    public void deletionsAndUpdatesReachTheListenerByConfigType() {
        ModelManager manager = new ModelManager(null);
        // without a listener nothing is told (and nothing fails)
        manager.deletedConfig(holder(new ActionConfig()));
        manager.updatedConfig(holder(new ForwardConfig()));
        assertEquals(0, events.size());

        manager.setStrutsModelEventListener(listener);
        manager.deletedConfig(holder(new ActionConfig()));
        manager.deletedConfig(holder(new ForwardConfig()));
        manager.deletedConfig(holder(new PlugInConfig()));
        manager.updatedConfig(holder(new ActionConfig()));
        manager.updatedConfig(holder(new ForwardConfig()));
        manager.updatedConfig(holder(new PlugInConfig()));
        assertEquals("[deleted action, deleted forward, deleted PlugInConfig, updated action, updated forward]", events.toString());
    }
}
