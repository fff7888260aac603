/*
 * Stand-in for the community toolkit's TLS socket factory, written from its callers in this program:
 * SSL sockets from an SSLContext that trusts the trust store of an StTlsConfig. JNDI's LDAP provider
 * is given the class name ("java.naming.ldap.factory.socket") and calls the static getDefault(),
 * which hands out the factory installed with setDefault.
 */
package com.lotus.sametime.core.util.connection;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class StTlsSocketFactory extends SSLSocketFactory {

	private static StTlsSocketFactory s_default;

	private SSLSocketFactory _factory;
	/** Why no factory could be built; every socket request fails with it. */
	private IOException _failure;

	/**
	 * Builds the SSL context from the configuration's trust store; a null configuration uses the
	 * JVM's default SSL context.
	 */
	public StTlsSocketFactory(final StTlsConfig config) {
		if (config == null) {
			_factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
			return;
		}
		try (InputStream in = new FileInputStream(config.getTrustStoreFile())) {
			final KeyStore trustStore = KeyStore.getInstance(config.getTrustStoreType());
			trustStore.load(in, config.getTrustStorePassword());
			final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trustStore);
			final SSLContext context = SSLContext.getInstance(config.getProtocol());
			context.init(null, tmf.getTrustManagers(), null);
			_factory = context.getSocketFactory();
		} catch (IOException | GeneralSecurityException e) {
			_failure = new IOException("TLS configuration failed: " + config, e);	//$NON-NLS-1$
		}
	}

	/**
	 * Installs the factory that getDefault hands out.
	 *
	 * @return the factory installed before, or null
	 */
	public static synchronized StTlsSocketFactory setDefault(final StTlsSocketFactory factory) {
		final StTlsSocketFactory prev = s_default;
		s_default = factory;
		return prev;
	}

	/** Called by JNDI through reflection for the class named as its socket factory. */
	public static synchronized SocketFactory getDefault() {
		return s_default;
	}

	private SSLSocketFactory factory() throws IOException {
		if (_factory == null) {
			throw _failure;
		}
		return _factory;
	}

	@Override
	public Socket createSocket() throws IOException {
		return factory().createSocket();
	}

	@Override
	public Socket createSocket(final String host, final int port) throws IOException {
		return factory().createSocket(host, port);
	}

	@Override
	public Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) throws IOException {
		return factory().createSocket(host, port, localHost, localPort);
	}

	@Override
	public Socket createSocket(final InetAddress host, final int port) throws IOException {
		return factory().createSocket(host, port);
	}

	@Override
	public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort) throws IOException {
		return factory().createSocket(address, port, localAddress, localPort);
	}

	@Override
	public Socket createSocket(final Socket s, final String host, final int port, final boolean autoClose) throws IOException {
		return factory().createSocket(s, host, port, autoClose);
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return _factory == null ? new String[0] : _factory.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return _factory == null ? new String[0] : _factory.getSupportedCipherSuites();
	}
}
