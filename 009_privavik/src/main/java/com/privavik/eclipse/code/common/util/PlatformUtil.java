package com.privavik.eclipse.code.common.util;

import com.privavik.eclipse.code.ViperCore;
import com.privavik.eclipse.core.util.StatusInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * This class provides a single point of access for various utilities operating with Eclipse platform. All methods in this class must be static.
 * 
 * 
 */
@SuppressWarnings("restriction")
public class PlatformUtil {

    public static final String MY_ECLIPSE_PRODUCT_ID = "com.privavik.myeclipse.product.ide";
    public static final String WEB_PAD_PRODUCT_ID = "com.privavik.webpad.ui.product";
    
    private static final Pattern emailPattern = Pattern.compile("\\b[a-zA-Z0-9._%+-]+@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,}\\b");

    public static String PREF_EXPERIMENTAL_ENABLED = "experimentalEnabled";
    private static String linuxExperimentalProperty = "linux.experimental";
    private static String macExperimentalProperty = "mac.experimental";
	private static PluginVersionIdentifier zeroVersion = new PluginVersionIdentifier(0,0,0,"");


    public static String getPluginOSPathString(Plugin plugin) {
        return getPluginOSPathString(plugin, null);
    }

    /**
     * Returns the workspace folder at the given path.
     * 
     * @param path a workspace path
     * @return the folder at the given path, or null if the path denotes a project
     */
    public static IFolder getFolder(IPath path) {
        // A single-segment path yields a project, which is reported as null here.
        IContainer container = getContainer(path);
        if (container instanceof IFolder)
            return (IFolder) container;
        return null;
    }
    
    /**
     * A single segment names a project, and anything longer is treated as a folder. Both are
     * workspace handles returned whether or not the resource exists.
     */
    public static IContainer getContainer(IPath path) {
        IResource resource = null;
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        if (path.segmentCount() == 1)
            resource = root.getProject(path.segment(0));
        else
            resource = root.getFolder(path);
        
        return (IContainer) resource;
    }
    
    /**
     * Unlike getContainer, this returns null when nothing exists at the path.
     */
    public static IResource getResource(IPath path) {
        return ResourcesPlugin.getWorkspace().getRoot().findMember(path);
    }
    
    /** Convenience method for testing the cancellation of the given progress monitor.
     * If it has been cancelled this method will throw a corresponding exception.
     */
    public static void checkCancelled(IProgressMonitor monitor) throws OperationCanceledException {
        if (monitor.isCanceled())
            throw new OperationCanceledException();
    }


    /**
     * Returns the OS path of what is (or would be) the installation location. All returned paths are absolute and in the platform-specific format.
     * <br>
     * <br>For example, C:\eclipse\dropins\myplugin\plugins\com.myplugin\ is a valid path,
     * on Windows.
     * <br>
     * @param plugin plugin to compute OS path for
     * @param path path to be appened to plugins' path (for example file within it)
     * @return OS path string representing a location at which the plugin is installed or null on error
     */
    public static String getPluginOSPathString(Plugin plugin, String path) {
        // The result comes from IPath.toString, so separators are '/', not the OS separator.
        IPath retVal = (path != null) ? getPluginOSPath(plugin, new Path(path)) : getPluginOSPath(plugin, null);
        return retVal != null ? retVal.toString() : null;
    }

    /**
     * Returns OK status
     * @return OK status
     */
    public static IStatus getOKStatus() {
        return StatusInfo.OK_STATUS;
    }

    /**
     * Computes an OS path of the installation location.
     * <br>
     * <br>For example, c:\eclipse\plugins\co.myplugin1\ is a valid path,
     * on Windows.
     * <br>
     * 
     * @param plugin plugin to get instalation path for
     * 
     * @return OS path at which the plugin is installed or null on error
     */
    public static IPath getPluginOSPath(Plugin plugin) {
        return getPluginOSPath(plugin, null);
    }

    /**
     * Returns OS path at which the plugin is installed with given file path inside its folder or null on failure. For example:
     * <br>
     * <br>
     * c:\eclipse\plugins\co.myplugin1\ is a valid path when the second parameter is null, and 
     * <br>
     * <br>c:\eclipse\plugins\co.myplugin1\images\move.gif is valid when the second parameter is a relative path "images\move.gif"
     * <br>
     * @param plugin plugin to get instalation path for
     * @param path relevant plugin path that is to be appended to installation dir
     * @return OS path at which the plugin is installed or null on error
     */

    public static IPath getPluginOSPath(Plugin plugin, IPath path) {
        return getPluginOSPath(plugin.getBundle(), path);
    }

    /**
     * The relative path is resolved against the bundle root URL with URL rules, so it is appended
     * below the root, while a path starting with '/' resolves from the URL's root instead. Any
     * failure, including a bundle with no local file location, yields null.
     */
    public static IPath getPluginOSPath(Bundle bundle, IPath path) {
        URL target=null;
        URL resolvedUrl = null;
        if (bundle == null)
            return null;
        URL url = bundle.getEntry("/");
        resolvedUrl = null;
        try {
            target = Platform.asLocalURL(url);
            resolvedUrl = target;
            if (path != null)
                resolvedUrl = new URL(target, path.toString());
            String osPath = new File(resolvedUrl.getPath()).getAbsolutePath();
            return new Path(osPath);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An uninstalled bundle is reported as absent, the same as an unknown id.
     */
    public static Bundle getBundle(String id) {
        Bundle bundle = Platform.getBundle(id);
        if (bundle == null)
            return null;
        if (bundle.getState() == Bundle.UNINSTALLED)
            return null;
        return bundle;
    }

    public static String flipPathSeparatorsForward(String path) {
        if ((path == null) || (path.length() == 0))
            return path;
        return new Path(path).toString();
    }

    public static String convertClassname2FilePath(String classname) {
        return convertClassname2FilePath(classname, true);
    }
    
    /**
     * The input is a dotted class name ending in an extension, and only the dots before the last
     * one become '/'. For example "com.foo.Bar.java" gives "com/foo/Bar.java", or "com/foo/Bar"
     * when addExtension is false. With no dot at all, pathLimit is -1.
     */
    public static String convertClassname2FilePath(String classname, boolean addExtension) {
        StringBuffer path = new StringBuffer(classname.length() + 10);
        int pathLimit = classname.lastIndexOf('.');
        char[] chars = classname.toCharArray();
        for (int i = 0; i < pathLimit - 1; i++)
            if (chars[i] == '.')
                chars[i] = '/';
        String filePath = String.valueOf(chars, 0, addExtension ? classname.length() : pathLimit);
        return filePath;
    }

    /**
     * The delimiter goes only between elements, so {"a", "b"} with ',' gives "a,b"; an empty array
     * gives "".
     */
    public static String createList(String[] elements, char delimiter) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < elements.length; i++) {
            sb.append(elements[i]);
            if (i < elements.length - 1)
                sb.append(delimiter);
        }
        return sb.toString();
    }
    
    /**
     * StringTokenizer drops empty tokens, so "a,,b" with ',' gives {"a", "b"}. A blank string
     * gives an empty array. Tokens are not trimmed.
     */
    public static String[] parseString(String string, char delimiter) {
        if (isNullOrEmpty(string))
            return new String[0];
        
        if (string.indexOf(delimiter) == -1)
            return new String[] { string };
        
        StringTokenizer tokenizer = new StringTokenizer(string, String.valueOf(delimiter));
        ArrayList<Object> list = new ArrayList<Object>();
        while (tokenizer.hasMoreElements()) {
            list.add(tokenizer.nextElement());
        }
        return list.toArray(new String[list.size()]);
    }    
    
    public static void copyFile(File source, File target) throws IOException {
        if (source==null || !source.exists())
            return;
        InputStream in = new BufferedInputStream(new FileInputStream(source));
        try {
            saveStreamToFile(in, target);
        } catch (IOException e) {
            in.close();
            throw e;
        }
    }
    
    public static void saveStreamToFile(InputStream stream, File target) throws FileNotFoundException, IOException {
        transferStreams(stream, new BufferedOutputStream(new FileOutputStream(target)));
    }
    
    /**
     * Any existing file is removed first, and a failed delete is ignored. Creation overwrites a file
     * on disk that the workspace does not know yet; it fails if something else is still at that
     * location, which is why the status code below is checked.
     * Cancellation is tested only after creation, so the new contents are already written when
     * OperationCanceledException is thrown.
     */
    public static void createFile(IFile file, InputStream contents, IProgressMonitor monitor) throws CoreException {
        try {
            file.delete(true, monitor);
        } catch (Exception e) {
            //file deletion probably failed because is does not exist
        }
        
        try{
        	file.create(contents, true, monitor);
        }catch(CoreException ce){
        	// Only this status code is absorbed by a local refresh; every other CoreException from
        	// create reaches the caller.
        	if (ce.getStatus().getCode() == IResourceStatus.PATH_OCCUPIED){
        		// the file is still there: refresh it instead of failing
        		file.refreshLocal(IResource.DEPTH_ZERO, null);
        	}else{
        		throw ce;
        	}
        }
        
        if (monitor!=null && monitor.isCanceled())
            throw new OperationCanceledException();
    }

    
    /**
     * Both streams are always closed here, even when copying fails, and close errors are
     * swallowed. If either argument is null, nothing is copied and the other stream is left open.
     */
    public static void transferStreams(InputStream source, OutputStream dest) throws IOException {
        if (source == null || dest == null)
            return;
        try {
            byte[] buffer = new byte[8192];
            int bytesRead = 0;
            while ((bytesRead = source.read(buffer)) != -1) {
                dest.write(buffer, 0, bytesRead);
            }
        } finally {
            try {
                source.close();
            } catch (IOException e) {
            }
            try {
                dest.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Reads with the platform default charset. A missing file gives "", and a read error is logged
     * and returns whatever was read so far.
     */
    public static String readFile(File file) {
        InputStreamReader in = null;
        StringBuffer msg = new StringBuffer(3096);
        if (file == null || !file.exists())
            return "";
        try {
            in = new InputStreamReader(new FileInputStream(file));
            int ch = 0;
            while ((ch = in.read()) != -1)
                msg.append((char) ch);
        } catch (Exception e) {
            ViperCore.getDefault().log("Error reading " + file.getAbsolutePath(), e);
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                }
        }
        return msg.toString();
    }

    /**
     * Errors are logged, not thrown. The second close in finally is harmless after a successful
     * write.
     */
    public static void writeFile(File file, String data) {
        if (file == null)
            return;
        
        FileWriter writer = null;
        
        try {
            writer = new FileWriter(file);
            writer.write(data);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            ViperCore.getDefault().log("Error writing " + file.getAbsolutePath(), e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    public static IWorkspace getWorkspace() {
        return ResourcesPlugin.getWorkspace();
    }

    public static IWorkspaceRoot getWorkspaceRoot() {
        return getWorkspace().getRoot();
    }

    public static IProgressMonitor initProgressMonitorIfNull(IProgressMonitor monitor) {
        if (monitor == null)
            monitor = new NullProgressMonitor();
        return monitor;
    }

    /**
     * Whitespace-only strings count as empty.
     */
    public static boolean isNullOrEmpty(String s) {
        if((s == null) || (s.trim().length() == 0))
            return true;
        else
            return false;
    }

    public static boolean isNullOrEmpty(Object[] array) {
        if ((array == null) || (array.length == 0))
            return true;
        return false;
    }

    public static boolean isNullOrEmpty(Collection collection) {
        if ((collection == null) || (collection.isEmpty()))
            return true;
        return false;
    }
    

    /**
     * Only null and "" count as empty elements; a blank string such as " " does not.
     */
    public static boolean isElementsNullOrEmpty(Object[] array) {
        if (isNullOrEmpty(array))
            return true;

        for (int i = 0; i < array.length; i++)
            if (array[i] != null && ! "".equals(array[i])) 
                return false;

        return true;
    }

    public static String trimString(String s) {
        if (s != null)
            return s.trim();
        return "";
    }
    
    /**
     * A whitespace-only string becomes "", but any other string is returned untrimmed.
     */
    public static String emptyIfNull(String s) {
        if ((s == null) || (s.trim().length() == 0))
            return "";
        return s;
    }

    /**
     * On equal severity the first status is returned.
     */
    public static IStatus mostSevere(IStatus stat1, IStatus stat2) {
        if (stat1.getSeverity() > stat2.getSeverity())
            return stat1;
        if (stat2.getSeverity() > stat1.getSeverity())
            return stat2;
        return stat1;
    }

    /**
     * Starts from OK, so an empty or null array gives OK. Among equal highest severities the first
     * one found is kept.
     */
    public static IStatus findMostSevere(IStatus[] statuses) {
        IStatus stat = getOKStatus();
        if ((statuses == null) || (statuses.length == 0))
            return stat;

        for (int i = 0; i < statuses.length; i++)
            if (statuses[i].getSeverity() > stat.getSeverity())
                stat = statuses[i];
        return stat;
    }
    
    /**
     * An unreadable project description is treated as having no builder.
     */
    public static boolean hasBuilder(final IProject project, final String builderID) {        
        if ((project == null) || (isNullOrEmpty(builderID)))
            return false;
        
        boolean hasBuilder = false;
        try {
            hasBuilder = hasBuilder(project.getDescription(), builderID);
        } catch (CoreException e) {
        }
        return hasBuilder;
    }

    public static boolean hasBuilder(final IProjectDescription desc, final String builderID) {
        boolean hasBuilder = false;
        if ((desc == null) || (isNullOrEmpty(builderID)))
            return false;

        ICommand[] commands = desc.getBuildSpec();
        for (int i = 0; i < commands.length && !hasBuilder; i++) {
            hasBuilder = commands[i].getBuilderName().equals(builderID);
        }
        return hasBuilder;
    }
    
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Any derived or team-private ancestor, up to the workspace root, makes the resource count as
     * well.
     */
    public static boolean isDerivedOrTeamPrivate(IResource resource) {
        boolean status = resource.isDerived() || resource.isTeamPrivateMember();
        //If there is a  parent derived or team private, then we need to ignore this resource
        if (!status){
            IContainer parent = resource.getParent();
            while (!status && (parent!=null)){
                status = parent.isDerived() || parent.isTeamPrivateMember();
                parent = parent.getParent();
            }
        }
        return status;
    }

    /**
     * Only these two architecture names count as 64-bit.
     */
    public static boolean is64Bit() {
        String arch = Platform.getOSArch();
        if ((arch.equals("x86_64")) || (arch.equals( "ia64")))
            return true;

        return false;
    }
    
    public static boolean isWindowsPlatform() {
        return Platform.getOS().equals(Platform.OS_WIN32);
    }
    
    public static boolean isWindowsVistaPlatform() {
        if (! isWindowsPlatform())
            return false;
        
        boolean isVista = false;
        String osName = System.getProperty("os.name");
        if ((! isNullOrEmpty(osName)) && (osName.toLowerCase().equals("windows vista")))
            isVista = true;        
        
        return isVista;
    }
    
    public static boolean isWindows7Platform() {
        if (! isWindowsPlatform())
            return false;
        
        boolean is7 = false;
        String osName = System.getProperty("os.name");
        if ((! isNullOrEmpty(osName)) && (osName.toLowerCase().equals("windows 7")))
            is7 = true;        
        
        return is7;
    }
    
    /**
     * True only when os.name starts with "windows 10" and wmic reports a Version line starting
     * with "10.0.15". Any failure to run or read wmic gives false.
     */
    public static boolean isWindowsCreatorPlatform() {
        if (! isWindowsPlatform())
            return false;

        boolean is10 = false;
        String osName = System.getProperty("os.name");
        if (osName.toLowerCase().startsWith("windows 10")){
            
            // check version
            try {
                Process p = Runtime.getRuntime().exec(new String[] {"wmic.exe", "os","get","Version","/value"});
                p.waitFor();
                BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // check the version includes
                        if (line.toLowerCase().startsWith("version=10.0.15")) {
                            is10 = true;
                            break;
                        }
                    }
                } finally {
                    reader.close();
                }
            } catch (Exception ignore) {
                is10 = false;
            }
        }
        
        return is10;
    }

    public static boolean isMacPlatform() {
        return Platform.getOS().equals(Platform.OS_MACOSX);
    }

    public static boolean isMacExperimentalDefined() {
        String osName = System.getProperty(macExperimentalProperty);
        if ((osName!=null) && "true".equalsIgnoreCase(osName))
            return true;
        return false;
    }

    public static boolean isLinuxPlatform() {
        return Platform.getOS().equals(Platform.OS_LINUX);
    }
    
    public static boolean isLinuxExperimentalDefined() {
        String osName = System.getProperty(linuxExperimentalProperty);
        if ((osName!=null) && "true".equalsIgnoreCase(osName))
            return true;
        return false;
    }

    /**
     * Windows is supported only on 32-bit. On Linux, when returnValueWhenExperimental is set, the
     * linux.experimental property must be "true". Mac with the Cocoa window system is never
     * supported. Any other Mac setup needs mac.experimental when the flag is set. Unknown
     * platforms return true.
     */
    public static boolean isSupportedXULRunnerPlatform(boolean returnValueWhenExperimental) {
        if (isWindowsPlatform())
            return !is64Bit();

        else if (isLinuxPlatform())
            return returnValueWhenExperimental ? isLinuxExperimentalDefined() : true;

        else if (isMacPlatform()) {
            if ((Platform.getWS().equals(Platform.WS_COCOA)) || (returnValueWhenExperimental && ! isMacExperimentalDefined()))
                return false;

            return true;
        }

        return true;
    }

    


    
    ////
    ////  Constructor:   make this class not instantiable
    ////
    PlatformUtil() {}

    /**
     * Prefers %WinDir%\system32. Otherwise it uses C:\windows\system32 if that exists, else
     * C:\winnt\system32 without checking it.
     */
    public static String getWindowsSystem32Path() {
        String system32Path = null;
        try{
            String path = System.getenv( "WinDir");
            if (path!=null && path.length()>0)
                system32Path = path + "\\system32";
        }catch(Throwable t){
        }
        
        if (system32Path==null){
            system32Path = "C:\\windows\\system32";
            if (!new File(system32Path).exists())
                system32Path = "C:\\winnt\\system32";
        }
        
        return system32Path;
    }

    public static boolean testJreVersion(int major, int minor, int buildNum) {
        return testVMVersion(System.getProperty("java.version"), major, minor, buildNum); //$NON-NLS-1$
    }

    /**
     * @param versionString   VM version string used for parsing
     * @param major
     * @param minor
     * @param buildNum
     * @return 'true' if the class library of the virtual machine has a version that is at least as high as the specification parameters
     */
    public static boolean testVMVersion(String versionString, int major, int minor, int buildNum) {
        boolean success = false;
        StringTokenizer tokenizer = new StringTokenizer(versionString," ._");
        try {
            if (tokenizer.hasMoreTokens()) {
                int current = Integer.parseInt(tokenizer.nextToken());
                if (current == major) {
                    if (tokenizer.hasMoreTokens()) {
                        current = Integer.parseInt(tokenizer.nextToken());
                        if (current == minor) {
                            if (tokenizer.hasMoreTokens()) {
                                current = Integer.parseInt(tokenizer.nextToken());
                                success = (current >= buildNum);
                            }
                            else
                                success = (buildNum == 0);
                        }
                        else
                            success = current > minor;
                    }    
                    else
                        success = true;
                }
                else
                	success = current > major;
            }
            else
                success = true;
        } catch (SecurityException se1) {
            success = true;
        } catch (NumberFormatException nfe) {
            success = true;
        }
        return success;
    }    
    
    /**
     * Format a message with the given pattern and arguments. In the pattern
     * "{0}" represents the first object property specified etc.
     * 
     * @param pattern
     *            the pattern make up the formated message
     * @param property
     *            the first object property specified
     * @return formatted message
     * @see java.text.MessageFormat#format(java.lang.String,
     *      java.lang.Object[])
     */
    static public String format(String pattern, String property) {
        return MessageFormat.format(pattern, new String[] {property});
    }

    /**
     * Format a message with the given pattern and arguments. In the pattern
     * "{0}" represents the first object property specified etc.
     * 
     * @param pattern
     *            the pattern make up the formated message
     * @param property1
     *            the fist object property specified
     * @param property2
     *            the second object property specified
     * @return formatted message
     * @see java.text.MessageFormat#format(java.lang.String,
     *      java.lang.Object[])
     */
    static public String format(String pattern, String property1, String property2) {
        return MessageFormat.format(pattern, new String[] {property1, property2});
    }
    

    public static List iteratorToList(Iterator iter) {
    	List list = new LinkedList();
        while (iter.hasNext())
            list.add(iter.next());
        return list;    
    }

    public static boolean isContentType(IFile file, String id) {
        IContentDescription desc = null;
        IContentType contentType = null;
        try {
            desc = file.getContentDescription();
        } catch (CoreException e) {
        }
        if (desc != null) {
            contentType = desc.getContentType();
            if ((contentType != null) && (id.equals(contentType.getId()))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWindows2000() {
        return (isWindowsPlatform() && System.getProperty("os.version").equals("5.0"));
        
    }
    
    public static  String urlEncodeForSpaces(String chars) {
        return urlEncodeForSpaces(chars.toCharArray());
    }
    
    /**
     * Only ' ' is encoded; every other character is copied unchanged.
     */
    public static  String urlEncodeForSpaces(char[] chars) {
        StringBuffer sb = new StringBuffer(chars.length);
        for (int loc = 0; loc < chars.length; loc++) {
            if (chars[loc]==' ')
                sb.append("%20");
            else
                sb.append(chars[loc]);
        }
        return sb.toString();
    }

    public static String getSystemPathForPluginArtifact(String bundleId, String path) {
        try{
            URL url = FileLocator.find(Platform.getBundle(bundleId), new Path(path), null);
            // FileLocator.toFileURL can return a URL with raw spaces, which the URI constructor
            // rejects. Only spaces are escaped, e.g. "my dir" becomes "my%20dir". Any failure
            // along the way returns null.
            File tempFile = new File(new URI(urlEncodeForSpaces(FileLocator.toFileURL(url).toExternalForm())));

            return tempFile.getAbsolutePath();
        }catch(Exception e){
        }
        return null;
    }
    
    public static String getProductId() {
        IProduct product = Platform.getProduct();
        return product != null ? product.getId() : null;
    }
    
    /**
     * Returns the shared 0.0.0 identifier when there is no product, defining bundle or version.
     */
    public static PluginVersionIdentifier getProductVersion() {
        IProduct product = Platform.getProduct();
        if (product == null)
        	return zeroVersion;

        Bundle bundle = product.getDefiningBundle();
        if (bundle == null)
        	return zeroVersion;

        Version version = bundle.getVersion();
        if (version == null)
        	return zeroVersion;

        return new PluginVersionIdentifier(version.getMajor(), version.getMinor(), version.getMicro(), version.getQualifier());
    }

    public static boolean hasBlue() {
    	return (PlatformUtil.getBundle("com.privavik.eclipse.blue.websphere.core") != null) ? true : false;
    }

    /**
     * Any product id with this prefix matches, not only the exact id.
     */
    public static boolean isMobiOne() {
        String id = getProductId();
        if (isNullOrEmpty(id))
            return false;
        
        return id.startsWith("com.privavik.mobione.developer.product");
    }
    
    /**
     * Exact comparison, and false when no product is running.
     */
    public static boolean isProduct(String productId) {
        String id = getProductId();
        if (isNullOrEmpty(id)) {
            return false;
        } else {
            return id.equals(productId);
        }
    }

    
    /**
     * A null or empty path is accepted as valid.
     */
    public static boolean isValidPath(IPath path) {
        if ((path==null) || (path.isEmpty()))
            return true;
        return path.isValidPath(path.toOSString()); 
    }
    
    /**
     * Every character must be a single hex digit, 0-9, a-f or A-F. A blank string is rejected.
     */
    public static boolean isHexString(String hexString) {
    	if (isNullOrEmpty(hexString))
    		return false;
    	for (int i=0; i<hexString.length(); i++) {
    		String c = hexString.substring(i, i+1);
    		try {
    			Byte.parseByte(c, 16);
    		} catch (NumberFormatException e) {
    			return false;
    		}
    	}
    	return true;
    }

	/**
	 * Recursion creates missing parents first and stops at the first existing container or at a
	 * non-folder such as a project. Each creation takes no work from the monitor.
	 */
	public static void createFolder(IContainer container, SubMonitor monitor) throws CoreException{
        if ((!container.exists()) && (container instanceof IFolder) ){
			createFolder(container.getParent(), monitor);
			((IFolder)container).create(true, true, monitor.newChild(0));
		}
	}
	
	/**
	 * matches() requires the whole string to be one address, not just to contain one.
	 */
	public static boolean isValidEmail(String email) {
		return emailPattern.matcher(email).matches();
	}

	/**
	 * Adapters are tried from the most general resource type to narrower ones, and the first
	 * non-null result wins.
	 */
	public static IResource adaptToAnyResource(Object element) {
		if (element == null)
			return null;
		IResource resource;
		resource = adapt(element, IResource.class);
		if (resource != null)
			return resource;
		resource = (IResource) adapt(element, IFile.class);
		if (resource != null)
			return resource;
		resource = (IResource) adapt(element, IProject.class);
		if (resource != null)
			return resource;
		resource = (IResource) adapt(element, IContainer.class);
		if (resource != null)
			return resource;
		return null;
	}

	/**
	 * The order is a direct instance, then the object's own getAdapter, then the platform adapter
	 * manager. A PlatformObject skips the last step because its getAdapter already consulted the
	 * manager.
	 */
	@SuppressWarnings("unchecked")
	public static <V> V adapt(final Object object, final Class<V> c) {
		if (object == null)
			return null;
		if (c.isInstance(object))
			return c.cast(object);
		if (object instanceof IAdaptable) {
			final Object result = getAdapter((IAdaptable) object, c);
			if (result != null)
				return (V) result;
			// a PlatformObject has already consulted the adapter manager
			if (object instanceof PlatformObject)
				return null;
		}
		// If the direct route failed, try the adapter manager.
		return c.cast(Platform.getAdapterManager().getAdapter(object, c));
	}

	public static <T> T getAdapter(final IAdaptable adaptable, final Class<T> adapter) {
		@SuppressWarnings("restriction")
		final T t = adaptable.getAdapter(adapter);
		return t;
	}



}
