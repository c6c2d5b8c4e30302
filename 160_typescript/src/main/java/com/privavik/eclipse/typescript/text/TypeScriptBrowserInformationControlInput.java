package com.privavik.eclipse.typescript.text;

import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.internal.text.html.BrowserInformationControlInput;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Hover input holding HTML plus optional quick fix proposals, addressed by index through
 * "quickfix:<n>" links.
 */
public class TypeScriptBrowserInformationControlInput extends
	BrowserInformationControlInput{
	/**
	 * The quick fix link protocol
	 */
	public static final String QUICK_FIX_LINK_PROTOCOL = "quickfix:";
	private final String fHtml;
	private final int fLeadingImageWidth; 
	private List<ICompletionProposal> quickFixes;

	public TypeScriptBrowserInformationControlInput(TypeScriptBrowserInformationControlInput previous,
			String html, int leadingImageWidth) {
		super(previous);
		// Throws when html is null.
		Assert.isNotNull(html);
		fHtml= html;
		fLeadingImageWidth= leadingImageWidth;
	}


	public TypeScriptBrowserInformationControlInput(TypeScriptBrowserInformationControlInput previous,
			String html, int leadingImageWidth, List<ICompletionProposal> quickAssistProposals) {
		this(previous, html, leadingImageWidth);
		// The list may be null. It is read only by getAdditionalImageWidth and getProposal, which
		// treat null like empty.
		this.quickFixes = quickAssistProposals;
	}

	
	
	public int getLeadingImageWidth() {
		return fLeadingImageWidth;
	}


	public int getAdditionalImageWidth() {
		// Reserves 20 pixels for the quick fix icon when at least one quick fix exists, else 0.
		return quickFixes!=null && quickFixes.size()>0 ? 20 : 0; 
	}

	public String getHtml() {
		return fHtml;
	}

	@Override
	public Object getInputElement() {
		return fHtml;
	}

	@Override
	public String getInputName() {
		return ""; //$NON-NLS-1$
	}

	
	/**
	 * Checks if the location is in the domain of this input, and thus can be handled.
	 *  
	 * @param location the URL
	 * @return <code>true</code> when this location can be handled, <code>false</code> otherwise 
	 */
    public boolean canHandle(String location) {
    	// location must not be null.
    	return location.startsWith(QUICK_FIX_LINK_PROTOCOL);
    }

    
    /**
     * Returns the quick fix completion proposal for the given location or <code>null</code> 
     * if this is not a quick fix proposal link.
     *  
     * @param location navigation location
     * @return the corresponding quick fix completion proposal
     */
    public ICompletionProposal getProposal(String location) {
    	if (location.startsWith("quickfix:")) {
    		try {
    			// The index follows the prefix: "quickfix:2" gives the third proposal.
    			// Non-numeric, negative or out-of-range indexes yield null.
    			int pos = Integer.parseInt(location
    					.substring(QUICK_FIX_LINK_PROTOCOL.length()));
    			if (quickFixes!=null && quickFixes.size()>pos) {
    				return quickFixes.get(pos);
    			}
    		} catch (Exception e) {
    			return null;
    		}
    	}
    	return null;
    }




}
