/*
 * Maps JFace completion proposals from JDT to LSP4J completion item kinds. For Java proposals it
 * first recovers the underlying JDT CompletionProposal by reflection and classifies its kind with
 * a switch. If that fails, it falls back to matching the proposal's image against a table built
 * lazily from a dummy proposal of each JDT kind, and then to checking whether the replacement text
 * is a Java keyword. Template proposals become snippets, and anything else yields null.
 */
package com.privavik.eclipse.codetogether.binding.jdt;

import com.privavik.eclipse.codetogether.completion.AbstractCompletionKindProvider;
import org.eclipse.lsp4j.CompletionItemKind;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.lang.model.SourceVersion;

import org.eclipse.jdt.core.CompletionProposal;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.text.java.AbstractJavaCompletionProposal;
import org.eclipse.jdt.internal.ui.text.java.LazyJavaCompletionProposal;
import org.eclipse.jdt.internal.ui.text.java.MemberProposalInfo;
import org.eclipse.jdt.internal.ui.text.template.contentassist.TemplateProposal;
import org.eclipse.jdt.ui.text.java.CompletionProposalLabelProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.graphics.Image;

public final class JDTCompletionKindProvider extends AbstractCompletionKindProvider {
	
	/**
	 * Image-to-kind table shared across instances; it stays null until the first image lookup
	 * builds it, and its weak keys let entries go once an image is no longer referenced elsewhere.
	 */
	private static Map<Image, CompletionItemKind> mappings;

	@Override
	protected CompletionItemKind computeKind(final ICompletionProposal proposal) {
		if (proposal instanceof AbstractJavaCompletionProposal) {
			AbstractJavaCompletionProposal absJavaCompletionProposal = (AbstractJavaCompletionProposal) proposal;
			CompletionProposal completionProposal = null;
			try {
				Object cpObject = null;
				// Lazy proposals expose the JDT proposal through getProposal, called reflectively;
				// other Java proposals hold it in the fProposal field of the object stored in
				// fProposalInfo.
				if (absJavaCompletionProposal instanceof LazyJavaCompletionProposal) {
					Method getProposalMethod = LazyJavaCompletionProposal.class.getDeclaredMethod("getProposal");
					getProposalMethod.setAccessible(true);
					cpObject = getProposalMethod.invoke(absJavaCompletionProposal);
				} else {
					Field proposalInfoField = AbstractJavaCompletionProposal.class.getDeclaredField("fProposalInfo");
					proposalInfoField.setAccessible(true);
					Object piObject = proposalInfoField.get(absJavaCompletionProposal);
					Field proposalField = MemberProposalInfo.class.getDeclaredField("fProposal");
					proposalField.setAccessible(true);
					cpObject = proposalField.get(piObject);
				}
				// If the info object is not a MemberProposalInfo, or any reflective step throws,
				// completionProposal stays null and the image fallback is used.
				if (cpObject instanceof CompletionProposal) {
					completionProposal = (CompletionProposal) cpObject;
				}
			} catch (Throwable e) {
				// any of the Reflection API throw Exception if it fails
			}

			if (completionProposal != null) {
				return getCompletionItemKind(completionProposal);
			}
			CompletionItemKind cik = getKindByImage(absJavaCompletionProposal.getImage());
			// The replacement text is tested only when the image gives no answer; for example, a
			// proposal that inserts "while" becomes Keyword.
			if ( cik == null && SourceVersion.isKeyword(((AbstractJavaCompletionProposal) proposal).getReplacementString())) {
				cik = CompletionItemKind.Keyword;
			}
			return cik; 
		} else if (proposal instanceof TemplateProposal) {
			// Templates carry no JDT kind, so they are reported as snippets.
			return CompletionItemKind.Snippet;
		}
		return null;
	}

	private static CompletionItemKind getKindByImage(Image image) {
		if (image == null) 
			return null;
		// The table is built on the first call that has a non-null image.
		if (mappings == null) 
			createMappings();
        return mappings.get(image);
    }
		
	private static void createMappings() {
		mappings = new WeakHashMap<>();
		// Kinds whose descriptor creation throws or returns null get no entry; when two kinds
		// share an image, the one processed later overwrites the earlier one.
		List<CompletionProposal> dummyProposals = getAllJavaProposalKinds();
		CompletionProposalLabelProvider cplp = new CompletionProposalLabelProvider();
		for (CompletionProposal cp : dummyProposals) {
			ImageDescriptor imageDescriptor = null;
			try {
				imageDescriptor = cplp.createImageDescriptor(cp);
			} catch (Throwable e){
				continue;			
			} 
			if (imageDescriptor != null) {
				CompletionItemKind cik = getCompletionItemKind(cp);
				// Keys are the images the JDT image registry returns for each descriptor, so a
				// lookup matches proposals whose image came from that registry.
				mappings.put(JavaPlugin.getImageDescriptorRegistry().get(imageDescriptor), cik);			
			}
		}
	}

	private static List<CompletionProposal> getAllJavaProposalKinds() {
		List<CompletionProposal> dummyProposals = new ArrayList<>();
		List<Integer> proposalKinds = new ArrayList<>();
		// Every public static final int field of CompletionProposal is taken as a kind; the
		// argument to get is ignored for static fields, and fields that cannot be read are
		// skipped.
		Field[] fields = CompletionProposal.class.getDeclaredFields();
		for (Field f : fields) {
			if (Modifier.isStatic(f.getModifiers()) && Modifier.isFinal(f.getModifiers()) && Modifier.isPublic(f.getModifiers())
					&& int.class.equals(f.getType())) {
				try {
					proposalKinds.add((int) f.get(CompletionProposal.class));
				} catch (Throwable e) {
					// any of the Reflection API throw Exception if it fails
				}
			}
		}
		for (Integer kind : proposalKinds) {
			// Each kind becomes a proposal created at completion offset 0, used only to derive its
			// image and item kind.
			dummyProposals.add(CompletionProposal.create(kind, 0));
		}
		return dummyProposals;
	}
	
	/**
	 * Translates the kind of the java completion proposal into the completion item kind known by LSP4J
	 */
	private static CompletionItemKind getCompletionItemKind(CompletionProposal completionProposal) {
		// Kinds not listed here return null, so the caller receives no kind for them.
		switch (completionProposal.getKind()) {
			//return Method
			case CompletionProposal.ANONYMOUS_CLASS_DECLARATION:
			case CompletionProposal.METHOD_REF:
			case CompletionProposal.METHOD_DECLARATION:
			case CompletionProposal.POTENTIAL_METHOD_DECLARATION:
			case CompletionProposal.METHOD_NAME_REFERENCE:
			case CompletionProposal.ANNOTATION_ATTRIBUTE_REF:
			case CompletionProposal.METHOD_REF_WITH_CASTED_RECEIVER:
			case CompletionProposal.CONSTRUCTOR_INVOCATION:
			case CompletionProposal.ANONYMOUS_CLASS_CONSTRUCTOR_INVOCATION:
				return CompletionItemKind.Method;
			// return Field
			case CompletionProposal.FIELD_REF:
			case CompletionProposal.FIELD_REF_WITH_CASTED_RECEIVER:
				return CompletionItemKind.Field;
			// return Keyword
			case CompletionProposal.KEYWORD:
			case CompletionProposal.LABEL_REF:
				return CompletionItemKind.Keyword;
			//return Variable
			case CompletionProposal.LOCAL_VARIABLE_REF:
			case CompletionProposal.VARIABLE_DECLARATION:
				return CompletionItemKind.Variable;
			//return Folder
			case CompletionProposal.PACKAGE_REF:
				return CompletionItemKind.Folder;
			// return Class / TypeParameter
			case CompletionProposal.TYPE_REF:
				// Type references are split by signature: a class signature such as
				// Ljava.lang.String; maps to Class, a type variable signature to TypeParameter,
				// and any other signature to null.
				switch (Signature.getTypeSignatureKind(completionProposal.getSignature())) {
					case Signature.CLASS_TYPE_SIGNATURE:
						return CompletionItemKind.Class;
					case Signature.TYPE_VARIABLE_SIGNATURE:
						return CompletionItemKind.TypeParameter;
					default:
						return null;
				}
			// return Text
			case CompletionProposal.JAVADOC_FIELD_REF:
			case CompletionProposal.JAVADOC_METHOD_REF:
			case CompletionProposal.JAVADOC_TYPE_REF:
			case CompletionProposal.JAVADOC_VALUE_REF:
			case CompletionProposal.JAVADOC_PARAM_REF:
			case CompletionProposal.JAVADOC_BLOCK_TAG:
			case CompletionProposal.JAVADOC_INLINE_TAG:
				return CompletionItemKind.Text;
			// return Module
			case CompletionProposal.MODULE_DECLARATION:
			case CompletionProposal.MODULE_REF:
				return CompletionItemKind.Module;	
			//	return null
			default:
				return null;
		}
	}

}
