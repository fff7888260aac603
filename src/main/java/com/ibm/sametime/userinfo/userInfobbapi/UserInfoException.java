package com.ibm.sametime.userinfo.userInfobbapi;

/**
 * UserInfoException
 *
 *
 *  Description: This class defines an exception that is specific for user details based exceptions.
 *
 *
 */
public class UserInfoException extends Exception
{

    /**
     * Fixed serialization version, so serialized instances stay readable as long as the class
     * shape is kept.
     */
    private static final long serialVersionUID = 3696626242543672130L;

    /** TODO: use resource bundle */
    public final static String MSG_CONFIG_ERROR = "Configuration error occurred";
    
    /**
     * Constructs an <tt>UserInfoException</tt> with <tt>null</tt> as its
     * detail message.
     */
    public UserInfoException()
	{
	}
    
    /**
     * Constructs an <tt>UserInfoException</tt> with the specified detail
     * message.
     *
     * @param   msg   the detail message.
     */
    public UserInfoException(String msg)
	{
	  super(msg);
	}
    
    /**
     * Constructs an <tt>UserInfoException</tt> with the specified detail
     * message.
     *
     * @param   msg   the detail message.
     * @param   exception the nested exception.
     */
    public UserInfoException(String msg, Exception exception)
    {
       // The nested exception becomes the cause and can be reached through getCause().
       super(msg, exception);
    }
}
