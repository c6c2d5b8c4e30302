package com.privavik.eclipse.webclipse.livepreview.common.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import jetbrains.exodus.env.Environment;
import jetbrains.exodus.env.Environments;
import jetbrains.exodus.env.StoreConfig;
import jetbrains.exodus.env.Transaction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** This edition's id-to-file store, on the typed Xodus store it shares with the code edition. */
public class IntegerStringStoreTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void keepsFilesByIdUntilDeleted() throws Exception {
		Environment environment = Environments.newInstance(folder.newFolder("store"));
		Transaction txn = environment.beginTransaction();
		try {
			IntegerStringStore files = new IntegerStringStore();
			files.init(environment.openStore("map.id.to.file", StoreConfig.WITHOUT_DUPLICATES_WITH_PREFIXING, txn, true), null);
			files.put(txn, 7, "/site/index.html");
			files.put(txn, 8, "/site/style.css");

			assertEquals("/site/index.html", files.get(txn, 7));
			assertEquals(Integer.valueOf(8), files.getKeyFromValue(txn, "/site/style.css"));
			files.delete(txn, 7);
			assertNull(files.get(txn, 7));
			assertEquals(1, files.count(txn));
		} finally {
			txn.abort();
			environment.close();
		}
	}
}
