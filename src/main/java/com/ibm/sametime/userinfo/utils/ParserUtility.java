package com.ibm.sametime.userinfo.utils;

import com.ibm.sametime.stjavautils.stlogger.STLogger;

/** A class that contains the parser functions to use. */
public abstract class ParserUtility {

    /**
     * Replaces every encoded ampersand ('%26') in the value with '&'.
     */
    public static String handleEncodedAmpersandChars(String theValue) {

        if (s_logger.isFinestEnabled()) {

            s_logger.finest("handleEncodedAmpersandChars",
                            "ParserUtility: handleEncodedAmpersandChars  initial value = " + theValue);
        }

        String value = theValue;
        // Values without the encoded form are returned unchanged. A null value throws
        // NullPointerException.
        if (value.indexOf("%26") > -1) {

            // keep trailing empty parts so that a trailing '%26' is not lost
            final String[] parts = value.split("%26", -1);
            final StringBuffer resultBuffer = new StringBuffer();

            // For example, "a%26b%26" splits into "a", "b" and "", and is rebuilt as "a&b&".
            int index = 0;
            for (; index < (parts.length - 1); index++) {

                resultBuffer.append(parts[index]);
                resultBuffer.append("&");
            }

            // The last part gets no ampersand after it. The split always yields at least one part.
            resultBuffer.append(parts[index]);
            value = resultBuffer.toString();
        }

        if (s_logger.isFinestEnabled()) {

            s_logger.finest("handleEncodedAmpersandChars", "ParserUtility: handleEncodedAmpersandChars  value = "
                            + value);
        }

        return value;
    }

    /**
     * Maps an admin attribute name to the matching user info attribute name.
     * Unknown names are returned unchanged.
     */
    public static String getUserInfoAttribute(String adminAttr) {
        String userInfoAttr = adminAttr;

        // Matching ignores case, but the returned name has fixed case; for example, "EMAILADDRESS"
        // gives "MailAddress". A null name throws NullPointerException.
        if (adminAttr.equalsIgnoreCase("photo")) //$NON-NLS-1$
            userInfoAttr = "Photo"; //$NON-NLS-1$
        else if (adminAttr.equalsIgnoreCase("emailAddress")) //$NON-NLS-1$
            userInfoAttr = "MailAddress"; //$NON-NLS-1$
        else if (adminAttr.equalsIgnoreCase("company")) //$NON-NLS-1$
            userInfoAttr = "Company"; //$NON-NLS-1$
        else if (adminAttr.equalsIgnoreCase("telephone")) //$NON-NLS-1$
            userInfoAttr = "Telephone"; //$NON-NLS-1$
        else if (adminAttr.equalsIgnoreCase("address")) //$NON-NLS-1$
            userInfoAttr = "Location"; //$NON-NLS-1$
        else if (adminAttr.equalsIgnoreCase("name")) //$NON-NLS-1$
            userInfoAttr = "Name"; //$NON-NLS-1$
        else if (adminAttr.equalsIgnoreCase("title")) //$NON-NLS-1$
            userInfoAttr = "Title"; //$NON-NLS-1$
        return userInfoAttr;
    }

    private static final String ENCODED_AMPERSAND = "%26";
    private static final String AMPERSAND = "&";

    private static final STLogger s_logger = STLogger.getNewInstance(ParserUtility.class);
}
