/*
 * start builds a ServiceRun and edits its default UserInfoConfig.xml in three places. It puts the
 * extra text before BlackBoxConfiguration, appends a NOTES black box after the existing ones, and
 * adds a NOTES storage that maps Title to JobTitle and Room to Room. Beforehand it writes
 * names.nsf with two people. The two tests then query jsmith and mjones and check which black box
 * supplied each field, with and without searching Notes by the id.
 */
package com.ibm.sametime.userinfo.userinfomgr;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.sametime.userinfo.ServiceRun;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The shipped LDAP black box first and a Notes one (Domino stand-in) second, merged by UserInfoMgr
 * through the common field MailAddress; STUserInfoSA started as main starts it (child JVM).
 */
class UserInfoMgrMergeTest {

	/**
	 * JSMITH asks for Name, Title and Room but not MailAddress, so the merge field must stay out
	 * of the answer.
	 */
	static final String JSMITH = "operation=1&userid=jsmith&field1=Name&field2=Title&field3=Room";
	static final String MJONES = "operation=1&userid=mjones&field1=Title&field2=Room";

	static ServiceRun start(final String extra) throws Exception {
		final ServiceRun run = new ServiceRun();
		// The Notes record for jsmith has the FullName John Smith/Example, not jsmith, so it can
		// be reached only through its InternetAddress. mjones matches by FullName, but its
		// InternetAddress differs from the one LDAP holds for mjones.
		Files.write(run.file("names.nsf"), List.of("view $Users FullName InternetAddress", "document", "text FullName John Smith/Example",
				"text InternetAddress jsmith@example.com", "text JobTitle Chief Engineer", "text Room 4-101",
				"document", "text FullName mjones", "text InternetAddress mary@other.example", "text Room 9-9"));
		// An empty extra leaves the file as it was; <SearchOnlyByCommonField/> lands just ahead of
		// BlackBoxConfiguration.
		run.edit("UserInfoConfig.xml", "<BlackBoxConfiguration>", extra + "<BlackBoxConfiguration>");
		run.edit("UserInfoConfig.xml", "</BlackBoxConfiguration>",
				"<BlackBox type=\"NOTES\" name=\"com.ibm.sametime.userinfo.userinfobb.UserInfoNotesBB\"/></BlackBoxConfiguration>");
		run.edit("UserInfoConfig.xml", "</Resources>", "<Storage type=\"NOTES\"><Details><Detail Id=\"Title\" FieldName=\"JobTitle\" Type=\"text/plain\"/>"
				+ "<Detail Id=\"Room\" FieldName=\"Room\" Type=\"text/plain\"/></Details></Storage></Resources>");
		run.startCommunity().startService();
		assertTrue(run.published());
		return run;
	}

	/** Found in Notes by the id, else by LDAP's MailAddress; LDAP's value wins; the common field only when asked. */
	@Test
	void mergesByIdOrCommonField() throws Exception {
		try (ServiceRun run = start("")) {
			final String jsmith = run.ask(JSMITH);
			// Engineer is LDAP's Title and wins over Notes' Chief Engineer, while 4-101 exists
			// only in Notes, found through the mail address.
			assertTrue(jsmith.contains(">John Smith<") && jsmith.contains(">Engineer<") && jsmith.contains(">4-101<"), jsmith);
			assertFalse(jsmith.contains("MailAddress") || jsmith.contains("Chief"), jsmith);
			// MailAddress is asked for explicitly here, so it is returned; Manager is LDAP's title
			// and 9-9 is the Notes room found by the id mjones.
			final String mjones = run.ask(MJONES + "&field3=MailAddress");
			assertTrue(mjones.contains(">Manager<") && mjones.contains(">9-9<") && mjones.contains(">mjones@example.com<"), mjones);
		}
	}

	/** With SearchOnlyByCommonField the Notes box is asked by LDAP's MailAddress alone. */
	@Test
	void searchesOnlyByCommonField() throws Exception {
		try (ServiceRun run = start("<SearchOnlyByCommonField/>")) {
			assertTrue(run.ask(JSMITH).contains(">4-101<"));
			final String mjones = run.ask(MJONES);
			// With no lookup by id, mjones's LDAP mail address matches nothing in Notes, so Room
			// reports UNAVAILABLE with an empty type while LDAP's Title stays.
			assertTrue(mjones.contains(">Manager<") && mjones.contains("<field name=\"Room\" type=\"\" error=\"UNAVAILABLE\"/>"), mjones);
		}
	}
}
