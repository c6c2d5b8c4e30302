/*
 * Supplies the tree structure for a tree viewer from tutorial metadata. The top-level elements are
 * whatever array or collection the viewer's input holds, and fixed string markers plus model types
 * decide the children below them. "Interactive Tutorials" expands to the technologies followed by
 * an "Other" node; "Other" expands to the other courses, "Learning Center" to the external
 * categories, a Technology to its courses looked up by id, and an external category to its links.
 * hasChildren follows the same cases so that only non-empty groups show an expander, and getParent
 * always returns null.
 */
package com.privavik.eclipse.code.ui.welcome.view;

import com.privavik.eclipse.code.ui.tutorial.model.Course;
import com.privavik.eclipse.code.ui.tutorial.model.Technology;
import com.privavik.eclipse.code.ui.tutorial.model.TutorialsMetadata;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;

public class CodeMixViewContentProvider implements ITreeContentProvider{
    private TutorialsMetadata tutorialMetadata;
    public CodeMixViewContentProvider(TutorialsMetadata metadata) {
        tutorialMetadata = metadata;
    }
    
    @Override
    public Object[] getElements(Object inputElement) {
        // ArrayContentProvider returns an array input unchanged and turns a collection into an
        // array.
        return ArrayContentProvider.getInstance().getElements(inputElement);
    }
    
    @Override
    public Object[] getChildren(Object parentElement) {
        if (parentElement.equals("Interactive Tutorials")) {
            List<Object> tutorials = new ArrayList<>();
            tutorials.addAll(tutorialMetadata.getTechnologies());
            // The "Other" marker is always appended; when there are no other courses,
            // hasChildren("Other") returns false, so it shows as a leaf.
            tutorials.add("Other");
            return tutorials.toArray();
        } else {
            if (parentElement.equals("Other")) {
                return tutorialMetadata.getOtherCourses().values().toArray();
            } else if (parentElement.equals("Learning Center")) {
                return tutorialMetadata.getExternalCategories().toArray();
            } else if (parentElement instanceof Technology) {
                List<String> courseIds = ((Technology) parentElement).getCourses();
                List<Course> courses = new ArrayList<>();
                for (String id : courseIds) {
                    // Courses keep the order of the technology's course id list.
                    courses.add(tutorialMetadata.getCourse(id));
                }
                return courses.toArray();    
            } else if (parentElement instanceof TutorialsMetadata.ExternalCategory) {
                return ((TutorialsMetadata.ExternalCategory)parentElement).getExternalLinks().toArray();        
            }
        }
        // Courses, links and any other elements have no children.
        return null;
    }
    @Override
    public Object getParent(Object element) {
        // Parents are not tracked, so the viewer cannot reveal an element by walking up the tree.
        return null;
    }
    @Override
    public boolean hasChildren(Object element) {
    	if (element.equals("Interactive Tutorials")) {
    		return !tutorialMetadata.getTechnologies().isEmpty();
    	} else if (element.equals("Other")) {
    	    return !tutorialMetadata.getOtherCourses().isEmpty();
    	} else if (element.equals("Learning Center")) {
            return !tutorialMetadata.getExternalCategories().isEmpty();
        } else if (element instanceof Technology) {
        	List<String> courseIds = ((Technology)element).getCourses();
        	// True whenever the technology lists any ids, without checking that the lookup
        	// succeeds.
        	return !courseIds.isEmpty();
        } else if (element instanceof TutorialsMetadata.ExternalCategory) {
        	return !((TutorialsMetadata.ExternalCategory)element).getExternalLinks().isEmpty();
        }
        return false;
    }
}
