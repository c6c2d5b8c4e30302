/*
 * Supplies icons and styled labels for the REST explorer tree. Top-level UI nodes show their
 * deployment base URI, with the host part in qualifier style, followed by the node path. Child
 * nodes show their path, the HTTP method, the names of the model elements they hold and a
 * bracketed content-type hint built by RESTUIUtil.getHint. IGenericUINode elements supply their
 * own icon and label, and the REST project node gets a fixed icon and text.
 */
package com.privavik.eclipse.rest.ui.explorer;

import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.rest.IRestProject;
import com.privavik.eclipse.rest.model.IRestMethod;
import com.privavik.eclipse.rest.model.IRestMethodContributor;
import com.privavik.eclipse.rest.model.IRestModelElement;
import com.privavik.eclipse.rest.model.IRestModelRoot;
import com.privavik.eclipse.rest.model.MethodType;
import com.privavik.eclipse.rest.model.RestModelElementType;
import com.privavik.eclipse.rest.ui.RestUiPlugin;
import com.privavik.eclipse.rest.ui.model.IRestUIModelElement;
import com.privavik.eclipse.rest.ui.model.RestUIModelManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wst.common.componentcore.internal.util.ComponentUtilities;

public class RESTProjectLabelProvider extends LabelProvider implements
        DelegatingStyledCellLabelProvider.IStyledLabelProvider {

    private final static String HTTPS_PREFFIX = "https://";
    private final static String HTTP_PREFFIX = "http://";
    private final static String NOT_DEPLOYED_PREFFIX = "{not-deployed}";
    /**
     * Fallback icons are looked up once, when the class is loaded, and shared by every instance.
     */
    private final static Image REST_CONTENT_IMAGE = RestUiPlugin.getDefault()
            .getImage("icons/rest-ws.png");
    private final static Image NODE_IMAGE = RestUiPlugin.getDefault()
            .getImage("icons/node.png");
    private final static Image METHOD_IMAGE = RestUiPlugin.getDefault()
            .getImage("icons/method.gif");
    private final static Image GET_IMAGE = RestUiPlugin.getDefault().getImage(
            "icons/get.png");
    private final static Image POST_IMAGE = RestUiPlugin.getDefault()
            .getImage("icons/post.png");
    private final static Image PUT_IMAGE = RestUiPlugin.getDefault().getImage(
            "icons/put.png");
    private final static Image DELETE_IMAGE = RestUiPlugin.getDefault()
            .getImage("icons/delete.png");
    private final static Image HEAD_IMAGE = RestUiPlugin.getDefault().getImage(
            "icons/head.png");

    @Override
    public Image getImage(Object element) {
        if (element instanceof IRestUIModelElement) {
            // A root node first tries the icon registered for its model provider type; if there is
            // none it falls through to the same lookup used for child nodes.
            if (((IRestUIModelElement) element).getParent() == null) {
                Image image = RestUIModelManager
                        .getTypeIcon(((IRestUIModelElement) element)
                                .getModelProviderType());
                if (image != null)
                    return image;
            }

            IRestModelElement modelNode = ((IRestUIModelElement) element)
                    .getModelElement();
            if (modelNode == null) {
                return NODE_IMAGE;
            } else {
                // An icon registered for the model element takes precedence over the built-in
                // fallbacks below.
                Image image = RestUIModelManager.getIcon(modelNode);
                if (image != null)
                    return image;

                // fallback icons for the elements for now
                switch (modelNode.getType()) {
                case METHOD:
                    MethodType methodType = ((IRestMethod) modelNode)
                            .getMethodType();
                    switch (methodType) {
                    case GET:
                        return GET_IMAGE;
                    case HEAD:
                        return HEAD_IMAGE;
                    case DELETE:
                        return DELETE_IMAGE;
                    case POST:
                        return POST_IMAGE;
                    case PUT:
                        return PUT_IMAGE;
                    // Method types other than GET, HEAD, DELETE, POST and PUT get the generic node
                    // icon.
                    default:
                        return NODE_IMAGE;
                    }
                case CONTRIBUTOR:
                    return METHOD_IMAGE;
                case CONTAINER:
                default:
                    return NODE_IMAGE;
                }
            }
        } else if (element instanceof IGenericUINode) {
            return ((IGenericUINode) element).getIcon();
        } else if (element instanceof IRestProject) {
            return REST_CONTENT_IMAGE;
        } else {
            // Unknown elements get no icon.
            return null;
        }
    }

    @Override
    public StyledString getStyledText(Object element) {
        if (element instanceof IRestUIModelElement) {
            IRestUIModelElement node = (IRestUIModelElement) element;
            IRestModelElement modelElement = node.getModelElement();
            StyledString string = new StyledString();
            if (node.getParent() == null) {
                String base = node.getBaseURI();
                // A root without a base URI is shown as the not-deployed marker followed by the
                // project's server context root, if one can be found.
                if (base == null) {
                    string.append(NOT_DEPLOYED_PREFFIX,
                            StyledString.QUALIFIER_STYLER);
                    appendContextRootUndeployed(string, node);
                } else {
                    if (base.startsWith(HTTP_PREFFIX)) {
                        base = base.substring(HTTP_PREFFIX.length());
                    } else if (base.startsWith(HTTPS_PREFFIX))
                        base = base.substring(HTTPS_PREFFIX.length());
                    if (base.endsWith("/"))
                        base = base.substring(0, base.length() - 1);
                    int slash = base.indexOf('/');
                    if (slash >= 0) {
                        String preffix = base.substring(0, slash);
                        string.append(preffix, StyledString.QUALIFIER_STYLER);
                        // A base URI whose first segment is the not-deployed marker gets the
                        // context root inserted between the marker and the rest of the path.
                        if (preffix.equals(NOT_DEPLOYED_PREFFIX)) {
                            appendContextRootUndeployed(string, node);
                        }
                        string.append(base.substring(slash));
                    } else {
                        string.append(base, StyledString.QUALIFIER_STYLER);
                    }
                }
            }
            string.append(node.getPath());
            // Contributor nodes end with their name, a space and the content-type hint, and return
            // before the bracketed element names below are built.
            if (modelElement instanceof IRestMethodContributor) {
                IRestMethodContributor contributor = (IRestMethodContributor) modelElement;
                string.append((contributor).getName());
                string.append(" ");

                String hint = RESTUIUtil.getHint(contributor);
                if (!PlatformUtil.isNullOrEmpty(hint))
                    string.append(hint, StyledString.DECORATIONS_STYLER);
                return string;
            }

            if (modelElement != null) {
                // Collects up to two element names as " [first, second, ...]"; it starts with the
                // two characters " [", which the length checks below rely on.
                StringBuilder name = new StringBuilder();
                name.append(" [");
                // A method with several contributors leaves out its own name, so the bracket lists
                // only the second element, if any.
                if (!(modelElement.getType() == RestModelElementType.METHOD && ((IRestMethod) modelElement)
                        .getContributors().size() > 1)) {
                    name.append(modelElement.getName());
                }
                if (modelElement.getType() == RestModelElementType.METHOD) {
                    // The HTTP method type is preceded by '/' only when the path has already put
                    // text into the label.
                    if (string.length() > 0) {
                        string.append('/');
                    }
                    string.append(((IRestMethod) modelElement).getMethodType()
                            .name(), StyledString.COUNTER_STYLER);
                }

                if (node.getModelElements().size() > 1) {
                    IRestModelElement second;

                    second = node.getModelElements().get(1);
                    if (!second.getName().isEmpty()) {
                        // More than two characters means a first name was already written, so a
                        // separator is needed.
                        if (name.length() > 2) {
                            name.append(", ");
                        }
                        name.append(second.getName());

                        if (node.getModelElements().size() > 2)
                            name.append(", ...");
                    }

                }
                name.append(']');

                // An empty bracket " []" is exactly three characters, so the bracket is shown only
                // when it holds at least one character of a name.
                if (name.length() > 3) {
                    string.append(name.toString(),
                            StyledString.DECORATIONS_STYLER);
                }

            }

            if (modelElement instanceof IRestMethod) {
                IRestMethod method = (IRestMethod) modelElement;

                // A method with exactly one contributor shows that contributor's content-type
                // hint; with several, no hint is added.
                if (method.getContributors().size() == 1) {
                    String hint = RESTUIUtil.getHint(method.getContributors()
                            .iterator().next());
                    if (!PlatformUtil.isNullOrEmpty(hint))
                        string.append(hint, StyledString.DECORATIONS_STYLER);
                }
            }

            return string;
        } else if (element instanceof IGenericUINode) {
            return ((IGenericUINode) element).getLabel();
        } else if (element instanceof IRestProject) {
            return new StyledString("REST Web Services");
        } else {
            // Other elements fall back to the plain LabelProvider text.
            return new StyledString(getText(element));
        }
    }

    /**
     * Appends the project's server context root, adding a leading slash when it lacks one. Nothing
     * is appended when the project can't be resolved or the context root is null or empty.
     */
    protected void appendContextRootUndeployed(StyledString string,
            IRestUIModelElement node) {
        IProject project = getProject(node);
        if (project != null) {
            String serverContextRoot = ComponentUtilities
                    .getServerContextRoot(project);
            if (PlatformUtil.isNullOrEmpty(serverContextRoot))
                return;
            if (!serverContextRoot.startsWith("/"))
                serverContextRoot = "/" + serverContextRoot;
            string.append(serverContextRoot);
        }
    }

    /**
     * Walks from the node's model root to its REST project and then to the workspace project,
     * returning null as soon as any link is missing.
     */
    protected IProject getProject(IRestUIModelElement node) {
        IRestModelRoot modelRoot = node.getModelRoot();
        if (modelRoot != null) {
            IRestProject restProject = modelRoot.getRestProject();
            if (restProject != null) {
                return restProject.getProject();
            }
        }
        return null;
    }
}
