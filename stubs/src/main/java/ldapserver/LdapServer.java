/*
 * Stands in for a deployment's directory server: starts UnboundID's in-memory directory server (the
 * real LDAP server of runs and tests) on this machine's loopback, loaded from an LDIF file, with DIGEST-MD5
 * binds checked by DigestMd5BindHandler and, when a key store is given, an LDAPS listener beside the
 * plain one.
 *
 * Usage: LdapServer <port> <ldif> [<sslPort> <keyStore.jks> <keyStorePassword>] [--bind-required]
 * --bind-required makes the server refuse searches on connections that have not bound.
 */
package ldapserver;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.OperationType;
import com.unboundid.ldif.LDIFReader;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LdapServer {

	private LdapServer() {
	}

	/**
	 * Starts the server; its base DN is the DN of the LDIF file's first entry. Port 0 picks a free
	 * port; a null key store means no LDAPS listener ("ldaps").
	 */
	public static InMemoryDirectoryServer start(final int port, final String ldif, final int sslPort, final String keyStore,
			final String keyStorePassword, final boolean bindRequired) throws Exception {
		final String baseDn;
		try (LDIFReader reader = new LDIFReader(ldif)) {
			baseDn = reader.readEntry().getDN();
		}
		final InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(baseDn);
		final InetAddress loopback = InetAddress.getLoopbackAddress();
		final List<InMemoryListenerConfig> listeners = new ArrayList<InMemoryListenerConfig>();
		listeners.add(InMemoryListenerConfig.createLDAPConfig("ldap", loopback, port, null));
		if (keyStore != null) {
			final SSLUtil ssl = new SSLUtil(new KeyStoreKeyManager(keyStore, keyStorePassword.toCharArray(), "JKS", null), null);
			listeners.add(InMemoryListenerConfig.createLDAPSConfig("ldaps", loopback, sslPort, ssl.createSSLServerSocketFactory(), null));
		}
		config.setListenerConfigs(listeners);
		config.addSASLBindHandler(new DigestMd5BindHandler());
		if (bindRequired) {
			config.setAuthenticationRequiredOperationTypes(OperationType.SEARCH, OperationType.COMPARE);
		}
		final InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.importFromLDIF(true, ldif);
		server.startListening();
		return server;
	}

	public static void main(final String[] args) throws Exception {
		final List<String> list = new ArrayList<String>(Arrays.asList(args));
		final boolean bindRequired = list.remove("--bind-required");
		if (list.size() != 2 && list.size() != 5) {
			System.err.println("usage: LdapServer <port> <ldif> [<sslPort> <keyStore.jks> <keyStorePassword>] [--bind-required]");
			System.exit(2);
		}
		final boolean tls = list.size() == 5;
		final InMemoryDirectoryServer server = start(Integer.parseInt(list.get(0)), list.get(1), tls ? Integer.parseInt(list.get(2)) : 0,
				tls ? list.get(3) : null, tls ? list.get(4) : null, bindRequired);
		System.out.println("LDAP server listening on 127.0.0.1:" + server.getListenPort("ldap") + (tls ? ", LDAPS on 127.0.0.1:" + server.getListenPort("ldaps") : ""));
	}
}
