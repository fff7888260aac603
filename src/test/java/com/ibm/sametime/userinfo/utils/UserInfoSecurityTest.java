/*
 * Builds key stores in the run directory and starts a second in-memory directory, with ldap and
 * ldaps listeners, from people.ldif. It adds a reader entry and edits UserInfoConfig.xml so the
 * service binds as that reader over SSL. After the first start the test checks that a lookup works
 * and that the saved config holds the credentials only in encoded form. It then kills the service,
 * waits until it is unpublished, starts it again and looks up another user, which needs the
 * encoded credentials to be read back.
 */
package com.ibm.sametime.userinfo.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.sametime.userinfo.ServiceRun;
import com.ibm.sametime.userinfo.userinfobb.UserInfoLdapBBTest;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.util.Base64;

import ldapserver.LdapServer;

import org.junit.jupiter.api.Test;

/**
 * The standalone process rewrites plain LDAP credentials of UserInfoConfig.xml as UserEncodedAuth,
 * binds with them, and decodes them on its next start. The directory takes searches only after a bind,
 * over LDAPS trusted through sametime.ini's STLDAP_TLS_ trust store.
 */
class UserInfoSecurityTest {

	static final String READER = "uid=reader,ou=People,dc=example,dc=com";

	@Test
	void processEncodesCredentialsAndDecodesThemOnNextStart() throws Exception {
		try (ServiceRun run = new ServiceRun()) {
			UserInfoLdapBBTest.makeKeyStores(run.dir);
			final InMemoryDirectoryServer secured = LdapServer.start(0, run.file("people.ldif").toString(), 0, run.file("server.jks").toString(),
					"changeit", true);
			try {
				// The password itself contains a colon, so the encoded text dn:pass:word has
				// several colons; the second start still binds, so decoding keeps the password
				// whole.
				secured.add("dn: " + READER, "objectClass: inetOrgPerson", "uid: reader", "cn: Reader", "sn: Reader", "userPassword: pass:word");
				// The replaced text must match the default config exactly, the port of run's own
				// directory followed by BindType Simple, so the search moves to the secured
				// server's ldap port and gains credentials.
				run.edit("UserInfoConfig.xml", "Port=\"" + run.ldap.getListenPort() + "\" BindType=\"Simple\"",
						"Port=\"" + secured.getListenPort("ldap") + "\" BindType=\"Simple\" UserName=\"" + READER + "\" Password=\"pass:word\"");
				run.edit("UserInfoConfig.xml", "SslEnabled=\"false\" SslPort=\"1636\"", "SslEnabled=\"true\" SslPort=\"" + secured.getListenPort("ldaps") + "\"");
				run.ini("STLDAP_TLS_TRUST_STORE_FILE", run.file("trust.jks")).ini("STLDAP_TLS_TRUST_STORE_PASSWORD", "changeit");
				run.startCommunity().startService();
				assertTrue(run.published());
				assertTrue(run.ask("operation=1&userid=jsmith&field1=Name").contains(">John Smith</field>"), run.read("sa.out"));
				final String xml = run.read("UserInfoConfig.xml");
				// The expected value is Base64 of READER, a colon and the password, with UserName
				// and Password emptied; getBytes uses the platform charset, and for these ASCII
				// characters that gives the same bytes.
				assertTrue(xml.contains("UserName=\"\" Password=\"\" UserEncodedAuth=\""
						+ Base64.getEncoder().encodeToString((READER + ":pass:word").getBytes()) + "\""), xml);
				assertFalse(xml.contains("pass:word"), xml);

				// destroyForcibly kills the child without a clean stop, so the test waits up to
				// ServiceRun.WAIT until community.isPublished(83) is false; published() after the
				// restart then reflects the new process.
				run.service.destroyForcibly().waitFor();
				assertTrue(ServiceRun.await(() -> !run.community.isPublished(83), ServiceRun.WAIT));
				run.startService();
				assertTrue(run.published());
				assertTrue(run.ask("operation=1&userid=mjones&field1=Name").contains(">Mary Jones</field>"), run.read("sa.out"));
			} finally {
				secured.shutDown(true);
			}
		}
	}
}
