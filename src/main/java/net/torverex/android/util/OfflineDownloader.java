/*
 * Fetches a file into the public Downloads folder through the system DownloadManager, unless a
 * file of that name is already there and parses as a package. checkDownloaded classifies the
 * existing file, and startDownloadFile then downloads again, opens the installer, or launches the
 * installed app.
 */
package net.torverex.android.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.List;

public class OfflineDownloader {
	String url = null;
	String outFileName;
	String title = null;
	
	public OfflineDownloader(String url,String outFileName,String title){
		this.title = title;
		this.url = url;
		this.outFileName = outFileName;
	}
	
	public void startDownloadFile(Context context){
		File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		String floder = file.getAbsolutePath();
		File downloadFile = new File(floder+"/"+outFileName);
		if (downloadFile.exists()) {
			int ret = checkDownloaded(context, downloadFile);
			// 0 means not a readable package, 1 readable but not installed, 2 a package of that
			// name is installed.
			if (ret == 0) {
				// 文件不是可解析的安装包
				startDownload(context, downloadFile);
			} else if (ret == 1) {
				// 安装包未安装，打开安装界面
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(downloadFile),
						"application/vnd.android.package-archive");
				context.startActivity(intent);
			} else if (ret == 2) {
				// 已经安装，直接启动
				PackageManager pm = context.getPackageManager();
				PackageInfo info = pm.getPackageArchiveInfo(downloadFile.getAbsolutePath(),
						PackageManager.GET_ACTIVITIES);
				Intent intent = context.getPackageManager()
						.getLaunchIntentForPackage(info.packageName);
				// No launch intent, as for a package without a launchable activity, means nothing
				// starts.
				if (intent != null) {
					context.startActivity(intent);
				}
			}

		} else {
			startDownload(context, downloadFile);
		}
	}
	
	public int checkDownloaded(Context context, File file) {
		int type = 0;
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			List<PackageInfo> pkgList = pm.getInstalledPackages(0);
			for (int i = 0; i < pkgList.size(); i++) {
				PackageInfo pI = pkgList.get(i);
				// 安装包已经安装
				if (pI.packageName.equals(info.packageName)) {
					type = 2;
					break;
				}
			}
			// 安装包有效但未安装
			if (type == 0) {
				type = 1;
			}
		}
		return type;
	}
	
	private long startDownload(Context context, File file) {
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(uri);

		request.setTitle(title);
		// The package lands at the checked path, in place of a file there that is no package.
		request.setDestinationUri(Uri.fromFile(file));
		// Deleting a missing file just returns false, so fresh downloads take this path too.
		file.delete();
		 // 设置通知栏是否显示下载通知
		request.setShowRunningNotification(true);
		// Returns the DownloadManager id of the queued request; callers here ignore it.
		return downloadManager.enqueue(request);
	}
}
