package com.privavik.eclipse.migration.core;

/**
 * Whether an object still has migration steps to run.
 */
public enum MigratingObjectState {
	/** At least one registered migration step applies to the object. */
	NOT_MIGRATED,
	/** No registered migration step applies to the object. */
	MIGRATED
}
