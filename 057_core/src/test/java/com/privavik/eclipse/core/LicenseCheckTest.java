package com.privavik.eclipse.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privavik.eclipse.core.activation.SystemId;
import com.privavik.eclipse.core.activation.SystemIdFactory;

import java.lang.reflect.Field;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The licence check as the core plug-in builds it: with nothing stored a licensed job is
 * refused, an activation code the server did not sign is refused, and a system identifier
 * made on this machine matches it while one from another machine does not.
 */
@SuppressWarnings("deprecation")
public class LicenseCheckTest {

	/** The core plug-in outside the framework, where there is no log to write to. */
	static class UnloggedCore extends ViperCore {
		@Override
		public void log(String message, Exception ex, int severity) {
		}

		@Override
		public void log(String message, Throwable ex) {
		}
	}

	private static void setInstance(ViperCore core) throws Exception {
		Field f = ViperCore.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, core);
	}

	@Before
	public void startCore() throws Exception {
		setInstance(new UnloggedCore());
	}

	@After
	public void stopCore() throws Exception {
		setInstance(null);
	}

	@Test(expected = PrivavikCoreRTException.class)
	public void licensedJobIsRefusedWithoutALicence() {
		// Built as ViperCore.loadLicense builds it when no licensee, key or activation is stored:
		// the check then asks the trial record, and with none to be found the job is refused.
		LicenseState license = new LicenseValidator("", "", null, new PluginVersionIdentifier(1, 0, 0), false);
		license.isProductAllowed(false, false);
	}

	@Test
	public void keyThatDoesNotDecodeIsRefused() {
		LicenseValidator license = new LicenseValidator("Some One", "XYZ-1234-NOT-A-KEY", null,
				new PluginVersionIdentifier(1, 0, 0), false);
		assertTrue(license.isKeyInvalid());
	}

	@Test
	public void activationCodeNotSignedByTheServerIsRefused() {
		IStatus status = new ActivationValidator("me4fGh-2kLm9p-1k3", "ABC").validate();
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals(ActivationValidator.ACT_VALIDATE_DATA_ERROR, status.getCode());
		assertFalse(new ActivationValidator("", "ABC").isValid());
	}

	@Test
	public void systemIdMadeHereMatchesOnlyThisMachine() throws Exception {
		String code = SystemIdFactory.create().getCode();
		assertTrue(SystemIdFactory.matches(code));
		assertEquals(code, SystemIdFactory.fromCode(code).getCode());
		assertFalse(SystemIdFactory.matches(new SystemId(1, "elsewhere", "cpu", "00:00:5e:00:53:01", "0000")));
		try {
			SystemIdFactory.fromCode("not-a-system-id");
			fail("a malformed identifier must be refused");
		} catch (PrivavikCoreException expected) {
		}
	}
}
