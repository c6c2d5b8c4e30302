/*
 * Works out the network addresses the plugin talks to: the team WebSocket URL, SSO page URLs, and
 * a management-service base URL. getTeamsURL waits on getManagementServiceBaseURL and then posts
 * the team ids to that service, or builds the socket URL straight from the collaboration URL when
 * no management URL is known. The management URL is fetched once by a looping background worker on
 * RpcWorkerPool and cached in the static managementURL future. The static fields are shared
 * process-wide: lookupManagementServiceURL and reset are synchronized on the class, and reset
 * abandons the running worker before starting a new one. The static initializer reads the
 * installed feature's trust-all flag before any method runs.
 */
package com.privavik.eclipse.codetogether.utils;

import com.codetogether.hq.auth.AuthenticationService;
import com.codetogether.hq.eclipse.CodeInsightsCore;
import com.codetogether.hq.system.SystemSetupService;
import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.comms.JsonUtil;
import com.privavik.eclipse.codetogether.comms.RpcWorkerPool;
import com.privavik.eclipse.codetogether.ui.ProjectsAuthenticationService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.util.Comparator;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;

public class CodeTogetherURLService {
	public static final String PREF_BACKEND_URL = "codetogether.backend.url";
	/**
	 * Set only by readOnPremise during class initialization, so it never changes after the class
	 * has loaded.
	 */
	private static boolean trustAllCerts = false;
	/**
	 * Future shared by every caller of getManagementServiceBaseURL until reset replaces it; it
	 * stays pending while the worker keeps retrying.
	 */
	private static CompletableFuture<String> managementURL = null;
	/**
	 * Run flag of the current lookup worker; while it is non-null, lookupManagementServiceURL
	 * starts no second worker.
	 */
	private static AtomicBoolean lookingUpManagementServiceURL;

	static {
		try {
			// A failure here is only logged, so trustAllCerts keeps its default of false and class
			// loading still succeeds.
			readOnPremise();
		} catch (Throwable t) {
			CodeTogetherCore.log(t);
		}
	}
	
	public static Optional<String> getCollabUrl() {
		return SystemSetupService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).getCollabUrl();
	}

	public static CompletableFuture<URI> getTeamsURL(Set<String> teamIds) {
		return getTeamsURL(teamIds, false);
	}
	
	public static CompletableFuture<URI> getTeamsURL(Set<String> teamIds, boolean info) {
		CompletableFuture<URI> result = new CompletableFuture<>();
		// A null locator means no management URL was found, so the collaboration URL alone is
		// used. If that is also absent, new URI(locator) below throws, the error is logged and the
		// result completes with null.
		getManagementServiceBaseURL().thenAcceptAsync((String locator) -> {
			Optional<String> collabUrl = getCollabUrl();
			if (locator == null && collabUrl.isPresent()) {
				try {
					URI codetogetherURL = new URI(collabUrl.get());
					URI wsURL = new URI(
							"https".equals(codetogetherURL.getScheme()) ? "wss" : "ws", null, 
							codetogetherURL.getHost(), codetogetherURL.getPort(), "/teams", null, null);
					result.complete(wsURL);
				} catch (Exception e) {
					CodeTogetherCore.log(e);
					result.complete(null);
				}
				return;
			}
			
			CloseableHttpClient apacheHttpClient = null;
			try {
				HttpClientBuilder clientBuilder = HttpClientBuilder.create();
				HttpClientContext httpClientContext = ProjectsAuthenticationService.setupProxies(clientBuilder, new URI(locator));
				
				apacheHttpClient = clientBuilder.build();
				
				try {
					HttpPost postMethod = new HttpPost(locator + "/ct/session/v1/team/connection");
					
					//Prepare the JSON payload
					JsonObject payload = new JsonObject();
					JsonArray teams = new JsonArray();
					teamIds.forEach(teams::add);
					payload.add("teams", teams);
					payload.addProperty("info", info);
					
					// Signed-in users send their token plus the system id; anonymous clients send
					// only the system id under the CTAnon scheme.
					if( ProjectsAuthenticationService.getInstance().isAuthenticated() ) {
						postMethod.addHeader( "Authorization", "Bearer " + ProjectsAuthenticationService.getInstance().getToken() );
						postMethod.addHeader( "ctsystemid", ProjectsAuthenticationService.getInstance().getSystemID() );
					} else {
						postMethod.addHeader( "Authorization", "CTAnon " + ProjectsAuthenticationService.getInstance().getSystemID() );
					}
					AuthenticationService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).getCtgid().ifPresent(ctgid -> {
						postMethod.addHeader( "ctgid", ctgid );
					});
					
					postMethod.addHeader("Content-type", "application/json");
					postMethod.setEntity(new StringEntity(JsonUtil.toJson(payload)));
					
					@SuppressWarnings("deprecation")
					HttpResponse response = apacheHttpClient.execute(postMethod, httpClientContext);
					int statusCode = response.getStatusLine().getStatusCode();
					if (statusCode == 200) {
						String jsonResponse = EntityUtils.toString(response.getEntity());
						JsonObject responseObject = JsonUtil.fromJson(jsonResponse, JsonObject.class);
						
						String responsePort = String.valueOf(responseObject.get("port").getAsInt());
						boolean secure = false;
						if( responseObject.has("secure") ) {
							secure = responseObject.get("secure").getAsBoolean();
						} else {
							secure = "443".equals(responsePort);
						}
						URI wsURL = new URI(secure ? "wss" : "ws", null,
								responseObject.get("host").getAsString(), 
								responseObject.get("port").getAsInt(), "/teams", null, null);
						result.complete(wsURL);
					} else {
						result.complete(null);
					}
				} catch (Exception e) {
					// Completing here and rethrowing lets the outer catch log the error; its
					// second complete call has no effect on an already completed future.
					result.complete(null);
					throw e;
				}
			} catch (Exception e) {
				CodeTogetherCore.log("Error obtaining ws url for teams", e);
				result.complete(null);
			} finally {
				if (apacheHttpClient != null) {
					try {
						apacheHttpClient.close();
					} catch (Exception e) {
						// ignore
					}
				}
			}
		});
		return result;
	}
	
	/**
	 * Turns a team socket URL back into a web URL on the same host and port: wss maps to https and
	 * anything else to http.
	 */
	public static URI getTeamsSSOURL(String path, String queryParams, URI webSocketURL) {
		try {
			URI wsURL = new URI(
					"wss".equals(webSocketURL.getScheme())?"https":"http", null, 
					webSocketURL.getHost(), 
					webSocketURL.getPort(), path, queryParams, null);
			return wsURL;
		} catch (Exception e) {
			Exceptions.sneakyThrow(e);
			return null;
		}		
	}
	
	public static boolean isTrustAllCerts() {
		return trustAllCerts;
	}
	
	public static CompletableFuture<String> getManagementServiceBaseURL() {
		// The system property bypasses both the cache and the network lookup, and it is read again
		// on every call.
		if( System.getProperty("com.privavik.codetogether.ws.host") != null ) {
			return CompletableFuture.completedFuture(System.getProperty("com.privavik.codetogether.ws.host"));
		}

		if (managementURL!=null) {
			return managementURL;
		}
		
		// Starts the worker, which assigns managementURL synchronously before it returns, so the
		// field returned next is non-null.
		lookupManagementServiceURL();
		return managementURL;
	}
	
	/** A cloud deployment: the setup is SaaS and no private backend URL is set. */
	public static boolean isCodeTogetherSaaSDeployment() {
		return SystemSetupService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).isSaaS() && !isPrivateURL();
	}

	/** An on-premises (private edge) server. */
	public static boolean isPrivateEdgeServer() {
		return SystemSetupService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).isOnPremises();
	}

	/** The collaboration server's URL, else the home URL. */
	public static String getURL() {
		return getCollabUrl().orElseGet(() -> SystemSetupService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).getHomeUrl());
	}

	public static boolean isPrivateURL() {
		// True when the private-backend flag is exactly "true" or when any codetogether.url value
		// is set.
		if( "true".equals(System.getProperty("codetogether.private.backend.url")) ||
				System.getProperty("codetogether.url")!=null) {
			return true;
		}
		return false;
	}
	
	public static String getOrigin() {
		// Yields only the host part, without scheme or port, or null when no collaboration URL is
		// configured.
		return getCollabUrl().map(collabUrl -> URI.create(collabUrl).getHost()).orElse(null);
	}

	private static void readOnPremise() {
		// Uses the p2 profile of the running installation; when no self profile exists, the
		// default of false is kept.
		IProvisioningAgent agent = (IProvisioningAgent) CodeTogetherCore.getService(IProvisioningAgent.SERVICE_NAME);
		IProfileRegistry registry = (IProfileRegistry) agent.getService(IProfileRegistry.SERVICE_NAME);
		IProfile profile = registry.getProfile(IProfileRegistry.SELF);
		if (profile==null) {
			return;
		}
		IQueryResult<IInstallableUnit> query = profile.query(QueryUtil.createIUQuery("com.codetogether.hq.eclipse.client.feature.feature.group"), new NullProgressMonitor());
		if (query!=null && !query.isEmpty()) {
			// The comparator is reversed, so first() is the highest installable unit, which is the
			// newest version when several versions are installed.
			SortedSet<IInstallableUnit> units = new TreeSet<IInstallableUnit>(new Comparator<IInstallableUnit>() {
				@Override
				public int compare(IInstallableUnit o1, IInstallableUnit o2) {
					return o2.compareTo(o1);
				}
			});
			units.addAll(query.toSet());
			IInstallableUnit unit = units.first();
			String property = unit.getProperty("onpremises-trust-all");
			// Only the exact string "true" turns trust-all on; any other value leaves it false.
			if (property!=null && property.length()!=0) {
				if ("true".equals(property)) {
					trustAllCerts = true;
				}
			}
		}
	}
	
	public static synchronized void reset() {
		// Nothing is cached yet, so no worker has to be stopped or restarted.
		if (managementURL==null) {
			return;
		}
		if (lookingUpManagementServiceURL!=null) {
			// Clearing the old flag stops the old worker at its next loop check and makes its
			// pending response a no-op in lookupManagementURL.
			lookingUpManagementServiceURL.set(false);
			lookingUpManagementServiceURL = null;
		}
		managementURL = null;
		
		lookupManagementServiceURL();
	}
	
	private static synchronized void lookupManagementServiceURL() {
		if (lookingUpManagementServiceURL!=null) {
			return;
		}
		
		final AtomicBoolean running = new AtomicBoolean(true);
		lookingUpManagementServiceURL = running;
		managementURL = new CompletableFuture<>();
		RpcWorkerPool.getInstance().add(() -> {
			// The delay is doubled before each sleep, so the waits run 2000, 4000, 8000, 16000,
			// 32000 and 64000 ms, then stay at 64000. With no collaboration URL the delay drops
			// back so the next wait is 2000 ms. After a success the worker still sleeps once
			// before the while check ends the loop.
			int progressiveBackoff = 1000;
			while (running.get()) {
				try {
					Optional<String> collabUrl = getCollabUrl();
					if (collabUrl.isPresent()) {
						lookupManagementURL(running, collabUrl.get(), managementURL);
					} else {
						progressiveBackoff = 1000;
					}
				} catch(Exception e) {
					CodeTogetherCore.debug(e.toString());
				}
				try {
					// keep doubling the wait until it passes 60 seconds
					if (progressiveBackoff < (60 * 1000)) {
						progressiveBackoff *= 2;
					}
					Thread.sleep(progressiveBackoff);
				} catch (Exception e) {
					//ignore
				}
			}
		});
	}
	
	public static CompletableFuture<String> getInviteManagementURL(String inviteURL) {
		Optional<String> collabUrl = getCollabUrl();
		if (!collabUrl.isPresent()) {
			return CompletableFuture.completedFuture(null);
		}
		if (inviteURL.startsWith(collabUrl.get())) {
			return getManagementServiceBaseURL();
		}
		
		CompletableFuture<String> result = new CompletableFuture<>();
		RpcWorkerPool.getInstance().add(() -> {
			try {
				int loc = inviteURL.indexOf('/', "https://".length()+1);
				String baseURL = inviteURL.substring(0,loc);
				// A null running flag makes this a single attempt, so a non-200 reply completes
				// the result with null instead of leaving it pending.
				lookupManagementURL(null, baseURL, result);
			} catch (Exception e) {
				CodeTogetherCore.log(e);
				result.complete(null);
			}
		});
		return result;
	}

	protected static void lookupManagementURL(
			final AtomicBoolean running, 
			String baseUrl, 
			CompletableFuture<String> future) throws IOException,
			ClientProtocolException {
		HttpClientBuilder clientBuilder = HttpClientBuilder.create();
		CloseableHttpClient apacheHttpClient = null;
		try {
			HttpGet getMethod = new HttpGet(baseUrl + "/ct-url");
			AuthenticationService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).getCtgid().ifPresent(ctgid -> {
				getMethod.addHeader( "ctgid", ctgid );
			});
			HttpClientContext httpClientContext = ProjectsAuthenticationService.setupProxies(clientBuilder, getMethod.getURI());
			
			apacheHttpClient = clientBuilder.build();
			
			@SuppressWarnings("deprecation")
			HttpResponse response = apacheHttpClient.execute(getMethod, httpClientContext);
			int statusCode = response.getStatusLine().getStatusCode();
			// A response that arrives after the worker has been stopped is dropped without
			// completing the future.
			if( running!=null && !running.get() ) {
				return;
			}
			if (statusCode == 200) {
				String jsonResponse = EntityUtils.toString(response.getEntity());
				JsonObject responseObject = JsonUtil.fromJson(jsonResponse, JsonObject.class);
				if (responseObject.has("url")) {
					String url = responseObject.get("url").getAsString();
					if( url.endsWith("/") ) {
						url = url.substring(0, url.length()-1);
					}
					future.complete(url);
					if (running!=null) {
						running.set(false);
					}
				} else {
					future.complete(null);
					if (running!=null) {
						running.set(false);
					}
				}
			} else if (running==null) {
				future.complete(null);
			}
		} finally {
			if (apacheHttpClient != null) {
				apacheHttpClient.close();
			}
		}
	}
}
