/*
 * Adapts a Mozilla scriptable input stream to java.io.InputStream, reading one character per call
 * and releasing the channel's owner on close.
 */
package com.privavik.javascript.debug.model;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.xpcom.nsIChannel;
import org.mozilla.xpcom.nsIScriptableInputStream;

/**
 * Wrapper class to convert Mozilla's nsIScriptableInputStream objects into java InputStreams
 */
public class MozillaInputStreamWrapper extends InputStream {

    private final nsIScriptableInputStream stream;
    private final nsIChannel channel;

    public MozillaInputStreamWrapper(nsIScriptableInputStream stream,
            nsIChannel channel) {
        this.stream = stream;
        this.channel = channel;
    }

    public int read() throws IOException {
        // A null or empty reply is taken as end of stream and gives -1; otherwise the character's
        // value is returned.
        String bytes = stream.read(1);
        if (bytes != null && bytes.length() > 0)
            return (int) bytes.charAt(0);
        return -1;
    }

    public void close() throws IOException {
        super.close();
        this.stream.close();
        // Clears the channel's owner after closing the Mozilla stream.
        this.channel.setOwner(null);
    }
}
