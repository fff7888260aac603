/*
 * Starts STUserInfoSA with ReadStConfigUpdates switched on and feeds it community settings by
 * writing lines into the copied communityserver.conf, then checks the replies to requests on
 * service 83. Writing the file replaces the shipped settings, while appending adds to them. Each
 * test builds its own ServiceRun, so ports, files and processes never carry over between tests.
 */
package com.ibm.sametime.userinfo.sa;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.sametime.userinfo.ServiceRun;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * With ReadStConfigUpdates true, STUserInfoSA takes its settings from the community
 * configuration that the community server stand-in serves from its configuration file.
 */
class ConfigSaDataTest {

	/**
	 * Line prefix for one UserInfoService attribute: the type, the object path and the name, with
	 * key=value appended after it.
	 */
	static final String SERVICE = "string \\SametimeCommunity\\UserInfoService UserInfo ";
	static final String DIRECTORY = "\\SametimeCommunity\\Cluster\\LDAP\\DirectorySettings ";

	/**
	 * The edit fails if the shipped XML does not have the flag set to false.
	 */
	static ServiceRun prepare() throws Exception {
		return new ServiceRun().edit("UserInfoConfig.xml", "<ReadStConfigUpdates value=\"false\"/>", "<ReadStConfigUpdates value=\"true\"/>");
	}

	/** The DirectorySettings lines of one LDAP host. */
	static String host(final String object, final String hostName, final int port, final int order) {
		// Seven lines under DirectorySettings and the object name: HostName, an integer Port,
		// SearchOrder, the search filter, resolve base and scope, and a boolean SSLEnabled.
		final String s = "string " + DIRECTORY + object + " ";
		return s + "HostName=" + hostName + "\ninteger " + DIRECTORY + object + " Port=" + port + "\n" + s + "SearchOrder=" + order + "\n" + s
				+ "UserDnSearchFilter=(&(objectclass=person)(uid=%s))\n" + s + "PersonResolveBase=dc=example,dc=com\n" + s
				+ "PersonResolveScope=recursive\nboolean " + DIRECTORY + object + " SSLEnabled=false\n";
	}

	/** UserInfoService attributes rename the attribute behind a detail, add a missing detail and replace set 1. */
	@Test
	void serviceAttributesRenameDetailsAndReplaceSet1() throws Exception {
		try (ServiceRun run = prepare()) {
			// With the Location detail gone from the XML, the bcAddress line is what makes Address
			// resolve, from attribute l.
			run.edit("UserInfoConfig.xml", "<Detail Id=\"Location\" FieldName=\"l\" Type=\"text/plain\"/>", "");
			Files.writeString(run.file("communityserver.conf"), SERVICE + "bcAddress=l\n", StandardOpenOption.APPEND);
			run.startCommunity().startService();
			assertTrue(run.published());
			final String reply = run.ask("operation=1&userid=mjones&field1=Name&field2=Title");
			assertTrue(reply.contains(">Mary J.<") && reply.contains(">Manager<"), reply);
			assertTrue(run.ask("operation=1&userid=mjones&field1=Address").contains(">Shelbyville<"));
			final String set1 = run.ask("operation=2&setid=1");
			// Set 1 is expected to hold Name, MailAddress and Title, but no Photo.
			assertTrue(set1.contains("\"Name\"") && set1.contains("\"MailAddress\"") && set1.contains("\"Title\"") && !set1.contains("Photo"), set1);
		}
	}

	/** DirectorySettings of two hosts replace the XML's host and are tried in SearchOrder. */
	@Test
	void directorySettingsReplaceHostsInSearchOrder() throws Exception {
		try (ServiceRun run = prepare()) {
			final InMemoryDirectoryServer other = ServiceRun.startLdap(run.file("people.ldif"));
			try {
				// The second server differs from the first: mjones has another cn, and pbrown is
				// missing.
				other.modify("uid=mjones,ou=People,dc=example,dc=com", new Modification(ModificationType.REPLACE, "cn", "Mary Other"));
				other.delete("uid=pbrown,ou=People,dc=example,dc=com");
				// Writing rather than appending drops the shipped host. Host first has SearchOrder
				// 1 and points at the modified server; host second has SearchOrder 2 and points at
				// the unmodified one.
				Files.writeString(run.file("communityserver.conf"), SERVICE + "bcTitle=title\n" + host("second", "127.0.0.1", run.ldap.getListenPort(), 2)
						+ host("first", "localhost", other.getListenPort(), 1));
				run.startCommunity().startService();
				assertTrue(run.published());
				// mjones is found on the SearchOrder 1 host; pbrown, missing there, comes from the
				// SearchOrder 2 host.
				assertTrue(run.ask("operation=1&userid=mjones&field1=Name").contains(">Mary Other<"));
				assertTrue(run.ask("operation=1&userid=pbrown&field1=Name").contains(">Pat Brown<"));
			} finally {
				other.shutDown(true);
			}
		}
	}

	/** Publishing waits for both kinds of settings; changes after it are ignored. */
	@Test
	void publishesAfterBothKindsThenIgnoresChanges() throws Exception {
		try (ServiceRun run = prepare()) {
			// With service attributes but no host, the service must not publish within 3 s.
			Files.writeString(run.file("communityserver.conf"), SERVICE + "bcName=displayName\n");
			run.startCommunity().startService();
			assertFalse(ServiceRun.await(() -> run.community.isPublished(83), 3000));
			// Appending a host completes both kinds of settings, and publishing follows.
			Files.writeString(run.file("communityserver.conf"), host("ldap1", "127.0.0.1", run.ldap.getListenPort(), 1), StandardOpenOption.APPEND);
			assertTrue(run.published());
			assertTrue(run.ask("operation=1&userid=mjones&field1=Name").contains(">Mary J.<"));
			run.edit("communityserver.conf", "bcName=displayName", "bcName=cn");
			// The 1.5 s pause gives the changed file time to be served, yet the reply must still
			// come from displayName.
			Thread.sleep(1500);
			assertTrue(run.ask("operation=1&userid=mjones&field1=Name").contains(">Mary J.<"));
		}
	}

	/** An empty HostName, or a search filter that is not a filter, stops the service before it publishes. */
	@Test
	void badDirectorySettingStopsService() throws Exception {
		// Each pair replaces text in the shipped communityserver.conf: one gives an empty host
		// name, the other a filter with one closing parenthesis fewer.
		for (final String[] bad : new String[][] {{"HostName=127.0.0.1", "HostName="}, {"uid=%s))", "uid=%s)"}}) {
			try (ServiceRun run = prepare()) {
				run.edit("communityserver.conf", bad[0], bad[1]).startCommunity().startService();
				// The service must exit on its own within 20 s, without publishing, and say why in
				// its trace.
				assertTrue(run.service.waitFor(ServiceRun.WAIT, TimeUnit.MILLISECONDS), bad[1]);
				assertFalse(run.community.isPublished(83));
				assertTrue(run.trace("Sametime_").contains("UserInfo service will be stopped due to a wrong configuration"), bad[1]);
			}
		}
	}
}
