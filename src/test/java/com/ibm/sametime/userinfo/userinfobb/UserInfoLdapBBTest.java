/*
 * Writes one LDIF into a temporary directory, starts three directory servers from it, and makes
 * that directory the work directory. Each test then calls configure, which writes
 * UserInfoConfig.xml with the chosen StorageDetails, re-reads it with ConfigData.init and starts a
 * new UserInfoMgr. The test then asks through ask, as a request would reach the manager. s_mgr is
 * shared: configure terminates the previous manager before making the next, and stopServers
 * terminates the last. The hosts differ in what they hold, whether they need a bind and whether
 * they offer LDAPS.
 */
package com.ibm.sametime.userinfo.userinfobb;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.sametime.stjavautils.utils.GlobalSettings;
import com.ibm.sametime.userinfo.userinfomgr.UserInfoMgr;
import com.ibm.sametime.userinfo.utils.ConfigData;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;

import ldapserver.LdapServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Lookups of UserInfoLdapBB against UnboundID's in-memory directory server, asked through
 * UserInfoMgr as a request reaches it.
 */
public class UserInfoLdapBBTest {

	/**
	 * Raw photo bytes; the LDIF stores their Base64 as jpegPhoto, and the Photo answer must give
	 * the same Base64 back.
	 */
	static final byte[] PHOTO = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
	static final String PEOPLE = "ou=people,dc=example,dc=com";
	/**
	 * The Java escapes leave "cn=Odd\\One" in the LDIF, an escaped backslash, so that entry's cn
	 * is Odd\One. Its uid is o(d)d*\, holding every filter-special character, and the last entry
	 * holds a password for the binds.
	 */
	static final String LDIF = "dn: dc=example,dc=com\nobjectClass: domain\ndc: example\n\n"
			+ "dn: " + PEOPLE + "\nobjectClass: organizationalUnit\nou: people\n\n"
			+ "dn: uid=ann," + PEOPLE + "\nobjectClass: inetOrgPerson\nuid: ann\ncn: Ann Smith\ngivenName: Ann\nsn: Smith\n"
			+ "mail: ann@example.com\njpegPhoto:: " + Base64.getEncoder().encodeToString(PHOTO) + "\n\n"
			+ "dn: cn=Odd\\\\One," + PEOPLE + "\nobjectClass: inetOrgPerson\nuid: o(d)d*\\\ncn: Odd\\One\nsn: One\n\n"
			+ "dn: uid=admin," + PEOPLE + "\nobjectClass: inetOrgPerson\nuid: admin\ncn: Admin\nsn: Admin\nuserPassword: secret\n";
	static final String ADMIN = "uid=admin," + PEOPLE;

	@TempDir
	static Path s_dir;
	/** Anonymous searches allowed. */
	static InMemoryDirectoryServer s_open;
	/** A second directory on a fixed port (it is stopped and restarted), holding one more user. */
	static InMemoryDirectoryServer s_other;
	/** Searches only after a bind; LDAPS listener beside the plain one. */
	static InMemoryDirectoryServer s_secured;
	/**
	 * Kept because s_other is stopped and started again on this same port.
	 */
	static int s_otherPort;
	static UserInfoMgr s_mgr;

	@BeforeAll
	static void startServers() throws Exception {
		// The LDIF has to exist before the servers load it.
		final String ldif = write("people.ldif", LDIF).toString();
		makeKeyStores(s_dir);
		s_open = LdapServer.start(0, ldif, 0, null, null, false);
		// A free port is chosen once and kept, so s_other can listen there again after a restart.
		try (ServerSocket free = new ServerSocket(0)) {
			s_otherPort = free.getLocalPort();
		}
		s_other = LdapServer.start(s_otherPort, ldif, 0, null, null, false);
		// Added only to s_other, so a hit for this user proves the second host was searched.
		s_other.add("dn: uid=carl," + PEOPLE, "objectClass: inetOrgPerson", "uid: carl", "cn: Carl Other", "sn: Other", "mail: carl@example.com");
		// Uses server.jks, which makeKeyStores has just written.
		s_secured = LdapServer.start(0, ldif, 0, s_dir.resolve("server.jks").toString(), "changeit", true);
		// The work directory must be set before ConfigData.init, which reads UserInfoConfig.xml
		// from there.
		GlobalSettings.getInstance().setWorkDir(s_dir.toString());
		write("sametime.ini", "[Config]\n");
	}

	@AfterAll
	static void stopServers() {
		s_mgr.terminate();
		s_open.shutDown(true);
		s_other.shutDown(true);
		s_secured.shutDown(true);
	}

	/**
	 * Makes server.jks (a self-signed key for 127.0.0.1) with the JDK's keytool, and trust.jks
	 * holding its certificate; both with the password "changeit".
	 */
	public static void makeKeyStores(final Path dir) throws Exception {
		final Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
				"-keystore", dir.resolve("server.jks").toString(), "-storetype", "JKS", "-storepass", "changeit", "-keypass", "changeit",
				"-alias", "ldap", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-validity", "2")
				.inheritIO().start();
		assertTrue(keytool.waitFor() == 0, "keytool failed");
		final KeyStore server = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(dir.resolve("server.jks").toFile())) {
			server.load(in, "changeit".toCharArray());
		}
		final KeyStore trust = KeyStore.getInstance("JKS");
		// Loading with null makes an empty store.
		trust.load(null, null);
		// Only the certificate, without the private key, goes into the store the client trusts.
		trust.setCertificateEntry("ldap", server.getCertificate("ldap"));
		try (FileOutputStream out = new FileOutputStream(dir.resolve("trust.jks").toFile())) {
			trust.store(out, "changeit".toCharArray());
		}
	}

	static Path write(final String name, final String text) throws Exception {
		return Files.writeString(s_dir.resolve(name), text);
	}

	/** A StorageDetails element; the search filter matches the mail address. */
	static String host(final String name, final int port, final String more) {
		return "<StorageDetails HostName=\"" + name + "\" Port=\"" + port + "\" BaseDN=\"" + PEOPLE
				+ "\" SearchFilter=\"(&amp;(objectclass=inetOrgPerson)(mail=%s))\" Scope=\"2\" " + more
				+ (more.contains("SslEnabled") ? "" : " SslEnabled=\"false\"") + "/>\n";
	}

	/** Writes UserInfoConfig.xml with these hosts in one LDAP storage, and starts a new manager on it. */
	static void configure(final String hosts) throws Exception {
		// Name maps to cn, and FullName joins sn and givenName with ", ", giving "Smith, Ann".
		// With the ";" form, GivenSn comes back as the values in field order joined by a space.
		write("UserInfoConfig.xml", "<UserInfo>\n<ReadStConfigUpdates value=\"false\"/>\n"
				+ "<BlackBox type=\"LDAP\" name=\"com.ibm.sametime.userinfo.userinfobb.UserInfoLdapBB\" MaxInstances=\"1\"/>\n"
				+ "<Storage type=\"LDAP\">\n" + hosts
				+ "<Detail Id=\"Name\" FieldName=\"cn\" Type=\"text/plain\"/>\n"
				+ "<Detail Id=\"FullName\" FieldName=\"sn,givenName\" Type=\"text/plain\" DisplaySeparator=\", \"/>\n"
				+ "<Detail Id=\"GivenSn\" FieldName=\"givenName;sn\" Type=\"text/plain\"/>\n"
				+ "<Detail Id=\"Photo\" FieldName=\"jpegPhoto\" Type=\"image/jpeg\"/>\n</Storage>\n</UserInfo>\n");
		// The old manager is terminated first; then the file is re-read and the new manager is
		// initialised on it, in that order.
		if (s_mgr != null) {
			s_mgr.terminate();
		}
		ConfigData.init();
		s_mgr = UserInfoMgr.getInstance();
		s_mgr.init();
	}

	static int port(final InMemoryDirectoryServer server) {
		// The plain listener's port; the LDAPS port is read by name in
		// sslBindTrustingKeyStoreOfSslProperties.
		return server.getListenPort("ldap");
	}

	static String ask(final String uid, final String... fields) {
		return s_mgr.getDetailsForUser(uid, fields);
	}

	static void assertHas(final String xml, final String part) {
		assertTrue(xml.contains(part), xml);
	}

	@Test
	void userIdAsDnInLdapAndNotesForm() throws Exception {
		configure(host("127.0.0.1", port(s_open), ""));
		// The same entry is found from its DN in LDAP form and in slash form. A DN holding an
		// escaped backslash also resolves.
		assertHas(ask("uid=ann," + PEOPLE, "Name"), ">Ann Smith</field>");
		assertHas(ask("uid=ann/ou=people/dc=example/dc=com", "Name"), ">Ann Smith</field>");
		assertHas(ask("cn=Odd\\\\One," + PEOPLE, "Name"), ">Odd\\One</field>");
	}

	@Test
	void userIdMatchedBySearchFilterTemplate() throws Exception {
		configure(host("127.0.0.1", port(s_open), ""));
		// The mail address fills the filter template; "*" must not act as a wildcard and gives
		// UNKNOWN.
		assertHas(ask("ann@example.com", "Name"), ">Ann Smith</field>");
		assertHas(ask("*", "Name"), "error=\"UNKNOWN\"");
	}

	@Test
	void userIdAttributeWithFilterCharactersEscaped() throws Exception {
		configure(host("127.0.0.1", port(s_open), "UserIdAttribute=\"uid\" PersonObjectClass=\"inetOrgPerson\""));
		// With UserIdAttribute and PersonObjectClass, the id is matched against uid with its
		// special characters escaped, so the odd uid is found literally and "*" finds nothing.
		assertHas(ask("o(d)d*\\", "Name"), ">Odd\\One</field>");
		assertHas(ask("*", "Name"), "error=\"UNKNOWN\"");
	}

	@Test
	void concatenatedDetailAndBinaryPhoto() throws Exception {
		configure(host("127.0.0.1", port(s_open), ""));
		final String xml = ask("ann@example.com", "FullName", "Photo");
		// Concatenation uses DisplaySeparator, and the photo comes back as Base64 under the
		// configured type.
		assertHas(xml, "type=\"text/plain\">Smith, Ann</field>");
		assertHas(xml, "type=\"image/jpeg\">" + Base64.getEncoder().encodeToString(PHOTO) + "</field>");
		assertHas(ask("ann@example.com", "GivenSn"), "name=\"GivenSn\" type=\"text/plain\">Ann Smith</field>");
	}

	@Test
	void userMissingOnFirstHostIsFoundOnSecond() throws Exception {
		// The first host has no such user, so the lookup goes on to the second; in the second
		// configure the first host is given a Kerberos bind type, and the answer must still come
		// from the second.
		configure(host("localhost", port(s_open), "") + host("127.0.0.1", port(s_other), ""));
		assertHas(ask("carl@example.com", "Name"), ">Carl Other</field>");
		configure(host("localhost", port(s_open), "BindType=\"Kerberos\"") + host("127.0.0.1", port(s_other), ""));
		assertHas(ask("carl@example.com", "Name"), ">Carl Other</field>");
	}

	@Test
	void hostDownAtStartIsRetriedAndRestartedServerReconnects() throws Exception {
		// The first host is down when the manager starts, so the first ask finds nothing. After
		// startListening the next ask reaches it without a new configure, and again after a
		// restart.
		s_other.shutDown(true);
		configure(host("127.0.0.1", s_otherPort, "") + host("localhost", port(s_open), ""));
		assertHas(ask("carl@example.com", "Name"), "error=\"UNKNOWN\"");
		s_other.startListening();
		assertHas(ask("carl@example.com", "Name"), ">Carl Other</field>");
		s_other.shutDown(true);
		s_other.startListening();
		assertHas(ask("carl@example.com", "Name"), ">Carl Other</field>");
	}

	@Test
	void simpleBindAsConfiguredUser() throws Exception {
		// A simple bind with the full DN is needed, because this server refuses anonymous
		// searches.
		configure(host("127.0.0.1", port(s_secured), "UserName=\"" + ADMIN + "\" Password=\"secret\""));
		assertHas(ask("ann@example.com", "Name"), ">Ann Smith</field>");
	}

	@Test
	void saslDigestMd5BindCheckedByServer() throws Exception {
		// A SASL DIGEST-MD5 bind with the short name; the wrong password must give UNKNOWN, which
		// shows the server checks it.
		configure(host("127.0.0.1", port(s_secured), "BindType=\"SaslDigestMD5\" UserName=\"admin\" Password=\"secret\""));
		assertHas(ask("ann@example.com", "Name"), ">Ann Smith</field>");
		configure(host("127.0.0.1", port(s_secured), "BindType=\"SaslDigestMD5\" UserName=\"admin\" Password=\"wrong\""));
		assertHas(ask("ann@example.com", "Name"), "error=\"UNKNOWN\"");
	}

	@Test
	void sslBindTrustingKeyStoreOfSslProperties() throws Exception {
		// SslPort is the LDAPS listener's port, and SslProperties names trust.jks, which holds
		// only the server's certificate.
		configure(host("127.0.0.1", port(s_secured), "SslEnabled=\"true\" SslPort=\"" + s_secured.getListenPort("ldaps") + "\" UserName=\"" + ADMIN
				+ "\" Password=\"secret\"") + "<SslProperties KeyStorePath=\"" + s_dir.resolve("trust.jks") + "\" KeyStorePassword=\"changeit\"/>\n");
		assertHas(ask("ann@example.com", "Name"), ">Ann Smith</field>");
	}

	@Test
	void unconfiguredDetailIsUnknown() throws Exception {
		configure(host("127.0.0.1", port(s_open), ""));
		// When the only detail asked is not configured, the user element gets UNKNOWN.
		assertHas(ask("ann@example.com", "Nope"), "<user id =\"ann@example.com\" error=\"UNKNOWN\" />");
	}

	@Test
	void terminateAfterInitFoundNoLdapStorage() throws Exception {
		// A configuration with no storage; the black box is made and started directly, not through
		// a manager, and terminate must not throw afterwards.
		write("UserInfoConfig.xml", "<UserInfo/>\n");
		ConfigData.init();
		final UserInfoLdapBB bb = new UserInfoLdapBB();
		bb.init();
		assertDoesNotThrow(bb::terminate);
	}

	@Test
	void refusedBindFailsThatHostOnly() throws Exception {
		// The refused host alone gives UNKNOWN; with a second host that binds correctly, the user
		// is found there.
		final String wrong = host("127.0.0.1", port(s_secured), "UserName=\"" + ADMIN + "\" Password=\"wrong\"");
		configure(wrong);
		assertHas(ask("ann@example.com", "Name"), "error=\"UNKNOWN\"");
		configure(wrong + host("localhost", port(s_secured), "UserName=\"" + ADMIN + "\" Password=\"secret\""));
		assertHas(ask("ann@example.com", "Name"), ">Ann Smith</field>");
	}
}
