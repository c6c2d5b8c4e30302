/*
 * Receives intercepted console messages; Severity order matters because numeric severities index
 * its values.
 */
package com.privavik.eclipse.server.ui.editor.preview;

import org.json.simple.parser.ParseException;

public interface IBrowserConsoleCallback
{

    enum Severity { log, info, warning, error };

    void consoleLog(Severity sev, String msg) throws ParseException;
    void resetLog(String url);

}
