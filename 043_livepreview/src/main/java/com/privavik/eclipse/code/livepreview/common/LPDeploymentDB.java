/*
 * Holds one deployment's jetbrains.exodus environment, opened at the database file the Activator
 * gives for the deployment's number, and hands out typed wrappers over its named stores. Callers
 * pass an LPStore definition to store(), which opens the raw store once and caches the wrapper by
 * name.
 */
package com.privavik.eclipse.code.livepreview.common;

import com.privavik.eclipse.code.livepreview.Activator;
import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewDataStoreException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jetbrains.exodus.env.Environment;
import jetbrains.exodus.env.Environments;
import jetbrains.exodus.env.Store;
import jetbrains.exodus.env.StoreConfig;
import jetbrains.exodus.env.Transaction;

public class LPDeploymentDB {
    Environment environment;
    LPDeploymentID deployment;
	Set<LPLocator> locatorsTouchedDeployment;
	Map<String, TypedStore<?,?>>loadedStores = new HashMap<>();

    public LPDeploymentDB(LPDeploymentID deployment) {
        this.deployment = deployment;
        File deploymentDatabaseFile = Activator.getDefault().getDeploymentDatabaseDB(deployment.getID());
        environment = Environments.newInstance(deploymentDatabaseFile);
    }

    public Environment getEnv() {
        return environment;
    }

	public Set<LPLocator> getLocatorsTouchedDeployment() {
		return locatorsTouchedDeployment;
	}

	public LPDeploymentID getDeployment() {
		return deployment;
	}
	
	@SuppressWarnings("unchecked")
	public synchronized <E,F> TypedStore<E,F> store(Transaction txn, LPStore<E,F> definition) throws LivePreviewDataStoreException {
	    // The cache is checked before opening, so the transaction passed in only matters on the
	    // first request for each name; later calls return the same wrapper.
	    if (loadedStores.containsKey(definition.getName())) {
	        return (TypedStore<E, F>) loadedStores.get(definition.getName()); 
	    }
        // The last argument creates the store when it does not yet exist, and keys within it are
        // unique.
        Store store = environment.openStore(definition.getName(), StoreConfig.WITHOUT_DUPLICATES_WITH_PREFIXING, txn, true);
        TypedStore<E,F> wrappedStore;
        try {
            // The wrapper class is built through its no-argument constructor; a failure to build
            // it becomes a LivePreviewDataStoreException naming the store.
            wrappedStore = (TypedStore<E,F>)definition.getTypedStoreImpl().newInstance();
            wrappedStore.init(store, definition);
            loadedStores.put(store.getName(), wrappedStore);
            return wrappedStore;
        } catch (InstantiationException | IllegalAccessException e) {
          throw new LivePreviewDataStoreException("Could not create store ["+definition.getName()+"]", e);
        } 
	}
	
}
