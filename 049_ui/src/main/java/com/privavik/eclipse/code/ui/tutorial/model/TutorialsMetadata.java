/*
 * Holds the parsed tutorials catalog (courses, technologies, external links grouped by category,
 * and recommendations) and loads it through getMetadata. getMetadata creates one shared future. If
 * the system property tutorials.metadata.file names an existing file, that file is parsed at once
 * and courses are read from its directory. Otherwise toc.json is downloaded from the base URL into
 * the cache, and courses are later fetched as cached files. getTutorialReference turns a course
 * into a TutorialReference using the course type and base chosen at load time.
 */
package com.privavik.eclipse.code.ui.tutorial.model;

import com.privavik.eclipse.tutorial.core.model.TutorialReference;
import com.privavik.eclipse.tutorial.core.model.TutorialReference.ReferenceType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

public class TutorialsMetadata {
    /**
     * The system property tutorials.metadata.url overrides the base; getMetadata adds a missing
     * trailing slash.
     */
    private static final String DOWNLOAD_URL_BASE = System.getProperty("tutorials.metadata.url", "https://downloads.vendor.example/downloads/codemix/tutorials/");
    private static final String DOWNLOAD_URL_TOCJSON = "toc.json";
    public static final String EXTERNAL_LINKS = "Learning Center";
    public static final String CODEMIX_TUTORIALS = "Interactive Tutorials";
    public static final String OTHER_COURSES = "Other";

    public class ExternalCategory {
        private String title;
		
        List<ExternalLink> externalLinks = new ArrayList<>();
		public ExternalCategory(String title) {
			this.title = title;
		}
		
		public void addExternalLink(ExternalLink external) {
			externalLinks.add(external);
		}
		public List<ExternalLink> getExternalLinks() {
			return externalLinks;
		}
		
		public String getTitle() {
			return title;
		}
	}
	
	Map<String, Course> courses = new HashMap<>();
	/**
	 * otherCourses starts with every added course and loses each id a technology lists, which
	 * leaves the courses that belong to no technology.
	 */
	Map<String, Course> otherCourses = new HashMap<>();
	List<Technology> technologies = new ArrayList<>();
	Map<String, ExternalLink> externalTutorials = new HashMap<>();
	Map<String, ExternalCategory> externalCategories = new HashMap<>();
	List<Recommend> recommended = new ArrayList<>();
	
	private ReferenceType courseType;
	private String courseURLBase;

    /**
     * Shared preference node given to every TutorialReference built here.
     */
    static IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.tutorial.core");
    private static CompletableFuture<TutorialsMetadata> metadataFuture;
    
    /**
     * synchronized with the null check makes concurrent first callers share one future. Later
     * callers get that same future even if it failed, because nothing resets it.
     */
    public static synchronized CompletableFuture<TutorialsMetadata> getMetadata() {
    	if (metadataFuture != null) {
			return metadataFuture;
		}
    	metadataFuture = new CompletableFuture<>();
    	
        String metadataFileProperty = System.getProperty("tutorials.metadata.file");
        File localTOC = null;
        if (metadataFileProperty != null) {
        	localTOC = new File(metadataFileProperty);
        }
        if (localTOC != null && localTOC.exists()) {
        	TutorialsMetadata md = JsonUtil.parseMetadataFromFile(localTOC);
        	md.courseType = ReferenceType.DIRECTORY;
        	String path = localTOC.getAbsoluteFile().getParentFile().getAbsolutePath();
			// Adds a trailing separator so course paths can be appended directly; for example,
			// /tmp/tut plus a.json gives /tmp/tut/a.json.
			if (!path.endsWith("/") && !path.endsWith("\\")) {
        		path += "/";
        	}
        	md.courseURLBase = path;
        	metadataFuture.complete(md);
        } else {
        	String downloadURL = DOWNLOAD_URL_BASE;
            if (!downloadURL.endsWith("/")) {
                downloadURL += '/';
            }
            String courseBase = downloadURL;
            downloadURL += DOWNLOAD_URL_TOCJSON;
            
            CompletableFuture<File> downloadFuture = TutorialsDownloader.downloadFile(downloadURL, "elearning.toc", "Synchronizing eLearning");
            // Parsing runs on the future's default async executor, not on the download job's
            // thread.
            downloadFuture.whenCompleteAsync((downloadedTOC, error) -> {
            	if (error != null) {
					metadataFuture.completeExceptionally(error);
					return;
				}
            	try {
            		TutorialsMetadata metadata = JsonUtil.parseMetadataFromFile(downloadedTOC);
            		metadata.courseType = ReferenceType.FILE;
            		metadata.courseURLBase = courseBase;
            		metadataFuture.complete(metadata);
            	} catch (RuntimeException e) {
            		metadataFuture.completeExceptionally(e);
            	}
            });
        }
        return metadataFuture;
    }
	
	public void addCourse(String id, Course course) {
		courses.put(id, course);
		otherCourses.put(id, course);
	}
	
	public void addTechnology(Technology technology) {
	    // Assumes the courses were added first; an id removed here would come back if addCourse
	    // ran later.
	    technology.getCourses().forEach(id -> otherCourses.remove(id));
		technologies.add(technology);
	}
	
	public void addExternal(String category, ExternalLink external) {
		externalTutorials.put(external.getId(), external);
		ExternalCategory matchingCategory = externalCategories.get(category);
		// Each category is created on first use and then reused, so its links keep their insertion
		// order.
		if (matchingCategory == null) {
			matchingCategory = new ExternalCategory(category);
		}
		matchingCategory.addExternalLink(external);
		
		externalCategories.put(category, matchingCategory);
	}

	public void addRecommend(Recommend recommend) {
	    this.recommended.add(recommend);
	}
	
	public List<Technology> getTechnologies() {
		return technologies;
	}
	
	public Map<String, Course> getOtherCourses() {
		return otherCourses;
	}
	
	public Technology getTechnology(String id) {
		for ( Technology next: technologies) {
			if (next.getId().equals(id)) {
				return next;
			}
		}
		return null;
	}
	
	public Course getCourse(String id) {
		return courses.get(id);
	}
	
	public Map<String, Course> getCourses() {
		return courses;
	}
	
	public Map<String, ExternalLink> getExternalTutorials() {
		return externalTutorials;
	}

	public List<Recommend> getRecommended() {
		return this.recommended;
	}

	/**
	 * Uses the same courses map as getCourse.
	 */
	public Course getRecommendedById(String id) {
		return this.courses.get(id);
	}

	public String getTutorialTitle(String tutorialID) {
		// Ids with the external prefix are looked up among external links, all others among
		// courses. An unknown id makes the title lookup throw NullPointerException.
		if (tutorialID.startsWith(ExternalLink.PREFIX)) {
			return this.externalTutorials.get(tutorialID).getTitle(); 
		}
		Course course = getCourse(tutorialID);
		return course.getTitle();
	}

	public Object[] getAllAvailableContent() {
		List<Object> content = new ArrayList<>();
		content.addAll(courses.values());
		content.addAll(externalTutorials.values());
		// Courses come first, then external links; the order within each group follows HashMap
		// iteration.
		return content.toArray();
	}

	
	public Collection<ExternalCategory> getExternalCategories() {
		return externalCategories.values();
	}

	public String[] getRoots() {
		return new String[] { CODEMIX_TUTORIALS, EXTERNAL_LINKS };
	}

	public CompletableFuture<TutorialReference> getTutorialReference(Course course) {
		CompletableFuture<TutorialReference> future = new CompletableFuture<>();
		// In directory mode the course path is resolved against the local TOC folder, and the
		// future completes at once.
		if (courseType == ReferenceType.DIRECTORY) {
			TutorialReference result = new TutorialReference(course.getId(), course.getTitle(), courseURLBase + course.getPath(), courseType);
			result.setPreferenceStore(prefs);
			future.complete(result );
		}
		if (courseType == ReferenceType.FILE) {
			// In file mode each course is cached under its id plus a fixed extension. A non-empty
			// cached copy is used directly; otherwise the course is downloaded from courseURLBase
			// + path.
			String filename = course.getId() + ".codemix-tutorial";
			File file = TutorialsDownloader.getCachedFile(filename);
			if (file != null) {
				TutorialReference result = new TutorialReference(course.getId(), course.getTitle(), file.getAbsolutePath(), courseType);
				result.setPreferenceStore(prefs);
				future.complete(result);
				
			} else {
				CompletableFuture<File> download = TutorialsDownloader.downloadFile(courseURLBase + course.getPath(), filename, "Retrieving " + course.getTitle());
				download.whenComplete((downloadedFile, error) -> {
					if (error != null) {
						future.completeExceptionally(error);
						return;
					}
					TutorialReference result = new TutorialReference(course.getId(), course.getTitle(), downloadedFile.getAbsolutePath(), courseType);
					result.setPreferenceStore(prefs);
					future.complete(result);
				});
				
			}
			
		}
		return future;
	}
}
