/*
 * Shows a bank of multiple-choice questions one at a time and lets the user move between them with
 * buttons, horizontal flings or a typed question number, reveal the answer with a button or a
 * double tap, and resize the text by pinching. The questions are loaded once from an encoded asset
 * into the questions list. currentIndex is the 1-based position shared by every navigation path;
 * each path bounds-checks it and then calls showQuestion to redraw the screen. When the OnCauLiet
 * extra is true, only questions flagged critical are kept and the position always starts at 1;
 * otherwise the position is restored from and saved to shared preferences. onCreate also sets up a
 * one-time showcase tutorial and an adaptive banner ad, and the lifecycle callbacks forward pause,
 * resume and destroy to the ad.
 */
package com.galronor.thilaioto;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;

import androidx.core.view.GestureDetectorCompat;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import com.galronor.object.AppConfig;
import com.galronor.object.Question;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Scanner;

public class OnThiActivity extends AppCompatActivity implements View.OnClickListener, GestureDetector.OnDoubleTapListener {
    private FrameLayout adContainer;
    /**
     * Stays null until the posted loadBannerAd call runs, which is why each lifecycle callback
     * checks it before use.
     */
    private AdView adView;
    private TextView titleText;
    private ScrollView scrollView;
    /**
     * Filled once by loadQuestions in file order; in top-60 mode it holds only the critical
     * questions, so list index i is question number i+1 in the current mode.
     */
    private ArrayList<Question> questions = new ArrayList<>();
    private TextSwitcher questionCounter;
    /**
     * 1-based question number, kept within 1 and the mode's question count by every navigation
     * path; showQuestion reads element currentIndex - 1.
     */
    private int currentIndex;
    private AppCompatButton btnNext;
    private AppCompatButton btnPrevious;
    private AppCompatButton btnHome;
    private ImageView questionImage;
    private TextView questionText;
    private RadioGroup answerGroup;
    private AppCompatRadioButton optionA;
    private AppCompatRadioButton optionB;
    private AppCompatRadioButton optionC;
    private AppCompatRadioButton optionD;
    private TextView lietWarningText;
    final Context context = this;
    private AppCompatButton btnShowAnswer;
    /**
     * Text size in sp for the question, the warning and the four options, set in onCreate and
     * changed by pinching within 16 to 36.
     */
    private float textSize = 16f;
    private ScaleGestureDetector scaleDetector;
    /**
     * Read from the OnCauLiet intent extra before loadQuestions, because both the filtering and
     * every upper bound depend on it.
     */
    private boolean isTop60Mode;
    /**
     * Non-null only when the tutorial was built in onCreate; the question-counter click hides it
     * if it exists.
     */
    private ShowcaseView tutorialShowcase;
    private GestureDetectorCompat touchHandler;

    /**
     * The banner width is the screen width converted to dp, e.g. 1080 px at density 2.75 gives
     * (int) 392.7 = 392 dp, which is passed to the anchored adaptive size for the current
     * orientation.
     */
    private AdSize createBannerAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // super runs first, so child views and the scroll view's swipe listener get the event as
        // usual; the scale detector then sees every touch in the window, whichever view consumed
        // it, and its result is ignored so pinching never changes what the event reports as
        // handled.
        boolean handled = super.dispatchTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        return handled;
    }

    @Override
    public void onClick(View v) {
        if (v == btnHome) {
            finish();
        } else {
            // Each option tap clears the custom drawables and colours on all four options first,
            // so only the tapped one shows the checked drawable.
            if (v == optionA) {
                resetOptionStyles();
                optionA.setButtonDrawable(R.drawable.checked);
            }else if (v == optionB) {
                resetOptionStyles();
                optionB.setButtonDrawable(R.drawable.checked);
            }else if (v == optionC) {
                resetOptionStyles();
                optionC.setButtonDrawable(R.drawable.checked);
            }else if (v == optionD) {
                resetOptionStyles();
                optionD.setButtonDrawable(R.drawable.checked);
            } else if (v == btnPrevious) {
                // Already at question 1, so stay put; the same rule as previousQuestion.
                if (currentIndex <= 1) return;
                currentIndex -= 1;
                showQuestion();
            } else if (v == btnNext) {
                // The upper bound is the mode's question count, so a tap on the last question does
                // nothing.
                if (currentIndex >= (isTop60Mode ? AppConfig.CRITICAL_QUESTION_COUNT : AppConfig.QUESTION_COUNT)) return;
                currentIndex += 1;
                showQuestion();
            } else if (v == btnShowAnswer) {
                showCorrectAnswer();
            }else if (v == questionCounter) {
                // Tapping the counter counts as having seen the tutorial, so the preference is set
                // and any visible showcase is dismissed before the jump dialog opens.
                markTutorialShown();
                if (tutorialShowcase != null){
                    tutorialShowcase.hide();
                }
                LayoutInflater li = LayoutInflater.from(context);
                View promptsView = li.inflate(R.layout.prompts, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        context);
                alertDialogBuilder.setView(promptsView);
                final EditText userInput = promptsView
                        .findViewById(R.id.xemcau);
                userInput.setHint("Nhập số câu bạn muốn xem " + (isTop60Mode ? "1-60" : "1-600"));

                alertDialogBuilder.setCancelable(false).setPositiveButton("Xem",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String inputText = userInput.getText().toString();
                                if (inputText != null || inputText != "") {
                                    try {
                                        // Non-numeric text makes parseInt throw and the empty
                                        // catch ignores it; a number outside 1 to the mode's count
                                        // is also ignored and the dialog just closes.
                                        int questionNumber = Integer.parseInt(inputText);
                                        if (questionNumber > 0 && questionNumber <= (isTop60Mode ? AppConfig.CRITICAL_QUESTION_COUNT : AppConfig.QUESTION_COUNT )) {
                                            currentIndex = questionNumber;
                                            showQuestion();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }).setNegativeButton("Hủy",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onthi);

        // The gesture detector turns raw touches on the scroll view into flings for SwipeListener
        // and, through the listener registered below, double taps for this activity.
        touchHandler = new GestureDetectorCompat(this, new SwipeListener());

        scrollView = findViewById(R.id.scrollerOnthi);
        // Returning the detector's result means that when a gesture is recognised as handled, the
        // ScrollView's own touch handling is skipped for that event.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                return touchHandler.onTouchEvent(motionEvent);
            }
        });
        touchHandler.setOnDoubleTapListener(this);
        adContainer = findViewById(R.id.ad_view_container);
        // Posting defers the ad load until the main thread gets back to its queue after onCreate,
        // instead of building the ad view during creation.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });

        titleText = findViewById(R.id.txtOnThiTitle);
        // Must be read before loadQuestions, which filters on it, and before the title and start
        // position are chosen.
        isTop60Mode = getIntent().getBooleanExtra("OnCauLiet", false);
        if (isTop60Mode) {
            titleText.setText("Ôn 60 Câu Liệt");
        }
        loadQuestions();
        btnHome = findViewById(R.id.btnHome);
        btnHome.setOnClickListener(this);

        btnPrevious = findViewById(R.id.btnCauTruoc);
        btnPrevious.setOnClickListener(this);

        btnNext = findViewById(R.id.btnCauTiep);
        btnNext.setOnClickListener(this);

        btnShowAnswer = findViewById(R.id.btnDapAn);
        btnShowAnswer.setOnClickListener(this);

        questionCounter = findViewById(R.id.txtCauSo);
        questionCounter.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                TextView txtView = new TextView(OnThiActivity.this);
                txtView.setTextSize(20);
                txtView.setTextColor(Color.WHITE);
                txtView.setTypeface(null, Typeface.BOLD);
                return txtView;
            }
        });

        questionCounter.setOnClickListener(this);

        lietWarningText = findViewById(R.id.txtCauHoiLiet);
        questionText = findViewById(R.id.txtCauHoi);
        questionImage = findViewById(R.id.imgHinh);
        answerGroup = findViewById(R.id.chkGroup);

        optionA = findViewById(R.id.chk1);
        optionB = findViewById(R.id.chk2);
        optionC = findViewById(R.id.chk3);
        optionD = findViewById(R.id.chk4);

        resetOptionStyles();

        optionA.setOnClickListener(this);
        optionB.setOnClickListener(this);
        optionC.setOnClickListener(this);
        optionD.setOnClickListener(this);

        lietWarningText.setTextSize(textSize);
        questionText.setTextSize(textSize);
        optionA.setTextSize(textSize);
        optionB.setTextSize(textSize);
        optionC.setTextSize(textSize);
        optionD.setTextSize(textSize);

        SharedPreferences prefs = getSharedPreferences(AppConfig.PREFS_NAME, MODE_PRIVATE);
        // Top-60 mode always starts at 1 and never saves, while the normal mode resumes at the
        // saved "cau" value written by saveProgress.
        if (isTop60Mode) {
            currentIndex = 1 ;
        }
        else {
            currentIndex = prefs.getInt("cau", 1); // 1 is the default value.
        }

        // The key includes the mode flag, giving "tour_cautrue" or "tour_caufalse", so each mode
        // shows its own tutorial once.
        boolean showcased = prefs.getBoolean("tour_cau"+ isTop60Mode, false);

        if (!showcased) {
            ShowcaseView.Builder builder = new ShowcaseView.Builder(OnThiActivity.this);
            builder.setTarget(new ViewTarget(R.id.txtCauSo, OnThiActivity.this));
            builder.setContentTitle("Bạn có thể : \n");
            builder.setContentText("- Chọn vào số câu để di chuyển đến câu cần xem " + "\n" +
                    "- Trượt sang trái để xem câu tiếp theo " + "\n" +
                    "- Trượt sang phải để xem câu trước " + "\n" +
                    "- Nhấp vào màn hình hai lần để xem đáp án " + "\n" +
                    "- Dùng 2 ngón tay để phóng to hoặc thu nhỏ kích cỡ chữ ");

            builder.setStyle(R.style.CustomShowcaseTheme);
            builder.hideOnTouchOutside();

            // The showcase has its button hidden and is set to close on an outside touch; its
            // listener then records it as shown.
            tutorialShowcase = builder.build();
            tutorialShowcase.hideButton();
            tutorialShowcase.setOnShowcaseEventListener(new OnShowcaseEventListener() {

                @Override
                public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

                }

                @Override
                public void onShowcaseViewHide(ShowcaseView showcaseView) {

                }

                @Override
                public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                    // Fires after the showcase has finished hiding, whether through an outside
                    // touch or the counter click.
                    markTutorialShown();
                }

                @Override
                public void onShowcaseViewShow(ShowcaseView showcaseView) {

                }
            });
            tutorialShowcase.show();
        }

        // Runs after the start position is chosen, and outside top-60 mode it immediately saves
        // that position back.
        showQuestion();

        scaleDetector = new ScaleGestureDetector(this,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // The pinch factor is scaled to whole sp steps: factor 1.1 gives delta
                        // 0.1, round(0.6) = 1, so textSize grows by 1; factor 1.05 gives
                        // round(0.3) = 0 and no change. The result is then clamped to 16 to 36.
                        float delta = detector.getScaleFactor() - 1;
                        textSize = textSize + Math.round(delta * 6);
                        if (textSize < 16) {
                            textSize = 16;
                        }
                        if (textSize > 36) {
                            textSize = 36;
                        }
                        lietWarningText.setTextSize(textSize);
                        questionText.setTextSize(textSize);
                        optionA.setTextSize(textSize);
                        optionB.setTextSize(textSize);
                        optionC.setTextSize(textSize);
                        optionD.setTextSize(textSize);
                        return true;
                    }
                });
    }

    private class SwipeListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            try {
                // A fling counts as a swipe only if it moves less than 200 px vertically and more
                // than 120 px horizontally at over 280 px/s; e.g. a start x of 500 and an end x of
                // 300 gives an offset of 200, a leftward swipe that calls nextQuestion, while a
                // negative offset goes to previousQuestion.
                float verticalOffset = Math.abs(e1.getY() - e2.getY());
                float horizontalOffset = e1.getX() - e2.getX();

                if (verticalOffset > 200)
                    return false;
                if (horizontalOffset > 120 && Math.abs(velocityX) > 280) {
                    nextQuestion();
                    return true;
                } else if (-horizontalOffset > 120 && Math.abs(velocityX) > 280) {
                    previousQuestion();
                    return true;
                } else
                    return false;
            } catch (Exception e) {
                // Any exception while reading the two events is logged, and the fling is reported
                // as not handled.
                Log.e("YourActivity", "Error on gestures");
            }
            return false;
        }
    }

    @Override
    public void onDestroy() {
        // The ad is destroyed before super.onDestroy, and in onPause it is paused before
        // super.onPause, while onResume resumes it after super.onResume.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Creates a new AdView on each call, puts it in the container, sizes it from
     * createBannerAdSize and sends a default ad request.
     */
    private void loadBannerAd() {
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));

        // Clears anything already in the container so only the new banner is shown.
        adContainer.removeAllViews();
        adContainer.addView(adView);

        AdSize adSize = createBannerAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void nextQuestion() {
        // Same bound as the Next button; flinging past the last question is ignored.
        if (currentIndex < (isTop60Mode ? AppConfig.CRITICAL_QUESTION_COUNT :AppConfig.QUESTION_COUNT ) ) {
            currentIndex += 1;
            showQuestion();
        }
    }

    private void previousQuestion() {
        // Stops at question 1 and does not wrap around.
        if (currentIndex > 1) {
            currentIndex -= 1;
            showQuestion();
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Returns false, so the double tap is not reported as consumed even though the answer is
        // shown.
        showCorrectAnswer();
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    private void showCorrectAnswer() {
        resetOptionStyles();
        // The answer field is compared with "1" to "4", mapping to options A to D; any other value
        // marks nothing green.
        Question question = questions.get(currentIndex - 1);

        // These checks run first, while the user's pick is still checked: a checked option that is
        // not the answer is unchecked, turned red and given the wrongcheck drawable.
        if (!question.getAnswer().equals("1")) {
            if (optionA.isChecked()) {
                optionA.setChecked(false);
                optionA.setTextColor(Color.RED);
                optionA.setButtonDrawable(R.drawable.wrongcheck);
            }
        }
        if (!question.getAnswer().equals("2")) {
            if (optionB.isChecked()) {
                optionB.setChecked(false);
                optionB.setTextColor(Color.RED);
                optionB.setButtonDrawable(R.drawable.wrongcheck);
            }
        }
        if (!question.getAnswer().equals("3")) {
            if (optionC.isChecked()) {
                optionC.setChecked(false);
                optionC.setTextColor(Color.RED);
                optionC.setButtonDrawable(R.drawable.wrongcheck);
            }
        }
        if (!question.getAnswer().equals("4")) {
            if (optionD.isChecked()) {
                optionD.setChecked(false);
                optionD.setTextColor(Color.RED);
                optionD.setButtonDrawable(R.drawable.wrongcheck);
            }
        }
        // The correct option is then checked, turned green and given the check drawable.
        if (question.getAnswer().equals("1")) {
            optionA.setTextColor(Color.GREEN);
            optionA.setChecked(true);
            optionA.setButtonDrawable(R.drawable.check);
        }
        else if (question.getAnswer().equals("2")) {
            optionB.setTextColor(Color.GREEN);
            optionB.setChecked(true);
            optionB.setButtonDrawable(R.drawable.check);
        }
        else if (question.getAnswer().equals("3")) {
            optionC.setTextColor(Color.GREEN);
            optionC.setChecked(true);
            optionC.setButtonDrawable(R.drawable.check);
        }
        else if (question.getAnswer().equals("4")) {
            optionD.setTextColor(Color.GREEN);
            optionD.setChecked(true);
            optionD.setButtonDrawable(R.drawable.check);
        }
    }

    private void loadQuestions() {
        BufferedReader reader = null;
        try {
            // Only the first line of the asset is read; after its first two characters are
            // dropped, it is Base64-decoded and read as UTF-8 text with one question per line.
            reader = new BufferedReader(
                    new InputStreamReader(getAssets().open("600cauonthi.data")));
            String theline = reader.readLine();

            // the first two characters are skipped before Base64 decoding
            byte[] data = Base64.decode(theline.substring(2), Base64.DEFAULT);
            String decodedText = new String(data, "UTF-8");
            Scanner scanner = new Scanner(decodedText);
            String linedatagiaima;
            while (scanner.hasNextLine()) {
                linedatagiaima = scanner.nextLine();

                // Each decoded line must have at least ten '@'-separated fields, the first nine
                // passed through unchanged and the tenth read as true only when its trimmed value
                // is "1".
                String[] items = linedatagiaima.split("@");

                Question question = new Question(items[0], items[1], items[2],
                        items[3], items[4], items[5], items[6], items[7],
                        items[8], "1".equals(items[9].trim()));
                // In top-60 mode only questions with the tenth field set are kept, so list
                // positions count critical questions only.
                if (isTop60Mode && !question.isCritical()) continue;
                questions.add(question);
            }
            scanner.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }
        }
    }

    private void resetOptionStyles() {

        // Restores the uncheck drawable and white text on all four options, clearing both the tap
        // highlight and the red or green answer marking.
        optionA.setButtonDrawable(R.drawable.uncheck);
        optionB.setButtonDrawable(R.drawable.uncheck);
        optionC.setButtonDrawable(R.drawable.uncheck);
        optionD.setButtonDrawable(R.drawable.uncheck);
        optionA.setTextColor(Color.WHITE);
        optionB.setTextColor(Color.WHITE);
        optionC.setTextColor(Color.WHITE);
        optionD.setTextColor(Color.WHITE);
    }

    private void saveProgress() {
        // commit writes the "cau" key synchronously, so the saved position is on disk before the
        // call returns.
        SharedPreferences.Editor editor = getSharedPreferences(AppConfig.PREFS_NAME, MODE_PRIVATE).edit();
        editor.putInt("cau", currentIndex);
        editor.commit();
    }

    private void markTutorialShown() {
        SharedPreferences.Editor editor = getSharedPreferences(AppConfig.PREFS_NAME, MODE_PRIVATE).edit();
        // Uses the same mode-specific key that onCreate reads to decide whether to show the
        // tutorial.
        editor.putBoolean("tour_cau" + isTop60Mode, true);
        editor.commit();
    }

    private void setOptionText (RadioButton op, String txt) {
        op.setTextColor(Color.WHITE);
        // A null or empty choice hides the option with INVISIBLE, which keeps its space in the
        // layout, unlike GONE.
        if (txt!= null && txt.length() > 0) {
            op.setText(txt);
            op.setVisibility(View.VISIBLE);
        }
        else {
            op.setVisibility(View.INVISIBLE);
        }
    }
    private void showQuestion() {
        // The counter reads current position over the mode's total, e.g. "5/" followed by that
        // count.
        questionCounter.setText( currentIndex  + "/" + (isTop60Mode ? AppConfig.CRITICAL_QUESTION_COUNT :AppConfig.QUESTION_COUNT));

        // Relies on currentIndex being in 1 to the list size; index 0 of the list is question 1.
        Question question = questions.get(currentIndex - 1);

        if (question.isCritical()) {
            lietWarningText.setVisibility(View.VISIBLE);
        } else {
            lietWarningText.setVisibility(View.GONE);
        }

        questionText.setText(question.getContent());
        // The group's check is cleared before restyling, so a pick from the previous question does
        // not carry over.
        answerGroup.clearCheck();

        resetOptionStyles();

        setOptionText(optionA, question.getChoice1());
        setOptionText(optionB, question.getChoice2());
        setOptionText(optionC, question.getChoice3());
        setOptionText(optionD, question.getChoice4());

        if (question.getImage() != null && question.getImage().length() > 0) {
            questionImage.setVisibility(View.VISIBLE);
            // The image field is treated as a drawable resource name and looked up by name in this
            // package at runtime.
            int imageResId = getResources().getIdentifier(question.getImage(), "drawable", getPackageName());
            questionImage.setImageResource(imageResId);
        } else {
            questionImage.setVisibility(View.GONE);
        }

        // Only the normal mode persists the position, so the top-60 mode never overwrites the
        // saved "cau" value.
        if (!isTop60Mode)  {
            saveProgress();
        }
    }
}
