/*
 * Stand-in for the community toolkit's TLS settings, written from its callers in this program: the
 * trust store (type, file, password) an StTlsSocketFactory trusts, and the TLS protocol it uses.
 */
package com.lotus.sametime.core.util.connection;

public final class StTlsConfig {

	/** How strictly peers are checked; this replacement only knows NONE (trust the trust store). */
	public enum SecurityLevel {
		NONE
	}

	private final String _protocol;
	private final String _trustStoreType;
	private final String _trustStoreFile;
	private final char[] _trustStorePassword;

	private StTlsConfig(final String protocol, final String trustStoreType, final String trustStoreFile, final char[] trustStorePassword) {
		_protocol = protocol == null ? "TLS" : protocol;	//$NON-NLS-1$
		_trustStoreType = trustStoreType == null ? "JKS" : trustStoreType;	//$NON-NLS-1$
		_trustStoreFile = trustStoreFile;
		_trustStorePassword = trustStorePassword;
	}

	/**
	 * @param protocol the SSLContext protocol, null for "TLS"
	 * @param trustStoreType the key store type of the trust store, null for "JKS"
	 * @param trustStoreFile the path of the trust store
	 * @param trustStorePassword its password, or null
	 * @param otherSettings the key store, cipher, level and timeout settings of the toolkit, which
	 *            this replacement does not use
	 */
	public static StTlsConfig create(final String protocol, final String trustStoreType, final String trustStoreFile, final char[] trustStorePassword,
			final Object... otherSettings) {
		return new StTlsConfig(protocol, trustStoreType, trustStoreFile, trustStorePassword);
	}

	public String getProtocol() {
		return _protocol;
	}

	public String getTrustStoreType() {
		return _trustStoreType;
	}

	public String getTrustStoreFile() {
		return _trustStoreFile;
	}

	public char[] getTrustStorePassword() {
		return _trustStorePassword;
	}

	@Override
	public String toString() {
		return "StTlsConfig[protocol=" + _protocol + " trustStore=" + _trustStoreFile + " type=" + _trustStoreType + "]";	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
