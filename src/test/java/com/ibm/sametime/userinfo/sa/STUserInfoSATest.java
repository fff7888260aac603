/*
 * Starts one service process with the community server for the whole class and checks its answers
 * over channels of service type 83. start writes the traffic trace, statistics trace and
 * statistics timeout settings through ini, then starts the community server and only after it the
 * service, so the trace files the later tests read get written. Every test first waits on
 * published, so no request goes out before the service has logged in. All tests share s_run and
 * its one service, so debugChannelSetsLevel puts the level back to 3 before it ends, leaving the
 * others at the start level. stop closes the run after the last test.
 */
package com.ibm.sametime.userinfo.sa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.sametime.userinfo.ServiceRun;
import com.lotus.sametime.communityserver.CommunityClient;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * STUserInfoSA started as main starts it (the shipped work
 * directory, ReadStConfigUpdates false), answering clients of the community server stand-in from
 * the in-memory LDAP server.
 */
class STUserInfoSATest {

	/**
	 * The whole reply, with two spaces before error, that answersUnknownToInvalidRequests compares
	 * exactly; any change in the reply's spacing or line ends fails that test.
	 */
	static final String UNKNOWN = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<userinfo  error=\"UNKNOWN\" />\n";
	static ServiceRun s_run;

	@BeforeAll
	static void start() throws Exception {
		// ini returns the run, so the settings chain; they are written before startService so they
		// are in place when the service starts.
		s_run = new ServiceRun().ini("STUSERINFO_TRAFFIC_TRACE", 1).ini("USERINFO_STATISTICS_TRACE", 1).ini("USERINFO_STATISTICS_TIMEOUT", 1);
		// The community server comes first so the service can log in; endsWithoutCommunityServer
		// shows that the process exits when it can't.
		s_run.startCommunity().startService();
	}

	@AfterAll
	static void stop() throws Exception {
		s_run.close();
	}

	/** Operation 1: the user's values, Photo in Base64; an unknown user; a field no storage has. */
	@Test
	void answersDetailsOfUser() throws Exception {
		assertTrue(s_run.published(), "service 83 not published at login");
		// The expected Photo text is read from the LDIF the directory loads: the Base64 after the
		// first "jpegPhoto:: " up to that line's end. The check therefore follows whatever photo
		// the file holds.
		final String photo = s_run.read("people.ldif").split("jpegPhoto:: ")[1].split("\n")[0].trim();
		final String reply = s_run.ask("operation=1&userid=jsmith&field1=Name&field2=MailAddress&field3=Photo");
		assertTrue(reply.contains("<user id =\"jsmith\">"), reply);
		assertTrue(reply.contains("<field name=\"Name\" type=\"text/plain\">John Smith</field>"), reply);
		assertTrue(reply.contains("<field name=\"MailAddress\" type=\"text/plain\">jsmith@example.com</field>"), reply);
		assertTrue(reply.contains("<field name=\"Photo\" type=\"image/jpeg\">" + photo + "</field>"), reply);
		// An unknown user gets an error on its user element, not the whole-reply UNKNOWN.
		assertTrue(s_run.ask("operation=1&userid=nobody&field1=Name").contains("<user id =\"nobody\" error=\"UNKNOWN\" />"));
		// A field that no storage defines comes back with an empty type and the UNAVAILABLE error.
		assertTrue(s_run.ask("operation=1&userid=mjones&field1=Name&field2=Shoe").contains("<field name=\"Shoe\" type=\"\" error=\"UNAVAILABLE\"/>"));
	}

	/** Operations 2 and 3: a set's fields with types, a set's values. */
	@Test
	void answersSets() throws Exception {
		assertTrue(s_run.published());
		final String fields = s_run.ask("operation=2&setid=1");
		assertTrue(fields.contains("<field name=\"Telephone\" type=\"text/plain\" />") && fields.contains("<field name=\"Photo\" type=\"image/jpeg\" />"), fields);
		final String set2 = s_run.ask("operation=3&userid=mjones&setid=2");
		// Set 2's answer must hold both values and no Manager field.
		assertTrue(set2.contains(">Example Corp<") && set2.contains(">Shelbyville<") && !set2.contains("Manager"), set2);
	}

	/** Requests that can't be answered get the UNKNOWN error, and the channel is closed after it. */
	@Test
	void answersUnknownToInvalidRequests() throws Exception {
		assertTrue(s_run.published());
		// Each request lacks something needed: all parameters, the operation, the fields, the
		// userid, a numeric operation, a setid value, and for operation 3 the userid.
		for (final String request : new String[] {"", "userid=jsmith&field1=Name", "operation=1&userid=jsmith", "operation=1&field1=Name",
				"operation=one&userid=jsmith&field1=Name", "operation=2&setid=", "operation=3&setid=1"}) {
			assertEquals(UNKNOWN, s_run.ask(request), request);
		}
	}

	/** The debug channel reads and sets USERINFO_DEBUG_LEVEL, which takes effect; other service types are closed. */
	@Test
	void debugChannelSetsLevel() throws Exception {
		assertTrue(s_run.published());
		// debug(null) reads the level back as name plus number in parentheses; per these asserts
		// INFO is 3 and FINEST 7.
		assertEquals("USERINFO_DEBUG_LEVEL=INFO (3)", s_run.debug(null));
		// Only USERINFO_DEBUG_LEVEL can be set; any other name is answered with a text ending in
		// ": failed".
		assertTrue(s_run.debug("OTHER_FLAG=FINE").endsWith(": failed"));
		assertTrue(s_run.debug("USERINFO_DEBUG_LEVEL=FINEST").endsWith(": set"));
		assertEquals("USERINFO_DEBUG_LEVEL=FINEST (7)", s_run.debug(null));
		// A request made at FINEST, so that a FINEST line lands in the service trace.
		s_run.ask("operation=2&setid=2");
		assertTrue(s_run.trace("STUserInfoSA_0").contains(" FINEST "), "no FINEST line traced");
		// The numeric form is accepted too; it restores the start level for the tests that share
		// this service.
		assertTrue(s_run.debug("USERINFO_DEBUG_LEVEL=3").endsWith(": set"));
		// A channel opened with 99 in place of 83 is closed with this reason text.
		assertEquals("channel closed, reason -2147483634 (0x8000000e)",
				CommunityClient.request("127.0.0.1", s_run.community.getPort(), "STUserInfoSA", 99, 83, 1, "x"));
	}

	/** Statistics rows count the requests; traffic lines show them coming and going. */
	@Test
	void writesStatisticsAndTraffic() throws Exception {
		assertTrue(s_run.published());
		s_run.ask("operation=1&userid=pbrown&field1=Name");
		// Statistics rows are written on a timer, so the test polls up to WAIT. The pattern needs
		// the header and then a row whose bracketed time is followed by two counts of at least 1
		// and three of at least 0, such as "[t],1,1,0,0,0".
		assertTrue(ServiceRun.await(() -> {
			try {
				return s_run.trace("st_userInfo_statistics_SA_").matches("(?s)Time,requestsReceived,requesteHandled,.*\\n\\[[^\\n]+\\],[1-9]\\d*,[1-9]\\d*,\\d+,\\d+,\\d+\\n.*");
			} catch (Exception e) {
				return false;
			}
		}, ServiceRun.WAIT), s_run.trace("st_userInfo_statistics_SA_"));
		final String traffic = s_run.trace("STUserInfoSA_traffic_");
		// The request's IN line must name the client and carry the parameter string unchanged.
		assertTrue(traffic.contains("IN CLIENT [client/") && traffic.contains("paramStr[operation=1&userid=pbrown&field1=Name]"), traffic);
		assertTrue(traffic.contains("OUT CLIENT [client/"), traffic);
	}

	/** The process ends when the community server can't be reached. */
	@Test
	void endsWithoutCommunityServer() throws Exception {
		final int closedPort;
		// Binding port 0 on loopback and closing the socket at once gives a port number that has
		// no listener afterwards.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		try (ServiceRun other = new ServiceRun()) {
			// Only the port setting is changed, and no community server is started.
			other.ini("COMMUNITY_SERVER_PORT", closedPort).startService();
			// waitFor gives false if the process is still running after WAIT. The service must end
			// by itself, with a nonzero exit code.
			assertTrue(other.service.waitFor(ServiceRun.WAIT, TimeUnit.MILLISECONDS));
			assertNotEquals(0, other.service.exitValue());
		}
	}
}
