/*
 * Shared result codes: small values mean success or cancellation, 0x1000 upward mean errors.
 */
package net.torverex.android.data;

public interface DataLoader {
	public static final int CODE_RESULT_SUCC 	= 0;
	public static final int CODE_RESULT_CANCLE 	= 1;
	
	public static final int CODE_ERR_NETWORK 	= 0x1000;
	public static final int CODE_ERR_VSAPI		= 0x1001;
}
