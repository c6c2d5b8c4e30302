package com.privavik.eclipse.javascript.tern.coderegions;

import com.privavik.eclipse.javascript.tern.bridge.ITernFileContext;
import com.privavik.eclipse.javascript.tern.bridge.TernFileContext;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;

@SuppressWarnings("restriction")
public class JSCodeRegionsDetector {
    public static final String HTML_JAVA_SCRIPT_REGION = "org.eclipse.wst.html.SCRIPT"; //$NON-NLS-1$
    public static final String HTML_JAVA_SCRIPT_EVENT_HANDLER_REGION = "org.eclipse.wst.html.SCRIPT.EVENTHANDLER"; //$NON-NLS-1$

    public static final String JSP_SCRIPT = "org.eclipse.jst.jsp.SCRIPT.JAVA"; //$NON-NLS-1$
    public static final String JSP_SCRIPT_DELIMITER = "org.eclipse.jst.jsp.SCRIPT.DELIMITER"; //$NON-NLS-1$
    public static final String JSP_SCRIPT_COMMENT = "org.eclipse.jst.jsp.JSP_COMMENT"; //$NON-NLS-1$

    /**
     * Matches an opening script tag that has a src attribute. Such tags load external code, so
     * their inline body is ignored.
     */
    private static final Pattern SCRIPT_WITH_SRC_ATTR = Pattern.compile("\\<script\\s*.*src\\s*\\=.*\\>");

    /**
     * Returns null when the context has no file, the file adapts to no document, or the document's
     * partitioner is a native JavaScript one. An empty array means no HTML or JSP partitioner was
     * recognised.
     */
    public static JSCodeRegion[] detect(TernFileContext ternFileContext) throws BadLocationException {
        if (ternFileContext.getFile() == null) {
            return null;
        }
        IDocument doc = (IDocument) ternFileContext.getFile().getAdapter(IDocument.class);
        if (doc == null) {
            return null;
        }

        boolean htmlPartitioner = false;
        boolean jspPartitioner = false;
        boolean jsPartitioner = false;

        // When the document has no default partitioner, the first partitioner found among its
        // named partitionings is used instead.
        IDocumentPartitioner partitioner = doc.getDocumentPartitioner();
        if (partitioner == null && doc instanceof IDocumentExtension3) {
            for (String id : ((IDocumentExtension3) doc).getPartitionings()) {
                partitioner = ((IDocumentExtension3) doc).getDocumentPartitioner(id);
                if (partitioner != null) {
                    break;
                }
            }
        }
        if (partitioner != null) {
            // A JSP document also counts as HTML, since its script partitions use the HTML content
            // types.
            if (partitioner.getClass().getName().endsWith("TextPartitionerForJSP")) {
                htmlPartitioner = true;
                jspPartitioner = true;
            } else {
                for (String contentType : partitioner.getLegalContentTypes()) {
                    // A template-literal content type means the whole file is JavaScript, so there
                    // are no embedded regions to extract.
                    if (contentType.equals("__javascript_template_literal")) {
                        // this is a native javascript partitioner
                        jsPartitioner = true;
                        break;
                    } else if (contentType.equals(HTML_JAVA_SCRIPT_REGION)
                            || contentType.equals(HTML_JAVA_SCRIPT_EVENT_HANDLER_REGION)) {
                        htmlPartitioner = true;
                        break;
                    }
                }
            }
        }
        if (jsPartitioner) {
            return null;
        }

        List<JSCodeRegion> regions = new ArrayList<JSCodeRegion>();
        if (htmlPartitioner) {
            // Partitions the whole document so that every script and event-handler partition is
            // visited.
            ITypedRegion[] partitions = doc.computePartitioning(0, doc.getLength());
            for (int i = 0; i < partitions.length; i++) {
                JSCodeRegion region;
                // A script partition directly followed by a JSP delimiter or JSP comment has JSP
                // code mixed into it. The whole run of partitions is merged into one region.
                if (jspPartitioner && i < partitions.length - 1 && HTML_JAVA_SCRIPT_REGION.equals(partitions[i].getType())
                        && (JSP_SCRIPT_DELIMITER.equals(partitions[i + 1].getType())
                                || JSP_SCRIPT_COMMENT.equals(partitions[i + 1].getType()))) {
                    // if this script region is immediately followed by a JSP
                    // script delimiter or JSP comment, treat the whole sequence
                    // of script/JSP partitions as a single region and skip
                    // the partitions it consumed
                    region = getCodeRegionWithJSPScript(doc, partitions, i);
                    String type = partitions[i].getType();
                    // Advances i across the run of script, JSP code, delimiter and comment
                    // partitions that the merged region covered.
                    while (i < partitions.length - 1
                            && (type.equals(JSP_SCRIPT) || type.equals(JSP_SCRIPT_DELIMITER) || type.equals(HTML_JAVA_SCRIPT_REGION)
                                    || type.equals(JSP_SCRIPT_COMMENT))) {
                        i++;
                        type = partitions[i].getType();
                    }
                } else {
                    region = getCodeRegion(doc, partitions[i], jspPartitioner, ternFileContext);
                }
                if (region != null) {
                    if (region.getType() == JSCodeRegion.Type.HTML_SCRIPT || region.getType() == JSCodeRegion.Type.JSP_SCRIPT) {
                        // filter out script sections with 'src' attribute
                        if (doc instanceof IStructuredDocument) {
                            IStructuredDocumentRegion[] regs;
                            // Looks up the structured region at the partition's start. Its
                            // predecessor holds the opening script tag, which is tested for a src
                            // attribute.
                            regs = ((IStructuredDocument) doc).getStructuredDocumentRegions(partitions[i].getOffset(), 0);
                            if (regs != null && regs.length > 0) {
                                IStructuredDocumentRegion prev = regs[0].getPrevious();
                                if (SCRIPT_WITH_SRC_ATTR.matcher(prev.getFullText()).matches()) {
                                    region = null;
                                }
                            }
                        }
                    }
                    if (region != null) {
                        regions.add(region);
                    }
                }
            }
        }
        return regions.toArray(new JSCodeRegion[regions.size()]);
    }

    /**
     * Builds one JSP_SCRIPT region from consecutive partitions starting at start. The text it
     * builds matches the source span in length, so offsets stay valid. Script partitions are
     * copied and JSP comments become spaces. Each delimited JSP block becomes "_$JSP_tag$_", cut
     * off or padded with spaces to the block's length. Building stops at the first partition of
     * any other type.
     */
    private static JSCodeRegion getCodeRegionWithJSPScript(IDocument doc, ITypedRegion[] partitions, final int start)
            throws BadLocationException {
        int i = start;
        StringBuilder contents = new StringBuilder();
        int scriptStart = -1;
        boolean validateWithWarning = false;
        while (i < partitions.length) {
            ITypedRegion cur = partitions[i++];
            if (cur.getType().equals(HTML_JAVA_SCRIPT_REGION)) {
                // just append contents as is
                contents.append(doc.get(cur.getOffset(), cur.getLength()));
            } else if (cur.getType().equals(JSP_SCRIPT_DELIMITER)) {
                validateWithWarning = true;
                // An opening delimiter only records where the JSP block starts. Nothing is
                // appended until the closing delimiter, which covers the block's whole span.
                if (scriptStart < 0) {
                    scriptStart = cur.getOffset();
                } else {
                    // closing delimiter: replace the whole JSP script with a
                    // placeholder identifier padded with spaces
                    int scriptLength = cur.getOffset() + cur.getLength() - scriptStart;
                    String tag = "_$JSP_tag$_";
                    contents.append(tag.substring(0, Math.min(scriptLength, tag.length())));
                    for (int j = tag.length(); j < scriptLength; j++) {
                        contents.append(' ');
                    }
                    scriptStart = -1;
                }
            } else if (cur.getType().equals(JSP_SCRIPT_COMMENT)) {
                // replace the contents with spaces to avoid validation issues
                for (int j = 0; j < cur.getLength(); j++) {
                    contents.append(' ');
                }
            } else if (cur.getType().equals(JSP_SCRIPT)) {
                // covered by the placeholder appended at the closing delimiter
            } else {
                // unknown section, just break here
                break;
            }
        }
        // The region's length is the built text's length. Because its type is JSP_SCRIPT, the
        // constructor also applies the script replacement pattern to the merged text.
        return new JSCodeRegion(partitions[start].getOffset(), contents.length(), contents.toString(),
                JSCodeRegion.Type.JSP_SCRIPT, validateWithWarning);
    }

    /**
     * Check the region's type and return a code region if it's a javascript region.
     *
     * @param doc
     *            document being checked.
     * @param region
     *            partition to check.
     * @param jspPartitioner
     *            whether the document uses a JSP partitioner.
     * @param context
     *            file context, may be null.
     * @return the JS code region or null if it isn't one.
     * @throws BadLocationException
     */
    public static JSCodeRegion getCodeRegion(IDocument doc, ITypedRegion region, boolean jspPartitioner,
            ITernFileContext context) throws BadLocationException {
        // Pebble handling needs a context that enables it. With a null context, regions are
        // treated as plain HTML.
        boolean pebbleSupport = context != null && context.supportPebble();
        if (HTML_JAVA_SCRIPT_REGION.equals(region.getType())) {
            JSCodeRegion.Type type;
            // The JSP check comes first, so a JSP document gets JSP types even when Pebble support
            // is enabled.
            if (jspPartitioner) {
                type = JSCodeRegion.Type.JSP_SCRIPT;
            } else if (pebbleSupport) {
                type = JSCodeRegion.Type.PEBBLE_SCRIPT;
            } else {
                type = JSCodeRegion.Type.HTML_SCRIPT;
            }
            return new JSCodeRegion(region.getOffset(), region.getLength(), doc, type);
        }
        if (HTML_JAVA_SCRIPT_EVENT_HANDLER_REGION.equals(region.getType())) {
            JSCodeRegion.Type type;
            if (jspPartitioner) {
                type = JSCodeRegion.Type.JSP_ATTR;
            } else if (pebbleSupport) {
                type = JSCodeRegion.Type.PEBBLE_ATTR;
            } else {
                type = JSCodeRegion.Type.HTML_ATTR;
            }
            return new JSCodeRegion(region.getOffset(), region.getLength(), doc, type);
        }
        return null;
    }

}
