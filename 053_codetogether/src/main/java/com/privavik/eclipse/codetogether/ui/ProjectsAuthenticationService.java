/*
 * Tracks the signed-in user for the plugin and calls the collaboration backend's project-team
 * endpoints over HTTP. A single instance, created during class initialization, listens to the
 * shared AuthenticationService. It decodes the user from the JWT payload of each new auth state
 * and passes authorized or unauthorized changes on to its own listeners. Backend host, port and
 * scheme are worked out once, statically, from the configured home URL. Every request builds a
 * fresh Apache HttpClient through setupProxies, which applies SSL, Eclipse proxy settings and
 * timeouts and returns the context to execute with. Team-token fetches retry on a worker pool,
 * validation retries inline on the caller's thread, and team lookup reschedules an Eclipse Job
 * with a growing backoff.
 */
package com.privavik.eclipse.codetogether.ui;

import com.codetogether.hq.IAuthListener;
import com.codetogether.hq.auth.AuthenticationService;
import com.codetogether.hq.eclipse.CodeInsightsCore;
import com.codetogether.hq.model.AuthDetails;
import com.codetogether.hq.model.AuthResult;
import com.codetogether.hq.model.UserInfo;
import com.codetogether.hq.system.SystemSetupService;
import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.comms.BackendConnection;
import com.privavik.eclipse.codetogether.comms.JsonUtil;
import com.privavik.eclipse.codetogether.comms.RpcWorkerPool;
import com.privavik.eclipse.codetogether.ui.teams.model.SaaSTeam;
import com.privavik.eclipse.codetogether.ui.teams.services.BackoffManager;
import com.privavik.eclipse.codetogether.utils.CodeTogetherURLService;
import com.privavik.eclipse.codetogether.utils.EncryptionUtil;
import com.privavik.eclipse.codetogether.utils.TeamSettings;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustStrategy;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.ProxyAuthenticationStrategy;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

public class ProjectsAuthenticationService
		implements IAuthenticationService, IAuthListener {

	public static final String SETTINGS_USERNAME = "username";

	private static final String WS_BASE_URL;
	private static String WS_HOSTNAME;
	private static String WS_PORT = "443";
	private static String WS_SCHEME = "https";

	static {
		// Starts from the codetogether.ws.base system property, or its default, and then replaces
		// it with the home URL from SystemSetupService; if that lookup throws, the property value
		// is kept.
		String baseURL = System.getProperty("codetogether.ws.base",
				"https://app.collab-service.example/");
		try {
			baseURL = SystemSetupService
					.forContext(CodeInsightsCore.GLOBAL_CONTEXT).getHomeUrl();
		} catch (java.lang.Exception e) {
			CodeTogetherCore.log(e);
		}
		// Normalised to a trailing slash so that relative paths can be appended to the base.
		if (!baseURL.endsWith("/")) {
			baseURL = baseURL + "/";
		}
		WS_BASE_URL = baseURL;
		String hostname = "app.collab-service.example";
		try {
			hostname = new URI(baseURL).getHost();

			int targetPort = new URI(baseURL).getPort();
			if (targetPort > 0) {
				WS_PORT = Integer.toString(targetPort);
			}
			String targetScheme = new URI(baseURL).getScheme();
			// The scheme is taken from the URL only for localhost; any other host keeps https even
			// when the URL says http.
			if ("localhost".equals(hostname) && targetScheme != null) {
				WS_SCHEME = targetScheme;
			}
		} catch (Exception e) {
		}

		WS_HOSTNAME = hostname;
	}

	/**
	 * Preference key under which setUserName stores the display name; init reads it as the second
	 * fallback for the name.
	 */
	private static final String PREF_USER_NAME = "codetogether.hostname";
	private static final String PREF_SYSTEM_ID = "codetogether.systemid";

	public static final String PREF_TRUST_ALL = "codetogether.trust.all.ssl";

	private static IEclipsePreferences preferences;

	static {
		preferences = InstanceScope.INSTANCE
				.getNode("com.privavik.eclipse.codetogether.ui");
	}

	/**
	 * Static initializers run in textual order, so preferences is already assigned when this
	 * constructor's init reads it; placing this field above the preferences block would make init
	 * see null.
	 */
	private static final ProjectsAuthenticationService instance = new ProjectsAuthenticationService();

	/**
	 * The long name for the httpclient context attribute for credentials
	 * provider.
	 *
	 */
	private static final String CREDS_PROVIDER = "http.auth.credentials-provider";

	/**
	 * Guarded by synchronizing on the set itself in addListener, removeListener and
	 * authStateChanged.
	 */
	private Set<IAuthenticationListener> authListeners = new HashSet<IAuthenticationListener>();
	/**
	 * Starts unauthorized, so the first authStateChanged call with any other result counts as a
	 * change.
	 */
	private AuthResult authenticationStatus = AuthResult.OFFLINE_NOT_AUTHORIZED;

	private UserInfo userInfo;

	private String systemID;

	private String userName;

	/**
	 * Private, so the static instance reached through getInstance is the only one.
	 */
	private ProjectsAuthenticationService() {
		init();
	}

	private void init() {
		AuthenticationService authService = AuthenticationService
				.forContext(CodeInsightsCore.GLOBAL_CONTEXT);
		// Registration makes later state changes arrive in authStateChanged; the details already
		// present are decoded directly below.
		authService.addAuthListener(this);

		extractUserInfo(authService.getAuthDetails());

		// The display name is resolved in this order: TeamSettings, then the preference, then the
		// name decoded from the token. A value found through a fallback is copied back into
		// TeamSettings, so the next start finds it first.
		userName = TeamSettings.getInstance().getSetting(SETTINGS_USERNAME,
				null);
		if (userName == null) {
			// fall back to preferences if settings are not found
			userName = preferences.get(PREF_USER_NAME, null);
			if (userName == null && userInfo != null) {
				userName = userInfo.name;
			}
			if (userName != null) {
				TeamSettings.getInstance().setSetting(SETTINGS_USERNAME,
						userName);
			}
		}
		// Resolved once per run and then served by getSystemID.
		systemID = loadSystemID();
	}

	public void authStateChanged(AuthResult authResult, AuthDetails authDetails) {
		// A repeated notification of the same result is ignored, so userInfo is refreshed only
		// when the result itself changes, not when only the details do.
		if (authenticationStatus == authResult) {
			return;
		}

		extractUserInfo(authDetails);

		authenticationStatus = authResult;
		// Online and offline authorized both count as signed in; every other result notifies
		// false. Listeners are called while the set's lock is held.
		if (AuthResult.OFFLINE_AUTHORIZED == authResult
				|| AuthResult.ONLINE_AUTHORIZED == authResult) {
			synchronized (authListeners) {
				for (IAuthenticationListener next : authListeners) {
					next.authenticationChanged(true);
				}
			}
		} else {
			synchronized (authListeners) {
				for (IAuthenticationListener next : authListeners) {
					next.authenticationChanged(false);
				}
			}
		}
	}

	/**
	 * The system ID is kept in .ctsystem under the user home as a Properties entry. A missing
	 * file, an unreadable file or a blank entry leads to a fresh UUID being generated and written.
	 */
	private String loadSystemID() {
		File userHome = CodeTogetherCore.getUserHome();
		File ctSystemIdFile = new File(userHome, ".ctsystem");
		if (ctSystemIdFile.exists()) {
			String systemId = loadSystemIdFromFile(ctSystemIdFile);
			if (systemId == null) {
				systemId = generateSystemId(ctSystemIdFile);
			}
			return systemId;
		} else {
			String systemId = generateSystemId(ctSystemIdFile);
			return systemId;
		}
	}

	/**
	 * The UUID is returned even if creating or writing the file fails, and then it lasts only for
	 * this run. An existing file is overwritten, replacing whatever it held.
	 */
	private String generateSystemId(File ctSystemIdFile) {
		String systemUUID = UUID.randomUUID().toString();
		try {
			ctSystemIdFile.createNewFile();
			try (OutputStream out = new FileOutputStream(ctSystemIdFile)) {
				Properties props = new Properties();
				props.setProperty(PREF_SYSTEM_ID, systemUUID);
				props.store(out, "CodeTogether");
			} catch (Exception e) {
				CodeTogetherCore.log(e);
			}
		} catch (Exception e) {
			CodeTogetherCore.log(e);
		}
		return systemUUID;
	}

	private String loadSystemIdFromFile(File ctSystemIdFile) {
		try (InputStream in = new FileInputStream(ctSystemIdFile)) {
			Properties props = new Properties();
			props.load(in);
			// A whitespace-only value counts as missing; a non-blank value is returned as stored,
			// without trimming.
			if (props.containsKey(PREF_SYSTEM_ID)
					&& !props.getProperty(PREF_SYSTEM_ID).trim().isEmpty()) {
				return props.getProperty(PREF_SYSTEM_ID);
			}
		} catch (Exception e) {
			CodeTogetherCore.log(e);
		}
		return null;
	}

	@Override
	public boolean isAuthenticated() {
		// Online and offline authorized both count as authenticated.
		if (!(AuthResult.ONLINE_AUTHORIZED == authenticationStatus
				|| AuthResult.OFFLINE_AUTHORIZED == authenticationStatus)) {
			return false;
		}
		return true;
	}

	@Override
	public String getToken() {
		// a token given as system property takes precedence
		if (System.getProperty("codetogether.intel.token") != null) {
			return System.getProperty("codetogether.intel.token");
		}
		Optional<String> token = AuthenticationService
				.forContext(CodeInsightsCore.GLOBAL_CONTEXT).getToken();
		// Returns null when neither the system property nor the service provides a token.
		return token.isPresent() ? token.get() : null;
	}

	public String getUserId() {
		return userInfo != null ? userInfo.id : null;
	}

	private void extractUserInfo(AuthDetails authDetails) {
		// Cleared first, so a parse failure below leaves userInfo null rather than holding the
		// previous user; getUserId and getEmail then return null.
		userInfo = null;

		if (authDetails.token != null) {
			String token = authDetails.token;

			try {
				// Takes the JWT payload, which is the segment between the first and second dot:
				// for a.b.c that is b. A token with fewer than two dots is skipped without
				// logging.
				int loc1 = token.indexOf('.');
				if (loc1 >= 0) {
					int loc2 = token.indexOf('.', loc1 + 1);
					if (loc2 >= 0) {
						String payload = token.substring(loc1+1, loc2);
						String txt = new String(
								Base64.getUrlDecoder().decode(payload),
								StandardCharsets.UTF_8);
						JsonObject obj = JsonUtil.fromJson(txt)
								.getAsJsonObject();
						// This payload nests its user as a JSON string in the data field, so that
						// string is parsed a second time. A missing data, user, id, name or email
						// throws and is logged.
						obj = JsonUtil.fromJson(obj.get("data").getAsString())
								.getAsJsonObject();
						obj = obj.get("user").getAsJsonObject();
						String id = obj.get("id").getAsString();
						String name = obj.get("name").getAsString();
						String email = obj.get("email").getAsString();
						userInfo = new UserInfo(id, name, email);
					}
				}
			} catch (Exception e) {
				CodeTogetherCore.log(e);
			}
		}
		else if (authDetails.saasToken != null) {
			// The saas token carries name and email at the top level of its payload and has no id,
			// so getUserId returns null for these users.
			String saasToken = authDetails.saasToken;

			try {
				int loc1 = saasToken.indexOf('.');
				if (loc1 >= 0) {
					int loc2 = saasToken.indexOf('.', loc1 + 1);
					if (loc2 >= 0) {
						String payload = saasToken.substring(loc1+1, loc2);
						String txt = new String(
								Base64.getUrlDecoder().decode(payload),
								StandardCharsets.UTF_8);
						JsonObject obj = JsonUtil.fromJson(txt)
								.getAsJsonObject();
						String name = obj.get("name").getAsString();
						String email = obj.get("email").getAsString();
						userInfo = new UserInfo(null, name, email);
					}
				}
			} catch (Exception e) {
				CodeTogetherCore.log(e);
			}
		}
	}

	@Override
	public String getEmail() {
		return userInfo != null ? userInfo.email : null;
	}

	@Override
	public String getUserName(String def) {
		// Host is treated as a placeholder and skipped for both the stored name and the token
		// name; def is returned when neither gives a real name.
		if (userName != null && !userName.isEmpty() && !"Host".equals(userName)) {
			return userName;
		}
		if (userInfo != null && userInfo.name.length() != 0
				&& !"Host".equals(userInfo.name)) {
			return userInfo.name;
		}
		return def;
	}

	@Override
	public void setUserName(String userName) {
		// Delegates with localEvent set to true.
		setUserName(userName, true);
	}

	@Override
	public void setUserName(String userName, boolean localEvent) {
		// Writes the name to the field, to TeamSettings (passing localEvent through) and to the
		// preference. A failed preference flush is ignored, and the value stays in memory.
		this.userName = userName;
		TeamSettings.getInstance().setSetting(SETTINGS_USERNAME, this.userName,
				localEvent);
		preferences.put(PREF_USER_NAME, userName);
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
		}
	}

	@Override
	public String getSystemID() {
		return systemID;
	}

	public static ProjectsAuthenticationService getInstance() {
		return instance;
	}

	private static class TrustAllStrategy implements TrustStrategy {
		public static final TrustAllStrategy INSTANCE = new TrustAllStrategy();
		@Override
		public boolean isTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			return true;
		}
	}

	/**
	 * Configures the given builder in place and returns the context that must be passed to
	 * execute. Callers therefore call this before clientBuilder.build() and use the returned
	 * context for the request.
	 */
	public static HttpClientContext setupProxies(
			HttpClientBuilder clientBuilder, URI uri) {
		// Trust-all is on if either the URL service flag or the codetogether.trust.all.ssl
		// preference is set.
		boolean trustAll = CodeTogetherURLService.isTrustAllCerts()
				|| preferences.getBoolean(PREF_TRUST_ALL, false);
		// With BouncyCastle available, a socket factory from BackendConnection is always
		// installed, with the trustAll flag passed in. Otherwise a factory is installed only when
		// trustAll is set, and its strategy accepts any chain; without trustAll the builder keeps
		// its default SSL handling.
		if (EncryptionUtil
				.getEncryptionAvailability() == EncryptionUtil.EncryptionAvailability.BOUNCYCASTLE) {
			try {
				SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(
						BackendConnection.createTrustingContext(trustAll));
				clientBuilder.setSSLSocketFactory(sslsf);
			} catch (Exception e) {
				CodeTogetherCore.log(e);
			}
		} else {
			if (trustAll) {
				try {
					SSLContextBuilder builder = new SSLContextBuilder();
					builder.loadTrustMaterial(null, TrustAllStrategy.INSTANCE);
					SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(
							builder.build());
					clientBuilder.setSSLSocketFactory(sslsf);
				} catch (Exception e) {
					CodeTogetherCore.log(e);
				}
			}
		}

		// A null result means no proxy is configured, and requests connect directly.
		IProxyData proxyData = CodeTogetherCore.getDefault()
				.getProxyData(uri);

		HttpClientContext httpClientContext = HttpClientContext.create();
		CredentialsProvider credentialsProvider = null;
		if (proxyData != null) {
			HttpHost httpClientProxy = new HttpHost(proxyData.getHost(),
					proxyData.getPort());
			clientBuilder.setProxy(httpClientProxy);

			// Credentials are registered only for the proxy's host and port, so they are offered
			// to the proxy and not to the target server.
			if (proxyData.getUserId() != null || proxyData.getPassword() != null) {
				credentialsProvider = new BasicCredentialsProvider();
				AuthScope proxyScope = new AuthScope(proxyData.getHost(),
						proxyData.getPort());
				UsernamePasswordCredentials proxyCredentials = new UsernamePasswordCredentials(
						proxyData.getUserId(), proxyData.getPassword());
				credentialsProvider.setCredentials(proxyScope, proxyCredentials);

				// check if this might be NTLM
				NTCredentials ntlmProxyCredentials = createNTLMCredentials(
						proxyData);
				if (ntlmProxyCredentials != null) {
					AuthScope ntlmProxyScope = new AuthScope(proxyData.getHost(),
							proxyData.getPort(), AuthScope.ANY_REALM, "ntlm");
					credentialsProvider.setCredentials(ntlmProxyScope,
							ntlmProxyCredentials);
				}
				// The returned context carries the provider, which is why callers must execute
				// with this context.
				httpClientContext.setAttribute(CREDS_PROVIDER, credentialsProvider);
				httpClientContext.setCredentialsProvider(credentialsProvider);
			}
		}

		RequestConfig.Builder requestConfigBuilder = RequestConfig.custom();
		// A 30-second connect timeout and a 12-second socket timeout apply to every request made
		// by clients built from this builder.
		requestConfigBuilder.setConnectTimeout(30000);
		requestConfigBuilder.setSocketTimeout(12000);

		RequestConfig configBuilder = requestConfigBuilder.build();
		clientBuilder.setDefaultRequestConfig(configBuilder);

		// The provider is also set as the builder default, so it applies even to requests executed
		// without the returned context.
		if (credentialsProvider != null) {
			clientBuilder.setDefaultCredentialsProvider(credentialsProvider);
			clientBuilder.setProxyAuthenticationStrategy(
					ProxyAuthenticationStrategy.INSTANCE);
		}

		return httpClientContext;
	}

	private static NTCredentials createNTLMCredentials(IProxyData p) {
		if (p == null) {
			return null;
		}
		String un = getNTLMUserName(p);
		String domain = getNTLMDomainName(p);
		if (un != null && domain != null) {
			String workstation = null;
			// The workstation stays null when the local host name cannot be resolved.
			try {
				workstation = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
				CodeTogetherCore.log(e);
			}
			NTCredentials result = new NTCredentials(un, p.getPassword(),
					workstation, domain);
			return result;
		}
		return null;
	}

	private static String getNTLMDomainName(IProxyData p) {
		String domainUsername = p.getUserId();
		if (domainUsername == null) {
			return null;
		}
		int slashloc = domainUsername.indexOf('\\');
		if (slashloc == -1) {
			return null;
		}
		return domainUsername.substring(0, slashloc);
	}

	/**
	 * Returns the part after the first backslash, so A\B\C gives B\C. It returns null when the id
	 * is null or has no backslash.
	 */
	private static String getNTLMUserName(IProxyData p) {
		String domainUsername = p.getUserId();
		if (domainUsername == null) {
			return null;
		}
		int slashloc = domainUsername.indexOf('\\');
		if (slashloc == -1) {
			return null;
		}
		return domainUsername.substring(slashloc+1);
	}

	public void addListener(IAuthenticationListener listener) {
		synchronized (authListeners) {
			authListeners.add(listener);
		}
	}

	public void removeListener(IAuthenticationListener listener) {
		synchronized (authListeners) {
			authListeners.remove(listener);
		}
	}

	/**
	 * Completes with null at once when not signed in. Otherwise up to four requests run on the RPC
	 * worker pool: one attempt plus three retries.
	 */
	public CompletableFuture<String> getTeamToken() {
		if (!isAuthenticated()) {
			return CompletableFuture.completedFuture(null);
		}

		CompletableFuture<String> result = new CompletableFuture<>();

		attemptTeamTokenRetrieval(result, 3);

		return result;
	}

	protected void attemptTeamTokenRetrieval(CompletableFuture<String> result,
			int retries) {
		// Each attempt is a separate pool task, and a retry queues a new task rather than looping.
		RpcWorkerPool.getInstance().add(() -> {

			URIBuilder builder = new URIBuilder();
			builder.setScheme(WS_SCHEME).setHost(WS_HOSTNAME)
					.setPath("/api/v1/projects/teams/token");
			// The port is set only when it differs from 443; otherwise the URI has no explicit
			// port and the scheme's default applies.
			if (WS_PORT != null && WS_PORT.length() > 0
					&& !"443".equals(WS_PORT)) {
				try {
					builder.setPort(Integer.parseInt(WS_PORT));
				} catch (Exception e) {
					// ignore setting in case of an invalid value
				}
			}

			HttpClientBuilder clientBuilder = HttpClientBuilder.create();
			CloseableHttpClient apacheHttpClient = null;

			try {
				try {
					HttpGet getMethod = new HttpGet(builder.build());
					HttpClientContext httpClientContext = setupProxies(
							clientBuilder, getMethod.getURI());

					// Built after setupProxies because that call configures the builder.
					apacheHttpClient = clientBuilder.build();

					getMethod.addHeader("Authorization",
							"Bearer " + getToken());
					// The ctgid header is added only when the service has one.
					AuthenticationService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).getCtgid()
						.ifPresent(ctgid -> getMethod.addHeader("ctgid", ctgid));

					HttpResponse response = apacheHttpClient.execute(getMethod,
							httpClientContext);

					int statusCode = response.getStatusLine().getStatusCode();

					// Only a 200 completes the future, with the raw response body as the token.
					// Other statuses and exceptions fall through to the retry check.
					if (statusCode == 200) {
						String teamToken = EntityUtils
								.toString(response.getEntity());
						result.complete(teamToken);
					}
				} finally {
					if (apacheHttpClient != null) {
						apacheHttpClient.close();
					}
				}
			} catch (Exception e) {
				CodeTogetherCore.log(e);
			}
			// The 10-second sleep blocks this pool worker before the next attempt is queued.
			// Traced from 3, attempts run with 3, 2, 1 and 0, and the attempt with 0 completes
			// with null if the future is still pending. After a success, complete(null) has no
			// effect.
			if (retries > 0 && !result.isDone()) {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					// ignore
				}
				attemptTeamTokenRetrieval(result, retries - 1);
			} else {
				result.complete(null);
			}
		});
	}

	/**
	 * Posts the token as a JSON body and returns true only on a 200. Any other status returns
	 * false at once without a retry. Only exceptions are retried, for up to three attempts, and
	 * the calling thread blocks throughout.
	 */
	public boolean validateTeamToken(String token) {
		if (!isAuthenticated()) {
			return false;
		}

		int retries = 0;
		while (retries < 3) {
			URIBuilder builder = new URIBuilder();
			builder.setScheme(WS_SCHEME).setHost(WS_HOSTNAME)
					.setPath("/api/v1/projects/teams/token/validate");
			if (WS_PORT != null && WS_PORT.length() > 0
					&& !"443".equals(WS_PORT)) {
				try {
					builder.setPort(Integer.parseInt(WS_PORT));
				} catch (Exception e) {
					// ignore setting in case of an invalid value
				}
			}

			HttpClientBuilder clientBuilder = HttpClientBuilder.create();
			CloseableHttpClient apacheHttpClient = null;
			try {
				try {
					HttpPost postMethod = new HttpPost(builder.build());
					HttpClientContext httpClientContext = setupProxies(
							clientBuilder, postMethod.getURI());

					apacheHttpClient = clientBuilder.build();

					postMethod.addHeader("Authorization",
							"Bearer " + getToken());
					AuthenticationService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).getCtgid()
						.ifPresent(ctgid -> postMethod.addHeader("ctgid", ctgid));
					HttpEntity requestEntity = new ByteArrayEntity(
							token.getBytes("UTF-8"),
							ContentType.APPLICATION_JSON);
					postMethod.setEntity(requestEntity);

					HttpResponse response = apacheHttpClient
							.execute(postMethod, httpClientContext);

					int statusCode = response.getStatusLine().getStatusCode();

					if (statusCode != 200) {
						return false;
					}
				} finally {
					if (apacheHttpClient != null) {
						apacheHttpClient.close();
					}
				}
				return true;
			} catch (Exception e) {
				CodeTogetherCore.log(e);
				// There is no wait after the first failure; 10-second waits follow the second and
				// third failures, the last one just before returning false.
				if (retries > 0) {
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e2) {
						// ignore
					}
				}
				retries++;
			}
		}
		return false;
	}

	/**
	 * Pairs the lookup job, which callers can cancel, with the future that receives the decoded
	 * teams.
	 */
	public static final class SaaSTeamsRequest {
		public Job lookupJob;
		public final CompletableFuture<List<SaaSTeam>> lookupFuture = new CompletableFuture<>();
	}

	/**
	 * An inner, non-static class, so each instance needs an enclosing service, as in
	 * getInstance().new RecheckAccessHandle().
	 */
	public class RecheckAccessHandle {
		public CompletableFuture<Void> recheckAccessFuture = new CompletableFuture<>();
		public boolean authenticated;
		public String user;
		public boolean teamAccess;
		@SuppressWarnings("unused")
		public List<String> expiredTeams = new ArrayList<>();
		@SuppressWarnings("unused")
		public List<String> teams = new ArrayList<>();
	}

	/**
	 * Returns at once; the job runs later and completes lookupFuture only after a successful 200
	 * that has not been cancelled.
	 */
	public SaaSTeamsRequest lookupTeams(RecheckAccessHandle recheckAccessHandle) {
		SaaSTeamsRequest request = new SaaSTeamsRequest();

		request.lookupJob = new Job("Verifying CodeTogether Connectivity") {

			@SuppressWarnings("resource")
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// A cancelled job ends without a request, leaving lookupFuture incomplete.
				if (monitor.isCanceled()) {
					return Status.OK_STATUS;
				}

				URIBuilder builder = new URIBuilder();
				builder.setScheme(WS_SCHEME).setHost(WS_HOSTNAME)
						.setPath("/api/v1/projects/teams");
				if (WS_PORT != null && WS_PORT.length() > 0
						&& !"443".equals(WS_PORT)) {
					try {
						builder.setPort(Integer.parseInt(WS_PORT));
					} catch (Exception e) {
						// ignore setting in case of an invalid value
					}
				}

				HttpClientBuilder clientBuilder = HttpClientBuilder.create();
				CloseableHttpClient apacheHttpClient = null;
				try {
					try {
						HttpGet getMethod = new HttpGet(builder.build());
						HttpClientContext httpClientContext = setupProxies(
								clientBuilder, getMethod.getURI());

						apacheHttpClient = clientBuilder.build();

						getMethod.addHeader("Authorization",
								"Bearer " + getToken());
						// Besides the auth headers used by the token calls, this request also
						// sends the plugin version.
						getMethod.addHeader("CTVersion",
								CodeTogetherCore.getPluginVersion());
						AuthenticationService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).getCtgid()
							.ifPresent(ctgid -> getMethod.addHeader("ctgid", ctgid));

						HttpResponse response = apacheHttpClient.execute(
								getMethod, httpClientContext);

						int statusCode = response.getStatusLine()
								.getStatusCode();

						if (statusCode == 200) {
							// success
							String jsonResponse = EntityUtils
									.toString(response.getEntity());

							JsonArray teamsJson = JsonUtil.fromJson(jsonResponse,
									JsonArray.class);
							ArrayList<SaaSTeam> teams = new ArrayList<SaaSTeam>();
							for (int i = 0; i < teamsJson.size(); i++) {
								JsonElement team = teamsJson.get(i);
								SaaSTeam decodedTeam = JsonUtil.fromJson(team,
										SaaSTeam.class);
								// When deserialization leaves passkey null, it is read from the
								// JSON field passKey, whose key has different casing. That field
								// must exist, or the exception below aborts the whole lookup.
								if (decodedTeam != null
										&& decodedTeam.passkey == null) {
									decodedTeam.passkey = team.getAsJsonObject()
											.get("passKey").getAsString();
								}
								teams.add(decodedTeam);
							}
							// After cancellation the parsed teams are dropped and the future is
							// left incomplete.
							if (!monitor.isCanceled()) {
								request.lookupFuture.complete(teams);
							}
							return Status.OK_STATUS;
						}
					} finally {
						if (apacheHttpClient != null) {
							apacheHttpClient.close();
						}
					}
				} catch (Exception e) {
					// Failures are logged only when network tracing is on.
					if (CodeTogetherCore.isNetworkTracing()) {
						CodeTogetherCore.log(e);
					}
				}
				// A non-200 or a failure raises the shared backoff, and the job reschedules itself
				// with the new delay. It keeps retrying until a success or a cancellation.
				BackoffManager.triggerBackoff();
				if (!monitor.isCanceled()) {
					schedule(BackoffManager.getCurrentBackoff());
				}
				return Status.OK_STATUS;
			}
		};
		// Marked as a system job.
		request.lookupJob.setSystem(true);
		// Even the first run waits for the current backoff delay.
		request.lookupJob.schedule(BackoffManager.getCurrentBackoff());
		return request;
	}
}
