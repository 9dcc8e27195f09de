/*
 * Runs a timed 50-question test made of three-option and two-choice (O/X) items, drawn per
 * category from the question bank. The user moves between questions with previous/next or a grid
 * of numbered buttons, and taps an answer button to record a choice. When the countdown reaches
 * zero or the user confirms, the answers are scored, the attempt is stored and a result dialog is
 * shown. Shared fields carry the state: questions holds the drawn records in order, userAnswers
 * maps a zero-based index to the chosen label, currentIndex is the shown question, and finished
 * switches the display methods into review mode. Timer threads do the counting and post to
 * Handlers, which update the views on the UI thread.
 */
package com.renrarex.mymotoexam;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renrarex.mymotoexam.data.AdHelper;
import com.renrarex.mymotoexam.data.AppConstants;
import com.renrarex.mymotoexam.data.SysRecord;
import com.renrarex.mymotoexam.data.NoteItem;
import com.renrarex.mymotoexam.data.LogDetailDao;
import com.renrarex.mymotoexam.data.ScoredItem;
import com.renrarex.mymotoexam.data.LogMainDao;
import com.renrarex.mymotoexam.data.MotoExamDao;
import com.renrarex.mymotoexam.data.ItemInfo;
import com.renrarex.mymotoexam.data.MotoTopicDao;
import com.renrarex.mymotoexam.data.Strings;
import com.renrarex.mymotoexam.data.UniqueRandom;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ExamActivity extends AppCompatActivity {

    private Button finishButton;
    private LinearLayout numberLayout;
    private ScrollView scrollView;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private TextView timerText;

    LinearLayout optionsLayout;
    LinearLayout optionsContainer;
    ImageView questionImage;
    ImageView answerImage;
    TextView titleText;
    TextView numberText;
    TextView questionText;
    TextView option1Text;
    TextView option2Text;
    TextView option3Text;
    TextView answerText;

    private Button answerButton1;
    private Button answerButton2;
    private Button answerButton3;

    Button[] numberButtons;
    /**
     * Wall-clock time in epoch milliseconds at which the countdown hits zero. startExam sets it,
     * and countdownTask reads it on the Timer thread.
     */
    Long deadline;

    /**
     * Drawn questions in display order. Position i is question number i+1, and it is also the key
     * in userAnswers and the slot in numberButtons.
     */
    private List<SysRecord> questions = new ArrayList<SysRecord>();
    private MotoExamDao questionBank;
    private MotoTopicDao topicStore;
    private LogDetailDao answerStore;
    private LogMainDao recordStore;

    List<ItemInfo> records = new ArrayList<ItemInfo>();
    /**
     * Screen size in pixels, filled in onCreate. buildNumberButtons uses it to size the grid and
     * showQuestion uses it to size images.
     */
    int screenWidth = 0;
    int screenHeight = 0;
    String pendingText = "";
    /**
     * Index of the question on screen. showQuestion updates it, and Set_Answer and the prev/next
     * buttons read it.
     */
    int currentIndex = 0;
    /**
     * The draw counts in loadQuestions add up to 50. Loops here index questions, numberButtons and
     * userAnswers from 0 to questionCount-1, so changing one means changing the others.
     */
    final int questionCount = 50;
    /**
     * Set true by the countdown thread at zero or by either finish path. Once true, showQuestion
     * and highlightQuestion reveal correct answers.
     */
    boolean finished = false;
    Button[] answerButtons = new Button[]{};

    /**
     * Keyed by 1-based draw order. loadQuestions uses size()+1 as the next key.
     */
    private Hashtable questionsByNo = new Hashtable();
    /**
     * Keys are autoboxed Integer question indexes, and values are answer-button labels with the
     * asterisk stripped. No key means unanswered, which scores zero and is saved as an empty
     * string.
     */
    private Hashtable userAnswers = new Hashtable();
    private FirebaseAnalytics analytics;

    public ExamActivity() {

    }

    /**
     * Suppresses the deprecation warnings raised by Display.getMetrics and getDefaultDisplay
     * below.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam);

        AdHelper.isSupportedFlavor(getApplicationContext());

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                sendEvent(false, "onAdClosed");
            }

            @Override
            public void onAdLoaded() {
                // AdHelper decides whether a refresh is due, and sendEvent passes that decision
                // on.
                boolean flag = AdHelper.isAdRefreshDue(ExamActivity.this);
                sendEvent(flag, "onAdLoaded");
            }

            @Override
            public void onAdOpened() {
                // Logs an event named after this activity class and counts the opening in the
                // shared AdHelper.ad_opened_counter.
                analytics.logEvent("AD_" + getLocalClassName().toString(), null);
                AdHelper.ad_opened_counter++;
            }


        };

        mAdView.setAdListener(adListener);
        // The ad is requested only when AdHelper.canShowAd allows it. The listener is attached
        // either way.
        boolean flag = AdHelper.canShowAd(this, mAdView);
        if (flag == true) {
            mAdView.loadAd(adRequest);
        }

        getSupportActionBar().setTitle(Strings.appTitle);


        analytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("Method", "onCreate");
        analytics.logEvent("ExamActivity", params);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Pixel dimensions. They must be set before startExam runs, because buildNumberButtons
        // divides screenWidth into grid columns.
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;

        timerText = (TextView) findViewById(R.id.textViewTimer);

        finishButton = (Button) findViewById(R.id.btnFinish);

        numberLayout = (LinearLayout) findViewById(R.id.linearLayoutNo);
        scrollView = (ScrollView) findViewById(R.id.scrollView2);

        prevButton = (ImageButton) findViewById(R.id.imageButtonPrev);
        nextButton = (ImageButton) findViewById(R.id.imageButtonNext);

        numberText = (TextView) findViewById(R.id.no);
        questionImage = (ImageView) findViewById(R.id.image1);
        answerImage = (ImageView) findViewById(R.id.image2);

        optionsLayout = (LinearLayout) findViewById(R.id.linearLayoutS);
        optionsContainer = (LinearLayout) findViewById(R.id.linearLayoutS2);


        titleText = (TextView) findViewById(R.id.mid);
        questionText = (TextView) findViewById(R.id.q1);
        option1Text = (TextView) findViewById(R.id.s1);
        option2Text = (TextView) findViewById(R.id.s2);
        option3Text = (TextView) findViewById(R.id.s3);
        answerText = (TextView) findViewById(R.id.a1);

        answerButton1 = (Button) findViewById(R.id.btnA1);
        answerButton2 = (Button) findViewById(R.id.btnA2);
        answerButton3 = (Button) findViewById(R.id.btnA3);

        answerButtons = new Button[]{answerButton1, answerButton2, answerButton3};

        questionBank = new MotoExamDao(this);
        topicStore = new MotoTopicDao(this);
        recordStore = new LogMainDao(this);
        answerStore = new LogDetailDao(this);

        // Fixes the options area height in pixels: 400 when AdHelper.isTablet reports true,
        // otherwise 240.
        RelativeLayout.LayoutParams t1 = (RelativeLayout.LayoutParams) optionsContainer.getLayoutParams();
        t1.height = AdHelper.isTablet(getBaseContext()) ? 400 : 240;
        optionsContainer.setLayoutParams(t1);

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmFinish();
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clamps at the first question so a tap on question 1 redraws it instead of
                // indexing -1.
                currentIndex = currentIndex - 1;
                if (currentIndex == -1) currentIndex = 0;

                showQuestion(currentIndex);
                highlightQuestion(currentIndex);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentIndex = currentIndex + 1;
                // Clamps at index 49, the last of the 50 questions.
                if (currentIndex == questionCount) currentIndex = questionCount - 1;

                showQuestion(currentIndex);
                highlightQuestion(currentIndex);
            }
        });

        // All three answer buttons share one handler. Set_Answer works out the chosen label from
        // the tapped view.
        for (int index = 0; index < answerButtons.length; index++) {
            answerButtons[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Set_Answer(view);
                }
            });
        }

        // Runs last because it needs the views, the DAOs and the screen metrics assigned above.
        startExam();

    }
    /**
     * Reports an ad event to AdHelper at once with the given flag. It then schedules a second
     * report with flag true, delivered through eventHandler on the UI thread.
     */
    public void sendEvent(boolean flag, String wording)
    {
        AdHelper.onAdEvent(this, flag, wording);
        final String message=wording;
        TimerTask fetchCallTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("eventType", message);
                msg.setData(bundle);
                eventHandler.sendMessage(msg);
            }
        };
        // A cancelled Timer cannot schedule new tasks, so a fresh one replaces it. This also drops
        // any delayed report still pending, leaving only the newest event to fire.
        if (this.messageTimer != null) {
            this.messageTimer.cancel();
            this.messageTimer.purge();
            this.messageTimer = new Timer();
        }

        // The delay in milliseconds is the value of AppConstants.adViewDelay.
        messageTimer.schedule(fetchCallTask, AppConstants.adViewDelay);
    }
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // A left exam is neither timed out nor saved later.
        countdownTimer.cancel();
        messageTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean flag = AdHelper.isAdRefreshDue(this);
        sendEvent(flag, "Resume");
    }

    private void exitActivity() {

        finish();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is handled in onOptionsItemSelected, which closes the activity.
        menu.add(0, 1, 1, "主畫面");


        menu.getItem(0).setIcon(R.drawable.home);
        menu.getItem(0).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);


        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                exitActivity();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the result dialog from the current score, so calculateScore must run first. Scores
     * run from 0 to 100 in steps of 2. For example, 43 correct gives 86 and a pass, while 42
     * correct gives 84 and a fail.
     */
    private void showResultDialog() {
        AlertDialog.Builder dialogBuidler = new AlertDialog.Builder(this);
        LayoutInflater inflator = getLayoutInflater();

        dialogBuidler.setTitle("");
        View customView = inflator.inflate(R.layout.dialog_finish, null);
        dialogBuidler.setView(customView);


        TextView scoreTextView = (TextView) customView.findViewById(R.id.textViewScore);
        TextView result1TextView = (TextView) customView.findViewById(R.id.textViewResult1);
        TextView result2TextView = (TextView) customView.findViewById(R.id.textViewResult2);

        scoreTextView.setText(String.valueOf(score));

        if (score < 85) {
            result1TextView.setText("很抱歉!不及格!");
            result2TextView.setText("要多加油喔!7日後才可再報考!");
        } else {
            result1TextView.setText("考試及格!");
            result2TextView.setText("您已過關!");
        }


        // The positive button only dismisses the dialog. The activity stays open for reviewing
        // answers.
        dialogBuidler.setPositiveButton(Strings.confirmLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface Dialog, int which) {

            }
        });
        dialogBuidler.show();
    }

    /**
     * Total points from the last calculateScore call, two per correct answer.
     */
    int score = 0;
    /**
     * Used and replaced by sendEvent. Holding only one pending delayed ad report is what lets each
     * new event cancel the previous one.
     */
    Timer messageTimer = new Timer();
    /**
     * Grid defaults. buildNumberButtons recomputes them from screen width, and highlightQuestion
     * uses buttonHeight and columnCount to scroll.
     */
    int buttonWidth = 150;
    int buttonHeight = 150;
    int columnCount = 1;
    /**
     * Each number button's view id is buttonIdBase plus its question index. Set_Answer relies on
     * this to find the button with findViewById.
     */
    int buttonIdBase = 10000;

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there. It repeats the ad event that sendEvent delayed, always with flag true.
     */
    Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            Bundle bundle = message.getData();
            String eventType = bundle.getString("eventType");
            AdHelper.onAdEvent(ExamActivity.this, true, eventType);

        }
    };

    /**
     * Recomputes the score from scratch. For each of the 50 questions, a stored answer that equals
     * the record's answer, ignoring case, adds 2 points. Unanswered questions add nothing.
     */
    public void calculateScore() {
        try {
            score = 0;

            for (int index = 0; index < questionCount; index++) {
                SysRecord examRecord = questions.get(index);

                boolean hasAnswer = userAnswers.containsKey(index);


                if (hasAnswer) {
                    String userAnswer = userAnswers.get(index).toString();
                    if (userAnswer.equalsIgnoreCase(examRecord.answer)) score = score + 2;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    Timer countdownTimer = new Timer();
    String separator = AdHelper.formatTimestamp("-");

    /**
     * Same steps as the confirm dialog's positive button. It is reached from timerHandler once the
     * countdown has set finished.
     */
    public void finishExam() {
        try {
            // A disabled finish button means the attempt is already scored and saved.
            if (!finishButton.isEnabled()) return;

            // Stops the countdown first so no further ticks arrive. finished is then set before
            // highlightQuestion so the grid and answer buttons are drawn in review colors.
            countdownTimer.cancel();
            finished = true;
            setAnswerButtonsEnabled(false);
            highlightQuestion(currentIndex);


            // Order matters: saveRecords stores the score that calculateScore just computed, and
            // showResultDialog displays it.
            calculateScore();
            saveRecords();
            showResultDialog();

            // Disables the finish button so the attempt cannot be scored and saved a second time
            // from it.
            finishButton.setEnabled(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Runs on the UI thread for each countdown tick. It shows the remaining time and ends the exam
     * once the Timer thread has flagged it.
     */
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            Bundle bundle = message.getData();
            String text = bundle.getString("formatTime");
            timerText.setText(text);

            if (finished) finishExam();

        }
    };

    /**
     * Splits a millisecond count into hours, minutes and whole seconds and drops the remainder.
     * For example, 1,805,500 ms gives 0 h, 30 min and 5,500 ms left, which is 5 s, so the result
     * is "00:30:05".
     */
    public String formatTime(Long ms) {
        Long hour = ms / (1000 * 60 * 60);
        ms = ms - (1000 * 60 * 60 * hour);

        Long minute = ms / (1000 * 60);
        ms = ms - (1000 * 60 * minute);
        ms = ms / 1000;

        Long second = ms;

        String text = String.format("%02d:%02d:%02d", hour, minute, second);
        return text;
    }


    /**
     * Runs on the Timer thread, so it touches no views. It only computes the remaining time and
     * hands the text to timerHandler.
     */
    TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            Long currentTime = new Date().getTime();

            Long t = deadline - currentTime;
            // Clamps to zero so the display stops at 00:00:00, and flags the end for timerHandler
            // to act on.
            if (t <= 0) {
                t = 0l;
                finished = true;
            }

            String text = formatTime(t);

            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("formatTime", text);
            msg.setData(bundle);
            // send to UI thread
            timerHandler.sendMessage(msg);
        }
    };


    /**
     * Resets the attempt state, draws questions, builds the grid and starts the countdown. Its
     * order matters: showQuestion and highlightQuestion need both questions and numberButtons
     * filled.
     */
    public void startExam() {
        try {

            finishButton.setEnabled(true);
            finished = false;
            userAnswers.clear();

            loadQuestions();
            buildNumberButtons();
            setAnswerButtonsEnabled(true);


            showQuestion(0);
            highlightQuestion(0);

            // The time limit is 30 minutes from now.
            deadline = new Date().getTime() + (1000 * 60 * 30);

            // Ticks every 500 ms after a 500 ms delay. A Timer and a TimerTask can each be
            // scheduled only once, so startExam runs once per activity.
            countdownTimer.schedule(countdownTask, 500, 500);

        } catch (
                Exception ex)

        {
            ex.printStackTrace();
        }

    }

    /**
     * Writes one summary row and one detail row per question. Every row is tied together by a code
     * built from the current time.
     */
    public void saveRecords() {
        try {
            String code = AdHelper.formatCompactTimestamp(new Date());

            ScoredItem record = new ScoredItem();
            record.setLogId(code);
            record.setExamTime(AdHelper.formatTimestamp("-"));
            record.setScore(score);
            record.setUpdateTime(AdHelper.formatTimestamp("-"));
            recordStore.insert(record);

            // Removes any detail rows already stored under this code before inserting the 50 new
            // ones, so the detail set is not duplicated.
            answerStore.deleteByLogId(record.getLogId());

            for (int index = 0; index < questionCount; index++) {
                SysRecord item = questions.get(index);

                boolean hasAnswer = userAnswers.containsKey(index);
                String userAnswer = "";
                if (hasAnswer) {
                    userAnswer = userAnswers.get(index).toString();
                }


                NoteItem answer = new NoteItem();
                answer.setLogId(code);

                answer.setMid(item.questionId);
                answer.setLogNo(index + 1);
                answer.setUserAnswer(userAnswer);
                answer.setMemo("");

                answer.setUpdateTime(AdHelper.formatTimestamp("-"));

                answerStore.insert(answer);


            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Redraws the number grid and the answer buttons for the question at index. During the exam it
     * marks answered questions and the user's choice. After finishing, it also marks wrong answers
     * and the correct option.
     */
    public void highlightQuestion(int index) {
        try {

            for (int item = 0; item < questionCount; item++) {
                Button numberButton = numberButtons[item];

                boolean hasAnswer = userAnswers.containsKey(item);

                // Unanswered questions get white text on the accent color. Answered ones get gray
                // text on white, matching what Set_Answer applies.
                if (hasAnswer == false) {
                    numberButton.setTextColor(Color.WHITE);
                    numberButton.setBackgroundColor(0xfffe9a2e);
                } else {
                    numberButton.setTextColor(Color.GRAY);
                    numberButton.setBackgroundColor(Color.WHITE);
                }

                // In review mode, a wrong or missing answer turns the number red. An unanswered
                // question compares an empty string against the answer, so it always counts as
                // wrong.
                if (finished) {

                    String userAnswer = "";
                    if (hasAnswer) userAnswer = userAnswers.get(item).toString();

                    String correctAnswer = questions.get(item).answer;

                    if (userAnswer.equalsIgnoreCase(correctAnswer) == false) {
                        numberButton.setTextColor(Color.RED);
                    }

                }

            }

            SysRecord examRecord = questions.get(index);
            String category = examRecord.category;

            String userAnswer = "";

            // Three-option categories label the buttons 1 to 3. Yes/no categories use O and X on
            // the outer buttons and hide the middle one. These labels are the values stored as
            // answers and compared with the record's text.
            if (category.equalsIgnoreCase("LOGO_SEL") || category.equalsIgnoreCase("RULE_SEL") || category.equalsIgnoreCase("SITUATION")) {
                answerButton1.setText("1");
                answerButton2.setText("2");
                answerButton3.setText("3");
                answerButton2.setVisibility(View.VISIBLE);
            } else if (category.equalsIgnoreCase("LOGO_YN") || category.equalsIgnoreCase("RULE_YN")) {
                answerButton1.setText("O");
                answerButton2.setText("");
                answerButton3.setText("X");
                answerButton2.setVisibility(View.INVISIBLE);
            }


            // The current question's number button is drawn last, so the blue highlight overrides
            // the answered or unanswered colors set in the loop.
            Button button = numberButtons[index];
            button.setTextColor(Color.WHITE);
            button.setBackgroundColor(Color.BLUE);

            // Scrolls the grid to the current question's row. For example, with 7 columns of 154
            // px, index 20 is in row 2, so the target is 308 px.
            int hintTop = (index / columnCount) * buttonHeight;

            ObjectAnimator animation = ObjectAnimator.ofInt(scrollView, "scrollY", scrollView.getScrollY(), hintTop);
            animation.setDuration(500);
            animation.start();


            boolean hasAnswer = userAnswers.containsKey(index);
            if (hasAnswer) userAnswer = userAnswers.get(index).toString();

            // During the exam, an asterisk is added to the button whose label matches the stored
            // answer. Earlier asterisks are stripped first so only one button carries it.
            if (finished == false) {
                for (int item = 0; item < answerButtons.length; item++) {
                    String text = answerButtons[item].getText().toString().replace("*", "");

                    if (text.equals(userAnswer)) {
                        answerButtons[item].setText(text + "*");
                    } else {
                        answerButtons[item].setText(text);
                    }

                    answerButtons[item].setTextColor(Color.BLACK);
                    answerButtons[item].setBackgroundColor(0xffe6e6e6);

                }
                return;
            }

            // Review mode: finds which button shows the correct answer and which shows the user's
            // choice, then colors them in a second pass.
            String correctAnswer = questions.get(index).answer;
            int userAnswerIndex = -1;
            int correctAnswerIndex = -1;

            for (int item = 0; item < answerButtons.length; item++) {
                String text = answerButtons[item].getText().toString().replace("*", "");

                if (text.equals(userAnswer)) userAnswerIndex = item;
                if (text.equals(correctAnswer)) {
                    correctAnswerIndex = item;
                }


            }

            for (int item = 0; item < answerButtons.length; item++) {
                String text = answerButtons[item].getText().toString().replace("*", "");

                answerButtons[item].setTextColor(Color.BLACK);
                boolean colored = false;


                if (item == correctAnswerIndex) {
                    colored = true;
                    // The correct button gets the highlight color. It also carries an asterisk
                    // when the user chose it.
                    String appendage = (correctAnswerIndex == userAnswerIndex) ? "*" : "";
                    answerButtons[item].setText(text + appendage);
                    answerButtons[item].setBackgroundColor(0xff00ffff);
                }

                // A wrong choice keeps the asterisk on the neutral background, so the user sees
                // both what they picked and what was right.
                if (item == userAnswerIndex && correctAnswerIndex != userAnswerIndex) {
                    colored = true;
                    answerButtons[item].setText(text + "*");
                    answerButtons[item].setBackgroundColor(0xffe6e6e6);
                }

                if (colored == false) {
                    answerButtons[item].setText(text);
                    answerButtons[item].setBackgroundColor(0xffe6e6e6);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turns all three answer buttons on or off. The finish paths switch them off so answers cannot
     * change after scoring.
     */
    public void setAnswerButtonsEnabled(boolean flag) {
        try {
            for (int index = 0; index < answerButtons.length; index++) {
                answerButtons[index].setEnabled(flag);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the question area for the question at index, choosing the layout by category. The
     * options list and the images are hidden with 1x1 layout params when not used. It ends by
     * setting currentIndex, which later taps depend on.
     */
    public void showQuestion(int index) {
        try {

            SysRecord item = questions.get(index);
            String category = item.category;

            numberText.setText("題號 " + String.valueOf(index + 1));
            titleText.setText(item.questionId);
            questionText.setText(item.question);

            // Collapses the question text to 1x1 when the question is empty, so it takes no space.
            questionText.setLayoutParams((item.question.equalsIgnoreCase("")) ? new LinearLayout.LayoutParams(1, 1) : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            if (category.equalsIgnoreCase("LOGO_SEL") || category.equalsIgnoreCase("RULE_SEL") || category.equalsIgnoreCase("SITUATION")) {
                optionsLayout.setVisibility(View.VISIBLE);
                optionsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                option1Text.setText(Html.fromHtml("<font color=blue>(1) </font>" + item.option1));
                option2Text.setText(Html.fromHtml("<font color=blue>(2) </font>" + item.option2));
                option3Text.setText(Html.fromHtml("<font color=blue>(3) </font>" + item.option3));
                answerText.setText("");

                option1Text.setTextColor(Color.GRAY);
                option2Text.setTextColor(Color.GRAY);
                option3Text.setTextColor(Color.GRAY);


                // After finishing, the option whose number matches the record's answer ("1", "2" or
                // "3") is turned red. Any other answer leaves all options gray.
                if (finished) {

                    int selectedOption = -1;
                    switch (item.answer) {
                        case "1":
                            selectedOption = 0;
                            break;
                        case "2":
                            selectedOption = 1;
                            break;
                        case "3":
                            selectedOption = 2;
                            break;
                    }

                    TextView selectedTextView;
                    switch (selectedOption) {
                        case 1:
                            selectedTextView = option2Text;
                            selectedTextView.setTextColor(Color.RED);
                            break;
                        case 2:
                            selectedTextView = option3Text;
                            selectedTextView.setTextColor(Color.RED);
                            break;
                        case 0:
                            TextView textView = option1Text;
                            textView.setTextColor(Color.RED);
                            break;
                    }
                }

            } else if (category.equalsIgnoreCase("LOGO_YN") || category.equalsIgnoreCase("RULE_YN")) {
                optionsLayout.setVisibility(View.INVISIBLE);
                optionsLayout.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
                option1Text.setText("");
                option2Text.setText("");
                option3Text.setText("");
                answerText.setText("");

            }

            // Review mode also shows the correct answer text under the question.
            if (finished) {
                answerText.setTextColor(Color.RED);
                answerText.setText(Html.fromHtml("<font color=blue>答案: </font>" + item.answer));
            }


            // Non-SITUATION questions use the smaller top image. SITUATION questions use the wide
            // lower image.
            if (item.category.equalsIgnoreCase("SITUATION") == false) {
                answerImage.setVisibility(View.INVISIBLE);
                answerImage.setLayoutParams(new LinearLayout.LayoutParams(1, 1));

                if (item.imageName.equalsIgnoreCase("") == false) {
                    // Width is half the screen, capped at 500. Height is three quarters of the
                    // width, raised to at least 300. For example, a 1080 px screen gives 500x375,
                    // while a 720 px screen gives 360 wide and 270, raised to 300.
                    int w = screenWidth / 2;
                    w = (w > 500) ? 500 : w;
                    int h = 300 * w / 400;
                    h = (h >= 300) ? h : 300;

                    questionImage.setVisibility(View.VISIBLE);

                    questionImage.setLayoutParams(new LinearLayout.LayoutParams(w, h));

                    // Looks up an image in the raw resources by the record's imageName.
                    // getIdentifier returns 0 when no resource has that name.
                    int resId = getResources().getIdentifier(item.imageName, "raw", getPackageName());
                    questionImage.setImageResource(resId);
                } else {
                    questionImage.setVisibility(View.INVISIBLE);
                    questionImage.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
                }


            } else {
                questionImage.setVisibility(View.INVISIBLE);
                questionImage.setLayoutParams(new LinearLayout.LayoutParams(1, 1));

                if (item.imageName.equalsIgnoreCase("")) {
                    answerImage.setVisibility(View.INVISIBLE);
                    answerImage.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
                } else {
                    answerImage.setVisibility(View.VISIBLE);
                    // The wide image spans the screen minus 50 px, with height set by a 1.4 ratio.
                    // For example, a 1080 px screen gives 1030x735.
                    answerImage.setLayoutParams(new LinearLayout.LayoutParams(screenWidth - 50, (int) ((screenWidth - 50) / 1.4)));
                    int resId = getResources().getIdentifier(item.imageName, "raw", getPackageName());
                    answerImage.setImageResource(resId);
                }


            }

            currentIndex = index;

        } catch (
                Exception ex)

        {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the grid of 50 number buttons as rows of square buttons filling the screen width. For
     * example, 1080 px gives 1080/152 = 7 columns and 50/7+1 = 8 rows, with each button 1080/7 =
     * 154 px square. The last row holds only question 50.
     */
    public void buildNumberButtons() {
        try {
            buttonWidth = 150;
            columnCount = screenWidth / (buttonWidth + 2);
            int rows = questionCount / columnCount + 1;

            buttonWidth = screenWidth / columnCount;
            buttonHeight = buttonWidth;

            numberButtons = new Button[questionCount];
            numberLayout.removeAllViews();

            for (int rowNo = 0; rowNo < rows; rowNo++) {
                LinearLayout row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight));
                row.setGravity(Gravity.LEFT);

                for (int item = 0; item < columnCount; item++) {

                    int index = rowNo * columnCount + item;
                    // Skips grid cells beyond the 50th question in the last row.
                    if (index < questionCount) {

                        numberButtons[index] = new Button(this);

                        numberButtons[index].setId(buttonIdBase + index);
                        numberButtons[index].setText(String.valueOf(index + 1));
                        numberButtons[index].setTextSize(20);
                        numberButtons[index].setTypeface(null, Typeface.BOLD);
                        numberButtons[index].setTextColor(Color.WHITE);
                        numberButtons[index].setBackgroundColor(0xfffe9a2e);

                        numberButtons[index].setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, buttonHeight));
                        numberButtons[index].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // findViewById on a view whose own id matches returns that view,
                                // so b is the tapped button. The question index is recovered from
                                // its 1-based label.
                                Button b = (Button) view.findViewById(view.getId());

                                String text = b.getText().toString();
                                int index = Integer.valueOf(text) - 1;

                                showQuestion(index);
                                highlightQuestion(index);

                            }
                         });
                        row.addView(numberButtons[index]);
                        // The margins change the params object the button already holds, so they
                        // take effect without reassigning it.
                        LinearLayout.LayoutParams t = (LinearLayout.LayoutParams) numberButtons[index].getLayoutParams();
                        t.setMargins(1, 1, 1, 1);

                    }
                }

                numberLayout.addView(row);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }


    /**
     * Draws the exam: 8 LOGO_YN, 5 LOGO_SEL, 12 RULE_YN, 15 RULE_SEL and 10 SITUATION questions,
     * 50 in total. They are appended category by category, so question numbers follow that order.
     */
    public void loadQuestions() {
        try {
            String[] supportCodes = new String[]{"LOGO_YN", "LOGO_SEL", "RULE_YN", "RULE_SEL", "SITUATION"};
            Integer[] accCounts = new Integer[]{8, 5, 12, 15, 10};


            Long beginTime = new Date().getTime();

            questionsByNo.clear();
            questions.clear();


            for (int index = 0; index < supportCodes.length; index++) {
                List<SysRecord> temp = questionBank.findByTopic(supportCodes[index]);

                // UniqueRandom supplies the positions to take from the category's list, and each
                // position is used directly as an index into temp.
                int[] numbers = UniqueRandom.pickUniqueRandoms(1, temp.size(), accCounts[index]);


                for (int item = 0; item < numbers.length; item++) {

                    SysRecord question = temp.get(numbers[item]);
                    questions.add(question);
                    // Keys run 1, 2, 3 and so on in draw order, because each key is the map size
                    // before the insert plus one.
                    questionsByNo.put(questionsByNo.size() + 1, question);
                }

            }

            Long endTime = new Date().getTime();

            Long span = endTime - beginTime;
            // Logs the draw time in milliseconds under the mydebug tag.
            Log.d("mydebug", "時間:" + span);

        } catch (Exception ex) {
            Log.d("mydebug", ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before ending the exam. The negative button only closes the dialog,
     * and the attempt continues with the timer still running.
     */
    private void confirmFinish() {
        try {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setMessage("您確定要繳卷?");
            builder1.setPositiveButton(
                    Strings.confirmLabel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Same sequence as finishExam, skipped as there once the time-out
                            // has scored the attempt: stop the timer, enter review mode, disable
                            // answering, score, save, show the result, then disable the finish
                            // button.
                            if (!finishButton.isEnabled()) return;
                            countdownTimer.cancel();
                            finished = true;
                            setAnswerButtonsEnabled(false);
                            highlightQuestion(currentIndex);


                            calculateScore();
                            saveRecords();
                            showResultDialog();

                            finishButton.setEnabled(false);
                        }
                    });

            builder1.setNegativeButton(
                    Strings.cancelLabel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            builder1.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Records the tapped button's label as the answer for currentIndex. Tapping another button
     * later overwrites the stored value, so each question keeps one answer.
     */
    public void Set_Answer(View v) {
        try {

            // Clears every asterisk first so only the newly chosen button is marked.
            answerButton1.setText(answerButton1.getText().toString().replace("*", ""));
            answerButton2.setText(answerButton2.getText().toString().replace("*", ""));
            answerButton3.setText(answerButton3.getText().toString().replace("*", ""));


            Button b = (Button) v.findViewById(v.getId());
            String text = b.getText().toString();
            b.setText(text + "*");

            // The label was read before the asterisk was added, so this replace leaves it
            // unchanged. The stored value is the bare label.
            text = text.replace("*", "");
            userAnswers.put(currentIndex, text);

            // Finds the question's number button through the id scheme from buildNumberButtons and
            // marks it answered.
            Button numberButton = (Button) findViewById(buttonIdBase + currentIndex);
            numberButton.setTextColor(Color.GRAY);
            numberButton.setBackgroundColor(Color.WHITE);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
