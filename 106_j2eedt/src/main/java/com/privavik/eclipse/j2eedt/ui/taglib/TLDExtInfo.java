/*
 * Checks that each listed bundle's jar is signed with one of two embedded RSA keys, and on failure
 * shuts the application down after an error dialog. The no-argument verifyJarSignatures drives the
 * flow. It passes signedPluginIDs to the array overload, which runs the per-bundle check once per
 * key. That check calls checkContent to verify every jar entry and signer certificate before it
 * compares keys. On failure an exit is scheduled at 40 seconds and a modal dialog is queued on the
 * UI thread; its Quit also exits.
 */
package com.privavik.eclipse.j2eedt.ui.taglib;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.codec.binary.Hex;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.signedcontent.InvalidContentException;
import org.eclipse.osgi.signedcontent.SignedContent;
import org.eclipse.osgi.signedcontent.SignedContentEntry;
import org.eclipse.osgi.signedcontent.SignedContentFactory;
import org.eclipse.osgi.signedcontent.SignerInfo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.UISynchronizer;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;


public class TLDExtInfo {
	/**
	 * Bundle ids checked by the no-argument verifyJarSignatures, walked in order by the array
	 * overload.
	 */
	public static final String [] signedPluginIDs = new String[] { "com.privavik.eclipse.core" };  //$NON-NLS-1$

	/**
	 * Hex of an X.509-encoded public key, tried for each bundle alongside the key below.
	 */
	private static final String myEclipsePublicKeyHex = "30819f300d06092a864886f70d010101050003818d0030818902818100b68f5c4842bc07f6903c583e6f899c3c35e48c688f5a989f7564e43cebf7195439a126cd0a638147f1f98d6817d5f2c89f5b66850080d654a5dafe9bbbf99eaff0322164d2f80b15a9521dde609301e166a6c2250e9289f8c908eb22bfd3e563cee57ad45250e18872670e415364a8f441eb88e9ab3d402b8a02d1d31dbce4690203010001"; //$NON-NLS-1$;
	private static final String privavikPublicKeyHex = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100b731ce4f1b036e120cd44d61178e7ffb47e6875a0ab007000f8d7502aa0c52982bdb0b588caf434dff38a7d85d4f51bb73d8bd9fbcde11908fb1095d860afa3a681fd0dd6eb39e858dd43c3d2bad5641464fb1fa595b7682ac490b0d88d8ebc11f7569cafef2d817a9fe0cc43b556571adfb6106fd827d2a56179daa223ed7b5f53ebb34111bd52a15d5adafa6ed547d65685a7ed26495a89d8afe4a5c3cfa8961f58aa0994e64048c02ab22ac6a5e53e5895eccc5a9a5c969bce15cee275fcaab1e62be6ba9770c0cf2cfb723e7ff6da3b428e7210cfca19eeba19d4254bf30f13653d328816788ada1c555be469f9c70211943375a576b0841bccb066904790203010001";  //$NON-NLS-1$

	/**
	 * Returns OK only when the bundle is signed, its first signer's chain reports isTrusted, and
	 * some certificate in that chain carries the given key; every failure, thrown or not, comes
	 * back as an ERROR status rather than an exception.
	 */
	protected Status verifyJarSignatures ( String thePluginId, String thePublicKeyHex  ) {
		boolean isSigned = false;
		boolean isTrusted = false;
		boolean isOurKey = false;
		Bundle core = Platform.getBundle ( thePluginId );
		BundleContext bundleContext = null;
		ServiceReference certRef = null;
		try {
			PublicKey impl = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Hex.decodeHex ( thePublicKeyHex.toCharArray() )));
			// A missing bundle makes core null, so this throws and the catch returns ERROR.
			bundleContext = core.getBundleContext();
			certRef = bundleContext.getServiceReference( SignedContentFactory.class.getName());
			SignedContentFactory certFactory = (SignedContentFactory)bundleContext.getService( certRef );
			SignedContent verifier = certFactory.getSignedContent( core );
			SignerInfo[] certChains = verifier.getSignerInfos();
			// Only the first signer is considered; with no signers this throws and is caught as
			// ERROR.
			SignerInfo chain = certChains[0];
			Certificate[] certs = chain.getCertificateChain();
			// Runs before the flags are read, so a bad entry or an out-of-date certificate ends in
			// the catch even when the key would match.
			checkContent( verifier );
			isSigned = verifier.isSigned();
			isTrusted = chain.isTrusted();
			for ( int i = 0 ; i < certs.length && !isOurKey ; i++) {
				isOurKey =  certs[i].getPublicKey().equals( impl );
			}
			return (isSigned && isTrusted && isOurKey) ?
				new Status ( Status.OK, thePluginId, "Signature chain is valid and from Acme Vendor." ) : //$NON-NLS-1$
					new Status ( Status.ERROR, thePluginId , "Signature chain is not valid or is not from Acme Vendor. MyEclipse features will not start with an unsigned installation." , //$NON-NLS-1$
					new SecurityException("No trusted certificate chain used for signing.") );		 //$NON-NLS-1$
		} catch (Throwable e) { 
			Throwable ex = e;
			// Non-security failures get a generic SecurityException, so the status message never
			// carries their raw text.
			if (!(e instanceof SecurityException))
				ex = new SecurityException("No trusted certificate chain used for signing."); //$NON-NLS-1$
			return new Status ( Status.ERROR, thePluginId , "The signature chain used to sign MyEclipse is either not valid or does not belong to Acme Vendor. MyEclipse features will not start with an unsigned installation.  Reason: " + ex.getLocalizedMessage() , ex );		 //$NON-NLS-1$
		} finally {
			// Releases the service reference whether the check returned or threw.
			if(bundleContext != null && certRef != null)
				bundleContext.ungetService(certRef);
		}
	}

	/**
	 * Returns normally only if every signed entry verifies and every signer's certificate is
	 * currently valid. Entry failures surface as unchecked SecurityException; certificate date
	 * problems surface as the two declared exceptions.
	 */
	public void checkContent(SignedContent signedContent) throws CertificateExpiredException, CertificateNotYetValidException {
        SignedContentEntry[] entries = signedContent.getSignedEntries();
        for (int i = 0; i < entries.length; i++) {
            try {
                entries[i].verify(); // get the verifier to verify the jar file entries
            } catch (InvalidContentException e) {
                throw (SecurityException)new SecurityException(e.getMessage()).initCause(e);
            } catch (IOException e) {
                throw (SecurityException)new SecurityException(e.getMessage()).initCause(e);
            }
        }
		SignerInfo[] infos = signedContent.getSignerInfos();
        for (int i = 0; i < infos.length; i++) {
        	signedContent.checkValidity(infos[i]); // check that the certificate is valid
        }
	}

	/**
	 * Per bundle, an OK from the second key wins. If both keys fail, the second key's ERROR is
	 * kept and the loop stops. If only the first key passes, its OK is kept and the loop goes on.
	 * An empty array returns null.
	 */
	public Status verifyJarSignatures ( String[] thePluginIdArray ) {
		Status summaryStatus = null;
		for ( int pluginIdNdx = 0 ; pluginIdNdx < thePluginIdArray.length ; pluginIdNdx++ ) {
			String curPluginId = thePluginIdArray[pluginIdNdx];
			Status myEclipseStatus = verifyJarSignatures ( curPluginId, myEclipsePublicKeyHex );
			Status privavikStatus = verifyJarSignatures ( curPluginId, privavikPublicKeyHex );
			if(privavikStatus.isOK()) {
				summaryStatus = privavikStatus;
			} else if(!myEclipseStatus.isOK()) {
				summaryStatus = privavikStatus;
				break;
			} else {
				summaryStatus = myEclipseStatus;
			}
		}
		return summaryStatus;
	}

	/**
	 * Checks signedPluginIDs and acts only on failure; with an OK status it returns without side
	 * effects.
	 */
	public void verifyJarSignatures() {
		Status coreSigned = verifyJarSignatures ( signedPluginIDs );
		if ( !coreSigned.isOK()) {
			final String securityMsg = "SECURITY ALERT:  INTEGRITY CHECK ERROR\n\n" + //$NON-NLS-1$
			"This product did not pass the MyEclipse integrity check.  This security check is a prerequisite for launch of MyEclipse.  Please reinstall MyEclipse and try again.\n\n" + //$NON-NLS-1$
			"Specific Error: " + coreSigned.getMessage()  + "\n\n" + //$NON-NLS-1$ //$NON-NLS-2$
			"For additional assistance contact support@vendor.example"; //$NON-NLS-1$

			// The message also goes to standard output, so it is visible even if no dialog
			// appears.
			System.out.println(securityMsg );
			// Exits after 40 seconds whether or not the dialog was answered; as a daemon timer it
			// does not keep the JVM running by itself.
			new Timer(true).schedule(new TimerTask() {
				public void run() { 
					System.exit(-1); 
				}
			}, 40000);

			Display display;
			// If creating the workbench display throws, the default display is used instead.
			try {
				display = PlatformUI.createDisplay();
			} catch (Throwable e) {
				display = Display.getDefault();
			}
			final Display errDisplay = display;
			// show the alert on the UI thread once startup has finished
			errDisplay.asyncExec( new Runnable() {
				public void run() {
					// While the display uses the workbench UISynchronizer and startupThread.get()
					// is not the Boolean.TRUE instance, the runnable requeues itself, so the
					// dialog waits until that flag is set.
					if ( (errDisplay.getSynchronizer() instanceof UISynchronizer) && (UISynchronizer.startupThread.get() != Boolean.TRUE) )  {
						errDisplay.asyncExec( this );
						return;
					}
					// A new shell parents the dialog; its only button, Quit, is the default, and
					// however the dialog closes, the exit below follows.
					MessageDialog shutdownDialog = new MessageDialog(
							new Shell( errDisplay, SWT.NONE),
							"MyEclipse Security Alert", //$NON-NLS-1$
							null, // no image
							securityMsg, 
							MessageDialog.ERROR, 
							new String[] { "Quit" }, 0); //$NON-NLS-1$
					shutdownDialog.open();
					System.exit(-1);
				}
			});
		}
	}

}
