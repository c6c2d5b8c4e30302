package com.privavik.eclipse.dashboard.common.cache;

import java.io.File;

/**
 * A callback interface that will be called once the cache download is complete.
 * 
 */
public interface IDownloadResultCallback {

    /**
     * Method is called once the file is downloaded to local store or once the
     * file exist in the cache and is still valid to be used without having to
     * download it.
     * 
     * @param cachedFile the file in the local data storage that was downloaded
     *        from the remote location or the file from the local store
     */
    void fileDownloaded(File cachedFile);

}
