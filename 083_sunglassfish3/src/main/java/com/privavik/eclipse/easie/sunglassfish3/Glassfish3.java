/*
 * Describes a GlassFish 3 server for the launcher: it supplies a cached icon loaded from the
 * plugin's install location, accepts every model number, and prepares autodeploy undeployment.
 * Before a module is undeployed it writes a marker file named after the module into the enclosing
 * autodeploy folder. It then polls for up to three seconds for the server to delete that marker,
 * and removes the marker itself if it is still there.
 */
package com.privavik.eclipse.easie.sunglassfish3;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.easie.core.EASIEPlugin;
import com.privavik.eclipse.easie.sun.Sun;
import com.privavik.eclipse.easie.sun.SunLauncherPlugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public abstract class Glassfish3 extends Sun {

	public Glassfish3(SunLauncherPlugin thePlugin) {
		super(thePlugin);
	}

	private Image smallImage;
	public Image getSmallImage() {
		// The cached image is returned on later calls; if the URL is null nothing is cached, so
		// the lookup runs again on the next call.
		if (smallImage != null)
			return smallImage;
		try {
			URL url = getImageURL();
			smallImage = url != null ? ImageDescriptor.createFromURL(url)
					.createImage() : null;
			return smallImage;
		} catch (MalformedURLException e) {
			// A malformed URL is only logged, and the caller gets null instead of an exception.
			Glassfish3LauncherPlugin.getDefault().log(
					"Error initializing default image descriptor." + e);
		}
		return null;
	}

	public URL getImageURL() throws MalformedURLException {
		EASIEPlugin.Descriptor descriptor = Glassfish3LauncherPlugin.getInstance()
				.getDescriptor();
		URL installURL = descriptor.getInstallURL();
		// The icon path is resolved relative to the install URL, so an install URL ending in "/"
		// gets "icons/glassfish.gif" appended, while one without a trailing slash has its last
		// segment replaced.
		URL url = new URL(installURL, "icons/glassfish.gif");
		return url;
	}

	public boolean isSupportedModel(int theModel) {
		return true;
	}

	public void beforeUndeployment(IPath theDeploymentPath, boolean theIsExplodedFlag, int theProjectType) throws PrivavikCoreException {
		File deployedFile = theDeploymentPath.toFile();
		File parent = deployedFile.getParentFile();
		File grandParent = parent.getParentFile();
		File autodeployFolder = null;
		String baseDeploymentName = null;
		// Two layouts are accepted: for autodeploy/app.war the marker base name is "app.war", and
		// for autodeploy/app/x it is the directory name "app".
		if ("autodeploy".equalsIgnoreCase(parent.getName())) {
			autodeployFolder = parent;
			baseDeploymentName = theDeploymentPath.lastSegment();
		} else if ("autodeploy".equalsIgnoreCase(grandParent.getName())) {
			autodeployFolder = grandParent;
			baseDeploymentName = parent.getName();
		} else {
			//not supported by autodeploy. don't do anything
			return;
		}
		
		// For example, autodeploy/app.war leads to autodeploy/app.war_undeployRequested.
		File undeployRequestFile = new File(autodeployFolder, baseDeploymentName + "_undeployRequested");
		try {
			FileOutputStream fos = new FileOutputStream(undeployRequestFile);
			try {
				fos.write(0);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			Glassfish3LauncherPlugin.getDefault().log(e);
		} catch (IOException e) {
			// A failed write is logged and the method carries on; if the marker was never created,
			// exists() is false and the wait loop ends at once.
			Glassfish3LauncherPlugin.getDefault().log(e);
		}
		//wait for glassfish to undeploy the module, or three seconds
		for (long waitPeriod = 3000l; waitPeriod > 0 && undeployRequestFile.exists(); waitPeriod -= 1000) {
			try {
				// An interrupted sleep is swallowed, but the period still decreases, so the loop
				// always ends.
				Thread.sleep(Math.min(1000, waitPeriod));
			} catch (InterruptedException e) {
				// do nothing; try again
			}
		}
		//if the file wasn't already deleted, delete it
		if (undeployRequestFile.exists()) {
			undeployRequestFile.delete();
		}
	}

}
