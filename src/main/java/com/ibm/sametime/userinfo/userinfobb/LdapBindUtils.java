package com.ibm.sametime.userinfo.userinfobb;

import com.ibm.sametime.stjavautils.sametime.ini.SametimeIni;
import com.ibm.sametime.stjavautils.stlogger.STLogger;
import com.ibm.sametime.userinfo.utils.ConfigData;
import com.ibm.sametime.userinfo.utils.LdapStorageDetails;
import com.ibm.sametime.userinfo.utils.RepositoryParams;
import com.lotus.sametime.core.util.connection.StTlsConfig;
import com.lotus.sametime.core.util.connection.StTlsSocketFactory;

import java.util.Hashtable;
import java.util.Locale;
import java.util.logging.Level;

import javax.naming.Context;

/**
 * A class that contains common utility methods.
 */
public abstract class LdapBindUtils {

    private static final STLogger s_logger = STLogger.getNewInstance(LdapBindUtils.class);

    private static StTlsConfig s_tlsConfig = null; 
    private static StTlsSocketFactory s_tlsSocketFactory = null;
    private static boolean s_tlsInitialized = false;
    
    /**
     * Checks if the SSL is enabled.
     * 
     * @param resource The repository parameters for the ldap  
     *
     * @return  true if SSL is enabled.
     */
    public static boolean isSSLEnabled(RepositoryParams resource) {

        // SslEnabled must be present. Only "true" enables SSL, ignoring case and surrounding
        // spaces, so " TRUE " counts.
        String sslEnabled = (String) resource.getRepositoryValue("SslEnabled");

        return (sslEnabled.trim().equalsIgnoreCase("true")); 
    }    

    /**
     * If needed , the method add ldap prefix to the Host Name.
     * 
     * @param hostName host name to ve verified
     *
     * @return  The Host Name with ldap prefix
     */
    public static String verifyLdapPrefix(String hostName) {

        String result = hostName;

        if (hostName.toLowerCase(Locale.ENGLISH ).indexOf("ldap://") == -1) {
            result = "ldap://" + hostName;
        }

        return result; 
    }

    /**
     * Checks if a given string has a Dn-like string sequence.
     * 
     * @param name string to be verified
     *
     * @return true if detects a Dn-like sequence,  
     *         false otherwise.
     */
    public static boolean isLikeDn(String name) {

        // Only the first '=' is checked. "cn=John" is DN-like, while "=x", "a\=b" and "a =b" are
        // not.
        int eqPos = name.indexOf('=');

        if (eqPos == -1 || eqPos == 0) {
            return false;
        }

        // Otherwise check character before '='. If letter or digit and not backslash then it's a DN.

        char charToVerify = name.charAt(--eqPos);

        if (charToVerify == '\\' || !Character.isLetterOrDigit(charToVerify)) {
            return false;
        }
        return true;
    }


    /**
     *  Add to configuration required SSL settings used when SSL is enabled
     * 
     * @param env the configuration structure to which the method adds new settings 
     */
    public static void setSSLProperties(Hashtable<String, String> env) {

        StTlsConfig tlsConfig = readTlsSettings();
        // Without a TLS configuration, env is left untouched and no SSL settings are added.
        if (tlsConfig == null) {
            if (s_logger.isFinestEnabled()) {
                s_logger.finest("setSSLProperties", "TLS configuration is missing");
            }
            return;
        }

        env.put(Context.SECURITY_PROTOCOL, "ssl");
        readTlsSettings();

        if (s_tlsSocketFactory == null) {
            s_logger.logp(Level.SEVERE, "setSSLProperties", "Error in TLS Configuration");
            return;
        }

        // The JNDI LDAP provider takes its sockets from the class named below, not from an
        // instance. This default is process-wide and must be installed before the connection is
        // made.
        StTlsSocketFactory prev = StTlsSocketFactory.setDefault(s_tlsSocketFactory);
        if (prev != null && prev != s_tlsSocketFactory) {
            if (s_logger.isWarningEnabled()) {
                s_logger.logp(Level.WARNING, "setSSLProperties", "StTlsSocketFactory replaced");
            }
        }

        env.put("java.naming.ldap.factory.socket", StTlsSocketFactory.class.getName());
    }

    /**
     * Read the key store properties from the ini file.
     *
     * @return  Ldap key store properties
     */
    private static StTlsConfig readTlsSettings() {

        // The first result is kept for the life of the process, even when it is null. A missing
        // configuration is not looked up again.
        if (s_tlsInitialized) {
            return s_tlsConfig;
        }

        StTlsConfig tlsConfig = null;
        SametimeIni sametimeIni = SametimeIni.getInstance();

        // If no TLS configuration is in the ini file then use the old
        // UserInfoConfig.xml settings. 
        String trustStore = sametimeIni.getTlsValue("STLDAP_TLS_", "TRUST_STORE_FILE", null);
        // sametime.ini settings under STLDAP_TLS_ take precedence. The LDAP storage details' SSL
        // database path applies only when no trust store is named there.
        if (trustStore == null) {
            LdapStorageDetails directorySettings = 
                (LdapStorageDetails) ConfigData.getStorageDetails("LDAP");
            trustStore = directorySettings.getSslDbPath();
            if (trustStore == null) {
                s_logger.severe("readTlsSettings", "TLS configuration is missing");
                tlsConfig = null;
            } else {
                String trustStorePassword = directorySettings.getSslDbPassword();
                char[] trustStorePasswordChars = 
                    trustStorePassword == null ? null : trustStorePassword.toCharArray();
                
                // The fallback is a JKS trust store only. A missing password stays null rather
                // than becoming an empty array.
                tlsConfig = StTlsConfig.create(null, "JKS", trustStore, trustStorePasswordChars,
                    null, null, null, null, null, null, null, null, StTlsConfig.SecurityLevel.NONE,
                    0, 0, null, null, null, false, -1, -1, 0);
                s_logger.info("readTlsSettings", "TLS configuration uses the old UserInfoConfig.xml settings " + tlsConfig);
            }
        } else {
            tlsConfig = sametimeIni.createTlsConfig("STLDAP_TLS_");
            s_logger.info("readTlsSettings", "TLS configuration uses the new sametime.ini settings " + tlsConfig);
        }

        s_tlsSocketFactory = new StTlsSocketFactory(tlsConfig);

        s_tlsInitialized = true;
        s_tlsConfig = tlsConfig;
        return tlsConfig;
    }
    
}
