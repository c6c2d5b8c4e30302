package com.privavik.eclipse.webclipse.devsearch.code.github;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.privavik.eclipse.webclipse.devsearch.core.stackoverflow.StackOverflowException;

import java.util.List;

/**
 * This class will be used to decode the JSON response from GitHub
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GitHubResponse {
	
	/**
	 * Field names match the JSON keys of the GitHub search response, hence the underscores.
	 * Unknown keys are ignored because of the class annotation.
	 */
	private List<GitHubLinkData> items;
	private String message;
	/**
	 * Stays 0 when the response carries no total_count.
	 */
	private int total_count;
	private String documentation_url;
	private String incomplete_results;
	
	public List<GitHubLinkData> getItems() {
		return items;
	}

	public String getDocumentation_url() {
		return documentation_url;
	}

	public void setDocumentation_url(String documentation_url) {
		this.documentation_url = documentation_url;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setItems(List<GitHubLinkData> items) {
		this.items = items;
	}
	
	/**
	 * This method will check for errors in the connection data 
	 * if error message occurred then it will throw exception
	 * @throws StackOverflowException
	 */
	public void checkForErrors() throws StackOverflowException {
		// Any error message in the response, such as "Not Found", raises an exception.
		if (message != null)
			throw new StackOverflowException(message, 0, "");
	}

	public int getTotal_count() {
		return total_count;
	}

	public void setTotal_count(int total) {
		this.total_count = total;
	}

	public String getIncomplete_results() {
		return incomplete_results;
	}

	public void setIncomplete_results(String incomplete_results) {
		this.incomplete_results = incomplete_results;
	}

	
}
