package com.ibm.sametime.userinfo.utils;

/**
 * Specific for each Domino storage type 
 */
public class DominoStorageDetails extends StorageDetails{
	/**
	 * Static, so shared by all Domino storages: the last setDocumentMaxSize call applies to every
	 * instance. The size is 0 until set, and isMaxSizeSet tells unset apart from an explicit
	 * value.
	 */
	private static int s_maxSize = 0;
	private static boolean s_isMaxSizeSet = false;
	private boolean _switchLdapToNotes = true;
	
	public DominoStorageDetails(){
	}
	
	/**
	 * Sets whether or not to switch to Domino format.
	 * Default value is true.
	 * @param isLdapToNotesOn whether the switch is on
	 */
	public void setLdapToNotesFormat(boolean isLdapToNotesOn){
		_switchLdapToNotes = isLdapToNotesOn;
		
	}
	
	/**
	 * Returns whether or not switch from LDAP to Domino convention is on.
	 * Default is true.
	 * @return
	 */
	public boolean isLdapToNotes(){
		return _switchLdapToNotes;
	}
	
	/**
	 * Returns the maximum size of document retrieved from a db.
	 * @return
	 */
	public int getDocumentMaxSize(){
		return s_maxSize;
	}
	
	/**
	 * Sets document max size in Bytes
	 * @param size
	 */
	public void setDocumentMaxSize(int size){
		s_maxSize = size;
		s_isMaxSizeSet = true;
	}
	
	/**
	 * Indicates if the document max size was set
	 * @return
	 */
	public boolean isMaxSizeSet(){
		return s_isMaxSizeSet;
	}
}
