/*
 * Collects callbacks and fires them from a listener on the p2 event bus. The single lazily created
 * instance subscribes itself when constructed. It keeps added actions in a list and, on a matching
 * uninstall event, runs every one in the order they were added. dispose unsubscribes it, so later
 * events no longer reach the queued actions.
 */
package com.privavik.eclipse.code.core;

import com.privavik.eclipse.code.core.extensions.P2Utils;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import org.eclipse.equinox.internal.p2.engine.InstallableUnitEvent;
import org.eclipse.equinox.internal.provisional.p2.core.eventbus.ProvisioningListener;

/**
 * Runs the registered actions when p2 unconfigures the installable unit with id
 * com.privavik.eclipse.code.core.
 */
public class FeatureProvisioningService implements ProvisioningListener {

    /**
     * Created on the first getService call; every later call returns this same instance.
     */
    private static FeatureProvisioningService service;
    
    private List<Runnable> unconfigureActions;
    
    private FeatureProvisioningService() {
        unconfigureActions = new ArrayList<Runnable>();
        // Subscribing here makes the listener live as soon as the instance exists, even before any
        // action is added.
        P2Utils.getEventBus().addListener(this);
    }

    public static FeatureProvisioningService getService() {
        if (service == null) {
            service = new FeatureProvisioningService();
        }
        
        return service;
    }

    public void addPostUnistallAction(Runnable action) {
        unconfigureActions.add(action);
    }
    
    public void dispose() {
        P2Utils.getEventBus().removeListener(this);
    }
    
    @SuppressWarnings("restriction")
    @Override
    public void notify(EventObject o) {
        if (o instanceof InstallableUnitEvent) {
            InstallableUnitEvent event = (InstallableUnitEvent) o;
            // Configure events and events for other units fall through untouched; the null check
            // skips events that carry no installable unit.
            if (event.isUnConfigure() && (event.getInstallableUnit() != null) && "com.privavik.eclipse.code.core".equals(event.getInstallableUnit().getId())) {
                for (Runnable action: unconfigureActions) {
                    action.run();
                }
            }
        }
    }

}
