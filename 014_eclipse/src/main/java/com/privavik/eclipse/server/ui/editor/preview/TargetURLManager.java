/*
 * Works out which URL a live preview should open for a workspace file, and stores preview URLs
 * chosen by the user along with a short per-file history. calculateTargetURL tries four sources in
 * order: markdown rendering through the local server, a provided URL stored as a persistent
 * property on the file, its folder or its project, the best code server for the file, and finally
 * a direct local-serve URL. encodeURL stores URLs in a short form with a "server:" or
 * "localserve:" prefix, and decodeURL, getRawURLFor and getHistoryFor rebuild them from whatever
 * base URL is current when they are read. The singleton also keeps in-memory maps of navigated
 * URLs and fallback targets, which are touched only inside synchronized methods. It tells
 * registered listeners when provided URLs change.
 */
package com.privavik.eclipse.server.ui.editor.preview;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider;
import com.privavik.eclipse.code.server.ICodeServer;
import com.privavik.eclipse.code.server.ICodeServer.CodeServerStatus;
import com.privavik.eclipse.code.server.ProjectServerManager;
import com.privavik.eclipse.code.server.localserver.LocalServerController;
import com.privavik.eclipse.code.server.projects.LocalServeAuthorization;
import com.privavik.eclipse.code.server.ui.CodeServerUI;
import com.privavik.eclipse.server.ui.editor.preview.LocationDialog.Behavior;
import com.privavik.eclipse.server.ui.editor.preview.TargetURL.ProvidedScope;
import com.google.common.net.UrlEscapers;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.QualifiedName;
import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;

public class TargetURLManager {

    /**
     * addToHistory trims the persisted history to this many entries, newest first.
     */
    private static final int MAX_HISTORY_LENGTH = 5;
    /**
     * A stored URL with this prefix is relative to the best code server; the rest is appended to
     * that server's getBaseUrl() when read.
     */
    private static final String PREFIX_SERVER = "server:"; //$NON-NLS-1$
    /**
     * A stored URL with this prefix is relative to the local server URL; its authentication is
     * removed when encoding.
     */
    private static final String PREFIX_LOCALSERVE = "localserve:"; //$NON-NLS-1$

    public static final String SUFIX_RELATIVE_PATH = "%PATH%"; //$NON-NLS-1$
    public static final String PREFERENCE_PREFIX = "targetURL."; //$NON-NLS-1$

    /**
     * Property names used under the shared qualifier; the "active" name is also spelled out
     * literally in getRawEnabledFor and setRawEnabledFor.
     */
    private static final String URL_LOCATION = "location"; //$NON-NLS-1$
    private static final String URL_HISTORY = "history"; //$NON-NLS-1$
    private static final String URL_ACTIVE = "active"; //$NON-NLS-1$

    /**
     * Eagerly created singleton; the constructor is private, so getInstance is the only way in.
     */
    private static final TargetURLManager instance = new TargetURLManager();

    /**
     * Last URL reported by trackNavigation for each file; entries for files that no longer exist
     * are pruned in getRecommendedURLsFor.
     */
    private Map<IFile, String> allFilesFromHistory;
    /**
     * Last fallback target per file, written by rememberLastFallbackURLFor and filtered by server
     * status on read.
     */
    private Map<IFile, TargetURL> fallbackURLs;
    /**
     * Notified with the changed resource after setProvidedURL, persistProvidedChanges or
     * setRawEnabledFor writes properties.
     */
    List<IProvidedUrlChangeListener> providedUrlChangeListeners;
    /**
     * Cached "true" or "false" from isIPv6Available; null until the first call to
     * isIPv6InterfacesAvailable.
     */
    private String isIPv6Available = null;

    /**
     * Files with these extensions (compared lowercase) get no direct-serve URL, so
     * calculateDirectServeURL returns null for them.
     */
    private static List<String> LOCAL_SERVER_EXCLUDED_EXTENSIONS = Arrays.asList("php", "php4", "php5", "py", "ipy", "pyi", "go");
    
    public static TargetURLManager getInstance() {
        return instance;
    }

    private TargetURLManager() {
        allFilesFromHistory = new HashMap<>();
        fallbackURLs = new HashMap<>();
        providedUrlChangeListeners = new ArrayList<>();
    }

    /**
     * Overwrites any earlier URL for the same file; getRecommendedURLsFor offers these URLs for
     * other files in the same project.
     */
    public synchronized void trackNavigation(IFile file, String url) {
        allFilesFromHistory.put(file, url);
    }

    /**
     * Collects URLs of targetable files in the same folder and the parent folder, plus tracked
     * navigations in the same project, ordered by folder distance. Markdown URLs are dropped. If
     * nothing remains, falls back to the directory part of the file's own URL.
     */
    public synchronized List<String> getRecommendedURLsFor(IFile file) {
        // Computed once here, because the visitor below runs for every member it visits.
        boolean hasServer = getBestServer(file) != null;
        // Sorts by distance first, then by portable path, so two different files at the same
        // distance never compare equal and overwrite each other in the map.
        Map<IFile, String> matchedURLs = new TreeMap<>((f1,f2)-> {
            int d1 = distance(file, f1);
            int d2 = distance(file, f2);
            int comp = d1 - d2;
            if (comp != 0) {
                return comp;
            }
            return f1.getFullPath().toPortableString().compareTo(f2.getFullPath().toPortableString());
        });

        try {
            // filter targetable files on folder and parent folder
            IResourceVisitor visitor = new IResourceVisitor() {
                @Override
                public boolean visit(IResource r) throws CoreException {
                    // Returning true for containers keeps the visit going; the depth passed to
                    // accept still limits it to direct members.
                    if (!(r instanceof IFile)) {
                        return true;
                    }
                    IFile candidate = (IFile) r;
                    // Provided URLs count here (checkProvided is true), but only results of type
                    // URL are kept.
                    if (TargetURL.calculateTargetable(candidate.getName().toLowerCase(), hasServer)) {
                        TargetURL candidateURL = calculateTargetURL(candidate, true, null);
                        if (candidateURL != null && candidateURL.getType() == TargetURL.TargetType.URL) {
                            matchedURLs.put(candidate, candidateURL.getURL());
                        }
                    }
                    return true;
                }
            };
            // Depth 1 visits the parent and its direct members only, and false skips phantom
            // resources.
            file.getParent().accept(visitor, 1, false);
            // When the parent is the project itself there is no folder above worth scanning, so
            // the grandparent is skipped.
            if (!(file.getParent() instanceof IProject)) {
                file.getParent().getParent().accept(visitor, 1, false);
            }

            // Deleted files are collected first and removed after the loop, so the map is not
            // modified while it is being iterated.
            List<IFile> toRemove = new ArrayList<>();
            // filter candidates for files visited
            for (Entry<IFile, String> next : allFilesFromHistory.entrySet()) {
                if (!next.getKey().exists()) {
                    toRemove.add(next.getKey());
                    continue;
                }
                if (next.getKey().getProject().equals(file.getProject())) {
                    // A tracked navigation replaces any URL the visitor computed for the same
                    // file.
                    matchedURLs.put(next.getKey(), next.getValue());
                }
            }
            if (!toRemove.isEmpty()) {
                allFilesFromHistory.keySet().removeAll(toRemove);
            }
        } catch (Exception e) {
            // not important at this time
        }

        List<String> result = matchedURLs.values().stream().distinct()
                .filter(recommended -> {
                    int query = recommended.indexOf('?');
                    String baseURL = query < 0 ? recommended : recommended.substring(0, query);
                    return !baseURL.toLowerCase().endsWith(".md"); //$NON-NLS-1$
                })
                .collect(Collectors.toList());
        if (result.isEmpty()) {
            TargetURL directURL = calculateTargetURL(file, false, null);
            // A URL that is not targetable is swapped for the direct-serve URL, which is null for
            // excluded extensions.
            if (directURL != null && !directURL.isTargetable()) {
                directURL = calculateDirectServeURL(file);
            }
            if (directURL != null) {
                String url = directURL.getURL();
                int loc = url.lastIndexOf('/');
                url = url.substring(0, loc + 1);
                // Wrapped in an ArrayList so the caller gets a mutable list, like the stream
                // result.
                return new ArrayList<>(Collections.singletonList(url));
            }
        }
        return result;
    }

    public void addProvidedUrlChangeListener(IProvidedUrlChangeListener listener) {
        providedUrlChangeListeners.add(listener);
    }

    public void removeProvidedUrlChangeListener(IProvidedUrlChangeListener listener) {
        providedUrlChangeListeners.remove(listener);
    }

    /**
     * Returns 0 for the same parent folder. When the target's parent path text starts with the
     * candidate's, it returns the difference in segment count. Otherwise it returns 100 minus the
     * number of shared leading segments, so non-ancestor folders rank after ancestors. For target
     * parent /p/a/b, candidate /p/a gives 1 and candidate /p/c gives 99.
     */
    private int distance(IFile target, IFile candidate) {
        IPath targetParent = target.getParent().getFullPath();
        IPath candidateParent = candidate.getParent().getFullPath();
        if (targetParent.equals(candidateParent)) {
            return 0;
        }

        if (targetParent.toString().startsWith(candidateParent.toString())) {
            return Math.abs(targetParent.segmentCount() - candidateParent.segmentCount());
        }
        int segmentsTheSame = 0;
        int maxSegmentsToMatch = Math.min(targetParent.segmentCount(), candidateParent.segmentCount());
        for (int i = 0; i < maxSegmentsToMatch; i++) {
            if (targetParent.segment(i).equals(candidateParent.segment(i))) {
                segmentsTheSame++;
            } else {
                break;
            }
        }
        return 100 - segmentsTheSame;
    }

    /**
     * Returns null when the file has no project, or when the direct-serve fallback rejects the
     * file's extension. With checkProvided false, stored URLs are skipped; scopesToIgnore is
     * passed to getProvidedURL.
     */
    public TargetURL calculateTargetURL(IFile file, boolean checkProvided, Set<ProvidedScope> scopesToIgnore) {
        IProject project = file.getProject();
        if (project == null) {
            return null;
        }

        ICodeServer server = getBestServer(file);

        // Markdown is always rendered by the local server, ahead of provided URLs and code
        // servers.
        if (isMarkdown(file)) {
            String localServerUrl = LocalServerController.getInstance().getServerURL();
            String path = getPathToFile(file);
            StringBuffer buf = new StringBuffer(localServerUrl);
            buf.append("/p/"); //$NON-NLS-1$
            buf.append(path);
            buf.append("?render=markdown&_cmAuth="); //$NON-NLS-1$
            buf.append(LocalServeAuthorization.getSecret());
            return TargetURL.newURL(file, true, buf.toString());
        }

        if (checkProvided) {
            TargetURL urlProvided = getProvidedURL(file, scopesToIgnore);
            if (urlProvided != null) {
                return urlProvided;
            }
        }

        if (server == null) {
            return calculateDirectServeURL(file);
        }
        String url = server.getUrlFor(file);
        // The server's URL is used only if the server is running, starting, or recommended for
        // preview; otherwise a non-null url still falls through to direct serve.
        if (url != null) {
            if (server.isServerRunning()) {
                return TargetURL.newURL(file, server, url);
            }
            if (server.getServerStatus() == CodeServerStatus.STARTING) {
                return TargetURL.newURL(file, server, url);
            }
            if (server.isRecommendedForPreview()) {
                return TargetURL.newURL(file, server, url);
            }
        }
        return calculateDirectServeURL(file);
    }

    private boolean isLocalServerSupported(IFile file) {
    	// A file with no extension is treated as supported.
    	String extension = file.getFileExtension();
    	if (extension == null) {
    		return true;
    	} else return !LOCAL_SERVER_EXCLUDED_EXTENSIONS.contains(extension.toLowerCase());
    }
    
    private TargetURL calculateDirectServeURL(IFile file) {
    	if (!isLocalServerSupported(file)) return null;    		
        String localServerUrl = LocalServerController.getInstance().getServerURL();
        // Produces "<localServerUrl>/p/<escaped project>/<escaped path>?_cmAuth=<secret>". All
        // arguments are strings, so MessageFormat inserts them without number formatting.
        return TargetURL.newURL(file, null, MessageFormat.format("{0}/p/{1}?_cmAuth={2}", localServerUrl,
                getPathToFile(file), LocalServeAuthorization.getSecret()));
    }

    private boolean isMarkdown(IFile file) {
        String extension = file.getFileExtension();
        if (extension == null) {
            return false;
        }
        return "md".equalsIgnoreCase(extension);
    }

    /**
     * Each segment is escaped on its own, so the "/" separators stay literal. Project "My Proj"
     * with file "web/a b.html" gives "My%20Proj/web/a%20b.html".
     */
    protected String getPathToFile(IFile file) {
        IPath projectRelativePath = file.getProjectRelativePath();
        StringBuilder pathToFile = new StringBuilder();
        pathToFile.append(UrlEscapers.urlPathSegmentEscaper().escape(file.getProject().getName()));
        for (int i = 0; i < projectRelativePath.segmentCount(); i++) {
            pathToFile.append("/"); //$NON-NLS-1$
            pathToFile.append(UrlEscapers.urlPathSegmentEscaper().escape(projectRelativePath.segment(i)));
        }
        return pathToFile.toString();
    }

    /**
     * A file goes through the per-file lookup, which needs the server to map that file; any other
     * resource is matched only by its project's servers.
     */
    public ICodeServer getBestServer(IResource resource) {
        if (resource == null) {
            return null;
        }
        if (resource instanceof IFile) {
            return getBestServerForFile((IFile) resource);
        }
        return getBestServerForProject(resource.getProject());
    }

    /**
     * Returns the first running server that has a URL for the file; failing that, the first server
     * with a URL. Servers that return a null URL are ignored.
     */
    private ICodeServer getBestServerForFile(IFile file) {
        if (file == null || file.getProject() == null) {
            return null;
        }
        ICodeServer first = null;
        List<ICodeServer> servers = ProjectServerManager.getInstance().getServersFor(file);
        if (servers != null) {
            for (ICodeServer server : servers) {
            	String url = server.getUrlFor(file);
                if (url != null) {
                    if (server.isServerRunning()) {
                        return server;
                    }
                    if (first == null) {
                        first = server;
                    }
                }
           }
        }
        return first;
    }

    /**
     * Same choice as for files, but without checking per-file URLs: the first running server,
     * otherwise the first listed.
     */
    private ICodeServer getBestServerForProject (IProject project) {
        if (project == null) {
            return null;
        }
        ICodeServer first = null;
        List<ICodeServer> servers = ProjectServerManager.getInstance().getServersFor(project);
        if (servers != null) {
            for (ICodeServer server : servers) {
                if (server.isServerRunning()) {
                    return server;
                }
                if (first == null) {
                    first = server;
                }
            }
        }
        return first;
    }
    
    /**
     * Reverses encodeURL. A "localserve:" entry gets the current local server URL and
     * authentication; a "server:" entry gets the best server's base, or null when there is no
     * server. An absolute URL starting with the server's base is tied to that server; anything
     * else becomes a plain URL target.
     */
    private TargetURL decodeURL(IFile file, String url) {
        if (url == null) {
            return null;
        }

        if (url.startsWith(PREFIX_LOCALSERVE)) {
            String decoded = LocalServerController.getInstance().getServerURL() + url.substring(PREFIX_LOCALSERVE.length());
            decoded = LocalServeAuthorization.addAuthenticationIfNeeded(decoded);
            return TargetURL.newURL(file, true, decoded);
        }
        ICodeServer bestServer = getBestServer(file);
        if (url.startsWith(PREFIX_SERVER)) {
            if (bestServer != null) {
                return TargetURL.newURL(file, bestServer, bestServer.getBaseUrl() + url.substring(PREFIX_SERVER.length()));
            } else {
                return null;
            }
        }
        if (bestServer != null && url.startsWith(bestServer.getBaseUrl())) {
            return TargetURL.newURL(file, bestServer, url);
        }
        return TargetURL.newURL(file, true, url);
    }

    public void setProvidedURL(IResource resource, String url, boolean active) {
        setProvidedURL(resource, url, active, true);
    }

    /**
     * The URL is encoded before storing. A null URL removes the location property, which is how
     * the callers clear a scope.
     */
    private void setProvidedURL(IResource resource, String url, boolean active, boolean notify) {
        url = encodeURL(resource, url);
        try {
            // The active flag is written before the location. If either write fails, the error is
            // logged and listeners are not notified.
            resource.setPersistentProperty(new QualifiedName("com.privavik.eclipse.code.server.ui", URL_ACTIVE), String.valueOf(active)); //$NON-NLS-1$
            resource.setPersistentProperty(new QualifiedName("com.privavik.eclipse.code.server.ui", URL_LOCATION), url); //$NON-NLS-1$
            if (notify) {
                providedUrlChangeListeners.forEach(next -> next.providedUrlChangedFor(resource));
            }
        } catch (Exception e) {
            CodeServerUI.getDefault().log(e);
        }
    }

    /**
     * Clears the scopes to forget, then stores newURL at the chosen scope. Internal writes pass
     * notify false, so listeners hear once, about the file, at the end.
     */
    public void persistProvidedChanges(IFile file, Behavior behavior, String newURL, Set<ProvidedScope> scopesToForget) {
        try {
            boolean notify = false;

            // Forgotten scopes are cleared before the new URL is written, so forgetting a scope
            // cannot wipe the value just chosen.
            if (scopesToForget != null && !scopesToForget.isEmpty()) {
                for (ProvidedScope next : scopesToForget) {
                    switch (next) {
                    case PROJECT:
                        setProvidedURL(file.getProject(), null, false, false);
                        break;
                    case FOLDER:
                        setProvidedURL(file.getParent(), null, false, false);
                        break;
                    case FILE:
                        setProvidedURL(file, null, false, false);
                        break;
                    default:
                        break;
                    }
                }
                notify = true;
            }
            if (behavior != Behavior.DO_NOT_SAVE) {
                newURL = encodeURL(file, newURL);
                switch (behavior) {
                case ALL_PROJECT_FILES:
                    CodeMetricsProvider.record(CodeMetricsProvider.CodeMetricAction.LIVEPREVIEW$PROVIDEDURL$PROJECT);
                    // getProvidedURL checks file, then folder, then project. Narrower values are
                    // cleared here so they cannot shadow the project URL.
                    setProvidedURL(file, null, false, false);
                    setProvidedURL(file.getParent(), null, false, false);
                    setProvidedURL(file.getProject(), newURL, true, false);
                    break;
                case ALL_FOLDER_FILES:
                    CodeMetricsProvider.record(CodeMetricsProvider.CodeMetricAction.LIVEPREVIEW$PROVIDEDURL$FOLDER);
                    // The file value is cleared for the same reason, so the folder URL is reached.
                    setProvidedURL(file, null, false, false);
                    setProvidedURL(file.getParent(), newURL, true, false);
                    break;
                case ONLY_THIS_FILE:
                    CodeMetricsProvider.record(CodeMetricsProvider.CodeMetricAction.LIVEPREVIEW$PROVIDEDURL$FILE);
                    setProvidedURL(file, newURL, true, false);
                    break;
                default:
                    break;
                }
                notify = true;
            }
            if (notify) {
                providedUrlChangeListeners.forEach(listener -> listener.providedUrlChangedFor(file));
            }
        } catch (Exception e) {
            CodeCore.getDefault().log(e);
        }
    }

    private String encodeURL(IResource resource, String url) {
        if (url != null) {
            ICodeServer bestServer = getBestServer(resource);
            if (bestServer != null) {
                String base = bestServer.getBaseUrl();
                if (base != null && url.startsWith(base)) {
                    url = PREFIX_SERVER + url.substring(base.length());
                } else if (base != null) {
                    // last try
                    try {
                        URI baseParsed = new URI(base);
                        URI urlParsed = new URI(url);
                        if (TargetURL.doesNameMapToLocalSystem(baseParsed.getHost())
                                && TargetURL.doesNameMapToLocalSystem(urlParsed.getHost())) {
                            // compare ports
                            int basePort = baseParsed.getPort() > 0 ? baseParsed.getPort()
                                    : "https".equals(baseParsed.getScheme()) ? 443 : 80; //$NON-NLS-1$
                            int urlPort = urlParsed.getPort() > 0 ? urlParsed.getPort()
                                    : "https".equals(urlParsed.getScheme()) ? 443 : 80; //$NON-NLS-1$
                            if (basePort == urlPort) {
                                // different hosts, but definitely this yields to our web server
                                URI uri = new URI(baseParsed.getScheme(), baseParsed.getUserInfo(),
                                        baseParsed.getHost(), baseParsed.getPort(),
                                        urlParsed.getPath(), urlParsed.getQuery(),
                                        urlParsed.getFragment());
                                url = uri.toString();
                                if (base != null && url.startsWith(base)) {
                                    url = PREFIX_SERVER + url.substring(base.length());
                                }
                            }
                        }
                    } catch (Exception e) {
                        // we don't care at this point
                    }
                }
            } else {
                if (url.startsWith(LocalServerController.getInstance().getServerURL())) {
                    // local serve
                    String base = LocalServerController.getInstance().getServerURL();
                    if (base != null && url.startsWith(base)) {
                        url = PREFIX_LOCALSERVE + url.substring(base.length());
                        url = LocalServeAuthorization.removeAuthentication(url);
                    }
                    
                }
            }
        }
        return url;
    }

    /**
     * Checks file, then folder (only when the parent is an IFolder), then project, skipping
     * ignored scopes. The first enabled, non-null location wins and is tagged with its scope.
     */
    private TargetURL getProvidedURL(IFile file, Set<ProvidedScope> scopesToIgnore) {
        String url;

        if (scopesToIgnore == null || !scopesToIgnore.contains(ProvidedScope.FILE)) {
            url = urlFor(file);
            if (url != null) {
                return decodeURLWithScope(file, url, TargetURL.ProvidedScope.FILE);
            }
        }
        if ((scopesToIgnore == null || !scopesToIgnore.contains(ProvidedScope.FOLDER))
                && file.getParent() instanceof IFolder) {
            url = urlFor(file.getParent());
            if (url != null) {
                // The relative-path marker applies only to folder and project URLs; a file-level
                // URL is used as stored.
                if (url.endsWith(SUFIX_RELATIVE_PATH)) {
                    url = calculateRelativeURL(url, file, file.getParent());
                }
                return decodeURLWithScope(file, url, TargetURL.ProvidedScope.FOLDER);
            }
        }
        if (scopesToIgnore == null || !scopesToIgnore.contains(ProvidedScope.PROJECT)) {
            url = urlFor(file.getProject());
            if (url != null) {
                if (url.endsWith(SUFIX_RELATIVE_PATH)) {
                    url = calculateRelativeURL(url, file, file.getProject());
                }
                return decodeURLWithScope(file, url, TargetURL.ProvidedScope.PROJECT);
            }
        }
        return null;
    }

    /**
     * Works on filesystem locations. For a URL set on a folder at /w/web and a file at
     * /w/web/a/i.html, the relative path is "a/i.html". replace substitutes every occurrence of
     * the marker, not just the trailing one.
     */
    public static String calculateRelativeURL(String url, IFile file, IResource relativeTo) {
        if (url.endsWith(SUFIX_RELATIVE_PATH)) {
            IPath path = file.getLocation().makeRelativeTo(relativeTo.getLocation());
            return url.replace(SUFIX_RELATIVE_PATH, path.toString());
        }
        return url;
    }

    /**
     * Provided targets are flagged as potentially targetable. The network check runs only for
     * targets not tied to a code server.
     */
    private TargetURL decodeURLWithScope(IFile file, String url, ProvidedScope scope) {
        TargetURL target = decodeURL(file, url);
        if (target != null) {
            target.flagAsProvided(scope);
            target.flagAsPotentiallyTargetable();
            if (target.getServer() == null) {
                target.checkNetworkAvailability();
            }
        }
        return target;
    }

    /**
     * The location is ignored unless the enabled flag is "true". The stored value is returned
     * undecoded, so decodeURL can still see the prefixes.
     */
    private String urlFor(IResource resource) {
        if (!getRawEnabledFor(resource)) {
            return null;
        }
        return getRawURLFor(resource, false);
    }

    /**
     * Only the exact text "true" enables a scope; a missing property or a read failure gives
     * false.
     */
    public boolean getRawEnabledFor(IResource resource) {
        try {
            return Boolean.TRUE.toString().equals(resource
                    .getPersistentProperty(new QualifiedName("com.privavik.eclipse.code.server.ui", "active"))); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (CoreException e) {
            CodeServerUI.getDefault().log(e);
            return false;
        }
    }

    /**
     * Changes only the flag; the stored location is kept, so toggling back restores it.
     */
    public void setRawEnabledFor(IResource resource, boolean enabled) {
        try {
            resource.setPersistentProperty(new QualifiedName("com.privavik.eclipse.code.server.ui", "active"), //$NON-NLS-1$ //$NON-NLS-2$
                    String.valueOf(enabled));
            providedUrlChangeListeners.forEach(listener -> listener.providedUrlChangedFor(resource));
        } catch (CoreException e) {
            CodeServerUI.getDefault().log(e);
        }
    }

    public String getRawURLFor(IResource resource) {
        return getRawURLFor(resource, true);
    }

    /**
     * A missing property becomes "". A decoded "localserve:" value gets no authentication added
     * here. "server:" without a best server is shown with a "[server-missing]:" marker. A
     * CoreException is logged and returns "".
     */
    private String getRawURLFor(IResource resource, boolean decode) {
        try {
            String url = StringUtils.stripToEmpty(resource.getPersistentProperty(
                    new QualifiedName("com.privavik.eclipse.code.server.ui", URL_LOCATION))); //$NON-NLS-1$
            if (!decode) {
                return url;
            }
            if (url.startsWith(PREFIX_LOCALSERVE)) {
                return LocalServerController.getInstance().getServerURL() + url.substring(PREFIX_LOCALSERVE.length());
            }
            ICodeServer bestServer = getBestServer(resource);
            if (url.startsWith(PREFIX_SERVER)) {
                if (bestServer == null) {
                    return "[server-missing]:" + url.substring(PREFIX_SERVER.length()); //$NON-NLS-1$
                }
                return bestServer.getBaseUrl() + url.substring(PREFIX_SERVER.length());
            }
            return url;
        } catch (CoreException e) {
            CodeServerUI.getDefault().log(e);
        }
        return ""; //$NON-NLS-1$
    }

    public synchronized void rememberLastFallbackURLFor(IFile file, TargetURL url) {
        // Replaces any earlier fallback for the same file.
        fallbackURLs.put(file, url);
    }

    public synchronized TargetURL getLastFallbackURLFor(IFile file) {
        TargetURL candidate = fallbackURLs.get(file);
        if (candidate == null) {
            return null;
        }
        // A candidate tied to a server whose status is not STARTED is returned as its
        // nonTargetable() form; a candidate with no server is returned as is.
        if (candidate.getServer() != null
                && candidate.getServer().getServerStatus() != CodeServerStatus.STARTED) {
            return candidate.nonTargetable();
        }
        return candidate;
    }

    public List<String> getHistoryFor(IFile file) {
        JSONArray log = loadHistoryFor(file);
        List<String> result = new ArrayList<>(log.size());
        ICodeServer bestServer = getBestServer(file);
        for (Object next : log) {
            String url = String.valueOf(next);
            if (url.startsWith(PREFIX_SERVER)) {
                if (bestServer == null) {
                    continue;
                }
                if (bestServer.getBaseUrl() == null)
                    continue;
                if (bestServer.getBaseUrl().startsWith("http://:/"))
                    continue;
                url = bestServer.getBaseUrl() + url.substring(PREFIX_SERVER.length());
            }
            if (url.startsWith(TargetURLManager.PREFIX_LOCALSERVE)) {
                url = LocalServerController.getInstance().getServerURL() + url.substring(TargetURLManager.PREFIX_LOCALSERVE.length());
            }
            if (!result.contains(url)) {
                result.add(url);
            }
        }
        return result;
    }

    public void addToHistory(IFile file, String url) {
        // Stored in encoded form, so later reads follow the current server or local server base.
        url = encodeURL(file, url);

        JSONArray log = loadHistoryFor(file);
        // Moves an existing entry to the front instead of duplicating it. Adding c to [a,b,c,d,e]
        // gives [c,a,b,d,e]. Adding f gives six entries, and the loop drops the one at index 5.
        log.remove(url);
        log.add(0, url);
        while (log.size() > MAX_HISTORY_LENGTH) {
            log.remove(MAX_HISTORY_LENGTH);
        }
        // A failed write is ignored and the old history stays as it was.
        try {
            file.setPersistentProperty(
                    new QualifiedName("com.privavik.eclipse.code.server.ui", URL_HISTORY), //$NON-NLS-1$
                    log.toJSONString());
        } catch (Exception e) {
        }
    }

    /**
     * A missing, empty, unparsable or non-array value gives an empty, mutable array.
     */
    private JSONArray loadHistoryFor(IFile file) {
        JSONArray log = new JSONArray();
        try {
            String val = file.getPersistentProperty(
                    new QualifiedName("com.privavik.eclipse.code.server.ui", URL_HISTORY)); //$NON-NLS-1$
            if (val != null && val.length() > 0) {
                log = (JSONArray) new JSONParser().parse(val);
            }
        } catch (Exception e) {
        }
        return log;
    }

    /**
     * @return Returns false if IPv6 is unavailable or can't be determined.
     */
    public boolean isIPv6InterfacesAvailable() {
        // Computed on the first call and reused afterwards; the cached value is never reset.
        if (isIPv6Available == null) {
            isIPv6Available = isIPv6Available();
        }
        return Boolean.parseBoolean(isIPv6Available);
    }

    /**
     * @return Returns false if IPv6 is unavailable or can't be determined.
     */
    private String isIPv6Available() {
        try {
            // Scans every address on every interface and stops at the first match.
            Enumeration<NetworkInterface> nif = NetworkInterface.getNetworkInterfaces();
            while (nif.hasMoreElements()) {
                Iterator<InterfaceAddress> nifaddrs = nif.nextElement().getInterfaceAddresses()
                        .iterator();
                while (nifaddrs.hasNext()) {
                    InetAddress ip = nifaddrs.next().getAddress();
                    // Only an IPv6 address that is also a loopback address counts as a match;
                    // non-loopback IPv6 addresses do not.
                    if (ip instanceof Inet6Address) {
                        if (ip.isLoopbackAddress()) {
                            return "true";
                        }
                    }
                }
            }
            // Reached when no interface has such an address; a SocketException also ends in
            // "false".
            return "false";
        } catch (SocketException e) {
            // NOOP
        }
        return "false";
    }
}
