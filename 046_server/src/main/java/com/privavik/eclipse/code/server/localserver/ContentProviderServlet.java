package com.privavik.eclipse.code.server.localserver;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves what an ILocalServerContentProvider gives, asked anew on each request.
 */
public class ContentProviderServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private final ILocalServerContentProvider provider;

	public ContentProviderServlet(ILocalServerContentProvider provider) {
		this.provider = provider;
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setContentType(provider.getContentType());
		resp.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
		resp.setStatus(HttpServletResponse.SC_OK);
		resp.getWriter().write(provider.getContents());
	}
}
