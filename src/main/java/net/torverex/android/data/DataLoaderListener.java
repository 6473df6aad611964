package net.torverex.android.data;

/**
 * Callbacks for a request's error, loading and result, keyed by request code.
 */
public interface DataLoaderListener {
	void onDataError(int requestCode, Exception e);
	boolean onDataLoading(int requestCode, DataLoader dataLoader);
	void onDataFinish(int requestCode,Object result);
}
