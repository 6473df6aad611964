/*
 * Controls a progress message that the activity shows, updates and dismisses.
 */
package net.torverex.android.ar.library;

public interface IArMessager {
	public void setMessage(Object object);
	public void dismiss();
	public boolean isShowing();
	public void show();
}
