/*
 * Writes notes.ini, two address book files and UserInfoConfig.xml into the run's directory and
 * starts the community server. It then calls STUserInfoSA.main in this JVM with that directory, so
 * the service's instance is reachable for terminate. Tests run by Order: the first checks answers
 * and the second terminates the service, so the second must stay last. threads reads the service
 * trace to tell which worker threads made and ended Notes sessions, and stop then stops the
 * application and closes the run.
 */
package com.ibm.sametime.userinfo.userinfobb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.sametime.userinfo.ServiceRun;
import com.ibm.sametime.userinfo.sa.STUserInfoSA;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * UserInfoNotesBB over two address books (notes.ini NAMES) of the Domino stand-in, and the end of
 * the service: STUserInfoSA started as main starts it, in this JVM so that terminate can be called.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UserInfoNotesBBTest {

	/**
	 * Image payloads that the answers must give back verbatim as Base64.
	 */
	static final String GIF = "R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7";
	static final String JPG = Base64.getEncoder().encodeToString(new byte[] {-1, -40, 'b', 'o', 'b', -1, -39});
	static ServiceRun s_run;

	static void write(final ServiceRun run, final String name, final String... lines) throws Exception {
		// Each argument becomes one line of the file.
		Files.write(run.file(name), List.of(lines));
	}

	@BeforeAll
	static void start() throws Exception {
		// Three working threads, so parallel requests can reach different workers.
		s_run = new ServiceRun().ini("USERINFO_WORKING_THREADS", 3);
		// NAMES lists both address books, which are searched for the user.
		write(s_run, "notes.ini", "[Notes]", "NAMES=names,acme.nsf");
		// Two Phone lines make a multi-value field and MiddleInitial is left empty; the photo is
		// an embedded picture.
		write(s_run, "names.nsf", "view $Users FullName ShortName InternetAddress", "document", "text FullName CN=Ann Lee/O=Acme",
				"text FirstName Ann", "text MiddleInitial", "text LastName Lee", "text Phone 555 0101", "text Phone 555 0102", "picture Photo gif " + GIF);
		// One document is keyed by InternetAddress and has two attachments, of which only Photo is
		// asked. The other is keyed by ShortName and has an 1100-byte photo.
		write(s_run, "acme.nsf", "view $Users FullName ShortName InternetAddress", "document", "text InternetAddress bob@acme.com", "text FirstName Bob",
				"attachment Resume cv.txt " + Base64.getEncoder().encodeToString("my cv".getBytes()), "attachment Photo bob.portrait.jpg " + JPG,
				"document", "text ShortName carl", "text FirstName Carl", "attachment Photo carl.jpg " + Base64.getEncoder().encodeToString(new byte[1100]));
		// Name joins three fields with a space, and the empty middle field adds no extra space in
		// the answer. Per answersFromAddressBooks, MaxSize="1" turns the 1100-byte photo into
		// UNAVAILABLE while the smaller ones are returned.
		write(s_run, "UserInfoConfig.xml", """
				<UserInfo><ReadStConfigUpdates value="false"/>
				<BlackBoxConfiguration><BlackBox type="NOTES" name="com.ibm.sametime.userinfo.userinfobb.UserInfoNotesBB" MaxInstances="2"/></BlackBoxConfiguration>
				<ParamsSets><Set SetId="1" params="Name,Phone,Photo"/></ParamsSets>
				<Resources><Storage type="NOTES"><Document MaxSize="1"/><Details>
					<Detail Id="Name" FieldName="FirstName,MiddleInitial,LastName" Type="text/plain" DisplaySeparator=" "/>
					<Detail Id="Phone" FieldName="Phone" Type="text/plain"/>
					<Detail Id="Photo" FieldName="Photo" Type="image/jpeg"/>
				</Details></Storage></Resources></UserInfo>""");
		s_run.startCommunity();
		STUserInfoSA.main(new String[] {s_run.dir.toString()});
		assertTrue(s_run.published());
	}

	@AfterAll
	static void stop() throws Exception {
		STUserInfoSA.getInstance().stopApplication();
		s_run.close();
	}

	/** Text, multi-value, concatenated details; embedded and attached photos; MaxSize; LDAP-form id; unknown user. */
	@Test
	@Order(1)
	void answersFromAddressBooks() throws Exception {
		// A user id in LDAP form, with commas, matches the slash-form FullName in the first book.
		final String ann = s_run.ask("operation=1&userid=CN=Ann Lee,O=Acme&field1=Name&field2=Phone&field3=Photo");
		assertTrue(ann.contains("<field name=\"Name\" type=\"text/plain\">Ann Lee</field>"), ann);
		// The two Phone values are joined by a newline.
		assertTrue(ann.contains("<field name=\"Phone\" type=\"text/plain\">555 0101\n555 0102</field>"), ann);
		// The embedded picture is reported as image/gif, not the configured image/jpeg.
		assertTrue(ann.contains("<field name=\"Photo\" type=\"image/gif\">" + GIF + "</field>"), ann);
		final String bob = s_run.ask("operation=3&userid=bob@acme.com&setid=1");
		assertTrue(bob.contains(">Bob</field>") && bob.contains("<field name=\"Photo\" type=\"image/jpeg\">" + JPG + "</field>"), bob);
		// The photo over MaxSize is UNAVAILABLE with an empty type, while Name is still answered.
		final String carl = s_run.ask("operation=1&userid=carl&field1=Name&field2=Photo");
		assertTrue(carl.contains(">Carl</field>") && carl.contains("<field name=\"Photo\" type=\"\" error=\"UNAVAILABLE\"/>"), carl);
		assertTrue(s_run.ask("operation=1&userid=nobody&field1=Name").contains("<user id =\"nobody\" error=\"UNKNOWN\" />"));
	}

	/** terminate ends each worker's Notes session, in reverse order of creation, and returns. */
	@Test
	@Order(2)
	void terminateEndsSessionsInReverseOrder() throws Exception {
		final ExecutorService clients = Executors.newFixedThreadPool(6);
		final List<Callable<String>> burst = Collections.nCopies(6, () -> s_run.ask("operation=1&userid=carl&field1=Name"));
		// Bursts of six parallel requests, at most 20 of them, until the trace shows sessions made
		// on at least two workers.
		for (int i = 0; i < 20 && threads("creating new session").size() < 2; i++) {
			clients.invokeAll(burst);
		}
		clients.shutdown();
		final List<String> created = threads("creating new session");
		assertTrue(created.size() >= 2, "one worker served every request");
		// terminate must return within 20 seconds; the preemptive form runs it on another thread
		// and abandons it past the limit.
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> STUserInfoSA.getInstance().terminate());
		// The thread numbers of the session ends must be the creation numbers reversed, for
		// example created 1, 2, 3 and ended 3, 2, 1.
		Collections.reverse(created);
		assertEquals(created, threads("TerminateSession"));
	}

	/** The thread numbers of the trace lines holding the text, in order. */
	static List<String> threads(final String text) throws Exception {
		final List<String> ids = new ArrayList<String>();
		// Without DOTALL, .* stays on one line, so the text and "thread ind =  " must share a
		// line. From "creating new session ... thread ind =  2" the number 2 is taken.
		final Matcher m = Pattern.compile(text + ".*thread ind =  (\\d+)").matcher(s_run.trace("STUserInfoSA_0"));
		while (m.find()) {
			ids.add(m.group(1));
		}
		return ids;
	}
}
