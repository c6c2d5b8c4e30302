package com.privavik.eclipse.code.livepreview.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.privavik.eclipse.code.livepreview.common.store.StringLongStore;

import jetbrains.exodus.env.Environment;
import jetbrains.exodus.env.Environments;
import jetbrains.exodus.env.StoreConfig;
import jetbrains.exodus.env.Transaction;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The locator store as LPMappingService reads it backwards: from an element id to the locator key that
 * holds it (getLocatorForElementID), in a Xodus environment like a deployment's.
 */
public class TypedStoreTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Environment environment;
	private Transaction txn;
	private TypedStore<String, Long> locators;

	@Before
	public void open() throws Exception {
		environment = Environments.newInstance(folder.newFolder("store"));
		txn = environment.beginTransaction();
		locators = new StringLongStore();
		locators.init(environment.openStore(LPStore.MAP_LOCATOR_TO_ID.getName(), StoreConfig.WITHOUT_DUPLICATES_WITH_PREFIXING, txn, true),
				LPStore.MAP_LOCATOR_TO_ID);
	}

	@After
	public void close() {
		txn.abort();
		environment.close();
	}

	@Test
	public void findsTheKeyOfAValueAndNothingForAValueNotStored() {
		locators.put(txn, "file[1]/0/html", 10L);
		locators.put(txn, "file[1]/10/body", 11L);
		locators.put(txn, "file[1]/11/div[2]", 12L);

		assertEquals("file[1]/10/body", locators.getKeyFromValue(txn, 11L));
		assertEquals("file[1]/11/div[2]", locators.getKeyFromValue(txn, 12L));
		assertNull(locators.getKeyFromValue(txn, 99L));
	}
}
