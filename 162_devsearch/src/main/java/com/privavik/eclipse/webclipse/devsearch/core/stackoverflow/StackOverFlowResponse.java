package com.privavik.eclipse.webclipse.devsearch.core.stackoverflow;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The Stack Overflow search response; field names are the JSON keys. A failed request carries
 * error_id, error_name and error_message instead of items.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StackOverFlowResponse {

	private List<StackOverflowLinkData> items;
	private boolean has_more;
	private int error_id;
	private String error_name;
	private String error_message;

	public List<StackOverflowLinkData> getItems() {
		return items;
	}

	public void setItems(List<StackOverflowLinkData> items) {
		this.items = items;
	}

	public boolean isHas_more() {
		return has_more;
	}

	public void setHas_more(boolean has_more) {
		this.has_more = has_more;
	}

	public void setError_id(int error_id) {
		this.error_id = error_id;
	}

	public void setError_name(String error_name) {
		this.error_name = error_name;
	}

	public void setError_message(String error_message) {
		this.error_message = error_message;
	}

	/**
	 * @throws StackOverflowException when the response is an error
	 */
	public void checkForErrors() throws StackOverflowException {
		if (error_id != 0 || error_message != null)
			throw new StackOverflowException(error_message, error_id, error_name);
	}
}
