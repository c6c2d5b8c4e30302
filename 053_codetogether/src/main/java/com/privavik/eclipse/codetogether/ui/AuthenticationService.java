/*
 * Signs the IDE user in to a remote web service, keeps the bearer token it returns, and uses that
 * token for later account, team and sign-on requests. A single instance is built in the static
 * initializer and loads the token, email and user name from Eclipse instance preferences and a
 * system ID from a properties file in the user home. The nested modal dialog collects login or
 * registration input and hands it to background jobs, which post JSON and turn each reply into a
 * small response object. The jobs complete futures whose callbacks update the dialog through
 * Display.asyncExec and store the token. Every HTTP call builds a fresh Apache client that
 * setupProxies configures for TLS, proxy and timeouts, and listeners hear of sign-in changes under
 * a lock on the listener set.
 */
package com.privavik.eclipse.codetogether.ui;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.comms.BackendConnection;
import com.privavik.eclipse.codetogether.comms.JsonUtil;
import com.privavik.eclipse.codetogether.comms.RpcWorkerPool;
import com.privavik.eclipse.codetogether.ui.teams.model.SaaSTeam;
import com.privavik.eclipse.codetogether.ui.teams.services.BackoffManager;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamManager;
import com.privavik.eclipse.codetogether.ui.views.MainView;
import com.privavik.eclipse.codetogether.utils.CodeTogetherURLService;
import com.privavik.eclipse.codetogether.utils.EncryptionUtil;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;
import com.privavik.eclipse.codetogether.utils.PopupUtil;
import com.privavik.eclipse.codetogether.utils.StyledTextBuilder;
import com.privavik.eclipse.codetogether.utils.TeamSettings;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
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
import org.apache.http.client.ClientProtocolException;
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
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;

public class AuthenticationService implements IAuthenticationService {
	/**
	 * Always ends with a slash, so endpoint paths are appended without a leading slash, e.g.
	 * "wp-json/.../users/login".
	 */
	public static final String WS_BASE_URL;
	/**
	 * Host part of the base URL; the URIBuilder requests below pair it with a forced "https"
	 * scheme instead of using WS_BASE_URL.
	 */
	public static String WS_HOSTNAME;

	/**
	 * Preference keys in the plugin's instance-scope node; PREF_SYSTEM_ID is instead used as the
	 * property key inside the system ID file.
	 */
	private static final String PREF_AUTH_TOKEN = "codetogether.auth.token";
	private static final String PREF_EMAIL = "codetogether.username";
	private static final String PREF_USER_NAME = "codetogether.hostname";
	private static final String PREF_SYSTEM_ID = "codetogether.systemid";

	/**
	 * Read by setupProxies and ORed with the URL service's own flag to choose the TLS trust
	 * setting.
	 */
	public static final String PREF_TRUST_ALL = "codetogether.trust.all.ssl";

	/**
	 * Assigned in the static block before the instance is created, because the constructor's
	 * init() reads from it.
	 */
	private static IEclipsePreferences preferences;

	/**
	 * Created last in the static block, so WS_BASE_URL, WS_HOSTNAME and preferences are already
	 * set when init() runs.
	 */
	private static final AuthenticationService instance;
	public static final String SETTINGS_USERNAME = "username";

	/**
	 * A null token means logged out; isAuthenticated tests only this field.
	 */
	private String token;
	private String email;
	private String userName;
	private String systemID;
	/**
	 * Derived from the token by calculateUserID and reset to null whenever the token changes or
	 * cannot be parsed.
	 */
	private String tokenUserID;

	static {
		String baseURL = System.getProperty("codetogether.ws.base",
				"https://www.collab-service.example/");
		if (!baseURL.endsWith("/"))
			baseURL = baseURL + "/";

		WS_BASE_URL = baseURL;

		String hostname = "www.collab-service.example";
		// If parsing fails, the default host assigned above is kept.
		try {
			hostname = new URI(baseURL).getHost();
		} catch (Exception e) {
		}
		WS_HOSTNAME = hostname;

		preferences = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.codetogether.ui");

		instance = new AuthenticationService();
	}

	/**
	 * Attribute name under which setupProxies also stores the proxy credentials provider in the
	 * request context.
	 */
	private static final String CREDS_PROVIDER = "http.auth.credentials-provider";

	/**
	 * Modal dialog with a login panel and a register panel stacked in one container; one action
	 * button does login or registration depending on loginRequest, and success tells the caller of
	 * open() whether a token was stored.
	 */
	private class CredentialsDialog extends Dialog {

		private String user;
		private String password;
		private String username;
		/**
		 * When true, the insiders checkbox is locked in its checked state and the description text
		 * changes.
		 */
		private boolean joinInsidersForced;
		private Text userText;
		private Text passwordText;
		private StackLayout stackLayout;
		private Composite container;
		private Composite loginPanel;
		private Button loginButton;
		/**
		 * True while the login panel is on top; the two links flip it, and the action button reads
		 * it to pick which fields to send.
		 */
		private boolean loginRequest = true;
		private Composite registerPanel;
		private Text registerUserText;
		private Text registerPasswordText;
		private Text registerEmailText;
		private Composite buttonsContainer;
		private Image logoImg;
		private Image exclmationImg;
		private Image questionImg;
		/**
		 * Pending server checks for the typed user name and email; each keystroke cancels and
		 * replaces the previous one.
		 */
		private CompletableFuture<CodeTogetherUsersWSResponse> verifyUserName;
		private CompletableFuture<CodeTogetherUsersWSResponse> verifyEmail;
		private Label registerErrorLabel;
		private Label loginErrorLabel;
		/**
		 * Set on a job thread right after a token is stored; authenticate reads it once open() has
		 * returned.
		 */
		private boolean success = false;
		private boolean loginError;
		/**
		 * Recomputed as userNameError || emailError whenever either server check completes, so one
		 * failing field keeps the button disabled.
		 */
		private boolean registerError;
		private boolean userNameError;
		private boolean emailError;
		private Button joinInsidersCheck;

		public CredentialsDialog(Shell parent, boolean joinInsidersForced) {
			super(parent);
			this.joinInsidersForced = joinInsidersForced;
		}

		/**
		 * @see org.eclipse.jface.window.Window#configureShell(Shell)
		 */
		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText("CodeTogether Live Authentication");
		}

		/**
		 * Creates no standard buttons and only removes the button bar's margin height; the real
		 * buttons go into buttonsContainer through the custom createButton.
		 */
		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			GridLayout layout = (GridLayout) parent.getLayout();
			layout.marginHeight = 0;
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			// Images must be loaded before the panels use them, and the login panel is built first
			// because it measures the width hint the register panel reuses.
			final Composite mainComposite = (Composite) super
					.createDialogArea(parent);

			container = new Composite(mainComposite, SWT.NONE);
			GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(container);
			stackLayout = new StackLayout();
			stackLayout.marginHeight = 0;
			stackLayout.marginWidth = 0;
			container.setLayout(stackLayout);

			logoImg = CodeTogetherCore.getDefault().getImage(
					"images/codetogether-logo.png");
			exclmationImg = CodeTogetherCore.getDefault().getImage(
					"images/exclamation-circle.png");
			questionImg = CodeTogetherCore.getDefault().getImage(
					"images/question-circle.png");

			int wHint = createLoginPanel();

			createRegisterPanel(wHint);

			// The login panel is shown first; the links below swap topControl and re-layout the
			// container.
			stackLayout.topControl = loginPanel;

			GridLayout layout = new GridLayout();
			// Starts at zero columns because createButton adds one column per button, giving two
			// columns after Cancel and the action button.
			layout.numColumns = 0;
			layout.makeColumnsEqualWidth = true;
			layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
			layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
			layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
			layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);

			buttonsContainer = new Composite(mainComposite, SWT.NONE);
			buttonsContainer.setLayout(layout);
			buttonsContainer.setLayoutData(GridDataFactory.fillDefaults()
					.grab(false, false)
					.align(SWT.END, SWT.CENTER).create());
			buttonsContainer.setFont(loginPanel.getFont());

			// Cancel only closes, so success stays false and authenticate reports failure.
			createButton(buttonsContainer, IDialogConstants.CANCEL_ID,
					"Cancel", false, new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							close();
						}
					});

			loginButton = createButton(buttonsContainer,
					2, "Log in", true,
					new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							// Widget text is copied into dialog fields here on the UI thread,
							// because the job started by processRequest reads those fields and
							// must not touch widgets.
							if (loginRequest) {
								user = userText.getText();
								password = passwordText.getText();
							} else {
								user = registerEmailText.getText();
								password = registerPasswordText.getText();
								username = registerUserText.getText();
							}

							final boolean joinInsiders = joinInsidersCheck
									.getSelection();

							CompletableFuture<CodeTogetherUsersWSResponse> wsResponse = processRequest(
									loginRequest, joinInsiders);

							// This callback runs on the job thread that completes the future, so
							// each widget change below is posted through asyncExec while
							// storeToken runs directly.
							wsResponse.thenAccept((response) -> {
								if (response.isError()) {
									processWSError(response);
									return;
								}

								if (loginRequest) {
									String token = response.getToken();
									storeToken(token, user);
									success = true;
									loginButton.getDisplay().asyncExec(
											() -> close());
								} else {
									// After a successful registration the dialog logs in at once
									// with the same email and password; if that login fails it
									// switches to the login panel and shows the server's reason
									// there.
									processRequest(true, joinInsiders)
											.thenAccept((loginResponse) -> {
												if (loginResponse.isError()) {
													loginButton
															.getDisplay()
															.asyncExec(
																	() -> {
																		loginButton
																				.setText("Log in");
																		stackLayout.topControl = loginPanel;
																		container
																				.layout(true);
																		container
																				.pack();
																		loginRequest = true;
																		loginErrorLabel
																				.setText(loginResponse
																						.getReason());
																		loginErrorLabel
																				.setVisible(true);
																	});
												} else {
													String token = loginResponse
															.getToken();
													storeToken(token, user);
													success = true;
													loginButton
															.getDisplay()
															.asyncExec(
																	() -> close());
												}
											});
								}
							});
						}

						// Picks the error label from loginRequest as it stands when the posted
						// runnable runs, and shows the reason text from the server or the generic
						// failure message.
						private void processWSError(
								CodeTogetherUsersWSResponse response) {
							loginButton.getDisplay().asyncExec(
									() -> {
										if (loginRequest) {
											loginErrorLabel.setText(response
													.getReason());
											loginErrorLabel.setVisible(true);
										} else {
											registerErrorLabel.setText(response
													.getReason());
											registerErrorLabel.setVisible(true);
										}
									});
						}
					});

			// Starts disabled; validateLogin and validateRegister enable it once the inputs pass
			// their checks.
			loginButton.setEnabled(false);

			return mainComposite;
		}

		/**
		 * Lays out a three-column grid of label, input and help icon, and wires the user name and
		 * email fields to live server checks.
		 */
		private void createRegisterPanel(int wHint) {
			registerPanel = new Composite(container, SWT.NONE);
			registerPanel.setLayout(GridLayoutFactory.fillDefaults()
					.numColumns(3).equalWidth(false).spacing(5, 9).create());
			registerPanel.setLayoutData(GridDataFactory.fillDefaults()
					.grab(true, true).create());

			Label iconLabel = new Label(registerPanel, SWT.NONE);
			GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER)
					.span(3, 1).grab(true, false).applyTo(iconLabel);
			iconLabel.setImage(logoImg);

			// create the description text styled label
			createDescription(wHint, iconLabel, registerPanel, GridDataFactory
					.fillDefaults().indent(-1, 10).span(3, 1).hint(wHint, -1)
					.grab(true, false).align(SWT.FILL, SWT.CENTER).create());

			// Sets up the font metrics that Dialog's unit conversions rely on, using this panel's
			// font.
			initializeDialogUnits(registerPanel);

			Label userLabel = new Label(registerPanel, SWT.NONE);
			userLabel.setText("Username:");
			userLabel.setLayoutData(GridDataFactory.fillDefaults()
					.grab(false, false).align(SWT.LEFT, SWT.CENTER).create());

			registerUserText = new Text(registerPanel, SWT.BORDER);
			registerUserText.setText("");
			registerUserText.setLayoutData(GridDataFactory.fillDefaults()
					.grab(true, false).align(SWT.FILL, SWT.CENTER).create());

			final Label registerUserIconLabel = new Label(registerPanel,
					SWT.NONE);
			registerUserIconLabel
					.setToolTipText("A simple name or alias like 'bobcoder'");
			GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER)
					.grab(false, false).applyTo(registerUserIconLabel);
			registerUserIconLabel.setImage(questionImg);

			// On each edit a pending check is cancelled, an empty field just restores the hint
			// icon, and otherwise a job calls verifyUsername and the callback updates the error
			// flags and icon.
			registerUserText.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					// Cancelling a CompletableFuture does not stop the job already running; it
					// only completes the future so its thenAccept callback is skipped, and the
					// job's later complete() call has no effect.
					if (verifyUserName != null && !verifyUserName.isDone()) {
						verifyUserName.cancel(true);
						verifyUserName = null;
					}

					final String username = registerUserText.getText();

					// Empty text sends no request; setText("") from the panel-switch links takes
					// this path too.
					if ("".equals(username)) {
						registerUserIconLabel
								.setToolTipText("A simple name or alias like 'bobcoder'");
						registerUserIconLabel.setImage(questionImg);
						return;
					}

					final CompletableFuture<CodeTogetherUsersWSResponse> userNameFuture = new CompletableFuture<CodeTogetherUsersWSResponse>();
					verifyUserName = userNameFuture;

					Job job = new Job("Verify Username") {

						@Override
						protected IStatus run(IProgressMonitor monitor) {
							verifyUsername(userNameFuture, username);
							return Status.OK_STATUS;
						}

					};
					job.schedule();

					// Runs on the job thread; validateRegister posts its own UI work, and the icon
					// change is posted separately.
					verifyUserName.thenAccept((verification) -> {
						userNameError = verification.isError();
						registerError = userNameError || emailError;
						validateRegister();

						registerUserText.getDisplay().asyncExec(
								() -> {
									if (verification.isError()) {
										registerUserIconLabel
												.setImage(exclmationImg);
										registerUserIconLabel
												.setToolTipText(verification
														.getReason());
									} else {
										registerUserIconLabel
												.setToolTipText("A simple name or alias like 'bobcoder'");
										registerUserIconLabel
												.setImage(questionImg);
									}
								});
					});
				}
			});

			Label emailLabel = new Label(registerPanel, SWT.NONE);
			emailLabel.setText("Email:");
			emailLabel.setLayoutData(GridDataFactory.fillDefaults()
					.grab(false, false).align(SWT.LEFT, SWT.CENTER).create());

			registerEmailText = new Text(registerPanel, SWT.BORDER);
			registerEmailText.setText("");
			registerEmailText.setLayoutData(GridDataFactory.fillDefaults()
					.grab(true, false).align(SWT.FILL, SWT.CENTER).create());

			final Label registerEmailIconLabel = new Label(registerPanel,
					SWT.NONE);
			registerEmailIconLabel
					.setToolTipText("A good email for CodeTogether Live communications");
			GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER)
					.grab(false, false).applyTo(registerEmailIconLabel);
			registerEmailIconLabel.setImage(questionImg);

			registerEmailText.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					// Same cancel-and-replace handling as the user name field, but the job calls
					// verifyEmail and the callback sets emailError.
					if (verifyEmail != null && !verifyEmail.isDone()) {
						verifyEmail.cancel(true);
						verifyEmail = null;
					}

					final String email = registerEmailText.getText();

					if ("".equals(email)) {
						registerEmailIconLabel
								.setToolTipText("A good email for CodeTogether Live communications");
						registerEmailIconLabel.setImage(questionImg);
						return;
					}

					final CompletableFuture<CodeTogetherUsersWSResponse> emailFuture = new CompletableFuture<CodeTogetherUsersWSResponse>();
					verifyEmail = emailFuture;

					Job job = new Job("Verify Email") {

						@Override
						protected IStatus run(IProgressMonitor monitor) {
							verifyEmail(emailFuture, email);
							return Status.OK_STATUS;
						}

					};
					job.schedule();

					verifyEmail.thenAccept((verification) -> {
						emailError = verification.isError();
						registerError = userNameError || emailError;
						validateRegister();

						registerEmailText.getDisplay().asyncExec(
								() -> {
									if (verification.isError()) {
										registerEmailIconLabel
												.setImage(exclmationImg);
										registerEmailIconLabel
												.setToolTipText(verification
														.getReason());
									} else {
										registerEmailIconLabel
												.setToolTipText("A good email for CodeTogether Live communications");
										registerEmailIconLabel
												.setImage(questionImg);
									}
								});
					});
				}
			});

			Label passwordLabel = new Label(registerPanel, SWT.NONE);
			passwordLabel.setText("Password:");
			passwordLabel.setLayoutData(GridDataFactory.fillDefaults()
					.grab(false, false).align(SWT.LEFT, SWT.CENTER).create());

			registerPasswordText = new Text(registerPanel, SWT.PASSWORD
					| SWT.BORDER);
			registerPasswordText.setText("");
			registerPasswordText
					.setLayoutData(GridDataFactory.fillDefaults()
							.grab(true, false).align(SWT.FILL, SWT.CENTER)
							.create());

			// The password is never sent for checking; only its local length rule in
			// validateRegister applies.
			registerPasswordText.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					validateRegister();
				}
			});

			final Label registerPasswordIconLabel = new Label(registerPanel,
					SWT.NONE);
			registerPasswordIconLabel
					.setToolTipText("A password with at least 8 characters");
			GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER)
					.grab(false, false).applyTo(registerPasswordIconLabel);
			registerPasswordIconLabel.setImage(questionImg);

			// Empty filler occupies the first column so the checkbox lines up under the input
			// fields.
			new Label(registerPanel, SWT.NONE);

			joinInsidersCheck = new Button(registerPanel, SWT.CHECK);
			// Defaults to checked; when joinInsidersForced is true it is disabled, so the request
			// always sends "true".
			joinInsidersCheck.setSelection(true);
			joinInsidersCheck.setEnabled(!joinInsidersForced);
			joinInsidersCheck.setText("Join the CodeTogether Live Insiders program");
			joinInsidersCheck.setLayoutData(GridDataFactory.fillDefaults()
					.span(2, 1).align(SWT.FILL, SWT.CENTER).create());

			Link backToLoginLink = new Link(registerPanel, SWT.NO_FOCUS);
			backToLoginLink.setText("<a>Already have an account?</a>");
			backToLoginLink.setLayoutData(GridDataFactory.fillDefaults()
					.span(3, 1).align(SWT.FILL, SWT.CENTER).create());
			// Returns to the login panel with cleared fields and a disabled button, since the
			// empty inputs cannot pass validateLogin.
			backToLoginLink.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					loginButton.setText("Log in");
					stackLayout.topControl = loginPanel;
					container.layout(true);
					container.pack();
					loginRequest = true;
					userText.setText("");
					userText.setFocus();
					passwordText.setText("");
					loginButton.setEnabled(false);
				}
			});

			registerErrorLabel = new Label(registerPanel, SWT.WRAP);
			registerErrorLabel.setText("");
			registerErrorLabel.setLayoutData(GridDataFactory.fillDefaults()
					.indent(-1, 10).span(3, 1).hint(wHint, -1).grab(true, false)
					.align(SWT.FILL, SWT.CENTER).create());
			registerErrorLabel.setVisible(false);
		}

		/**
		 * Builds the read-only wrapped description; in the dark theme it uses MainView's
		 * StyledText subclass with a light gray foreground, and the text is assembled through
		 * StyledTextBuilder.
		 */
		private void createDescription(int wHint, final Label label,
				Composite parent, GridData gd) {
			final StyledText styledText;
			if (PlatformUIUtil.isEclipseDarkTheme()) {
				styledText = new MainView.UnstyledStyledText(parent, SWT.WRAP | SWT.READ_ONLY);
				styledText.setForeground(new Color(Display.getDefault(), 240,
						240, 240));
			} else {
				styledText = new StyledText(parent, SWT.WRAP | SWT.READ_ONLY);
			}
			styledText.setBackground(label.getBackground());
			styledText.setMargins(0, 0, 0, 0);

			if (PlatformUIUtil.isDevStyleInUse()) {
				// When the dev style is active the control is flagged with this data key and takes
				// the parent's background instead of the label's.
				styledText.setData("skip.css.background", "true");
				styledText.setBackground(parent.getBackground());
			}

			styledText.setLayoutData(gd);

			StyledTextBuilder builder = new StyledTextBuilder(styledText);
			
			// The forced variant explains that sign-in is required before joining from this IDE;
			// otherwise a shorter invitation to register or log in is shown.
			if (joinInsidersForced) {
				builder.addBold("CodeTogether Live Advanced Feature");
				builder.addLineBreak();
				
				builder.addText("To join a remote session ");
				builder.addLink("from this IDE", () -> PlatformUIUtil
						.openLink("https://www.collab-service.example/docs/ide-to-ide-support/"));
				builder.addText(", you must first sign in to your CodeTogether Live account. ");
	            
				builder.addText("There is no cost nor credit card required.");
				
				builder.addLineBreak();builder.addLineBreak();
				
				builder.addText("Simply register or log in to your ");
				builder.addLink("collab-service.example", () -> PlatformUIUtil
						.openLink("https://www.collab-service.example/mRDs/"));
				builder.addText(" account for advanced functionality.");
			} else {
				builder.addText("Register or log in to your ");
				builder.addLink("collab-service.example", () -> PlatformUIUtil
						.openLink("https://www.collab-service.example/mRDs/"));
				builder.addText(" account to unlock advanced functionality, including CodeTogether Live Teams functionality if you are a member. ");

				builder.addText("There is no cost nor credit card required.");
			}

			// Nothing is shown in the control until the builder applies the collected text, styles
			// and links.
			builder.applyNow();
		}

		/**
		 * Posted to the UI thread so the job-thread callbacks can call it; the button is enabled
		 * only with no server-reported error, all three fields non-blank, and a trimmed password
		 * of at least 8 characters, so "abc1234" fails and "abcd1234" passes.
		 */
		private void validateRegister() {
			Display.getDefault().asyncExec(() -> {
				if (registerError) {
					loginButton.setEnabled(false);
					return;
				}

				if (registerEmailText.getText().trim().isEmpty()
						|| registerUserText.getText().trim().isEmpty()
						|| registerPasswordText.getText().trim().isEmpty()
						|| registerPasswordText.getText().trim().length() < 8) {
					loginButton.setEnabled(false);
					return;
				}

				loginButton.setEnabled(true);
			});
		}

		/**
		 * Returns the pixel width of a sample sentence in the icon label's font; both panels use
		 * it as the width hint so the wrapping description and error labels share one fixed width.
		 */
		private int createLoginPanel() {
			loginPanel = new Composite(container, SWT.NONE);
			loginPanel.setLayout(GridLayoutFactory.fillDefaults().numColumns(2)
					.spacing(5, 9).create());
			loginPanel.setLayoutData(GridDataFactory.fillDefaults()
					.grab(true, true).create());

			Label iconLabel = new Label(loginPanel, SWT.NONE);
			GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER)
					.span(2, 1).grab(true, false).applyTo(iconLabel);
			iconLabel.setImage(logoImg);

			int wHint = calculateWHint(
					iconLabel,
					"Log in to use CodeTogether and start hosting sessions. Participants you invite");

			// create the description text styled label
			createDescription(wHint, iconLabel, loginPanel, GridDataFactory
					.fillDefaults().indent(-1, 10).span(2, 1).hint(wHint, -1)
					.grab(true, false).align(SWT.FILL, SWT.CENTER).create());

			initializeDialogUnits(loginPanel);

			Label userLabel = new Label(loginPanel, SWT.NONE);
			userLabel.setText("Email:");
			userLabel.setLayoutData(GridDataFactory.fillDefaults()
					.grab(false, false).align(SWT.LEFT, SWT.CENTER).create());

			userText = new Text(loginPanel, SWT.BORDER);
			userText.setText("");
			userText.setLayoutData(GridDataFactory.fillDefaults()
					.grab(true, false).align(SWT.FILL, SWT.CENTER).create());

			userText.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					validateLogin();
				}
			});

			// Focus starts in the email field because the login panel is the first one shown.
			userText.setFocus();

			Label passwordLabel = new Label(loginPanel, SWT.NONE);
			passwordLabel.setText("Password:");
			passwordLabel.setLayoutData(GridDataFactory.fillDefaults()
					.grab(false, false).align(SWT.LEFT, SWT.CENTER).create());

			passwordText = new Text(loginPanel, SWT.PASSWORD | SWT.BORDER);
			passwordText.setText("");
			passwordText.setLayoutData(GridDataFactory.fillDefaults()
					.grab(true, false).align(SWT.FILL, SWT.CENTER).create());

			passwordText.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					validateLogin();
				}
			});

			// Switches to the register panel, relabels the button "Register" and clears the
			// register fields, whose modify listeners then take their empty-text path.
			Link registerLink = new Link(loginPanel, SWT.NO_FOCUS);
			registerLink.setText("<a>Register a new account</a>");
			registerLink.setLayoutData(GridDataFactory.fillDefaults()
					.span(2, 1).align(SWT.FILL, SWT.CENTER).create());
			registerLink.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					loginButton.setText("Register");
					stackLayout.topControl = registerPanel;
					container.layout(true);
					container.pack();
					loginRequest = false;

					registerEmailText.setText("");
					registerPasswordText.setText("");
					registerUserText.setText("");
					loginButton.setEnabled(false);
				}
			});

			// Hidden until processWSError or a failed post-registration login fills in a reason.
			loginErrorLabel = new Label(loginPanel, SWT.WRAP);
			loginErrorLabel.setText("");
			loginErrorLabel.setLayoutData(GridDataFactory.fillDefaults()
					.indent(-1, 10).span(3, 1).hint(wHint, -1).grab(true, false)
					.align(SWT.FILL, SWT.CENTER).create());
			loginErrorLabel.setVisible(false);
			return wHint;
		}

		/**
		 * Enables login only for a non-blank email and a trimmed password of at least 4
		 * characters, e.g. "abc" keeps the button disabled.
		 */
		private void validateLogin() {
			Display.getDefault().asyncExec(() -> {
				if (loginError) {
					loginButton.setEnabled(false);
					return;
				}

				if (userText.getText().trim().isEmpty()
						|| passwordText.getText().trim().isEmpty()
						|| passwordText.getText().trim().length() < 4) {
					loginButton.setEnabled(false);
					return;
				}

				loginButton.setEnabled(true);
			});
		}

		/**
		 * The GC is disposed in finally so the graphics resource is released even if measuring
		 * throws.
		 */
		private int calculateWHint(Control c, String text) {
			GC gc = null;
			try {
				gc = new GC(c);
				gc.setFont(c.getFont());
				Point size = gc.textExtent(text);
				return size.x;
			} finally {
				if (gc != null)
					gc.dispose();
			}
		}

		/**
		 * The job reads the dialog's user, password and username fields when it runs, so the
		 * caller must set them before calling; doAuthenticate and doRegister complete the returned
		 * future on both success and failure.
		 */
		private CompletableFuture<CodeTogetherUsersWSResponse> processRequest(
				final boolean loginRequest, final boolean joinInsiders) {
			CompletableFuture<CodeTogetherUsersWSResponse> result = new CompletableFuture<CodeTogetherUsersWSResponse>();

			Job job = new Job("Process wsuser request") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					if (loginRequest) {
						doAuthenticate(result,
								new Credentials(user, password, null, true));
					} else {
						doRegister(result,
								new Credentials(user, password, username, false),
								joinInsiders);
					}
					return Status.OK_STATUS;
				}
			};

			job.schedule();

			return result;
		}

		/**
		 * Each call adds a column to the parent grid so buttons sit side by side; the id is stored
		 * as widget data, and the default button is set on the shell so Enter triggers it.
		 */
		protected Button createButton(Composite parent, int id, String label,
				boolean defaultButton, SelectionListener listener) {
			((GridLayout) parent.getLayout()).numColumns++;
			Button button = new Button(parent, SWT.PUSH | SWT.FLAT);
			button.setText(label);
			button.setData(new Integer(id));

			button.setFont(JFaceResources.getDialogFont());
			button.addSelectionListener(listener);

			if (defaultButton) {
				Shell shell = parent.getShell();
				if (shell != null) {
					shell.setDefaultButton(button);
				}
			}
			setButtonLayoutData(button);
			return button;
		}

		/**
		 * Width hint is the button's preferred width plus 40 pixels, e.g. 60 becomes 100.
		 */
		protected void setButtonLayoutData(Button button) {
			GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			Point minSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
			data.widthHint = minSize.x + 40;
			button.setLayoutData(data);
		}

		public boolean isSuccess() {
			return success;
		}

	}

	/**
	 * Every add, remove and iteration synchronizes on this set itself, because notifications come
	 * from the UI thread, worker threads and jobs.
	 */
	private Set<IAuthenticationListener> authListeners = new HashSet<IAuthenticationListener>();

	private AuthenticationService() {
		init();
	}

	/**
	 * The token is loaded before calculateUserID reads it; the user name comes from TeamSettings
	 * and, on first run, from the older preference, which is then copied into TeamSettings.
	 */
	private void init() {
		token = preferences.get(PREF_AUTH_TOKEN, null);
		calculateUserID();
		email = preferences.get(PREF_EMAIL, null);
		userName = TeamSettings.getInstance().getSetting(SETTINGS_USERNAME,
				null);
		if (userName == null) { // first time - migrate old preference
			userName = preferences.get(PREF_USER_NAME, null);
			if (userName != null)
				TeamSettings.getInstance().setSetting(SETTINGS_USERNAME,
						userName);
		}

		systemID = loadSystemID();
	}

	/**
	 * Reuses the ID in ".ctsystem" in the user home; a missing file, or one without a non-blank
	 * value, gets a fresh UUID written to it.
	 */
	private String loadSystemID() {
		File userHome = CodeTogetherCore.getUserHome();
		File ctSystemIdFile = new File(userHome, ".ctsystem");

		// check if .ctsystem file already exist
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
	 * Returns the new UUID even when writing fails and is only logged, in which case the next
	 * start generates a different ID; createNewFile is a no-op for an existing file, which
	 * FileOutputStream then overwrites.
	 */
	private String generateSystemId(File ctSystemIdFile) {
		String systemUUID = UUID.randomUUID().toString();
		try {
			ctSystemIdFile.createNewFile();
			OutputStream out = null;
			try {
				out = new FileOutputStream(ctSystemIdFile);
				Properties props = new Properties();
				props.setProperty(PREF_SYSTEM_ID, systemUUID);
				props.store(out, "CodeTogether");
			} catch (Exception e) {
				CodeTogetherCore.log(e);
			} finally {
				if (out != null)
					out.close();
			}
		} catch (Exception e) {
			CodeTogetherCore.log(e);
		}
		return systemUUID;
	}

	/**
	 * Returns null when the file cannot be read or the value is missing or blank, and loadSystemID
	 * then generates a new ID; a non-blank value is returned untrimmed.
	 */
	private String loadSystemIdFromFile(File ctSystemIdFile) {
		try {
			InputStream in = new FileInputStream(ctSystemIdFile);
			try {
				Properties props = new Properties();
				props.load(in);
				if (props.containsKey(PREF_SYSTEM_ID)
						&& !props.getProperty(PREF_SYSTEM_ID).trim().isEmpty()) {
					return props.getProperty(PREF_SYSTEM_ID);
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			CodeTogetherCore.log(e);
		}

		return null;
	}

	/**
	 * Only checks that a token is held locally; no request is made to confirm it.
	 */
	@Override
	public boolean isAuthenticated() {
		if (token != null)
			return true;
		else
			return false;
	}

	/**
	 * Runs on the UI thread via asyncExec; JFace dialogs block in open() by default, so success is
	 * read after the dialog closes, and the same value goes to the future and to every listener.
	 */
	public CompletableFuture<Boolean> authenticate(
			boolean joinInsidersForced) {
		CompletableFuture<Boolean> result = new CompletableFuture<>();
		Display.getDefault().asyncExec(
				() -> {
					IWorkbenchWindow activeWindow = getActiveWindow();
					if (activeWindow != null) {
						CredentialsDialog dialog = new CredentialsDialog(
								activeWindow.getShell(), joinInsidersForced);
						dialog.open();

						result.complete(dialog.isSuccess());

						synchronized (authListeners) {
							for (IAuthenticationListener next : authListeners) {
								next.authenticationChanged(dialog.isSuccess());
							}
						}
					} else {
						// With no active workbench window the future completes with false and no
						// listener is notified.
						result.complete(false);
					}
				});

		return result;
	}

	/**
	 * A null token is ignored; otherwise the pro state is reset, the user ID is recomputed from
	 * the new token, and token and email are persisted. It is called from job and worker threads.
	 */
	public void storeToken(String tokenToStore, String userName) {
		if (tokenToStore == null)
			return;

		email = userName;
		token = tokenToStore;
		proDetected = ProLevel.None;
		proRenewal = null;
		calculateUserID();
		preferences.put(PREF_AUTH_TOKEN, tokenToStore);
		preferences.put(PREF_EMAIL, userName);
		try {
			preferences.flush();
		} catch (BackingStoreException e1) {
			// don't care
		}

	}

	/**
	 * Clears the in-memory and persisted sign-in state, then notifies the client service and every
	 * listener with false.
	 */
	public void logout() {
		token = null;
		tokenUserID = null;
		email = null;
		this.proDetected = ProLevel.None;
		this.proRenewal = null;
		preferences.remove(PREF_AUTH_TOKEN);
		preferences.remove(PREF_EMAIL);
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
			// don't care
		}

		String was = TeamSettings.getInstance().getSetting(
				"facontrol", null);
        // Overwrites an existing "facontrol" value with "6" plus the current time in milliseconds
        // unless it already starts with "6"; an absent value is left absent.
        if(was != null && !was.startsWith("6")) {
            TeamSettings.getInstance().setSetting("facontrol",
                    "6"+System.currentTimeMillis());
        }
		
		IDEClientService.getInstance().notifyStateChanged();

		synchronized (authListeners) {
			for (IAuthenticationListener next : authListeners) {
				next.authenticationChanged(false);
			}
		}
	}

	/**
	 * Sends a GET with the name as the "user_login" query parameter; the reply goes through
	 * processWSResponse with no token extraction, and exceptions are logged.
	 */
	private void verifyUsername(
			CompletableFuture<CodeTogetherUsersWSResponse> result,
			String username) {
		HttpGet getMethod;
		try {
			URIBuilder builder = new URIBuilder();
			builder.setScheme("https")
					.setHost(WS_HOSTNAME)
					.setPath(
							"/wp-json/codetogether/restapi/v1/users/validateUsername")
					.setParameter("user_login", username);
			getMethod = new HttpGet(builder.build());

			executeGetMethod(result, getMethod);

		} catch (Exception e) {
			CodeTogetherCore.log(e);
		}
	}

	/**
	 * Same as verifyUsername, but for the "validateEmail" endpoint with a "user_email" query
	 * parameter.
	 */
	private void verifyEmail(
			CompletableFuture<CodeTogetherUsersWSResponse> result,
			String email) {
		HttpGet getMethod;
		try {
			URIBuilder builder = new URIBuilder();
			builder.setScheme("https")
					.setHost(WS_HOSTNAME)
					.setPath(
							"/wp-json/codetogether/restapi/v1/users/validateEmail")
					.setParameter("user_email", email);
			getMethod = new HttpGet(builder.build());

			executeGetMethod(result, getMethod);

		} catch (Exception e) {
			CodeTogetherCore.log(e);
		}
	}

	/**
	 * Builds a client through setupProxies, runs the GET, and closes the client in finally
	 * whatever processWSResponse does.
	 */
	private void executeGetMethod(
			CompletableFuture<CodeTogetherUsersWSResponse> result,
			HttpGet getMethod) throws IOException, ClientProtocolException,
			Exception {
		HttpClientBuilder clientBuilder = HttpClientBuilder.create();
		HttpClientContext httpClientContext = setupProxies(clientBuilder,
				getMethod.getURI());
		CloseableHttpClient apacheHttpClient = clientBuilder.build();
		try {
			HttpResponse response = apacheHttpClient.execute(getMethod,
					httpClientContext);
			processWSResponse(result, response, false);
		} finally {
			apacheHttpClient.close();
		}
	}

	/**
	 * A 200 reply completes a success, carrying a token only when extractToken is true and "data"
	 * is an object; any other status completes an error with the server's "message". Example: 403
	 * with {"message":"Invalid"} gives error=true, reason "Invalid".
	 */
	private void processWSResponse(
			CompletableFuture<CodeTogetherUsersWSResponse> result,
			HttpResponse response, boolean extractToken) throws Exception {
		int statusCode = response.getStatusLine().getStatusCode();
		String jsonResponse = EntityUtils.toString(response.getEntity());

		try {
			JsonObject responseObject = JsonUtil.fromJson(jsonResponse,
					JsonObject.class);
			if (statusCode == 200) {
				String token = null;
				if (extractToken) {
					if (responseObject.has("data")) {
						if (responseObject.get("data").isJsonObject()) {
							JsonObject data = responseObject.get("data")
									.getAsJsonObject();
							// look for abap role
							handleAbap(data);
							// getUserName(null) is null when no name is set, it is empty, or it is
							// "Host", so the server's nicename only fills in a missing or
							// placeholder name.
							if (data.has("user_nicename")
									&& getUserName(null) == null) {
								setUserName(data.get("user_nicename")
										.getAsString(), true);
							}
							token = data.get("token").getAsString();
						}
					}
				}

				result.complete(new CodeTogetherUsersWSResponse(false,
						null, token));
			} else {
				result.complete(new CodeTogetherUsersWSResponse(true,
						responseObject.get("message").getAsString(), null));
			}
		} catch (Exception e) {
			// The status and raw body are logged before rethrowing, and doAuthenticate or
			// doRegister then complete with the generic retry message.
			CodeTogetherCore.log("Error processing portal users ws with status: ["
					+ statusCode + "] and response: [" + jsonResponse + "]");
			throw e;
		}
	}

	/**
	 * Scans "user_roles" for a case-insensitive match of the role string; a match writes "9" plus
	 * a time 30 days ahead into "facontrol", and otherwise "6" plus now is written unless the
	 * value already starts with "6".
	 */
	protected void handleAbap(JsonObject data) {
		boolean hasAbap = false;

		if (data.has("user_roles")) {
			try {
				JsonArray roles = data.get("user_roles").getAsJsonArray();
				// A malformed array is swallowed by the catch, so only roles read before the
				// failure count.
				for (int i = 0; i < roles.size(); i++) {
					String next = roles.get(i).getAsString();
					if ("abap".equalsIgnoreCase(next))
						hasAbap = true;
				}
			} catch (Exception e) {
				// silent
			}
		}

		if (hasAbap) {
			// 30 * 24 * 60 * 60 * 1000 = 2,592,000,000 ms, beyond Integer.MAX_VALUE
			// (2,147,483,647), so the long literal 30l is needed to avoid int overflow.
			long expires = System.currentTimeMillis()
					+ (30l * 24 * 60 * 60 * 1000);
			TeamSettings.getInstance().setSetting(
					"facontrol", "9" + expires);
		} else {
			String was = TeamSettings.getInstance().getSetting(
					"facontrol", null);
			if (was == null || !was.startsWith("6")) {
				TeamSettings.getInstance().setSetting(
						"facontrol",
						"6" + System.currentTimeMillis());
			}
		}
	}

	/**
	 * Posts email, login name, password and the insiders choice as the string "true" or "false";
	 * the reply never carries a token, so the dialog logs in separately afterwards.
	 */
	private void doRegister(
			CompletableFuture<CodeTogetherUsersWSResponse> result,
			Credentials credentials, boolean joinInsiders) {
		HttpPost postMethod = new HttpPost(WS_BASE_URL
				+ "wp-json/codetogether/restapi/v1/users/register");
		HttpClientBuilder clientBuilder = HttpClientBuilder.create();
		HttpClientContext httpClientContext = setupProxies(clientBuilder,
				postMethod.getURI());
		CloseableHttpClient apacheHttpClient = clientBuilder.build();
		try {
			postMethod
					.addHeader("Content-type", "application/json");

			JsonObject toSend = new JsonObject();
			toSend.addProperty("user_email", credentials.getUser());
			toSend.addProperty("user_login", credentials.getUsername());
			toSend.addProperty("user_pass", credentials.getPassword());
			toSend.addProperty("join_insiders", String.valueOf(joinInsiders));
			String toSendStr = toSend.toString();

			HttpEntity requestEntity = new ByteArrayEntity(
					toSendStr.getBytes("UTF-8"));
			postMethod.setEntity(requestEntity);

			HttpResponse response = apacheHttpClient.execute(postMethod,
					httpClientContext);

			processWSResponse(result, response, false);
		} catch (Exception e) {
			CodeTogetherCore.log(e);
			// Any failure, including a rethrow from processWSResponse, still completes the future,
			// so the dialog's callback always runs.
			result.complete(new CodeTogetherUsersWSResponse(true,
					"Unable to complete the request. Please try again.", null));
		} finally {
			closeClient(apacheHttpClient);
		}
	}

	/**
	 * Same request pattern as doRegister, but posting only email and password and asking
	 * processWSResponse to extract the token.
	 */
	private void doAuthenticate(
			CompletableFuture<CodeTogetherUsersWSResponse> result,
			Credentials credentials) {
		HttpPost postMethod = new HttpPost(WS_BASE_URL
				+ "wp-json/codetogether/restapi/v1/users/login");
		HttpClientBuilder clientBuilder = HttpClientBuilder.create();
		HttpClientContext httpClientContext = setupProxies(clientBuilder,
				postMethod.getURI());
		CloseableHttpClient apacheHttpClient = clientBuilder.build();
		try {

			postMethod
					.addHeader("Content-type", "application/json");

			JsonObject toSend = new JsonObject();
			toSend.addProperty("user_email", credentials.getUser());
			toSend.addProperty("user_pass", credentials.getPassword());
			String toSendStr = toSend.toString();

			HttpEntity requestEntity = new ByteArrayEntity(
					toSendStr.getBytes("UTF-8"));
			postMethod.setEntity(requestEntity);

			HttpResponse response = apacheHttpClient.execute(postMethod,
					httpClientContext);

			processWSResponse(result, response, true);
		} catch (Exception e) {
			CodeTogetherCore.log(e);
			result.complete(new CodeTogetherUsersWSResponse(true,
					"Unable to complete the request. Please try again.", null));
		} finally {
			closeClient(apacheHttpClient);
		}

	}

	/**
	 * Close failures are logged rather than thrown, so a finally block cannot hide the request's
	 * own result.
	 */
	private static void closeClient(CloseableHttpClient client) {
		try {
			client.close();
		} catch (IOException e) {
			CodeTogetherCore.log(e);
		}
	}

	@Override
	public String getToken() {
		return token;
	}

	/**
	 * Null when logged out or when the token's payload could not be parsed.
	 */
	public String getSaaSUserId() {
		return tokenUserID;
	}

	/**
	 * Runs on the RPC worker pool and posts to "whoami" with a bearer token; it prefers
	 * "user_display_name", then "user_nicename", then "user_login", and completes with null on a
	 * non-200 reply or any exception.
	 */
	public CompletableFuture<String> lookupSaaSUserName(String token) {
		CompletableFuture<String> result = new CompletableFuture<>();

		RpcWorkerPool.getInstance()
				.add(
						() -> {
							URIBuilder builder = new URIBuilder();
							builder.setScheme("https").setHost(WS_HOSTNAME)
									.setPath(
											"/wp-json/codetogether/restapi/v1/users/whoami");

							HttpClientBuilder clientBuilder = HttpClientBuilder
									.create();

							CloseableHttpClient apacheHttpClient = null;

							try {
								try {
									HttpPost getMethod = new HttpPost(
											builder.build());
									HttpClientContext httpClientContext = setupProxies(
											clientBuilder, getMethod.getURI());
									apacheHttpClient = clientBuilder.build();

									// A null argument means the stored token, read when the
									// request runs rather than when the lookup was called.
									getMethod.addHeader("Authorization",
											token == null ? "Bearer " + getToken()
													: "Bearer " + token);

									HttpResponse response = apacheHttpClient
											.execute(getMethod, httpClientContext);
									int statusCode = response.getStatusLine()
											.getStatusCode();

									String jsonResponse = EntityUtils
											.toString(response.getEntity());
									JsonObject responseObject = JsonUtil
											.fromJson(jsonResponse,
													JsonObject.class);

									if (statusCode == 200) {
										JsonObject data = responseObject
												.get("data").getAsJsonObject();
										String name = "";
										if (data.has("user_display_name")) {
											name = data.get("user_display_name")
													.getAsString();
										}
										if ((name == null || name.length() == 0)
												&& data.has("user_nicename")) {
											name = data.get("user_nicename")
													.getAsString();
										}
										if ((name == null || name.length() == 0)
												&& data.has("user_login")) {
											name = data.get("user_login")
													.getAsString();
										}

										// Can complete with an empty string when none of the three
										// name fields is present.
										result.complete(name);
										return;
									}
								} finally {
									if (apacheHttpClient != null)
										apacheHttpClient.close();
								}
							} catch (Exception e) {
								CodeTogetherCore.log(e);
							}

							result.complete(null);
						});

		return result;
	}

	/**
	 * Treats the token as dot-separated segments and base64url-decodes the second as JSON, reading
	 * data.user.id; e.g. for "a.b.c" the decoded part is "b". Fewer than two dots leaves the ID
	 * null.
	 */
	private void calculateUserID() {
		tokenUserID = null;
		if (token == null)
			return;

		try {
			final int loc1 = token.indexOf('.');
			if (loc1 < 0)
				return;

			final int loc2 = token.indexOf('.', loc1 + 1);
			if (loc2 < 0)
				return;

			String payload = token.substring(loc1 + 1, loc2);
			final String txt = new String(Base64.getUrlDecoder().decode(
					payload), Charset.forName("UTF-8"));

			JsonObject obj = JsonUtil.fromJson(txt).getAsJsonObject();
			JsonObject user = obj.get("data").getAsJsonObject().get("user")
					.getAsJsonObject();

			tokenUserID = user.get("id").getAsString();
		} catch (Exception e) {
			CodeTogetherCore.log(e);
		}
	}

	@Override
	public String getEmail() {
		return email;
	}

	/**
	 * "Host" is treated like an unset name and yields the default.
	 */
	@Override
	public String getUserName(String def) {
		if (userName == null || userName.length() == 0
				|| "Host".equals(userName))
			return def;

		return userName;
	}

	@Override
	public void setUserName(String userName) {
		setUserName(userName, true);
	}

	/**
	 * Writes the name to TeamSettings with the caller's localEvent flag and also to the older
	 * preference key read by init's fallback.
	 */
	@Override
	public void setUserName(String userName, boolean localEvent) {
		this.userName = userName;
		TeamSettings.getInstance().setSetting(SETTINGS_USERNAME,
				this.userName, localEvent);
		preferences.put(PREF_USER_NAME, userName);
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
			// don't care
		}
	}

	@Override
	public String getSystemID() {
		return this.systemID;
	}

	public static AuthenticationService getInstance() {
		return instance;
	}

	/**
	 * Returns null when there is no workbench or no active window, which makes authenticate
	 * complete with false.
	 */
	private static IWorkbenchWindow getActiveWindow() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench != null) {
			IWorkbenchWindow activeWindow = workbench
					.getActiveWorkbenchWindow();
			if (activeWindow != null) {
				return activeWindow;
			}
		}
		return null;
	}

	/**
	 * Must be called before clientBuilder.build(); it sets the TLS socket factory, the proxy and
	 * its credentials, and a 30 s connect / 12 s socket timeout on the builder, and returns the
	 * context to pass to execute().
	 */
	public static HttpClientContext setupProxies(HttpClientBuilder clientBuilder, URI uri) {
		boolean trustAll = CodeTogetherURLService.isTrustAllCerts()
				|| preferences.getBoolean(PREF_TRUST_ALL, false);

		// When the encryption helper reports that provider, a socket factory from
		// BackendConnection is always installed, given the trust flag; otherwise the default
		// socket factory is kept unless the flag is set.
		if (EncryptionUtil.getEncryptionAvailability() == EncryptionUtil.EncryptionAvailability.BOUNCYCASTLE) {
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

		// Proxy data comes from the Eclipse proxy settings for this URI; null means a direct
		// connection.
		IProxyData proxyData = CodeTogetherCore.getDefault()
				.getProxyData(uri);
		HttpClientContext httpClientContext = HttpClientContext
				.create();

		CredentialsProvider credentialsProvider = null;
		
		if (proxyData != null) {
			HttpHost httpClientProxy = new HttpHost(proxyData.getHost(),
					proxyData.getPort());
			clientBuilder.setProxy(httpClientProxy);

			if (proxyData.getUserId() != null
					|| proxyData.getPassword() != null) {
				credentialsProvider = new BasicCredentialsProvider();

				AuthScope proxyScope = new AuthScope(proxyData.getHost(),
						proxyData.getPort());
				UsernamePasswordCredentials proxyCredentials = new UsernamePasswordCredentials(
						proxyData.getUserId(), proxyData.getPassword());

				credentialsProvider.setCredentials(proxyScope,
						proxyCredentials);
				
				NTCredentials ntlmProxyCredentials = createNTLMCredentials(proxyData);
				if (ntlmProxyCredentials != null) {
					AuthScope ntlmProxyScope = new AuthScope(proxyData
							.getHost(), proxyData.getPort(), AuthScope.ANY_REALM,
							"ntlm");

					credentialsProvider.setCredentials(ntlmProxyScope,
							ntlmProxyCredentials);
				}
				
				// The provider goes on the context here and becomes the client default below,
				// together with the proxy authentication strategy.
				httpClientContext.setAttribute(CREDS_PROVIDER, credentialsProvider);
				httpClientContext.setCredentialsProvider(credentialsProvider);
			}
		}

		// These timeouts replace any default request config set earlier on the builder, so
		// generateSaaSRedirectCode sets its own again after this call.
		RequestConfig.Builder requestConfigBuilder = RequestConfig.custom();
		requestConfigBuilder.setConnectTimeout(30000);
        requestConfigBuilder.setSocketTimeout(12000);

		RequestConfig configBuilder = requestConfigBuilder.build();
		clientBuilder.setDefaultRequestConfig(configBuilder);

		if (credentialsProvider != null) {
			clientBuilder.setDefaultCredentialsProvider(credentialsProvider);
			clientBuilder.setProxyAuthenticationStrategy(ProxyAuthenticationStrategy.INSTANCE);
		}
		
		return httpClientContext;
	}

	/**
	 * Outcome of a user-service call: error=true with a reason text, or error=false with a token
	 * that is non-null only for a successful login.
	 */
	private static class CodeTogetherUsersWSResponse {

		private final String reason;
		private final boolean error;
		private String token;

		public CodeTogetherUsersWSResponse(boolean error, String reason,
				String token) {
			this.error = error;
			this.reason = reason;
			this.token = token;
		}

		public boolean isError() {
			return error;
		}

		public String getReason() {
			return reason;
		}

		public String getToken() {
			return token;
		}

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
	 * None when no "pro" entry was seen, Active for an "active" one, Expired for any other status.
	 */
	public enum ProLevel {
		None, Active, Expired
	}
	
	/**
	 * The handle that TeamManager fills in, plus the pro level this service reports.
	 */
	public class RecheckAccessHandle extends ProjectsAuthenticationService.RecheckAccessHandle {
		/**
		 * Set by lookupTeams when it sees a "pro" entry; refreshSaaSUser reads it to word its
		 * popup.
		 */
		public ProLevel pro = ProLevel.None;

		public RecheckAccessHandle() {
			// The superclass is an inner class of ProjectsAuthenticationService, so its singleton
			// is supplied as the enclosing instance.
			ProjectsAuthenticationService.getInstance().super();
		}
	}

	/**
	 * Reset to None/null by storeToken, logout and each successful lookupTeams reply; proRenewal
	 * is set only for an expired pro entry.
	 */
	protected ProLevel proDetected = ProLevel.None;
	protected String proRenewal;

	/**
	 * Skipped on a private edge server or when logged out; once the user lookup succeeds it
	 * re-signs in with the same token, resets the team connection and shows a popup summarising
	 * access.
	 */
	public void refreshSaaSUser() {
		if (CodeTogetherURLService.isPrivateEdgeServer())
			return;

		if (token == null)
			return;

		// Token and email are captured before the async lookup, because logout() below clears both
		// fields before storeToken restores them.
		String currentToken = token;
		String currentEmail = email;
		lookupSaaSUserName(token).thenAccept(
				(userName) -> {
					if (userName == null)
						return;

					// lookup succeeded: re-store the current token linked to
					// the SaaS user name

					BackoffManager.resetBackoff();
					// Listeners first hear false from logout() and then true from the loop below,
					// so they see a full sign-out and sign-in cycle.
					if (isAuthenticated())
						logout();

					storeToken(currentToken, currentEmail);

					synchronized (authListeners) {
						for (IAuthenticationListener next : authListeners)
							next.authenticationChanged(true);
					}

					RecheckAccessHandle handle = new RecheckAccessHandle();

					handle.authenticated = true;
					handle.user = userName;

					// TeamManager fills the handle, and recheckAccessFuture signals when its team
					// and pro fields are ready to read.
					TeamManager.getInstance().resetTeamConnection(true, handle);
					
					handle.recheckAccessFuture.thenAccept(_void -> {
						Display display = Display.getDefault();
						if (display == null || display.isDisposed())
							return;
						
						String message = "You are logged in as " + userName + ".\n";
						switch(handle.pro) {
						case None:
							message += "Pro access was not detected.\n";
							break;
						case Active:
							message += "Pro access was detected, excellent!\n";
							break;
						case Expired:
							message += "Pro access is expired.\n";
						}						
						
						// Example: pro Active, teams ["A"], no expired teams and teamAccess true
						// give "You are logged in as X.", "Pro access was detected, excellent!"
						// and "Active team: A", one per line.
						if (handle.teams.isEmpty() && handle.expiredTeams.isEmpty()) {
							message += "Teams access was not detected.\n";
						} else {
							if (!handle.teamAccess)
								message += "Teams access was not detected.\n";
							
							if(!handle.teams.isEmpty()) {
								for(String next : handle.teams)
									message += "Active team: "+next+"\n";
							}
							
							if(!handle.expiredTeams.isEmpty()) {
								for(String next : handle.expiredTeams)
									message += "Expired team: "+next+"\n";
							}
						}
							
						final String popupMessage = message;
						// The popup is posted to the UI thread with a duration argument of 7000.
						display.asyncExec(() -> PopupUtil.showTemporaryPopup("Recheck Access", popupMessage, PopupUtil.ImageType.EXCLAMATION, 7000));
					});
				});
	}
	
	/**
	 * Returns null unless the proxy user id contains a backslash; if the local host name lookup
	 * fails, the workstation stays null and the credentials are still built.
	 */
	private static NTCredentials createNTLMCredentials(IProxyData p) {
		if (p == null)
			return null;
		
		String un = getNTLMUserName(p);
		String domain = getNTLMDomainName(p);
		if (un == null || domain == null)
			return null;
		
		String workstation = null;
		try {
			workstation = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			CodeTogetherCore.log(e);
		}
		
		return new NTCredentials(un, p.getPassword(), workstation, domain);
	}

	/**
	 * Splits at the first backslash, so "A\B\C" yields domain "A".
	 */
	private static String getNTLMDomainName(IProxyData p) {
		String domainUsername = p.getUserId();
		if (domainUsername == null)
			return null;
		int slashloc = domainUsername.indexOf('\\');
		if (slashloc == -1) 
			return null;
		return domainUsername.substring(0, slashloc);
	}

	/**
	 * Takes everything after the first backslash, so "A\B\C" yields user "B\C".
	 */
	private static String getNTLMUserName(IProxyData p) {
		String domainUsername = p.getUserId();
		if (domainUsername == null)
			return null;
		int slashloc = domainUsername.indexOf('\\');
		if (slashloc == -1) 
			return null;
		return domainUsername.substring(slashloc + 1);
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
	 * Makes one attempt plus up to three retries, 10 s apart; the future completes with the
	 * one-time code, or with null once all four attempts fail.
	 */
	public CompletableFuture<String> getSaaSTeamToken() {
		CompletableFuture<String> result = new CompletableFuture<>();

		attemptSaaSTeamTokenRetrieval(result, 3);

		return result;
	}

	/**
	 * Each failed attempt sleeps on its pool thread and then queues the next attempt with retries
	 * reduced by one, so retries 3, 2, 1, 0 run before a failure at 0 completes null.
	 */
	protected void attemptSaaSTeamTokenRetrieval(
			CompletableFuture<String> result, final int retries) {
		RpcWorkerPool
				.getInstance()
				.add(() -> {
							URIBuilder builder = new URIBuilder();
							builder.setScheme("https").setHost(WS_HOSTNAME)
									.setPath(
											"/wp-json/codetogether/store/users/teams/one-time-code");

							HttpClientBuilder clientBuilder = HttpClientBuilder.create();

							CloseableHttpClient apacheHttpClient = null;

							try {
								try {
									HttpGet getMethod = new HttpGet(builder.build());
									HttpClientContext httpClientContext = setupProxies(
											clientBuilder, getMethod.getURI());
									apacheHttpClient = clientBuilder.build();

									getMethod.addHeader("Authorization", "Bearer "
											+ getToken());

									HttpResponse response = apacheHttpClient
											.execute(getMethod, httpClientContext);
									int statusCode = response.getStatusLine()
											.getStatusCode();

									String jsonResponse = EntityUtils
											.toString(response.getEntity());
									JsonObject responseObject = JsonUtil
											.fromJson(jsonResponse,
													JsonObject.class);

									// A 200 reply without "one_time_code" counts as a failure and
									// is retried.
									if (statusCode == 200) {
										JsonObject data = responseObject
												.get("data").getAsJsonObject();
										if(data.has("one_time_code")) {
											result.complete(data.get("one_time_code").getAsString());
											return;
										}
									}
								} finally {
									if (apacheHttpClient != null)
										apacheHttpClient.close();
								}
							} catch (Exception e) {
								CodeTogetherCore.log(e);
							}

							if(retries > 0) {
								try {
									Thread.sleep(10000);
								} catch (InterruptedException e) {
								}
								
								attemptSaaSTeamTokenRetrieval(result, retries-1);
							} else {
								result.complete(null);
							}
						});
	}

	/**
	 * Blocks the caller for up to three POSTs of the code with the stored bearer token; it returns
	 * the server's "is_teammate" value, stops early on 404, and otherwise returns false.
	 */
	public boolean validateSaaSTeamToken(String token) {
		if(!isAuthenticated())
			return false;
		
		for(int retries = 0; retries<3; retries++) {
			URIBuilder builder = new URIBuilder();
			builder.setScheme("https").setHost(WS_HOSTNAME)
					.setPath(
							"/wp-json/codetogether/store/users/teams/is-teammate");

			HttpClientBuilder clientBuilder = HttpClientBuilder.create();

			CloseableHttpClient apacheHttpClient = null;

			try {
				try {
					HttpPost postMethod = new HttpPost(builder.build());
					HttpClientContext httpClientContext = setupProxies(
							clientBuilder, postMethod.getURI());
					apacheHttpClient = clientBuilder.build();

					postMethod.addHeader("Authorization", "Bearer "
							+ getToken());

					JsonObject toSend = new JsonObject();
					toSend.addProperty("code", token);
					String toSendStr = toSend.toString();

					HttpEntity requestEntity = new ByteArrayEntity(
							toSendStr.getBytes("UTF-8"), ContentType.APPLICATION_JSON);
					postMethod.setEntity(requestEntity);
					
					HttpResponse response = apacheHttpClient
							.execute(postMethod, httpClientContext);
					int statusCode = response.getStatusLine()
							.getStatusCode();

					String jsonResponse = EntityUtils
							.toString(response.getEntity());
					JsonObject responseObject = JsonUtil
							.fromJson(jsonResponse,
									JsonObject.class);

					if (statusCode == 200) {
						JsonObject data = responseObject
								.get("data").getAsJsonObject();
						if(data.has("is_teammate"))
							return data.get("is_teammate").getAsBoolean();
					} else if(statusCode == 404) {
						break;
					}
				} finally {
					if (apacheHttpClient != null)
						apacheHttpClient.close();
				}
			} catch (Exception e) {
				CodeTogetherCore.log(e);
			}
			
			// No pause follows the first attempt (index 0); pauses follow indexes 1 and 2, so at
			// most 20 s of sleeping.
			if(retries > 0)
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
				}
		}

		return false;
	}

	public ProLevel getProDetected() {
		return this.proDetected;
	}

	public String getProRenewal() {
		return proRenewal;
	}

	/**
	 * Pairs the lookup job with its result future so a caller can cancel the job while waiting on
	 * the future.
	 */
	public static final class SaaSTeamsRequest {
		public Job lookupJob;
		public final CompletableFuture<List<SaaSTeam>> lookupFuture = new CompletableFuture<List<SaaSTeam>>();
	}

	/**
	 * Starts a system job after the current backoff delay; a 200 reply completes the future, while
	 * any other status or an exception triggers a longer backoff and reschedules the same job,
	 * leaving the future pending until a reply succeeds or the job is cancelled.
	 */
	public SaaSTeamsRequest lookupTeams(RecheckAccessHandle recheckAccessHandle) {
		SaaSTeamsRequest request = new SaaSTeamsRequest();
		
		request.lookupJob = new Job("Verifying CodeTogether Connectivity") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				if(monitor.isCanceled())
					return Status.OK_STATUS;
				
				URIBuilder builder = new URIBuilder();
				builder.setScheme("https").setHost(WS_HOSTNAME)
						.setPath(
								"/wp-json/codetogether/store/users/teamsV3");

				HttpClientBuilder clientBuilder = HttpClientBuilder.create();

				CloseableHttpClient apacheHttpClient = null;

				try {
					try {
						HttpGet getMethod = new HttpGet(builder.build());
						HttpClientContext httpClientContext = setupProxies(
								clientBuilder, getMethod.getURI());
						apacheHttpClient = clientBuilder.build();

						getMethod.addHeader("Authorization", "Bearer "
								+ getToken());

						// Sends the plugin version in a "CTVersion" header with the team request.
						getMethod.addHeader("CTVersion", CodeTogetherCore.getPluginVersion());
						
						HttpResponse response = apacheHttpClient
								.execute(getMethod, httpClientContext);
						int statusCode = response.getStatusLine()
								.getStatusCode();

						if (statusCode == 200) {
							String jsonResponse = EntityUtils
									.toString(response.getEntity());
							JsonObject responseObject = JsonUtil
									.fromJson(jsonResponse,
											JsonObject.class);

							JsonObject data = responseObject
									.get("data").getAsJsonObject();
							
							proDetected = ProLevel.None;
							proRenewal = null;
							List<SaaSTeam> teams = new ArrayList<SaaSTeam>();
							if(data.has("teams")) {
								JsonArray teamsJson = data.get("teams").getAsJsonArray();
								
								
								for(int i=0; i<teamsJson.size(); i++) {
									JsonElement team = teamsJson.get(i);
									SaaSTeam decodedTeam = JsonUtil.fromJson(team, SaaSTeam.class);
									// Entries typed "pro" set the pro level instead of joining the
									// team list: "active" sets Active, any other status sets
									// Expired with the "renew" action; with several pro entries
									// the last one decides the level.
									if("pro".equals(decodedTeam.type)) {
										if("active".equals(decodedTeam.status)) {
											proDetected = ProLevel.Active;
											if(recheckAccessHandle != null)
												recheckAccessHandle.pro = ProLevel.Active;
										}
										else {
											proDetected = ProLevel.Expired;
											proRenewal = decodedTeam.actions.get("renew");
											if(recheckAccessHandle != null)
												recheckAccessHandle.pro = ProLevel.Expired;
										}
									}
									else
										teams.add(decodedTeam);
								}
							}
							
							// A cancelled job still returns OK but leaves the future pending and
							// notifies no listener.
							if(!monitor.isCanceled()) {
								request.lookupFuture.complete(teams);
								
								if(proDetected != ProLevel.None) {
									synchronized(authListeners) {
										for(IAuthenticationListener next : authListeners)
											next.proDetected();
									}
								}
							}
							return Status.OK_STATUS;
						}
					} finally {
						if (apacheHttpClient != null)
							apacheHttpClient.close();
					}
				} catch (Exception e) {
					// Exceptions are logged only when network tracing is on, because this job
					// retries repeatedly.
					if(CodeTogetherCore.isNetworkTracing())
						CodeTogetherCore.log(e);
				}
				
				BackoffManager.triggerBackoff();
				
				if(!monitor.isCanceled())
					schedule(BackoffManager.getCurrentBackoff());
				
				return Status.OK_STATUS;
			}
		};
		request.lookupJob.setSystem(true);
		request.lookupJob.schedule(BackoffManager.getCurrentBackoff());
		
		return request;
	}

	public CompletableFuture<URL> prepareBrowserSaaSURL( String url ) throws MalformedURLException {
		URL baseURL = new URL(url);
		
		if(url.contains("collab-service.example/") && isAuthenticated()) {
			CompletableFuture<URL> result = new CompletableFuture<>();
			
			generateSaaSRedirectCode().thenAccept(code -> {
				if(code != null) {
					int loc = url.indexOf("collab-service.example/");
					// The index is advanced past the host text but not its trailing slash, so a
					// URL ending ".../pricing" gives path "/pricing".
					loc += "collab-service.example".length();
					
					String path = url.substring(loc);
					try {
						URIBuilder builder = new URIBuilder();
						builder.setScheme("https").setHost(WS_HOSTNAME)
								.setPath(
										"/signon")
								.setParameter("code", code)
								.setParameter("redirect_to", path);
						
						result.complete(builder.build().toURL());
						return;
					} catch(Exception e) {
						CodeTogetherCore.log(e);
					}
				}
				// A null code or a failed URL build falls back to the unchanged URL, so the future
				// always completes.
				result.complete(baseURL);
			});
			
			return result;
		}
		
		return CompletableFuture.completedFuture(baseURL);
	}
	
	/**
	 * Posts to the code-generation endpoint with the stored bearer token using short 5 s connect
	 * and 3 s socket timeouts; the future completes with "code" from a 200 reply and with null in
	 * every other case.
	 */
	public CompletableFuture<String> generateSaaSRedirectCode() {
		CompletableFuture<String> result = new CompletableFuture<String>();

		RpcWorkerPool.getInstance()
				.add(() -> {
					URIBuilder builder = new URIBuilder();
					builder.setScheme("https").setHost(WS_HOSTNAME)
							.setPath(
									"/wp-json/codetogether/signon/code/generate");

					HttpClientBuilder clientBuilder = HttpClientBuilder.create();

					RequestConfig.Builder requestConfigBuilder = RequestConfig.custom();
					requestConfigBuilder.setConnectTimeout(5 * 1000);
			        requestConfigBuilder.setSocketTimeout(3 * 1000);

					RequestConfig configBuilder = requestConfigBuilder.build();
					clientBuilder.setDefaultRequestConfig(configBuilder);

					CloseableHttpClient apacheHttpClient = null;

					try {
						try {
							HttpPost postMethod = new HttpPost(builder.build());
							HttpClientContext httpClientContext = setupProxies(
									clientBuilder, postMethod.getURI());
							// Set again because setupProxies overwrote the defaults with its 30 s
							// / 12 s config.
							clientBuilder.setDefaultRequestConfig(configBuilder);
							apacheHttpClient = clientBuilder.build();

							postMethod.addHeader("Authorization", "Bearer "
									+ getToken());

							HttpResponse response = apacheHttpClient
									.execute(postMethod, httpClientContext);
							int statusCode = response.getStatusLine().getStatusCode();

							String jsonResponse = EntityUtils.toString(response
									.getEntity());
							JsonObject responseObject = JsonUtil.fromJson(
									jsonResponse, JsonObject.class);

							if (statusCode == 200) {
								JsonObject data = responseObject.get("data")
										.getAsJsonObject();
								if (data.has("code")) {
									result.complete(data.get("code").getAsString());
									return;
								}
							}
						} finally {
							if (apacheHttpClient != null)
								apacheHttpClient.close();
							// Completing with null in finally makes sure the caller gets a result
							// even when an exception is about to be caught and logged below.
							if(!result.isDone())
								result.complete(null);
						}
					} catch (Exception e) {
						CodeTogetherCore.log(e);
					}
				});

		return result;
	}
}
