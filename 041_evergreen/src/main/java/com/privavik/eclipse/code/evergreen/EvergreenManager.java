/*
 * Holds the single update coordinator for the process. Creating it builds a CodeManifestManager
 * whose manifest-change callback schedules an EvergreenUpdateProcess with the caller's future. It
 * also starts a delayed background job that checks bundles.info for the p2 "_SELF_" profile.
 * Static helpers read and write the auto-update preference in configuration scope, and test the
 * running platform and Java versions against ranges from a manifest. Registered listeners receive
 * each EvergreenState passed to notifyEvergreenState, such as UPDATE_ERROR after a failed manifest
 * download.
 */
package com.privavik.eclipse.code.evergreen;

import com.privavik.eclipse.code.core.extensions.P2Utils;
import com.privavik.eclipse.code.evergreen.internal.CodeManifestManager;
import com.privavik.eclipse.code.evergreen.internal.EvergreenUpdateProcess;
import com.privavik.eclipse.code.evergreen.manifest.ICodeManifest;
import com.privavik.eclipse.code.evergreen.p2.CleanBundlesInfo;

import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArraySet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.equinox.p2.engine.IProfile;
import org.osgi.framework.Version;
import org.osgi.framework.VersionRange;
import org.osgi.service.prefs.BackingStoreException;

public class EvergreenManager {
	
	/**
	 * Key under the configuration-scope node; when it is absent, isAutoUpdateEnabled treats
	 * auto-update as on.
	 */
	private static final String AUTO_UPDATE_PREF_KEY = "autoUpdateEnabled";

	private static EvergreenManager manager;

	/**
	 * Computed once at class initialization from whether a bundle with this symbolic name is
	 * installed, and never recomputed.
	 */
	private static boolean isSDCPackage = Platform.getBundle( "com.privavik.pulse.client.delivery.package.runtime" ) != null;
	/**
	 * Filled lazily by checkEclipseVersion on its first non-null call.
	 */
	private static Version platformVersion;
	/**
	 * Filled lazily by checkJavaVersion from the java.specification.version system property.
	 */
	private static String javaRuntimeVersion;

	static {
		// created once the static fields above are initialized
		manager = new EvergreenManager();
	}

	public static EvergreenManager getInstance() {
		return manager;
	}

	public static boolean isSDCPackage() {
		return isSDCPackage;
	}

	/**
	 * The default of true means a fresh configuration has auto-update on until
	 * setAutoUpdatesEnabled(false) is called.
	 */
	public static boolean isAutoUpdateEnabled() {
		return ConfigurationScope.INSTANCE.getNode( "com.privavik.eclipse.code.evergreen" )
				.getBoolean( AUTO_UPDATE_PREF_KEY, true );
	}

	/**
	 * The value is put on the node before flush, so if the flush fails and is logged, the new
	 * value still holds in memory.
	 */
	public static void setAutoUpdatesEnabled( boolean enabled ) {
		IEclipsePreferences prefs = ConfigurationScope.INSTANCE.getNode( "com.privavik.eclipse.code.evergreen" );
		prefs.putBoolean( AUTO_UPDATE_PREF_KEY, enabled );
		try {
			prefs.flush();
		} catch ( BackingStoreException e ) {
			EvergreenPlugin.getDefault().log( e );
		}
	}

	private CodeManifestManager manifestManager;

	/**
	 * A copy-on-write set lets notifyEvergreenState iterate while other threads add or remove
	 * listeners; adding the same listener twice keeps one entry.
	 */
	private Set<IEvergreenStateListener> stateListeners = new CopyOnWriteArraySet<IEvergreenStateListener>();

	/**
	 * Starts false, is set by notifyUpdateRestartPending and is never cleared.
	 */
	private boolean updateRestartPending = false;

	private EvergreenManager() {
		manifestManager = new CodeManifestManager(
				new CodeManifestManager.IManifestChangeListener() {
					@Override
					public void manifestChanged( ICodeManifest manifest,
							CompletableFuture<EvergreenState> result ) {
						processNewManifest( manifest, result );
					}
				} );

		// A system job stays hidden from the progress UI; it runs 5000 ms after construction, so
		// the check stays off the startup path.
		Job job = new Job( "Checking bundles.info consistency" ) {
			@Override
			protected IStatus run( IProgressMonitor monitor ) {
				// Any Throwable is caught and logged, so the job always ends with OK_STATUS.
				try {
					CleanBundlesInfo.registerToBus();
					IProfile p_self = P2Utils.getProfileRegistry()
							.getProfile( "_SELF_" );
					// When the registry has no profile with this id, only the bus registration
					// happens.
					if ( p_self != null ) {
						CleanBundlesInfo.fixBundlesInfoIfRequired( p_self );
					}
				} catch ( Throwable t ) {
					EvergreenPlugin.getDefault().log(
							"Unable to check bundles.info consistency", t );
				}
				return Status.OK_STATUS;
			}
			
		};
		job.setSystem( true );
		job.schedule( 5000);		
	}

	private void processNewManifest( ICodeManifest manifest,
			CompletableFuture<EvergreenState> result ) {
		// Each new manifest gets its own update process, and that process owns the future;
		// CodeManifestManager waits on the same future before it saves download metadata.
		new EvergreenUpdateProcess( manifest, result ).schedule();
	}

	public CompletableFuture<EvergreenState> checkForUpdates( boolean logError ) {
		return manifestManager.checkForUpdates( logError );
	}

	public ICodeManifest getCurrentManifest() {
		return manifestManager.getLatestManifest();
	}

	/**
	 * Uses the held manifest's repository when one is loaded, otherwise a fixed default site.
	 */
	public String getUpdateSite() {
		if ( manifestManager.getLatestManifest() != null ) {
			return manifestManager.getLatestManifest().getUpdates()
					.getRepositoryUrl();
		} else
			return "https://updates.example/codemix/ci/";
	}

	/**
	 * A null range means the manifest sets no limit, so the result is true. A parse error, or a
	 * missing platform bundle (the getVersion call then fails), is logged and gives false.
	 * Example: "[4.8,5.0)" against platform 4.9.0 gives true.
	 */
	public static boolean checkEclipseVersion( String eclipseVersion ) {
		if ( eclipseVersion != null ) {
			try {
				if ( platformVersion == null )
					platformVersion = Platform.getBundle( "org.eclipse.platform" ).getVersion();
				VersionRange range = new VersionRange( eclipseVersion );
				return range.includes( platformVersion );
			} catch ( Exception e ) {
				EvergreenPlugin.getDefault().log( e );
				return false;
			}
		} else
			return true;
	}

	public static boolean checkJavaVersion( String javaVersionFromManifest ) {
		if ( javaVersionFromManifest != null ) {
			try {
				if ( javaRuntimeVersion == null )
					javaRuntimeVersion = System.getProperty( "java.specification.version" );
				VersionRange range = new VersionRange( javaVersionFromManifest );
				// A bare version such as "1.8" parses as a range with no right end, so the else
				// branch requires an exact match: "1.8" against runtime "1.8" gives true, but
				// against "11" gives false. "[1.8,12)" against "11" is tested with includes and
				// gives true.
				if ( range.getRight() != null ) {
					return range.includes( new Version( javaRuntimeVersion ) );
				} else {
					return new Version( javaVersionFromManifest ).equals( new Version( javaRuntimeVersion ) );
				}
			} catch ( Exception ex ) {
				EvergreenPlugin.getDefault().log( ex );
				return false;
			}
		} else
			return true;
	}

	/**
	 * Each listener runs on the caller's thread, which for manifest checks is a background job
	 * thread.
	 */
	public void notifyEvergreenState( EvergreenState state ) {
		for ( IEvergreenStateListener listener : stateListeners )
			listener.evergreenStateChanged( state );
	}

	public void addEvergreenStateListener( IEvergreenStateListener listener ) {
		stateListeners.add( listener );
	}

	public void removeEvergreenStateListener( IEvergreenStateListener listener ) {
		stateListeners.remove( listener );
	}
	
	public boolean isUpdateRestartPending() {
		return updateRestartPending;
	}
	
	public void notifyUpdateRestartPending() {
		updateRestartPending = true;
	}
}
