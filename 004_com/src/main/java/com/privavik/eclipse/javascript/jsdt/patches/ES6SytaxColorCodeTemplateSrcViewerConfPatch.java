/*
 * Adds two setContentAssistProcessor calls to the existing getContentAssistant of the woven class,
 * so that both template literal partition types are mapped to the configuration's fProcessor.
 * insertBeforeReturn splices the calls into the method's existing instructions.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class ES6SytaxColorCodeTemplateSrcViewerConfPatch extends AbstractPatch {
    protected boolean weave(ClassNode wovenClass) {
        MethodNode method = findMethod(wovenClass, "getContentAssistant", "(Lorg/eclipse/jface/text/source/ISourceViewer;)Lorg/eclipse/jface/text/contentassist/IContentAssistant;");
        // If getContentAssistant is not found, weave fails and changes nothing.
        if (method == null) return false;
        
        // This MethodNode only collects instructions through the visitor calls; its instructions
        // list is what gets spliced in.
        MethodNode patch = new MethodNode();
        
        // Local slot 5 must hold the ContentAssistant at the insertion point, since the
        // INVOKEVIRTUAL below targets ContentAssistant.
        patch.visitVarInsn(ALOAD, 5);
        patch.visitVarInsn(ALOAD, 0);
        patch.visitFieldInsn(GETFIELD, "org/eclipse/wst/jsdt/internal/ui/preferences/CodeTemplateSourceViewerConfiguration", "fProcessor", "Lorg/eclipse/wst/jsdt/internal/ui/text/template/preferences/TemplateVariableProcessor;");
        patch.visitLdcInsn("__javascript_template_literal_code");
        patch.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/jface/text/contentassist/ContentAssistant", "setContentAssistProcessor", "(Lorg/eclipse/jface/text/contentassist/IContentAssistProcessor;Ljava/lang/String;)V", false);
        
        patch.visitVarInsn(ALOAD, 5);
        patch.visitVarInsn(ALOAD, 0);
        patch.visitFieldInsn(GETFIELD, "org/eclipse/wst/jsdt/internal/ui/preferences/CodeTemplateSourceViewerConfiguration", "fProcessor", "Lorg/eclipse/wst/jsdt/internal/ui/text/template/preferences/TemplateVariableProcessor;");
        patch.visitLdcInsn("__javascript_template_literal");
        patch.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/jface/text/contentassist/ContentAssistant", "setContentAssistProcessor", "(Lorg/eclipse/jface/text/contentassist/IContentAssistProcessor;Ljava/lang/String;)V", false);
        
        // If insertBeforeReturn fails, weave reports failure as well.
        if (!insertBeforeReturn(method.instructions, patch.instructions)) return false;
        
        return true;
    }
}
