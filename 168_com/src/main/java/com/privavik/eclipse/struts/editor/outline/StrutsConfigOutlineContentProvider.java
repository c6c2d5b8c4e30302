/*
 * Supplies the outline tree for Struts config model elements. getChildren lists an element's
 * attribute nodes first, in the order path, key, type, forward, include, and then its child
 * elements. hasChildren applies the same rules without building that list, and getParent follows
 * the model's parent link. Anything that is not a StrutsModelElement has no children and no
 * parent.
 */
package com.privavik.eclipse.struts.editor.outline;

import com.privavik.eclipse.struts.editor.model.StrutsModelElement;

import java.util.ArrayList;

import org.eclipse.ui.model.WorkbenchContentProvider;

public class StrutsConfigOutlineContentProvider extends WorkbenchContentProvider
{
   private static final Object[] EMPTY_ARRAY = new Object[0];
   /**
    * Scratch buffer shared by every getChildren call and cleared at its start. The returned array
    * is a fresh copy, so later calls do not alter earlier results.
    */
   private ArrayList list = new ArrayList();
    
   /* (non-Javadoc)
    * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
    */
   public Object[] getChildren(Object element)
   {
      Object[] children = EMPTY_ARRAY;
      
      if(element != null && element instanceof StrutsModelElement) 
      {
         StrutsModelElement strutsElement = (StrutsModelElement)element;
         StrutsModelElement strutsAttrElement = null;
         // Cleared here so entries from the previously expanded element do not leak into this one.
         list.clear();
         strutsAttrElement = strutsElement.getPathAttr();
         // elements of type 12 do not show their path attribute
         if(strutsAttrElement != null && strutsElement.getType() != StrutsModelElement.ACTION_TAG) {
            list.add(strutsAttrElement);
         }
         // only elements of type 3 show their key attribute
         if(strutsElement.getType() == StrutsModelElement.DATA_SOURCE_TAG) {
            strutsAttrElement = strutsElement.getKeyAttr();
            if(strutsAttrElement != null) {
               list.add(strutsAttrElement);
            }
         }
         strutsAttrElement = strutsElement.getTypeAttr();
         if(strutsAttrElement != null) {
            list.add(strutsAttrElement);
         }
         strutsAttrElement = strutsElement.getForwardAttr();
         if(strutsAttrElement != null) {
            list.add(strutsAttrElement);
         }
         strutsAttrElement = strutsElement.getIncludeAttr();
         if(strutsAttrElement != null) {
            list.add(strutsAttrElement);
         }
         // Child elements are appended after the attribute nodes, so attributes always come first
         // under their element.
         if(strutsElement.hasChildren()) {
            StrutsModelElement[] childElements = strutsElement.getChildren();

            for (int i = 0; i < childElements.length; i++) {
                list.add(childElements[i]);
            }
         }
         if(!list.isEmpty()) {
            // When nothing was collected, the shared EMPTY_ARRAY is returned instead of a new
            // zero-length array.
            children = (StrutsModelElement[])list.toArray(new StrutsModelElement[list.size()]);
         }
         return children;
      }
      
      return EMPTY_ARRAY;  
   }

   /* (non-Javadoc)
    * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
    */
   public Object getParent(Object element)
   {
      StrutsModelElement parent = null;
      if (element != null && element instanceof StrutsModelElement)
      {
         parent = ((StrutsModelElement)element).getParent();
      }
      return parent;
   }

   /* (non-Javadoc)
    * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
    */
   public boolean hasChildren(Object element)
   {
      // Checks the path, key, type, forward and include attributes without building the child array.
      if (element != null && element instanceof StrutsModelElement) {
         StrutsModelElement strutsElement = (StrutsModelElement)element;
         if(strutsElement.hasChildren()) {
            return true;
         }
         // These conditions must match those in getChildren. If they diverge, the tree shows an
         // expand arrow with nothing under it, or hides nodes that exist.
         if((strutsElement.getPathAttr() != null && strutsElement.getType() != StrutsModelElement.ACTION_TAG)
            || (strutsElement.getType() == StrutsModelElement.DATA_SOURCE_TAG && strutsElement.getKeyAttr() != null)
            || strutsElement.getTypeAttr() != null
            || strutsElement.getForwardAttr() != null || strutsElement.getIncludeAttr() != null) {
            return true;
         }
      }
      
      return false;
   }
}
