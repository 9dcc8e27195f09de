/*
 * Lists the saved exam logs in the reverse of ScoredItem's natural order. Each row shows its
 * position, the log id, the first 16 characters of the exam time, and the score. Its buttons
 * either delete that log after a confirm dialog or open LogDetailActivity with the log id as
 * "log_id". A delete-all button clears both the log and detail tables and is disabled when no logs
 * remain. Ad events are reported now and again after a timer delay, as in LogDetailActivity.
 */
package com.renrarex.mymotoexam;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renrarex.mymotoexam.data.AdHelper;
import com.renrarex.mymotoexam.data.AppConstants;
import com.renrarex.mymotoexam.data.LogDetailDao;
import com.renrarex.mymotoexam.data.LogMainDao;
import com.renrarex.mymotoexam.data.ScoredItem;
import com.renrarex.mymotoexam.data.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the log list in logs and rebuilds the adapter on every reloadList.
 */
public class LogMainActivity extends androidx.appcompat.app.AppCompatActivity {
    private ListView listView;
    private Button deleteAllButton;

    private LogMainDao logMainDao;
    private LogDetailDao logDetailDao;
    /**
     * Replaced wholesale by reloadList; the adapter reads it at call time.
     */
    private List<ScoredItem> logs = new ArrayList<ScoredItem>();
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Replaced on every reportAdEvent, so only one delayed ad report is ever pending.
     */
    Timer timer = new Timer();

    private void closeScreen() {
        this.finish();
    }

    private class LogMainAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return logs.size();
        }

        @Override
        public Object getItem(int position) {
            return logs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles rows through ViewHolder. The button listeners are attached only when a row is
         * first inflated.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            try {
                ViewHolder holder;
                if (view == null) {
                    LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                    view = inflater.inflate(R.layout.list_view_log_main, null);
                    holder = new ViewHolder();
                    holder.indexView = (TextView) view.findViewById(R.id.log_idx);
                    holder.logIdView = (TextView) view.findViewById(R.id.log_id);
                    holder.scoreView = (TextView) view.findViewById(R.id.score);
                    holder.examTimeView = (TextView) view.findViewById(R.id.exam_time);
                    holder.deleteButton = (Button) view.findViewById(R.id.btnDelete);
                    holder.detailButton = (Button) view.findViewById(R.id.btnDetail);
                    // The listeners read the log id from this holder's logIdView at click time. A
                    // recycled row keeps its listeners, so reading the view rather than a captured
                    // item makes clicks act on whichever log is bound now.
                    final ViewHolder rowHolder = holder;
                    holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(LogMainActivity.this);
                            builder.setTitle(Strings.messageLabel);
                            builder.setMessage(Strings.confirmDeleteMessage);
                            builder.setPositiveButton(Strings.confirmLabel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Deletes the selected log and its answers by its log id, then
                                    // reloads the list.
                                    logMainDao.deleteByLogId(rowHolder.logIdView.getText().toString());
                                    logDetailDao.deleteByLogId(rowHolder.logIdView.getText().toString());
                                    reloadList();
                                    Toast.makeText(LogMainActivity.this, Strings.deletedMessage, Toast.LENGTH_SHORT).show();
                                }
                            });
                            builder.setNegativeButton(Strings.cancelLabel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });

                            builder.show();
                        }
                    });

                    holder.detailButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle data = new Bundle();
                            // The key must match the "log_id" extra that LogDetailActivity reads.
                            data.putString("log_id", rowHolder.logIdView.getText().toString());
                            Intent intent = new Intent(LogMainActivity.this, LogDetailActivity.class);
                            intent.putExtras(data);
                            startActivity(intent);
                        }
                    });

                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }

                Log.d("LogMainActivity", String.valueOf(position));
                final ScoredItem item = logs.get(position);
                holder.indexView.setText(String.valueOf(position + 1));
                holder.logIdView.setText(item.getLogId());
                // Only the first 16 characters of the exam time are shown.
                holder.examTimeView.setText(item.getExamTime().substring(0, 16));
                holder.scoreView.setText(String.valueOf(item.getScore()) + "分");

                // Scores of 85 or more are black and lower ones red, so 85 is black and 84 is red.
                if (item.getScore() >= 85) {
                    holder.scoreView.setTextColor(0xFF000000);
                } else {
                    holder.scoreView.setTextColor(0xFFFF0000);
                }

                return view;
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
            return null;
        }

        class ViewHolder{
            TextView indexView, logIdView, scoreView, examTimeView;
            Button deleteButton;
            Button detailButton;
        }
    }

    /**
     * After confirmation it clears the main and detail log tables, then reloadList disables the
     * button because the list is now empty.
     */
    public void showDeleteAllDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(LogMainActivity.this);
        builder.setTitle(Strings.messageLabel);
        builder.setMessage(Strings.confirmDeleteAllMessage);

        builder.setPositiveButton(Strings.confirmLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                logMainDao.deleteAll();
                logDetailDao.deleteAll();
                reloadList();
                Toast.makeText(LogMainActivity.this, Strings.deletedMessage, Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton(Strings.cancelLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        builder.show();
    }

    /**
     * Receives the delayed message from the Timer thread and forwards its event type to AdHelper
     * with endSession set to true.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String eventType = msg.getData().getString("eventType");
            AdHelper.onAdEvent(LogMainActivity.this, true, eventType);
        }
    };

    /**
     * Reports the event now, then schedules a second report with endSession true after
     * AppConstants.adViewDelay milliseconds. Replacing the timer cancels any pending report,
     * because a cancelled Timer cannot schedule again.
     */
    public void reportAdEvent(boolean endSession, String eventType) {
        AdHelper.onAdEvent(this, endSession, eventType);

        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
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
     * Loads all logs, sorts them in reverse natural order, enables the delete-all button only when
     * at least one log exists, and installs a new adapter. It needs deleteAllButton and logMainDao
     * set first.
     */
    public void reloadList() {
        logs = logMainDao.findAll();
        Collections.sort(logs, Collections.reverseOrder());

        if (logs.size() == 0) {
            deleteAllButton.setEnabled(false);
            Toast.makeText(LogMainActivity.this, "查無任何記錄!", Toast.LENGTH_SHORT).show();
        }
        else
            deleteAllButton.setEnabled(true);

        listView = (ListView) findViewById(R.id.list_view_log_main);
        listView.setAdapter(new LogMainActivity.LogMainAdapter());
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_main);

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
                boolean dueTime = AdHelper.isAdRefreshDue(LogMainActivity.this);
                reportAdEvent(dueTime, "onAdLoaded");
            }
        });

        if (AdHelper.canShowAd(this, adView)) {
            adView.loadAd(adRequest);
        }

        getSupportActionBar().setTitle(Strings.appTitle);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("Method", "onCreate");
        firebaseAnalytics.logEvent("LogMainActivity", params);

        // The button and both DAOs must be set before reloadList, which uses them.
        deleteAllButton = (Button) findViewById(R.id.btnDeleteAll);
        logMainDao = new LogMainDao(this);
        logDetailDao = new LogDetailDao(this);

        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteAllDialog();
            }
        });

        reloadList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 always shows in the action bar and closes this screen.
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
        boolean dueTime = AdHelper.isAdRefreshDue(LogMainActivity.this);
        reportAdEvent(dueTime, "Resume");
    }
}
