package com.privavik.eclipse.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Without a licence the code tooling refuses: a key that does not decode is invalid, with no key
 * the trial has no days to run, an activation code the server did not sign is refused, and the
 * checks the other plug-ins call before a licensed job answer no.
 */
public class LicenseRefusalTest {

	/** The plug-in outside the framework, where there is no log to write to. */
	static class UnloggedCore extends ViperCore {
		@Override
		public void log(String msg, Throwable e, int severity) {
		}

		@Override
		public void log(IStatus status) {
		}

		private final IPreferenceStore preferences = new PreferenceStore();

		@Override
		public IPreferenceStore getPreferenceStore() {
			return preferences;
		}
	}

	private String userHome;

	private static void setDefault(ViperCore core) throws Exception {
		Field f = ViperCore.class.getDeclaredField("defaultPlugin");
		f.setAccessible(true);
		f.set(null, core);
	}

	@Before
	public void startCore() throws Exception {
		setDefault(new UnloggedCore());
		// An empty home: no licence file is stored.
		userHome = System.getProperty("user.home");
		File home = Files.createTempDirectory("home").toFile();
		home.deleteOnExit();
		System.setProperty("user.home", home.getPath());
		LicenseUtil.needInitialization();
	}

	@After
	public void stopCore() throws Exception {
		setDefault(null);
		System.setProperty("user.home", userHome);
		LicenseUtil.needInitialization();
	}

	@Test
	public void aKeyThatDoesNotDecodeIsRefused() {
		CodeMixLicenseValidator validator = new CodeMixLicenseValidator("someone", "ABCDE-12345-FGHIJ-67890");
		assertTrue(validator.isDecodeFailed());
		assertFalse(validator.isValid(false));
	}

	@Test
	public void noKeyMeansATrialThatHasEnded() {
		CodeMixLicenseValidator validator = new CodeMixLicenseValidator("someone", "");
		assertTrue(validator.isLicenseTrial());
		assertFalse(validator.doIsTrialValid());
		assertTrue(validator.isLicenseExpired());
		assertFalse(validator.isValid(false));
	}

	@Test
	public void anActivationCodeNotSignedByTheServerIsRefused() {
		ActivationValidator validator = new ActivationValidator("me4fGh-2kLm9p-1k3", "ABC");
		assertFalse(validator.isValid());
		IStatus status = validator.validate();
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals(ActivationValidator.ACT_VALIDATE_DATA_ERROR, status.getCode());
	}

	@Test
	public void licensedJobsAreRefusedWithNothingStored() {
		assertFalse(vU.B__111164asdlkfjw2asl_23(false, false));
		assertEquals(IStatus.ERROR, vU.AS__111164asdfae2342fa().getSeverity());
		assertFalse(LicenseChecker.hasAccess(false));
	}
}
