/*
 * Names each persistent key-value store used by live preview and binds it to the TypedStore
 * implementation class that reads and writes it. The type parameters carry the store's key and
 * value types, so LPTransaction.store returns a TypedStore with matching types. The constructor is
 * private, so these seven constants are the only instances.
 */
package com.privavik.eclipse.code.livepreview.common;

import com.privavik.eclipse.code.livepreview.common.store.IntegerBooleanStore;
import com.privavik.eclipse.code.livepreview.common.store.IntegerStringStore;
import com.privavik.eclipse.code.livepreview.common.store.StringIntegerStore;
import com.privavik.eclipse.code.livepreview.common.store.StringLongStore;
import com.privavik.eclipse.code.livepreview.common.store.StringStringStore;

/**
 * This class represents a way to hide details about the individual stores
 * from the rest of the infrastructure.
 */
public class LPStore<E, F> {

	/**
	 * Maps an integer file ID to a string, paired in reverse by MAP_FILE_TO_ID.
	 */
	public static final LPStore<Integer, String> MAP_ID_TO_FILE = 
			new LPStore<>("map.fileid.file", IntegerStringStore.class);
	public static final LPStore<String, Long> MAP_LOCATOR_TO_ID = 
			new LPStore<>("map.locator.id", StringLongStore.class);
	public static final LPStore<String, Integer> MAP_FILE_TO_ID = 
			new LPStore<>("map.file.fileid", StringIntegerStore.class);
	
	public static final LPStore<String, Long> MAP_PROJECT_TO_TIMESTAMP = 
			new LPStore<>("map.project.timestamp", StringLongStore.class);
	
	/**
	 * Keyed by integer with Boolean values, and backed by IntegerBooleanStore.
	 */
	public static final LPStore<Integer, Boolean> DB_ELEMENTS = new LPStore<Integer, Boolean>("map.file.element",
			IntegerBooleanStore.class);
	
	public static final LPStore<String, Integer> MAP_DEPLOYMENT_ID = 
			new LPStore<>("map.deployment.id", StringIntegerStore.class);
	
	public static final LPStore<String, String> MAP_PROJECT_TO_SERVER = new LPStore<>("map.proj.to.svr", StringStringStore.class);

	/**
	 * The class the database layer uses to build the store; its generic bound keeps E and F in
	 * step with the constant's declared types.
	 */
	private Class<? extends TypedStore<E, F>> typedStoreImpl;
	/**
	 * The name under which the store is kept; each constant uses a different string.
	 */
	private String name;
	
	private LPStore(String name, Class<? extends TypedStore<E, F>> typedStoreImpl) {
		this.typedStoreImpl = typedStoreImpl;
		this.name = name;
	}

	public Class<? extends TypedStore<E, F>> getTypedStoreImpl() {
		return this.typedStoreImpl;
	}

	public String getName() {
		return this.name;
	}
}
