/*
 * Fetches and caches the list of published NPM versions through one shared instance, and judges
 * chosen versions. createObtainingJob wraps the caller's callback, so each list, fresh or cached,
 * is first stored in the instance together with the cachedUsed flag and then forwarded.
 * validateVersion later reads that flag, so its final warning depends on which kind of list
 * arrived last.
 */
package com.privavik.eclipse.code.angularide.wizards.model.npm;

import com.privavik.eclipse.modernweb.startup.versions.IVersionCallback;
import com.privavik.eclipse.modernweb.startup.versions.VersionProvider;
import com.privavik.eclipse.modernweb.startup.versions.VersionsObtainJob;
import com.privavik.eclipse.core.ui.util.StatusUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class NPMVersionProvider extends VersionProvider {

    private static final int MIN_MAJOR = 3;
    public static final String OLD_MSG = "NPM versions below 3.x can cause problems while using Angular CLI";
    public static final String NPM_URL = "https://registry.npmjs.org/npm";
    /**
     * Lazily created by getInstance without locking; the job callbacks lock on it while storing
     * results.
     */
    static NPMVersionProvider instance = null;
    
    public static NPMVersionProvider getInstance(){
        if(instance == null)
            instance = new NPMVersionProvider();
        return instance;
    }
    
    private NPMVersionProvider(){}    
    
    @Override
    protected VersionsObtainJob createObtainingJob(final IVersionCallback callback) {
        return new NPMVersionsObtainJob(new IVersionCallback() {
            
            @Override
            public void versionsObtained(String[] versions) {
                // The list and flag are stored before the outer callback runs, so listeners that
                // validate in response see the new flag.
                synchronized (instance) {
                    NPMVersionProvider.this.versions = versions;
                    cachedUsed = false;
                }
                callback.versionsObtained(versions);
            }
            
            
            @Override
            public void cachedVersionsObtained(String[] versions) {
                synchronized (instance) {
                    NPMVersionProvider.this.versions = versions;
                    cachedUsed = true;
                }
                callback.cachedVersionsObtained(versions);
            }
        }, NPM_URL);
    }
    
    public boolean isOld(String version){
        if(version == null)
            return false;
        // Reads the number before the first dot: 2.15.12 gives 2, below MIN_MAJOR, so it is old;
        // 10.2.4 is not. Null, no dot, a leading dot or a non-numeric prefix all count as not old.
        int idx = version.indexOf('.');
        if(idx > 0){
            String start = version.substring(0, idx).trim();
            try{
                int first = Integer.parseInt(start);
                if(first < MIN_MAJOR)
                    return true;
                return false;
            }catch(NumberFormatException e){
                return false;
            }
        }
        return false;
    }
    
    public static IStatus validateVersion(String version){
        if (version == null)
            return Status.OK_STATUS;
        version = version.trim();
        // Checks run from errors to warnings, so a blank or unknown version is reported before an
        // old one, and the cache warning shows only when nothing else is wrong.
        if(version.isEmpty()){
            return new Status(IStatus.ERROR, "com.privavik.eclipse.code.angularide", String.format("%s version should be specified", "NPM"));
        }
        if(!getInstance().isSupported(version))
            return new Status(IStatus.ERROR, "com.privavik.eclipse.code.angularide", "NPM version " + version + " does not exist");
        if(getInstance().isOld(version)){
            return new Status(IStatus.WARNING, "com.privavik.eclipse.code.angularide", OLD_MSG);
        }
        if(getInstance().cachedUsed)
            return StatusUtil.createWarningStatus(String.format("Could not update %s version list. Please check your network connection.", "NPM"));
        return Status.OK_STATUS;
    }
    
    private class NPMVersionsObtainJob extends VersionsObtainJob{

        public NPMVersionsObtainJob(IVersionCallback callback, String... urls) {
            super(callback, urls);
        }

        /**
         * Names the bundled cache file that the base job asks for.
         */
        @Override
        protected String getBundledCacheFile() {
            return "cache/npm.json";
        }
        
    }
    
}
