/*
 * Checked exception for loading failures, built empty, from a cause or from a message.
 */
package net.torverex.android.data;

public class DataLoaderException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataLoaderException(){
		super();
	}
	
	public DataLoaderException(Exception e){
		super(e);
	}
	
	public DataLoaderException(String msgInfo){
		super(msgInfo);
	}
}
