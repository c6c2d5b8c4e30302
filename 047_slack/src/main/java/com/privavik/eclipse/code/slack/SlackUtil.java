/*
 * Static helper behind sharing code snippets through Slack: it keeps the Slack token, session id
 * and per-project favourite channels in Eclipse instance preferences and talks to Slack's web API
 * over HTTP. init must run first because it loads the preference nodes and cached token that
 * almost every other method reads. Every remote call builds a fresh client from getHttpClient,
 * which follows the Eclipse proxy settings, and applies setupRequest's timeouts before executing.
 * validateToken fills the team and user fields, which registration and cleanName then read. Sent
 * snippets carry a footer with a short path code that getMatchingFile later recomputes to find the
 * same workspace file.
 */
package com.privavik.eclipse.code.slack;

import com.privavik.eclipse.webclipse.slack.SlackChannelImpl;
import com.privavik.eclipse.webclipse.slack.SlackProxyData;
import com.privavik.eclipse.code.slack.monitor.SlackUsageMetricsProvider;
import com.privavik.eclipse.core.util.Base64;
import com.privavik.eclipse.code.core.common.PrivavikProduct;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;
import org.apache.http.message.BasicNameValuePair;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

@SuppressWarnings("restriction")
public final class SlackUtil {

	/**
	 * Cached Slack token, loaded in init and replaced by saveDefaultTokens; each Slack request
	 * sends it as the "token" form field.
	 */
	private static String token;
	/**
	 * Instance-scope preference node for this plugin; null until init runs, so the preference
	 * methods depend on init having been called.
	 */
	private static IEclipsePreferences preferences;
	/**
	 * Current web socket client, set and cleared through setSession and clearSessionInstance.
	 */
	private static SlackWebSocketClient session;

	// remote endpoints
	private static final String FILE_UPLOAD_URL = "https://slack.com/api/files.upload";
	private static final String TOKEN_VALIDATION_URL = "https://slack.com/api/auth.test";
	private static final String CHANNELS_LIST_URL = "https://slack.com/api/channels.list";
	private static final String GROUPS_LIST_URL = "https://slack.com/api/groups.list";
	private static final String USERS_LIST_URL = "https://slack.com/api/users.list";
	private static final String IM_LIST_URL = "https://slack.com/api/im.list";
	private static final String MPIM_LIST_URL = "https://slack.com/api/mpim.list";
	private static final String REGISTER_URL = "https://sharing.example/register/";
	/**
	 * Package-visible template whose {0} placeholder takes the connection id.
	 */
	static final String WS_SERVER_URL = "wss://sharing.example/?connection_id={0}";

	// preference keys
	private static final String SESSION = "privavik.session";
	/**
	 * Preference key holding the Slack token; the other keys below live on the same node except
	 * favourite channels, which form a child node.
	 */
	private static final String TOKEN = "slack.token";
	private static final String DISPLAY_CONFIRMATION = "display.confirmation";
	private static final String DISPLAY_WIZARD_PREF = "display.wizard";
	private static final String FAVORITE_CHANNELS = "favorite.projects";

	// channel types
	public static final String PRIVATE_CHANNEL = "[PRIVATE CHANNELS]";
	/**
	 * These four labels are the values stored in the channels map, telling which Slack list each
	 * entry came from.
	 */
	public static final String PUBLIC_CHANNEL = "[PUBLIC CHANNELS]";
	public static final String DIRECT_MESSAGE = "[DIRECT MESSAGES]";
	public static final String MULTI_DIRECT_MESSAGE = "[MULTIDMS]";

	/**
	 * Makes init idempotent; once set, later init calls return without reloading preferences.
	 */
	private static boolean started = false;
	/**
	 * Limits the SOCKS warning in getProxy to one log entry per session instead of one per
	 * request.
	 */
	private static boolean socksWarningLogged = false;

	// locate all the preferences for the project
	private static Preferences favoriteChannelsPref;
	/**
	 * Set only by notifyAuthenticated and never reset in this class.
	 */
	private static boolean isAuthenticated = false;
	/**
	 * Cache of channels mapped to one of the channel type labels; created and emptied by
	 * getChannels, which the populate methods rely on before they put into it.
	 */
	private static Map<SlackChannelImpl, String> channels;
	/**
	 * Cache of users built by populateIMChannels and completed by populateUsersFromSlack.
	 */
	private static Collection<SlackUserImpl> users;
	/**
	 * Filled from the auth.test reply in validateToken; userId and teamId gate registration and
	 * userName is filtered out by cleanName.
	 */
	private static String teamName, userName, userId, teamId;
	/**
	 * Registration id, loaded from preferences in init and replaced after a successful
	 * registration.
	 */
	private static String sessionId;

	public static void init() {
		if (started)
			return;
		// Loads the plugin's preference node; an empty string stands for no token, which is what
		// the metrics call reports as unspecified.
		preferences = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.slack");
		token = preferences.get(TOKEN, "");
		SlackUsageMetricsProvider.tokenSpecified(token != null && !token.isEmpty());
		favoriteChannelsPref = preferences.node(FAVORITE_CHANNELS);
		sessionId = preferences.get(SESSION, "");
		started = true;
	}
	
	/**
	 * Sets 30 second limits for socket reads, connecting and leasing a pooled connection, so no
	 * Slack call can hang longer than that at any one stage.
	 */
	public static void setupRequest(HttpRequestBase request) {
		RequestConfig.Builder requestConfig = RequestConfig.custom();
		requestConfig.setSocketTimeout(30000).setConnectTimeout(30000).setConnectionRequestTimeout(30000);
		request.setConfig(requestConfig.build());
	}

	/**
	 * Finds the Eclipse proxy for slack.com and maps it to SlackProxyData, returning null for a
	 * direct connection; an entry is used only if it has a type, a host and a non-zero port.
	 */
	public static SlackProxyData getProxy() {
		IProxyService proxyService = getProxyService();
		if (proxyService != null) {
			try {
				IProxyData[] proxyData = proxyService.select(new URI("https://slack.com"));
				// Some setups define a proxy only for http, so an empty https answer is retried
				// with the http scheme.
				if (proxyData == null || proxyData.length == 0) // try regular http: URL if no data for https
					proxyData = proxyService.select(new URI("http://slack.com"));
				if (proxyData != null) {
					for (IProxyData pData : proxyData) {
						if (pData.getType() != null && pData.getHost() != null && pData.getPort() != 0) {
							// SOCKS entries are skipped with a one-time warning; if no other entry
							// qualifies the method ends with null, meaning direct connection.
							if (IProxyData.SOCKS_PROXY_TYPE == pData.getType()) {
								if (!socksWarningLogged) {
									Activator
											.getDefault()
											.getLog()
											.log(
													new Status(
															IStatus.WARNING,
															"com.privavik.eclipse.code.slack",
															"Eclipse Code Sharing doesn't support SOCKS proxies, falling back to direct connection." +
															" Want SOCKS support, ping us at http://feedback.example/forums/suggestions"));
									socksWarningLogged = true;
								}
							} else {
								// The first usable non-SOCKS entry wins and is always reported as
								// an HTTP proxy, together with its credentials.
								SlackProxyData data = new SlackProxyData();
								data.setType(Proxy.Type.HTTP);
								data.setHost(pData.getHost());
								data.setPort(pData.getPort());
								data.setUsername(pData.getUserId());
								data.setPassword(pData.getPassword());
								return data;
							}
						}
					}
				}
			} catch (Exception e) {
				// Any failure in proxy lookup is logged as a warning and the caller gets null, so
				// requests still go out directly.
				Activator
					.getDefault()
					.getLog()
					.log(
						new Status(IStatus.WARNING, "com.privavik.eclipse.code.slack",
								"Unable to detect proxy settings automatically", e));
			}
		}
		return null;
	}

	private static IProxyService getProxyService() {
		return Activator.getDefault().getService(
				IProxyService.class);
	}

	public static String getToken() {
		return token;
	}

	/**
	 * Returns the cached channel map, rebuilding it when reload is true or the map is empty;
	 * public channels are loaded before private groups into the same map.
	 */
	public static Map<SlackChannelImpl,String> getChannels(boolean reload) {
		if (channels == null || reload)
			channels = new HashMap<SlackChannelImpl,String>();
		// A failed load leaves the map empty, so the next call tries Slack again rather than
		// caching the failure.
		if (channels.isEmpty()) {
			populateChannelsFromSlack();
			populateGroupsFromSlack();
		}		
		return channels;
	}	
	
	/**
	 * Adds the private groups from groups.list to the channels map; any error, including a non-200
	 * reply, is logged and leaves the entries gathered so far.
	 */
	private static void populateGroupsFromSlack() {
		HttpPost postMethod = new HttpPost(GROUPS_LIST_URL);
		List <NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("token", token));
		HttpClient client = SlackUtil.getHttpClient();
		try {
			postMethod.setEntity(new UrlEncodedFormEntity(postParameters));
            SlackUtil.setupRequest(postMethod);			
			HttpResponse response = client.execute(postMethod);
			if (response.getStatusLine().getStatusCode() == 200) {
				JSONObject json = (JSONObject) new JSONParser().parse(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				if (json.containsKey("groups")) {
					JSONArray channelsArray = (JSONArray) json.get("groups");
					for (int i = 0; i < channelsArray.size(); i++) {
						JSONObject nextObject = (JSONObject) channelsArray.get(i);
						String id = (String) nextObject.get("id");
						String name = (String) nextObject.get("name");
						String channelType = PRIVATE_CHANNEL;
						// Multi-person conversations are listed as groups whose names start with
						// mpdm; e.g. "mpdm-alice--bob--me-1" is cut to "alice--bob--me", becomes
						// "alice,bob,me", cleanName drops the current user to give "alice,bob",
						// and with three members the label becomes "[2]alice,bob".
						if (name.startsWith("mpdm")) {
							name = name.substring(name.indexOf("mpdm-") + "mpdm-".length(), name.lastIndexOf("-"));
							name = name.replaceAll("--", ",");
							channelType = MULTI_DIRECT_MESSAGE;
							name = cleanName(name);
							JSONArray members = (JSONArray) nextObject.get("members");
							name = "[" + (members.size() - 1) + "]" + name;
						}
                        // Topic and purpose are passed on as their raw JSON text, not just the
                        // string values inside.
                        SlackChannelImpl nextGroup = new SlackChannelImpl(id, name, ((JSONObject) nextObject.get("topic")).toJSONString(), ((JSONObject) nextObject.get("purpose")).toJSONString(), false);
                        channels.put(nextGroup, channelType);
					}
				}
			} else {
				throw new IOException("Unexpected error getting the list of channels, received response [" + response.getStatusLine() + "]");
			}
		} catch (Exception e) {
			String error = "Unable to get the incoming snippet information from Slack using configured network settings";
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.privavik.eclipse.code.slack", error , e));
		} finally {
			// Release current connection to the connection pool once you are done
			postMethod.releaseConnection();
			closeClient(client);
		}
	}	
	
	/**
	 * Adds public channels from channels.list, keeping only those the user is a member of and
	 * prefixing each name with "#".
	 */
	public static void populateChannelsFromSlack() {
		HttpPost postMethod = new HttpPost(CHANNELS_LIST_URL);
		List <NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("token", token));
		HttpClient client = SlackUtil.getHttpClient();
		try {
			postMethod.setEntity(new UrlEncodedFormEntity(postParameters));
			SlackUtil.setupRequest(postMethod);
			HttpResponse response = client.execute(postMethod);
			if (response.getStatusLine().getStatusCode() == 200) {
				JSONObject json = (JSONObject) new JSONParser().parse(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				if (json.containsKey("channels")) {
					JSONArray channelsArray = (JSONArray) json.get("channels");
					for (int i = 0; i<channelsArray.size(); i++) {
						JSONObject nextObject = (JSONObject) channelsArray.get(i);
						// The cast assumes is_member is present and boolean; a missing value fails
						// the whole load, which the catch below logs.
						if ((boolean) nextObject.get("is_member")) {
	                        SlackChannelImpl nextChannel = new SlackChannelImpl((String) nextObject.get("id"), "#"
	                                + (String) nextObject.get("name"), ((JSONObject) nextObject.get("topic")).toJSONString(),
	                                ((JSONObject) nextObject.get("purpose")).toJSONString(),
	                                "false".equals(nextObject.get("is_channel")));
	                        channels.put(nextChannel, PUBLIC_CHANNEL);
						}
					} 
				}
			} else {
				throw new IOException("Unexpected error getting the list of channels, received response [" + response.getStatusLine() + "]");
			}
		} catch (Exception e) {
			String error = "Unable to get the incoming snippet information from Slack using configured network settings";
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.privavik.eclipse.code.slack", error , e));
		} finally {
			// Release current connection to the connection pool once you are done
			postMethod.releaseConnection();
			closeClient(client);
		}
	}
	
	/**
	 * Returns the cached users, rebuilding on reload or when empty; IM channels must be read
	 * before users.list because user names are only attached to users already created from the IM
	 * list.
	 */
	public static Collection<SlackUserImpl> getUsers(boolean reload) {
		if (users == null || reload)
			users = new LinkedList<SlackUserImpl>();
		if (users.isEmpty()) {
			populateIMChannels();
			populateUsersFromSlack();
		}
		return users;
	}
	
	public static void populateUsersFromSlack() {
		HttpPost postMethod = new HttpPost(USERS_LIST_URL);
		List <NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("token", token));
		HttpClient client = getHttpClient();
		try {
			postMethod.setEntity(new UrlEncodedFormEntity(postParameters));
			SlackUtil.setupRequest(postMethod);
			HttpResponse response = client.execute(postMethod);
			if (response.getStatusLine().getStatusCode() == 200) {
				JSONObject json = (JSONObject) new JSONParser().parse(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				if (json.containsKey("members")) {
					JSONArray usersArray = (JSONArray) json.get("members");
					for (int i=0; i<usersArray.size(); i++ ) {
						JSONObject nextObject = (JSONObject) usersArray.get(i);
						// Skips deleted accounts, then looks up the user created from an IM entry
						// with the same id and gives it an "@"-prefixed name; members without an
						// IM entry are ignored.
						if (!(boolean)nextObject.get("deleted")) {
							String userId = (String) nextObject.get("id");
							String userName = (String) nextObject.get("name");
							for (SlackUserImpl nextUser : users) {
								if (nextUser.getUserId().equals(userId)) {
									nextUser.setUserName("@" + userName);
									break;
								}
							}
						}
					}
				}
			} else {
				throw new IOException("Unexpected error getting the list of users, received response [" + response.getStatusLine() + "]");
			}
		} catch (Exception e) {
			String error = "Unable to get the incoming snippet information from Slack using configured network settings";
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.privavik.eclipse.code.slack", error , e));
		} finally {
			// Release current connection to the connection pool once you are done
			postMethod.releaseConnection();
			closeClient(client);
		}
	}
	
	/**
	 * Creates one SlackUserImpl per direct message channel whose user still exists, from the IM's
	 * user field and channel id; the result is appended to users, which must already exist.
	 */
	public static void populateIMChannels() {
		HttpPost postMethod = new HttpPost(IM_LIST_URL);
		List <NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("token", token));
		HttpClient client = SlackUtil.getHttpClient();
		
		try {
			postMethod.setEntity(new UrlEncodedFormEntity(postParameters));
			SlackUtil.setupRequest(postMethod);
			HttpResponse response = client.execute(postMethod);
			if (response.getStatusLine().getStatusCode() == 200) {
				JSONObject json = (JSONObject) new JSONParser().parse(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				if (json.containsKey("ims")) {
					JSONArray imsArray = (JSONArray) json.get("ims");
					for (int i=0; i<imsArray.size(); i++) {
						JSONObject nextObject = (JSONObject) imsArray.get(i);
						// Entries for deleted users are dropped so no share target points to a
						// removed account.
						if (!(boolean)nextObject.get("is_user_deleted")) {
							String id = (String) nextObject.get("id");
							String userName = (String) nextObject.get("user");
							SlackUserImpl user = new SlackUserImpl(userName, id);
							users.add(user);
						}
					}
				}
			} else {
				throw new IOException("Unexpected error getting the list of IM channels, received response [" + response.getStatusLine() + "]");
			}
		} catch (Exception e) {
			String error = "Unable to get the incoming snippet information from Slack using configured network settings";
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.privavik.eclipse.code.slack", error , e));
		} finally {
			// Release current connection to the connection pool once you are done
			postMethod.releaseConnection();
			closeClient(client);
		}
	}
	
	/**
	 * Reads mpim.list and adds each non-archived conversation to the channels map with an empty
	 * type label and no topic or purpose; the map must already exist.
	 */
	public static void populateMPIMChannels() {
		HttpPost postMethod = new HttpPost(MPIM_LIST_URL);
		List <NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("token", token));
		HttpClient client = SlackUtil.getHttpClient();
		
		try {
			postMethod.setEntity(new UrlEncodedFormEntity(postParameters));
			SlackUtil.setupRequest(postMethod);
			HttpResponse response = client.execute(postMethod);
			if (response.getStatusLine().getStatusCode() == 200) {
				JSONObject json = (JSONObject) new JSONParser().parse(new InputStreamReader(response.getEntity().getContent(),"UTF-8"));
				if (json.containsKey("groups")) {
					JSONArray imsArray = (JSONArray) json.get("groups");
					for (int i = 0; i < imsArray.size(); i++) {
						JSONObject nextObject = (JSONObject) imsArray.get(i);
						if (!(boolean) nextObject.get("is_archived")) {
							String id = (String) nextObject.get("id");
							String name = (String) nextObject.get("name");
							// Same name reduction as for groups, e.g. "mpdm-alice--bob-1" becomes
							// "alice,bob", but without removing the current user or adding a
							// member count.
							name = name.substring(name.indexOf("mpdm-")
									+ "mpdm-".length(), name.lastIndexOf("-"));
							name = name.replaceAll("--", ",");
							SlackChannelImpl nextGroup = new SlackChannelImpl(
									id, name, null, null, false);
							channels.put(nextGroup, "");
						}
					}
				}
			} else {
				throw new IOException(
						"Unexpected error getting the list of IM channels, received response ["
								+ response.getStatusLine() + "]");
			}
		} catch (Exception e) {
			String error = "Unable to get the incoming snippet information from Slack using configured network settings";
			Activator
					.getDefault()
					.getLog()
					.log(new Status(IStatus.ERROR, "com.privavik.eclipse.code.slack", error, e));
		} finally {
			// Release current connection to the connection pool once you are
			// done
			postMethod.releaseConnection();
			closeClient(client);
		}
	}	
	
	
	// channels persistence management
	public static String getLatestSelected(String project) {
		// Returns the channel saved for a project, or an empty string when none was stored.
		return favoriteChannelsPref.get(project, "");
	}
	
	public static void setLatestSelected(String latestSelected, String project) {
		// Written to the child node without an immediate flush; it reaches disk when this node or
		// its parent is flushed.
		favoriteChannelsPref.put(project, latestSelected);
	}

    /**
     * Uploads the snippet text as a Slack file to the given comma-joined targets; the map must
     * hold sourceFile, filename, lines and text. Failures come back as an error status instead of
     * being thrown.
     */
    public static IStatus sendFile(HashMap<String, String> messageToSend, String selectedTargets, String comment) throws UnsupportedEncodingException {
		HttpPost postMethod = new HttpPost(FILE_UPLOAD_URL);
		String source = messageToSend.get("sourceFile");
		String fileName = messageToSend.get("filename");
		String lines = messageToSend.get("lines");
		String text = messageToSend.get("text");
		// The path code is computed from the unmodified source path, so it must stay before the
		// slash replacement to match what getMatchingFile computes later.
		text = insertFinalLine(text, fileName, extractLines(lines), getCodeFor(source));
		// Only the uploaded filename gets underscores in place of slashes, e.g. "proj/src/A.java"
		// becomes "proj_src_A.java".
		source = source.replace("/", "_");
		List <NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("token", token));
		postParameters.add(new BasicNameValuePair("content", text));
        postParameters.add(new BasicNameValuePair("channels", selectedTargets));
        postParameters.add(new BasicNameValuePair("filename", source));
        postParameters.add(new BasicNameValuePair("title", fileName + lines));
		if (comment != null && !comment.isEmpty()) {
			postParameters.add(new BasicNameValuePair("initial_comment", comment)); 
		}
		String lowerCaseFileName = fileName.toLowerCase();
		// TypeScript files are uploaded with the javascript file type.
		if (lowerCaseFileName.endsWith(".ts") || lowerCaseFileName.endsWith(".tsx")) {
			postParameters.add(new BasicNameValuePair("filetype", "javascript")); 
		}
		HttpClient client = getHttpClient();
		try {
			// Explicit UTF-8 here keeps non-ASCII snippet text intact in the form body.
			postMethod.setEntity(new UrlEncodedFormEntity(postParameters,"UTF-8"));
			SlackUtil.setupRequest(postMethod);
			HttpResponse response = client.execute(postMethod);
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException("Unexpected response code uploading code [" + response.getStatusLine() + "]");
			}
		} catch (Exception e) {
			String error = "We were unable to send the snippet to Slack using configured network settings";
			return new Status(IStatus.ERROR, "com.privavik.eclipse.code.slack", error , e);
		} finally {
			// Release current connection to the connection pool once you are done
			postMethod.releaseConnection();
			closeClient(client);
		}
		
		// Counted only after a 200 reply; any failure has already returned from the catch.
		SlackUsageMetricsProvider.snippetShared();
		
		return Status.OK_STATUS;
	}

	private static String extractLines(String lines) {
		// first attempt - extract line selection
		// selection marker is 'lines xxx-xxxx'
		Pattern pattern = Pattern.compile("lines\\s\\d+-\\d+"); //$NON-NLS-1$		
		Matcher matcher = pattern.matcher(lines);
		int from = -1;
		int to = -1;
		if (matcher.find()) {
			String match = matcher.group(0);
			// Takes what follows "lines ", e.g. "12-40", and splits it at the last dash into from
			// 12 and to 40.
			String linesRange = match.substring(match.lastIndexOf("lines ") + "lines ".length());
			from = Integer.parseInt(linesRange.substring(0, linesRange.lastIndexOf("-")));
			to = Integer.parseInt(linesRange.substring(linesRange.lastIndexOf("-") + 1));
		} else { // single line
			pattern = Pattern.compile("line\\s\\d+"); //$NON-NLS-1$		
			matcher = pattern.matcher(lines);
			if (matcher.find()) {
				String match = matcher.group(0);
				String line = match.substring(match.lastIndexOf("line ") + "line ".length());
				from = to = Integer.parseInt(line);
			}
		}
		if (from == to)
			return String.valueOf(from);
		return new StringBuffer().append(from).append("-").append(to).toString();
	}
	

	/**
	 * Builds a new client on each call; callers release it with closeClient. With a proxy, the
	 * request is routed through it and automatic retries are turned off.
	 */
	public static HttpClient getHttpClient() {
		HttpClient client = null;
		SlackProxyData proxy = getProxy();
		if (proxy != null) {
			HttpClientBuilder builder = HttpClientBuilder.create();
			builder = HttpClientBuilder.create();
            builder.setRoutePlanner(new DefaultProxyRoutePlanner(new HttpHost(proxy.getHost(), proxy.getPort())));
            builder.setRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
            // Proxy credentials are registered only when both user name and password are present,
            // scoped to the proxy's host and port.
            if (proxy.getUsername() != null && proxy.getPassword() != null) {
                CredentialsProvider credsProvider = new BasicCredentialsProvider();
                credsProvider.setCredentials(new AuthScope(proxy.getHost(), proxy.getPort()), 
                                             new UsernamePasswordCredentials(proxy.getUsername(), proxy.getPassword()));

                builder.setDefaultCredentialsProvider(credsProvider);
            }
            client = builder.build();			
		} else {
			client = HttpClientBuilder.create().build();
		}
		return client;
	}

	/**
	 * Closing errors are ignored because the request has already finished or failed by the time
	 * this runs from the finally blocks.
	 */
	private static void closeClient(HttpClient client) {
		if (client instanceof CloseableHttpClient) {
			try {
				((CloseableHttpClient) client).close();
			} catch (IOException ignore) {
			}
		}
	}
	
	/**
	 * Appends a footer after a blank line, using a comment marker fitting the file type so the
	 * snippet remains valid code. E.g. for "A.java" with lines "3-9" it adds "// Shared via
	 * @<product>. To open this file type:" then "// /code-open A.java 3-9 <code>".
	 */
	private static String insertFinalLine(String text, String fileName, String lines, String fileCode) {
		StringBuffer sb = new StringBuffer(text);
		sb.append("\n\n");
		String openComment = "";
		String lowerCaseFileName = fileName.toLowerCase(); 
		if (lowerCaseFileName.endsWith(".java") || lowerCaseFileName.endsWith(".js") || lowerCaseFileName.endsWith(".ts") || lowerCaseFileName.endsWith(".tsx")) {
			openComment = "// ";
		} else if (lowerCaseFileName.endsWith(".htm") || lowerCaseFileName.endsWith(".html") || lowerCaseFileName.endsWith(".xml") || lowerCaseFileName.endsWith(".css")) {
			openComment = "<!-- ";
		} else if (lowerCaseFileName.endsWith(".jsp")) {
			openComment = "<%-- ";			
		} else if (lowerCaseFileName.endsWith(".asp")) {
			openComment = "' ";			
		} else {
			// Any extension not matched above gets "#" as the comment marker.
			openComment = "# ";
		}
		sb.append(openComment);
		sb.append("Shared via @");
		// The product name in the footer depends on which product is currently running.
		if (PrivavikProduct.MYECLIPSE.equals(PrivavikProduct.getCurrentProduct()))
			sb.append("MyEclipse. ");
		else
			sb.append("CodeMix. ");
		sb.append("To open this file type:\n");
		sb.append(openComment);
		sb.append("/code-open ");
		sb.append(fileName).append(" ").append(lines).append(" ").append(fileCode);
		// HTML-style and JSP comments need a closing marker; line-comment styles do not.
		if (lowerCaseFileName.endsWith(".htm") || lowerCaseFileName.endsWith(".html") || lowerCaseFileName.endsWith(".xml") || lowerCaseFileName.endsWith(".css")) {
			sb.append(" -->");
		}  else if (lowerCaseFileName.endsWith(".jsp")) {
			sb.append(" --%>");
		}	
		return sb.toString();
	}

	public static String getTeamName() {
		return teamName;
	}

	public static String getUserName() {
		return userName;
	}

	/**
	 * Updates the cached token, reports whether one is set, and flushes so it survives a restart;
	 * flush failures are ignored.
	 */
	public static void saveDefaultTokens(String token) {
		SlackUtil.token = token;
		SlackUsageMetricsProvider.tokenSpecified(SlackUtil.token != null && !SlackUtil.token.isEmpty());
		preferences.put(TOKEN, token);
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
		}
	}

	public static IStatus storeConfirmationPreference(boolean showConfirmation) {
		// Stored as "true" or "false"; showConfirmation treats anything other than an explicit
		// "false" as true.
		preferences.put(DISPLAY_CONFIRMATION, String.valueOf(showConfirmation));
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
		}		
		return Status.OK_STATUS;
	}

	public static IStatus storeChannels(String channel, String project) {
		// Same child node as setLatestSelected, so getLatestSelected returns this value; no flush
		// is done here.
		favoriteChannelsPref.put(project, channel);
		return Status.OK_STATUS;
	}

	public static IStatus validateToken() {
		return validateToken(token);	
	}

	/**
	 * Calls auth.test for the token with up to three tries, one second apart, when the call
	 * throws; a Slack "error" field ends it at once with an error status.
	 */
	public static IStatus validateToken(String token) {
		if (token != null && !token.isEmpty()) {
			int retries = 3;
			boolean success = false;
			while (!success && retries > 0) {
				HttpPost postMethod = new HttpPost(TOKEN_VALIDATION_URL);
				List <NameValuePair> postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("token",token));
				HttpClient client = getHttpClient();
				try {
					postMethod.setEntity(new UrlEncodedFormEntity(postParameters));
                    SlackUtil.setupRequest(postMethod);
					HttpResponse response = client.execute(postMethod);
					if (response.getStatusLine().getStatusCode() == 200) {
						JSONObject json = (JSONObject) new JSONParser().parse(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
						if (json.containsKey("error")) {
							if ("invalid_auth".equals(json.get("error"))) {
								return new Status(IStatus.ERROR, "com.privavik.eclipse.code.slack", "Could not connect to slack: Invalid token provided");
							} else {
								String error = "Could not connect to Slack, received error [" + json.get("error") + "]";
								return new Status(IStatus.ERROR, "com.privavik.eclipse.code.slack", error);
							}
						} 
						if (json.containsKey("team")) {
							teamName = (String) json.get("team");
						}				
						if (json.containsKey("user")) {
							userName = (String) json.get("user");
						}				
						if (json.containsKey("user_id")) {
							userId = (String) json.get("user_id");
						}		
						if (json.containsKey("team_id")) {
							teamId = (String) json.get("team_id");
						}		
						// Success needs both user and team ids of at least five characters, the
						// same check attemtToRegisterAtPrivavik applies before registering.
						success = userId != null && userId.length() >= 5 && teamId != null && teamId.length() >= 5;
					} else {
						throw new IOException("Unexpected error validating token, received [" + response.getStatusLine() + "]");
					}
				} catch (Exception e) {
					String error = "Could not connect to Slack via configured network settings";
					Status status = new Status(IStatus.ERROR, "com.privavik.eclipse.code.slack", error , e);
					// An exception uses up one try; after the third the last error status is
					// returned.
					retries--;
					if (retries > 0) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException ignore) {
						}
					} else {
						return status;
					}
				} finally {
					// Release current connection to the connection pool once you are done
					postMethod.releaseConnection();
					closeClient(client);
				}
			}
			return Status.OK_STATUS;
		} else {
			return new Status(IStatus.ERROR, "com.privavik.eclipse.code.slack", "Slack token is null or empty");
		}
	}

	public static boolean showConfirmation() {
		// An unset key yields the empty default, so confirmations show until the user stores
		// false.
		String shouldShow = preferences.get(DISPLAY_CONFIRMATION, "");
		if (shouldShow == null || shouldShow.isEmpty() || "true".equals(shouldShow))
			return true;
		else
			return false;
	}

	public static void setShouldShowWizard(boolean shouldShow) {
		preferences.put(DISPLAY_WIZARD_PREF, String.valueOf(shouldShow));
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
		}		
	}

    /**
     * do not display wizard anymore
     */
    public static boolean shouldShowWizard() {
    	// Returns false whatever setShouldShowWizard has stored.
    	return false;
	}

	public static void clearPreferredChannels() {
		try {
			// Removes every saved project-to-channel entry; a store failure is logged, not thrown.
			favoriteChannelsPref.clear();
		} catch (BackingStoreException e) {
			Activator
					.getDefault()
					.getLog()
					.log(
							new Status(IStatus.ERROR, "com.privavik.eclipse.code.slack",
									"Can not clear favorite channels preferences",e));
		}
	}

	/**
	 * Synchronized so the token save and the flag change happen together with respect to other
	 * synchronized calls.
	 */
	public static synchronized void notifyAuthenticated(String token) {
		saveDefaultTokens(token);
		isAuthenticated = true;
	}

	public static boolean isAuthenticated() {
		return isAuthenticated;
	}

	/**
	 * Derives a short code from the path's hashCode: its four bytes in big-endian order are
	 * Base64-encoded and the padding "=" removed, so equal paths always give equal codes.
	 */
	private static String getCodeFor(String source) {
		int h = source.hashCode();
		byte[] bytes=new byte[4];
		bytes[0]=(byte)((h>>24)&0xFF);
		bytes[1]=(byte)((h>>16)&0xFF);
		bytes[2]=(byte)((h>>8)&0xFF);
		bytes[3]=(byte)(h&0xFF);
		String hash = Base64.encodeToString(bytes, false);
		hash = hash.replaceAll("=", "");
		return hash;
	}
	
	public static synchronized void connectToWebSocket() {
		// Connection is done by a scheduled job, so this returns before the socket is open.
		new ConnectToWebSocketJob().schedule();
	}
	
	/**
	 * Registers with up to four attempts: one at the start and three retries one second apart,
	 * returning the first OK status or the last failure.
	 */
	public static synchronized IStatus registerAtPrivavik() {
		int retries = 3;
		while (true) {
			IStatus status = attemtToRegisterAtPrivavik();
			if (status.isOK() || retries == 0)
				return status;
			retries--;
			try { Thread.sleep(1000); } catch (InterruptedException ignore) { }
		}	
	}

	/**
	 * Posts the Slack user and team ids to the register endpoint; both must be at least five
	 * characters, so validateToken has to run first to set them.
	 */
	private static synchronized IStatus attemtToRegisterAtPrivavik() {
		HttpPost postMethod = new HttpPost(REGISTER_URL);
		List <NameValuePair> postParameters = new ArrayList<NameValuePair>();
		if (userId != null && userId.length() >= 5 && teamId != null && teamId.length() >= 5) {
			postParameters.add(new BasicNameValuePair("user_id", userId));
			postParameters.add(new BasicNameValuePair("team_id", teamId));
			postParameters.add(new BasicNameValuePair("token", "coderlife"));
		} else {
			return new Status(IStatus.ERROR, "com.privavik.eclipse.code.slack", "Not valid Slack information found");
		}
		HttpClient client = SlackUtil.getHttpClient();
		try {
			postMethod.setEntity(new UrlEncodedFormEntity(postParameters));
			SlackUtil.setupRequest(postMethod);			
			HttpResponse response = client.execute(postMethod);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				JSONObject json = (JSONObject) new JSONParser().parse(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				if (json.containsKey("status") && "ok".equalsIgnoreCase((String)json.get("status"))) {
					// A returned id shorter than six characters is rejected; that is the same
					// length hasSessionId needs. An OK reply without an id leaves the stored
					// session unchanged and still returns OK.
					if (json.containsKey("id")) {
						sessionId = (String) json.get("id");
						if (sessionId.length() >= 6) {
							storeSessionId(sessionId);
						} else {
							return new Status(IStatus.ERROR, "com.privavik.eclipse.code.slack", 
									"Could not register at ExampleCorp correctly, bad session ID was returned: " + sessionId);
						}
					}	
				} else {
					String error = "Could not register at ExampleCorp";
					return new Status(IStatus.ERROR, "com.privavik.eclipse.code.slack", error);
				}
			} else {
				return new Status(IStatus.ERROR, "com.privavik.eclipse.code.slack", 
						"Unfortunately the connection could not be established to enable full Eclipse Code Sharing functionality at this time." + 
						"  The connection failed with status code [" + statusCode + "]. Try again later.");
			}
		}  catch (ConnectException e) {
			String error = "Could not connect to " + REGISTER_URL + ", please try again later";
			return new Status(IStatus.ERROR, "com.privavik.eclipse.code.slack", error , e);
		} catch (Exception e) {
			String error = "Could not connect to " + REGISTER_URL + " via configured network settings";
			return new Status(IStatus.ERROR, "com.privavik.eclipse.code.slack", error , e);
		} finally {
			// Release current connection to the connection pool once you are done
			postMethod.releaseConnection();
			closeClient(client);
		}
		return Status.OK_STATUS;
	}
	
	public static void storeSessionId(String sessionId) {
		preferences.put(SESSION, sessionId);
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
		}
	}

	public static String getSessionId() {
		return sessionId;
	}

	public static synchronized void setSession(SlackWebSocketClient wsSession) {
		session = wsSession;
	}
	
	public static SlackWebSocketClient getSession() {
		return session;
	}

    /**
     * Reads the "text" field from a JSON command message; returns null if the field is absent or
     * the message does not parse, logging the parse error.
     */
    public static String getFileInfo(String msg) {
        String fileInfo = null;
        try {
            JSONObject json = (JSONObject) new JSONParser().parse(msg);
            if (json.containsKey("text")) {
                fileInfo = (String) json.get("text");
            }
        } catch (ParseException e) {
			Activator.getDefault().log(new Status(IStatus.ERROR, "com.privavik.eclipse.code.slack", "Could not get the file information from the slack command parameters", e));
        }
        return fileInfo;
    }
    
    /**
     * Same as getFileInfo but for "response_url"; null means there is nowhere to reply.
     */
    public static String getResponseUrl(String msg) {
        String responseUrl = null;
        try {
            JSONObject json = (JSONObject) new JSONParser().parse(msg);
            if (json.containsKey("response_url")) {
                responseUrl = (String) json.get("response_url");
            }
        } catch (ParseException e) {
            Activator.getDefault().log(new Status(IStatus.ERROR, "com.privavik.eclipse.code.slack", "Could not get the file information from the slack command parameters", e));
        }
        return responseUrl;
    }
	
	/**
	 * Walks the whole workspace for files whose name matches ignoring case; with no code the first
	 * candidate found is returned, otherwise the one whose path code matches.
	 */
	public static IFile getMatchingFile(String fileName, final String code) {
		if (fileName == null || fileName.isEmpty()) {
			return null;
		}
		final Set<IFile> candidates = new HashSet<IFile>();
		try {
			final IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
			workspaceRoot.accept(new IResourceProxyVisitor() {
				public boolean visit(IResourceProxy proxy) throws CoreException {
					if (IResource.FILE == proxy.getType() && proxy.getName().equalsIgnoreCase(fileName)) {
						candidates.add((IFile) proxy.requestResource());
					}
					return true;
				}
			}, IResource.NONE);
		} catch (CoreException ce) {
			Activator.getDefault().log(ce);
		}
		for (IFile nextFile : candidates) {
			if (code == null) {
				return nextFile;
			} else {
				String path = nextFile.getFullPath().toString();
				// Drops the leading "/" of the full path, e.g. "/proj/src/A.java" is hashed as
				// "proj/src/A.java", so the sender's sourceFile must have that same form for codes
				// to match.
				String fileCode = getCodeFor(path.substring(path.indexOf("/") + 1));
				if (fileCode.equals(code)) {
					return nextFile;
				}
			}
		}
		return null;
	}

    /**
     * Six characters is the minimum that registration accepts for a session id.
     */
    public static boolean hasSessionId() {
		if (sessionId != null && sessionId.length() >= 6)
			return true;
		return false;
	}

	public static void clearSessionId() {
		// Clears both the cached id and the stored preference, so hasSessionId is false now and
		// after a restart.
		sessionId = null;
		preferences.remove(SESSION);
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
		}		
	}

	public static void clearSessionInstance() {
		session = null;
	}

	/**
	 * Posts the text as JSON to a Slack response URL; the text is escaped so quotes and newlines
	 * keep the body valid. Errors are logged, never thrown.
	 */
	public static void sendMessageBack(String responseUrl, String text) {
		final HttpPost postMethod = new HttpPost(responseUrl);
		postMethod.addHeader("content-type", "application/json");
		HttpClient client = SlackUtil.getHttpClient();
		try {
			StringEntity params = new StringEntity("{\"text\":\"" + JSONObject.escape(text) + "\"" + "}", "UTF-8");
			postMethod.setEntity(params);
            SlackUtil.setupRequest(postMethod);
			HttpResponse response = client.execute(postMethod);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != 200) {
	            Activator.getDefault().log(new Status(IStatus.WARNING, "com.privavik.eclipse.code.slack", "Unable to connect to the response url"));
			}
		}  catch (Exception e) {
			String error = "Could not respond back to response URL";
			Activator.getDefault().log(new Status(IStatus.ERROR, "com.privavik.eclipse.code.slack", error , e));
		} finally {
			// Release current connection to the connection pool once you are done
			postMethod.releaseConnection();
			closeClient(client);
		}
		
	}

	/**
	 * Removes the current user's name from a comma-separated list and trims the rest, e.g. "alice,
	 * bob,me" with user "me" gives "alice,bob"; it needs userName set by validateToken.
	 */
	public static String cleanName(String channelName) {
		StringTokenizer st = new StringTokenizer(channelName, ",");
		String newName = "";
		while (st.hasMoreTokens()) {
			String name = st.nextToken();
			if (!SlackUtil.getUserName().equals(name)) {
				newName += name.trim() + ",";
			}
		}
		// Cuts the trailing comma added after the last kept name.
		return newName.substring(0, newName.length()-1);
	}
}
