/*
 * Chooses the action creator for the format transparency dialog from the formatter list, the
 * active formatter and the file's language. The checks run in a fixed order and the first hit
 * wins: an active Prettier formatter, then an active Beautify formatter, then a list offering
 * Beautify among several formatters for a JavaScript, HTML, JSON or JSONC file, and otherwise the
 * generic creator.
 */
package com.privavik.eclipse.code.ui.format;

import com.privavik.eclipse.code.core.engine.model.EngineFormatterData;
import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;
import com.privavik.eclipse.code.ui.format.actions.CustomBeautifyActionCreator;
import com.privavik.eclipse.code.ui.format.actions.CustomInternalActionCreator;
import com.privavik.eclipse.code.ui.format.actions.GenericActionCreator;
import com.privavik.eclipse.code.ui.format.actions.GenericBeautifyActionCreator;
import com.privavik.eclipse.code.ui.format.actions.PrettierActionCreator;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IProject;

public class FormatActionCreatorFactory {

    public static final String BEAUTIFY_ID = "HookyQR.beautify";
    public static final String PRETTIER_ID = "esbenp.prettier-vscode";
    public static final String JAVASCRIPT_LANG_ID = "javascript";
    public static final String CSS_LANG_ID = "css";
    public static final String HTML_LANG_ID = "html";
    public static final String JSON_LANG_ID = "json";
    public static final String JSONC_LANG_ID = "jsonc";

    public static IFormatTransparencyDialogActionCreator getCreator(List<EngineFormatterData> data,
                                                                    EngineFormatterData current,
                                                                    SupportedLanguage lang,
                                                                    File file,
                                                                    IProject project,
                                                                    FormatPreferenceNodeFinder preferenceNodeFinder) {
        // current may be null here; each extension-id test calls equals on the constant, so a null
        // id simply fails to match.
        if(current != null && PRETTIER_ID.equals(current.getExtensionId())) {
            return new PrettierActionCreator();
        }

        if(current != null && BEAUTIFY_ID.equals(current.getExtensionId())) {
            // Beautify gets the custom creator only for the javascript, html, jsonc and json ids;
            // css and every other language go to the generic Beautify creator.
            if(lang.getId().equals(JAVASCRIPT_LANG_ID) || lang.getId().equals(HTML_LANG_ID)
                    || lang.getId().equals(JSONC_LANG_ID) || lang.getId().equals(JSON_LANG_ID)) {
                return new CustomBeautifyActionCreator();
            }else {
                return new GenericBeautifyActionCreator();
            }
        }

        // Reached when the active formatter is neither Prettier nor Beautify, or is null. Example:
        // formatters [X marked current, Beautify] with lang json gives size 2, Beautify present
        // and a matching id, so CustomInternalActionCreator; the same list with css, or a
        // one-entry list, yields GenericActionCreator.
        if(data.size() > 1 && hasBeautify(data) && lang != null && (lang.getId().equals(JAVASCRIPT_LANG_ID) || lang.getId().equals(HTML_LANG_ID)
                                                || lang.getId().equals(JSONC_LANG_ID) || lang.getId().equals(JSON_LANG_ID))) {
            return new CustomInternalActionCreator();
        }

        return new GenericActionCreator();
    }

    /**
     * True when any entry's extension id equals BEAUTIFY_ID; an empty list gives false.
     */
    private static boolean hasBeautify(List<EngineFormatterData> data) {
        if(data.stream().filter(next -> BEAUTIFY_ID.equals(next.getExtensionId())).findAny().orElse(null) != null) {
            return true;
        }
        return false;
    }
}
