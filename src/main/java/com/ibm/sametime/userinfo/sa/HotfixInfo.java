/*
 * Abstract holder of two public string constants, with no other members.
 */
package com.ibm.sametime.userinfo.sa;

public abstract class HotfixInfo {

	public static final String HOTFIX_ID = "";
	public static final String SPR_LIST = "";
}
