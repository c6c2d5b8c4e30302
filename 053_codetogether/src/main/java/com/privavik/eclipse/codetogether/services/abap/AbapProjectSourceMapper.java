/*
 * Translates between the workspace names and URIs of ABAP development files and friendlier names
 * ending in ".abap", for example "zcl_foo.aclass" to "ZCL_FOO.class.abap" and back. It also ties
 * ABAP multi-page editors to the files they show, hides project metadata and some file types from
 * sharing, and turns ABAP code completion proposals into a replacement text with its column and
 * length. Before edits on an ABAP form editor are accepted, the file's lock state is checked. If
 * the file is unlocked, a lock attempt is made at most once every 30 seconds per path.
 */
package com.privavik.eclipse.codetogether.services.abap;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.structs.TextDocumentContentChangeResult;
import com.privavik.eclipse.codetogether.services.EclipseFileSystem;
import com.privavik.eclipse.codetogether.services.custommap.CustomCompletionResult;
import com.privavik.eclipse.codetogether.services.custommap.ICustomProjectTypeMapper;
import com.sap.adt.tools.abapsource.ui.sources.editors.AbapSourceMultiPageEditor;
import com.sap.adt.tools.abapsource.ui.sources.editors.IAbapSourceCodeSourcePage;
import com.sap.adt.tools.core.ui.editors.IAdtFormEditor;
import com.sap.adt.tools.core.ui.editors.IFormEditorModelManager;
import com.sap.adt.util.ui.async.codecompletion.ICodeCompletionProposal;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.semantic.ISemanticFile;
import org.eclipse.core.resources.semantic.ISemanticResourceInfo;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.MultiPageEditorPart;

public class AbapProjectSourceMapper implements ICustomProjectTypeMapper {
    /**
     * Minimum wait in milliseconds between two lock attempts on the same file path.
     */
    private static final long TIME_BETWEEN_LOCK_ATTEMPTS = 30 * 1000;

    /**
     * One suffix pair; the list is searched in insertion order and the first suffix that matches
     * wins.
     */
    private class Mapping {
        String abapFriendly;
        String abapEclipse;
    }

    private List<Mapping> mapToABAP = new ArrayList<>();
    /**
     * File extensions, compared exactly and case-sensitively, whose files isIgnored hides.
     */
    private List<String> ignoreABAP = new ArrayList<>();
    /**
     * Per full path, the earliest time at which validateEdit may be tried again.
     */
    private Map<IPath, Long> nextLockAttemptAt = new HashMap<>();

    public AbapProjectSourceMapper() {
        addMapping(".class.abap", ".aclass");
        addMapping(".locals_def.abap", "definitions.acinc");
        addMapping(".locals_imp.abap", "implementations.acinc");
        addMapping(".testclasses.abap", "testclasses.acinc");
        addMapping(".macros.abap", "macros.acinc");
        addMapping(".bdef.abap", ".asbdef");
        addMapping(".ddlxs.abap", ".asddlxs");
        addMapping(".ddls.abap", ".asddls");
        addMapping(".tabldt.abap", ".astabldt");
        addMapping(".tablds.abap", ".astablds");
        addMapping(".srvds.abap", ".assrvds");
        addMapping(".func.abap", ".asfunc");
        addMapping(".prog.abap", ".asprog");
        addMapping(".inc.abap", ".asinc");
        addMapping(".int.abap", ".aint");
        addMapping(".fugr.abap", ".asfugr");
        addMapping(".finc.abap", ".asfinc");

        ignoreABAP.add("apclass");
        ignoreABAP.add("apbdef");
        ignoreABAP.add("apsrvds");
        ignoreABAP.add("apddlxs");
        ignoreABAP.add("apddls");
        ignoreABAP.add("aptabldt");
        ignoreABAP.add("aptablds");
        ignoreABAP.add("srvbsvb");
        ignoreABAP.add("sco2");
    }

    private void addMapping(String abapFriendly, String abapEclipse) {
        Mapping map = new Mapping();
        map.abapFriendly = abapFriendly;
        map.abapEclipse = abapEclipse;
        mapToABAP.add(map);
    }

    @Override
    public boolean matchesFile(IEditorPart part, IFile file) {
        if (part instanceof AbapSourceMultiPageEditor) {
            AbapSourceMultiPageEditor editor = (AbapSourceMultiPageEditor) part;
            if (editor.getAllFiles().contains(file)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<String> resolveAllURIsFor(IEditorPart part) {
        if (part instanceof AbapSourceMultiPageEditor) {
            AbapSourceMultiPageEditor editor = (AbapSourceMultiPageEditor) part;
            List<IFile> allFiles = editor.getAllFiles();
            List<String> uris = new ArrayList<>(allFiles.size());
            for (IFile next : allFiles) {
                String uri = EclipseFileSystem.toURI(next);
                if (uri != null)
                    uris.add(uri);
            }
            return uris;
        } else
            return null;
    }

    @Override
    public void focusPageIfNeeded(MultiPageEditorPart part, IFile file) {
        if (part instanceof AbapSourceMultiPageEditor) {
            AbapSourceMultiPageEditor editor = (AbapSourceMultiPageEditor) part;
            editor.navigateToPage(file);
        }
    }

    @Override
    public String mapNameIfNeeded(IResource file, String name) {
        // A folder named ".adt" is shown as "abap", matching the URI mapping below.
        if (name.equals(".adt"))
            name = "abap";

        for (Mapping map : mapToABAP) {
            // Uppercases the whole name and then cuts the Eclipse suffix by length, which
            // uppercasing does not change; "definitions.acinc" yields ".locals_def.abap", because
            // the suffix covers the whole name.
            if (name.endsWith(map.abapEclipse))
                return name.toUpperCase().substring(0, name.length() - map.abapEclipse.length()) + map.abapFriendly;
        }

        return name;
    }

    @Override
    public String mapURIIfNeeded(String uri) {
        // Both "/.adt" and "/abap" are 5 characters long, so the folder name is swapped in place.
        if (uri.endsWith("/.adt"))
            return uri.substring(0, uri.length() - 5) + "/abap";

        for (Mapping map : mapToABAP) {
            if (uri.endsWith(map.abapEclipse)) {
                // Every "/.adt/" segment becomes "/abap/" and only the last path segment is
                // uppercased, e.g. ".../.adt/x/zcl_foo.aclass" becomes
                // ".../abap/x/ZCL_FOO.class.abap".
                uri = uppercaseName(uri.replace("/.adt/", "/abap/"));
                return uri.substring(0, uri.length() - map.abapEclipse.length()) + map.abapFriendly;
            }
        }

        return uri;
    }

    @Override
    public String unmapURIIfNeeded(String uri) {
        if (uri.endsWith("/abap"))
            return uri.substring(0, uri.length() - 5) + "/.adt";

        for (Mapping map : mapToABAP) {
            if (uri.endsWith(map.abapFriendly)) {
                // The reverse of mapURIIfNeeded lowercases the last segment, so
                // "ZCL_FOO.class.abap" comes back as "zcl_foo.aclass" whatever case the original
                // name had.
                uri = lowercaseName(uri.replace("/abap/", "/.adt/"));
                return uri.substring(0, uri.length() - map.abapFriendly.length()) + map.abapEclipse;
            }
        }

        return uri;
    }

    @Override
    public boolean isIgnored(IResource resource) {
        String name = resource.getName();
        // These metadata names are hidden only when they sit directly in a project with the ABAP
        // nature; if reading the nature fails, the extension check below still runs.
        if (name.equals(".settings") || name.equals(".project") || name.equals(".destination.http.domain.properties")
                || name.equals(".destination.http.properties")) {
            IContainer parent = resource.getParent();
            if (parent instanceof IProject) {
                IProject proj = (IProject) parent;
                try {
                    if (proj.getNature("com.sap.adt.abapnature") != null)
                        return true;
                } catch (CoreException ignored) {
                }
            }
        }

        if (resource instanceof IFile) {
            String ext = ((IFile) resource).getFileExtension();
            if (ext != null) {
                for (String next : ignoreABAP) {
                    if (ext.equals(next)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * An empty result lets the edit through: the editor is not an ABAP form editor, it has no
     * model manager, or the file is already locked or gets locked now. Otherwise the edit is
     * reported as lockfailed.
     */
    @Override
    public Optional<TextDocumentContentChangeResult.ChangeApplied> rejectEditsOn(IEditorPart editor, IFile file) {
        Object o = editor;
        // A source page delegates to its multi-page editor, which owns the model manager.
        if (o instanceof IAbapSourceCodeSourcePage)
            o = ((IAbapSourceCodeSourcePage) o).getMultiPageEditor();
        if (o instanceof IAdtFormEditor) {
            IAdtFormEditor multiPageEditor = (IAdtFormEditor) o;

            IFormEditorModelManager fm = multiPageEditor.getModelManager();
            if (fm != null) {
                ISemanticFile sfile = file.getAdapter(ISemanticFile.class);
                if (isLocked(sfile))
                    return Optional.empty();

                IPath path = file.getFullPath();
                Long nextLockAttempt = nextLockAttemptAt.get(path);
                // Within 30 seconds of the last attempt the edit is refused without trying
                // validateEdit again.
                if (nextLockAttempt == null || System.currentTimeMillis() > nextLockAttempt) {
                    nextLockAttemptAt.put(path, System.currentTimeMillis() + TIME_BETWEEN_LOCK_ATTEMPTS);
                    fm.validateEdit(file);
                    if (isLocked(sfile))
                        return Optional.empty();
                }
                return Optional.of(TextDocumentContentChangeResult.ChangeApplied.lockfailed);
            }
        }
        return Optional.empty();
    }

    @Override
    public Optional<CustomCompletionResult> handleCompletion(IDocument document, ICompletionProposal _proposal,
            int offset) {
        if (_proposal instanceof ICodeCompletionProposal) {
            // Take the replacement range from the ABAP completion result itself
            try {
                ICodeCompletionProposal proposal = (ICodeCompletionProposal) _proposal;
                // The returned point holds the replacement start offset in x and its length in y.
                Point where = proposal.getResult().getReplacementOffsetAndLength(document, offset);
                String text = proposal.getResult().getReplacementString();
                int lineStart = document.getLineOffset(document.getLineOfOffset(where.x));

                CustomCompletionResult result = new CustomCompletionResult();
                result.insertLength = where.y;
                result.insertText = text;
                // The column is counted from the start of the line: a line starting at offset 100
                // with a replacement at 104 gives column 4.
                result.insertTextColumn = where.x - lineStart;

                return Optional.of(result);
            } catch (Exception e) {
                // Any failure is logged, and the empty result below lets the caller fall back to
                // its default handling.
                CodeTogetherCore.log(e);
            }
        }
        return Optional.empty();
    }

    private boolean isLocked(ISemanticFile sfile) {
        try {
            // A missing resource info or a CoreException counts as not locked.
            ISemanticResourceInfo resourceInfo = sfile.fetchResourceInfo(2, new NullProgressMonitor());
            if (resourceInfo == null) {
                return false;
            }
            return resourceInfo.isLocked();
        } catch (CoreException e) {
            return false;
        }
    }

    private static String uppercaseName(String uri) {
        // Only the text after the last slash changes case; without a slash the URI is returned as
        // is.
        int loc = uri.lastIndexOf('/');
        if (loc == -1)
            return uri;
        return uri.substring(0, loc) + uri.substring(loc).toUpperCase();
    }

    private static String lowercaseName(String uri) {
        int loc = uri.lastIndexOf('/');
        if (loc == -1)
            return uri;
        return uri.substring(0, loc) + uri.substring(loc).toLowerCase();
    }

}
