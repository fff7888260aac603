/*
 * Runs the webapp in a child JVM launched from this class's own main, with the test class path and
 * ServiceRun's work directory as its working directory, and drives it with HTTP GETs through get.
 * startJetty must come after the run's settings and files are written, because the child reads
 * them from that directory. startJetty takes the child's first stdout line as its port, so main
 * prints the port before anything else. Tests end the webapp by closing the child's stdin, which
 * main waits on. stop kills the child and closes the run after each test.
 */
package com.ibm.sametime.userinfo.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.sametime.userinfo.ServiceRun;
import com.ibm.sametime.userinfo.sa.STUserInfoSA;
import com.lotus.sametime.communityserver.CommunityServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * UserInfoServlet as Jetty runs it from the shipped webapp (WEB-INF/web.xml). The servlet reads its settings from
 * the working directory, so Jetty runs in a child JVM whose working directory is ServiceRun's copy of the work
 * directory, beside the in-memory LDAP server and the community server stand-in.
 */
class UserInfoServletTest {

	/**
	 * Absolute, because the child JVM runs in another working directory.
	 */
	private static final String WEBAPP = Path.of("src", "main", "webapp").toAbsolutePath().toString();

	/**
	 * Set per test: the run, the child process, a reader on its stdout, and the port taken from
	 * that output.
	 */
	private ServiceRun run;
	private Process jetty;
	private BufferedReader jettyOut;
	private int port;

	/** The requests as over a channel, then destroy ends the service, also past a black box that is not installed. */
	@Test
	void answersHttpRequestsUntilDestroyed() throws Exception {
		run = new ServiceRun();
		// The closing tag is replaced so that a black box whose class is not on the class path is
		// configured; the service must still answer and stop.
		run.edit("UserInfoConfig.xml", "</BlackBoxConfiguration>",
				"<BlackBox type=\"NOTES\" name=\"com.example.NotInstalledBB\"/></BlackBoxConfiguration>");
		// The community server is started before Jetty, so the polling just below can end in a
		// 200.
		run.ini("USERINFO_LOAD_SVC_IN_SERVLET", 1).ini("USERINFO_DEBUG_LEVEL", "INFO").startCommunity();
		startJetty();
		// The webapp may not answer at once, so the test polls up to WAIT for a 200.
		assertTrue(ServiceRun.await(() -> get("operation=2&setid=1").startsWith("200 "), ServiceRun.WAIT));

		// the uid josé.müller, sent as UTF-8
		final String details = get("operation=1&userid=jos%C3%A9.m%C3%BCller&field1=Name&field2=emailAddress");
		// get puts the status and the exact content type on the first line, so the charset must be
		// given as lowercase utf-8.
		assertTrue(details.startsWith("200 text/xml;charset=utf-8\n"), details);
		assertTrue(details.contains("<field name=\"Name\" type=\"text/plain\">Jos\u00e9 M\u00fcller</field>"), details);
		// The field asked as emailAddress comes back named MailAddress.
		assertTrue(details.contains("<field name=\"MailAddress\" type=\"text/plain\">jose.mueller@example.com</field>"), details);
		// Without an operation the whole reply is UNKNOWN, as it is on a channel.
		assertTrue(get("userid=jsmith&field1=Name").contains("<userinfo  error=\"UNKNOWN\" />"));
		// %2526 is decoded once by the HTTP layer to %26 and once more to &, which the reply
		// escapes as &amp;. The trace shows the raw & in the search filter.
		assertTrue(get("operation=1&userid=a%2526b&field1=Name").contains("<user id =\"a&amp;b\" error=\"UNKNOWN\""));
		assertTrue(run.trace("STUserInfoHTTP").contains("searching user a&b using filter=(&(objectclass=person)(uid=a&b))"));

		// Closing stdin ends main's read loop, so the child stops the webapp and prints the
		// service's ready state as its next line.
		jetty.getOutputStream().close();
		assertEquals("stopped, service ready: false", jettyOut.readLine());
		// After the webapp stops, service 83 must leave the community server within WAIT.
		assertTrue(ServiceRun.await(() -> !run.community.isPublished(83), ServiceRun.WAIT));
	}

	/** USERINFO_LOAD_SVC_IN_SERVLET: 503 until the community server is reached, relogin after it restarts. */
	@Test
	void logsInAgainWhenTheCommunityServerComesBack() throws Exception {
		run = new ServiceRun();
		final int communityPort;
		// A port that is free for now, so the community server can't be reached when Jetty starts.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			communityPort = free.getLocalPort();
		}
		// Port, relogin timer rate and servlet loading are all written before startJetty, since
		// the child reads them at start.
		run.ini("COMMUNITY_SERVER_PORT", communityPort).ini("USERINFO_RELOGIN_TIMER_RATE", 200).ini("USERINFO_LOAD_SVC_IN_SERVLET", 1);
		startJetty();
		final String unavailable = get("operation=2&setid=1");
		// The servlet answers 503 while the community server can't be reached, and the trace says
		// so.
		assertTrue(unavailable.startsWith("503 "), unavailable);
		assertTrue(run.trace("Sametime_").contains("not fully initialized yet"));

		// In the first round the community server appears for the first time; in the second a
		// stopped one is replaced. Login and relogin are both checked on the same port.
		for (int start = 0; start < 2; start++) {
			if (run.community != null) {
				run.community.stop();
			}
			final CommunityServer community = new CommunityServer(communityPort, run.file("communityserver.conf").toFile());
			// the port is free again once the service has closed its end of the lost link
			assertTrue(ServiceRun.await(() -> {
				try {
					community.start();
					return true;
				} catch (IOException e) {
					return false;
				}
			}, ServiceRun.WAIT));
			// Set on the run so that published, ask and close work on the current community
			// server.
			run.community = community;
			assertTrue(run.published());
			// After each login both a channel request and an HTTP request must be answered.
			assertTrue(run.ask("operation=3&userid=jsmith&setid=2").contains(">John Smith</field>"));
			assertTrue(get("operation=2&setid=2").startsWith("200 "));
		}
	}

	@AfterEach
	void stop() throws Exception {
		if (jetty != null) {
			// Forcibly, because a failed test may never close stdin, and main lingers after
			// stopping.
			jetty.destroyForcibly();
		}
		run.close();
	}

	/** Starts the child JVM in the work directory and reads the port it serves on. */
	private void startJetty() throws IOException {
		// Surefire's test class path when run under Maven, otherwise this JVM's class path, so the
		// child finds the test classes and the libraries.
		final String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		// stderr goes to jetty.out in the work directory; stdout stays a pipe, which carries the
		// port and the stop line.
		jetty = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", classPath,
				UserInfoServletTest.class.getName(), WEBAPP).directory(run.dir.toFile()).redirectError(run.file("jetty.out").toFile())
				.start();
		jettyOut = new BufferedReader(new InputStreamReader(jetty.getInputStream(), StandardCharsets.UTF_8));
		// Blocks until the child prints its port; if the child ends first, readLine gives null and
		// parseInt throws.
		port = Integer.parseInt(jettyOut.readLine());
	}

	/** GET of the servlet: status, content type and body. */
	private String get(final String query) {
		try {
			final HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/UserInfoServlet?" + query).openConnection();
			// The status is read first, because for 400 and above getInputStream throws and the
			// body has to come from getErrorStream.
			final int status = http.getResponseCode();
			try (InputStream body = status < 400 ? http.getInputStream() : http.getErrorStream()) {
				// For example "503 text/html\n..." or "200 text/xml;charset=utf-8\n<...>".
				return status + " " + http.getContentType() + "\n" + new String(body.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The child JVM: Jetty on a free loopback port with the webapp folder given; stops the webapp when its input ends, then lingers. */
	public static void main(final String[] args) throws Exception {
		// Port 0 lets the system choose a free port, which the connector reports after start.
		final Server server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		final WebAppContext webapp = new WebAppContext(args[0], "/");
		// With parent loader priority the webapp uses the class path's classes, so
		// STUserInfoSA.getInstance below reaches the instance the webapp ran.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		System.out.println(((ServerConnector) server.getConnectors()[0]).getLocalPort());
		// read gives -1 once the test closes the input.
		while (System.in.read() >= 0) {
			// until the test closes the input
		}
		webapp.stop();
		System.out.println("stopped, service ready: " + STUserInfoSA.getInstance().isServiceReady());
		// Lingers so the test can see service 83 unpublished before the process goes; stop ends
		// it.
		Thread.sleep(ServiceRun.WAIT);
	}
}
