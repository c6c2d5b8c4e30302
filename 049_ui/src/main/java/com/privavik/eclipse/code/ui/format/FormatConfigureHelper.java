/*
 * Opens the format transparency dialog for an editor's file. The language is taken from the
 * current formatter's language id and, failing that, from the file name's ending; both lookups
 * read the supported languages from LanguagesService. The resolved language, the project and a
 * preference node finder built from the same data go to the dialog, which is created and opened
 * later on the SWT display thread.
 */
package com.privavik.eclipse.code.ui.format;

import com.privavik.eclipse.code.core.engine.model.EngineFormatterData;
import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.languages.LanguagesService;

import java.io.File;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;

public class FormatConfigureHelper {

    public static void configureFormat(IEditorPart editorPart, File file, IResource resource, List<EngineFormatterData> dataList) {
        SupportedLanguage lang = null;

        // If we have data, try finding the current (or default) formatter from that data
        EngineFormatterData currentFormatter = getCurrentFormatter(dataList);
        // A formatter without a language id, or with an id no supported language has, leaves lang
        // null so the file name is tried next.
        if(currentFormatter != null && currentFormatter.getLanguageId() != null) {
            Optional<SupportedLanguage> langOptional = findSupportedLanguage(currentFormatter.getLanguageId());
            lang = langOptional.isPresent() ? langOptional.get() : null;
        }

        // If we still don't have a language, try to get it from our file extension
        if(lang == null) {
            // The loop does not stop at a match, so if several languages claim the file's ending
            // the last one in the service's order is kept; with no match lang stays null and is
            // passed on as null.
            for(SupportedLanguage next : LanguagesService.getInstance().getSupportedLanguages()) {
                Optional<String> language = findSupportedExtension(file.getName(), next);
                if(language.isPresent()) {
                    lang = next;
                }
            }
        }

        // The lambda needs an effectively final copy because lang is reassigned above.
        final SupportedLanguage language = lang;
        FormatPreferenceNodeFinder preferenceFinder = new FormatPreferenceNodeFinder(dataList, lang, resource != null ? resource.getProject() : null);

        // asyncExec queues the work for the UI thread and returns at once, so configureFormat may
        // run off that thread and returns before the dialog exists; a CoreException while building
        // the dialog is only logged.
        Display.getDefault().asyncExec(() -> {
            try {
                FormatTransparencyDialog dialog = new FormatTransparencyDialog(
                        editorPart.getSite().getShell(),
                        dataList,
                        language,
                        file,
                        resource != null ? resource.getProject() : null,
                        preferenceFinder
                );
                dialog.open();
            } catch (CoreException ce) {
                CodeUI.getDefault().log(ce);
            }
        });
    }

    /**
     * Returns the first formatter flagged current, or else the first entry. The list must not be
     * empty: iterator().next() throws NoSuchElementException on an empty list, and configureFormat
     * calls this unconditionally.
     */
    public static EngineFormatterData getCurrentFormatter(List<EngineFormatterData> availableFormatters) {
        EngineFormatterData current = availableFormatters.stream().filter(next -> next.isCurrent()).findFirst().orElse(null);
        if(current == null) {
            current = availableFormatters.iterator().next();
        }
        return current;
    }

    /**
     * Matches with a plain, case-sensitive String.endsWith on the file name.
     */
    private static Optional<String> findSupportedExtension(String filename, SupportedLanguage language) {
        return language.getExtensions().stream().filter(extension -> filename.endsWith(extension)).findAny();
    }

    private static Optional<SupportedLanguage> findSupportedLanguage(String langid) {
        return LanguagesService.getInstance().getSupportedLanguages().stream().filter(next -> langid.equals(next.getId())).findAny();
    }
}
