/*
 * Describes a preview target as either a URL or a raw HTML string, and decides whether it can be
 * shown ("targetable") from the URL's suffix, the status of an optional code server, or a live
 * check of the host and port. Factory methods fill the fields, and the flag methods later raise
 * targetability or set scope and fallback. checkNetworkAvailability parses the URL, resolves
 * whether the host is local through a background Job that it waits on for at most two seconds, and
 * for local hosts tests whether the port is free. Host-port keys that pass without a local port
 * test go into a static synchronized set shared by every instance. equals and hashCode use the
 * type, the targetable flag and either the HTML or the full URL.
 */
package com.privavik.eclipse.server.ui.editor.preview;

import com.privavik.eclipse.code.server.ICodeServer;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class TargetURL  {
   private static final String IP_127_0_0_1 = "127.0.0.1";
   private static final String LOCALHOST = "localhost";

   public enum ProvidedScope {
      NOTPROVIDED,
      FILE,
      FOLDER,
      PROJECT
   }

	public enum TargetType {
		URL,
		HTML,
	};
	
	private TargetType type;
	private boolean targetable;
	private boolean potentiallyTargetable;
	private boolean fallback;
	private String html;
	private String fullURL;
	private String withoutQuery;
	private TargetURL nonTargetable;
	private ProvidedScope providedScope = ProvidedScope.NOTPROVIDED;
	private ICodeServer server;
	private IFile file;

	/**
	 * Shared across instances and threads: once a "host-port" key is in here,
	 * checkNetworkAvailability returns at once and keeps both flags true.
	 */
	private static final Set<String> workingHosts = Collections.synchronizedSet(new HashSet<String>());

	private TargetURL() {
	}
	
	/**
	 * potentiallyTargetable comes from the suffix rules, and the server flag selects the wider
	 * list. targetable also requires a given server to be STARTED, while no server counts as
	 * ready.
	 */
	public static TargetURL newURL(IFile file, ICodeServer server, String url) {
		TargetURL u = new TargetURL();
		u.type = TargetType.URL;
		u.file = file;
		u.fullURL = url;
      int loc = url.lastIndexOf('?');
      u.withoutQuery = loc > 0?url.substring(0, loc):url;
      u.withoutQuery = u.withoutQuery.toLowerCase();
		u.potentiallyTargetable = u.calculateTargetable(server != null);
		u.targetable = u.potentiallyTargetable && (server == null || server.getServerStatus() == ICodeServer.CodeServerStatus.STARTED);
		u.server = server;
		return u;
	}

	/**
	 * Skips the suffix rules: the caller's flag becomes both targetable and potentiallyTargetable,
	 * and no server is kept.
	 */
	public static TargetURL newURL(IFile file, boolean targetable, String url) {
      TargetURL u = new TargetURL();
      u.type = TargetType.URL;
      u.file = file;
      u.fullURL = url;
      int loc = url.lastIndexOf('?');
      u.withoutQuery = loc > 0?url.substring(0, loc):url;
      u.withoutQuery = u.withoutQuery.toLowerCase();
      u.potentiallyTargetable = targetable;
      u.targetable = targetable;
      u.server = null;
      return u;
	}

	
	public static TargetURL emptyHTML(IFile file, boolean targetable) {  
		return newHTML(file, targetable, "<html><body></body></html>");
	}
	
	/**
	 * HTML targets keep no file, URL or server, so getFile and getURL return null and
	 * potentiallyTargetable stays false.
	 */
	public static TargetURL newHTML(IFile file, boolean targetable, String html) {
		TargetURL u = new TargetURL();
		u.type = TargetType.HTML;
		u.html = html;
		u.targetable = targetable;
		return u;
	}
 	
   public IFile getFile() {
      return file;
   }
   
	public boolean calculateTargetable(boolean hasServer) {
		// HTML content has no path to test, so it is never targetable by suffix.
		if (type == TargetType.HTML) {
			return false;
		}
	   return calculateTargetable(withoutQuery, hasServer);
	}

	/**
	 * Expects an already lowercased path. With a server, server-side extensions and a trailing "/"
	 * also count, so "page.php" is true only with a server, while ".md" is accepted either way.
	 */
	public static boolean calculateTargetable(String lowercaseFilename, boolean hasServer) {
	   if(hasServer) {
		   return endsWith(lowercaseFilename, ".htm", ".php", ".py", ".html", ".md", "/", ".xhtml", ".jsp");
	   } else {
		   // must end on an HTML file
		   return endsWith(lowercaseFilename, ".htm", ".html", ".md", ".xhtml");
	   }
	}

   /**
    * Case-sensitive; returns true on the first matching suffix and false when none are given.
    */
   public static boolean endsWith(String text, String... suffix) {
      for (String next : suffix) {
         if(text.endsWith(next)) {
            return true;
         }
      }
      return false;
   }

   public boolean isPotentiallyTargetable() {
		return potentiallyTargetable;
	}
	
	public boolean isTargetable() {
		return targetable;
	}
	
	public TargetType getType() {
		return type;
	}

	public String getHTML() {
		return html;
	}

	public String getURL() {
		return fullURL;
	}
	
	public ICodeServer getServer() {
		return server;
	}
	
   /**
    * Tests the lowercased, query-free URL, so callers must pass lowercase suffixes; HTML targets
    * always give false.
    */
   public boolean urlEndsWith(String... suffix) {
      if (type == TargetType.HTML) {
         return false;
      }
      for (String next : suffix) {
         if(withoutQuery.endsWith(next)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Same rules as urlEndsWith, applied to prefixes.
    */
   public boolean urlStartsWith(String... prefix) {
      if (type == TargetType.HTML) {
         return false;
      }
      for (String next : prefix) {
         if(withoutQuery.startsWith(next)) {
            return true;
         }
      }
      return false;
   }

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof TargetURL)) {
			return false;
		}
		TargetURL o = (TargetURL) obj;
		// The same URL with a different targetable flag is a different target, and URL targets
		// compare fullURL, query included, not withoutQuery.
		if (type != o.getType()) {
			return false;
		}
		if (targetable != o.targetable) {
		   return false;
		}
		if (type == TargetType.HTML) {
			return o.html.equals(html);
		}
		return o.fullURL.equals(fullURL);
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals, so equal targets produce equal hashes.
		String key = type == TargetType.HTML ? html : fullURL;
		int h = type == null ? 0 : type.hashCode();
		h = 31 * h + (targetable ? 1 : 0);
		h = 31 * h + (key == null ? 0 : key.hashCode());
		return h;
	}
	
	/** 
	 * Generates same URL, but flagged as non-targetable.
	 * 
	 * @return Same target but non-targetable
	 */
	public TargetURL nonTargetable() {
		// A target that is already non-targetable is returned as is; otherwise the copy is built
		// once and cached, so repeated calls return the same instance. The copy shares server,
		// file and scope but not the fallback flag.
		if (!targetable) {
			return this;
		}
		if (nonTargetable != null) {
			return nonTargetable;
		}
		TargetURL u = new TargetURL();
		u.type = type;
		u.html = html;
		u.fullURL = fullURL;
      u.withoutQuery = withoutQuery;
		u.targetable = false;
		u.potentiallyTargetable = potentiallyTargetable;
		u.server = server;
      u.file = file;
      u.providedScope = providedScope;
		nonTargetable = u;
		return u;
	}

	public void flagAsFallback() {
	   this.fallback = true;
	}
	
	public boolean isFallback() {
	   return fallback;
	}
	
   public ProvidedScope getProvidedScope() {
      return providedScope;
   }

	public void flagAsProvided(ProvidedScope scope) {
      this.providedScope = scope;
	}
	
	public void flagAsPotentiallyTargetable() {
	   this.potentiallyTargetable = true;
      // Reads the server status at call time; with no server the target becomes targetable.
      this.targetable = server == null || server.getServerStatus() == ICodeServer.CodeServerStatus.STARTED;
	}
	
	public void flagAsTargetable() {
      this.potentiallyTargetable = true;
	   this.targetable = true;
	}
	
	public void checkNetworkAvailability() {
      potentiallyTargetable = true;
      targetable = true;
		String hostKey = null;
		try {
			URL testURL = new URL(fullURL);
			String host = testURL.getHost();
			// A URL without an explicit port uses the scheme default, e.g. 80 for http.
			int port = testURL.getPort() != -1 ? testURL.getPort() : testURL.getDefaultPort();
			hostKey = host + "-" + port;
			if (workingHosts.contains(hostKey)) {
				return;
			}
			// Local hosts always return here without caching, so each later call repeats the port
			// test.
			if (doesNameMapToLocalSystem(host) && port > 0) {
				// a free local port means nothing is listening there
				if (checkPortAvailable(port)) {
				   targetable = false;
				}
				return;
			}
		} catch (Exception e) {
		}
		// Only non-local hosts, or hosts with a non-positive port, reach this point with a key.
		if(hostKey != null && targetable) {
			workingHosts.add(hostKey);
		}
	}

	/**
	 * Returns true only if the port can be bound on all interfaces and also on IPv6 loopback "::1"
	 * when the manager reports IPv6 interfaces. Any bind failure yields false, which means the
	 * port is occupied or cannot be bound. Each socket is closed right after it binds.
	 */
	public boolean checkPortAvailable(int port) throws Exception {
      try {
         if (TargetURLManager.getInstance().isIPv6InterfacesAvailable()) {
            ServerSocket socket = new ServerSocket(port, 256, InetAddress.getByName("::1"));
            socket.close();
         }
   		ServerSocket socket = new ServerSocket(port);
   		socket.close();
   		return true;
		} catch (Exception e) {
		}
      return false;
	}

	public static boolean doesNameMapToLocalSystem(final String host) {
		// Exact, case-sensitive shortcut that needs no name lookup.
		if (host.equals(LOCALHOST) || host.equals(IP_127_0_0_1)) {
			return true;
		}
		// The one-element array lets the anonymous Job hand back its result; it stays false if the
		// job fails or has not finished.
		final boolean[] local = new boolean[1];
		Job job = new Job("Resolve Host") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
				   local[0] = isOtherLocalName(host);
				} catch (Exception e) {
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
		try {
			// Waits at most 2000 ms, because name resolution can block. A lookup that has not
			// finished by then counts as non-local.
			job.join(2000, new NullProgressMonitor());
		} catch (Exception e) {
		}
		return local[0];
	}

	/**
	 * Resolves the host to all its addresses and checks them against three sources in order: the
	 * local host address, every address of every network interface, and all addresses of the local
	 * canonical host name. It throws if the host cannot be resolved, and the calling Job catches
	 * that.
	 */
	private static boolean isOtherLocalName(String host) throws Exception {
		Set<InetAddress> matchingNames = new HashSet<InetAddress>(Arrays.asList(InetAddress.getAllByName(host)));
		InetAddress localhost = null;
		try {
			localhost = InetAddress.getLocalHost();
			if (matchingNames.contains(localhost)) {
				return true;
			}
		} catch (UnknownHostException uhe) {
		}
		try {
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			if (networkInterfaces != null) {
				for (Enumeration<NetworkInterface> interfaces = networkInterfaces; interfaces.hasMoreElements();) {
					NetworkInterface intf = interfaces.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
							.hasMoreElements();) {
						if (matchingNames.contains(enumIpAddr.nextElement())) {
							return true;
						}
					}
				}
			}
		} catch (SocketException se) {
		}
		try {
			if (null != localhost) {
				InetAddress[] allMyIps = InetAddress.getAllByName(localhost.getCanonicalHostName());
				// The canonical-name addresses are compared only when there are more than one of
				// them.
				if (allMyIps != null && allMyIps.length > 1) {
					for (int i = 0; i < allMyIps.length; i++) {
						if (matchingNames.contains(allMyIps[i])) {
							return true;
						}
					}
				}
				return false;
			}
		} catch (UnknownHostException uhe) {
		}
		return false;
	}

}
