package com.privavik.eclipse.struts.editor.model;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.builder.XMLProblem;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.editor.xml.SourceEditor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * StrutsModelElementValidator validates struts elements for uniqueness and for required attributes.
 * Multiple struts model elements with the same name or action path are reported as errors.
 * Model elements with missing name or path attribute (by type) are reported as errors or warnings.
 */
public class StrutsModelElementValidator {
    /**
     * One instance serves one validation pass. The maps and errorList are only ever added to, so a
     * second loadModel on the same instance compares against entries left by the first pass.
     */
    private SourceEditor editor;
    private XMLProblem curProblem;
    
    private ArrayList errorList              = new ArrayList();
    private HashMap   globalExceptionsMap    = new HashMap();
    private HashMap   globalForwardsMap      = new HashMap();
    /**
     * Keyed by form-bean name. Only the first form with each name is stored. loadActions checks
     * action name attributes against this map.
     */
    private HashMap   formsMap               = new HashMap();
    /**
     * Keyed by action path. Only the first action with each path is stored.
     */
    private HashMap   actionsMap             = new HashMap();
    
    /**
     * Constructor with SourceEditor parameter
     * @param theEditor the editor used to calculate problem positions
     */
    public StrutsModelElementValidator(SourceEditor theEditor) {
        super();
        
        this.editor = theEditor;
    }
    
    /**
     * Load the model values from the given model element
     * @param rootElement the root struts model element
     */
    public void loadModel(StrutsModelElement rootElement) {
        loadGlobalForwards(rootElement);
        // Forms must load before actions: loadActions looks up each action's name in formsMap, and
        // an empty map would report every name as an unknown form.
        loadForms(rootElement);
        loadActions(rootElement);
    }
    
    protected void loadGlobalExceptions(StrutsModelElement rootElement) {
        
    }
    
    protected void loadGlobalForwards(StrutsModelElement rootElement) {
        StrutsModelElement[] forwards = StrutsModelUtils.findGlobalForwards(rootElement);
        
        // A forward with no name still gets its path checked, so one element can produce both an
        // error and a warning.
        for (int i=0;i<forwards.length;++i) {

            StrutsModelElement forward = forwards[i];
            // A missing attribute element and an attribute with an empty value are treated the
            // same: both fail Util.isNullOrEmpty below.
            String name = forward.getNameAttr() != null ? forward.getNameAttr().getValue(false,false) : null;
            String path = forward.getPathAttr() != null ? forward.getPathAttr().getValue(false,false) : null;
            
            if(Util.isNullOrEmpty(name)) {
                // Report error for missing name attribute
                this.curProblem = createXMLProblem(this.editor, 
                        forward, 
                        true, 
                        Messages.StrutsModelElementValidator_message_attribute_name_not_defined);
                acceptProblem(this.curProblem);
            }
            else {
                // Check for duplicate forward name
                StrutsModelElement existingFwd = (StrutsModelElement) this.globalForwardsMap.get(name);
                // The first forward with a name stays in the map. Every later forward with that
                // name is reported as an error, and the line in the message is the later forward's
                // own line.
                if(existingFwd != null) {
                    int line = convertOffsetToLineNumber(this.editor, forward.getXMLNode().getStartOffset());
                    this.curProblem = createXMLProblem(this.editor, 
                            forward, 
                            true, 
                            MessageFormat.format(Messages.StrutsModelElementValidator_message_duplicate_forward_found,
                                    new Object[] {name,new Integer(line)}));
                    acceptProblem(this.curProblem);
                }
                else {
                    this.globalForwardsMap.put(name, forward);
                }
            }

            // A missing path on a global forward is only a warning (isError false), unlike a
            // missing name.
            if(Util.isNullOrEmpty(path)) {
                // Report warning for missing path attribute
                this.curProblem = createXMLProblem(this.editor, 
                        forward, 
                        false, 
                        Messages.StrutsModelElementValidator_message_attribute_path_not_defined);
                acceptProblem(this.curProblem);
            }
        }
    }
    
    protected void loadForms(StrutsModelElement rootElement) {
        StrutsModelElement[] forms = StrutsModelUtils.findForms(rootElement);
        
        for (int i=0;i<forms.length;++i) {
            StrutsModelElement form = forms[i];
            String name = form.getNameAttr() != null ? form.getNameAttr().getValue(false,false) : null;
            
            // A form without a name is never put in formsMap, so actions cannot refer to it.
            if(Util.isNullOrEmpty(name)) {
                this.curProblem = createXMLProblem(this.editor, 
                        form, 
                        true, 
                        Messages.StrutsModelElementValidator_message_attribute_name_not_defined);
                acceptProblem(this.curProblem);
            }
            else {
                StrutsModelElement existingForm = (StrutsModelElement) this.formsMap.get(name);
                // The first form with a name wins. Later ones are reported at their own position,
                // and the message carries their own line number.
                if(existingForm != null) {
                    int line = convertOffsetToLineNumber(this.editor, form.getXMLNode().getStartOffset());
                    this.curProblem = createXMLProblem(this.editor, 
                            form, 
                            true, 
                            MessageFormat.format(Messages.StrutsModelElementValidator_message_duplicate_form_found,
                                    new Object[] {name,new Integer(line)}));
                    acceptProblem(this.curProblem);
                }
                else {
                    this.formsMap.put(name, form);
                }
            }
            
        }
    }
    
    protected void loadActions(StrutsModelElement rootElement) {
        // type code 12: action
        StrutsModelElement[] actions = StrutsModelUtils.findModelElements(rootElement,12);
         
        for (int i=0;i<actions.length;++i) {
            StrutsModelElement action = actions[i];
            String path = action.getPathAttr() != null ? action.getPathAttr().getValue(false,false) : null;
            
            // For actions the path is the identity, so a missing path is an error. A missing name
            // is allowed.
            if(Util.isNullOrEmpty(path)) {
                this.curProblem = createXMLProblem(this.editor, 
                        action, 
                        true, 
                        Messages.StrutsModelElementValidator_message_attribute_path_not_defined);
                acceptProblem(this.curProblem);
            }
            else {
                StrutsModelElement existingAction = (StrutsModelElement) this.actionsMap.get(path);
                if(existingAction != null) {
                    // Unlike forwards and forms, the line in this message is the first action's
                    // line, so the user can find the original. The problem itself is placed at the
                    // duplicate.
                    int line = convertOffsetToLineNumber(this.editor, existingAction.getXMLNode().getStartOffset());
                    this.curProblem = createXMLProblem(this.editor, 
                            action, 
                            true, 
                            MessageFormat.format(Messages.StrutsModelElementValidator_message_duplicate_action_found,
                                    new Object[] {path,new Integer(line)}));
                    acceptProblem(this.curProblem);
                }
                else {
                    this.actionsMap.put(path,action);
                }
            }
            
            String name = action.getNameAttr() != null ? action.getNameAttr().getValue(false,false) : null;
            
            // An action with no name is not checked. A name with no matching form-bean is a
            // warning, placed at the name attribute rather than the action.
            if(!Util.isNullOrEmpty(name)) {
                StrutsModelElement existingForm = (StrutsModelElement) this.formsMap.get(name);
                if(existingForm == null) {
                    this.curProblem = createXMLProblem(this.editor, 
                            action.getNameAttr(), 
                            false, 
                            MessageFormat.format(Messages.StrutsModelElementValidator_message_form_not_found,name));
                    acceptProblem(this.curProblem);
                }
            }
            
        }
    }
    
    /**
     * Accept the given XMLProblem object. The object is saved in object list. 
     * @param theProblem the XMLProblem object to save
     */
    public void acceptProblem(XMLProblem theProblem) {
        this.errorList.add(theProblem);
    }
    
    /**
     * Return an array of XMLProblem objects.
     * @return XMLProblem[]
     */
    public XMLProblem[] getErrors() {
        // Returns a new array on each call. When there are no problems it is zero-length, never
        // null.
        return (XMLProblem[])this.errorList.toArray(new XMLProblem[this.errorList.size()]);
    }    

    /**
     * Create an XMLProblem object from the given model element position
     * @param editor the associated SourceEditor
     * @param element the model element whose XML node is used to calculate the line and column position
     * @param isError true if an error and false for a warning
     * @param msg the message explaining the problem
     * @return the newly created XMLProblem object
     */
    static XMLProblem createXMLProblem(SourceEditor editor, 
                                        StrutsModelElement element, 
                                        boolean isError, 
                                        String msg) {
        // The problem is placed at the start offset of the element's XML node, which is the start
        // of its opening tag.
        int lineNum = convertOffsetToLineNumber(editor, element.getXMLNode().getStartOffset());
        int col = convertOffsetToColumnNumber(editor, element.getXMLNode().getStartOffset());
        
        return new XMLProblem(lineNum,col,isError,msg);
    }

    /**
     * Convert the offset value to the line number
     * @param editor the associated editor  
     * @param offset the offset to calculate
     * @return int the line number
     */
    static int convertOffsetToLineNumber(SourceEditor editor, int offset) {
        // Adding 1 turns the control's zero-based line index into the 1-based numbers shown to
        // users. An offset on the first line gives line 1.
        return editor.getStyleTextControl().getLineAtOffset(offset) + 1;
    }

    /**
     * Convert the offset value to the column number
     * @param editor the associated editor  
     * @param offset the offset to calculate
     * @return int the column number
     */
    static int convertOffsetToColumnNumber(SourceEditor editor, int offset) {
        // @todo calculate the real colum number
        return 1;
    }
}
