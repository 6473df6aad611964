/*
 * Holds a reply's result code and message, plus the two codes that mean success.
 */
package net.torverex.android.ar.library.entity;

public class VsapiRetCode {
	public static final int VSAPI_RET_OK = 100;
	public static final int VSAPI_RET_NEW_OK = 0;		//另一种成功标识
	public int m_iRetCode = -1;			//先初始化为负数
	public String m_sRetMessage = "";	//附带消息
}
