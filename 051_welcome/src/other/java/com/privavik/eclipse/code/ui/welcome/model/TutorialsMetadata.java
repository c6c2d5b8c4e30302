/*
 * Holds the tutorial catalog: courses, technologies, external links grouped by category, and
 * recommendations, all filled through the add methods. getMetadata creates a single shared future
 * on its first call and reuses it afterwards. That future either downloads toc.json from a base
 * URL and parses it asynchronously, or parses a local file named by the tutorials.metadata.file
 * property synchronously. Each path records a reference type and a base location, which
 * getTutorialReference later uses to resolve a course. A local directory course resolves to a path
 * under that base, while a downloaded one comes from the download cache or is fetched.
 */
package com.privavik.eclipse.code.ui.welcome.model;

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
	 * An inner class, so each category belongs to one metadata instance, and it keeps its links in
	 * insertion order.
	 */
	public class ExternalCategory {
		private String title;
		List<ExternalLink> externalLinks = new ArrayList<ExternalLink>();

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

	/**
	 * base URL where all the tutorials are located
	 */
	private static final String DOWNLOAD_URL_BASE = System.getProperty(
			"tutorials.metadata.url",
			"https://downloads.vendor.example/tutorials/");

	/**
	 * default name of the Json metadata file
	 */
	private static final String DOWNLOAD_URL_TOCJSON = "toc.json";

	/**
	 * special category intended for external links to online resources
	 */
	public static final String EXTERNAL_LINKS = "Learning Center";
	
	/**
	 * category intended for codemix tutorials (*.codemix-tutorial)
	 */
	public static final String CODEMIX_TUTORIALS = "Interactive Tutorials";
	
	/**
	 * category intended for "other" eLearning projects (*.*)
	 */
	public static final String OTHER_COURSES = "Other";
	
	/**
	 * list of all the courses available
	 * 
	 */
	Map<String, Course> courses = new HashMap<String, Course>();

	/**
	 * Holds the courses that are not listed by any technology. This works only when a course is
	 * added before the technology that lists it, because addTechnology removes ids only at the
	 * moment it runs.
	 */
	Map<String, Course> otherCourses = new HashMap<String, Course>();
	
	List<Technology> technologies = new ArrayList<Technology>();
	
	Map<String, ExternalLink> externalTutorials = new HashMap<String, ExternalLink>();
	
	Map<String, ExternalCategory> externalCategories = new HashMap<String, ExternalCategory>();
	
	List<Recommend> recommended = new ArrayList<Recommend>();

	private ReferenceType courseType;
	private String courseURLBase;	
	
	/**
	 * A shared instance-scope preference node that is attached to every TutorialReference this
	 * class builds.
	 */
	static IEclipsePreferences prefs = InstanceScope.INSTANCE
			.getNode("com.privavik.eclipse.tutorial.core");
	/**
	 * Set once and never cleared, so a future that completed exceptionally is returned again and
	 * the load is not retried.
	 */
	private static CompletableFuture<TutorialsMetadata> metadataFuture;

	/**
	 * returns the metadata for the tutorials, will asynchronously download the
	 * metadata from the download server, unless a local file override is
	 * specified by using tutorials.metadata.file parameter
	 */
	public static synchronized CompletableFuture<TutorialsMetadata> getMetadata() {
		// check if there is an already retrieved metadata
		if (metadataFuture != null) {
			return metadataFuture;
		}
		// The future is assigned before any work starts, so under the method's lock every later
		// caller receives this same future.
		metadataFuture = new CompletableFuture<TutorialsMetadata>();
		
		// check if we should use a local override
		String metadataFileProperty = System
				.getProperty("tutorials.metadata.file");
		File localTOC = null;
		if (metadataFileProperty != null) {
			localTOC = new File(metadataFileProperty);
		}
		// assume live web location
		if (localTOC == null || !localTOC.exists()) {
			String downloadURL = DOWNLOAD_URL_BASE;
			if (!downloadURL.endsWith("/")) {
				downloadURL = downloadURL + '/';
			}
			// before we modify the downloadURL to add toc.json,
			// we can use it as a base for all the course URLs
			String courseBase = downloadURL;
			
			downloadURL = downloadURL + DOWNLOAD_URL_TOCJSON;
			CompletableFuture<File> downloadFuture = TutorialsDownloader
					.downloadFile(downloadURL, "elearning.toc",
							"Synchronizing eLearning");

			// Runs on the default async executor, and a download error or a parse error completes
			// the shared future exceptionally instead of normally.
			downloadFuture.whenCompleteAsync((downloadedTOC, error) -> {
				if (error!=null){
					metadataFuture.completeExceptionally(error);
					return;
				}
				TutorialsMetadata md;
				try {
					md = JsonUtil.parseMetadataFromFile(downloadedTOC);
				} catch (Exception e) {
					metadataFuture.completeExceptionally(e);
					return;
				}
				// FILE means each course is later resolved through the download cache, with URLs
				// built from courseBase.
				md.courseType = ReferenceType.FILE;
				md.courseURLBase = courseBase;
				metadataFuture.complete(md);
			});
		} else {
			// we have a local override, load metadata from that
			TutorialsMetadata md = JsonUtil.parseMetadataFromFile(localTOC);
			md.courseType = ReferenceType.DIRECTORY;
			// The base is the TOC's parent directory with a trailing separator, for example
			// "/data/tuts/toc.json" gives "/data/tuts/".
			String path = localTOC.getAbsoluteFile().getParentFile().getAbsolutePath();
			if (!path.endsWith("/") && !path.endsWith("\\"))
			{
				path=path + "/";
			}
			md.courseURLBase = path;
			metadataFuture.complete(md);
		}

		return metadataFuture;
	}
	
	/**
	 * A repeated id replaces the earlier course in both maps.
	 */
	public void addCourse(String id, Course course){
		courses.put(id, course);
		otherCourses.put(id, course);
	}
	
	public void addTechnology(Technology technology) {
		technology.getCourses().forEach(courseId -> {
			otherCourses.remove(courseId);
		});
		technologies.add(technology);
	}

	public void addExternal(String category, ExternalLink external){
		externalTutorials.put(external.getId(), external);
		
		// A new category is created on its first use, and putting it back afterwards rewrites the
		// same entry for a known category.
		ExternalCategory matchingCategory = externalCategories.get(category);
		if(matchingCategory == null){
			matchingCategory = new ExternalCategory(category);
		} 
		matchingCategory.addExternalLink(external);
		externalCategories.put(category, matchingCategory);

	}
	
	public void addRecommend(Recommend recommend){
		recommended.add(recommend);
	}
	
	public List<Technology> getTechnologies() {
		return technologies;
	}
	
	public Map<String, Course> getOtherCourses(){
		return otherCourses;
	}

	/**
	 * A linear scan that returns the first technology with a matching id, or null if none matches.
	 */
	public Technology getTechnology(String id) {
		for (Technology technology : technologies) {
			if (technology.getId().equals(id)) {
				return technology;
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
		return recommended;
	}

	/**
	 * Looks the id up in the same courses map as getCourse.
	 */
	public Course getRecommendedById(String id) {
		return courses.get(id);
	}
	
	public String getTutorialTitle(String tutorialID){
		// Ids starting with "external:" are looked up among external links, and all other ids
		// among courses. The id must be present in the matching map, because the lookup result is
		// dereferenced directly.
		if (tutorialID.startsWith("external:")){
			return externalTutorials.get(tutorialID).getTitle();
		}
		Course course = getCourse(tutorialID);
		return course.getTitle();
	}

	/**
	 * Courses come first, then external links, and within each group the order follows HashMap
	 * iteration.
	 */
	public Object[] getAllAvailableContent() {
		List<Object> content = new ArrayList<Object>(); 
		content.addAll(courses.values());
		content.addAll(externalTutorials.values());
		return content.toArray();
	}

	public Collection<ExternalCategory> getExternalCategories() {
		return externalCategories.values();
	}

	/**
	 * Only the tutorials and learning-center roots are listed here, and OTHER_COURSES is not among
	 * them.
	 */
	public String[] getRoots() {
		return new String[]{CODEMIX_TUTORIALS, EXTERNAL_LINKS};
	}

	public CompletableFuture<TutorialReference> getTutorialReference(Course course) {
		CompletableFuture<TutorialReference> future = new CompletableFuture<>();
		// DIRECTORY references point straight at the course path under the local base and are
		// completed at once.
		if (courseType == ReferenceType.DIRECTORY){
			TutorialReference result = new TutorialReference(course.getId(), course.getTitle(), courseURLBase+course.getPath(), courseType);
	  		result.setPreferenceStore(prefs);
	  		future.complete(result);
		}
		if (courseType == ReferenceType.FILE){
			// For example, a course id "intro" is cached as "intro.codemix-tutorial".
			String filename = course.getId()+".codemix-tutorial";
			File file = TutorialsDownloader.getCachedFile(filename);
			if ( file!=null ) {
				TutorialReference result = new TutorialReference(course.getId(), course.getTitle(), file.getAbsolutePath(), courseType);
	  		result.setPreferenceStore(prefs);
	  		future.complete(result );
			} else {
				// A cache miss triggers a download, and the following whenComplete passes on any
				// failure from the download or from building the reference.
				TutorialsDownloader.downloadFile(courseURLBase+course.getPath(), filename, "Retrieving "+ course.getTitle()).thenAccept(downloaded -> {
					TutorialReference reference = new TutorialReference(course.getId(),
							course.getTitle(), downloaded.getAbsolutePath(), courseType);
	  		reference.setPreferenceStore(prefs);
	  		future.complete(reference);
				}).whenComplete((ignored, error) -> {
					if (error != null) {
						future.completeExceptionally(error);
					}
				});
				
			}
		}
		// For any other courseType, including null, nothing completes the returned future.
		return future;
	}
	
}
