package com.privavik.eclipse.code.ui.welcome.view;

import com.privavik.eclipse.code.ui.tutorial.model.TutorialsMetadata;

//interface for pages that need to display any metadata from the tutorials service
public interface INeedTutorialMetadata {
 
 //method for setting tutorial metadata for the service once it is obtained
 void setTutorialMetadata(TutorialsMetadata metadata);

}
