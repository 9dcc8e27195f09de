/*
 * Shows a browsable bank of exam questions from local DAOs. The user narrows it by a topic spinner
 * and an optional keyword and can reveal the answers. Every trigger (spinner selection, run
 * button, answer checkbox, filter dialog) ends in applyFilters. applyFilters rebuilds the shared
 * questionList and markedIds fields and then installs a fresh BankAdapter that renders from them.
 * Each row's mark checkbox writes straight to markRepo and markedIds. Ad callbacks and onResume go
 * through scheduleReload, which reports to AdHelper at once and again after a timer delay via
 * eventHandler.
 */
package com.renrarex.mymotoexam;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renrarex.mymotoexam.data.AdHelper;
import com.renrarex.mymotoexam.data.AppConstants;
import com.renrarex.mymotoexam.data.SysRecord;
import com.renrarex.mymotoexam.data.ItemInfo;
import com.renrarex.mymotoexam.data.KeyValuePair;
import com.renrarex.mymotoexam.data.LogDetailDao;
import com.renrarex.mymotoexam.data.MotoExamDao;
import com.renrarex.mymotoexam.data.MotoTopicDao;
import com.renrarex.mymotoexam.data.Strings;
import com.renrarex.mymotoexam.data.UserMarkDao;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BankActivity extends AppCompatActivity {
	private FirebaseAnalytics analytics;
    private  ListView listView;
	private Spinner topicSpinner;
	private CheckBox answerCheck;
	private MotoExamDao questionRepo;
	private MotoTopicDao topicRepo;
	private UserMarkDao markRepo;
	private LogDetailDao errorRepo;
	/**
	 * Current filtered questions. BankAdapter reads this list directly, so it must only be
	 * replaced or trimmed before refreshList installs a new adapter.
	 */
	private List<SysRecord> questionList = new ArrayList<SysRecord>();
	private Button runButton;
	/**
	 * Kept in the same order as the spinner's entries, so the spinner's selected position indexes
	 * straight into this list.
	 */
	List<ItemInfo> topicList = new ArrayList<>();
	/**
	 * Used as a set of marked questionIds; values are ignored. Rebuilt from markRepo on every
	 * applyFilters and updated in place by row checkboxes.
	 */
	private Hashtable markedIds = new Hashtable();
	int screenWidth = 0, screenHeight = 0;
	private TextView countText;
    private Button filterButton;
    /**
     * Topic name used by the previous applyFilters call; a change means the list should scroll
     * back to the top.
     */
    String lastTopic = "";
    String keyword = "";
 	
	Timer timer = new Timer();

	/**
	 * Runs on the thread that created the activity, so the timer task in scheduleReload posts here
	 * rather than calling AdHelper from the Timer thread. The delayed call always passes true.
	 */
	Handler eventHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String eventType = bundle.getString("eventType");
			AdHelper.onAdEvent(BankActivity.this, true, eventType);
		}
	};
    
    private void showFilterDialog() {
 		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		builder.setTitle("以關鍵字篩選");		
		View view = inflater.inflate(R.layout.dialog_filter, null);
		builder.setView(view);
 				
		final EditText keywordInput = view.findViewById(R.id.editTextWord);
		keywordInput.setText(keyword);
  		
		// Confirming stores the trimmed keyword and re-runs the whole filter, including the topic
		// query.
		builder.setPositiveButton(Strings.confirmLabel,  
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					keyword = keywordInput.getText().toString().trim();
					applyFilters();
				}
			});
		builder.setNegativeButton(Strings.cancelLabel, 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
		builder.show();
		
	}
	
	private void closeScreen() {
		finish();
	}
	
	/**
	 * Builds a fresh lookup set of every marked questionId; duplicate keys from the store collapse
	 * into one entry.
	 */
	public Hashtable getMarkedIds() {
		List<KeyValuePair> marks = markRepo.findAll();
		Hashtable markedIds = new Hashtable();
		for ( int i = 0; i < marks.size(); i++ ) {
			markedIds.put(marks.get(i).key,"");
		}
		return markedIds;
	}
	
	public List<SysRecord> filterMarked(Hashtable markedIds) {
		List<SysRecord> allQuestions = questionRepo.findAll();
		// Walks backwards so remove(i) only shifts elements already checked. Questions whose id is
		// not in markedIds are dropped.
		for ( int i = allQuestions.size()-1; i>=0 ; i-- ) {
			if ( ! markedIds.containsKey(allQuestions.get(i).questionId)) {
				allQuestions.remove(i);
			}
		}
		return allQuestions;
	}
	
	/**
	 * Two-step reporting: AdHelper gets the caller's canReload flag now, and the same eventType
	 * again after AppConstants.adViewDelay milliseconds via eventHandler.
	 */
	public void scheduleReload(boolean canReload, final String eventType) {
		AdHelper.onAdEvent(BankActivity.this, canReload, eventType);
		final TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message(); 
				Bundle bundle = new Bundle(); 
				bundle.putString("eventType", eventType); 
				msg.setData(bundle);		
				eventHandler.sendMessage(msg);
			}
		};
		
		// replace any pending task with a fresh timer
		if ( timer != null ) {
			// A cancelled Timer can no longer schedule tasks, so a new one is created. Cancelling
			// first drops any task still waiting from an earlier call, leaving at most one
			// pending.
			timer.cancel();
			timer.purge();
			timer = new Timer();
		}
		timer.schedule(task, AppConstants.adViewDelay);		

	}

    public void applyFilters()  {
		// The topic is chosen by getTopicId, while the spinner displays getTopicName of the same
		// ItemInfo.
		ItemInfo topicItem = topicList.get(topicSpinner.getSelectedItemPosition());
		boolean isReset = ! lastTopic.equalsIgnoreCase(topicItem.getTopicId());
		lastTopic = topicItem.getTopicId();
		// Reloading marks here keeps row checkboxes in step with the store after edits made in
		// this screen or elsewhere.
		markedIds = getMarkedIds();
		// Special topic names pick a different source. USER_MARK gives only marked questions.
		// USER_ERROR gives questions for the top 50 ids from errorRepo. KOH and KT go to
		// findByKiller; anything else is treated as a topic.
		if (topicItem.getTopicId().equalsIgnoreCase("USER_MARK") ) {
			questionList = filterMarked(markedIds);
		} else if ( topicItem.getTopicId().equalsIgnoreCase("USER_ERROR") ) {
			List<String> errorIds = errorRepo.listTopMids(50);
			Hashtable errorIdHash = new Hashtable();
			for ( int i = 0; i < errorIds.size(); i++ ) {
				errorIdHash.put(errorIds.get(i),"");
			}
			questionList  = questionRepo.findByMids(errorIdHash);
		} else if ( topicItem.getTopicId().equalsIgnoreCase("KOH") || topicItem.getTopicId().equalsIgnoreCase("KT") ) {
			questionList  = questionRepo.findByKiller(topicItem.getTopicId());
		} else {
			questionList  = questionRepo.findByTopic(topicItem.getTopicId());
		}
		// Keeps only questions whose question text contains the keyword (case-sensitive). Iterates
		// backwards so removals do not skip entries.
		for (int i=questionList.size()-1; i>=0; i-- ) {
			if ( !(questionList.get(i).question.indexOf(keyword)>=0) ) {
				questionList.remove(i);
			}
		}
		countText.setText(String.valueOf(questionList.size())+"題");
        // The adapter is replaced even when the list is empty, so stale rows disappear before the
        // toast appears.
        refreshList(isReset);
		if ( questionList.size() == 0 ) {
			Toast.makeText(this, "沒有符合的資料,請重新設定條件!", Toast.LENGTH_SHORT).show();
			return;
		}
	}
 
	public void refreshList(boolean isReset) {	
		// Remembers the first visible row before swapping adapters. If the topic is unchanged (for
		// example only the answer checkbox or keyword changed), the list returns to the same place
		// instead of jumping to the top.
		listView = (ListView) findViewById(R.id.list_view_bank);		
		int currentPosition = listView.getFirstVisiblePosition();
		listView.setAdapter(new BankAdapter());
		if ( !isReset ) {
			listView.setSelection(currentPosition);
		}
	}
	
	public void loadTopics() {
		// The array is sized from count() but filled from findAll(), so both must report the same
		// number of topics.
		String[] topicArray = new String[topicRepo.count()];
		topicList = topicRepo.findAll();
		for ( int i=0; i < topicList.size(); i++ ) {
			topicArray[i] = topicList.get(i).getTopicName();
		}
		ArrayAdapter<String> topicAdapter = new ArrayAdapter<String>(BankActivity.this, 
				R.layout.spinner_item, topicArray);
		topicAdapter.setDropDownViewResource(R.layout.spinner_item);
		topicSpinner.setAdapter(topicAdapter);
		// Preselects the first topic; applyFilters runs only through the selection listener or
		// buttons.
		topicSpinner.setSelection(0);
	}	
	 
	@Override
	public void onBackPressed() {
		finish();		
	}	

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
	   
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank);
		 
		// Repositories are created before loadTopics because it queries topicRepo.
		AdHelper.isSupportedFlavor(getApplicationContext());
		final AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.setAdListener(new AdListener(){
			@Override
			public void onAdOpened() {
				analytics.logEvent("AD_" + getLocalClassName().toString(), null);
				AdHelper.ad_opened_counter = AdHelper.ad_opened_counter + 1;
			}
			@Override
			public void onAdLoaded() {
				boolean canReload = AdHelper.isAdRefreshDue(BankActivity.this);
				scheduleReload(canReload, "onAdLoaded");
			}
			@Override
			public void onAdClosed() {
				scheduleReload(false, "onAdClosed");
			}				
		});
		if ( AdHelper.canShowAd(this, adView) ) {
			adView.loadAd(adRequest);	    
		}
		getSupportActionBar().setTitle(Strings.appTitle);

		analytics = FirebaseAnalytics.getInstance(this);
		Bundle bundle = new Bundle();
		bundle.putString("Method","onCreate");
		analytics.logEvent("BankActivity", bundle);
			
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
		screenHeight = outMetrics.heightPixels;		
		 
		topicSpinner = (Spinner) findViewById(R.id.spinner_topic);
		runButton = (Button) findViewById(R.id.btnRun);
		answerCheck = (CheckBox) findViewById(R.id.ckAnswer);		
		countText =(TextView) findViewById(R.id.showNo);
        filterButton = (Button) findViewById(R.id.btnFilter);

        questionRepo = new MotoExamDao(this);
		topicRepo = new MotoTopicDao(this);
		errorRepo = new LogDetailDao(this);
		markRepo = new UserMarkDao(this);
		loadTopics();

 		topicSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                    // Switching topic clears any keyword, so a new topic always starts unfiltered
                    // by text.
                    keyword = "";
	    			applyFilters();
	       	}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		answerCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Re-runs the filter only to rebuild rows with or without answers; the topic is
				// unchanged, so scroll position is kept.
				applyFilters();
		    }
		});		
		
		runButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
                keyword = "";
				applyFilters();		    	
			}
		});
        filterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showFilterDialog();
            }
        });
		// Cleared until the first applyFilters writes the question count.
		countText.setText("");
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is matched in onOptionsItemSelected to close this screen.
        menu.add(0, 1, 1, "主畫面");
        menu.getItem(0).setIcon(R.drawable.home);
        menu.getItem(0).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                closeScreen();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
	public void onResume() {
		super.onResume();
		 // Each return to the screen reports a "Resume" event and restarts the delayed reload
		 // timer.
		 boolean canReload = AdHelper.isAdRefreshDue(BankActivity.this);
		 scheduleReload(canReload,"Resume");
	}	
	
    /**
     * Renders questionList rows and reads answerCheck, markedIds and screen size from the
     * activity. Because convertViews are reused, every view property that varies by question is
     * set again on each call.
     */
    private class BankAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return questionList.size();
        }

        @Override
        public Object getItem(int position) {
            return questionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
 
		class ViewHolder {
			TextView numberText,idText,questionText,option1Text,option2Text,option3Text,answerText;
			LinearLayout optionsLayout;
			ImageView image1View,image2View;
			CheckBox markCheck;
		} 		
		
		public View getView(int position, View convertView,	ViewGroup parent) {        	
			ViewHolder holder;
			try {
	    			// A new row inflates the layout and caches its child views in a ViewHolder
	    			// tag. A recycled row reuses that holder.
	    			if (convertView == null) {
		            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		            convertView = inflater.inflate(R.layout.list_view_bank, null);
		            holder = new ViewHolder();
		            holder.numberText = (TextView) convertView.findViewById(R.id.no);
		            holder.image1View = (ImageView) convertView.findViewById(R.id.image1);
		            holder.image2View = (ImageView) convertView.findViewById(R.id.image2);
		            holder.optionsLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutS);
		            holder.idText = (TextView) convertView.findViewById(R.id.mid);
		            holder.questionText = (TextView) convertView.findViewById(R.id.q1);
		    		holder.option1Text = (TextView) convertView.findViewById(R.id.s1);
		            holder.option2Text = (TextView) convertView.findViewById(R.id.s2);
		            holder.option3Text = (TextView) convertView.findViewById(R.id.s3);
		            holder.answerText = (TextView) convertView.findViewById(R.id.a1);
					holder.markCheck = (CheckBox) convertView.findViewById(R.id.ckMark);
		            convertView.setTag(holder);
		        } else {
		        		holder = (ViewHolder) convertView.getTag();
		        }
		        Log.d("BankActivity", String.valueOf(position));	            
 		        final SysRecord exam = questionList.get(position);
		        holder.numberText.setText("題號 "+String.valueOf(position+1));
		        holder.idText.setText(exam.questionId);	
		        holder.questionText.setText(exam.question);	
		        // Empty question text collapses the view to 1x1 so it takes no space; otherwise it
		        // is restored, since the row may be recycled.
		        if ( exam.question.equalsIgnoreCase("") ) {
		        	holder.questionText.setLayoutParams( new LinearLayout.LayoutParams(1,1));
		        } else {
		        	holder.questionText.setLayoutParams( new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		        }
		        // Multiple-choice categories show three numbered options.
		        if (  exam.category.equalsIgnoreCase("LOGO_SEL") 
		        		|| exam.category.equalsIgnoreCase("RULE_SEL") 
		        		|| exam.category.equalsIgnoreCase("SITUATION") ) {
            
					holder.optionsLayout.setVisibility(View.VISIBLE);
					holder.optionsLayout.setLayoutParams( new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		        	holder.option1Text.setText(Html.fromHtml("<font color=blue>(1) </font>" + exam.option1));
		            holder.option2Text.setText(Html.fromHtml("<font color=blue>(2) </font>" + exam.option2));
		            holder.option3Text.setText(Html.fromHtml("<font color=blue>(3) </font>" + exam.option3));
		            holder.answerText.setText("");
		            // All options are reset to gray first so a recycled row does not keep the red
		            // highlight from another question.
		            holder.option1Text.setTextColor(Color.GRAY);
		            holder.option2Text.setTextColor(Color.GRAY);
		            holder.option3Text.setTextColor(Color.GRAY);
		            if ( answerCheck.isChecked() ) {
			            int c = -1;
			            // The answer text "1", "2" or "3" maps to option index 0, 1 or 2. Any
			            // other value leaves c at -1, so nothing is highlighted.
			            switch (exam.answer) {
                			case "1": c = 0;break;
		            		case "2": c = 1;break;
		               		case "3": c = 2;break;
		        		}
		            		switch ( c ) {
		                			case 0:holder.option1Text.setTextColor(Color.RED);
			            			break;
			                		case 1:
			 	                  		holder.option2Text.setTextColor(Color.RED);
			                  			break;
			                 		case 2:
			 	                  		holder.option3Text.setTextColor(Color.RED);			 	                  		break;
			             	}
				}
	        } else if ( exam.category.equalsIgnoreCase("LOGO_YN") 
	        		|| exam.category.equalsIgnoreCase("RULE_YN") ) {
				// Yes/no categories hide and collapse the options block and clear its texts.
				holder.optionsLayout.setVisibility(View.INVISIBLE);
				holder.optionsLayout.setLayoutParams( new LinearLayout.LayoutParams(1,1));
				holder.option1Text.setText("");
	            holder.option2Text.setText("");
	            holder.option3Text.setText("");
	            holder.answerText.setText("");
	        }
	        
			// The answer line is filled here for every category when answers are shown.
			if ( answerCheck.isChecked() ) {
				holder.answerText.setTextColor(Color.RED);
				holder.answerText.setText(Html.fromHtml("<font color=blue>答案: </font>" + exam.answer)); 
			}
			
	        // SITUATION questions use the wide image2View and collapse image1View; other
	        // categories do the reverse.
	        if (  exam.category.equalsIgnoreCase("SITUATION") ) {
				holder.image1View.setVisibility(View.INVISIBLE);
				holder.image1View.setLayoutParams( new LinearLayout.LayoutParams(1,1));
				if ( exam.imageName.equalsIgnoreCase("") ) {
				  	holder.image2View.setVisibility(View.INVISIBLE);
				  	holder.image2View.setLayoutParams( new LinearLayout.LayoutParams(1,1));
				} else {
					holder.image2View.setVisibility(View.VISIBLE);
 					int w = screenWidth-50;
					// Example: a 1080-pixel-wide screen gives w = 1030 and ht = 1030 / 1.4 = 735
					// after truncation.
					int ht = (int)((double)w / 1.4);
 					holder.image2View.setLayoutParams( new LinearLayout.LayoutParams(w, ht));
					// imageName is looked up as the name of a raw resource in this package.
					int imageId = getResources().getIdentifier(exam.imageName, "raw", getPackageName());
					holder.image2View.setImageResource(imageId);
				}
	        } else {
	        		// half the screen width, at most 500, with a height of at least 300
	        		int w = screenWidth / 2;
	        		if ( w > 500 ) w=500;
	        		// Example: a 1080-pixel screen gives w = 540, capped to 500, and ht =
	        		// 300*500/400 = 375. A 480-pixel screen gives w = 240 and ht = 180, raised to
	        		// 300.
	        		int ht = 300 * w / 400;
	        		if ( ht < 300 ) ht = 300;
				holder.image2View.setVisibility(View.INVISIBLE);
				holder.image2View.setLayoutParams( new LinearLayout.LayoutParams(1,1));
				if ( exam.imageName.equalsIgnoreCase("") ) {
				  	holder.image1View.setVisibility(View.INVISIBLE);
				  	holder.image1View.setLayoutParams( new LinearLayout.LayoutParams(1,1));
				} else {
					holder.image1View.setVisibility(View.VISIBLE);
					holder.image1View.setLayoutParams( new LinearLayout.LayoutParams(w, ht));
					int imageId = getResources().getIdentifier(exam.imageName, "raw", getPackageName());
					holder.image1View.setImageResource(imageId);
				}
	        }

			final boolean active = markedIds.containsKey(exam.questionId);
			// The old listener is removed before setChecked; otherwise setting the state on a
			// recycled row would fire the previous question's listener and save or delete the
			// wrong mark.
			holder.markCheck.setOnCheckedChangeListener(null);
			holder.markCheck.setChecked(active);
			holder.markCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					// Checking saves a mark keyed by questionId with a timestamp value; unchecking
					// deletes it. markedIds is updated alongside the store, so rebinding shows the
					// new state without a reload.
					KeyValuePair record = new KeyValuePair();
					if ( isChecked ) {
						record.setKey(exam.questionId);
			        	String createDate = AdHelper.formatTimestamp("-");
			        	record.setValue(createDate);
						markRepo.save(record);
						markedIds.put(exam.questionId,"");
					} else {
						markRepo.deleteByMid(exam.questionId);
						markedIds.remove(exam.questionId);
					}
				}
			});			

		} catch (Exception e) {
			e.printStackTrace();
            return null;
		} 			
       return convertView;
    }
        
	}	
	 
}
