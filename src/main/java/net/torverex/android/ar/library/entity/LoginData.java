/*
 * Holds the fields read from a login reply, including the session ID.
 */
package net.torverex.android.ar.library.entity;

public class LoginData {
	public int m_iRetCode = 0;
	public String m_sRetMessage = "";
	public int m_iDeviceID = 0;			//登录后得到的设备ID
	public int m_iUserID = 0;				//登录后得到的用户ID
	public String m_sSession = "";		//会话的SESSION ID
	public String m_sName = "";			//设备别名
}
