package com.privavik.eclipse.tutorial.core.storage;

import com.privavik.eclipse.tutorial.core.model.TutorialReference;

/**
 * An implementation of this class is responsible for accessing a given tutorial
 * specified by the user.
 * 
 * Once this class is created, {@link #connectTo(ITutorialStorageController)}
 * is called. It is up to the storage to use the provided controller to
 * initialize itself for future use.
 */
public interface ITutorialStorage {
    /**
     * Name of the tutorial description file at the storage root. Both storages parse it on
     * connect, and the directory storage reparses it when it changes.
     */
    public static String TUTORIAL_FILE_NAME = "tutorial.md";

    /**
     * Validate the location provided to this tutorial storage instance.
     * 
     * @return The validity of the location.
     */
    public boolean isValid();

    /**
     * Start retrieving the tutorial data.
     * 
     * @param controller
     *            Tutorial controller. See {@link ITutorialStorageController}.
     * @throws Exception
     */
    public void connectTo(ITutorialStorageController controller) throws Exception;

    /**
     * Disconnect from the storage.
     */
    public void disconnect();

    /**
     * Match the given ID to the retrieved content.
     * 
     * This may be called multiple times.
     * 
     * @param id
     *            ID that should be matched. For content stored in a directory,
     *            a simple directory name or a directory name path should be
     *            sufficient. Hierarchical systems can use some extra glue if
     *            warranted.
     * @param visitor
     *            Visitor to accept content replacements
     */
    public void visit(String id, ITutorialContentVisitor visitor);

    /**
     * Both storages return the reference passed to their constructor.
     */
    public TutorialReference getTutorialReference();
}
