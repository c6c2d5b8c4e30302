/*
 * Serves a rendered icon image as a URL stream, at a scale read from the file name's suffix.
 * Nothing is opened on connect; each getInputStream call looks up the icon image service and asks
 * it for the bytes.
 */
package com.privavik.eclipse.code.common.core.internal;

import com.privavik.eclipse.code.core.common.IIconImageProvider;
import com.privavik.eclipse.code.core.engine.model.IconData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.eclipse.core.runtime.Path;

public class CodeMixIconURLConnection extends URLConnection {

    private IconData data;
    private int zoom;

    protected CodeMixIconURLConnection(URL url, IconData data) {
        super(url);
        String filename = new Path(url.getPath()).lastSegment();
        zoom = 100;
        // A name ending in "@2x.png" gives 200, "@1.5x.png" gives 150, and anything else stays
        // 100.
        if (filename.endsWith("@2x.png")) {
        	zoom = 200;
        }
        if (filename.endsWith("@1.5x.png")) {
        	zoom = 150;
        }
        this.data = data;
    }

    @Override
    public void connect() throws IOException {
    }

    @Override
    public InputStream getInputStream() throws IOException {
        IIconImageProvider service = CodeCommonCore.getService(IIconImageProvider.class);
        byte[] imageData;
        try {
            imageData = service.getImageData(data, zoom);
            return new ByteArrayInputStream(imageData);
        } catch (Throwable t) {
            CodeCommonCore.getDefault().log(t);
            throw new IOException("Can't open connection");
        }
    }

}
