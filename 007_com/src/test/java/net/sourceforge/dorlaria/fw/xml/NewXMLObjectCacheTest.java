package net.sourceforge.dorlaria.fw.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfile;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;

import java.io.File;
import java.io.StringReader;
import java.util.Iterator;

import net.sourceforge.dorlaria.fw.id.UidIdentifier;
import net.sourceforge.dorlaria.fw.sql.SQLDriver;
import net.sourceforge.dorlaria.fw.util.DuplicateObjectException;

import org.junit.Test;

/** The drivers and profiles file that the explorer saves and the import wizard reads. */
public class NewXMLObjectCacheTest {

	@Test
	public void savedDriversAndProfilesLoadAgain() throws Exception {
		SQLDriver driver = new SQLDriver(new UidIdentifier("d1"));
		driver.setName("PostgreSQL");
		driver.setDriverClassName("org.postgresql.Driver");
		driver.setJarFileNames(new String[] { "/opt/jdbc/postgresql.jar" });
		ConnectionProfile profile = new ConnectionProfile(new UidIdentifier("p1"));
		profile.setName("local");
		profile.setDriverIdentifier(driver.getIdentifier());
		profile.setUrl("jdbc:postgresql://127.0.0.1/db");
		profile.setUserName("me");
		profile.setActivate(true);
		profile.setSchemaDisplayPolicy(IConnectionProfile.SCHEMA_SELECTED);
		profile.setSchema(new String[] { "public" });
		NewXMLObjectCache cache = new NewXMLObjectCache();
		cache.add(driver);
		cache.add(profile);
		File file = File.createTempFile("profiles", ".xml");
		file.deleteOnExit();
		cache.save(file.getPath());

		NewXMLObjectCache loaded = new NewXMLObjectCache();
		loaded.load(file.getPath());

		assertFalse(loaded.isEncrypted());
		SQLDriver d = (SQLDriver) loaded.get(SQLDriver.class, new UidIdentifier("d1"));
		assertEquals("org.postgresql.Driver", d.getDriverClassName());
		assertArrayEquals(new String[] { "/opt/jdbc/postgresql.jar" }, d.getJarFileNames());
		ConnectionProfile p = (ConnectionProfile) loaded.getAllForClass(ConnectionProfile.class).next();
		assertEquals("local", p.getName());
		assertEquals(new UidIdentifier("d1"), p.getDriverIdentifier());
		assertTrue(p.getActivate());
		assertEquals(IConnectionProfile.SCHEMA_SELECTED, p.getSchemaDisplayPolicy());
		assertTrue(p.isSchemaDisplayable("public"));
		assertFalse(p.isSchemaDisplayable("other"));
	}

	@Test(expected = DuplicateObjectException.class)
	public void aDuplicateIdentifierIsRefused() throws Exception {
		NewXMLObjectCache cache = new NewXMLObjectCache();
		cache.add(new SQLDriver(new UidIdentifier("same")));
		cache.add(new SQLDriver(new UidIdentifier("same")));
	}

	@Test
	public void theDefaultDriversLoadWithDuplicatesIgnored() throws Exception {
		String xml = new String(java.nio.file.Files.readAllBytes(new File("007_com/default_drivers.xml").toPath()), "UTF-8");
		NewXMLObjectCache cache = new NewXMLObjectCache();
		cache.load(new StringReader(xml), null, true);
		cache.load(new StringReader(xml), null, true);
		int count = 0;
		for (Iterator it = cache.getAllForClass(SQLDriver.class); it.hasNext(); it.next()) {
			count++;
		}
		assertEquals(8, count);
	}
}
