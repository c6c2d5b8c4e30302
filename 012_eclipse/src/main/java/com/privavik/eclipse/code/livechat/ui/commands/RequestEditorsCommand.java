/*
 * Builds an editors.txt report that lists each open editor in the active workbench page with its
 * name, a "*" when dirty, its id and the formatter the engine marks as current for its file. The
 * whole report is written inside a syncExec block. Editors that are not restored, or have no File
 * adapter, are listed at once as <not-restored>. The others ask the engine for their formatters
 * asynchronously, and their lines are added as the answers arrive. The display thread waits up to
 * two seconds per queried editor before it writes the closing marker.
 */
package com.privavik.eclipse.code.livechat.ui.commands;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.EngineFormatterData;
import com.privavik.eclipse.code.livechat.ui.LiveChatUIPlugin;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class RequestEditorsCommand extends AbstractCollectInformationCommand {

    public RequestEditorsCommand() {
        super("Upload Editors List",
            "Editors list requested", "editors.txt");
    }

    @Override
    protected void writeContents(final PrintWriter log) throws Exception {
        // Workbench windows, pages and editor references are UI objects, so syncExec runs this
        // block on the display thread while the calling thread blocks until the block is done.
        Display.getDefault().syncExec(() -> {
            log.println("Code Editors");
            log.println();
            IWorkbenchWindow wb = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            if (wb != null) {
                IWorkbenchPage page = wb.getActivePage();
                if (page != null) {
                    List<IEditorPart> requests = new ArrayList<>();
                    for (IEditorReference editor : page.getEditorReferences()) {
                        // With false, getEditor returns null for an editor that has not been
                        // restored and does not restore it.
                        IEditorPart editorPart = editor.getEditor(false);
                        if (editorPart == null || editorPart.getAdapter(File.class) == null) {
                            log.println(editor.getName()
                                + (editor.isDirty() ? "*" : "")
                                + " :: "+editor.getId()+
                                    " :: formatter: <not-restored>");
                            //if we have not restored the editor then we do not want
                            //to force this now to find out the formatter
                            continue;
                        }
                        requests.add(editorPart);
                    }
                    if (!requests.isEmpty()) {
                        // The latch is counted down once per formatter answer, so await returns as
                        // soon as every queried editor has answered.
                        CountDownLatch latch = new CountDownLatch(requests.size());
                        // This flag is shared under its own lock. Once it is set after the wait,
                        // answers that arrive late skip printing, so no editor line lands after "-
                        // End of list".
                        final boolean[] finished = {false};
                        requests.forEach(requested -> {
                            File file = requested.getAdapter(File.class);
                            getCurrentFormatter(file).thenAccept(formatter -> { 
                                String formatterName = formatter != null ? formatter.getExtensionId() : "<no-formatter>";  
                                synchronized (finished) {
                                    if (!finished[0]) {
                                        log.println(requested.getTitle()
                                            + (requested.isDirty() ? "*" : "")
                                            + " :: "+ requested.getEditorSite().getId()+
                                                " :: formatter: "+formatterName);
                                    }
                                }
                                latch.countDown();
                            });
                        });
                        try {
                            // The timeout grows with the count; three queried editors wait at most
                            // 6 seconds. The result of await is ignored, so editors that have not
                            // answered are simply missing from the list. An interrupt is logged,
                            // and the list is then closed as usual.
                            latch.await(requests.size()*2, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            LiveChatUIPlugin.getDefault().log(e);
                        }
                        synchronized (finished) {
                            finished[0] = true;
                        }
                    }
                }
            }
            log.println();
            log.println("- End of list");
        });
    }

    /**
     * Resolves to the first formatter whose isCurrent is true. It resolves to null when the list
     * is null, empty or has no current entry, and the report shows null as "<no-formatter>".
     */
    private CompletableFuture<EngineFormatterData> getCurrentFormatter(File file) {
        return EngineService.getEngine().getFormattersForFile(file).thenApply(dataList -> {
            if (dataList != null && !dataList.isEmpty()) {
                for (EngineFormatterData data : dataList) {
                    if (data.isCurrent()) {
                        return data;
                    }
                }
            }
            return null;
        });
    }

}
