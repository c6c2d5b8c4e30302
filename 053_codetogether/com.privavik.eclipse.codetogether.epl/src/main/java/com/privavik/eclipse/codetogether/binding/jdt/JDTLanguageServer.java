package com.privavik.eclipse.codetogether.binding.jdt;

import com.privavik.eclipse.codetogether.binding.AbstractDelegateLanguageHandler;
import com.privavik.eclipse.codetogether.comms.JsonUtil;
import com.privavik.eclipse.codetogether.completion.AbstractCompletionHandler;
import com.privavik.eclipse.codetogether.services.EclipseFileSystem;
import com.privavik.eclipse.codetogether.utils.EditorUtils;
import com.privavik.eclipse.codetogether.utils.Exceptions;
import com.privavik.eclipse.codetogether.utils.JDTJsonRpcHelpers;
import com.privavik.eclipse.lsp4j.Contexts;
import com.privavik.eclipse.lsp4j.TypeHierarchyDirection;
import com.privavik.eclipse.lsp4j.TypeHierarchyItem;
import com.privavik.eclipse.lsp4j.TypeHierarchyParams;
import org.eclipse.lsp4j.CallHierarchyIncomingCall;
import org.eclipse.lsp4j.CallHierarchyIncomingCallsParams;
import org.eclipse.lsp4j.CallHierarchyItem;
import org.eclipse.lsp4j.CallHierarchyOutgoingCall;
import org.eclipse.lsp4j.CallHierarchyOutgoingCallsParams;
import org.eclipse.lsp4j.CallHierarchyPrepareParams;
import org.eclipse.lsp4j.CodeAction;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.DocumentFormattingParams;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.ImplementationParams;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.LocationLink;
import org.eclipse.lsp4j.MarkupContent;
import org.eclipse.lsp4j.MarkupKind;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.PrepareRenameParams;
import org.eclipse.lsp4j.PrepareRenameResult;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ReferenceParams;
import org.eclipse.lsp4j.RenameParams;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.SymbolKind;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.WorkspaceSymbolParams;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.ISourceReference;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.SourceRange;
import org.eclipse.jdt.core.ToolFactory;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.formatter.CodeFormatter;
import org.eclipse.jdt.core.manipulation.SharedASTProviderCore;
import org.eclipse.jdt.core.refactoring.IJavaRefactorings;
import org.eclipse.jdt.core.refactoring.descriptors.RenameJavaElementDescriptor;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.SearchRequestor;
import org.eclipse.jdt.core.search.TypeNameMatch;
import org.eclipse.jdt.core.search.TypeNameMatchRequestor;
import org.eclipse.jdt.internal.corext.callhierarchy.CallHierarchyCore;
import org.eclipse.jdt.internal.corext.callhierarchy.CallLocation;
import org.eclipse.jdt.internal.corext.callhierarchy.MethodWrapper;
import org.eclipse.jdt.internal.ui.text.correction.AssistContext;
import org.eclipse.jdt.internal.ui.text.correction.JavaCorrectionProcessor;
import org.eclipse.jdt.internal.ui.text.correction.ProblemLocation;
import org.eclipse.jdt.ui.JavaElementLabels;
import org.eclipse.jdt.ui.JavadocContentAccess;
import org.eclipse.jdt.ui.text.java.IJavaCompletionProposal;
import org.eclipse.jdt.ui.text.java.IProblemLocation;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.PerformChangeOperation;
import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.core.refactoring.RefactoringCore;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.swt.widgets.Display;

/**
 * The binding for Java files: DelegateLanguageServer loads it by name from this bundle and routes
 * to it every request on a .java file that JDT knows as a compilation unit. Requests are answered
 * by the Java model of the host's workspace: code select for definitions and hovers, the Java
 * search engine for references, implementations and workspace symbols, type hierarchies, JDT's call
 * hierarchy, formatter, quick fixes and rename refactoring. Completion comes from the Java editor's
 * content assist (JDTCompletionHandler). As the generic binding does, changes (formatting, quick
 * fixes, rename) are made in the host's documents and travel to the participants as edits of the
 * session; the answers carry no edits.
 */
public class JDTLanguageServer extends AbstractDelegateLanguageHandler {

	/** The command of the code actions that codeAction answers, run back through executeCommand. */
	private static final String APPLY_CODE_ACTION = "java.applyCodeAction";

	/** A Java request: what it needs from JDT may throw. */
	private interface JavaRequest<R> {
		R run(IProgressMonitor monitor) throws Exception;
	}

	private <R> CompletableFuture<R> compute(JavaRequest<R> request) {
		return computeAsync(monitor -> {
			try {
				return request.run(monitor);
			} catch (Exception e) {
				throw Exceptions.sneakyThrow(e);
			}
		});
	}

	@Override
	public boolean handles(TextDocumentIdentifier document) {
		try {
			return document.getUri().toLowerCase().endsWith(".java") && unit(document.getUri()) != null;
		} catch (Exception e) {
			// not a workspace resource of the session
			return false;
		}
	}

	@Override
	protected AbstractCompletionHandler createCompletionHandler(SourceViewer sourceViewer,
			SourceViewerConfiguration configuration) {
		return new JDTCompletionHandler(sourceViewer, configuration);
	}

	@Override
	public CompletableFuture<Object> shutdown() {
		return CompletableFuture.completedFuture(null);
	}

	@Override
	public CompletableFuture<List<Either<SymbolInformation, DocumentSymbol>>> documentSymbol(
			DocumentSymbolParams params) {
		return compute(monitor -> {
			List<Either<SymbolInformation, DocumentSymbol>> symbols = new ArrayList<>();
			for (DocumentSymbol symbol : toSymbols(unit(params.getTextDocument().getUri()).getChildren())) {
				symbols.add(Either.forRight(symbol));
			}
			return symbols;
		});
	}

	@Override
	public CompletableFuture<Either<List<? extends Location>, List<? extends LocationLink>>> definition(
			TextDocumentPositionParams params) {
		return compute(monitor -> {
			List<Location> locations = new ArrayList<>();
			for (IJavaElement element : select(params)) {
				addLocation(locations, element);
			}
			return Either.forLeft(locations);
		});
	}

	/**
	 * Subtypes of a type, the overriding methods of a method; any other element answers its
	 * declaration.
	 */
	@Override
	public CompletableFuture<Either<List<? extends Location>, List<? extends LocationLink>>> implementation(
			ImplementationParams params) {
		return compute(monitor -> {
			List<Location> locations = new ArrayList<>();
			for (IJavaElement element : select(params)) {
				if (element instanceof IType) {
					IType type = (IType) element;
					for (IType subtype : type.newTypeHierarchy(monitor).getAllSubtypes(type)) {
						addLocation(locations, subtype);
					}
				} else if (element instanceof IMethod && ((IMethod) element).getDeclaringType() != null) {
					IMethod method = (IMethod) element;
					IType type = method.getDeclaringType();
					for (IType subtype : type.newTypeHierarchy(monitor).getAllSubtypes(type)) {
						IMethod[] overriding = subtype.findMethods(method);
						if (overriding != null) {
							for (IMethod next : overriding) {
								addLocation(locations, next);
							}
						}
					}
				} else {
					addLocation(locations, element);
				}
			}
			return Either.forLeft(locations);
		});
	}

	@Override
	public CompletableFuture<List<? extends Location>> references(ReferenceParams params) {
		return compute(monitor -> {
			List<Location> locations = new ArrayList<>();
			IJavaElement[] elements = select(params);
			if (elements.length == 0) {
				return locations;
			}
			boolean declaration = params.getContext() != null && params.getContext().isIncludeDeclaration();
			SearchPattern pattern = SearchPattern.createPattern(elements[0],
					declaration ? IJavaSearchConstants.ALL_OCCURRENCES : IJavaSearchConstants.REFERENCES);
			new SearchEngine().search(pattern, new SearchParticipant[] { SearchEngine.getDefaultSearchParticipant() },
					SearchEngine.createWorkspaceScope(), new SearchRequestor() {
						@Override
						public void acceptSearchMatch(SearchMatch match) throws CoreException {
							if (match.getElement() instanceof IJavaElement) {
								ICompilationUnit unit = (ICompilationUnit) ((IJavaElement) match.getElement())
										.getAncestor(IJavaElement.COMPILATION_UNIT);
								Location location = toLocation(unit, match.getOffset(), match.getLength());
								if (location != null) {
									locations.add(location);
								}
							}
						}
					}, monitor);
			return locations;
		});
	}

	/** The element's signature, then its Javadoc (as HTML). */
	@Override
	public CompletableFuture<Hover> hover(TextDocumentPositionParams position) {
		return compute(monitor -> {
			IJavaElement[] elements = select(position);
			if (elements.length == 0) {
				return null;
			}
			IJavaElement element = elements[0];
			StringBuilder content = new StringBuilder("```java\n")
					.append(JavaElementLabels.getElementLabel(element,
							JavaElementLabels.ALL_DEFAULT | JavaElementLabels.M_PRE_RETURNTYPE
									| JavaElementLabels.F_PRE_TYPE_SIGNATURE | JavaElementLabels.ALL_FULLY_QUALIFIED))
					.append("\n```");
			if (element instanceof IMember) {
				try (Reader javadoc = JavadocContentAccess.getHTMLContentReader((IMember) element, true, true)) {
					if (javadoc != null) {
						StringBuilder text = new StringBuilder();
						char[] buffer = new char[4096];
						for (int read; (read = javadoc.read(buffer)) > 0;) {
							text.append(buffer, 0, read);
						}
						content.append("\n\n").append(text);
					}
				}
			}
			return new Hover(new MarkupContent(MarkupKind.MARKDOWN, content.toString()));
		});
	}

	/**
	 * The type at the position (or the one declaring the member there, else the file's primary
	 * type), with its supertypes and subtypes resolved as the direction asks, all levels.
	 */
	@Override
	public CompletableFuture<TypeHierarchyItem> typeHierarchy(TypeHierarchyParams params) {
		return compute(monitor -> {
			ICompilationUnit unit = unit(params.getTextDocument().getUri());
			IJavaElement[] elements = select(params);
			IType type = null;
			if (elements.length > 0) {
				type = elements[0] instanceof IType ? (IType) elements[0]
						: (IType) elements[0].getAncestor(IJavaElement.TYPE);
			}
			if (type == null) {
				type = unit.findPrimaryType();
			}
			if (type == null) {
				return null;
			}
			TypeHierarchyDirection direction = params.getDirection() == null ? TypeHierarchyDirection.Children
					: params.getDirection();
			ITypeHierarchy hierarchy = direction == TypeHierarchyDirection.Parents
					? type.newSupertypeHierarchy(monitor)
					: type.newTypeHierarchy(monitor);
			return toTypeItem(type, hierarchy, direction != TypeHierarchyDirection.Children,
					direction != TypeHierarchyDirection.Parents);
		});
	}

	@Override
	public CompletableFuture<List<CallHierarchyItem>> prepareCallHierarchy(CallHierarchyPrepareParams params) {
		return compute(monitor -> {
			IMember member = callMember(unit(params.getTextDocument().getUri()), select(params),
					offset(params));
			CallHierarchyItem item = member == null ? null : toCallItem(member);
			return item == null ? Collections.emptyList() : Collections.singletonList(item);
		});
	}

	@Override
	public CompletableFuture<List<CallHierarchyIncomingCall>> callHierarchyIncomingCalls(
			CallHierarchyIncomingCallsParams params) {
		return compute(monitor -> {
			List<CallHierarchyIncomingCall> calls = new ArrayList<>();
			IMember member = itemMember(params.getItem());
			if (member == null) {
				return calls;
			}
			for (MethodWrapper caller : CallHierarchyCore.getDefault().getCallerRoots(new IMember[] { member })[0]
					.getCalls(monitor)) {
				CallHierarchyItem from = toCallItem(caller.getMember());
				if (from != null) {
					calls.add(new CallHierarchyIncomingCall(from, callRanges(caller)));
				}
			}
			return calls;
		});
	}

	@Override
	public CompletableFuture<List<CallHierarchyOutgoingCall>> callHierarchyOutgoingCalls(
			CallHierarchyOutgoingCallsParams params) {
		return compute(monitor -> {
			List<CallHierarchyOutgoingCall> calls = new ArrayList<>();
			IMember member = itemMember(params.getItem());
			if (member == null) {
				return calls;
			}
			for (MethodWrapper callee : CallHierarchyCore.getDefault().getCalleeRoots(new IMember[] { member })[0]
					.getCalls(monitor)) {
				CallHierarchyItem to = toCallItem(callee.getMember());
				if (to != null) {
					calls.add(new CallHierarchyOutgoingCall(to, callRanges(callee)));
				}
			}
			return calls;
		});
	}

	/**
	 * Formats the file with its project's formatter settings, in the host's document; the answer
	 * holds no edits.
	 */
	@Override
	public CompletableFuture<List<? extends TextEdit>> formatting(DocumentFormattingParams params) {
		return compute(monitor -> {
			ICompilationUnit unit = unit(params.getTextDocument().getUri());
			IDocument document = JDTJsonRpcHelpers.toDocument((IFile) unit.getResource());
			Map<String, String> options = unit.getJavaProject().getOptions(true);
			String source = document.get();
			org.eclipse.text.edits.TextEdit edit = ToolFactory.createCodeFormatter(options).format(
					CodeFormatter.K_COMPILATION_UNIT | CodeFormatter.F_INCLUDE_COMMENTS, source, 0,
					source.length(), 0, TextUtilities.getDefaultLineDelimiter(document));
			if (edit != null) {
				Display.getDefault().asyncExec(() -> {
					try {
						edit.apply(document);
					} catch (Exception e) {
						throw Exceptions.sneakyThrow(e);
					}
				});
			}
			return Collections.emptyList();
		});
	}

	/**
	 * JDT's quick fixes and assists at the range, most relevant first. Each answer stands for a
	 * proposal: its command carries the uri, the range (as JSON) and the title, from which
	 * executeCommand finds the proposal again.
	 */
	@Override
	public CompletableFuture<List<Either<Command, CodeAction>>> codeAction(CodeActionParams params) {
		return compute(monitor -> {
			String uri = params.getTextDocument().getUri();
			ICompilationUnit unit = unit(uri);
			IDocument document = JDTJsonRpcHelpers.toDocument((IFile) unit.getResource());
			EditorUtils.resolvePositionContext(document, Contexts.getPositionContext(params),
					position -> params.setRange(new Range(position, position)));
			Contexts.setPositionContext(params, null);
			String rangeJson = JsonUtil.toJson(params.getRange());

			List<Either<Command, CodeAction>> actions = new ArrayList<>();
			for (IJavaCompletionProposal proposal : proposals(unit, document, params.getRange(), monitor)) {
				CodeAction action = new CodeAction(proposal.getDisplayString());
				action.setKind("quickfix");
				List<Object> args = new ArrayList<>();
				args.add(uri);
				args.add(rangeJson);
				args.add(action.getTitle());
				action.setCommand(new Command(action.getTitle(), APPLY_CODE_ACTION, args));
				action.setEdit(new WorkspaceEdit());
				actions.add(Either.forRight(action));
			}
			return actions;
		});
	}

	/**
	 * Runs an answer of codeAction: the proposals at its range are computed again and
	 * the first one with the title is applied to the host's document, from this class on the UI
	 * thread (FixCUCorrectionProposal lets a correction applied from here open its editor).
	 */
	@Override
	public CompletableFuture<Object> executeCommand(ExecuteCommandParams params) {
		return compute(monitor -> {
			ICompilationUnit unit = unit(params.getArguments().get(0).toString());
			Range range = JsonUtil.fromJson(params.getArguments().get(1).toString(), Range.class);
			String title = params.getArguments().get(2).toString();
			IDocument document = JDTJsonRpcHelpers.toDocument((IFile) unit.getResource());
			for (IJavaCompletionProposal proposal : proposals(unit, document, range, monitor)) {
				if (title.equals(proposal.getDisplayString())) {
					Display.getDefault().syncExec(() -> proposal.apply(document));
					break;
				}
			}
			return null;
		});
	}

	/** Types of the workspace's Java sources whose names match the query (prefix, camel case or pattern). */
	@Override
	public CompletableFuture<List<? extends SymbolInformation>> symbol(WorkspaceSymbolParams params) {
		return compute(monitor -> {
			List<SymbolInformation> symbols = new ArrayList<>();
			String query = params.getQuery() == null ? "" : params.getQuery().trim();
			if (query.isEmpty()) {
				return symbols;
			}
			int rule = query.indexOf('*') >= 0 || query.indexOf('?') >= 0 ? SearchPattern.R_PATTERN_MATCH
					: SearchPattern.R_PREFIX_MATCH | SearchPattern.R_CAMELCASE_MATCH;
			IJavaSearchScope scope = SearchEngine.createJavaSearchScope(
					JavaCore.create(ResourcesPlugin.getWorkspace().getRoot()).getJavaProjects(),
					IJavaSearchScope.SOURCES);
			new SearchEngine().searchAllTypeNames(null, SearchPattern.R_EXACT_MATCH, query.toCharArray(), rule,
					IJavaSearchConstants.TYPE, scope, new TypeNameMatchRequestor() {
						@Override
						public void acceptTypeNameMatch(TypeNameMatch match) {
							try {
								IType type = match.getType();
								Location location = toLocation(type);
								if (location != null) {
									symbols.add(new SymbolInformation(type.getElementName(), kind(type), location,
											type.getPackageFragment().getElementName()));
								}
							} catch (JavaModelException e) {
								// a type that went away while searching
							}
						}
					}, IJavaSearchConstants.WAIT_UNTIL_READY_TO_SEARCH, monitor);
			return symbols;
		});
	}

	/** The identifier at the position when it names an element declared in the workspace's sources. */
	@Override
	public CompletableFuture<Either<Range, PrepareRenameResult>> prepareRename(PrepareRenameParams params) {
		return compute(monitor -> {
			IJavaElement element = renameElement(select(params));
			if (element == null) {
				return null;
			}
			String uri = params.getTextDocument().getUri();
			ICompilationUnit unit = unit(uri);
			String source = unit.getSource();
			int start = offset(params), end = start;
			while (start > 0 && Character.isJavaIdentifierPart(source.charAt(start - 1))) {
				start--;
			}
			while (end < source.length() && Character.isJavaIdentifierPart(source.charAt(end))) {
				end++;
			}
			PrepareRenameResult result = new PrepareRenameResult(toRange(unit, start, end - start),
					element.getElementName());
			EditorUtils.injectRangeContext(uri, result);
			return Either.forRight(result);
		});
	}

	/**
	 * Renames the element through JDT's rename refactoring (references updated), performed in the
	 * host on the UI thread; answers an empty edit, or null when the refactoring refuses.
	 */
	@Override
	public CompletableFuture<WorkspaceEdit> rename(RenameParams params) {
		return compute(monitor -> {
			IJavaElement element = renameElement(select(params));
			if (element == null) {
				return null;
			}
			String id;
			switch (element.getElementType()) {
			case IJavaElement.TYPE:
				id = IJavaRefactorings.RENAME_TYPE;
				break;
			case IJavaElement.METHOD:
				id = IJavaRefactorings.RENAME_METHOD;
				break;
			case IJavaElement.FIELD:
				id = ((IField) element).isEnumConstant() ? IJavaRefactorings.RENAME_ENUM_CONSTANT
						: IJavaRefactorings.RENAME_FIELD;
				break;
			case IJavaElement.TYPE_PARAMETER:
				id = IJavaRefactorings.RENAME_TYPE_PARAMETER;
				break;
			default:
				id = IJavaRefactorings.RENAME_LOCAL_VARIABLE;
			}
			RenameJavaElementDescriptor descriptor = (RenameJavaElementDescriptor) RefactoringCore
					.getRefactoringContribution(id).createDescriptor();
			descriptor.setProject(element.getJavaProject().getElementName());
			descriptor.setJavaElement(element);
			descriptor.setNewName(params.getNewName());
			descriptor.setUpdateReferences(true);
			RefactoringStatus status = new RefactoringStatus();
			Refactoring refactoring = descriptor.createRefactoring(status);
			if (refactoring == null || status.hasFatalError()
					|| refactoring.checkAllConditions(monitor).hasFatalError()) {
				return null;
			}
			Change change = refactoring.createChange(monitor);
			AtomicReference<Exception> failure = new AtomicReference<>();
			Display.getDefault().syncExec(() -> {
				try {
					PerformChangeOperation operation = new PerformChangeOperation(change);
					operation.setUndoManager(RefactoringCore.getUndoManager(), refactoring.getName());
					ResourcesPlugin.getWorkspace().run(operation, monitor);
				} catch (Exception e) {
					failure.set(e);
				}
			});
			if (failure.get() != null) {
				throw failure.get();
			}
			return new WorkspaceEdit();
		});
	}

	// the compilation unit of a session URI, or null when JDT knows the file as none
	private static ICompilationUnit unit(String uri) {
		IFile file = EclipseFileSystem.toFile(uri);
		IJavaElement element = file == null ? null : JavaCore.create(file);
		return element instanceof ICompilationUnit ? (ICompilationUnit) element : null;
	}

	/**
	 * The offset of the request's position, after its position context (when it has one) was
	 * resolved against the document as it is now.
	 */
	private static int offset(TextDocumentPositionParams params) throws Exception {
		IDocument document = JDTJsonRpcHelpers.toDocument(EclipseFileSystem.toFile(params.getTextDocument().getUri()));
		EditorUtils.resolvePositionContext(document, Contexts.getPositionContext(params), position -> {
			Contexts.setPositionContext(params, null);
			params.setPosition(position);
		});
		return document.getLineOffset(params.getPosition().getLine()) + params.getPosition().getCharacter();
	}

	// the elements that the identifier at the request's position stands for
	private static IJavaElement[] select(TextDocumentPositionParams params) throws Exception {
		return unit(params.getTextDocument().getUri()).codeSelect(offset(params), 0);
	}

	private static IJavaCompletionProposal[] proposals(ICompilationUnit unit, IDocument document, Range range,
			IProgressMonitor monitor) throws Exception {
		int start = document.getLineOffset(range.getStart().getLine()) + range.getStart().getCharacter();
		int end = document.getLineOffset(range.getEnd().getLine()) + range.getEnd().getCharacter();
		CompilationUnit ast = SharedASTProviderCore.getAST(unit, SharedASTProviderCore.WAIT_YES, monitor);
		AssistContext context = new AssistContext(unit, start, end - start);
		context.setASTRoot(ast);
		List<IProblemLocation> locations = new ArrayList<>();
		for (IProblem problem : ast.getProblems()) {
			if (problem.getSourceStart() <= end && problem.getSourceEnd() + 1 >= start) {
				locations.add(new ProblemLocation(problem));
			}
		}
		IProblemLocation[] problems = locations.toArray(new IProblemLocation[0]);
		List<IJavaCompletionProposal> proposals = new ArrayList<>();
		JavaCorrectionProcessor.collectCorrections(context, problems, proposals);
		JavaCorrectionProcessor.collectAssists(context, problems, proposals);
		proposals.sort(Comparator.comparingInt(IJavaCompletionProposal::getRelevance).reversed());
		return proposals.toArray(new IJavaCompletionProposal[0]);
	}

	// the first element that a rename may change: declared in a source file of the workspace
	private static IJavaElement renameElement(IJavaElement[] elements) {
		if (elements.length == 0) {
			return null;
		}
		IJavaElement element = elements[0];
		switch (element.getElementType()) {
		case IJavaElement.TYPE:
		case IJavaElement.FIELD:
		case IJavaElement.LOCAL_VARIABLE:
		case IJavaElement.TYPE_PARAMETER:
			break;
		case IJavaElement.METHOD:
			try {
				if (((IMethod) element).isConstructor()) {
					return null;
				}
			} catch (JavaModelException e) {
				return null;
			}
			break;
		default:
			return null;
		}
		ICompilationUnit unit = (ICompilationUnit) element.getAncestor(IJavaElement.COMPILATION_UNIT);
		return unit != null && unit.getResource() instanceof IFile && !element.isReadOnly() ? element : null;
	}

	// the member a call hierarchy starts from: the selected method, field or type, else the member around the offset
	private static IMember callMember(ICompilationUnit unit, IJavaElement[] elements, int offset)
			throws JavaModelException {
		if (elements.length > 0 && CallHierarchyCore.isPossibleInputElement(elements[0])) {
			return (IMember) elements[0];
		}
		IJavaElement element = unit.getElementAt(offset);
		return element instanceof IMember && CallHierarchyCore.isPossibleInputElement(element) ? (IMember) element
				: null;
	}

	// the member that an item of prepareCallHierarchy names, found again at its selection range
	private static IMember itemMember(CallHierarchyItem item) throws Exception {
		ICompilationUnit unit = unit(item.getUri());
		if (unit == null) {
			return null;
		}
		Position start = item.getSelectionRange().getStart();
		IDocument document = JDTJsonRpcHelpers.toDocument((IFile) unit.getResource());
		return callMember(unit, new IJavaElement[0], document.getLineOffset(start.getLine()) + start.getCharacter());
	}

	private static CallHierarchyItem toCallItem(IMember member) throws JavaModelException {
		Location location = toLocation(member);
		ISourceRange range = member.getSourceRange();
		if (location == null || !SourceRange.isAvailable(range)) {
			return null;
		}
		CallHierarchyItem item = new CallHierarchyItem(member.getElementName(), kind(member), location.getUri(),
				toRange(member.getCompilationUnit(), range.getOffset(), range.getLength()), location.getRange());
		item.setDetail(JavaElementLabels.getElementLabel(member, JavaElementLabels.ALL_DEFAULT));
		EditorUtils.injectRangeContext(item);
		return item;
	}

	private static List<Range> callRanges(MethodWrapper call) throws JavaModelException {
		List<Range> ranges = new ArrayList<>();
		for (CallLocation location : call.getMethodCall().getCallLocations()) {
			ICompilationUnit unit = location.getMember().getCompilationUnit();
			if (unit != null) {
				ranges.add(toRange(unit, location.getStart(), location.getEnd() - location.getStart()));
			}
		}
		return ranges;
	}

	private static TypeHierarchyItem toTypeItem(IType type, ITypeHierarchy hierarchy, boolean parents,
			boolean children) throws JavaModelException {
		Location location = toLocation(type);
		ISourceRange range = type.getSourceRange();
		if (location == null || !SourceRange.isAvailable(range)) {
			return null;
		}
		TypeHierarchyItem item = new TypeHierarchyItem(type.getElementName(), kind(type), location.getUri(),
				toRange(type.getCompilationUnit(), range.getOffset(), range.getLength()), location.getRange());
		item.setDetail(type.getPackageFragment().getElementName());
		if (parents) {
			item.setParents(toTypeItems(hierarchy.getSupertypes(type), hierarchy, true, false));
		}
		if (children) {
			item.setChildren(toTypeItems(hierarchy.getSubtypes(type), hierarchy, false, true));
		}
		EditorUtils.injectRangeContext(item);
		return item;
	}

	// types outside the workspace's sources (JDK, libraries) have no place to show and are left out
	private static List<TypeHierarchyItem> toTypeItems(IType[] types, ITypeHierarchy hierarchy, boolean parents,
			boolean children) throws JavaModelException {
		List<TypeHierarchyItem> items = new ArrayList<>();
		for (IType type : types) {
			TypeHierarchyItem item = toTypeItem(type, hierarchy, parents, children);
			if (item != null) {
				items.add(item);
			}
		}
		return items;
	}

	private static List<DocumentSymbol> toSymbols(IJavaElement[] elements) throws JavaModelException {
		List<DocumentSymbol> symbols = new ArrayList<>();
		for (IJavaElement element : elements) {
			SymbolKind kind = kind(element);
			if (kind == null || !(element instanceof ISourceReference)) {
				continue;
			}
			ISourceReference reference = (ISourceReference) element;
			ICompilationUnit unit = (ICompilationUnit) element.getAncestor(IJavaElement.COMPILATION_UNIT);
			ISourceRange range = reference.getSourceRange();
			ISourceRange name = nameRange(reference);
			if (!SourceRange.isAvailable(range)) {
				continue;
			}
			DocumentSymbol symbol = new DocumentSymbol(element.getElementName(), kind,
					toRange(unit, range.getOffset(), range.getLength()),
					toRange(unit, name.getOffset(), name.getLength()),
					JavaElementLabels.getElementLabel(element, JavaElementLabels.ALL_DEFAULT));
			if (element instanceof IType) {
				symbol.setChildren(toSymbols(((IType) element).getChildren()));
			}
			symbols.add(symbol);
		}
		return symbols;
	}

	// initializers and imports have no symbol kind and are left out
	private static SymbolKind kind(IJavaElement element) throws JavaModelException {
		switch (element.getElementType()) {
		case IJavaElement.TYPE:
			IType type = (IType) element;
			return type.isInterface() ? SymbolKind.Interface : type.isEnum() ? SymbolKind.Enum : SymbolKind.Class;
		case IJavaElement.METHOD:
			return ((IMethod) element).isConstructor() ? SymbolKind.Constructor : SymbolKind.Method;
		case IJavaElement.FIELD:
			return ((IField) element).isEnumConstant() ? SymbolKind.EnumMember : SymbolKind.Field;
		case IJavaElement.PACKAGE_DECLARATION:
			return SymbolKind.Package;
		case IJavaElement.LOCAL_VARIABLE:
			return SymbolKind.Variable;
		case IJavaElement.TYPE_PARAMETER:
			return SymbolKind.TypeParameter;
		default:
			return null;
		}
	}

	private static ISourceRange nameRange(ISourceReference reference) throws JavaModelException {
		ISourceRange name = reference.getNameRange();
		return SourceRange.isAvailable(name) ? name : reference.getSourceRange();
	}

	private static void addLocation(List<Location> locations, IJavaElement element) throws JavaModelException {
		Location location = toLocation(element);
		if (location != null) {
			locations.add(location);
		}
	}

	// where an element is declared, at its name; null for elements outside the workspace's sources
	private static Location toLocation(IJavaElement element) throws JavaModelException {
		if (!(element instanceof ISourceReference)) {
			return null;
		}
		ISourceRange name = nameRange((ISourceReference) element);
		if (!SourceRange.isAvailable(name)) {
			return null;
		}
		return toLocation((ICompilationUnit) element.getAncestor(IJavaElement.COMPILATION_UNIT), name.getOffset(),
				name.getLength());
	}

	/**
	 * A location in a source file of the session, or null when the file has no session URI (no
	 * source, or ignored for sharing).
	 */
	private static Location toLocation(ICompilationUnit unit, int offset, int length) throws JavaModelException {
		if (unit == null || !(unit.getPrimary().getResource() instanceof IFile)) {
			return null;
		}
		String uri;
		try {
			uri = EclipseFileSystem.toURI((IFile) unit.getPrimary().getResource());
		} catch (IllegalArgumentException e) {
			return null;
		}
		if (uri == null) {
			return null;
		}
		Location location = new Location(uri, toRange(unit, offset, length));
		EditorUtils.injectRangeContext(location);
		return location;
	}

	private static Range toRange(ICompilationUnit unit, int offset, int length) throws JavaModelException {
		int[] start = JDTJsonRpcHelpers.toLine(unit.getBuffer(), offset);
		int[] end = JDTJsonRpcHelpers.toLine(unit.getBuffer(), offset + length);
		if (start == null || end == null) {
			return new Range(new Position(0, 0), new Position(0, 0));
		}
		return new Range(new Position(start[0], start[1]), new Position(end[0], end[1]));
	}
}
