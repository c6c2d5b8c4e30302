/*
 * Runs on TemplateImageProvider's worker pool and downloads a template's thumbnail into the local
 * cache file. It stops if the file already exists. Otherwise it opens a connection through the
 * core plugin with the proxy settings and a User-Agent header, copies the response into the file
 * and deletes the file if the copy fails. If a file remains, it is loaded, resized and cached by
 * doLoadFromLocalFile, and the listener receives the gallery-size image on this worker thread.
 */
package com.privavik.eclipse.dashboard.templates;

import com.privavik.eclipse.core.ViperCore;
import com.privavik.eclipse.dashboard.common.DashboardCommonPlugin;
import com.privavik.eclipse.dashboard.templates.model.Template;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.swt.graphics.Image;

class ImageDownloadRunnable implements Runnable {

    private Template template;
    private IImageObtainedListener callback;

    public ImageDownloadRunnable(Template template, IImageObtainedListener callback) {
        this.template = template;
        this.callback = callback;
    }

    @Override
    public void run() {
        String imageUrl = template.getThumbnailUrl();
        File imageFile = TemplateImageProvider.checkGetImageFile(imageUrl);

        // If the file is already present, nothing is done and the listener is not called.
        if (!imageFile.exists()) {
            // create missing folders
            imageFile.getParentFile().mkdirs();

            // Proxy settings come from the core plugin, so the download follows the IDE's network
            // configuration.
            IProxyData proxyData = ViperCore.getDefault().getProxyData();

            URLConnection connection = null;
            try {
                connection = ViperCore.getDefault().createURLConnection(new URL(imageUrl), proxyData);
                // Sends the dashboard plugin's own User-Agent string with the request.
                connection.addRequestProperty("User-Agent", DashboardCommonPlugin.getDefault().getUserAgentStr());
            } catch (MalformedURLException e1) {
                DashboardCommonPlugin.getDefault().log(e1);
            } catch (IOException e) {
                // connection could not be opened
                return;
            }

            try (ReadableByteChannel rbc = Channels.newChannel(connection.getInputStream()); FileOutputStream fos = new FileOutputStream(imageFile)) {
                // Long.MAX_VALUE works as no limit, so the copy runs until the source stream ends.
                fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
            } catch (Throwable e) {
                DashboardCommonPlugin.getDefault().log(e);
                // Removes a partial file so that later lookups do not take it for a cached image.
                imageFile.delete();
            }
            if (imageFile.exists()) {
                Image galImage = TemplateImageProvider.doLoadFromLocalFile(template, imageFile);
                // galImage is null if the file could not be decoded, and the listener must switch
                // to the UI thread before touching widgets.
                callback.imageObtained(template, galImage);
            }
        }
    }

}
