/*
 * Sets up a loose-configuration deployment, where XMI files describe the application by pointing
 * at module binaries and resources on disk. The constructor first writes two such files from the
 * configuration map, wrapping any IOException in DeploymentException. It then fills a fresh
 * options table naming the loose configuration file, the target EAR path and the module target.
 * Modules arrive as a list of maps with "name", "bin", "res", an integer "type" and, for web
 * modules, "libraries"; the builders may overwrite library "type" values. A typed LooseArchive
 * tree is tried when "generate.loose.archive" is set, with the older LooseApplication form as
 * fallback.
 */
package com.privavik.eclipse.blue.websphere.admin.proxy.internal;

import com.privavik.eclipse.blue.websphere.admin.proxy.DeploymentException;
import com.privavik.eclipse.blue.websphere.admin.proxy.ILooseConfigDeploymentConstants;
import com.privavik.eclipse.blue.websphere.admin.proxy.WebSphereAdminClientProxy;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.jst.j2ee.commonarchivecore.looseconfig.internal.ArchiveType;
import org.eclipse.jst.j2ee.commonarchivecore.looseconfig.internal.LooseApplication;
import org.eclipse.jst.j2ee.commonarchivecore.looseconfig.internal.LooseArchive;
import org.eclipse.jst.j2ee.commonarchivecore.looseconfig.internal.LooseConfiguration;
import org.eclipse.jst.j2ee.commonarchivecore.looseconfig.internal.LooseModule;
import org.eclipse.jst.j2ee.commonarchivecore.looseconfig.internal.LooseWARFile;
import org.eclipse.jst.j2ee.commonarchivecore.looseconfig.internal.LooseconfigFactory;

public class LooseConfigDeployer implements ILooseConfigDeploymentConstants, IDeploymentConfig {

	private final Hashtable<String, Object> options;
	private final String earLocation;
	private final String appName;

	public LooseConfigDeployer(Map<String, Object> configuration, WebSphereAdminClientProxy adminClient) throws DeploymentException {
		try {
			// The files are written before any option is set, so a write failure leaves no
			// deployer.
			generateLooseConfigFiles(configuration);
		} catch (IOException e) {
			throw new DeploymentException(e);
		}
		appName = (String)configuration.get("name"); //$NON-NLS-1$
		earLocation = (String)configuration.get("uri"); //$NON-NLS-1$

		options = new Hashtable<String, Object>();
		// The "file:" prefix turns the loose configuration path into a file URL for the option.
		options.put("was.loose.config", "file:" + configuration.get("loose.config")); //$NON-NLS-1$ //$NON-NLS-2$
		options.put("installed.ear.destination.final", earLocation); //$NON-NLS-1$
		options.put("reloadEnabled", "false");
		// These flags are stored as String values, and archive.upload is always "false" here.
		options.put("zeroBinaryCopy", "true");
		options.put("appname", appName); //$NON-NLS-1$
		options.put("app.client.locale", Locale.getDefault());
		Hashtable<String, Object> module2server = new Hashtable<String, Object>();
		module2server.put("*", adminClient.getJMXTarget());
		options.put("moduleToServer", module2server);
		options.put("archive.upload", "false");
		options.put("useMetaDataFromBinary", configuration.get("use-metadata-from-binary")); //$NON-NLS-1$ //$NON-NLS-2$
		options.put("prcess.embedded.config", configuration.get("process-embedded-configuration")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	@Override
	public String getAppName() {
		return appName;
	}
	
	@Override
	public Hashtable<String, Object> getConfig() {
		return options;
	}

	@Override
	public String getEARLocation() {
		return earLocation;
	}
	
	/**
	 * Writes the application twice in UTF-8: once on its own to the "loose.config" URI, and once
	 * wrapped in a LooseConfiguration to the "loose.app.config" URI.
	 */
	public void generateLooseConfigFiles(Map<String, Object> configuration) throws IOException {
		HashMap<String, String> props = new HashMap<String, String>();
		props.put("ENCODING", "UTF-8");
		Resource resApp = new XMIResourceFactoryImpl().createResource(URI.createURI((String)configuration.get("loose.config"))); //$NON-NLS-1$
		resApp.getContents().add(createLooseApp(configuration));
		resApp.save(props);

		Resource resConfig = new XMIResourceFactoryImpl().createResource(URI.createURI((String)configuration.get("loose.app.config"))); //$NON-NLS-1$
		LooseConfiguration config = LooseconfigFactory.eINSTANCE.createLooseConfiguration();
		resConfig.getContents().add(config);
		// A new application object is built rather than reusing the first, since an EMF object can
		// sit in only one containment list at a time.
		config.getApplications().add(createLooseApp(configuration));
		resConfig.save(props);
	}

	
	/**
	 * Returns the typed archive tree when "generate.loose.archive" is true and building it throws
	 * nothing. Any Throwable is printed, and the LooseApplication form below is built instead. The
	 * key is expected to hold a Boolean, because the value is unboxed directly.
	 */
	private static LooseArchive createLooseApp(Map<String, Object> configuration) {
	    if((Boolean) configuration.get("generate.loose.archive")){//$NON-NLS-1$
	        try {
	            LooseArchive looseApplication = createLooseAppArchive(configuration);
                return looseApplication;
            } catch (Throwable t) {
               // fall back 
                t.printStackTrace();
            }
	    }
		
		LooseApplication app = LooseconfigFactory.eINSTANCE.createLooseApplication();
		app.setUri((String)configuration.get("uri")); //$NON-NLS-1$
		app.setBinariesPath((String)configuration.get("bin")); //$NON-NLS-1$
		app.setResourcesPath((String)configuration.get("res")); //$NON-NLS-1$
		// "modules" must be present; each entry becomes one child archive, in list order.
		List<HashMap<String, Object>> modules = (List)configuration.get("modules"); //$NON-NLS-1$
		for (HashMap<String, Object> arch: modules) {
			LooseArchive archive = createLooseArchive(arch);
			if (archive instanceof LooseModule)
				((LooseModule)archive).setAltDD((String)arch.get("alt.dd")); //$NON-NLS-1$
			if (archive instanceof LooseWARFile) {
				EList libs = ((LooseWARFile)archive).getLooseLibs();
				List<HashMap<String, Object>> list = (List<HashMap<String, Object>>)arch.get("libraries"); //$NON-NLS-1$
				if (list != null) {
					for (HashMap<String, Object> lib: list) {
						// Clearing the type makes createLooseArchive build a LooseLibrary for each
						// library; this also changes the caller's map.
						lib.put("type", null); //$NON-NLS-1$
						libs.add(createLooseArchive(lib));
					}
				}
			}
			app.getLooseArchives().add(archive);
		}
		return app;
	}

	/**
	 * Picks the node class from the integer type: null, 5 and 6 give a LooseLibrary, 1 gives a
	 * LooseWARFile, and any other value, such as 2, gives a LooseModule. Name, bin and res are
	 * copied in every case.
	 */
	private static LooseArchive createLooseArchive(HashMap<String, Object> arch) {
		LooseArchive archive;
		Integer type = (Integer)arch.get("type"); //$NON-NLS-1$
		// no type, plain jars (6) and web fragments (5) become libraries
		if (type == null || type == 6 || type == 5)
			archive = LooseconfigFactory.eINSTANCE.createLooseLibrary();
		else if (type == 1)
			archive = LooseconfigFactory.eINSTANCE.createLooseWARFile();
		else
			archive = LooseconfigFactory.eINSTANCE.createLooseModule();
		archive.setUri((String)arch.get("name")); //$NON-NLS-1$
		archive.setBinariesPath((String)arch.get("bin")); //$NON-NLS-1$
		archive.setResourcesPath((String)arch.get("res")); //$NON-NLS-1$
		return archive;
	}
	
	/**
	 * Builds an EAR-typed root whose children are the modules, each typed through
	 * convertToArchiveType; only WAR children get their "libraries" attached as their own
	 * children.
	 */
	private static LooseArchive createLooseAppArchive(Map<String, Object> configuration) {
		LooseArchive app = LooseconfigFactory.eINSTANCE.createLooseArchive();
		app.setUri((String)configuration.get("uri")); //$NON-NLS-1$
		app.setBinariesPath((String)configuration.get("bin")); //$NON-NLS-1$
		app.setResourcesPath((String)configuration.get("res")); //$NON-NLS-1$
		app.setArchiveType(ArchiveType.EAR_LITERAL);
        List<HashMap<String, Object>> modules = (List)configuration.get("modules"); //$NON-NLS-1$
        for (HashMap<String, Object> arch: modules) {
            LooseArchive module = createLooseArchiveJee6(arch);
            
            if(module.getArchiveType() == ArchiveType.WAR_LITERAL){
                EList looseChildren = module.getLooseChildren();
                List<HashMap<String, Object>> libs = (List)arch.get("libraries"); //$NON-NLS-1$

                if (libs != null) {
                    for (HashMap<String, Object> lib: libs) {
                        // Forcing type 5 makes every web library a WEBFRAGMENTJAR node, and it
                        // also rewrites the caller's map.
                        lib.put("type", 5); //$NON-NLS-1$
                        looseChildren.add(createLooseArchiveJee6(lib));
                    }
                }
            }
            app.getLooseChildren().add(module);
        }
        return app;
    }

    private static LooseArchive createLooseArchiveJee6(HashMap<String, Object> arch) {
        LooseArchive module = LooseconfigFactory.eINSTANCE.createLooseArchive();
        module.setUri((String)arch.get("name")); //$NON-NLS-1$
        module.setBinariesPath((String)arch.get("bin")); //$NON-NLS-1$
        module.setResourcesPath((String)arch.get("res")); //$NON-NLS-1$
        module.setArchiveType(convertToArchiveType((Integer) arch.get("type")));//$NON-NLS-1$
        return module;
    }

    /**
     * Maps module codes 1 to 5 onto WAR, EJB jar, application client, RAR and web fragment. Null
     * and 6 give a simple jar, and any other code, such as 0 or 7, gives OTHER.
     */
    private static ArchiveType convertToArchiveType(Integer moduleType) {
        if (moduleType == null) {
            return ArchiveType.SIMPLEJAR_LITERAL;
        }
        switch (moduleType) {
            case 1:
                return ArchiveType.WAR_LITERAL;
            case 2:
                return ArchiveType.EJBJAR_LITERAL;
            case 3:
                return ArchiveType.APPCLIENTJAR_LITERAL;
            case 4:
                return ArchiveType.RAR_LITERAL;
            case 5:
                return ArchiveType.WEBFRAGMENTJAR_LITERAL;
            case 6:
                return ArchiveType.SIMPLEJAR_LITERAL;
            default:
                return ArchiveType.OTHER_LITERAL;
        }
    }
}
