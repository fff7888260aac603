package com.ibm.sametime.userinfo.utils;

import com.ibm.sametime.stjavautils.stlogger.STLogger;
import com.ibm.sametime.stjavautils.utils.GlobalSettings;
import com.lotus.sametime.core.util.Base64Encoder;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * This class replaces the LDAP user and password in the admin config file with
 * the Base64-encoded authorization of each LDAP server.
 * The function writeSecureXml() writes the result to the admin config file.
 *
 */
public class UserInfoSecurity {
    /**
     * The whole file, with each line trimmed and ended by a newline. It is set by load.
     */
    private String  _fileContent;

    private static final String PASSWORD_DELIMITER = ":";
   
    // Static logger object.
    private static final STLogger s_logger =
        STLogger.getNewInstance(UserInfoSecurity.class);
    
    /**
     * Read data from the passed Stream and assign it to  buffer variable
     */
    private void load(InputStream inputStream) throws IOException{
        
         // The platform default charset is used. Leading and trailing whitespace is dropped from
         // every line, so the rewritten file loses its indentation.
         BufferedReader buffReader = new BufferedReader(new InputStreamReader(inputStream));
         StringBuffer buff = new StringBuffer("");
         String curLine = null;
         curLine = buffReader.readLine();
         while (curLine != null) {
             curLine = curLine.trim();
             buff.append(curLine);
             buff.append('\n');
             curLine = buffReader.readLine();
        }
        
        _fileContent = buff.toString();  
    }
    
  
    /**
     * Searches for host name in the passed details file and replaces the user name 
     * and password in the file with encoded user and password
     */
    private String replacePasswordWithEncodedString(List ldapHostsDetails) {
        StringBuffer newContent = new StringBuffer();
        
        String textToSearch = _fileContent;
        
        int index = -1;
        // Hosts are handled in list order, and each step searches only the text after the previous
        // host's replacement. Hosts must therefore appear in the file in list order, and each
        // host's name, password and any UserEncodedAuth must occur in its own part of the text.
        for (int i = 0; i < ldapHostsDetails.size(); i++) {
            LdapSecurityData ldapData = ((LdapSecurityData) ldapHostsDetails.get(i));
            String name = ldapData.getName();
            index = textToSearch.indexOf(name);
            
            // The name and the two characters after it are skipped, and a quote and space are
            // written in their place. For the text a="N" b="P" rest, with name N, password P and
            // encoded value E, the result is a="" b="" UserEncodedAuth="E" rest.
            newContent.append(textToSearch.substring(0, index));
            newContent.append("\" ");
            
            // The search runs from the start of the remaining text, so the password must first
            // occur after the name.
            int indexPwd = textToSearch.indexOf(ldapData.getPassword());
            newContent.append(textToSearch.substring(index + 2 + name.length(), indexPwd));
            newContent.append("\" ");
            
            int indexEnc = textToSearch.indexOf("UserEncodedAuth");
            if (indexEnc == -1) {
                newContent.append("UserEncodedAuth");
                newContent.append("=\"");
            } else {
                // Copies everything from just after the password's closing quote up to and
                // including UserEncodedAuth=".
                newContent.append(textToSearch.substring(indexPwd + ldapData.getPassword().length() + 1,
                                                         indexEnc + "UserEncodedAuth".length() +2));
            }
            
            newContent.append(ldapData.getUserEncodedData());
            newContent.append('"');

            int restIndex = 0;
            if (indexEnc == -1) {
                restIndex = indexPwd + ldapData.getPassword().length() + 1;
            }else {
                // Skips the attribute name, the equals sign and two quotes, so an existing
                // UserEncodedAuth is expected to hold "".
                restIndex = indexEnc + "UserEncodedAuth".length()+3;
            }
            textToSearch = textToSearch.substring(restIndex);
        }
        
        newContent.append(textToSearch);
        return newContent.toString();
    }
    
    /**
     * Base64-encodes a string.
     * @param string  the string to encode
     * @return        Returns the Base64 representation of a string.
     */
    public static String encode(String string) {
        // getBytes uses the platform default charset, so non-ASCII input can encode differently on
        // other platforms.
        return Base64Encoder.encode(string.getBytes());
    }

    /**
     * Decodes a Base64 string.
     * @param string
     * @return Returns a decoded string.
     */
    public static String decode(String string) {
        byte []output = Base64Encoder.decode(string);
        // Decodes with the platform default charset, matching encode on the same platform.
        return new String(output);
     }
      
    /**
     * Creates a token (encodedAuthorization) from userName and password.
     * This token is created by encoding string values of  the username and password with 
     * a colon (:) between them.
     * @param userName the user name to be encoded 
     * @param password the password to be encoded
     * @return String
     */
    public static String encodeLdapDetails(String userName, String password) {
        StringBuffer usernamePassword = new StringBuffer();

        // For example, user u and password p are encoded as the Base64 form of "u:p".
        usernamePassword.append(userName).append(PASSWORD_DELIMITER).append(password);
        return encode(usernamePassword.toString());
    }
    
    /**
    * Returns String array containing userName as its first element and password as its second element after decoding the String.
    * @param encodedString Encoded String containing username and password
    * @return String[] first element will be the usename and second will be password
    * @throws java.io.UnsupportedEncodingException this is not expected to happen 
    */
     public static String[] decodeUsernamePassword(String encodedString) throws UnsupportedEncodingException {
         String[] credentials = new String[2];
         
         String usernamePassword = decode(encodedString);
         
         // Splits at the first colon, so a password may contain colons but a user name must not.
         // Without any colon, both elements stay null.
         int index = usernamePassword.indexOf(PASSWORD_DELIMITER);
         if (index > -1) {
             credentials[0] = usernamePassword.substring(0, index);
             credentials[1] = usernamePassword.substring(index + 1);
         }
         return credentials;
     }
    /**
     * Loads and modifies the file content by replacing username and password,
     * and outputs the new content to the same file as path given.
     *
     * @param filePath the path of the file to be modified
     * @param ldapHostsDetails LDAP host details. 
     * 
     */
    public void writeSecureXml(String filePath, List ldapHostsDetails) {

        try {

            // The same work-directory path is read here and written back by dump.
            load(new FileInputStream(GlobalSettings.getInstance().getWorkDir() + filePath));
            String xml = replacePasswordWithEncodedString(ldapHostsDetails);
            dump(xml, filePath);
        } catch (IOException e) {
            
            s_logger.severe("writeSecureXml", "Failed  writing secure xml. user and password in xml will not be encrypted ", e);
        }
    }
    
    /**
     * Writes the xml that has been given as input to the output file given.
     *
     * @param xml
     * @param filePath
     */
    private void dump(String xml, String filePath) {
        PrintStream outStream = null;
        try {
                    
            // The file is opened without append, so it is replaced by the new content. println
            // adds one more line end after the content.
            FileOutputStream out = new FileOutputStream(GlobalSettings.getInstance().getWorkDir() + filePath);
            outStream = new PrintStream(out);
            outStream.println(xml);    
        } catch (FileNotFoundException e) {
            
            s_logger.severe("dump", "Failed writing secure xml. Source xml not found ", e);
        } catch (SecurityException e) {
            
            s_logger.severe("dump", "Failed writing secure xml. Cannot write to the file specified. ", e);
        } finally {
            if (outStream != null) {

                outStream.flush();
                outStream.close();
            }
        }
    }
}
