/*
 * Shows the per-question results of one saved exam log, named by the "log_id" intent extra, as a
 * scrolling list. reloadList reads that log's answer notes through LogDetailDao and looks up each
 * note's mid in MotoExamDao. It merges the two into detailItems, optionally keeping only wrong
 * answers, and then installs a fresh adapter. The adapter draws rows from detailItems and reads
 * and writes markedMids, an in-memory copy of the UserMarkDao keys, so each row's mark checkbox
 * can be shown and toggled without a query per row. Ad events are reported at once and again after
 * a timer delay, through the handler.
 */
package com.renrarex.mymotoexam;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renrarex.mymotoexam.data.AdHelper;
import com.renrarex.mymotoexam.data.AppConstants;
import com.renrarex.mymotoexam.data.DetailItem;
import com.renrarex.mymotoexam.data.ItemInfo;
import com.renrarex.mymotoexam.data.KeyValuePair;
import com.renrarex.mymotoexam.data.LogDetailDao;
import com.renrarex.mymotoexam.data.LogMainDao;
import com.renrarex.mymotoexam.data.MotoExamDao;
import com.renrarex.mymotoexam.data.MotoTopicDao;
import com.renrarex.mymotoexam.data.NoteItem;
import com.renrarex.mymotoexam.data.Strings;
import com.renrarex.mymotoexam.data.SysRecord;
import com.renrarex.mymotoexam.data.UserMarkDao;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen activity for one exam log; all list state lives in the fields below and is rebuilt by
 * reloadList.
 */
public class LogDetailActivity extends androidx.appcompat.app.AppCompatActivity {
    private ListView listView;
    private CheckBox checkBox;
    private TextView countView;

    private MotoExamDao examDao;
    private MotoTopicDao topicDao;
    private LogMainDao logMainDao;
    private LogDetailDao logDetailDao;
    private UserMarkDao userMarkDao;

    /**
     * Filtered rows shown by DetailAdapter; reloadList clears and refills it, and a new adapter is
     * set each time.
     */
    private List<DetailItem> detailItems = new ArrayList<DetailItem>();
    List<ItemInfo> itemInfos = new ArrayList<ItemInfo> ();
    /**
     * Used as a set of marked question mids, with every value an empty string. It is rebuilt
     * from UserMarkDao on each reload and kept in step by the row checkbox listener.
     */
    private Hashtable markedMids = new Hashtable();

    /**
     * Pixel size of the display, filled in onCreate before the first reloadList; screenWidth sizes
     * the SITUATION images.
     */
    int screenWidth = 0;
    int screenHeight = 0;
    String currentLogId = "";

    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Replaced on every reportAdEvent, so at most one delayed ad report is pending at a time.
     */
    Timer timer = new Timer();

    private void closeScreen() {
        this.finish();
    }

    /**
     * Created on the activity's thread. It receives the delayed message posted from the Timer
     * thread and forwards its eventType to AdHelper with endSession set to true.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String eventType = msg.getData().getString("eventType");
            AdHelper.onAdEvent(LogDetailActivity.this, true, eventType);
        }
    };

    /**
     * Reads detailItems at call time; refreshAdapter installs a new instance after each reload.
     */
    private class DetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return detailItems.size();
        }

        @Override
        public Object getItem(int position) {
            return detailItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            try
            {
                ViewHolder holder;
                if (view == null) {
                    LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                    view = inflater.inflate(R.layout.list_view_log_detail, null);
                    holder = new ViewHolder();
                    holder.numberView = (TextView) view.findViewById(R.id.no);
                    holder.leftImage = (ImageView) view.findViewById((R.id.image1));
                    holder.rightImage = (ImageView) view.findViewById((R.id.image2));
                    holder.layout = (LinearLayout) view.findViewById(R.id.linearLayoutS);
                    holder.midView = (TextView) view.findViewById(R.id.mid);
                    holder.questionView = (TextView) view.findViewById(R.id.q1);
                    holder.option1View = (TextView) view.findViewById(R.id.s1);
                    holder.option2View = (TextView) view.findViewById(R.id.s2);
                    holder.option3View = (TextView) view.findViewById(R.id.s3);
                    holder.answerView = (TextView) view.findViewById(R.id.a1);
                    holder.markBox = (CheckBox) view.findViewById(R.id.ckMark);
                    view.setTag(holder);
                }
                else {
                    holder = (ViewHolder) view.getTag();
                }

                Log.d("LogDetailActivity", String.valueOf(position));
                final DetailItem item = detailItems.get(position);
                // The number is the 1-based position in the filtered list, so position 0 shows 1
                // even when earlier questions were filtered out.
                holder.numberView.setText("題號 " +  String.valueOf(position + 1));
                holder.midView.setText(item.mid);
                holder.questionView.setText(item.question);

                // Grey when the examinee's answer equals the correct answer, yellow otherwise. An
                // unanswered question, with examinee "" and answer "2", shows yellow.
                if (item.examinee.equals(item.answer)) {
                    holder.numberView.setBackgroundColor(0xFFE6E6E6);
                }
                else {
                    holder.numberView.setBackgroundColor(0xFFFFFF00);
                }

                // An empty question is shrunk to 1x1 px instead of being hidden, which collapses
                // its space in the row.
                if (item.question.equalsIgnoreCase("")) {
                    holder.questionView.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
                } else {
                    holder.questionView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                }

                // Three-option categories show their options with the correct one in red. LOGO_YN
                // and RULE_YN collapse the option block. Any other category leaves the block as
                // the recycled view had it.
                if (item.category.equalsIgnoreCase("LOGO_SEL") ||
                    item.category.equalsIgnoreCase("RULE_SEL") ||
                    item.category.equalsIgnoreCase("SITUATION")) {
                    holder.layout.setVisibility(View.VISIBLE);
                    holder.layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    holder.option1View.setText(Html.fromHtml("<font color=blue>(1) </font>" + item.option1));
                    holder.option2View.setText(Html.fromHtml("<font color=blue>(2) </font>" + item.option2));
                    holder.option3View.setText(Html.fromHtml("<font color=blue>(3) </font>" + item.option3));
                    holder.answerView.setText("");

                    //標記選項顏色
                    holder.option1View.setTextColor(0xFF888888);
                    holder.option2View.setTextColor(0xFF888888);
                    holder.option3View.setTextColor(0xFF888888);

                    // Maps answer "1", "2" or "3" to index 0, 1 or 2. For answer "2", markIndex is
                    // 1 and option2View turns red. Any other answer leaves all three grey.
                    int markIndex = -1;
                    switch (item.answer) {
                        case "1":
                            markIndex = 0;
                            break;
                        case "2":
                            markIndex = 1;
                            break;
                        case "3":
                            markIndex = 2;
                            break;
                    }
                    switch (markIndex)
                    {
                        case 0:
                            holder.option1View.setTextColor(0xFFFF0000);
                            break;
                        case 1:
                            holder.option2View.setTextColor(0xFFFF0000);
                            break;
                        case 2:
                            holder.option3View.setTextColor(0xFFFF0000);
                            break;
                    }
                } else if (item.category.equalsIgnoreCase("LOGO_YN") ||
                           item.category.equalsIgnoreCase("RULE_YN"))  {
                    holder.layout.setVisibility(View.INVISIBLE);
                    holder.layout.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
                    holder.option1View.setText("");
                    holder.option2View.setText("");
                    holder.option3View.setText("");
                    holder.answerView.setText("");
                }

                // Shows the examinee's answer in blue, with "_" when empty, and the correct answer
                // in red. Examinee "" with answer "3" gives "考生: _  答案: 3".
                String examineeAnswer = "考生: <font color=blue>" +
                        (item.examinee.equals("") ? "_" : item.examinee) + "</font>  " +
                        "答案: <font color=red>" + item.answer + "</font>";
                holder.answerView.setTextColor(0xFF888888);
                holder.answerView.setText(Html.fromHtml(examineeAnswer));

                // Non-SITUATION items use the left image at a fixed 400x300. SITUATION items use
                // the right image scaled to the screen. The unused image is shrunk to 1x1 in both
                // cases.
                if (!item.category.equalsIgnoreCase("SITUATION")) {
                    holder.rightImage.setVisibility(View.INVISIBLE);
                    holder.rightImage.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
                    if (!item.imageName.equalsIgnoreCase("")) {
                        holder.leftImage.setVisibility(View.VISIBLE);
                        holder.leftImage.setLayoutParams(new LinearLayout.LayoutParams(400, 300));
                        // The image is found by name among this package's raw resources at
                        // runtime, not through a compiled R id.
                        int resID = getResources().getIdentifier(item.imageName, "raw", getPackageName());
                        holder.leftImage.setImageResource(resID);
                    } else {
                        holder.leftImage.setVisibility(View.INVISIBLE);
                        holder.leftImage.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
                    }
                } else {
                    holder.leftImage.setVisibility(View.INVISIBLE);
                    holder.leftImage.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
                    if (!item.imageName.equalsIgnoreCase("")) {
                        holder.rightImage.setVisibility(View.VISIBLE);
                        // The width leaves a 50 px margin and the height keeps a 1.4 ratio,
                        // truncated. A 1080 px screen gives 1030 x 735, since 1030 / 1.4 = 735.7.
                        int imgWidth = screenWidth - 50;
                        holder.rightImage.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, (int) (imgWidth / 1.4)));
                        int resID = getResources().getIdentifier(item.imageName, "raw", getPackageName());
                        holder.rightImage.setImageResource(resID);
                    } else {
                        holder.rightImage.setVisibility(View.INVISIBLE);
                        holder.rightImage.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
                    }
                }

                boolean markExists = markedMids.containsKey(item.mid);
                // The old listener is cleared before setChecked. Otherwise restoring this row's
                // state on a recycled view would fire the previous row's listener and save or
                // delete that row's mark.
                holder.markBox.setOnCheckedChangeListener(null);
                holder.markBox.setChecked(markExists);
                holder.markBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking saves the mid with a timestamp from
                        // AdHelper.formatTimestamp("-") and adds it to markedMids. Unchecking
                        // deletes it by mid. Updating markedMids keeps later rebinding right
                        // without a reload.
                        KeyValuePair mark = new KeyValuePair();
                        if (isChecked) {
                            mark.setKey(item.mid);
                            mark.setValue(AdHelper.formatTimestamp("-"));
                            userMarkDao.save(mark);
                            markedMids.put(item.mid, "");
                        } else {
                            userMarkDao.deleteByMid(item.mid);
                            markedMids.remove(item.mid);
                        }
                    }
                });
                return view;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        class ViewHolder{
            TextView numberView, midView, questionView, option1View, option2View, option3View, answerView;
            CheckBox markBox;
            ImageView leftImage;
            ImageView rightImage;
            LinearLayout layout;
        }
    }

    /**
     * Reads every stored mark and returns a table keyed by each pair's key with empty values.
     * Duplicate keys collapse into one entry, and no marks gives an empty table.
     */
    public Hashtable buildMarkTable() {
        List<KeyValuePair> keyValuePairs = userMarkDao.findAll();
        Hashtable markTable = new Hashtable();
        for (int i = 0; i < keyValuePairs.size(); i++) {
            KeyValuePair x = keyValuePairs.get(i);
            markTable.put(x.key, "");
        }
        return markTable;
    }

    /**
     * Reports the event now with the given endSession flag, then schedules a second report with
     * endSession true after AppConstants.adViewDelay milliseconds. Cancelling the old timer drops
     * any pending report, so rapid events leave only the last delayed one. A new Timer is needed
     * because a cancelled Timer accepts no more tasks.
     */
    public void reportAdEvent(boolean endSession, String eventType) {
        AdHelper.onAdEvent(this, endSession, eventType);

        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's background thread, so it only packs the event type into
                // a message for the handler.
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("eventType", eventType);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        };
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = new Timer();
        }
        timer.schedule(tt, AppConstants.adViewDelay);
    }

    /**
     * Rebuilds detailItems and markedMids from storage for the log id in the launching intent,
     * updates the count label and resets the list to the top.
     */
    public void reloadList() {
        Intent intent = getIntent();
        String logId = intent.getStringExtra("log_id");

        List<NoteItem> noteList = logDetailDao.findByLogId(logId);
        detailItems.clear();
        // Marks are re-read on each reload, so rows show what UserMarkDao holds now.
        markedMids = buildMarkTable();

        for (int i = 0; i < noteList.size(); i++) {
            NoteItem note = noteList.get(i);
            SysRecord e = examDao.findByMid(note.getMid());
            DetailItem item = new DetailItem();
            // The examinee's answer comes from the note's userAnswer, while the category, correct
            // answer, question text, options and image come from the question-bank record.
            item.logId = note.getLogId();
            item.mid = note.getMid();
            item.logNo = note.getLogNo();
            item.examinee = note.getUserAnswer();
            item.memo = note.getMemo();
            item.updateTime = note.getUpdateTime();

            item.category = e.getCategory();
            item.number = e.getNumber();
            item.answer = e.getAnswer();
            item.question = e.getQuestion();
            item.option1 = e.getOption1();
            item.option2 = e.getOption2();
            item.option3 = e.getOption3();
            item.thumbnailUrl = e.getThumbnailUrl();
            item.imageName = e.getImageName();

            // With the checkbox off, every item is kept. With it on, only items whose userAnswer
            // differs from the bank answer, ignoring case, are kept, which means wrong or blank
            // answers. With it on, userAnswer "2" and answer "2" is dropped.
            if ((checkBox.isChecked() && (!note.getUserAnswer().toString().equalsIgnoreCase(e.answer))) || !checkBox.isChecked()) {
                detailItems.add(item);
            }
        }

        countView.setText(String.valueOf(detailItems.size()) + "題");
        // Passing true lets the new adapter start at the top instead of restoring the old scroll
        // position.
        refreshAdapter(true);
        // The toast fires only when the log has no notes at all. A list emptied by the filter just
        // shows a count of 0.
        if (noteList.size() == 0)
            Toast.makeText(LogDetailActivity.this, "沒有符合的資料,請重新設定條件!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Takes the first visible position before swapping in a new adapter, and scrolls back to it
     * only when isReload is false.
     */
    public void refreshAdapter(boolean isReload) {
        listView = (ListView) findViewById(R.id.list_view_bank);
        int x = listView.getFirstVisiblePosition();
        listView.setAdapter(new LogDetailActivity.DetailAdapter());
        if (!isReload)
            listView.setSelection(x);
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

    /**
     * The order matters: screen metrics, checkBox, countView and all DAOs must be set before the
     * first reloadList, which uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_detail);

        AdHelper.isSupportedFlavor(getApplicationContext());
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdOpened() {
                firebaseAnalytics.logEvent("AD_" + getLocalClassName().toString(), null);
                AdHelper.ad_opened_counter++;
            }

            @Override
            public void onAdClosed() {
                reportAdEvent(false, "onAdClosed");
            }

            @Override
            public void onAdLoaded() {
                boolean dueTime = AdHelper.isAdRefreshDue(LogDetailActivity.this);
                reportAdEvent(dueTime, "onAdLoaded");
            }
        });

        // The ad request is sent only when AdHelper.canShowAd allows it for this view.
        if (AdHelper.canShowAd(this, adView)) {
            adView.loadAd(adRequest);
        }

        getSupportActionBar().setTitle(Strings.appTitle);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("Method", "onCreate");
        firebaseAnalytics.logEvent("LogDetailActivity", params);

        // Read before reloadList so the SITUATION image width is based on the real screen width.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        checkBox = (CheckBox) findViewById(R.id.ckError);
        countView = (TextView) findViewById(R.id.showNo);

        examDao = new MotoExamDao(this);
        topicDao = new MotoTopicDao(this);
        logMainDao = new LogMainDao(this);
        logDetailDao = new LogDetailDao(this);
        userMarkDao = new UserMarkDao(this);

        // Toggling the error-only filter re-runs the whole query and filter.
        checkBox.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener () {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                reloadList();
            }
        });

        reloadList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds item id 1, which is always shown in the action bar; onOptionsItemSelected finishes
        // the activity when it is chosen.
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

    /**
     * Each return to the foreground reports a "Resume" event, with endSession taken from
     * AdHelper.isAdRefreshDue.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean dueTime = AdHelper.isAdRefreshDue(LogDetailActivity.this);
        reportAdEvent(dueTime, "Resume");
    }
}
