/*
 * Immutable set of Stack Overflow search settings, built through the nested ScopeBuilder and read
 * by StackOverflowSearch when it assembles a query; only the attached search context can change
 * after construction. Numeric settings use -1 to mean unset, and the Boolean and Date settings use
 * null.
 */
package com.privavik.eclipse.webclipse.devsearch.ui.stackoverflow;

import com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContext;
import com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchSearchScope;

import java.util.Date;

import org.eclipse.help.search.ISearchScope;

public final class StackOverflowScope implements ISearchScope, IDevSearchSearchScope {

	private final String sortOn;
	private final String sortOrder;
	private final String encoding;
	private final Boolean accepted;
	private final Boolean closed;
	private final int views;
	private final int answers;
	private final int page;
	private final int pageSize;
	private final Date toDate;
	private final Date fromDate;

	private IDevSearchContext context;

	/**
	 * Starts with every number at -1, and the numeric setters ignore negatives, so the factory's
	 * -1 for a missing value, or a negative a user typed, leaves the field unset. Example:
	 * views(-5) keeps -1, while views(0) stores 0.
	 */
	static final class ScopeBuilder {

		private String sortOn;
		private String sortOrder;
		private String encoding;
		private Boolean accepted;
		private Boolean closed;
		private int views = -1;
		private int answers = -1;
		private int page = -1;
		private int pageSize = -1;
		private Date toDate;
		private Date fromDate;

		public ScopeBuilder(String sortOn, String sortOrder, String encoding) {
			this.sortOn = sortOn;
			this.sortOrder = sortOrder;
			this.encoding = encoding;
		}

		public ScopeBuilder accepted(Boolean accepted) {
			this.accepted = accepted;
			return this;
		}

		public ScopeBuilder closed(Boolean closed) {
			this.closed = closed;
			return this;
		}

		public ScopeBuilder views(int views) {
			if (views >= 0) {
				this.views = views;
			}
			return this;
		}

		public ScopeBuilder answers(int answers) {
			if (answers >= 0) {
				this.answers = answers;
			}
			return this;
		}

		public ScopeBuilder page(int page) {
			if (page >= 0) {
				this.page = page;
			}
			return this;
		}

		public ScopeBuilder pageSize(int pageSize) {
			if (pageSize >= 0) {
				this.pageSize = pageSize;
			}
			return this;
		}

		public ScopeBuilder toDate(Date toDate) {
			this.toDate = toDate;
			return this;
		}

		public ScopeBuilder fromDate(Date fromDate) {
			this.fromDate = fromDate;
			return this;
		}

		public StackOverflowScope build() {
			return new StackOverflowScope(this);
		}
	}

	/**
	 * Copies every builder field, so later changes to the builder do not affect a scope already
	 * built.
	 */
	private StackOverflowScope(ScopeBuilder builder) {
		this.sortOn = builder.sortOn;
		this.sortOrder = builder.sortOrder;
		this.encoding = builder.encoding;
		this.accepted = builder.accepted;
		this.closed = builder.closed;
		this.views = builder.views;
		this.answers = builder.answers;
		this.page = builder.page;
		this.pageSize = builder.pageSize;
		this.toDate = builder.toDate;
		this.fromDate = builder.fromDate;
	}

	public String getSortOn() {
		return sortOn;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public String getEncoding() {
		return encoding;
	}

	public Boolean getAccepted() {
		return accepted;
	}

	public Boolean getClosed() {
		return closed;
	}

	public int getViews() {
		return views;
	}

	public int getAnswers() {
		return answers;
	}

	public int getPage() {
		return page;
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * Returns a fresh Date on each call, so a caller that changes it cannot alter the scope; null
	 * means there is no upper date bound.
	 */
	public Date getToDate() {
		if (toDate != null) {
			return new Date(toDate.getTime());
		}
		return null;
	}

	/**
	 * Copies the same way as getToDate; null means there is no lower date bound.
	 */
	public Date getFromDate() {
		if (fromDate != null) {
			return new Date(fromDate.getTime());
		}
		return null;
	}

	/**
	 * The context is the one field not fixed at construction, and it stays null until this is
	 * called.
	 */
	@Override
	public void setContext(IDevSearchContext context) {
		this.context = context;
	}

	public IDevSearchContext getContext() {
		return this.context;
	}

}
