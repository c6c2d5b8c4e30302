/*
 * Writes environment.txt, listing every JVM system property that has a String key as key=value in
 * sorted key order, and skips org.osgi.framework.system.packages.
 */
package com.privavik.eclipse.code.livechat.ui.commands;

import java.io.PrintWriter;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public class RequestEnvironmentCommand extends AbstractCollectInformationCommand {

    public RequestEnvironmentCommand() {
        super("Upload Environment Settings", 
                "CodeMix environment requested", "environment.txt");
    }

    @Override
    protected void writeContents(PrintWriter log) throws Exception {
        // The TreeSet gives alphabetical order and drops keys that are not Strings.
        Set<String> keys = new TreeSet<>();
        Properties properties = System.getProperties();
        for (Object next : properties.keySet()) {
            if (next instanceof String) {
                keys.add((String)next);
            }
        }
        for (String key : keys) {
            if ("org.osgi.framework.system.packages".equals(key)) {
                continue;
            }
            // A failure while printing one entry skips only that entry, though its key may already
            // have been written.
            try {
                log.print(key);
                log.print('=');
                log.println(properties.get(key));
            } catch (Exception e) {
                continue;
            }
        }
    }
}
