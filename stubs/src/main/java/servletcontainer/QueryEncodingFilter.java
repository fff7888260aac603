/*
 * Stands in for the servlet container's query-encoding setting: Jetty 9.4 decodes query values as UTF-8, while
 * UserInfoServlet expects them decoded as ISO-8859-1 (it decodes each value again to UTF-8 itself). This filter
 * sets Jetty's request attribute for the query encoding to ISO-8859-1, then passes the request on down the chain.
 * Declared for /UserInfoServlet in src/main/webapp/WEB-INF/web.xml.
 */
package servletcontainer;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class QueryEncodingFilter implements Filter {

	@Override
	public void init(final FilterConfig config) {
	}

	@Override
	public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain)
			throws IOException, ServletException {
		request.setAttribute("org.eclipse.jetty.server.Request.queryEncoding", "ISO-8859-1");
		chain.doFilter(request, response);
	}

	@Override
	public void destroy() {
	}
}
