package com.ibm.sametime.userinfo.utils;

/**
 * This data is used to encode the username and password and remove them from the config file.
 */
public class LdapSecurityData {
	/**
	 * Immutable holder pairing a host's plain user name and password with their encoded form. A
	 * list of these is passed to UserInfoSecurity.writeSecureXml to rewrite the config file.
	 */
	private final String _name;
	private final String _password;
	private final String _host;
	private final String _userEncodedData;

	/**
	 * Construct using all relevant information required to put  in config file
	 * @param host The host associated with the details.
	 * @param name Defines the user name related to a specific host.
	 * @param password The password related to the specific host-user combination.
	 * @param UserEncodedData The encoded authentication string (with the user name and password)
	 */
	public LdapSecurityData(String host, String name,String password,String UserEncodedData)
	{
		_name = name;
		_password= password;
		_host = host;
		_userEncodedData = UserEncodedData;
	}

	/**
	 * Gets the host
	 * @return host
	 */
	public String getHost(){
		return _host;
	}
	
	/**
	 * Gets the user name for the host
	 * @return name
	 */
	public String getName(){
		return _name;
	}
	
	/**
	 * Gets the password of the host
	 * @return password
	 */
	public String getPassword(){
		return _password;
	}
	
	/**
	 * Gets the UserEncodedData of the host
	 * @return UserEncodedData
	 */
	public String getUserEncodedData(){
		return _userEncodedData;
	}

}
