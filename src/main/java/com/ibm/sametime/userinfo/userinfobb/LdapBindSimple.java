/*
 * Opens a JNDI LDAP directory context using simple bind. The constructor keeps the repository
 * parameters and loads the LDAP storage details, logging a warning when none are configured.
 * createConnection rejects invalid parameters through the inherited checkConfigParamsValidity,
 * lets populateEnvParams build the environment (SSL settings, credentials, provider URL, read
 * timeout), and then binds with InitialDirContext. Any NamingException from the bind is rethrown
 * as a UserInfoException carrying the original as its cause.
 */
package com.ibm.sametime.userinfo.userinfobb;

import com.ibm.sametime.stjavautils.ldap.LdapFilter;
import com.ibm.sametime.stjavautils.stlogger.STLogger;
import com.ibm.sametime.userinfo.userInfobbapi.UserInfoException;
import com.ibm.sametime.userinfo.utils.ConfigData;
import com.ibm.sametime.userinfo.utils.LdapStorageDetails;
import com.ibm.sametime.userinfo.utils.RepositoryParams;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class LdapBindSimple extends LdapConnection
{
    RepositoryParams _resource; // used for retrieving resource details from the configuration XML
    LdapStorageDetails _directorySettings; 
    private static final STLogger s_logger = STLogger.getNewInstance(LdapBindSimple.class);

    // init the resource for using LDAP
    public LdapBindSimple(RepositoryParams resource)
    {
        _resource = resource;
        // The lookup uses the "LDAP" storage type; a null result is only logged, so construction
        // still succeeds.
        _directorySettings = (LdapStorageDetails)ConfigData.getStorageDetails("LDAP");
        if (_directorySettings == null)
        {
            if (s_logger.isWarningEnabled()) 
                s_logger.warning("LdapBindSimple", "No available Settings for LDAP directory");
            return;
        }
    }

    public DirContext createConnection() throws UserInfoException
    {
        DirContext ctx = null;
        if (s_logger.isInfoEnabled())
        {
               s_logger.info("createConnection", " LdapBindSimple Simple bind : createConnection ");
        }

        // The error message names HostName, Port, SearchFilter and Scope as the values to check.
        if (! checkConfigParamsValidity(_resource))
            throw new UserInfoException("Config parameters for Ldap were not" +
                    "correctly set in configuration XML. Please check: HostName, Port, SearchFilter" +
                    " and Scope values ");
        Hashtable env = new Hashtable();
        populateEnvParams(env);
        
        try
        {
            ctx = new InitialDirContext(env);
        }
        catch (NamingException e)
        {
            // The log entry omits the exception, but the UserInfoException thrown next keeps it as
            // its cause.
            s_logger.severe("createConnection", "Problem Initalizing context for simple bind");
            throw new UserInfoException("Ldap black box exception - " +
                    "initalizing simple bind context failed", e);
        }
        if (s_logger.isInfoEnabled())
        {
               s_logger.info("createConnection", " LdapBindSimple: createDirConnection done ");
        }
        
        return ctx;
    }

    private void populateEnvParams(Hashtable env)
    {
        // Hashtable for environment for JNDI
        if (LdapBindUtils.isSSLEnabled(_resource)) 
        {
            // SSL properties are added first; the same isSSLEnabled test also selects SslPort
            // instead of Port for the URL.
            LdapBindUtils.setSSLProperties(env);
        }
        
        // The Factory object will set up a link between the LDAP Server and the Java JNDI API.
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");

        // set connection credentials if necessary
        String userName = (String) _resource.getRepositoryValue("UserName");
        String password = (String) _resource.getRepositoryValue("Password");
        // Credentials and the "simple" mechanism are set only when both user name and password are
        // present; if either is null the environment carries no authentication settings at all.
        if ((userName != null) && (password != null))
        {
            // security_level for simple bind
            env.put("java.naming.security.authentication", "simple");
            env.put("java.naming.security.principal", userName);
            env.put("java.naming.security.credentials", password);
        }
        
        String hostName = (String) _resource.getRepositoryValue("HostName");     
        StringBuffer ldapPath = new StringBuffer(LdapBindUtils.verifyLdapPrefix(hostName));
        ldapPath.append(':');
        // For example, with SSL enabled the URL ends in ":" followed by the SslPort value,
        // otherwise by the Port value.
        ldapPath.append(LdapBindUtils.isSSLEnabled(_resource) ? _resource.getRepositoryValue("SslPort") : _resource.getRepositoryValue("Port"));
        env.put(Context.PROVIDER_URL, ldapPath.toString());
        
        // get the configured search timeout and use it as the JNDI read timeout
        int searchTimeLimit = ConfigData.getLdapSearchTimeout();
        // Only a positive search timeout becomes the JNDI read timeout, passed as a string; zero
        // or negative leaves reads without that limit.
        if (searchTimeLimit > 0) {
            env.put("com.sun.jndi.ldap.read.timeout", Integer.toString(searchTimeLimit));
        }
        
        // The log line shows the provider URL and the search filter; the credentials are left out
        // of it.
        if (s_logger.isInfoEnabled())
         {
             StringBuffer buffer = new StringBuffer(); 
             buffer.append("Initializing context host=");
                buffer.append(ldapPath.toString());
                buffer.append(" search filter=");
                buffer.append((LdapFilter) _resource.getRepositoryValue("SearchFilter")).toString();
                s_logger.info("populateEnvParams", buffer.toString());
         }
    }
}
