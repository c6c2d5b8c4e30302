/*
 * Keeps the plugin's Slack state in static fields and exchanges it with the Slack Web API and a
 * registration server over HTTP. init loads the token, the per-project channel node and the
 * session id from instance preferences, and must run before any method that reads or writes
 * preferences. Each HTTP call gets a fresh client from getHttpClient, which follows the Eclipse
 * proxy settings, applies the timeouts of setupRequest, posts form parameters, parses the JSON
 * reply and closes the client in finally. validateToken fills the user and team fields that
 * registration and group-name cleanup read later. Shared snippets end with an open command holding
 * a hash of the workspace path, which getMatchingFile recomputes to find the file again.
 */
package com.privavik.eclipse.webclipse.slack;

import com.privavik.eclipse.core.util.Base64;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.webclipse.slack.monitor.SlackUsageMetricsProvider;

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
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public final class SlackUtil {	
	
	/**
	 * Slack API token sent as the "token" form parameter of every Slack call; loaded by init and
	 * replaced by saveDefaultTokens.
	 */
	private static String token;
	/**
	 * Instance-scope preference node of the plugin; null until init runs, so the preference
	 * methods fail if called before it.
	 */
	private static IEclipsePreferences preferences;
	/**
	 * Current web-socket client, set by setSession and dropped by clearSessionInstance.
	 */
	private static SlackWebSocketClient session;
	
	private static final String FILE_UPLOAD_URL = "https://slack.com/api/files.upload";
	private static final String TOKEN_VALIDATION_URL = "https://slack.com/api/auth.test";
	private static final String CHANNELS_LIST_URL = "https://slack.com/api/channels.list";
	private static final String GROUPS_LIST_URL = "https://slack.com/api/groups.list";
	private static final String USERS_LIST_URL = "https://slack.com/api/users.list";
	private static final String IM_LIST_URL = "https://slack.com/api/im.list";
	private static final String MPIM_LIST_URL = "https://slack.com/api/mpim.list";
	private static final String REGISTER_URL = "https://s4e.vendor.example/register/";
	
	/**
	 * Package-visible so other classes here can build the socket address; the {0} slot takes a
	 * connection id.
	 */
	static final String WS_SERVER_URL = "wss://s4e.vendor.example/?connection_id={0}";
	
	/**
	 * Preference keys under the plugin node; FAVORITE_CHANNELS names a child node that stores one
	 * entry per project.
	 */
	private static final String SESSION = "privavik.session";
	private static final String TOKEN = "slack.token";
	private static final String DISPLAY_CONFIRMATION = "display.confirmation";
	private static final String DISPLAY_WIZARD_PREF = "display.wizard";
	private static final String FAVORITE_CHANNELS = "favorite.projects";
	
	/**
	 * Category labels stored as the values of the channels map, so callers can group targets by
	 * kind.
	 */
	public static final String PRIVATE_CHANNEL = "[PRIVATE CHANNELS]";
	public static final String PUBLIC_CHANNEL = "[PUBLIC CHANNELS]";
	public static final String DIRECT_MESSAGE = "[DIRECT MESSAGES]";
	public static final String MULTI_DIRECT_MESSAGE = "[MULTIDMS]";
	
	/**
	 * Set by init so that later calls to init return at once and keep the loaded state.
	 */
	private static boolean started = false;
	/**
	 * Keeps the SOCKS warning in getProxy to a single log entry per run, however often a client is
	 * built.
	 */
	private static boolean socksWarningLogged = false;
	
	private static Preferences favoriteChannelsPref;
	
	private static boolean isAuthenticated = false;
	
	/**
	 * Cache filled by getChannels: key is the channel, value is one of the category labels.
	 */
	private static Map<SlackChannelImpl, String> channels;
	/**
	 * Cache filled by getUsers; entries come from the IM list and receive display names from the
	 * users list.
	 */
	private static Collection<SlackUserImpl> users;
	
	/**
	 * Filled as a side effect of validateToken from the auth.test reply; null until a validation
	 * succeeds.
	 */
	private static String teamName;
	private static String userName;
	private static String userId;
	private static String teamId;
	
	/**
	 * Registration session id; loaded by init, replaced on successful registration, cleared by
	 * clearSessionId.
	 */
	private static String sessionId;
	
	/**
	 * Idempotent setup that must run before any method that reads preferences or
	 * favoriteChannelsPref. A missing token loads as "", which is reported to the usage metrics as
	 * no token specified.
	 */
	public static void init() {
		if (started) {
			return;
		}
		
		preferences = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.webclipse.slack");
		token = preferences.get(TOKEN, "");
		SlackUsageMetricsProvider.tokenSpecified(token != null && !token.isEmpty());
				
		favoriteChannelsPref = preferences.node(FAVORITE_CHANNELS);
		
		sessionId = preferences.get(SESSION, "");
		
		started = true;
	}
	
	/**
	 * Sets the socket, connect and connection-pool timeouts to 30000 ms each, so a stalled Slack
	 * call fails after 30 seconds instead of blocking the caller.
	 */
	public static void setupRequest(HttpRequestBase request) {
		RequestConfig.Builder requestConfig = RequestConfig.custom();
		requestConfig.setSocketTimeout(30000).setConnectTimeout(30000).setConnectionRequestTimeout(30000);
		request.setConfig(requestConfig.build());
	}
	
	/**
	 * Asks the Eclipse proxy service for a proxy to Slack, trying the https address first and the
	 * http address only when that gives nothing. The first entry with a type, a host and a nonzero
	 * port that is not SOCKS becomes an HTTP proxy with its credentials. SOCKS entries are
	 * skipped, so if only SOCKS is configured the result is null and getHttpClient connects
	 * directly. Any exception is logged as a warning and also gives null.
	 */
	public static SlackProxyData getProxy() {
		IProxyService proxyService = getProxyService();
		if (proxyService != null) {
			try {
				IProxyData[] proxyData = proxyService.select(new URI("https://slack.com")); //$NON-NLS-1$
				if (proxyData == null || proxyData.length == 0) {
					proxyData = proxyService.select(new URI("http://slack.com")); //$NON-NLS-1$
				}
				if (proxyData != null) {
					for (IProxyData pData : proxyData) {
						if (pData.getType() != null && pData.getHost() != null && pData.getPort() != 0) {
							// Constant comparison by reference: the entry's type is matched
							// against the SOCKS constant instance.
							if (IProxyData.SOCKS_PROXY_TYPE == pData.getType()) {
								if (!socksWarningLogged) {
									Activator.getDefault().getLog().log(new Status(IStatus.WARNING, "com.privavik.eclipse.webclipse.slack",
											"Eclipse Code Sharing doesn't support SOCKS proxies, falling back to direct connection. "
											+ "Want SOCKS support, ping us at http://feedback.vendor.example/forums/309487-webclipse-suggestions"));
									socksWarningLogged = true;
								}
							} else {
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
				Activator.getDefault().getLog().log(new Status(IStatus.WARNING, "com.privavik.eclipse.webclipse.slack", "Unable to detect proxy settings automatically", e)); //$NON-NLS-1$
			}
		}
		return null;
	}
	
	private static IProxyService getProxyService() {
		return Activator.getDefault().getService(IProxyService.class);
	}

	public static String getToken() {
		return token;
	}	

	/**
	 * Returns the cached channel map, reloading from Slack when asked or when the cache is empty.
	 * Because refilling is keyed on emptiness, a failed fetch that left the map empty is retried
	 * on the next call even without reload. Public channels are fetched first, then private groups
	 * and multi-person conversations.
	 */
	public static Map<SlackChannelImpl, String> getChannels(boolean reload) {
		if (channels == null || reload) {
			channels = new HashMap<>();
		}
		if (channels.isEmpty()) {
			populateChannelsFromSlack();
			populateGroupsFromSlack();
		}
		return channels;
	}
	
	/**
	 * Adds private groups from groups.list to the channels map, which getChannels must have
	 * created. Errors of any kind, a non-200 status included, are logged and leave whatever was
	 * added so far.
	 */
	private static void populateGroupsFromSlack() {
		HttpPost postMethod = new HttpPost(GROUPS_LIST_URL);
		List<NameValuePair> postParameters = new ArrayList<>();
		postParameters.add(new BasicNameValuePair("token", token)); //$NON-NLS-1$

		HttpClient client = getHttpClient();
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParameters);
			postMethod.setEntity(entity);
			setupRequest(postMethod);
			HttpResponse response = client.execute(postMethod);
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException("Unexpected error getting the list of channels, received response [" //$NON-NLS-1$
						+ response.getStatusLine() + "]"); //$NON-NLS-1$
			}
			JSONParser parser = new JSONParser();
			JSONObject json = (JSONObject) parser.parse(new InputStreamReader(response.getEntity().getContent(), "UTF-8")); //$NON-NLS-1$
			if (json.containsKey("groups")) { //$NON-NLS-1$
				JSONArray channelsArray = (JSONArray)json.get("groups"); //$NON-NLS-1$
				for (int i = 0; i < channelsArray.size(); i++) {
					JSONObject nextObject = (JSONObject)channelsArray.get(i);
					String id = (String)nextObject.get("id"); //$NON-NLS-1$
					String name = (String)nextObject.get("name"); 
					String channelType = PRIVATE_CHANNEL;
					// Multi-person conversations come back as groups named like
					// "mpdm-alice--bob--carol-1". The slice between "mpdm-" and the last "-" gives
					// "alice--bob--carol", "--" becomes ",", cleanName drops the current user,
					// e.g. "alice", giving "bob,carol", and the member count minus one is
					// prefixed: 3 members gives "[2]bob,carol".
					if (name.startsWith("mpdm")) {
						// Cut the mpdm- prefix
						name = name.substring(name.indexOf("mpdm-") 
								+ "mpdm-".length(), name.lastIndexOf("-"));
						name = name.replaceAll("--", ",");
						channelType = MULTI_DIRECT_MESSAGE;
						// cleanName compares against userName, so validateToken must have filled
						// it before this runs.
						name = cleanName(name);
						JSONArray members = (JSONArray) nextObject.get("members");
						name = "[" + (members.size() - 1) + "]" + name;
					}
					// Topic and purpose are kept as their raw JSON text, not just the value
					// string.
					SlackChannelImpl nextGroup = new SlackChannelImpl(id, name,
							((JSONObject)nextObject.get("topic")).toJSONString(), //$NON-NLS-1$
							((JSONObject)nextObject.get("purpose")).toJSONString(), //$NON-NLS-1$
							false);
					channels.put(nextGroup, channelType);
				}
			}
		} catch (Exception e) {
			String error = "Unable to get the incoming snippet information from Slack using configured network settings"; //$NON-NLS-1$
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.slack", error, e));
		} finally {
			postMethod.releaseConnection();
			closeClient(client);
		}
	}

	/**
	 * Adds to the channels map only the public channels the user is a member of, each shown with a
	 * "#" prefix and stored under PUBLIC_CHANNEL. Errors are logged rather than thrown, so the map
	 * may end up partly filled.
	 */
	public static void populateChannelsFromSlack() {
		HttpPost postMethod = new HttpPost(CHANNELS_LIST_URL);
		List<NameValuePair> postParameters = new ArrayList<>();
		postParameters.add(new BasicNameValuePair("token", token)); //$NON-NLS-1$

		HttpClient client = getHttpClient();
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParameters);
			postMethod.setEntity(entity);
			setupRequest(postMethod);
			HttpResponse response = client.execute(postMethod);
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException("Unexpected error getting the list of channels, received response [" //$NON-NLS-1$
						+ response.getStatusLine() + "]"); //$NON-NLS-1$
			}
			JSONParser parser = new JSONParser();
			JSONObject json = (JSONObject) parser.parse(new InputStreamReader(response.getEntity().getContent(), "UTF-8")); //$NON-NLS-1$
			if (json.containsKey("channels")) { //$NON-NLS-1$
				JSONArray channelsArray = (JSONArray)json.get("channels"); //$NON-NLS-1$
				for (int i=0; i<channelsArray.size();i++) {
					JSONObject nextObject = (JSONObject)channelsArray.get(i);
					Boolean isMember = (Boolean)nextObject.get("is_member");
					if (isMember) {
						SlackChannelImpl nextChannel = new SlackChannelImpl((String)nextObject.get("id"), //$NON-NLS-1$
							"#" + ((String)nextObject.get("name")), //$NON-NLS-1$
							((JSONObject)nextObject.get("topic")).toJSONString(), //$NON-NLS-1$
							((JSONObject)nextObject.get("purpose")).toJSONString(), //$NON-NLS-1$
							"false".equals(nextObject.get("is_channel")));
						channels.put(nextChannel, PUBLIC_CHANNEL);
					}
				}
			}
		} catch (Exception e) {
			String error = "Unable to get the incoming snippet information from Slack using configured network settings"; //$NON-NLS-1$
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.slack", error, e));
		} finally {
			postMethod.releaseConnection();
			closeClient(client);
		}
	}
	
	public static Collection<SlackUserImpl> getUsers(boolean reload) {
		if (users == null || reload) {
			users = new LinkedList<>();
		}
		if (users.isEmpty()) {
			populateIMChannels();
			populateUsersFromSlack();
		}
		return users;
	}
	
	/**
	 * Walks users.list and, for each member not marked deleted, finds the entry in users whose
	 * getUserId equals the member id and sets its name to "@" plus the Slack name. Members with no
	 * matching entry are ignored, and no entries are added here.
	 */
	public static void populateUsersFromSlack() {
		HttpPost postMethod = new HttpPost(USERS_LIST_URL);
		List<NameValuePair> postParameters = new ArrayList<>();
		postParameters.add(new BasicNameValuePair("token", token)); //$NON-NLS-1$

		HttpClient client = getHttpClient();
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParameters);
			postMethod.setEntity(entity);
			setupRequest(postMethod);
			HttpResponse response = client.execute(postMethod);
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException("Unexpected error getting the list of users, received response [" //$NON-NLS-1$
						+ response.getStatusLine() + "]"); //$NON-NLS-1$
			}
			JSONParser parser = new JSONParser();
			JSONObject json = (JSONObject) parser.parse(new InputStreamReader(response.getEntity().getContent(), "UTF-8")); //$NON-NLS-1$
			if (json.containsKey("members")) { //$NON-NLS-1$
				JSONArray usersArray = (JSONArray)json.get("members"); //$NON-NLS-1$
				for (int i=0; i<usersArray.size();i++) {
					JSONObject nextObject = (JSONObject)usersArray.get(i);
					Boolean deleted = (Boolean)nextObject.get("deleted");
					if (!deleted) {
						// These locals shadow the static userId and userName, so the logged-in
						// user's fields stay untouched.
						String userId = (String)nextObject.get("id");
						String userName = (String)nextObject.get("name");
						for (SlackUserImpl nextUser : users) {
							if (nextUser.getUserId().equals(userId)) {
								nextUser.setUserName("@" + userName);
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			String error = "Unable to get the incoming snippet information from Slack using configured network settings"; //$NON-NLS-1$
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.slack", error, e));
		} finally {
			postMethod.releaseConnection();
			closeClient(client);
		}
	}
	
	/**
	 * Creates one user entry per direct-message channel from im.list, skipping those whose user is
	 * deleted. Entries are appended, so running it twice without clearing users gives duplicates.
	 */
	public static void populateIMChannels() {
		HttpPost postMethod = new HttpPost(IM_LIST_URL);
		List<NameValuePair> postParameters = new ArrayList<>();
		postParameters.add(new BasicNameValuePair("token", token)); //$NON-NLS-1$

		HttpClient client = getHttpClient();
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParameters);
			postMethod.setEntity(entity);
			setupRequest(postMethod);
			HttpResponse response = client.execute(postMethod);
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException("Unexpected error getting the list of IM channels, received response [" //$NON-NLS-1$
						+ response.getStatusLine() + "]"); //$NON-NLS-1$
			}
			JSONParser parser = new JSONParser();
			JSONObject json = (JSONObject) parser.parse(new InputStreamReader(response.getEntity().getContent(), "UTF-8")); //$NON-NLS-1$
			if (json.containsKey("ims")) { //$NON-NLS-1$
				JSONArray imsArray = (JSONArray)json.get("ims"); //$NON-NLS-1$
				for (int i=0; i<imsArray.size();i++) {
					JSONObject nextObject = (JSONObject)imsArray.get(i);
					Boolean nextUserDeleted = (Boolean)nextObject.get("is_user_deleted");
					// The flag is unboxed here, so an entry without "is_user_deleted" would throw
					// and end the whole loop into the catch block.
					if (!nextUserDeleted) {
						String id = (String)nextObject.get("id");
						String userName = (String)nextObject.get("user");
						SlackUserImpl user = new SlackUserImpl(userName, id);
						users.add(user);
					}
				}
			}
		} catch (Exception e) {
			String error = "Unable to get the incoming snippet information from Slack using configured network settings"; //$NON-NLS-1$
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.slack", error, e));
		} finally {
			postMethod.releaseConnection();
			closeClient(client);
		}
	}
	
	/**
	 * Adds unarchived multi-person conversations from mpim.list to the channels map with an empty
	 * category label. The names get the same "mpdm-" slicing as in populateGroupsFromSlack,
	 * without cleanName or a member count, so "mpdm-alice--bob-1" becomes "alice,bob".
	 */
	public static void populateMPIMChannels() {
		HttpPost postMethod = new HttpPost(MPIM_LIST_URL);
		List<NameValuePair> postParameters = new ArrayList<>();
		postParameters.add(new BasicNameValuePair("token", token)); //$NON-NLS-1$

		HttpClient client = getHttpClient();
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParameters);
			postMethod.setEntity(entity);
			setupRequest(postMethod);
			HttpResponse response = client.execute(postMethod);
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException("Unexpected error getting the list of IM channels, received response [" //$NON-NLS-1$
						+ response.getStatusLine() + "]"); //$NON-NLS-1$
			}
			JSONParser parser = new JSONParser();
			JSONObject json = (JSONObject) parser.parse(new InputStreamReader(response.getEntity().getContent(), "UTF-8")); //$NON-NLS-1$
			if (json.containsKey("groups")) { //$NON-NLS-1$
				JSONArray imsArray = (JSONArray)json.get("groups"); //$NON-NLS-1$
				for (int i=0; i<imsArray.size();i++) {
					JSONObject nextObject = (JSONObject)imsArray.get(i);
					Boolean nextUserDeleted = (Boolean)nextObject.get("is_archived");
					if (!nextUserDeleted) {
						String id = (String)nextObject.get("id");
						String name = (String)nextObject.get("name");
						// Cut the mpdm- prefix
						name = name.substring(name.indexOf("mpdm-") + "mpdm-".length(), name.lastIndexOf("-"));
						name = name.replaceAll("--", ",");
						
						SlackChannelImpl nextGroup = new SlackChannelImpl(id, name, null, null, false);
						channels.put(nextGroup, "");
					}
				}
			}
		} catch (Exception e) {
			String error = "Unable to get the incoming snippet information from Slack using configured network settings"; //$NON-NLS-1$
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.slack", error, e));
		} finally {
			postMethod.releaseConnection();
			closeClient(client);
		}
	}	

	
	/**
	 * Last channel string chosen for a project, or "" when none was stored; requires init.
	 */
	public static String getLatestSelected(String project) {
		return favoriteChannelsPref.get(project, "");
	}

	/**
	 * Writes to the per-project node without flushing, so the value lasts only as long as the node
	 * keeps it in memory unless something else flushes.
	 */
	public static void setLatestSelected(String latestSelected, String project) {
		favoriteChannelsPref.put(project, latestSelected);	
	}

	/**
	 * Uploads a snippet as a Slack file to the comma-separated targets and returns a status
	 * instead of throwing for network or HTTP errors. The map must provide "sourceFile",
	 * "filename", "lines" and "text". The open command appended to the text hashes the source path
	 * as given, with its slashes; only after that are slashes replaced by underscores for the
	 * uploaded file name. Success also records a shared-snippet metric.
	 */
	public static IStatus sendFile(HashMap<String, String> messageToSend, 
			String selectedTargets, String comment) throws UnsupportedEncodingException {
		HttpPost postMethod = new HttpPost(FILE_UPLOAD_URL);
		
		String source = messageToSend.get("sourceFile");
		String fileName = messageToSend.get("filename");
		String lines = messageToSend.get("lines");
		// getCodeFor must see the original path, because getMatchingFile recomputes the same hash
		// from a workspace path to locate the file.
		String text = insertFinalLine(messageToSend.get("text"), fileName, extractLines(lines), getCodeFor(source));

		source = source.replace("/", "_");
		List<NameValuePair> postParameters = new ArrayList<>();
		postParameters.add(new BasicNameValuePair("token", token)); //$NON-NLS-1$ 
		postParameters.add(new BasicNameValuePair("content", text)); //$NON-NLS-1$ 				
		postParameters.add(new BasicNameValuePair("channels", selectedTargets));
		postParameters.add(new BasicNameValuePair("filename", source));
		postParameters.add(new BasicNameValuePair("title", fileName + lines));
		if (comment != null && !comment.isEmpty()) {
			postParameters.add(new BasicNameValuePair("initial_comment", comment));
		}
		String lowerCaseFileName = fileName.toLowerCase();
		// TypeScript files are given the "javascript" file type; other files are left for Slack to
		// decide.
		if (lowerCaseFileName.endsWith(".ts") || lowerCaseFileName.endsWith(".tsx")) {
			postParameters.add(new BasicNameValuePair("filetype", "javascript"));
		}
		
		HttpClient client = getHttpClient();
		try {
			// Encoded as UTF-8 explicitly so non-ASCII source text survives the form encoding.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParameters, "UTF-8"); //$NON-NLS-1$ 
			postMethod.setEntity(entity);
			setupRequest(postMethod);
			HttpResponse response = client.execute(postMethod);
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException("Unexpected response code uploading code [" //$NON-NLS-1$
						+ response.getStatusLine() + "]"); //$NON-NLS-1$
			}
		} catch(Exception e) {
			String error = "We were unable to send the snippet to Slack using configured network settings"; //$NON-NLS-1$
			return new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.slack", error, e);			
		} finally {
            postMethod.releaseConnection();
            closeClient(client);
		}
		
		SlackUsageMetricsProvider.snippetShared();
		return Status.OK_STATUS;
	}
	
	private static String extractLines(String lines) {
		Pattern pattern = Pattern.compile("lines\\s\\d+-\\d+");
		Matcher matcher = pattern.matcher(lines);
		int from = -1;
		int to = -1;
		if (matcher.find()) {
			String match = matcher.group(0);
			String linesRange = match.substring(match.lastIndexOf("lines ") + "lines ".length());
			from = Integer.parseInt(linesRange.substring(0, linesRange.lastIndexOf("-")));
			to = Integer.parseInt(linesRange.substring(linesRange.lastIndexOf("-") + 1));
		} else {
			pattern = Pattern.compile("line\\s\\d+");
			matcher = pattern.matcher(lines);
			if (matcher.find()) {
				String match = matcher.group(0);
				String line = match.substring(match.lastIndexOf("line ") + "line ".length());
				from = to = Integer.parseInt(line);
			}
		}
		if (from == to) {
			return String.valueOf(from);
		} else {
			return new StringBuffer().append(from).append("-").append(to).toString();
		}
	}

	/**
	 * Builds a new client on every call, so each caller owns it and must release it with
	 * closeClient. With a proxy, requests are routed through it, automatic retries are turned off,
	 * and credentials scoped to the proxy host and port are added only when both user and password
	 * are non-null. Without one the client connects directly.
	 */
	public static HttpClient getHttpClient() {
		HttpClient client = null;
		SlackProxyData proxy = getProxy();
		if (proxy != null) {
			HttpClientBuilder builder = HttpClientBuilder.create();
			builder = HttpClientBuilder.create();
			builder.setRoutePlanner(new DefaultProxyRoutePlanner(new HttpHost(proxy.getHost(), proxy.getPort())));
			builder.setRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
			if (proxy.getUsername() != null && proxy.getPassword() != null) {
				CredentialsProvider credsProvider = new BasicCredentialsProvider();
				credsProvider.setCredentials(
						new AuthScope(proxy.getHost(), proxy.getPort()), 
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
	 * Closes the client when it is closeable; close failures are dropped because the request has
	 * already finished.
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
	 * Appends to the snippet text two comment lines written in the comment style of the file's
	 * type, the second holding the open command. For "A.html", lines "3-5" and code "abc" the tail
	 * is "<!-- Shared via @" plus a product name, ". To open this file type:", a line break and
	 * "<!-- /code-open A.html 3-5 abc -->". Extensions not listed get "# " and no closing marker.
	 */
	private static String insertFinalLine(String text, String fileName, String lines, String fileCode) {
		StringBuffer sb = new StringBuffer(text);
		sb.append("\n\n");
		String openComment = "";
		String lowerCaseFileName = fileName.toLowerCase();
		if (lowerCaseFileName.endsWith(".java")
				|| lowerCaseFileName.endsWith(".js")
				|| lowerCaseFileName.endsWith(".ts")
				|| lowerCaseFileName.endsWith(".tsx")) {
			openComment = "// ";
		} else if (lowerCaseFileName.endsWith(".htm")
				|| lowerCaseFileName.endsWith(".html")
				|| lowerCaseFileName.endsWith(".xml")
				|| lowerCaseFileName.endsWith(".css")) {
			openComment = "<!-- ";
		} else if (lowerCaseFileName.endsWith(".jsp")) {
			openComment = "<%-- ";
		} else if (lowerCaseFileName.endsWith(".asp")) {
			openComment = "' ";
		} else {
			openComment = "# ";
		}
		sb.append(openComment);
		sb.append("Shared via @");
		// The name after "@" depends on PlatformUtil's platform check.
		if (PlatformUtil.isWebclipse()) {			
			sb.append("Webclipse. ");
		} else {
			sb.append("MyEclipse. ");
		}
		sb.append("To open this file type:\n");
		sb.append(openComment);
		sb.append("/code-open ");
		sb.append(fileName).append(" ").append(lines).append(" ").append(fileCode);
		// Only the second line gets a closing marker, and only for the markup and JSP types that
		// need one.
		if (lowerCaseFileName.endsWith(".htm")
				|| lowerCaseFileName.endsWith(".html")
				|| lowerCaseFileName.endsWith(".xml")
				|| lowerCaseFileName.endsWith(".css")) {
			sb.append(" -->");
		} else if (lowerCaseFileName.endsWith(".jsp")) {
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
	 * Replaces the in-memory token, reports whether one is set and persists it. A failed flush is
	 * ignored, so the new token is still used for this run even if it was not saved.
	 */
	public static void saveDefaultTokens(String token) {
		SlackUtil.token = token;
		
		SlackUsageMetricsProvider.tokenSpecified(SlackUtil.token != null && !SlackUtil.token.isEmpty());
		
		preferences.put(TOKEN, token);
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
			// ignored
		}
	}
	
	/**
	 * Saves the flag as "true" or "false" text read back by showConfirmation; the status is OK
	 * even when the flush fails.
	 */
	public static IStatus storeConfirmationPreference(boolean showConfirmation) {
		preferences.put(DISPLAY_CONFIRMATION, String.valueOf(showConfirmation));
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
			// ignored
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * Same per-project write as setLatestSelected, also without a flush.
	 */
	public static IStatus storeChannels(String channel, String project) {
		favoriteChannelsPref.put(project, channel);
		return Status.OK_STATUS;
	}
	
	public static IStatus validateToken() {
		return validateToken(token);
	}
	
	/**
	 * Checks a token against auth.test and records team name, user name, user id and team id from
	 * the reply into the static fields. An "error" key ends the check at once with an error
	 * status, and "invalid_auth" gets its own message. Each exception uses one of three retries
	 * with a one-second pause, and after the third the last error status is returned. The loop
	 * ends with OK once user and team ids of at least five characters were read.
	 */
	public static IStatus validateToken(String token) {
		if (token != null && !token.isEmpty()) {
			// A null or empty token skips the network and goes straight to the error in the else
			// branch.
			int retries = 3;
			boolean success = false;
			while(!success && retries > 0) {
				HttpPost postMethod = new HttpPost(TOKEN_VALIDATION_URL);
				List<NameValuePair> postParameters = new ArrayList<>();
				postParameters.add(
						new BasicNameValuePair("token", token)); //$NON-NLS-1$

				HttpClient client = getHttpClient();
				try {
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParameters);
					postMethod.setEntity(entity);
					setupRequest(postMethod);
					HttpResponse response = client.execute(postMethod);

					if (response.getStatusLine().getStatusCode() != 200) {
						throw new IOException("Unexpected error validating token, received [" //$NON-NLS-1$
								+ response.getStatusLine() + "]"); //$NON-NLS-1$
					}
					JSONParser parser = new JSONParser();
					JSONObject json = (JSONObject) parser.parse(new InputStreamReader(response.getEntity().getContent(), "UTF-8")); //$NON-NLS-1$
					if (json.containsKey("error")) { //$NON-NLS-1$
						if ("invalid_auth".equals(json.get("error"))) { //$NON-NLS-1$ //$NON-NLS-2$
							return new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.slack", "Could not connect to slack: Invalid token provided"); //$NON-NLS-1$
						}
						String error= "Could not connect to Slack, received error [" + json.get("error") + "]";
						return new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.slack", error);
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
					
					// The same five-character minimum is checked again by
					// attemtToRegisterAtPrivavik before it sends these ids.
					success = userId != null && userId.length() >= 5 && teamId != null && teamId.length() >= 5;
				} catch (Exception e) {
					String error = "Could not connect to Slack via configured network settings"; //$NON-NLS-1$
					Status status = new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.slack", error, e);
					--retries;
					if (retries > 0) {
						try {
							Thread.sleep(1 * 1000);
						} catch (InterruptedException e1) {
						}
						// continue still runs the finally block, so the connection and client are
						// released before the next attempt.
						continue;
					}
					return status;
				} finally {
					postMethod.releaseConnection();
					closeClient(client);
				}
			}
			
			return Status.OK_STATUS;
		} else {
			return new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.slack", "Slack token is null or empty");
		}
	}

	/**
	 * Treats an unset value or "true" as showing the confirmation; any other stored text turns it
	 * off.
	 */
	public static boolean showConfirmation() {
		String shouldShow = preferences.get(DISPLAY_CONFIRMATION, "");
		if (shouldShow == null || shouldShow.isEmpty() || "true".equals(shouldShow)) {
			return true;
		}
		return false;
	}
	
	public static void setShouldShowWizard(boolean shouldShow) {
		preferences.put(SlackUtil.DISPLAY_WIZARD_PREF, String.valueOf(shouldShow));
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
			// ignored
		}
	}
	
	/*
	 * Return true if the wizard should appear false otherwise
	 */
	public static boolean shouldShowWizard() {
		// True only when the dashboard bundle is not installed and PlatformUtil's platform check
		// passes; then an unset value or "true" shows the wizard.
		if (Platform.getBundle("com.privavik.eclipse.webclipse.dashboard") == null && PlatformUtil.isWebclipse()) {
			String displayWizard = preferences.get(DISPLAY_WIZARD_PREF, ""); 
			if (displayWizard == null || displayWizard.isEmpty() || "true".equals(displayWizard)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes every project-to-channel entry; a failure is logged and the entries stay.
	 */
	public static void clearPreferredChannels() {
		try {
			favoriteChannelsPref.clear();
		} catch (BackingStoreException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.slack", "Can not clear favorite channels preferences", e));
		}
	}

	/**
	 * Persists the token before setting the flag, so once isAuthenticated reports true the token
	 * is already in place.
	 */
	public static synchronized void notifyAuthenticated(String token) {
		saveDefaultTokens(token);
		isAuthenticated = true;
	}

	public static boolean isAuthenticated() {
		return isAuthenticated;
	}

	/**
	 * Turns a path into a short code: the String hash is split into four bytes, most significant
	 * first (0x01020304 gives 1, 2, 3, 4), then Base64-encoded. Equal paths always give equal
	 * codes, and different paths can collide, so getMatchingFile also filters by file name.
	 */
	private static String getCodeFor(String source) {
		int h = source.hashCode(); 
		byte[] bytes = new byte[4]; 
		bytes[0] = (byte)((h  >> 24) & 0xff); 
		bytes[1] = (byte)((h  >> 16) & 0xff); 
		bytes[2] = (byte)((h  >> 8) & 0xff); 
		bytes[3] = (byte)(h  & 0xff); 
		String hash = Base64.encodeToString(bytes, false);
		// Removing all the "=" signs to avoid issues when pasting the code in a file
		hash = hash.replaceAll("=", ""); 
		return hash;
	}

	/**
	 * Work runs in a scheduled job, so this returns without waiting for the connection.
	 */
	public static synchronized void connectToWebSocket() {
		new ConnectToWebSocketJob().schedule();
	}

	/**
	 * Repeats attemtToRegisterAtPrivavik until it returns OK. Retries starts at 3 and is checked
	 * before each decrement, so a server that keeps failing sees four attempts with one-second
	 * pauses between them; the last status is returned.
	 */
	public static synchronized IStatus registerAtPrivavik() {
		IStatus status = null;
		int retries = 3;
		do {
			status = attemtToRegisterAtPrivavik();
			if (status.isOK()) {
				break;
			}
			if (retries == 0) {
				break;
			}
			retries--;
			try {
				Thread.sleep(1 * 1000);
			} catch (InterruptedException e) {
			}
		} while (true);
		return status;
	}

	/**
	 * Sends the user and team ids from the last successful validateToken, together with a fixed
	 * token parameter, to the registration server. Ids shorter than five characters or missing
	 * give an error without any request. A reply whose "status" is not "ok" in any case is an
	 * error. An "id" of at least six characters becomes the session id and is persisted, and a
	 * reply without "id" returns OK and keeps the previous session id.
	 */
	private static synchronized IStatus attemtToRegisterAtPrivavik() {
		HttpPost postMethod = new HttpPost(REGISTER_URL); 
		List<NameValuePair> postParameters = new ArrayList<>();
		if (userId == null || userId.length() < 5 || teamId == null || teamId.length() < 5) {
			return new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.slack", "Not valid Slack information found");
		} else {
			postParameters.add(new BasicNameValuePair("user_id", userId)); 				
			postParameters.add(new BasicNameValuePair("team_id", teamId)); 	
			postParameters.add(new BasicNameValuePair("token", "<REGISTRATION_TOKEN>")); 
		}
		HttpClient client = getHttpClient();
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParameters);
			postMethod.setEntity(entity);
			setupRequest(postMethod);
			HttpResponse response = client.execute(postMethod);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				return new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.slack", 
						"Unfortunately the connection could not be established to enable full Eclipse Code Sharing functionality at this time.  The connection failed with status code [" + statusCode +"]. Try again later.");
			}
			
			JSONParser parser = new JSONParser();
			JSONObject json = (JSONObject) parser.parse(new InputStreamReader(response.getEntity().getContent(), "UTF-8")); //$NON-NLS-1$
			if (!json.containsKey("status") || !("ok".equalsIgnoreCase((String)json.get("status")))) {
				String error="Could not register at Acme";
				return new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.slack", 
						error);
			}
			// Get the session Id 
			if (json.containsKey("id")) {
				// sessionId is assigned before the length check, so a short id stays in memory
				// although it is not persisted.
				sessionId = (String)json.get("id");
				// Ids of 6 characters or more are accepted, as in hasSessionId.
				if (sessionId.length() < 6) {
					return new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.slack", 
							"Could not register at acme correctly, bad session ID was returned: " + sessionId);
				}
				storeSessionId(sessionId);
			}
		}catch (ConnectException e) {
			String error = "Could not connect to " + REGISTER_URL + ", please try again later";
			return new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.slack", error, e);
		} catch(Exception e) {
			String error = "Could not connect to " + REGISTER_URL + " via configured network settings"; //$NON-NLS-1$ //$NON-NLS-2$
			return new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.slack", error, e);
		} finally {
            postMethod.releaseConnection();
            closeClient(client);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Persists only; the in-memory sessionId is updated by the caller, as
	 * attemtToRegisterAtPrivavik does. Flush errors are ignored.
	 */
	public static void storeSessionId(String sessionId) {
		preferences.put(SESSION, sessionId);
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
			// ignored
		}
	}
	
	public static String getSessionId() {
		return sessionId;
	}

	/**
	 * Synchronized like the other session-changing methods that lock on the class.
	 */
	public static synchronized void setSession(SlackWebSocketClient wsSession) {
		session = wsSession;
	}
	
	public static SlackWebSocketClient getSession() {
		return session;
	}

	/**
	 * Returns the "text" field of a JSON command message, or null when the field is missing or the
	 * message does not parse; parse errors are logged.
	 */
	public static String getFileInfo(String msg) {
		String fileInfo = null;
		try {
			JSONParser parser = new JSONParser();
			JSONObject json = (JSONObject) parser.parse(msg);
			if (json.containsKey("text")) {
				fileInfo = (String)json.get("text");
			}
		} catch (ParseException e) {
			Activator.getDefault().log(new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.slack", "Could not get the file information from the slack command parameters", e));
		}
		return fileInfo;
	}
	
	/**
	 * Same parsing as getFileInfo, returning "response_url" instead; null when absent or
	 * unparseable.
	 */
	public static String getResponseUrl(String msg) {
		String responseUrl = null;
		try {
			JSONParser parser = new JSONParser();
			JSONObject json = (JSONObject) parser.parse(msg);
			if (json.containsKey("response_url")) {
				responseUrl = (String)json.get("response_url");
			}
		} catch (ParseException e) {
			Activator.getDefault().log(new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.slack", "Could not get the file information from the slack command parameters", e));
		}
		return responseUrl;
	}

	/**
	 * Finds a workspace file for an open command. Every file in the workspace whose name equals
	 * fileName ignoring case is collected; with a null code any candidate is returned, otherwise
	 * the one whose path hash equals code. The hash is taken from the full path without its
	 * leading slash, e.g. "/proj/src/A.java" becomes "proj/src/A.java", matching what sendFile
	 * hashed. Null is returned for an empty name, no candidate or no hash match.
	 */
	public static IFile getMatchingFile(final String fileName, String code) {
		if (fileName == null || fileName.isEmpty()) {
			return null;
		}
		final Set<IFile> candidates = new HashSet<>();
		try {
			IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
			workspaceRoot.accept(new IResourceProxyVisitor() {
				public boolean visit(IResourceProxy proxy) throws CoreException {
					if (IResource.FILE == proxy.getType()) {
						if (proxy.getName().equalsIgnoreCase(fileName)) {
							candidates.add((IFile)proxy.requestResource());
						}
					}
					// Returning true descends into every folder and project, so the whole
					// workspace is scanned on each call.
					return true;
				}
				
			}, IResource.NONE);
		} catch (CoreException ce) {
			Activator.getDefault().log(ce);
		}
		// Candidates are in a HashSet, so when code is null which matching file is returned is not
		// fixed.
		for (IFile nextFile : candidates) {
			if (code == null) {
				return nextFile;
			}
			String path = nextFile.getFullPath().toString();
			String fileCode = getCodeFor(path.substring(path.indexOf("/") + 1));
			if (fileCode.equals(code)) {
				return nextFile;
			}
		}
		return null;
	}

	public static boolean hasSessionId() {
		// Requires 6 characters or more, as the check at registration.
		if (sessionId != null && sessionId.length() >= 6) {
			return true;
		}
		return false;
	}
	
	/**
	 * Clears both the in-memory id and the stored one, so hasSessionId is false now and after a
	 * restart.
	 */
	public static void clearSessionId() {
		sessionId = null;
		preferences.remove(SESSION);
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
			// ignored
		}
	}

	public static void clearSessionInstance() {
		session = null;		
	}

	/**
	 * Posts a JSON body {"text": ...} to the response URL taken from a command message, escaping
	 * the text with JSONObject.escape so quotes and line breaks do not break the body. A non-200
	 * reply is logged as a warning and exceptions as errors; nothing is thrown to the caller.
	 */
	public static void sendMessageBack(String responseUrl, String text) {
		HttpPost postMethod = new HttpPost(responseUrl);
		postMethod.addHeader("content-type", "application/json");
		HttpClient client = getHttpClient();
		try {
			StringEntity params = 
					new StringEntity("{\"text\":\"" + JSONObject.escape(text) + "\"" + "}", "UTF-8");
			postMethod.setEntity(params);
			setupRequest(postMethod);
			HttpResponse response = client.execute(postMethod);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				Activator.getDefault().log(new Status(IStatus.WARNING, "com.privavik.eclipse.webclipse.slack", "Unable to connect to the response url"));
			}
		} catch(Exception e) {
			String error = "Could not respond back to response URL"; //$NON-NLS-1$
			Activator.getDefault().log(new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.slack", error, e));
		} finally {
            postMethod.releaseConnection();
            closeClient(client);
		}
		
	}

	/**
	 * Splits a comma-separated name list, drops entries equal to the current user name and rejoins
	 * the rest trimmed, e.g. "alice,bob,carol" with user "alice" gives "bob,carol". Entries are
	 * compared before trimming, so " alice" with a space is kept. The last character, the trailing
	 * comma, is cut off at the end.
	 */
	public static String cleanName(String channelName) {
		StringTokenizer st = new StringTokenizer(channelName, ",");
		String newName = "";
		while (st.hasMoreTokens()) {
			String name = st.nextToken();
			if (!getUserName().equals(name)) {
				newName += name.trim() + ",";
			}
		}
		return newName.substring(0, newName.length() - 1);
	}
}
