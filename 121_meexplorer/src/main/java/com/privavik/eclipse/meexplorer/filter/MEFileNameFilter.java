/*
 * Hides tree elements whose workspace resource has no path in a sorted set of matching paths.
 * select resolves each element to an IResource, directly or through registered element handlers
 * and adapters, and hasFilteredChildren answers by range lookups in the TreeSet. Until
 * setResultSet supplies a non-null set, every element passes. Loading the class also checks the
 * signature of a core bundle. If that check fails, it schedules an error dialog and a process
 * exit.
 */
package com.privavik.eclipse.meexplorer.filter;

import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.util.UIDelegationUtils;
import com.privavik.eclipse.meexplorer.navigator.ElementHandlerManager;
import com.privavik.eclipse.meexplorer.navigator.IElementHandler;

import java.io.File;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import org.apache.commons.codec.binary.Hex;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.osgi.signedcontent.InvalidContentException;
import org.eclipse.osgi.signedcontent.SignedContent;
import org.eclipse.osgi.signedcontent.SignedContentEntry;
import org.eclipse.osgi.signedcontent.SignedContentFactory;
import org.eclipse.osgi.signedcontent.SignerInfo;
import org.eclipse.ui.IWorkingSet;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class MEFileNameFilter extends ViewerFilter {
    
    static {
        // The check runs once, when the class is loaded, and is skipped entirely when
        // PlatformUtil.isWebclipse() returns true.
        if (!PlatformUtil.isWebclipse() ) {
            String[] thePluginIdArray = { "com.privavik.eclipse.core" }; //$NON-NLS-1$
            
            // Ends as the first non-OK status, or as the last status if every plugin id passes;
            // with the single id here, it is that bundle's status.
            Status summaryStatus = null;
            for (int pluginIdNdx=0; pluginIdNdx<thePluginIdArray.length; pluginIdNdx++) {
                String curPluginId = thePluginIdArray[pluginIdNdx];
                final String thePluginId = curPluginId;
                
                boolean isSigned = false; 
                boolean isTrusted = false; 
                boolean isOurKey = false; 
                Status myEclipseStatus;    
                final Bundle core = Platform.getBundle(thePluginId);
                BundleContext bundleContext = null;
                ServiceReference<SignedContentFactory> certRef = null;
                try {
                    // The hex text is parsed as an X.509-encoded RSA public key, which is later
                    // compared against the signer's certificate chain.
                    PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
                            new X509EncodedKeySpec(
                                    Hex.decodeHex(
                                            "30820122300d06092a864886f70d01010105000382010f003082010a0282010100b731ce4f1b036e120cd44d61178e7ffb47e6875a0ab007000f8d7502aa0c52982bdb0b588caf434dff38a7d85d4f51bb73d8bd9fbcde11908fb1095d860afa3a681fd0dd6eb39e858dd43c3d2bad5641464fb1fa595b7682ac490b0d88d8ebc11f7569cafef2d817a9fe0cc43b556571adfb6106fd827d2a56179daa223ed7b5f53ebb34111bd52a15d5adafa6ed547d65685a7ed26495a89d8afe4a5c3cfa8961f58aa0994e64048c02ab22ac6a5e53e5895eccc5a9a5c969bce15cee275fcaab1e62be6ba9770c0cf2cfb723e7ff6da3b428e7210cfca19eeba19d4254bf30f13653d328816788ada1c555be469f9c70211943375a576b0841bccb066904790203010001".toCharArray() //$NON-NLS-1$
                                            )));
                    bundleContext = core.getBundleContext();
                    // The factory is an OSGi service taken from the bundle's own context; the
                    // finally block releases the reference whether or not verification succeeds.
                    certRef = bundleContext.getServiceReference(SignedContentFactory.class);
                    SignedContentFactory certFactory = bundleContext.getService(certRef);
                    SignedContent verifier = certFactory.getSignedContent(core);
                    SignerInfo[] certChains = verifier.getSignerInfos();
                    // Only the first signer's chain feeds the trust and key checks; an unsigned
                    // bundle has no signer, so the index throws and the catch produces an error
                    // status.
                    SignerInfo chain = certChains[0];
                    Certificate[] certs = chain.getCertificateChain();        

                    // this verifies that the signature is for the current contents of this plugin
                    SignedContent signedContent = verifier;
                    SignedContentEntry[] entries = signedContent.getSignedEntries();
                    // Any signed entry whose current content fails verification becomes a
                    // SecurityException, which the outer catch turns into an error status.
                    for (int j = 0; j < entries.length; j++) {
                        try {
                            entries[j].verify();
                        } catch (InvalidContentException e) {
                            throw (SecurityException)new SecurityException(e.getMessage()).initCause(e);
                        } catch (IOException e) {
                            throw (SecurityException)new SecurityException(e.getMessage()).initCause(e);
                        }
                    }    
                    // this verifies that the signature is valid for the public key chain
                    SignerInfo[] infos = signedContent.getSignerInfos();
                    // checkValidity throws when a signer's certificates are not valid at the
                    // current time, which also lands in the catch.
                    for (int k = 0; k < infos.length; k++)
                        signedContent.checkValidity(infos[k]);        

                    isSigned = verifier.isSigned();
                    isTrusted = chain.isTrusted();
                    // Stops at the first certificate in the chain whose public key equals the
                    // expected key.
                    for (int k = 0; k < certs.length && !isOurKey; k++) {
                        // does one of the certs match our key
                        isOurKey = certs[k].getPublicKey().equals(publicKey);
                    }
                    myEclipseStatus = (isSigned && isTrusted && isOurKey) ? 
                            new Status(IStatus.OK, thePluginId, "Signature chain is valid and from Example Vendor.") : //$NON-NLS-1$
                            new Status(IStatus.ERROR, 
                                    thePluginId, 
                                    "Signature chain is not valid or is not from Example Vendor. MyEclipse features " + //$NON-NLS-1$
                                            "will not start with an unsigned installation.", //$NON-NLS-1$
                                    new SecurityException("No trusted certificate chain used for signing."));  //$NON-NLS-1$
                } catch (Throwable e) {
                    // Other failures, such as a null bundle or a missing service, are replaced by
                    // one generic SecurityException so the status message has a single wording.
                    Throwable ex = e;
                    if (!(e instanceof SecurityException))
                        ex = new SecurityException("No trusted certificate chain used for signing."); //$NON-NLS-1$
                    myEclipseStatus = new Status(IStatus.ERROR, thePluginId,
                            "The signature chain used to sign MyEclipse is either not valid or does not " //$NON-NLS-1$
                                    + "belong to Example Vendor. MyEclipse features will not start with an unsigned " //$NON-NLS-1$
                                    + "installation.  Reason: " + ex.getLocalizedMessage(), ex); //$NON-NLS-1$
                }
                finally {
                    if (bundleContext != null && certRef != null)
                        bundleContext.ungetService(certRef);
                }
                
                // Stops at the first failing plugin so its status is the one reported.
                if (!myEclipseStatus.isOK()) {
                    summaryStatus = myEclipseStatus;
                    break;
                }
                summaryStatus = myEclipseStatus;
            }

            final Status coreSigned = summaryStatus;
            // Both timers are daemon timers. At 55 seconds one shows the error and exits, and at
            // 70 seconds the other exits without waiting for the dialog task to return.
            if (!coreSigned.isOK()){
                new Timer(true).schedule(new TimerTask() {
                    @Override
                    public void run() {
                        System.exit(-1);
                    }
                }, 70000);
                new Timer(true).schedule(new TimerTask() {
                    @Override
                    public void run() {
                        String securityMsg = "SECURITY ALERT:  INTEGRITY CHECK ERROR\n\n" //$NON-NLS-1$
                            + "This product did not pass the MyEclipse integrity check.  This security check is a prerequisite for launch of MyEclipse.  " //$NON-NLS-1$
                            + "Please reinstall MyEclipse and try again.\n\n" //$NON-NLS-1$
                            + "Specific Error: " + coreSigned.getMessage() + "\n\n" //$NON-NLS-1$ //$NON-NLS-2$
                            + "For additional assistance contact support@vendor.example"; //$NON-NLS-1$
                        UIDelegationUtils.openError(true, "MyEclipse Security Alert", securityMsg); //$NON-NLS-1$
                        System.exit(-1);
                    }
                }, 55000);
            }   
        }
    }
    
	/**
	 * Full OS paths of matching resources, kept sorted so a path's descendants form one contiguous
	 * range; null turns filtering off.
	 */
	private TreeSet<String> resultSet;
	/**
	 * When true, only resources with matching paths at or below them stay visible; when false,
	 * resources under a matched entry also stay visible.
	 */
	private boolean isFolderExcludeFilter;
	
	
	/**
	 * A working set is shown if any of its projects passes the path test; elements that do not
	 * resolve to a resource are hidden.
	 */
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(resultSet == null) return true;
		if(element instanceof IWorkingSet) {
			IResource[] projects = getProjects(element);
			for(int i=0; i<projects.length; i++) {
				if(hasFilteredChildren(projects[i]))
					return true;
			}
			return false;
		}
		IResource resource = getResource(element);
		if(resource != null) return hasFilteredChildren(resource);
		return false;
	}
	
	/**
	 * Elements that do not adapt to IResource are dropped, so the returned array can be shorter
	 * than the working set.
	 */
	private IResource[] getProjects(Object element) {
		IAdaptable[] projects = ((IWorkingSet)element).getElements();
		List<IResource> resources = new ArrayList<IResource>(projects.length);
		for(int i=0; i<projects.length; i++) {
			IResource resource = (IResource)(projects[i].getAdapter(IResource.class));
			if(resource != null)
				resources.add(resource );
		}
		return resources.toArray(new IResource[resources.size() ]);
	}

	private IResource getResource(Object element) {
		if(accept(element)) {
			if(element instanceof IResource) {
				return (IResource)element;
			} else {
				return getAdaptedResource(element);
			}
		}
		return null;
	}

	private IResource getAdaptedResource(Object element) {
		if(element instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable)element;
			Object adapter =  adaptable.getAdapter(IResource.class);
			if(adapter instanceof IResource ) {
				return (IResource) adapter;
			}
		}
		return null;
	}

	/**
	 * Resources are always accepted; any other element needs at least one element handler to
	 * accept it.
	 */
	private boolean accept(Object element) {
		if(element instanceof IResource) {
			return true;
		} else {
			Iterator<IElementHandler> it = ElementHandlerManager.getInstance()
					.getElementHandlerList().iterator();
			
			while (it.hasNext()) {
				IElementHandler handler = it.next();
				if(handler.acceptElementForFilenameFilter(element)) return true;
			}			
			return false;
		}
	}	
		
	private boolean hasFilteredChildren(IResource element) {
		// The trailing separator keeps sibling prefixes apart. For resource /p/foo the key is
		// /p/foo/, so an entry /p/fooo.tag does not start with it and is not counted as a child.
		String resourcePath = element.getFullPath().toOSString() + File.separatorChar; //because foo.tag should be exclude from fooo.tag
		// Every entry starting with resourcePath sorts at or just after it, so looking at the
		// first element of the tail is enough.
		SortedSet<String> subSet =  resultSet.tailSet(resourcePath);
		if(subSet.size() > 0) {
			String firstElement = subSet.first();
			if(firstElement.startsWith(resourcePath)) {
				return true;
			}
		}
		// Example: set {/p/src, /p/src/a/aa}, resource /p/src/a/b gives key /p/src/a/b/. lower
		// returns /p/src/a/aa, which shares /p/src/a/ with the key. floor of that prefix returns
		// /p/src, which the key starts with, so the resource is shown.
		if(!isFolderExcludeFilter) { //in include case check for the parent
			// Walk down from the greatest entry below resourcePath towards shorter common prefixes.
			// If resourcePath begins with one of these entries, the resource lies under a matched
			// folder and stays visible.
			String prevElement = resultSet.lower(resourcePath);
			while(prevElement != null) {
				if(resourcePath.startsWith(prevElement)) {
					return true;
				}
				// Counts the leading characters the entry and the key share.
				int common = 0;
				while(common < prevElement.length() && common < resourcePath.length()
						&& prevElement.charAt(common) == resourcePath.charAt(common)) common++;
				// floor on the shared prefix skips every entry that extends that prefix and lands
				// on the greatest entry not above it.
				prevElement = resultSet.floor(resourcePath.substring(0, common));
			}
		}
		return false;
	}
	
	/**
	 * sets the result object to filter
	 * @param resultSet - paths of the matching resources
	 */
	public void setResultSet(TreeSet<String> resultSet) {
		// The set is kept by reference, so later changes to it take effect on the next select
		// call.
		this.resultSet = resultSet;
	}
	
	/**
	 * sets the state of filter
	 * @param isFolderExcludeFilter
	 */
	public void setFolderExcludeFilterState(boolean isFolderExcludeFilter){
		// Only the descendant lookup applies in exclude mode; the ancestor walk runs only when
		// this is false.
		this.isFolderExcludeFilter = isFolderExcludeFilter;
	}
	
}
