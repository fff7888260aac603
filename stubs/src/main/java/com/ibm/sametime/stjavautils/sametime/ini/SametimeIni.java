/*
 * Stand-in for the server utilities' reader of sametime.ini: KEY=VALUE lines of the file in the work
 * directory, read once on first use; section headers, comments and other lines are ignored.
 */
package com.ibm.sametime.stjavautils.sametime.ini;

import com.ibm.sametime.stjavautils.utils.GlobalSettings;
import com.lotus.sametime.core.util.connection.StTlsConfig;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses the file once, in the constructor that getInstance calls, into a key map; the typed
 * getters all read that map through getValue, so a missing or unreadable file simply yields every
 * default.
 */
public class SametimeIni {

	public static final String FILE_NAME = "sametime.ini";	//$NON-NLS-1$

	private static SametimeIni s_instance;

	private final Map<String, String> _values = new HashMap<String, String>();

	private SametimeIni(final String path) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				final int eq = line.indexOf('=');
				if (eq > 0 && !line.startsWith(";") && !line.startsWith("#") && !line.startsWith("[")) {	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					_values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
		} catch (IOException e) {
			System.err.println("SametimeIni: cannot read " + path + ": " + e);	//$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public static synchronized SametimeIni getInstance() {
		if (s_instance == null) {
			s_instance = new SametimeIni(GlobalSettings.getInstance().getWorkDir() + FILE_NAME);
		}
		return s_instance;
	}

	public String getValue(final String key, final String defaultValue) {
		final String value = _values.get(key);
		return value == null ? defaultValue : value;
	}

	public int getIntValue(final String key, final int defaultValue) {
		try {
			return Integer.parseInt(getValue(key, "").trim());	//$NON-NLS-1$
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** "1" and "true" (any case) are true, "0" and "false" false; anything else gives the default. */
	public boolean getBooleanValue(final String key, final boolean defaultValue) {
		final String value = getValue(key, "").trim();	//$NON-NLS-1$
		if (value.equals("1") || value.equalsIgnoreCase("true")) {	//$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		if (value.equals("0") || value.equalsIgnoreCase("false")) {	//$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		return defaultValue;
	}

	/** The value of the key prefix + name (e.g. STLDAP_TLS_ + TRUST_STORE_FILE), or the default. */
	public String getTlsValue(final String prefix, final String name, final String defaultValue) {
		return getValue(prefix + name, defaultValue);
	}

	/** TLS settings over the JKS trust store named by prefix + TRUST_STORE_FILE and TRUST_STORE_PASSWORD. */
	public StTlsConfig createTlsConfig(final String prefix) {
		final String password = getTlsValue(prefix, "TRUST_STORE_PASSWORD", null);	//$NON-NLS-1$
		return StTlsConfig.create(null, "JKS", getTlsValue(prefix, "TRUST_STORE_FILE", null),	//$NON-NLS-1$ //$NON-NLS-2$
				password == null ? null : password.toCharArray());
	}
}
