/*
 * Part of the stand-in for a deployment's directory server (see LdapServer): UnboundID's in-memory
 * directory server checks simple binds itself but has no DIGEST-MD5. This handler adds it over the
 * JDK's own DIGEST-MD5 SaslServer, so a SASL bind is checked against the user's clear-text userPassword
 * (the user named by a DN or by its uid; realm "localhost").
 */
package ldapserver;

import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.listener.InMemoryRequestHandler;
import com.unboundid.ldap.listener.InMemorySASLBindHandler;
import com.unboundid.ldap.sdk.BindResult;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.List;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.sasl.AuthorizeCallback;
import javax.security.sasl.RealmCallback;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslException;
import javax.security.sasl.SaslServer;

public class DigestMd5BindHandler extends InMemorySASLBindHandler {

	private static final String MECHANISM = "DIGEST-MD5";
	private static final String SERVER_KEY = "DIGEST-MD5 server";
	private static final String DN_KEY = "DIGEST-MD5 dn";
	/** The realm the server offers; a client that names a realm must name this one. */
	public static final String REALM = "localhost";

	@Override
	public String getSASLMechanismName() {
		return MECHANISM;
	}

	/**
	 * First step (no credentials): sends the server's challenge. Second step: checks the client's
	 * digest; on success the connection is bound as the user's entry.
	 */
	@Override
	public BindResult processSASLBind(final InMemoryRequestHandler handler, final int messageID, final DN bindDN,
			final ASN1OctetString credentials, final List<Control> controls) {
		final Map<String, Object> state = handler.getConnectionState();
		try {
			SaslServer server = (SaslServer) state.get(SERVER_KEY);
			if (server == null || credentials == null) {
				server = Sasl.createSaslServer(MECHANISM, "ldap", null, Map.of("com.sun.security.sasl.digest.realm", REALM), callbacks -> lookUp(handler, state, callbacks));
				state.put(SERVER_KEY, server);
			}
			final byte[] answer = server.evaluateResponse(credentials == null ? new byte[0] : credentials.getValue());
			if (!server.isComplete()) {
				return new BindResult(messageID, ResultCode.SASL_BIND_IN_PROGRESS, null, null, null, null, new ASN1OctetString(answer));
			}
			state.remove(SERVER_KEY);
			handler.setAuthenticatedDN(new DN((String) state.remove(DN_KEY)));
			return new BindResult(messageID, ResultCode.SUCCESS, null, null, null, null, answer == null ? null : new ASN1OctetString(answer));
		} catch (SaslException | LDAPException e) {
			state.remove(SERVER_KEY);
			return new BindResult(messageID, ResultCode.INVALID_CREDENTIALS, e.getMessage(), null, null, null);
		}
	}

	/** Gives the SaslServer the password of the entry named by the user name (a DN or a uid). */
	private static void lookUp(final InMemoryRequestHandler handler, final Map<String, Object> state, final Callback[] callbacks) {
		for (final Callback callback : callbacks) {
			if (callback instanceof NameCallback) {
				final Entry entry = findUser(handler, ((NameCallback) callback).getDefaultName());
				if (entry != null) {
					state.put(DN_KEY, entry.getDN());
					final String password = entry.getAttributeValue("userPassword");
					for (final Callback other : callbacks) {
						if (other instanceof PasswordCallback && password != null) {
							((PasswordCallback) other).setPassword(password.toCharArray());
						}
					}
				}
			} else if (callback instanceof RealmCallback) {
				((RealmCallback) callback).setText(((RealmCallback) callback).getDefaultText());
			} else if (callback instanceof AuthorizeCallback) {
				final AuthorizeCallback authorize = (AuthorizeCallback) callback;
				authorize.setAuthorized(authorize.getAuthenticationID().equals(authorize.getAuthorizationID()));
			}
		}
	}

	private static Entry findUser(final InMemoryRequestHandler handler, final String name) {
		try {
			if (DN.isValidDN(name) && name.indexOf('=') > 0) {
				return handler.getEntry(name);
			}
			for (final DN base : handler.getBaseDNs()) {
				final List<? extends Entry> found = handler.search(base.toString(), SearchScope.SUB, Filter.createEqualityFilter("uid", name));
				if (found.size() == 1) {
					return found.get(0);
				}
			}
		} catch (LDAPException e) {
			// unknown user: no password is given, so the digest check fails
		}
		return null;
	}
}
