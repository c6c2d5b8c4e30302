package com.privavik.eclipse.core.util;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * Static helpers for strings, the platform, the running product and workspace resources.
 */
@SuppressWarnings("deprecation")
public class PlatformUtil {

	public static final String MY_ECLIPSE_PRODUCT_ID = "com.privavik.myeclipse.product.ide"; //$NON-NLS-1$
	public static final String MY_ECLIPSE_PRODUCTION_PRODUCT_ID = "com.privavik.myeclipse.product.production.ide"; //$NON-NLS-1$
	public static final String MY_ECLIPSE_PERSPECTIVE_BUNDLE = "com.privavik.myeclipse.perspective"; //$NON-NLS-1$
	public static final String WEBCLIPSE_UI_BUNDLE = "com.privavik.eclipse.webclipse.ui"; //$NON-NLS-1$
	public static final String BLUE_BUNDLE = "com.privavik.eclipse.blue.websphere.core"; //$NON-NLS-1$

	private static final Pattern emailPattern = Pattern.compile("\\b[a-zA-Z0-9._%+-]+@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,}\\b"); //$NON-NLS-1$
	private static final PluginVersionIdentifier zeroVersion = new PluginVersionIdentifier(0, 0, 0, ""); //$NON-NLS-1$

	PlatformUtil() {
	}

	/** Whitespace-only strings count as empty. */
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNullOrEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isNullOrEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static String trimString(String s) {
		return s != null ? s.trim() : ""; //$NON-NLS-1$
	}

	/** A null or whitespace-only string becomes ""; any other string is returned untrimmed. */
	public static String emptyIfNull(String s) {
		return isNullOrEmpty(s) ? "" : s; //$NON-NLS-1$
	}

	public static IStatus getOKStatus() {
		return Status.OK_STATUS;
	}

	public static void checkCancelled(IProgressMonitor monitor) throws OperationCanceledException {
		if (monitor.isCanceled())
			throw new OperationCanceledException();
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	public static boolean isWindowsPlatform() {
		return Platform.OS_WIN32.equals(Platform.getOS());
	}

	public static boolean isMacPlatform() {
		return Platform.OS_MACOSX.equals(Platform.getOS());
	}

	public static boolean isLinuxPlatform() {
		return Platform.OS_LINUX.equals(Platform.getOS());
	}

	/**
	 * Windows is supported on 32-bit only; on Linux an experimental check needs the
	 * linux.experimental property; Mac with Cocoa never, otherwise only with mac.experimental when
	 * asked. Other platforms are supported.
	 */
	public static boolean isSupportedXULRunnerPlatform(boolean returnValueWhenExperimental) {
		if (isWindowsPlatform())
			return !"x86_64".equals(Platform.getOSArch()) && !"ia64".equals(Platform.getOSArch()); //$NON-NLS-1$ //$NON-NLS-2$
		if (isLinuxPlatform())
			return returnValueWhenExperimental ? Boolean.getBoolean("linux.experimental") : true; //$NON-NLS-1$
		if (isMacPlatform())
			return !Platform.WS_COCOA.equals(Platform.getWS())
					&& !(returnValueWhenExperimental && !Boolean.getBoolean("mac.experimental")); //$NON-NLS-1$
		return true;
	}

	/** An uninstalled bundle is reported as absent, the same as an unknown id. */
	public static Bundle getBundle(String id) {
		Bundle bundle = Platform.getBundle(id);
		if (bundle == null || bundle.getState() == Bundle.UNINSTALLED)
			return null;
		return bundle;
	}

	public static IPath getPluginOSPath(Plugin plugin) {
		return getPluginOSPath(plugin.getBundle(), null);
	}

	/** The bundle's installed folder (plus path), or null when it is not a local folder. */
	public static IPath getPluginOSPath(Bundle bundle, IPath path) {
		if (bundle == null)
			return null;
		try {
			URL target = FileLocator.toFileURL(bundle.getEntry("/")); //$NON-NLS-1$
			URL resolved = path != null ? new URL(target, path.toString()) : target;
			return new Path(new File(resolved.getPath()).getAbsolutePath());
		} catch (Exception e) {
			return null;
		}
	}

	/** The file system path of an entry of the bundle, or null when it cannot be had. */
	public static String getSystemPathForPluginArtifact(String bundleId, String path) {
		try {
			URL url = FileLocator.find(Platform.getBundle(bundleId), new Path(path), null);
			return new File(new URI(urlEncodeForSpaces(FileLocator.toFileURL(url).toExternalForm()))).getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}

	public static String urlEncodeForSpaces(String chars) {
		return urlEncodeForSpaces(chars.toCharArray());
	}

	/** Only ' ' is encoded. */
	public static String urlEncodeForSpaces(char[] chars) {
		StringBuilder sb = new StringBuilder(chars.length);
		for (char c : chars)
			sb.append(c == ' ' ? "%20" : String.valueOf(c)); //$NON-NLS-1$
		return sb.toString();
	}

	public static boolean isValidEmail(String email) {
		return emailPattern.matcher(email).matches();
	}

	public static String getProductId() {
		IProduct product = Platform.getProduct();
		return product != null ? product.getId() : null;
	}

	/** The version of the product's defining bundle; 0.0.0 when there is none. */
	public static PluginVersionIdentifier getProductVersion() {
		IProduct product = Platform.getProduct();
		Bundle bundle = product != null ? product.getDefiningBundle() : null;
		Version version = bundle != null ? bundle.getVersion() : null;
		if (version == null)
			return zeroVersion;
		return new PluginVersionIdentifier(version.getMajor(), version.getMinor(), version.getMicro(),
				version.getQualifier());
	}

	private static boolean isProduct(String productId) {
		String id = getProductId();
		return !isNullOrEmpty(id) && id.equals(productId);
	}

	/** The full IDE product runs, or its perspective bundle is installed. */
	public static boolean isMyEclipse() {
		return isProduct(MY_ECLIPSE_PRODUCT_ID) || isProduct(MY_ECLIPSE_PRODUCTION_PRODUCT_ID)
				|| getBundle(MY_ECLIPSE_PERSPECTIVE_BUNDLE) != null;
	}

	/** Any product id with the mobile product's prefix. */
	public static boolean isMobiOne() {
		String id = getProductId();
		return !isNullOrEmpty(id) && id.startsWith("com.privavik.mobione.developer.product"); //$NON-NLS-1$
	}

	/** The plug-in install: its UI bundle is present and the full IDE product is not. */
	public static boolean isWebclipse() {
		return !isMyEclipse() && getBundle(WEBCLIPSE_UI_BUNDLE) != null;
	}

	public static boolean hasBlue() {
		return getBundle(BLUE_BUNDLE) != null;
	}

	/** The full IDE product with the WebSphere (blue) bundles. */
	public static boolean isBlueEdition() {
		return isMyEclipse() && hasBlue();
	}

	public static IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}

	public static IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	/** The resource of the first selected element, or null. */
	public static IResource extractSelection(ISelection sel) {
		return PlatformUIUtil.extractSelection(sel);
	}

	public static boolean isContentType(IFile file, String id) {
		try {
			IContentDescription desc = file.getContentDescription();
			return desc != null && desc.getContentType() != null && id.equals(desc.getContentType().getId());
		} catch (CoreException e) {
			return false;
		}
	}

	/** Creates missing parent folders first; stops at an existing container or a project. */
	public static void createFolder(IContainer container, SubMonitor monitor) throws CoreException {
		if (!container.exists() && container instanceof IFolder) {
			createFolder(container.getParent(), monitor);
			((IFolder) container).create(true, true, monitor.newChild(0));
		}
	}

	/**
	 * Replaces the file with the contents, also a file on disk that the workspace does not know yet.
	 * A path still occupied after the delete is refreshed instead (status 374).
	 */
	public static void createFile(IFile file, InputStream contents, IProgressMonitor monitor) throws CoreException {
		try {
			file.delete(true, monitor);
		} catch (Exception e) {
			// the file did not exist
			if (file.exists())
				throw e;
		}
		try {
			file.create(contents, true, monitor);
		} catch (CoreException ce) {
			if (ce.getStatus().getCode() == IResourceStatus.PATH_OCCUPIED)
				file.refreshLocal(IResource.DEPTH_ZERO, null);
			else
				throw ce;
		}
		if (monitor != null && monitor.isCanceled())
			throw new OperationCanceledException();
	}

	/**
	 * The text of a data: URI, e.g. data:application/json;base64,e30= gives {}. Parts without
	 * ;base64 are percent-decoded.
	 */
	public static String parseDataUri(URI uri) {
		String ssp = uri.getRawSchemeSpecificPart();
		int comma = ssp.indexOf(',');
		if (comma < 0)
			throw new IllegalArgumentException("Not a data URI: " + uri); //$NON-NLS-1$
		String header = ssp.substring(0, comma);
		String data = ssp.substring(comma + 1);
		if (header.endsWith(";base64")) //$NON-NLS-1$
			return new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
		return URLDecoder.decode(data.replace("+", "%2B"), StandardCharsets.UTF_8); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
