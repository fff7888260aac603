package com.ibm.sametime.userinfo.sa;

/** 
 * Representing one user-info request, containing the user ID and the array of attributes.
 */
public abstract class UserInfoRequest
{

	private final String _userId;
	private final int _operation;
	private final int _setId;
	private final String[] _params;

	public UserInfoRequest(String userId, int operation, int setId, String[] params)
	{
		_userId = userId;
		_operation=operation;
		_setId=setId;
		// The array is cloned on the way in and out, so the caller cannot change the stored
		// fields. A null array stays null.
		_params = params == null ? null : params.clone();
	}

    public String[] getParams() {
        return _params == null ? null : _params.clone();
    }
	
	public int getOperation(){
		return _operation;
	}
	
	public int getSetId(){
		return _setId;
	}
	
	/**Getting the user-id
	 * @return the userId
	 */
	public String getUserId()
	{
		return _userId;
	}
	
	/**
	 * They are differently implemented in children classes, according to the communication type
	 * @param xmlResult
	 */
	public abstract void sendResponse(String xmlResult);
	
	/**
	 * They are differently implemented in children classes, according to the communication type
	 */
	public abstract boolean canRequestBeResponded();
}
