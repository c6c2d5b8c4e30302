package com.privavik.eclipse.code.ui.languages;

import com.privavik.eclipse.code.LicenseUtil;
import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.privavik.eclipse.code.core.engine.model.IconData;
import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;
import com.privavik.eclipse.code.core.languages.AbstractValidationSettings;
import com.privavik.eclipse.code.core.languages.ILanguagesProvider;
import com.privavik.eclipse.code.core.problem.ValidationPattern;
import com.privavik.eclipse.code.ui.CodeEditorsEnablementChecker;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.problem.ValidationService;
import com.privavik.eclipse.code.vU;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.EditorActionBars;
import org.eclipse.ui.internal.EditorActionBuilder;
import org.eclipse.ui.internal.EditorReference;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.internal.registry.EditorDescriptor;
import org.eclipse.ui.internal.registry.EditorRegistry;
import org.eclipse.ui.internal.registry.FileEditorMapping;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.BasicTextEditorActionContributor;
import org.osgi.service.prefs.BackingStoreException;

public class LanguagesService implements ILanguagesProvider {

	private static final String EDITORS_REMOVED_PREF = "editorsRemovedFromDefault";
	private static final String EDITORS_ADDED_PREF = "editorsAddedAsDefault";
	private static final String PREFS_LIST_SEPARATOR = ",";

	public final static String EDITOR_ID_PREFIX = "com.privavik.eclipse.code.";
	private static final String REGISTERED_LANGUAGES_PREF = "registeredLanguages";

	private final static LanguagesService instance = new LanguagesService();

	/**
	 * These sets are decided once at class load from the installed bundles. Languages in this set
	 * never become the default, and their patterns are not enabled by default.
	 */
	private final static Set<String> priorityEclipseLanguages = new HashSet<>();
	private static final Set<String> fileTypesWithEclipseBias;
	private static final Set<String> extensionsToAlwaysIgnore;
	private static final Set<String> contentTypesToAvoid;
	private static final Set<String> fileTypesWithEclipseValidationBias;
	private static final Set<String> fileTypesWithCodeMixBias;
	private final static Set<String> expiredOverrideInLanguages;
	private final static Set<String> expiredOverrideOutLanguages;
	static {
		priorityEclipseLanguages.add("properties");
		if (Platform.getBundle("org.eclipse.jdt.ui") != null) {
			priorityEclipseLanguages.add("java");
			priorityEclipseLanguages.add("plaintext"); // JDT claims the java.properties as an extension of txt
		}
		if (Platform.getBundle("org.eclipse.cdt.ui") != null) {
			priorityEclipseLanguages.add("cpp");
			priorityEclipseLanguages.add("c");
		}

		//certain file types are automatically set to the Eclipse default editors
		fileTypesWithEclipseBias = new HashSet<>();
		// Entries use the "*.ext" form produced by getPatternFor.
		fileTypesWithEclipseBias.add("*.jsp");
		fileTypesWithEclipseBias.add("*.jspx");
		fileTypesWithEclipseBias.add("*.jsf");
		fileTypesWithEclipseBias.add("*.faces");
		fileTypesWithEclipseBias.add("*.md");
		fileTypesWithEclipseBias.add("*.xhtml");
		fileTypesWithEclipseBias.add("*.prefs");
		fileTypesWithEclipseBias.add("*.dtd");
		fileTypesWithEclipseBias.add("*.xml");

		//certain file types shouldn't be set as the CodeMix default either becuase they have no default from Eclipse and a workbench text editor should take precedence
		extensionsToAlwaysIgnore = new HashSet<>();
		// Compared after lowercasing and without the leading dot.
		extensionsToAlwaysIgnore.add("svg");
		extensionsToAlwaysIgnore.add("ico");
		extensionsToAlwaysIgnore.add("png");
		extensionsToAlwaysIgnore.add("jpeg");

		//certain content types don't make sense for the CodeMix editors either
		contentTypesToAvoid = new HashSet<>();
		contentTypesToAvoid.add("org.eclipse.ui.content-type.images");

		//file types which we want to only highlight if no other validator exists
		fileTypesWithEclipseValidationBias = new HashSet<>();
		//only add if the PHP and Python validators exist
		if (Platform.getBundle("org.eclipse.php.core") != null) {
			fileTypesWithEclipseValidationBias.add("*.php");
			fileTypesWithEclipseValidationBias.add("*.php4");
			fileTypesWithEclipseValidationBias.add("*.php5");
			fileTypesWithEclipseValidationBias.add("*.phtml");
		}
		if (Platform.getBundle("org.python.pydev") != null) {
			fileTypesWithEclipseValidationBias.add("*.pyw");
			fileTypesWithEclipseValidationBias.add("*.py");
		}
		if (Platform.getBundle("com.privavik.eclipse.javascript.tern") != null) {
			fileTypesWithEclipseValidationBias.add("*.js");					
		}

		fileTypesWithCodeMixBias = new HashSet<>();
		fileTypesWithCodeMixBias.addAll(Arrays.asList("*.html", "*.htm", "*.shtml", "*.xhtml", "*.css", "*.scss", "*.xsl", "*.xslt",
				"*.bat", "*.cmd", "*.xml", "*.xsd", "*.config", "*.dtd", "*.ini", "*.json", "*.jsonc"));

		//languages handled specially when the license has expired
		expiredOverrideInLanguages = new HashSet<>();
		// These hold language ids and are consulted only while the license is invalid.
		expiredOverrideInLanguages.addAll(Arrays.asList("css", "html", "vue"));
		expiredOverrideOutLanguages = new HashSet<>();
		expiredOverrideOutLanguages.addAll(Arrays.asList("java", "markdown", "groovy", "plaintext"));
	}
    
	public static LanguagesService getInstance() {
		return instance;
	}

	//tracks the editor descriptors that we have previously registered
	private List<IEditorDescriptor> previousRegistrations;
	//tracks the languages we have registered so we can re-register them efficiently if the user adds other editors
	private Set<SupportedLanguage> supportedLanguages;

	/**
	 * Keyed by extension without the dot; a later language claiming the same extension replaces
	 * the earlier one.
	 */
	private Map<String, SupportedLanguage> extensionsToLanguage = new HashMap<>();

	//tracks file extensions where the user selected either to use the CodeMix editor or to exclude the
	//CodeMix editor as the primary editor
	private Set<String> defaultEditingExtensionsAdded = new HashSet<>();
	private Set<String> defaultEditingExtensionsRemoved = new HashSet<>();

	/**
	 * Maps each pattern to whether it is enabled by default; filled during registration.
	 */
	private Map<String, Boolean> knownValidationPatterns = new HashMap<>();

	private Field _sortedEditorsFromPluginsField;
	private Method _getMappingForMethod;
	private Field _mapIDtoEditorField;
	private Method _mappingKeyForMethod;
	private Method _editorMapPutDefaultMethod;
	private Field _typeEditorMappingsField;
	private Field _contentTypeEditorMappingsField;
	private Constructor<EditorDescriptor> _editorDescriptorConstructor;
	private Method _setImageDescriptorMethod;
	/**
	 * Read once at construction and again on every resetLanguageRegistration.
	 */
	private boolean useCodeEditorsByDefault = CodeEditorsEnablementChecker.shouldUseCodeEditors();
	private Set<SupportedLanguage> expiredExcludedLanguages;
	private Field _editorsOnMappingField;
	private Field _deletedEditorsOnMappingField;
	private Field _declaredDefaultEditorsOnMappingField;
	private boolean loggedXHTML;
	private boolean isLicenseValid = false;
	private Field _editorReferenceActionCache;
	private Job storeSupportedLanguagesJob;

	private LanguagesService() {
		// If the license check throws, the exception is logged and the license is treated as
		// valid, so editors are not withdrawn on that basis.
		try {
			//we want to check whether the license has expired by the point we have verified that we're installed correctly by starting
			isLicenseValid = vU.AS__111164asdfae2342fa().getSeverity() != IStatus.ERROR;
		} catch (Exception e) {
			CodeUI.getDefault().log(e);
			//default to having a license
			isLicenseValid = true;
		}
		if (CodeCore.isEnabled()) {
			previousRegistrations = new ArrayList<>();

			// The lookups run in sequence, so a failure leaves the failing handle and every later
			// one null. Other methods test _mapIDtoEditorField to tell whether these utilities are
			// available.
			try {
				_sortedEditorsFromPluginsField = EditorRegistry.class.getDeclaredField("sortedEditorsFromPlugins");
				_sortedEditorsFromPluginsField.setAccessible(true);

				_getMappingForMethod = EditorRegistry.class.getDeclaredMethod("getMappingFor", new Class[] { String.class });
				_getMappingForMethod.setAccessible(true);

				_mapIDtoEditorField = EditorRegistry.class.getDeclaredField("mapIDtoEditor");
				_mapIDtoEditorField.setAccessible(true);

				_mappingKeyForMethod = EditorRegistry.class.getDeclaredMethod("mappingKeyFor",
						new Class[] { FileEditorMapping.class });
				_mappingKeyForMethod.setAccessible(true);

				_typeEditorMappingsField = EditorRegistry.class.getDeclaredField("typeEditorMappings");
				_typeEditorMappingsField.setAccessible(true);

				try {
					_contentTypeEditorMappingsField = EditorRegistry.class
							.getDeclaredField("contentTypeToEditorMappingsFromPlugins");
				} catch (Exception ex) {
					// the field name differs between Eclipse versions
					_contentTypeEditorMappingsField = EditorRegistry.class
							.getDeclaredField("contentTypeToEditorMappings");
				}
				_contentTypeEditorMappingsField.setAccessible(true);

				// EditorMap is a nested class, so it is loaded by its binary name with "$".
				Class editorMap = EditorRegistry.class.getClassLoader()
						.loadClass("org.eclipse.ui.internal.registry.EditorRegistry$EditorMap");
				_editorMapPutDefaultMethod = editorMap.getDeclaredMethod("putDefault",
						new Class[] { String.class, FileEditorMapping.class });
				_editorMapPutDefaultMethod.setAccessible(true);

				_editorDescriptorConstructor = EditorDescriptor.class.getDeclaredConstructor(String.class,
						IConfigurationElement.class);
				_editorDescriptorConstructor.setAccessible(true);

				_setImageDescriptorMethod = EditorDescriptor.class.getDeclaredMethod("setImageDescriptor",
						new Class[] { ImageDescriptor.class });
				_setImageDescriptorMethod.setAccessible(true);

				_editorsOnMappingField = FileEditorMapping.class.getDeclaredField("editors");
				_editorsOnMappingField.setAccessible(true);
				_deletedEditorsOnMappingField = FileEditorMapping.class.getDeclaredField("deletedEditors");
				_deletedEditorsOnMappingField.setAccessible(true);
				_declaredDefaultEditorsOnMappingField = FileEditorMapping.class.getDeclaredField("declaredDefaultEditors");
				_declaredDefaultEditorsOnMappingField.setAccessible(true);

				_editorReferenceActionCache = EditorReference.class.getDeclaredField("actionCache");
				_editorReferenceActionCache.setAccessible(true);
			} catch (NoSuchMethodException | SecurityException | NoSuchFieldException | ClassNotFoundException e) {
				CodeUI.getDefault().log(e);
			}
		}

		// This class is set as the provider even when CodeCore is disabled and no handles were
		// looked up.
		AbstractValidationSettings.setLanguagesProvider(this);
	}

	/**
	 * The first run is one second out, then the license is polled every 30 seconds. A run during
	 * shutdown returns without rescheduling, which ends the polling. While the registry handles
	 * are missing it retries every second.
	 */
	private void startCheckingLicenseStatus() {
		//we will be checking the license status every 30 seconds
		Job job = new Job("Check license status") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				//this occurs often during IDE shutdown so we want to avoid working then
				if (!PlatformUI.isWorkbenchRunning() || PlatformUI.getWorkbench().isClosing()) {
					//just finish the job in this case
					return Status.OK_STATUS;
				}
				if (_mapIDtoEditorField == null || PlatformUI.getWorkbench() == null) {
					//do nothing - we can't check yet
					schedule(1000);
					return Status.OK_STATUS;
				}
				IStatus status = vU.AS__111164asdfae2342fa();
				if (status.getSeverity() == IStatus.ERROR) {
					CodeUI.displayLicenseErrorOnStatusBar();
				}
				boolean warnAboutExpiration = (LicenseUtil.hasPersonalLicense() || LicenseUtil.hasProfessionalLicense()) && CodeUI.getDefault().licenseAboutToExpire();
				if (warnAboutExpiration) {
					CodeUI.displayLicenseAboutToExpireNotice();
				}
				checkLicenseStatus(status);
				schedule(30000);
				return Status.OK_STATUS;
			}

		};
		job.setSystem(true);
		job.schedule(1000);
	}

    /**
     * Null entries are skipped, so an unknown extension passed from savePreferredEditors does no
     * harm. Storing is debounced: each call pushes the pending store five seconds out, so a burst
     * of registrations writes the cache once.
     */
    public void registerLanguages(final List<SupportedLanguage> languages) {
		IEditorRegistry registry = PlatformUI.getWorkbench().getEditorRegistry();
		for (SupportedLanguage language : languages) {
			if (language != null)
				register(language, registry);
		}
		
		Job existingJob = storeSupportedLanguagesJob;
		if (existingJob != null) {
			//we will cancel the job and put it back in the queue for 5 seconds from now
			existingJob.cancel();
			existingJob.schedule(5000);
		} else {
			//we put it in the queue for 5 seconds from now in case we get multiple language registrations
			storeSupportedLanguagesJob = new Job("Store supported languages") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					// The field is cleared before storing, so a registration arriving during the
					// write schedules a fresh job.
					storeSupportedLanguagesJob = null;
					storeSupportedLanguages();
					return Status.OK_STATUS;
				}
			};
			storeSupportedLanguagesJob.schedule(5000);
		}
	}
	
	/**
	 * persist the list of languages we just registered into our configuration scope in order to quickly reregister them on start-up in case the
	 * engine isn't quite ready (not having the expense of doing a json query)
	 */
	public void storeSupportedLanguages() {
		String supportedLangaguesJson = null;
    	// The set's lock is held while serializing, because iterating a synchronized set requires
    	// the caller to hold its lock.
    	synchronized (supportedLanguages) {
    		supportedLangaguesJson = JsonUtil.toJson(supportedLanguages.toArray());
		}
    	// The language cache goes to configuration scope, unlike the user editor choices, which
    	// use instance scope.
    	IEclipsePreferences confNode = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code.ui");
    	confNode.put(REGISTERED_LANGUAGES_PREF, supportedLangaguesJson);
    	try {
			// A failed flush is ignored; the value remains in the preference node.
			confNode.flush();
		} catch (BackingStoreException ignored) {
			//do nothing with this
		}
	}

	public void populateEditorsOnStartup(EditorRegistry registry) {
		if (!CodeCore.isEnabled())
			return;

		String registeredLanguagesJson = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code.ui").get(REGISTERED_LANGUAGES_PREF, null);
		SupportedLanguage[] storedSupportedLanguages = null;
		// With no cache, e.g. on first start, the bundled language list is used.
		if (registeredLanguagesJson == null || registeredLanguagesJson.isEmpty()) {
			//we have to load the languages that we bundle, as the engine hasn't been loaded yet
			try {
				storedSupportedLanguages = JsonUtil.fromJsonSupportedLanguages(loadDefaultLanguages());
			} catch (Exception e) {
				CodeCore.getDefault().log(e);
			}
			if (storedSupportedLanguages != null) {
				//we have to calculate the path to our bundled font file for the first time
				try {
					// FileLocator.toFileURL yields a file URL, extracting the entry if needed, so
					// the font can be addressed by an absolute path. Languages whose font path is
					// "bundled" get that path, and the cache written later already holds it.
					URL url = FileLocator.toFileURL(CodeUI.getDefault().getBundle().getEntry("supported-languages.ttf"));
					String fontFile = URIUtil.toFile(URIUtil.toURI(url)).getAbsolutePath();
					for (SupportedLanguage next : storedSupportedLanguages) {
						if (next.getIconData() != null && "bundled".equals(next.getIconData().getFontPath())) {
							next.getIconData().setFontPath(fontFile);
						}
					}
				} catch (Exception e) {
					CodeCore.getDefault().log(e);
				}
			}
		} else {
			//we have the information cached already
			storedSupportedLanguages = JsonUtil.fromJsonSupportedLanguages(registeredLanguagesJson);
		}

		Set<SupportedLanguage> supportedLanguages = new HashSet<>();
		if (storedSupportedLanguages != null) {
			supportedLanguages.addAll(Arrays.asList(storedSupportedLanguages));
		}

        // User add and remove choices must be loaded before register runs, since register consults
        // them.
        IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui");
        
        //load which file types the user selected to associate with or exclude from CodeMix
        loadLanguagesPreferences(preferences);

		for (final SupportedLanguage next : supportedLanguages) {
			register(next, registry);
		}

		// Action contributions iterate supportedLanguages, so this must follow registration.
		setupEditorActionContributions(registry);

		startCheckingLicenseStatus();
	}

	/**
	 * Adds to the existing sets without clearing them. The trailing separator written by
	 * storeToPreferences produces no empty token: "js,css," gives js and css.
	 */
	private void loadLanguagesPreferences(IEclipsePreferences preferences) {
        String editorsAdded = preferences.get(LanguagesService.EDITORS_ADDED_PREF, null);
        if (editorsAdded != null) {
            StringTokenizer st = new StringTokenizer(editorsAdded, LanguagesService.PREFS_LIST_SEPARATOR);
            while (st.hasMoreTokens())
                defaultEditingExtensionsAdded.add(st.nextToken());
        }
        String editorsRemoved = preferences.get(LanguagesService.EDITORS_REMOVED_PREF, null);
        if (editorsRemoved != null) {
            StringTokenizer st = new StringTokenizer(editorsRemoved, LanguagesService.PREFS_LIST_SEPARATOR);
            while (st.hasMoreTokens())
                defaultEditingExtensionsRemoved.add(st.nextToken());
        }
    }

	/**
	 * Iterates a copy so concurrent registration cannot disturb the loop. Returns the first
	 * language whose id matches, or null.
	 */
	public SupportedLanguage getLanguage(String languageId) {
		for(SupportedLanguage next : new HashSet<>(supportedLanguages)) {
			if (next.getId().equals(languageId)) {
				return next;
			}
		}

		return null;
	}
	
	/**
	 * 
	 * @return a copy of our supported languages for information purposes only
	 */
	public Set<SupportedLanguage> getSupportedLanguages() {
		return new HashSet<>(supportedLanguages);
	}

    private String loadDefaultLanguages() throws IOException {
        try(InputStream in = CodeUI.getDefault().getBundle().getEntry("supported-languages.json").openStream()) {
            // Lines are joined without line breaks, which JSON tolerates between tokens.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line = null;
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            return stringBuilder.toString();
        }
    }

    public void loadLanguagesFromEngine() {
        IEditorRegistry registry = PlatformUI.getWorkbench().getEditorRegistry();
        // The callback runs when the engine answers; UI work is then handed to the display thread
        // in processRegisteredLanguages.
        EngineService
            .getEngine()
            .getSupportedLanguages()
            .thenAccept(languages -> {
                if (_mapIDtoEditorField == null) {
                    CodeUI.getDefault().log(
                        "Unable to register supported languages as EditorDescriptor service utilities are not available");
                    return;
                }
                for (SupportedLanguage language : languages)
                    register(language, registry);

                // After the engine's list is registered, any language left over from the cache or
                // bundled list that the engine no longer reports has its editor removed.
                resetLanguageRegistration(new HashSet<>(languages));
                
                //load up our validation settings such as which validation patterns are overwritten
                ValidationService.getService().initialize();

                processRegisteredLanguages(registry);
            });
    }

    /**
     * Iterates a copy, so removing from supportedLanguages inside the loop does not disturb it. A
     * language whose editor descriptor is not found stays in supportedLanguages.
     */
    private void resetLanguageRegistration(HashSet<SupportedLanguage> languages) {
        HashSet<SupportedLanguage> languageToReset = new HashSet<>(supportedLanguages);
        languageToReset.removeAll(languages);

        if(languageToReset.isEmpty())
            return;

        for(SupportedLanguage nextLanguage: languageToReset) {
	        IEditorRegistry registry = PlatformUI.getWorkbench().getEditorRegistry();
	        String editorID = generateEditorDescriptionId(nextLanguage);
	        IEditorDescriptor editorDescriptor = registry.findEditor(editorID);
	        if (editorDescriptor != null) {
		        ((EditorRegistry) registry).removeExtension(null, new Object[] { editorDescriptor });
		        synchronized (supportedLanguages) {
		        	supportedLanguages.remove(nextLanguage);
				}
		        CodeUI.getDefault().log(new Status(IStatus.INFO, "com.privavik.eclipse.code.ui", MessageFormat.format("Removing CodeMix editor for {0}", nextLanguage.getId())));
	        }
        }
    }

    private String generateEditorDescriptionId(SupportedLanguage language) {
        return EDITOR_ID_PREFIX + language.getId();
    }

    /**
     * Notifies the project explorer that it should react to new languages that we've registered to make sure that they
     * appear with the correct icon
     * 
     * @param registry
     */
    private void processRegisteredLanguages(IEditorRegistry registry) {
        // Runs on the UI thread. An open CodeMix editor whose descriptor is gone falls back to its
        // file's current default editor for the tab icon; the cast expects a file editor input.
        // The icon is only replaced for an IconDataImageDescriptor that yields a URI.
        Display.getDefault().asyncExec(() -> {
            IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            IViewPart explorerView = activePage.findView(IPageLayout.ID_PROJECT_EXPLORER);
            if (explorerView != null && explorerView instanceof CommonNavigator) {
                CommonNavigator navigator = (CommonNavigator) explorerView;
                navigator.getCommonViewer().refresh(true);
            }

            IEditorReference[] editorReferences = activePage.getEditorReferences();
            if (editorReferences != null) {
                for (IEditorReference next : editorReferences) {
                    if (!next.getId().startsWith(EDITOR_ID_PREFIX))
                        continue;

                    MPart part = ((EditorReference) next).getModel();

                    IEditorDescriptor editorDesc = registry.findEditor(next.getId());
                    if (editorDesc == null) {
                        try {
                            FileEditorInput editorInput = (FileEditorInput) ((EditorReference) next).getEditorInput();
                            editorDesc = registry.getDefaultEditor(editorInput.getFile().getName());
                        } catch (PartInitException e) {
                            continue;
                        }
                    }

                    if (editorDesc == null)
                        continue;

                    ImageDescriptor imageDescriptor = editorDesc.getImageDescriptor();
                    if (imageDescriptor instanceof IconDataImageDescriptor) {
                        IconData iconData = ((IconDataImageDescriptor) imageDescriptor).getIconData();
                        String uri = iconData.toURI();
                        if (uri != null)
                            part.setIconURI(uri);
                    }
                }
            }

            //we will need to reregister the new editors in the EditorActionBars so that actions coming through
            //the extension are recognized properly at this point
            setupEditorActionContributions(registry);
        });

    }

	/**
	 * actionCache is a static field on EditorReference, so it is read with get(null). Editor ids
	 * already in the cache are skipped, so each CodeMix editor id gets action bars once. Any
	 * exception ends the whole loop and is logged, leaving later languages without contributions.
	 */
	private void setupEditorActionContributions(IEditorRegistry registry) {
		try {
			@SuppressWarnings("unchecked")
			final HashMap<String, Set<EditorActionBars>> actionCache = (HashMap<String, Set<EditorActionBars>>) _editorReferenceActionCache
					.get(null);
			synchronized (supportedLanguages) {

				for (SupportedLanguage nextLanguage : supportedLanguages) {
					String type = EDITOR_ID_PREFIX + nextLanguage.getId();

					if (actionCache.containsKey(type))
						continue;

					IEditorDescriptor desc = registry.findEditor(type);
					Set<EditorActionBars> candidates = actionCache.get(type);
					IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

					EditorActionBars actionBars = new EditorActionBars((WorkbenchPage) activePage,
							activePage.getWorkbenchWindow(), type);
					actionBars.addRef();
					if (candidates == null) {
						candidates = new HashSet<>(3);
						candidates.add(actionBars);
						actionCache.put(type, candidates);
					} else {
						candidates.add(actionBars);
					}

					IEditorActionBarContributor contributor = new BasicTextEditorActionContributor();
					if (contributor != null) {
						actionBars.setEditorContributor(contributor);
						contributor.init(actionBars, activePage);
					}
					EditorActionBuilder builder = new EditorActionBuilder();
					contributor = builder.readActionExtensions(desc);
					if (contributor != null) {
						actionBars.setExtensionContributor(contributor);
						contributor.init(actionBars, activePage);
					}

					if (candidates != null && !candidates.isEmpty())
						actionCache.put(type, candidates);
				}
			}
		} catch (Throwable e) {
			CodeUI.getDefault().log(e);
		}
	}

	/**
	 * This is synchronized and compares against the last known state. Only a transition between
	 * valid and invalid triggers resetLanguageRegistration.
	 */
	public synchronized void checkLicenseStatus(IStatus status) {
		boolean isValidNow = status.getSeverity() != IStatus.ERROR;
		if (isValidNow != isLicenseValid) {
			if (isValidNow) {
				CodeUI.getDefault().log(new Status(IStatus.INFO, "com.privavik.eclipse.code.ui", "CodeMix valid licensing detected; reregistering CodeMix editors"));
			} else {
				CodeUI.getDefault().log(new Status(IStatus.INFO, "com.privavik.eclipse.code.ui", "CodeMix licensing has expired; removing non-primary CodeMix editors"));
			}
			isLicenseValid = isValidNow;
			resetLanguageRegistration();
		}
	}

	/**
	 * Re-reads the enablement setting and removes all previous registrations. It then clears both
	 * tracking collections and registers the current and held-back languages again, so register
	 * re-applies the license rules.
	 */
	public void resetLanguageRegistration() {
	    if (_mapIDtoEditorField == null) {
            CodeUI.getDefault().log(
                "Unable to register supported languages as EditorDescriptor service utilities are not available");
            return;
        }
		useCodeEditorsByDefault = CodeEditorsEnablementChecker.shouldUseCodeEditors();
		IEditorRegistry registry = PlatformUI.getWorkbench().getEditorRegistry();
		//we need to reregister all of the previous languages and ones that we have previously excluded
		//we can't register all of the supported languages because some point to the same extension
		Set<SupportedLanguage> availableLanguages = new HashSet<>(supportedLanguages);
		if (expiredExcludedLanguages != null)
			availableLanguages.addAll(expiredExcludedLanguages);
		
		((EditorRegistry) registry).removeExtension(null, previousRegistrations.toArray());
		previousRegistrations.clear();
		supportedLanguages.clear();

		for (final SupportedLanguage next : availableLanguages) {
			register(next, registry);
		}
	}
	
	public Set<ValidationPattern> getSupportedPatterns() {
		// ".svg" extensions never become validation patterns. package.json is added for every
		// language, and the set collects the results.
		Set<ValidationPattern> patterns = new HashSet<>();
		synchronized (supportedLanguages) {
			for (SupportedLanguage next : supportedLanguages) {
				next.getExtensions().stream().filter(ext -> !".svg".equals(ext))
						.forEach(ext -> ValidationPattern.createForExtension(ext).ifPresent(p -> patterns.add(p)));
				//package.json is always included as a validation pattern
				ValidationPattern.create("package.json").ifPresent(p -> patterns.add(p));
			}
			return patterns;
		}
	}

	private synchronized void register(SupportedLanguage language, IEditorRegistry registry) {
		boolean isLicenseInvalid = !isLicenseValid && !PrivavikProduct.isStandaloneIDE();

		// This applies when CodeMix editors are the defaults and the license is invalid outside
		// the standalone IDE. Some languages are then held in expiredExcludedLanguages, so
		// resetLanguageRegistration can restore them once the license becomes valid.
		if (useCodeEditorsByDefault && isLicenseInvalid) {
			if (expiredExcludedLanguages == null)
				expiredExcludedLanguages = new HashSet<>();
			// Languages in the out set are always held back; those in the in set always continue
			// to registration.
			if (expiredOverrideOutLanguages.contains(language.getId())) {
				expiredExcludedLanguages.add(language);
				return;
			} else if (expiredOverrideInLanguages.contains(language.getId())) {
				//we will allow the expired license assumption to skip here
				//as we always want to take over the default editor other than a few exceptions
			} else {
				//we'll remove it if it's primary editor is internal to Eclipse
				boolean allowRemoval = true;
				// Only the first extension is checked, still carrying its leading dot. ".css"
				// gives the name "unimportant.css" and the pattern "*.css". If the lookup throws,
				// allowRemoval stays true.
				if (language.getExtensions() != null && !language.getExtensions().isEmpty()) {
					try {
						String extension = language.getExtensions().get(0);
						final IEditorDescriptor match;
						IContentType contentType = Platform.getContentTypeManager()
								.findContentTypeFor("unimportant" + extension);
						Map<IContentType, IEditorDescriptor[]> contentTypeToEditorMappings = (Map<IContentType, IEditorDescriptor[]>) _contentTypeEditorMappingsField
								.get(registry);
						IEditorDescriptor[] editorArray = contentTypeToEditorMappings.get(contentType);
						if (editorArray != null && editorArray.length != 0) {
							match = editorArray[0];
						} else {
							FileEditorMapping mapping = getMappingFor(registry, "*" + extension);
							if (mapping == null || mapping.getEditors() == null || mapping.getEditors().length == 0) {
								allowRemoval = false;
								match = null;
							} else {
								match = mapping.getDefaultEditor();
							}
						}
						if (allowRemoval && match != null) {
							String editorID = match.getId();
							//leave it if it's another editor other than a Eclipse text editor so we don't unadvisedly take over
							allowRemoval = editorID != null && !editorID.startsWith(EDITOR_ID_PREFIX) && !"org.eclipse.ui.DefaultTextEditor".equals(editorID);
						}
					} catch (Exception e) {
						CodeCore.getDefault().log(e);
					}
				}
				if (allowRemoval) {
					//however if it is one of our core languages with JS engine based functionality then we will sidestep this
					if (language.getLanguageIntelligence() == null || !language.getLanguageIntelligence().getLanguage()
							|| !language.getLanguageIntelligence().getSnippets()) {

						// This is reached only when language intelligence is missing or lacks
						// either language or snippet support.
						expiredExcludedLanguages.add(language);
						return;
					}
				}
			}
		}
		//we need to make sure we clear out this cache when re-registering
		if (expiredExcludedLanguages != null)
			expiredExcludedLanguages.remove(language);

		try {
			EditorDescriptor editor = createEditorDescriptor(language);

			if (language.hasIcon())
				_setImageDescriptorMethod.invoke(editor, new IconDataImageDescriptor(language.getIconData()));

			// The break right after the removal is required. Continuing a for-each loop over a
			// list that was just modified would throw ConcurrentModificationException.
			for (IEditorDescriptor next : previousRegistrations) {
				if (next.getId().equals(editor.getId())) {
					//we need to remove our previous registration of this editor first
					previousRegistrations.remove(next);
					((EditorRegistry) registry).removeExtension(null, new Object[] { next });
					break;
				}
			}

			boolean addEditor = false;

			//gather up content type handlers so that we can ensure first attempts at checking extensions
			Map<IContentType, Boolean> contentTypesMap = new HashMap<>();

			if (language.getExtensions() != null) {
				// Sorting fixes the order in which extensions reach contentTypesMap, and so which
				// extension's preference is stored first for a shared content type. It sorts the
				// list returned by getExtensions in place.
				Collections.sort(language.getExtensions());
				for (String extension : language.getExtensions()) {
					// Extensions are expected with a leading dot, e.g. ".js" becomes "js". Null,
					// "" and "." are skipped.
					if (extension == null || extension.length() <= 1)
						continue;
					extension = extension.substring(1);
					//save ourselves of common types that should never be mapped to CodeMix
					if (extensionsToAlwaysIgnore.contains(extension.toLowerCase()))
						continue;
					FileEditorMapping mapping = getMappingFor(registry, "*." + extension);
					boolean noExtensionMapping = mapping == null || mapping.getEditors() == null
							|| mapping.getEditors().length == 0;

					//we now also seek out the content types
					String name = "unimportantname." + extension;
					IContentType contentType = Platform.getContentTypeManager().findContentTypeFor(name);
					if (contentType != null && contentTypesToAvoid.contains(contentType.getId()))
						contentType = null;

					//if the extension can be associated with this content type then we will prefer content type checking first
					boolean contentTypePrimary = true;
					try {
						if (contentType != null) {
							// The content type is kept only if it declares this exact extension,
							// e.g. "js", among its file extension specs. A type matched through
							// some other rule falls back to plain extension mapping.
							String[] fileSpecs = contentType.getFileSpecs(IContentType.FILE_EXTENSION_SPEC);
							boolean matched = false;
							for (String specName : fileSpecs) {
								if (specName.equals(extension)) {
									matched = true;
									break;
								}
							}
							if (!matched) {
								//then we will instead use the pure extension mapping approach
								contentType = null;
							}
						}
						//we now accept this extension as potentially valid
						String pattern = getPatternFor("." + extension);
						knownValidationPatterns.put(pattern, shouldEnablePattern(language, pattern));

						// The user excluded CodeMix for this extension, so an Eclipse editor is
						// made the mapping default. Content type editors outside the CodeMix
						// prefix are tried first, then the first editor of the extension mapping.
						if (excludedEditorByUser(extension) && contentType != null) {
							contentTypePrimary = false;
							//then we will need to detect whether file extension handlers were left over for this
							//filtering; to counteract this then we will make the correct editor primary here
							if (noExtensionMapping || mapping.getDeclaredDefaultEditors().length == 0) {
								try {
									IEditorDescriptor originalEditor = null;
									Map<IContentType, IEditorDescriptor[]> contentTypeToEditorMappings = (Map<IContentType, IEditorDescriptor[]>) _contentTypeEditorMappingsField
											.get(registry);
									IEditorDescriptor[] editorArray = contentTypeToEditorMappings.get(contentType);
									if (editorArray != null && editorArray.length > 0) {
										for (IEditorDescriptor candidate : editorArray) {
											if (!candidate.getId().startsWith(EDITOR_ID_PREFIX)) {
												originalEditor = candidate;
												break;
											}
										}
									}
									//otherwise fall back to the first editor of the extension mapping
									if (originalEditor == null && mapping != null && mapping.getEditors().length > 0) {
										originalEditor = mapping.getEditors()[0];
									}

									//if we now have the original we want to move it up to the top of the list for this filter...
									if (originalEditor != null) {
										if (mapping == null) {
											mapping = new FileEditorMapping(extension);
											typeEditorMappingsPutDefault(registry,
													mappingKeyFor(registry, mapping), mapping);
										}
										//we only add a reference here if we haven't already ensured that it is referenced on this extension
										boolean alsoAdd = true;
										for (IEditorDescriptor candidate: mapping.getEditors()) {
											if (candidate.getId().equals(originalEditor.getId())) {
												alsoAdd = false;
												break;
											}
										}
										if (alsoAdd) {
											mapping.addEditor((EditorDescriptor) originalEditor);
										}
										mapping.setDefaultEditor(originalEditor);
									}
								} catch (Exception e) {
									CodeUI.getDefault().log(
											"Unable to ensure correct binding for " + extension + "; CodeMix editors may still take precedence", e);
								}
							}
						}
						this.extensionsToLanguage.put(extension, language);

						//if there was previously a default editor for this extension then we
						//don't really want to compete with it by default
						//however if the user has chosen this in the past then we will have already
						//done something about it by this point
						if (noExtensionMapping && contentType != null) {
							if (!this.defaultEditingExtensionsAdded.contains(extension)) {
								if (fileTypesWithEclipseBias.contains(pattern)) {
									contentTypePrimary = false;
								}
							}
							continue;
						}

						if (mapping == null) {
							mapping = new FileEditorMapping(extension);
							typeEditorMappingsPutDefault(registry, mappingKeyFor(registry, mapping), mapping);
						}

						// A user choice to add the extension forces the default. Otherwise the
						// default rules apply and a user exclusion vetoes them.
						boolean makeDefault = defaultEditingExtensionsAdded.contains(extension)
								|| (shouldBeDefault(mapping, editor, language, pattern)
										&& !excludedEditorByUser(extension));

						//this has already been filtered out elsewhere as should not be made the default
						if (!makeDefault && contentType != null)
							contentTypePrimary = false;

						// When this editor is not to be the default and the mapping has no default
						// editor at all, the editor is not attached to the mapping.
						if (makeDefault || mapping.getDefaultEditor() != null) {
							List<IEditorDescriptor> declaredDefaultEditors = (List<IEditorDescriptor>) _declaredDefaultEditorsOnMappingField
									.get(mapping);
							// With no declared defaults the editors list is edited directly. Index
							// 1 keeps the current first editor as the default; index 0 makes this
							// editor first. An empty list always gets index 0.
							if (declaredDefaultEditors == null || declaredDefaultEditors.isEmpty()) {
								//if not to be made default editor then put in second place so that it's not placed in front of the default preference
								List<IEditorDescriptor> editors = (List<IEditorDescriptor>) _editorsOnMappingField
										.get(mapping);
								if (!makeDefault && editors.size() > 0) {
									editors.add(1, editor);
								} else {
									editors.add(0, editor);
								}
								List<IEditorDescriptor> deletedEditors = (List<IEditorDescriptor>) _deletedEditorsOnMappingField
										.get(mapping);
								// Drops the editor from the deleted list as well, so the editor
								// just inserted is not also marked as removed for this mapping.
								deletedEditors.remove(editor);
							} else {
								//if this was set then we believe they have an explicit association for other editors
								//we won't override their preference here by setting this default
								mapping.addEditor(editor);
								if (makeDefault) {
									//this may not actually be set as the default editor if others have been configured prior to us
									//but that's ok too
									mapping.setDefaultEditor(editor);
								}
							}
						}

						addEditor = true;
					} finally {
						if (contentType != null) {
							Boolean hadValue = contentTypesMap.get(contentType);
							// When several extensions share one content type, the first one's
							// value is stored. A later extension replaces it only when the stored
							// value is false and the later one is primary. Once true is recorded,
							// a non-primary extension never turns it back to false.
							if (hadValue != null && (hadValue || !contentTypePrimary)) {
								//if we've enabled the CodeMix editors for the primary type we won't try to fight it by enabling another editor for it
								//if we've already disabled the CodeMix editors on the primary type this will override it
								//however it isn't the same if we've found a second one that also wants to be the "default" editor for this type
								if (hadValue && !contentTypePrimary && extension.equals("xhtml")) {
									//then attempt to reset the default for the content type match because they can badly conflict
									try {
										Map<IContentType, IEditorDescriptor[]> contentTypeToEditorMappings = (Map<IContentType, IEditorDescriptor[]>) _contentTypeEditorMappingsField
												.get(registry);
										IEditorDescriptor[] editorArray = contentTypeToEditorMappings.get(contentType);
										if (editorArray != null && editorArray.length > 0) {
											if (mapping == null) {
												mapping = new FileEditorMapping(extension);
												typeEditorMappingsPutDefault(registry,
														mappingKeyFor(registry, mapping), mapping);
											}
											mapping.addEditor((EditorDescriptor) editorArray[0]);
											mapping.setDefaultEditor(editorArray[0]);
										}
									} catch (Exception e) {
										//we only need to know about this once
										if (!loggedXHTML) {
											CodeCore.getDefault().log(e);
											loggedXHTML = true;
										}
									}
								}
							} else {
								contentTypesMap.put(contentType, contentTypePrimary);
							}
						}
					}
				}
			}

			if (language.getFilenamePatterns() != null) {
				for (final String filenamePattern : language.getFilenamePatterns()) {
					knownValidationPatterns.put(filenamePattern, shouldEnablePattern(language, filenamePattern));
				}
			}

			for (final String filename : language.getFilenames()) {
				if (filename == null || filename.length() <= 0)
					continue;
				
				FileEditorMapping mapping = getMappingFor(registry, filename);
				String extension = null;

				// The name is split at the first dot only when no mapping exists yet.
				// "package.json" gives name "package" and extension "json", "a.b.c" gives "a" and
				// "b.c", and "Makefile" gives an empty extension.
				if (mapping == null) {
					int index = filename.indexOf('.');
					String name;

					if (index < 0) {
						name = filename;
						extension = "";
					} else {
						name = filename.substring(0, index);
						extension = filename.substring(index + 1);
					}
					mapping = new FileEditorMapping(name, extension);

					typeEditorMappingsPutDefault(registry, mappingKeyFor(registry, mapping), mapping);
				}

				boolean makeDefault = shouldBeDefault(mapping, editor, language, filename);

				IContentType contentType = Platform.getContentTypeManager().findContentTypeFor(filename);
				if (contentType != null) {
					// loc > 0 treats a leading-dot name such as ".babelrc" as having no extension.
					// For a dotted name, the file name's content type is recorded only if the bare
					// extension resolves to a different content type. In both cases an existing
					// entry for that content type is kept.
					int loc = filename.lastIndexOf('.');
					if (loc > 0) {
						//if the usual extension catches this file first anyway then we won't enable it until the extension is satisfied
						IContentType extType = Platform.getContentTypeManager()
								.findContentTypeFor("unimportantname." + filename.substring(loc + 1));
						if (extType != null && !extType.equals(contentType)
								&& !contentTypesMap.containsKey(contentType)) {
							contentTypesMap.put(contentType, makeDefault);
						}
					} else {
						if (!contentTypesMap.containsKey(contentType)) {
							contentTypesMap.put(contentType, makeDefault);
						}
					}
				}

				if (makeDefault || mapping.getDefaultEditor() != null) {
					mapping.addEditor(editor);
					if (makeDefault) {
						mapping.setDefaultEditor(editor);
					}
				}

				addEditor = true;
			}

			// Content type arrays are replaced rather than edited. A default goes to index 0 and
			// the existing editors shift right; otherwise the editor goes last. For example [A, B]
			// becomes [X, A, B] or [A, B, X]. With no array and no default, the content type is
			// left alone.
			for (final Map.Entry<IContentType, Boolean> contentTypeEntry : contentTypesMap.entrySet()) {
				IContentType contentType = contentTypeEntry.getKey();
				boolean primary = contentTypeEntry.getValue();
				final IEditorDescriptor[] editorArray;
				boolean makeDefault;
				Map<IContentType, IEditorDescriptor[]> contentTypeToEditorMappings = (Map<IContentType, IEditorDescriptor[]>) _contentTypeEditorMappingsField
						.get(registry);
				editorArray = contentTypeToEditorMappings.get(contentType);
				//if this should be the default we insert our CodeMix editor in front of the existing editors for this content type
				makeDefault = primary && shouldBeDefault(editorArray, editor, language, contentType.getId());
				if (editorArray == null && makeDefault) {
					IEditorDescriptor[] newEditorArray = new IEditorDescriptor[] { editor };
					contentTypeToEditorMappings.put(contentType, newEditorArray);
					addEditor = true;
				} else if (editorArray != null) {
					IEditorDescriptor[] newEditorArray = new IEditorDescriptor[editorArray.length + 1];
					if (makeDefault) {
						//we only wish to make this the default if it makes sense in that we are the main editor for this language
						newEditorArray[0] = editor;
						System.arraycopy(editorArray, 0, newEditorArray, 1, editorArray.length);
					} else {
						//place it in last place otherwise as it's only meant to be a shadow editor
						newEditorArray[newEditorArray.length - 1] = editor;
						System.arraycopy(editorArray, 0, newEditorArray, 0, editorArray.length);
					}
					contentTypeToEditorMappings.put(contentType, newEditorArray);
					addEditor = true;
				}
			}

			// Only when some extension, filename or content type mapping was touched is the
			// descriptor added to the registry lists, tracked for later removal and the language
			// recorded as supported. Otherwise the language is left out entirely.
			if (addEditor) {
				List<IEditorDescriptor> sortedEditorsFromPlugins = (List<IEditorDescriptor>) _sortedEditorsFromPluginsField
						.get(registry);
				sortedEditorsFromPlugins.add(editor);
				Map<String, IEditorDescriptor> mapIDtoEditor = (Map<String, IEditorDescriptor>) _mapIDtoEditorField
						.get(registry);
				mapIDtoEditor.put(editor.getId(), editor);

				previousRegistrations.add(editor);

				//again we need to be sure to remove to preserve the most recent...
				if (supportedLanguages == null)
					supportedLanguages = Collections.synchronizedSet(new HashSet<>());
				// HashSet.add keeps an existing equal element, so the remove comes first to store
				// this newest instance.
				supportedLanguages.remove(language);
				supportedLanguages.add(language);
			}
		} catch (Exception e) {
			CodeUI.getDefault().log("Unable to register language [" + language.getId() + "]", e);
		}
	}

	/**
	 * Decides whether the validation pattern should be enabled by default, so that it does not fight
	 * with validators that Eclipse already provides
	 */
	private boolean shouldEnablePattern(SupportedLanguage language, String pattern) {
		//if there is no language intelligence then we fall back to Eclipse
		if (language.getLanguageIntelligence() == null)
			return false;
		if (priorityEclipseLanguages.contains(language.getId()))
			return false;
		if (fileTypesWithEclipseValidationBias.contains(pattern))
			return false;
		if (fileTypesWithEclipseBias.contains(pattern))
			return false;
		// Both remaining branches return true, so any language with intelligence outside the
		// priority and bias lists is enabled. Patterns have the "*.ext" form, e.g. "*.php".
		if (language.getLanguageIntelligence().getLanguage() && language.getLanguageIntelligence().getSnippets()) {
			return true;
		}
		//TODO: at the moment we show all other file types but in the future we might change this
		return true;
	}

	/**
	 * ".js" gives "*.js". Anything without a leading dot, such as a file name, is returned
	 * unchanged.
	 */
	private String getPatternFor(String extension) {
		if (extension.startsWith(".")) {
			return "*" + extension;
		} else {
			return extension;
		}
	}

	@Override
	public boolean isCodeMixDefaultEditorFor(String extension) {
		// Accepts "*.js", ".js" or "js"; all resolve through the file name "unimportantname.js".
		if (extension.startsWith("*.")) {
			extension = extension.substring(2);
		}
		if (extension.startsWith(".")) {
			extension = extension.substring(1);
		}
		IEditorRegistry registry = PlatformUI.getWorkbench().getEditorRegistry();
		String fileName = "unimportantname." + extension;
		IContentType contentType = Platform.getContentTypeManager().findContentTypeFor(fileName);
		IEditorDescriptor editor = registry.getDefaultEditor(fileName, contentType);
		if (editor != null && editor.getId().startsWith(EDITOR_ID_PREFIX)) {
			return true;
		}

		return false;
	}

	/**
	 * The mapping must be non-null; callers create one first. The disabled setting and priority
	 * languages win, then an internal default on an Eclipse-bias pattern. A pattern in both bias
	 * sets, such as "*.xml", goes to CodeMix only when there is no internal default.
	 */
	private boolean shouldBeDefault(FileEditorMapping mapping, EditorDescriptor editor, SupportedLanguage language,
			String filter) {
		if (!useCodeEditorsByDefault)
			return false;

		if (priorityEclipseLanguages.contains(language.getId()))
			return false;

		//we should not take over languages that Eclipse already seems to claim
		if (fileTypesWithEclipseBias.contains(filter)) {
			if (mapping.getDefaultEditor() != null && mapping.getDefaultEditor().isInternal())
				return false;
		}

		if (language.getLanguageIntelligence() == null) {
			if (mapping.getDefaultEditor() != null && mapping.getDefaultEditor().isInternal()) {
				return false;
			}
			return true;
		} else {
			//file types we take over with a bias towards CodeMix
			if (fileTypesWithCodeMixBias.contains(filter)) {
				return true;
			}
			//the language does support an engine and we trust that we can get some functionality out of it if it's only just per-patterns + snippets
			if (language.getLanguageIntelligence().getLanguage() && language.getLanguageIntelligence().getSnippets()) {
				return true;
			}
			if (mapping != null && mapping.getDefaultEditor() != null && mapping.getDefaultEditor().isInternal()
					&& mapping.getDefaultEditor().getId() != null
					&& !mapping.getDefaultEditor().getId().startsWith(EDITOR_ID_PREFIX)) {
				//it's internal to Eclipse so we have to follow suit
				return false;
			}
		}

		return true;
	}
	
	/**
	 * For content types only the enablement setting and the priority languages count.
	 */
	private boolean shouldBeDefault(IEditorDescriptor[] contentTypeEditors, EditorDescriptor editor,
            SupportedLanguage language, String filter) {
        if (!useCodeEditorsByDefault)
            return false;

        if (priorityEclipseLanguages.contains(language.getId()))
                    return false;

        return true;
    }
	
    /**
     * An extension in both sets counts as not excluded; savePreferredEditors keeps the two sets
     * disjoint.
     */
    private boolean excludedEditorByUser(String fileExtension) {
        if (this.defaultEditingExtensionsAdded.contains(fileExtension))
            return false;
        if (this.defaultEditingExtensionsRemoved.contains(fileExtension))
            return true;
        return false;
    }

    private EditorDescriptor createEditorDescriptor(SupportedLanguage language)
	        throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		// The id is EDITOR_ID_PREFIX plus the language id, e.g. "com.privavik.eclipse.code.css".
		// Other methods recognise CodeMix editors by this prefix.
		String id = EDITOR_ID_PREFIX + language.getId();
		IConfigurationElement ce = new SupportedLanguageConfigurationElement(id, language);
		return _editorDescriptorConstructor.newInstance(new Object[] { id, ce });
	}

	private String mappingKeyFor(IEditorRegistry registry, FileEditorMapping mapping)
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		return (String) _mappingKeyForMethod.invoke(registry, new Object[] { mapping });
	}

	public FileEditorMapping getMappingFor(IEditorRegistry registry, String ext)
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		return (FileEditorMapping) _getMappingForMethod.invoke(registry, new Object[] { ext });
	}

	private void typeEditorMappingsPutDefault(IEditorRegistry registry, String mappingKeyFor, FileEditorMapping mapping)
			throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		Object typeEditorMappings = _typeEditorMappingsField.get(registry);
		_editorMapPutDefaultMethod.invoke(typeEditorMappings, new Object[] { mappingKeyFor, mapping });
	}

	/**
	 * Stores our preferences as to whether we are to take over the precedence of the MIME type associations
	 * @param editorExtensions a map of extension and whether we are meant to escalate to exclusive control -- true if we are, false if we are not
	 */
    public void savePreferredEditors(Map<String, Boolean> editorExtensions) {
        // Keys may carry a leading dot. An extension never registered maps to null in
        // extensionsToLanguage, and registerLanguages skips that entry. Choices are persisted
        // before re-registration, and re-registering replaces the earlier descriptor with the same
        // id.
        Set<SupportedLanguage> languages = new HashSet<>();
        for(Map.Entry<String, Boolean> entry: editorExtensions.entrySet()) {
            Boolean makeDefault = entry.getValue();
            String extension = entry.getKey();
            if (extension.startsWith(".")) {
                extension = extension.substring(1);
            }
            
            if (makeDefault) {
            	defaultEditingExtensionsRemoved.remove(extension);
            	defaultEditingExtensionsAdded.add(extension);
            } else {
            	defaultEditingExtensionsAdded.remove(extension);
            	defaultEditingExtensionsRemoved.add(extension);
            }
            
            languages.add(extensionsToLanguage.get(extension));
        }
        //we store this locally in the instance preferences
        storeToPreferences();
        //NOTE: registerLanguages should remove and reregister our editors
        registerLanguages(new ArrayList<>(languages));
    }

    /**
     * Each entry is written with a trailing separator, e.g. "js,css,". An empty set stores an
     * empty string.
     */
    private void storeToPreferences() {
        IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui");
        StringBuilder sb = new StringBuilder();
        for(String nextAdded: defaultEditingExtensionsAdded) {
            sb.append(nextAdded).append(LanguagesService.PREFS_LIST_SEPARATOR);
        }
        preferences.put(LanguagesService.EDITORS_ADDED_PREF, sb.toString());
        sb = new StringBuilder();
        for(String nextRemoved: defaultEditingExtensionsRemoved) {
            sb.append(nextRemoved).append(LanguagesService.PREFS_LIST_SEPARATOR);
        }
        preferences.put(LanguagesService.EDITORS_REMOVED_PREF, sb.toString());
        try {
            preferences.flush();
        } catch (BackingStoreException e) {
            CodeUI.getDefault().log(e);
        }
    }

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<String, Boolean> getKnownValidationPatterns() {
		return knownValidationPatterns;
	}

	public int countEnabledValidationEntriesFor(IProject project, int countingLimit) {
		return ValidationService.getService().countEnabledValidationEntriesFor(project, countingLimit);
	}

}
