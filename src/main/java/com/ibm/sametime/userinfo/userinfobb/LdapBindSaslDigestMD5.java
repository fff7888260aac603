/*
 * Opens a JNDI LDAP directory context that authenticates with the SASL DIGEST-MD5 mechanism.
 * createConnection first rejects invalid repository parameters through the inherited
 * checkConfigParamsValidity, then populateEnvParams fills the JNDI environment from the repository
 * values (host, port or SSL port, user name, password, realm) plus the configured search timeout,
 * and finally InitialDirContext performs the bind. Any NamingException from the bind is logged and
 * rethrown wrapped in a UserInfoException, so callers handle only that one type.
 */
package com.ibm.sametime.userinfo.userinfobb;

import com.ibm.sametime.stjavautils.ldap.LdapFilter;
import com.ibm.sametime.stjavautils.stlogger.STLogger;
import com.ibm.sametime.userinfo.userInfobbapi.UserInfoException;
import com.ibm.sametime.userinfo.utils.ConfigData;
import com.ibm.sametime.userinfo.utils.RepositoryParams;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class LdapBindSaslDigestMD5 extends LdapConnection
{
	RepositoryParams _resource; 
	private static final STLogger s_logger = STLogger.getNewInstance(LdapBindSaslDigestMD5.class);

	// init the resource for using LDAP
	public LdapBindSaslDigestMD5(RepositoryParams resource)
	{
		_resource = resource;
	}

	public DirContext createConnection() throws UserInfoException
	{
		DirContext ctx = null;
        if (s_logger.isInfoEnabled())
        {
               s_logger.info("createConnection", " LdapBindSaslDigestMD5 Sasl digest MD5 bind : createConnection ");
        }

		// Validation happens before any environment is built, so a bad configuration fails with a
		// UserInfoException without touching the network.
		if (! checkConfigParamsValidity(_resource))
			throw new UserInfoException("Config parameters for Ldap were not" +
				"correctly set in configuration XML for SASL ");
		try
		{
			Hashtable env = new Hashtable(11);
			populateEnvParams(env);
			ctx = new InitialDirContext(env);
		}
		catch (NamingException exception)
		{
			s_logger.severe("createConnection", "Problem Initalizing context for Sasl digest MD5 bind",
				exception);
			throw new UserInfoException("Ldap black box exception - initalizing Sasl digest MD5 bind context failed",
				exception);
		}
		
        if (s_logger.isInfoEnabled())
        {
               s_logger.info("createConnection", " LdapBindSaslDigestMD5: createConnection done ");
        }
        return ctx;
	}

	private void populateEnvParams(Hashtable env) 
	{
		// create secure connection if requested
        if (LdapBindUtils.isSSLEnabled(_resource)) 
        {
            if (s_logger.isInfoEnabled())
            {
                s_logger.info("populateEnvParams", " LdapBindSaslDigestMD5: using ssl with sasl ");
            }
            // SSL properties go into the environment first; the same isSSLEnabled test also
            // decides below whether SslPort or Port is used.
            LdapBindUtils.setSSLProperties(env);

        }
        
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");

		String hostName = (String) _resource.getRepositoryValue("HostName");		
		// The provider URL is built as the prefix-checked host name, a colon, and the SSL port
		// when SSL is enabled or the plain port otherwise.
		StringBuffer ldapPath = new StringBuffer(LdapBindUtils.verifyLdapPrefix(hostName));
		ldapPath.append(':');
		ldapPath.append(LdapBindUtils.isSSLEnabled(_resource) ? _resource.getRepositoryValue("SslPort") : _resource.getRepositoryValue("Port"));
		env.put(Context.PROVIDER_URL, ldapPath.toString());
		
		//env for Sasl
		env.put("java.naming.security.authentication", "DIGEST-MD5");

		// set connection credentials
		String userName = (String) _resource.getRepositoryValue("UserName");
		String password = (String) _resource.getRepositoryValue("Password");
		env.put("java.naming.security.principal", userName);
		env.put("java.naming.security.credentials", password);

		String realm = (String) _resource.getRepositoryValue("Domain");
		// The SASL realm is added only when the Domain value is non-null and non-empty; otherwise
		// the realm is left to the JNDI provider.
		if (realm != null && !realm.equals("")) {
			env.put("java.naming.security.sasl.realm", realm);
		}
		
		// get the configured search timeout and use it as the JNDI read timeout
        int searchTimeLimit = ConfigData.getLdapSearchTimeout();
        // A zero or negative timeout adds no read timeout at all; a positive value is passed as a
        // string, as JNDI environment properties require.
        if (searchTimeLimit > 0) {
            env.put("com.sun.jndi.ldap.read.timeout", Integer.toString(searchTimeLimit));
        }
		
		if (s_logger.isInfoEnabled())
		{
		   // Attaching the logger as the BER trace target means full LDAP protocol traffic is
		   // traced whenever info logging is on.
		   env.put("com.sun.jndi.ldap.trace.ber", s_logger.getLogger());
           StringBuffer buffer = new StringBuffer();
           buffer.append("Initializing context host=");
           buffer.append(ldapPath.toString());
           if (realm != null) {
               buffer.append(" realm=");
               buffer.append(realm);
           }
           buffer.append(" search filter=");
	       buffer.append((LdapFilter)_resource.getRepositoryValue("SearchFilter")).toString();
	       s_logger.info("populateEnvParams", buffer.toString());
		}
	}
}
