/*
 * Runs the app's home screen. Four buttons open the bank, exam, history and about screens, and a
 * banner ad reports its load and close events through scheduleEvent. On creation it prepares the
 * local database and starts a background thread that reloads the bundled exam and topic data
 * whenever the installed version name changes. It also checks the store for a newer version and
 * signs in to Firebase. Once the auth listener, registered in onStart, sees a signed-in user, a
 * one-shot timer subscribes to the remote sys_data node, copies new or changed entries into the
 * SysData table, and then reloads the ad settings from that table.
 */
package com.renrarex.mymotoexam;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.Task;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ValueEventListener;
import com.renrarex.mymotoexam.data.AdHelper;
import com.renrarex.mymotoexam.data.AesUtil;
import com.renrarex.mymotoexam.data.AppConstants;
import com.renrarex.mymotoexam.data.DatabaseHelper;
import com.renrarex.mymotoexam.data.SysRecord;
import com.renrarex.mymotoexam.data.JsonLoader;
import com.renrarex.mymotoexam.data.MotoExamDao;
import com.renrarex.mymotoexam.data.ItemInfo;
import com.renrarex.mymotoexam.data.MotoTopicDao;
import com.renrarex.mymotoexam.data.Strings;
import com.renrarex.mymotoexam.data.TopicItem;
import com.renrarex.mymotoexam.data.SysDataDao;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends androidx.appcompat.app.AppCompatActivity  {
	private SysDataDao sysDataStore;
	private MotoExamDao examStore;
	private MotoTopicDao topicStore;
	private Button bankButton;
	private Button examButton;
	private Button historyButton;
	private Button aboutButton;
	private FirebaseAnalytics analytics;
	private String currentVersion="";
	/**
	 * Replaced by a fresh Timer on every scheduleEvent call, because a cancelled Timer cannot
	 * schedule again.
	 */
	Timer messageTimer = new Timer();
	FirebaseAuth auth;
	FirebaseAuth.AuthStateListener authListener;
	private ValueEventListener valueListener;
	private com.google.firebase.database.DatabaseReference dbReference;

	/**
	 * Stays null until the first signed-in auth callback; once set, it stops later callbacks from
	 * scheduling another subscription.
	 */
	Timer syncTimer;
	/*
	 * 已取得之key-list, 不需動態刪除資料
	 */

	private Hashtable remoteKeys = new Hashtable();

	/*
	 * 更新畫面相關事件
	 */
	  Handler eventHandler = new Handler() {

		  @Override
		  public void handleMessage(Message msg) {
			  super.handleMessage(msg);
			  // The handler is created with the field on the main thread, so timer messages are
			  // handled there; every delayed repeat reaches AdHelper with refresh set to true,
			  // whatever the original call passed.
			  String _message = msg.getData().getString("eventType");
			  AdHelper.onAdEvent(MainActivity.this, true, _message);
		  };

	  };

	 /**
	  * Reports the event to AdHelper at once with the caller's refresh flag, then replaces any
	  * pending delayed repeat with a new one. For example, "onAdLoaded" followed quickly by
	  * "onAdClosed" leaves only the "onAdClosed" repeat pending.
	  */
	 public void scheduleEvent(boolean refresh, String eventText){
		 AdHelper.onAdEvent(MainActivity.this, refresh, eventText);
		 // Final copy so the anonymous TimerTask can capture the event text.
		 final String eventType = eventText;
		  //使用Timer定時傳送訊息
		 TimerTask refreshTask = new TimerTask() {
			 public void run() {
				 Message message = new Message();
				 Bundle bundle = new Bundle();
				 bundle.putString("eventType", eventType);
				 message.setData(bundle);
				 // TimerTask runs on the Timer's own thread, so the repeat goes through
				 // eventHandler to reach the main thread.
				 eventHandler.sendMessage(message);      //發送訊息
			 } };
		 // cancel drops the pending repeat and purge clears it from the queue; the cancelled Timer
		 // must then be swapped for a new one before scheduling.
		 if (messageTimer != null) {
			 messageTimer.cancel();
			 messageTimer.purge();
			 messageTimer = new Timer();
		 }
		 // The delay in milliseconds is AppConstants.adViewDelay.
		 messageTimer.schedule(refreshTask, AppConstants.adViewDelay);
	 }

	/**
	 * A TimerTask can be scheduled only once, so onKeyDown schedules a fresh task on every first
	 * press that runs this one.
	 */
	TimerTask exitResetTask = new TimerTask() {

		@Override
		public void run() {
			backPressedOnce = false;
			exitTimerExpired = true;
		}
	};

	/**
	 * Static, so both flags keep their values across instances of this activity in the same
	 * process.
	 */
	private static Boolean exitTimerExpired = false;
	private static Boolean backPressedOnce = false;

	/**
	 * 前往 Bank Activity
	 */
	private void openBank() {
		startActivity(new Intent(this, BankActivity.class));
	}
	/**
	 * 前往 Exam Activity
	 */
	private void openExam() {
		startActivity(new Intent(this, ExamActivity.class));
		androidx.appcompat.app.AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
        confirmDialog.setTitle("注意事項");
        confirmDialog.setView(inflater.inflate(R.layout.dialog_exam,null));
        confirmDialog.setPositiveButton(Strings.confirmLabel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							Intent intent = new Intent(MainActivity.this, ExamActivity.class);
							startActivity(intent);
						}
					});
        confirmDialog.setNegativeButton(Strings.cancelLabel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				});
	}
	/**
	 * 前往 History Activity
	 */
	private void openHistory() {
		startActivity(new Intent(this, LogMainActivity.class));
	}
	/**
	 * 前往 About Activity
	 */
	private void openAbout() {
		startActivity(new Intent(this, AboutActivity.class));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Item id 1 is consumed without action; onCreateOptionsMenu here adds no items of its own.
		case 1:
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registers the listener built in onCreate; onStop removes it, so auth callbacks only
		// arrive while the activity is started.
		auth.addAuthStateListener(authListener);
	}


	/**
	 * Runs on the thread from startSyncTask. The installed version name is compared with the
	 * sysValue of the APP_VERSION row, and a missing row or a different name triggers a reload of
	 * both tables, then the name and a timestamp are stored. Example: stored "1.2" and installed
	 * "1.3" means both syncs run and the row is updated; equal names write nothing. If the package
	 * lookup fails, verName stays empty and is what gets compared and stored.
	 */
	public void syncAppVersion() {
		try {
			boolean changed_flag = false;
			boolean append_flag = false;

			int verCode = 0;
			String verName = "";
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = null;
			try {
				packageInfo = packageManager.getPackageInfo(
						getPackageName(), 0);
				verCode = packageInfo.versionCode;
				verName = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			TopicItem row = sysDataStore.findBySysId( "APP_VERSION");
			if (row == null) {
				row = new TopicItem();
				row.setSysId("APP_VERSION");
				// A missing row means nothing has been recorded yet, so the row is inserted rather
				// than updated.
				append_flag = true;
			} else {
				if (row.getSysValue().compareTo(verName) != 0) {
					changed_flag = true;
				}
			}
			if (append_flag || changed_flag) {
				// syncExams and syncTopics catch their own exceptions, so the version row is
				// still written even if a reload stops part way.
				syncExams();
				syncTopics();
				row.setSysValue(verName);
				row.setUpdateTime(AdHelper.formatTimestamp("-"));
				if (append_flag)
					sysDataStore.insert(row);
				if (changed_flag)
					sysDataStore.update(row);
			}
			Log.d("mydebug", "Sync_Data");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Upserts each bundled exam keyed by question id, writing only when its update time differs
	 * from the stored one, then deletes stored rows missing from the bundle. Example: stored ids
	 * 1,2,3 and bundled 1,2,4 gives 4 inserted, 3 deleted, and 1 and 2 updated only if their
	 * update time changed. An exception ends the pass where it happened.
	 */
	public void syncExams() {
		try {
			Hashtable extData = JsonLoader.loadExams(getApplicationContext());
			for (Object p : extData.keySet()) {
				SysRecord row = (SysRecord) extData.get(p);
				//查詢目前的Result
				SysRecord fetch = examStore.findByMid( row.getQuestionId());
				if (fetch != null) {
					if (fetch.getUpdateTime().compareTo(row.getUpdateTime()) != 0) {
						examStore.update(row);
					}					
				} else{
					examStore.insert(row);
				}
			}
			//刪除main_id不存在的問題
			List<SysRecord> list = examStore.findAll();
			for (SysRecord row : list) {
				// The lookup uses the question id as the key, so a row survives only when the
				// loaded table is keyed by that id.
				if (!extData.containsKey(row.getQuestionId()))
					examStore.deleteByMid(row.getQuestionId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern for topics: matched by topic id, updated only when the update time differs, and
	 * stored topics whose id is absent from the bundle are deleted.
	 */
	public void syncTopics() {
		try {
			Hashtable extData = JsonLoader.loadTopics(getApplicationContext());
			for (Object p : extData.keySet()) {
				ItemInfo row = (ItemInfo) extData.get(p);
				//查詢目前的Result
				ItemInfo jresult = topicStore.findByTopicId( row.getTopicId());
				if (jresult != null) {
					if (jresult.getUpdateTime().compareTo(row.getUpdateTime()) != 0) {
						topicStore.update(row);
					}					
				} else{
					topicStore.insert(row);
				}
			}
			//刪除main_id不存在的問題
			List<ItemInfo> list = topicStore.findAll();
			for (ItemInfo row : list) {
				if (!extData.containsKey(row.getTopicId()))
					topicStore.deleteByTopicId(row.getTopicId());
			}
		} catch (Exception e) {
			e.printStackTrace();	            	
		} 		
	}

	/**
	 * Fetching the store page is network I/O, so it runs on its own thread and hands the text back
	 * through versionHandler.
	 */
	Runnable versionCheckTask = new Runnable() {
		@Override
		public void run() {
			final String text = AdHelper.parseLatestVersion(AppConstants.storeUrl);
			Message message = new Message();
			Bundle bundle = new Bundle();
			//傳遞原始資料
			bundle.putString("newVersion", text);
			message.setData(bundle);
			versionHandler.sendMessage(message);
		}
	};

	// define the handler
	Handler versionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//更新界面上的資訊
			String newVersion = msg.getData().getString("newVersion");
			// Any difference from currentVersion, newer or older, offers the update. Texts that
			// match ignoring case, or an empty fetched text, show nothing. Example: "1.0.3"
			// against "1.0.4" shows the dialog, while "1.0.4" against "1.0.4" does not.
			int newVer = newVersion.compareTo(currentVersion);
			boolean equalsFlag = currentVersion.equalsIgnoreCase(newVersion);
			if (equalsFlag == true)
				newVer = 0;
			if (newVer !=0 & !newVersion.equals("")) {
				AlertDialog.Builder confirmDialog = new AlertDialog.Builder(MainActivity.this);
			confirmDialog.setMessage(Strings.currentVersionLabel
						+ currentVersion
						+ "\n"
						+ Strings.latestVersionLabel
						+ newVersion
						+ "\n\n"
						+ Strings.updateMessage);
			confirmDialog.setPositiveButton(Strings.confirmLabel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Logs the choice, then opens the store URL with a VIEW intent.
							analytics.logEvent("UPDATE_APP",null);
							String strUrl = AppConstants.storeUrl;
							Intent intent = new Intent("android.intent.action.VIEW",
									Uri.parse(strUrl));
							startActivity(intent);
						}
					});
			confirmDialog.setNegativeButton(Strings.cancelLabel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});

			confirmDialog.show();
		}
	}
};
	
	/**
	 * currentVersion must be set before the thread starts, because versionHandler compares against
	 * it when the result arrives.
	 */
	public void checkVersionAsync() {
		//**********************************************************
		//步驟2：將要執行的動作寫在執行緒覆寫的run方法 
		//**********************************************************
		currentVersion = AdHelper.getVersionName(this);
		Thread versionThread = new Thread(versionCheckTask);
		//**********************************************************
		//步驟3：呼叫start()方法開始執行
		//**********************************************************
		versionThread.start(); // call thread run()
	}

	Runnable syncTask = new Runnable() {
		@Override
		public void run() {
			syncAppVersion();
		}
	};
	public void startSyncTask() {
		Thread syncThread = new Thread(syncTask);
		syncThread.start(); // call thread run()
	}
	
	public boolean isOnline() {
		boolean isConnect = false;
		ConnectivityManager conMgr = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connectivity is judged by AdHelper from the system ConnectivityManager.
		isConnect = AdHelper.isNetworkAvailable(conMgr);
		if (!isConnect) {
			this.runOnUiThread(new Runnable() {
				public void run() 
				{
				}
			});
		}
		return isConnect;
	}

	/**
	 * Subscribes only when online and skipCheck is true; with & the isOnline call always runs. It
	 * is reached from the syncTimer thread with true.
	 */
	public void syncIfOnline(boolean skipCheck) {
		boolean isConnect;
		isConnect = isOnline();
		if (isConnect & skipCheck) {
			subscribeFirebase();
		};
	}


	/**
	 * Turns all four button labels red when today's MM-dd matches a listed day; on 25 December,
	 * for example, "12-25" matches. The buttons must already be found, as onCreate ensures before
	 * calling this.
	 */
	public void applyHolidayColors() {
		final String[] holiday = new String[] {"01-01", "12-25"};
		boolean holidayFlag = false;
		String c = new SimpleDateFormat("MM-dd").format(new Date());
		for (int i = 0; i < holiday.length; i++) {
			if (c.equalsIgnoreCase(holiday[i])) {
				holidayFlag = true;
			}
		}
		if (holidayFlag) {
			bankButton.setTextColor(Color.RED);
			examButton.setTextColor(Color.RED);
			historyButton.setTextColor(Color.RED);
			aboutButton.setTextColor(Color.RED);
		}
	}

	/*
	 * 啟動定期更新程序
	 */
	public void scheduleFirebaseSync() {
		// Fires once, one second after the first signed-in callback, on the timer's thread.
		TimerTask retryTask = new TimerTask() {

			@Override
			public void run() {
				Log.d("syncFirebase", "run");
				syncIfOnline(true);
			}
		};
		syncTimer = new Timer();
		// Single run with no repeat: if the device is offline at that moment, this timer does not
		// try to subscribe again.
		syncTimer.schedule(retryTask, (long)1000);
	}


	public void subscribeFirebase() {
		// Listens on appName + "/sys_data"; the listener is kept in valueListener so onDestroy can
		// remove it.
		dbReference = com.google.firebase.database.FirebaseDatabase.getInstance().getReference(AppConstants.appName + "/sys_data");
		valueListener = dbReference.addValueEventListener(new ValueEventListener() {

			@Override
			public void onCancelled( com.google.firebase.database.DatabaseError error) {

			}

			@Override
			public void onDataChange( com.google.firebase.database.DataSnapshot snapshot) {
				// Each snapshot rebuilds hashTable_AdScreenId and remoteKeys from scratch. A child is
				// saved when its sysId is new or its updateTime differs from the stored one. Local rows
				// absent from the snapshot are left in place.
				try {
					// 更新 screen(show/hide) list
					AdHelper.hashTable_AdScreenId.clear();
					remoteKeys.clear();
					for (com.google.firebase.database.DataSnapshot postSnapshot : snapshot.getChildren()) {
						TopicItem row = AdHelper.readConfigEntry(postSnapshot);
						if (row != null) {
							if (!remoteKeys.containsKey(row.sysId))
								remoteKeys.put(row.sysId, "");
							TopicItem exist = sysDataStore.findBySysId(row.sysId);
							boolean append = false;
							boolean changed = false;
							if (exist == null) {
								exist = new TopicItem();
								append = true;
							} else {
								// Only the updateTime is compared, so a changed sysValue with
								// an unchanged updateTime is not saved.
								if (exist.getUpdateTime().compareTo(row.updateTime) != 0)
									changed = true;
							}
							if (append | changed) {
								exist.setSysId(row.sysId);
								exist.setSysValue(row.sysValue);
								exist.setUpdateTime(row.updateTime);
								sysDataStore.save(exist);
							};
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					//Load to hashtable
					AdHelper.loadAdScreens(sysDataStore);
					// Runs in finally together with loadAdScreens, so ad settings are reloaded
					// from the store even after a parsing exception.
					AdHelper.loadAdViewDelay(sysDataStore);
				}
			}
		});
	}

	@Override
	public  boolean  onKeyDown( int  keyCode, KeyEvent event) {  
		// The first back press shows a toast and consumes the key; a second press finishes and
		// ends the process. HOME is consumed, and other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (backPressedOnce == false) {
				backPressedOnce = true;
				Toast.makeText(MainActivity.this, "再按一次退出APP",
						Toast.LENGTH_SHORT).show();
				exitTimer.schedule(new TimerTask() {
					public void run() { exitResetTask.run(); }
				}, 2000);
				return true;
			}else{
				finish();
				// System.exit ends the whole process, including the timer threads and the Firebase
				// listener, not just this activity.
				System.exit(0);
				return true;
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_HOME)
			return  true;
		return  super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Used only to schedule exitResetTask from onKeyDown.
	 */
	Timer exitTimer = new Timer();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

		setContentView(R.layout.activity_main);

		com.google.android.gms.ads.MobileAds.initialize(this, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {
			}
		});
		AdHelper.isSupportedFlavor(getApplicationContext());
		final AdView adView = (AdView) findViewById(R.id.adView);
		com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
		// One callback logs an analytics event named after this screen and increments
		// AdHelper.ad_opened_counter; the other two pass "onAdClosed" or "onAdLoaded" to scheduleEvent.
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
				boolean status = AdHelper.isAdRefreshDue(MainActivity.this);
				scheduleEvent(status, "onAdLoaded");
			}
		});
		// The ad request is loaded only when AdHelper allows it for this view.
		if (AdHelper.canShowAd(this, adView)) {
				adView.loadAd(adRequest);
		}

		//設置工具列
		getSupportActionBar().setTitle(Strings.appTitle);

		analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle1 = new Bundle();
        bundle1.putString("Method", "onCreate");
        analytics.logEvent("MainActivity", bundle1);
        
        //取得螢幕長寬尺寸
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);       
        // Each button gets half the screen width at a fixed 180 px height; a 1080-pixel-wide
        // screen gives 540 by 180.
        int dbwidth = displayMetrics.widthPixels/2;

        // The database is prepared before the DAOs are opened and before the sync thread starts
        // using them.
        DatabaseHelper.prepareDatabase(getPackageName(), getBaseContext());
        
        //Vacuum database
        DatabaseHelper.vacuum(MainActivity.this);

      	//開啟 sys_data Dao
      	sysDataStore = new SysDataDao(this);
      	// The DAOs must exist before startSyncTask, whose thread reads and writes through them.
      	examStore =new MotoExamDao(this);
      	topicStore = new MotoTopicDao(this);
		bankButton = (Button) findViewById(R.id.btnBank);
		examButton = (Button) findViewById(R.id.btnExam);
		historyButton = (Button) findViewById(R.id.btnHistory);
		aboutButton = (Button) findViewById(R.id.btnAbout);
		//按鈕監聽
		bankButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				openBank();
			}
		});

		examButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				openExam();
			}
		});

		historyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				openHistory();
			}
		});

		aboutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				openAbout();
			}
		});

		//Set layout
		int pixels = 180;

		bankButton.setLayoutParams(new LinearLayout.LayoutParams(dbwidth, pixels));
		examButton.setLayoutParams(new LinearLayout.LayoutParams(dbwidth, pixels));
		historyButton.setLayoutParams(new LinearLayout.LayoutParams(dbwidth, pixels));
		aboutButton.setLayoutParams(new LinearLayout.LayoutParams(dbwidth, pixels));

		try {
			String zAEs = AesUtil.decryptBase64(AppConstants.encryptedSettingB);
			String jdata = AesUtil.decryptBase64(AppConstants.encryptedSettingC);
			auth = FirebaseAuth.getInstance();
			// Signs in with the two values decrypted from AppConstants; the outcome is only
			// logged.
			auth.signInWithEmailAndPassword(zAEs, jdata).addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener() {
						@Override
						public void onComplete(Task task) {
							if (task.isSuccessful()) {
								Log.d("MainActivity", "signInWithEmail:success");
							} else {
								Log.d("MainActivity", "signInWithEmail:failure", task.getException());
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Built here but registered in onStart. On a signed-in user it schedules the Firebase
			// subscription, at most once because syncTimer is checked.
			authListener  = new FirebaseAuth.AuthStateListener () {
				@Override
				public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
					com.google.firebase.auth.FirebaseUser user = firebaseAuth.getCurrentUser();
					if (user != null)	{
						// User is signed in
						Log.d("onAuthStateChanged", Strings.loginLabel + user.getEmail());
						if (syncTimer == null)
							scheduleFirebaseSync();
					} else {
						// User is signed out
						Log.d("onAuthStateChanged", Strings.logoutLabel);
					}
				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}

		
    	// Sync runs on its own thread so JSON loading and database writes stay off the UI thread;
    	// the version check runs only when online.
    	startSyncTask();
		if (isOnline())
			checkVersionAsync();
    	applyHolidayColors();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The resume event is skipped while AdHelper.isFirstEvent is true.
		if (AdHelper.isFirstEvent == false) {
			boolean status = AdHelper.isAdRefreshDue(this);
			scheduleEvent(status, "Resume");
		}
		// Paired with the matching call in onPause; both are skipped when the instance is null.
		if (com.google.firebase.database.FirebaseDatabase.getInstance() != null)
			com.google.firebase.database.FirebaseDatabase.getInstance().goOnline();
		// AppConstants.counter is shared static state, incremented on every resume.
		AppConstants.counter++;
	}
    	
    /** Invoked when the Activity loses user focus. */
    @Override
    public void onPause() {
    	super.onPause();
		if (com.google.firebase.database.FirebaseDatabase.getInstance() != null)
			com.google.firebase.database.FirebaseDatabase.getInstance().goOffline();
    }  

	protected void onDestroy() {
		super.onDestroy();
		// valueListener and dbReference are set together in subscribeFirebase, so a non-null
		// listener means there is a reference to remove it from.
		if (valueListener != null) {
			dbReference.removeEventListener(valueListener);
		}
		exitTimer.cancel();
		messageTimer.cancel();
		if (syncTimer != null) syncTimer.cancel();
	}
	
	@Override
	protected void onStop() {
		// Remove the auth listener
		super.onStop();
		// Removes the listener added in onStart.
		auth.removeAuthStateListener(authListener);
	}

}
