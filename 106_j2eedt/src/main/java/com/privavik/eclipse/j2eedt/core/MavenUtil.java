/*
 * Gives callers one static entry point to optional Maven support. The first call loads a delegate
 * class from a separate bundle by reflection and caches it. If that bundle or class can't be used,
 * it falls back to a do-nothing delegate. Loading this class first runs a static signature check
 * on one bundle: its jar entries are verified, its signers' certificates are checked for validity,
 * and its first signer's chain is searched for a key equal to one embedded key. If that check
 * fails, two daemon timers are started, and the class stays usable until they fire.
 */
package com.privavik.eclipse.j2eedt.core;

import com.privavik.eclipse.core.util.UIDelegationUtils;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.codec.binary.Hex;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.signedcontent.InvalidContentException;
import org.eclipse.osgi.signedcontent.SignedContent;
import org.eclipse.osgi.signedcontent.SignedContentEntry;
import org.eclipse.osgi.signedcontent.SignedContentFactory;
import org.eclipse.osgi.signedcontent.SignerInfo;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;


public class MavenUtil {
	private static final String MAVEN_NATURE_ID = "org.eclipse.m2e.core.maven2Nature"; //$NON-NLS-1$
	
	private static final String MAVEN_PLUGIN_ID = "com.privavik.eclipse.maven"; //$NON-NLS-1$
	private static final String MAVEN_DELEGATE_CLASS = "com.privavik.eclipse.maven.core.M2EclipseDelegate"; //$NON-NLS-1$
	/**
	 * Fallback used when the Maven bundle is absent or its delegate can't be created; it reports
	 * Maven support as inactive and builds no page, so callers must accept a null page.
	 */
	private static class DummyDelegate implements MavenSupportDelegate {

		public boolean isMaven4MyEclipseActive() {
			return false;
		}

		public IMavenDependenciesWizardPage createMavenDependenciesWizardPage(
				IWizard dependenciesPage, IFacetedProjectWorkingCopy fpjwc) {
			return null;
		}
	}
	
	/**
	 * Contract for the dependency page a delegate builds; beyond IWizardPage it lets the caller
	 * toggle Maven-nature awareness and add, remove or select named categories.
	 */
	public static interface IMavenDependenciesWizardPage extends IWizardPage {
		public boolean hasContents();

		public void setMavenNatureAware(boolean value);

		public boolean isMavenNatureAware();

		public void addCustomCategories(Collection<String> custom);

		public void removeCustomCategories(Collection<String> custom);

		public void setCategoriesSelection(boolean selected,
				Collection<String> categories);
	}
	
	/**
	 * Implemented by DummyDelegate and by the class named in MAVEN_DELEGATE_CLASS, which
	 * getMavenDelegate creates through its no-argument constructor.
	 */
	public static interface MavenSupportDelegate {
		public boolean isMaven4MyEclipseActive();
		public IMavenDependenciesWizardPage createMavenDependenciesWizardPage(IWizard dependenciesPage, IFacetedProjectWorkingCopy fpjwc);
	}

	public static final String MAVEN_CONTAINER = "org.eclipse.m2e.MAVEN2_CLASSPATH_CONTAINER"; //$NON-NLS-1$

	public static final String HELP_CONTEXT = "https://www.vendor.example/help/maven/"; //$NON-NLS-1$

	/**
	 * Set by getDelegate on first use and never cleared afterwards.
	 */
	private static MavenSupportDelegate delegate = null;
	
    static {
    	// check signature
		Status summaryStatus = null;
		// One id is listed; the loop stops at the first failing id, so summaryStatus ends as
		// either the first ERROR or the last OK status.
		String[] thePluginIdArray = new String[] {"com.privavik.eclipse.core"};  //$NON-NLS-1$
		for ( int pluginIdNdx = 0 ; pluginIdNdx < thePluginIdArray.length ; pluginIdNdx++ ) {
			String curPluginId = thePluginIdArray[pluginIdNdx];
			String thePluginId = curPluginId;
			boolean isSigned = false;
			boolean isTrusted = false;
			boolean isOurKey = false;
			// A missing bundle gives null here; the getBundleContext call below then throws, and
			// the catch turns that into an ERROR status.
			Bundle core = Platform.getBundle(thePluginId);
			BundleContext bundleContext = null;
			ServiceReference certRef = null;
			Status myEclipseStatus;
			try {
				// The hex string is decoded to bytes and read as an X.509-encoded RSA public key;
				// a malformed string throws and ends in the catch.
				PublicKey impl = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Hex.decodeHex("30820122300d06092a864886f70d01010105000382010f003082010a0282010100b731ce4f1b036e120cd44d61178e7ffb47e6875a0ab007000f8d7502aa0c52982bdb0b588caf434dff38a7d85d4f51bb73d8bd9fbcde11908fb1095d860afa3a681fd0dd6eb39e858dd43c3d2bad5641464fb1fa595b7682ac490b0d88d8ebc11f7569cafef2d817a9fe0cc43b556571adfb6106fd827d2a56179daa223ed7b5f53ebb34111bd52a15d5adafa6ed547d65685a7ed26495a89d8afe4a5c3cfa8961f58aa0994e64048c02ab22ac6a5e53e5895eccc5a9a5c969bce15cee275fcaab1e62be6ba9770c0cf2cfb723e7ff6da3b428e7210cfca19eeba19d4254bf30f13653d328816788ada1c555be469f9c70211943375a576b0841bccb066904790203010001".toCharArray()))); //$NON-NLS-1$
				bundleContext = core.getBundleContext();
				// The signed-content service is fetched through the bundle's own context; the
				// finally block releases the reference, whatever the outcome.
				certRef = bundleContext.getServiceReference(SignedContentFactory.class.getName());
				SignedContentFactory certFactory = (SignedContentFactory) bundleContext.getService(certRef);
				SignedContent verifier = certFactory.getSignedContent(core);
				SignerInfo[] certChains = verifier.getSignerInfos();
				// Only the first signer's chain feeds the isTrusted and key checks; a bundle with
				// no signers throws an index error here, which also becomes an ERROR status.
				SignerInfo chain = certChains[0];
				Certificate[] certs = chain.getCertificateChain();
				SignedContent signedContent = verifier;
				SignedContentEntry[] entries = signedContent.getSignedEntries();
				// Each jar entry is verified; content and I/O failures are rethrown as
				// SecurityException so their message is kept as the reason in the catch below.
				for (int i = 0; i < entries.length; i++) {
					try {
						entries[i].verify();
					} catch (InvalidContentException e) {
						throw (SecurityException)new SecurityException(e.getMessage()).initCause(e);
					} catch (IOException e) {
						throw (SecurityException)new SecurityException(e.getMessage()).initCause(e);
					}
				}
				SignerInfo[] infos = signedContent.getSignerInfos();
				// checkValidity throws for a certificate that is expired or not yet valid, which
				// aborts into the catch.
				for (int i = 0; i < infos.length; i++) {
					signedContent.checkValidity(infos[i]);
				}
				isSigned = verifier.isSigned();
				isTrusted = chain.isTrusted();
				// Stops at the first certificate in the chain whose public key equals the embedded
				// one.
				for ( int i = 0 ; i < certs.length && !isOurKey ; i++) {
					isOurKey =  certs[i].getPublicKey().equals( impl );
				}
				// All three flags must hold for OK; a valid signature from a different key, for
				// example, leaves isOurKey false and yields ERROR without any exception.
				myEclipseStatus = (isSigned && isTrusted && isOurKey) ?
					new Status ( Status.OK, thePluginId, "Signature chain is valid and from Acme Vendor." ) : //$NON-NLS-1$
						new Status ( Status.ERROR, thePluginId , "Signature chain is not valid or is not from Acme Vendor. MyEclipse features will not start with an unsigned installation." , //$NON-NLS-1$
							new SecurityException("No trusted certificate chain used for signing.") );		 //$NON-NLS-1$
			} catch (Throwable e) { 
				// Any other Throwable, such as the null-bundle case, is replaced by a generic
				// SecurityException, so only SecurityException messages reach the status text.
				Throwable ex = e;
				if (!(e instanceof SecurityException))
					ex = new SecurityException("No trusted certificate chain used for signing."); //$NON-NLS-1$
				myEclipseStatus = new Status ( Status.ERROR, thePluginId , "The signature chain used to sign MyEclipse is either not valid or does not belong to Acme Vendor. MyEclipse features will not start with an unsigned installation.  Reason: " + ex.getLocalizedMessage() , ex );		 //$NON-NLS-1$
			} finally {
				if(bundleContext != null && certRef != null)
					bundleContext.ungetService(certRef);
			}
			if(!myEclipseStatus.isOK()) {
				summaryStatus = myEclipseStatus;
				break;
			}
			summaryStatus = myEclipseStatus;
		}
		final Status coreSigned = summaryStatus;
		boolean allOk = coreSigned.isOK();
		// On failure the class still finishes loading; both timers are daemons, so they don't keep
		// the JVM alive on their own.
		if (!allOk) {
			// Fallback exit at 70 seconds, used if the alert task below has not ended the process
			// by then.
			new Timer(true).schedule(new TimerTask() {
				public void run() {
					System.exit(-1);
				}
			}, 70000);
			// At 55 seconds the alert, including the failing status message, is shown through
			// UIDelegationUtils, and then the process exits with -1.
			new Timer(true).schedule(new TimerTask() {
	
				public void run() {
					String securityMsg = "SECURITY ALERT:  INTEGRITY CHECK ERROR\n\n" + //$NON-NLS-1$
					"This product did not pass the MyEclipse integrity check.  This security check is a prerequisite for launch of MyEclipse.  Please reinstall MyEclipse and try again.\n\n" + //$NON-NLS-1$
					"Specific Error: " + coreSigned.getMessage()  + "\n\n" + //$NON-NLS-1$ //$NON-NLS-2$
					"For additional assistance contact support@vendor.example"; //$NON-NLS-1$
					
					UIDelegationUtils.openError(true, "MyEclipse Security Alert", securityMsg );  //$NON-NLS-1$
					System.exit(-1);
				}
			}, 55000);			
		}
	}
    
    /**
     * Resolves the delegate once; after DummyDelegate is stored the Maven bundle is never looked
     * up again, so a bundle that appears later is ignored.
     */
    private static MavenSupportDelegate getDelegate() {
    	if (delegate == null) {
    		delegate = getMavenDelegate();	
    		if (delegate == null) {
    			delegate = new DummyDelegate();
    		}
    	}
    	return delegate;
    }
    
    @SuppressWarnings("unchecked")
	private static MavenSupportDelegate getMavenDelegate() {
    	try {
    		Bundle bundle = Platform.getBundle(MAVEN_PLUGIN_ID);
    		if (bundle == null) {
    			return null;
    		}
    		// The class is loaded through the Maven bundle's own class loader; the unchecked cast
    		// to the delegate type is what the annotation suppresses.
    		Class<MavenSupportDelegate> delegateClass = (Class<MavenSupportDelegate>) bundle.loadClass(MAVEN_DELEGATE_CLASS);
    		// newInstance needs an accessible no-argument constructor; anything that constructor
    		// throws is not among the three caught exceptions and reaches the caller.
    		return delegateClass.newInstance();
    	} catch (ClassNotFoundException e) {
    		J2EECore.getDefault().log(e);
    		return null;
		} catch (InstantiationException e) {
			J2EECore.getDefault().log(e);
			return null;
		} catch (IllegalAccessException e) {
			J2EECore.getDefault().log(e);
			return null;
		}
	}

	/**
	 * Returns false whenever the fallback delegate is in use.
	 */
	public static boolean isMavenSupportAvailable() {
		return getDelegate().isMaven4MyEclipseActive();
	}

	private MavenUtil() {
		// prevent instance construction
	}

	public static IMavenDependenciesWizardPage createMavenDependenciesWizardPage(
			IWizard dependenciesPage,
			IFacetedProjectWorkingCopy fpjwc) {
		// May return null, as DummyDelegate does.
		return getDelegate().createMavenDependenciesWizardPage(dependenciesPage, fpjwc);
	}
	
	/**
	 * A CoreException, which hasNature throws for a project that is closed or missing, is logged
	 * and reported as no Maven nature.
	 */
	public static boolean hasMavenNature(IProject project) {
		try {
			return project.hasNature(MAVEN_NATURE_ID);
		} catch (CoreException e) {
			J2EECore.getDefault().log(e);
			return false;
		}
	}
}
