/*
 * Turns tutorial markdown into a Tutorial: an optional "# " title line, then blocks opened by "###
 * id" lines. Blocks hold ":key value" settings or multi-line ":key::" settings. parse builds one
 * Meta per block, and saveBlock files it as the settings block or as a numbered step. Any other
 * non-blank text throws IllegalStateException with the line number.
 */
package com.privavik.eclipse.tutorial.core.storage;

import com.privavik.eclipse.tutorial.core.model.Meta;
import com.privavik.eclipse.tutorial.core.model.Tutorial;
import com.privavik.eclipse.tutorial.core.model.TutorialStep;

import java.io.BufferedReader;
import java.io.StringWriter;

public class TutorialParser {
    private Tutorial tutorial;
    private static final String BLOCK_PREFIX = "### ";
    private static final String SETTINGS_PREFIX = ":";

    public TutorialParser(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    public void parse(BufferedReader in) throws Exception {
        String line;
        String multilineKey = null;
        StringWriter multilineValue = null;
        int lineNo = 0;
        Meta currentBlock = null;

        while ((line = in.readLine()) != null) {
            lineNo++;

            // Lines are trimmed except inside a multi-line value, where indentation and blank
            // lines are kept verbatim.
            if (multilineKey == null) {
                line = line.trim();
            }

            boolean blockElement = line.startsWith(BLOCK_PREFIX);
            boolean blockItem = line.startsWith(SETTINGS_PREFIX);

            if (multilineKey != null) {
                // A multi-line value ends at the next block or setting line, which is then
                // processed normally. Other lines are appended after a newline, so ":desc::"
                // followed by "Hi" and "there" stores "\nHi\nthere".
                if (blockElement || blockItem) {
                    currentBlock.add(multilineKey, multilineValue.toString());
                    multilineKey = null;
                    multilineValue = null;
                } else {
                    multilineValue.append('\n');
                    multilineValue.append(line);
                    continue;
                }
            }
            if (blockElement) {
                if (currentBlock != null) {
                    saveBlock(currentBlock);
                }
                // The previous block is saved only when a new one starts, which keeps steps
                // numbered in file order.
                currentBlock = new Meta(line.substring(BLOCK_PREFIX.length()).trim());
            } else if (blockItem) {
                if (currentBlock == null) {
                    throw new IllegalStateException("Setting found before " + BLOCK_PREFIX + "block declaration : line " + lineNo);
                }
                String cmd = line.substring(SETTINGS_PREFIX.length()).trim();

                if (cmd.endsWith("::")) {
                    multilineKey = cmd.substring(0, cmd.length() - 2);
                    multilineValue = new StringWriter();
                } else {
                    // Key and value split at the first space: ":run-command java:Main" gives key
                    // run-command and value java:Main, while a bare ":done" gives an empty value.
                    int loc = cmd.indexOf(' ');
                    String value = loc < 0 ? "" : cmd.substring(loc + 1).trim();
                    cmd = loc < 0 ? cmd : cmd.substring(0, loc);
                    currentBlock.add(cmd, value);
                }
            } else {
                if (line.length() > 0) {
                    // have some data that's outside of things
                    if (currentBlock == null && line.startsWith("# ")) {
                        // assume it's the title
                        saveTitle(line.substring(2).trim());
                    } else {
                        throw new IllegalStateException("Found content outside of a setting block : line " + lineNo);
                    }
                }
            }
        }

        if (currentBlock != null) {
            // The input may end inside a block or a multi-line value, so both are flushed here.
            if (multilineKey != null) {
                currentBlock.add(multilineKey, multilineValue.toString());
            }
            saveBlock(currentBlock);
        }
    }

    private void saveTitle(String title) {
        tutorial.setTitle(title);
    }

    private void saveBlock(Meta block) {
        if (block.id().equals("settings")) {
            tutorial.setSettings(block);
        } else if (block.id().startsWith(SETTINGS_PREFIX)) {
            // Step ids take the form ":id: label". "### :intro: Getting started" gives step id
            // intro, label "Getting started", and an index one above the count of earlier steps,
            // starting at 1.
            int loc = block.id().indexOf(':', 1);
            if (loc == -1) {
                throw new IllegalStateException("Illegal block ID: " + block.id());
            }
            String stepID = block.id().substring(1, loc);
            String stepLabel = block.id().substring(loc + 1).trim();
            int stepIndex = tutorial.getSteps().size() + 1;
            tutorial.addStep(new TutorialStep(stepID, stepLabel, block, stepIndex, tutorial));
        } else {
            throw new IllegalStateException("Illegal block ID: " + block.id());
        }
    }
}
