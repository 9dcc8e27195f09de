/*
 * Shows the privacy policy from a bundled HTML asset in a WebView, with the same banner-ad
 * handling as the home screen. Ad callbacks and each resume go through scheduleEvent, which
 * reports the event at once and repeats it after a delay. The page loads only when a network is
 * available; otherwise isOnline shows an error toast. The action-bar home item and the back key
 * both just finish the activity.
 */
package com.renrarex.mymotoexam;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renrarex.mymotoexam.data.AdHelper;
import com.renrarex.mymotoexam.data.AppConstants;
import com.renrarex.mymotoexam.data.Strings;

import java.util.Timer;
import java.util.TimerTask;

public class PrivacyActivity extends androidx.appcompat.app.AppCompatActivity {
	private TextView titleView;
	private WebView webView;
	private FirebaseAnalytics analytics;
	/**
	 * Replaced with a fresh Timer on each scheduleEvent call, since a cancelled Timer cannot
	 * schedule again.
	 */
	Timer eventTimer = new Timer();

	/*
	 * 更新畫面相關事件
	 */
	Handler eventHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String _message = msg.getData().getString("eventType");
			AdHelper.onAdEvent(PrivacyActivity.this, true, _message);
		};

	};
	/**
	 * Reports at once with the caller's flag, then cancels any pending repeat and schedules the
	 * latest event again. The repeat runs after AppConstants.adViewDelay milliseconds, with
	 * refresh set to true by eventHandler.
	 */
	public void scheduleEvent(boolean refresh, String eventText){
		AdHelper.onAdEvent(PrivacyActivity.this, refresh, eventText);
		final String eventType = eventText;
		//使用Timer定時傳送訊息
		TimerTask refreshTask = new TimerTask() {
			public void run() {
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("eventType", eventType);
				message.setData(bundle);
				// The TimerTask runs off the main thread, so the repeat is handed to eventHandler
				// to run there.
				eventHandler.sendMessage(message);      //發送訊息
			} };
		if (eventTimer != null) {
			eventTimer.cancel();
			eventTimer.purge();
			eventTimer = new Timer();
		}
		eventTimer.schedule(refreshTask, AppConstants.adViewDelay);
	}

	/**
	 * 檢查網路是否連接上
	 * 
	 * @return true if internet connection available
	 */
	public boolean isOnline() {
		boolean isConnect = false;
		ConnectivityManager conMgr = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every call that finds no network shows its own error toast.
		isConnect = AdHelper.isNetworkAvailable(conMgr);
		if (!isConnect) {
			Toast.makeText(PrivacyActivity.this,
					Strings.networkErrorMessage, Toast.LENGTH_SHORT).show();
		}
		return isConnect;
	}

	public void checkConnection() {
		if (!isOnline())
			return;
	}

	/*
	 * 設置Activity的Title
	 */
	public void showTitle() {
		try {
			// Needs titleView, which onCreate finds before calling this; a failure is only
			// printed.
			titleView.setText(Strings.privacyPolicyTitle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void check(View view){
		if (!isOnline())	return;
	}

	private void goHome() {
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);

		AdHelper.isSupportedFlavor(getApplicationContext());
		final AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdOpened() {
				analytics.logEvent("AD_" + getLocalClassName().toString(),null);
				AdHelper.ad_opened_counter++;
			}

			@Override
			public void onAdClosed() {
				scheduleEvent(false, "onAdClosed");
			}

			@Override
			public void onAdLoaded() {
				boolean status = AdHelper.isAdRefreshDue(PrivacyActivity.this);
				scheduleEvent(status, "onAdLoaded");
			}
		});
		if (AdHelper.canShowAd(this, adView)) {
			adView.loadAd(adRequest);
		}

		//設置工具列
		getSupportActionBar().setTitle(Strings.appTitle);

		analytics = FirebaseAnalytics.getInstance(this);
		Bundle bundle1 = new Bundle();
		bundle1.putString("Method", "onCreate");
		analytics.logEvent("PrivacyActivity", bundle1);
		//取title
		titleView = (TextView) findViewById(R.id.textViewTitle);
		webView = (WebView) findViewById(R.id.webview);

		WebSettings webSettings = webView.getSettings();
		// JavaScript is enabled for the loaded page, and wide viewport with overview mode fits the
		// page to the screen width.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webView.requestFocus();

		webView.setWebViewClient(new WebViewClient() {
			// 點選的連結在本 WebView 內載入
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Clicked links load in this same WebView instead of being handed to another app.
				webView.loadUrl(url);
				return true;
			}
		});
		showTitle();
		boolean connectionExists = true;
		connectionExists = isOnline();
		// The local asset is loaded only when a network is available.
		if (connectionExists && connectionExists)
			webView.loadUrl("file:///android_asset/privacy_data.html");
		checkConnection();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds item id 1 with the home icon, always shown in the action bar; onOptionsItemSelected
		// maps id 1 to goHome.
		menu.add(0, 1, 1, "主畫面");
		menu.getItem(0).setIcon(R.drawable.home);
		menu.getItem(0).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			goHome();
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reports a "Resume" event; unlike the home screen, there is no
		// isFirstEvent check here.
		boolean status = AdHelper.isAdRefreshDue(PrivacyActivity.this);
		scheduleEvent(status, "Resume");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onResume schedules a fresh event again.
		eventTimer.cancel();
	}
}
