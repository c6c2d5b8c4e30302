/*
 * Keeps the current user's chat threads in memory, keyed by thread timestamp, and mirrors each
 * saved thread to a JSON file in a per-user folder under the core storage area. init sets the user
 * and rebuilds the map from that folder; saveThread adds threads and rewrites their file;
 * getThreads returns a newest-first copy.
 */
package com.privavik.eclipse.code.livechat.core.storage;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.livechat.core.LiveChatJSON;
import com.privavik.eclipse.code.livechat.core.model.MessageThread;
import com.google.gson.JsonObject;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThreadsStorage {
    private static final ThreadsStorage instance = new ThreadsStorage();
    private int userID;

    private final Map<String, MessageThread> threads = new HashMap<>();

    private ThreadsStorage() {
    }

    public static ThreadsStorage getInstance() {
        return instance;
    }

    public void init(int userID) {
        this.userID = userID;
        loadThreads();
    }

    public synchronized List<MessageThread> getThreads() {
        // The list is a copy, so sorting it or changing it leaves the shared map untouched.
        List<MessageThread> localThreads = new ArrayList<>(threads.values());
        localThreads.sort(new Comparator<MessageThread>() {
            @Override
            public int compare(MessageThread o1, MessageThread o2) {
                // The arguments are swapped to give descending order, so the most recently updated
                // thread comes first.
                return o2.getLastUpdated().compareTo(o1.getLastUpdated());
            }
        });
        return localThreads;
    }

    public synchronized MessageThread getThread(String thread_ts) {
        return threads.get(thread_ts);
    }

    public synchronized void saveThread(MessageThread thread) {
        // Threads with no messages are never stored or written, which matches the skip in
        // loadThreads.
        if (thread.getMessages() == null || thread.getMessages().isEmpty()) return;

        // If another object with the same timestamp is already held, the map keeps the earlier
        // object, while the file below gets this one's contents.
        if (!threads.containsKey(thread.getThreadTS())) {
            threads.put(thread.getThreadTS(), thread);
        }

        // For example, user 7 and timestamp "123.45" give livechat/7/thread-123.45.
        File file = new File(getStorageLocation(), MessageFormat.format("thread-{0}", thread.getThreadTS()));
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }

        LiveChatJSON.writeJsonToFile(file, thread);
    }

    private File getStorageLocation() {
        return new File(getStorageBaseLocation(), String.valueOf(userID));
    }

    private File getStorageBaseLocation() {
        return new File(CodeCore.getCoreStorageLocation(), "livechat");
    }

    private void loadThreads() {
        // Cleared first, so a user without a stored directory starts with no threads.
        threads.clear();
        if(!getStorageLocation().exists()) return;

        for (File file : getStorageLocation().listFiles()) {
            if (file.getName().startsWith("thread-")) {
                JsonObject jsonObject = LiveChatJSON.readJsonFromFile(file);
                if (jsonObject == null) continue;
                // the thread timestamp is the file name without its prefix
                String ts = file.getName().substring("thread-".length());
                // The map key comes from the file name, not from the thread's own timestamp field.
                MessageThread thread = LiveChatJSON.fromJSON(jsonObject, MessageThread.class);

                if (thread.getMessages() == null || thread.getMessages().isEmpty()) continue;

                threads.put(ts, thread);
            }
        }
    }
}
