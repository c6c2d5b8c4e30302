package com.privavik.eclipse.code.ui.welcome.view;

import com.privavik.eclipse.code.ui.tutorial.model.TutorialsMetadata;

import java.util.concurrent.CompletableFuture;

//interface for pages that need to display any metadata from the tutorials service eventually, once it is obtained
public interface INeedTutorialMetadataEventually {

    //method for setting tutorial metadata for the service; this might run before the metadata has been loaded
    public void setTutorialMetadata(CompletableFuture<TutorialsMetadata> future);

}
