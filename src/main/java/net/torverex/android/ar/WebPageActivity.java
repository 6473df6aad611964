/*
 * Shows one web page in a WebView, inside an activity that pushes itself onto
 * ArApplication.activities and pops the stack when closed through animitionFinish. The intent
 * supplies the URL, the title, whether the spinning refresh view starts hidden, and whether to
 * show a back/forward/refresh toolbar. The WebView first loads a local blank page; the real URL is
 * loaded in onResume. Every followed link opens a new WebPageActivity instead of navigating in
 * place. bRefresh marks a load in progress: onResume and the toolbar set it, onPageFinished clears
 * it, and changeToolBtn redraws the toolbar from the WebView's history.
 */
package net.torverex.android.ar;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import net.torverex.android.ar.library.BaseActivity;

public class WebPageActivity extends BaseActivity {

	ProgressBar progressBar = null;
	WebView webView = null;
	String url = null;
	String title = null;
	View errView;
	Context context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.web_page);
		context = this;
		// Pushed here and popped in animitionFinish; the stack size there decides whether the
		// slide-back animation plays.
		ArApplication.activities.push(this);

		this.url = this.getIntent().getStringExtra("URL");
		this.title = this.getIntent().getStringExtra("title");
		boolean hideRefresh = this.getIntent().getBooleanExtra("hideRefresh",
				true);
		refreshView = findViewById(R.id.web_page_refresh_btn);
		if (hideRefresh)
			refreshView.setVisibility(View.GONE);
		
		// The toolbar buttons are looked up only when the toolbar is on; otherwise bv, fv and rv
		// stay null, which is why changeToolBtn checks hasToolBar. The prev/next backgrounds are
		// saved in bvg and fvg and removed until navigation in that direction is possible.
		this.hasToolBar = this.getIntent().getBooleanExtra("HASTOOLBAR", false);
		if (hasToolBar) {
			ViewGroup vg = (ViewGroup) this
					.findViewById(R.id.web_page_tool_bar);
			vg.setVisibility(View.VISIBLE);
			rv = (ImageView) vg.findViewById(R.id.web_page_tool_refresh);
			rv.setOnClickListener(this.toolBtnClick);
			rvg = rv.getBackground();
			fv = (ImageView) vg.findViewById(R.id.web_page_tool_next);
			fv.setOnClickListener(this.toolBtnClick);
			fvg = fv.getBackground();
			fv.setBackgroundDrawable(null);
			bv = (ImageView) vg.findViewById(R.id.web_page_tool_prev);
			bv.setOnClickListener(this.toolBtnClick);
			bvg = bv.getBackground();
			bv.setBackgroundDrawable(null);
		}

		if (this.title == null)
			this.title = "";

		TextView vi = (TextView) this.findViewById(R.id.web_page_title);
		vi.setText(this.title);
		Log.e("MarqueeText", "==" + title);

		this.findViewById(R.id.web_page_back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						animitionFinish();
					}
				});

		progressBar = (ProgressBar) this.findViewById(R.id.web_page_progressBar);

		this.findViewById(R.id.web_page_refresh_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (webView != null) {
							// While bRefresh is set this button reloads; after onPageFinished has
							// cleared it, the button calls stopLoading instead.
							if (bRefresh) {
								webView.reload();
							} else {
								webView.stopLoading();
							}
						}

					}
				});

		// Without a URL only a toast is shown and webView stays null, so onResume and the toolbar
		// clicks skip all loading.
		if (this.url == null) {
			Toast.makeText(this, "url error", Toast.LENGTH_SHORT).show();
		} else {

			// The error page is added as a hidden child of the WebView; tapping it hides it and
			// retries the original URL.
			errView = this.getLayoutInflater().inflate(
					R.layout.error_page_layout, null);
			errView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					errView.setVisibility(View.GONE);
					webView.loadUrl(url);
				}
			});
			errView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			errView.setVisibility(View.GONE);

			this.webView = (WebView) this.findViewById(R.id.web_page_view);
			// Only the bundled blank page loads here. The real URL is loaded in onResume, so it is
			// fetched again on every resume, including the return from a page opened by a link.
			webView.loadUrl("file:///android_asset/blank.html");
			webView.addView(errView);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {

					Log.e("WebPageActivity", "==" + newProgress);

					// Below 100 percent the refresh view spins. startAnimation is skipped when an
					// animation is already attached, so the spin does not restart on each progress
					// step.
					if (newProgress < 100) {
						refreshView.setVisibility(View.VISIBLE);
						if (refreshView.getAnimation() == null)
							refreshView.startAnimation(locationPBAnim);
					} else {
						refreshView.setVisibility(View.GONE);
						locationPBAnim.cancel();
						refreshView.clearAnimation();
					}
					super.onProgressChanged(view, newProgress);
				}
			});
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {

					// tel: links open the dialer, and any other link opens a new WebPageActivity
					// with the same title. Returning true keeps this WebView on its current page.
					if (url.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse(url));
						startActivity(intent);
					} else {
						Intent intent = new Intent(WebPageActivity.this,
								WebPageActivity.class);
						intent.putExtra("URL", url);
						intent.putExtra("title", title);
						startActivity(intent);
						overridePendingTransition(
								R.anim.umeng_fb_slide_in_from_right,
								R.anim.umeng_fb_slide_out_from_left);
					}

					return true;
				}

				// 报错时的显示界面
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					errView.setVisibility(View.VISIBLE);
					webView.loadUrl("file:///android_asset/blank.html");
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// Any finished load, including the blank page, clears bRefresh, redraws the
					// toolbar and stops the spinner.
					bRefresh = false;
					changeToolBtn();
					if (rv != null)
						rv.setImageResource(R.drawable.web_page_tool_refresh);
					handler.sendEmptyMessage(1);

					refreshView.setVisibility(View.GONE);
					locationPBAnim.cancel();
					refreshView.clearAnimation();
					super.onPageFinished(view, url);
				}

			});
			webView.setDownloadListener(new MyWebViewDownLoadListener());
			changeToolBtn();
			locationPBAnim = AnimationUtils.loadAnimation(this,
					R.anim.web_page_loading);
			LinearInterpolator lir = new LinearInterpolator();
			locationPBAnim.setInterpolator(lir);
		}
	}

	View refreshView = null;
	private Animation locationPBAnim = null;

	@Override
	protected void onResume() {
		if (webView != null) {
			if (url != null) {
				// Marks a load as running before it starts, so the toolbar's refresh button acts
				// as stop until onPageFinished clears the flag.
				bRefresh = true;
				changeToolBtn();
				handler.sendEmptyMessage(0);
				webView.loadUrl(url);
				refreshView.setVisibility(View.VISIBLE);
				refreshView.startAnimation(locationPBAnim);
			}
		}
		super.onResume();
	}

	ImageView bv = null;
	ImageView fv = null;
	ImageView rv = null;
	Drawable bvg = null;
	Drawable fvg = null;
	Drawable rvg = null;

	private void changeToolBtn() {
		if (hasToolBar) {
			// Prev and next show an enabled icon with their saved background only when the WebView
			// has history in that direction; otherwise they show a disabled icon with no
			// background.
			if (this.webView.canGoBack()) {// 可以后退
				bv.setImageResource(R.drawable.web_page_tool_prev);
				bv.setBackgroundDrawable(bvg);
			} else {
				bv.setImageResource(R.drawable.web_page_tool_no_prev);
				bv.setBackgroundDrawable(null);
			}
			if (this.webView.canGoForward()) {// 可以前进
				fv.setImageResource(R.drawable.web_page_tool_next);
				fv.setBackgroundDrawable(fvg);
			} else {
				fv.setImageResource(R.drawable.web_page_tool_no_next);
				fv.setBackgroundDrawable(null);
			}
		}
	}

	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {

			// Downloads are handed to whichever app handles a VIEW intent for the URL; this
			// activity saves nothing itself.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Finishes first, then uses the slide-back transition only when the stack holds more than one
	 * entry, and finally pops the top entry.
	 */
	public void animitionFinish() {
		finish();
		if (ArApplication.activities.size() > 1) {
			overridePendingTransition(R.anim.umeng_fb_slide_in_from_left,
					R.anim.umeng_fb_slide_out_from_right);
		}

		ArApplication.activities.pop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through animitionFinish, so the stack entry is popped as
		// well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.animitionFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener toolBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (webView != null) {
				if (v.getId() == R.id.web_page_tool_prev) {
					if (webView.canGoBack()) {
						handler.sendEmptyMessage(0);
						webView.goBack();
					}
				} else if (v.getId() == R.id.web_page_tool_next) {
					if (webView.canGoForward()) {
						handler.sendEmptyMessage(0);
						webView.goForward();
					}
				} else if (v.getId() == R.id.web_page_tool_refresh) {
					// When no load is marked as running, this reloads and shows the stop icon;
					// otherwise it stops and shows the refresh icon. Either way bRefresh is
					// flipped.
					handler.sendEmptyMessage(0);
					if (!bRefresh) {
						webView.reload();
						rv.setImageResource(R.drawable.web_page_tool_stop);
						bRefresh = !bRefresh;
					} else {
						webView.stopLoading();
						rv.setImageResource(R.drawable.web_page_tool_refresh);
						bRefresh = !bRefresh;
					}
				}
			}
		}
	};
	boolean bRefresh = true;
	boolean hasToolBar = false;
	/**
	 * Messages 0 and 1 do nothing; only 2 has an effect, showing the error overlay.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 刷新
			case 1:// 停止
				break;

			case 2:// 错误

				errView.setVisibility(View.VISIBLE);
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};
}
