/*
 * Runs one timed mock exam. onCreate loads every question from a Base64-encoded asset into
 * questionMap, picks one row of questionOrder as the exam set, and shows that row's first
 * question. Buttons and horizontal swipes move currentQuestionPos along the row, and
 * showCurrentQuestion renders the question whose id sits at that position. Taps on the four
 * choices record picks in answerMap, keyed by question id. Submitting, or the CountDownTimer
 * reaching zero, calls showResult, which scores the row, colors a 35-button grid in a full-screen
 * dialog, and lets each button open a preview dialog that marks the user's picks against the
 * correct answer.
 */
package com.galronor.thilaioto;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.galronor.object.AppConfig;
import com.galronor.object.Question;
import com.galronor.object.UserAnswer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

/**
 * The activity is the click listener only for the back, previous, next and show-answer buttons.
 * The four choice buttons, the grid buttons and the dialog close buttons each get their own
 * anonymous listener in onCreate.
 */
public class ThiThuActivity extends AppCompatActivity implements View.OnClickListener {
    private AppCompatButton backButton;
    /**
     * numberButton1 to numberButton35 are looked up inside resultDialog, not the activity layout.
     * Button N previews the question at zero-based position N-1 of the chosen row, and
     * setNumberButtonBackground colors it by that same zero-based index.
     */
    private Button prevButton, nextButton, showAnswerButton, numberButton1,
            numberButton2, numberButton3, numberButton4, numberButton5,
            numberButton6, numberButton7, numberButton8, numberButton9,
            numberButton10, numberButton11, numberButton12, numberButton13,
            numberButton14, numberButton15, numberButton16, numberButton17,
            numberButton18, numberButton19, numberButton20, numberButton21,
            numberButton22, numberButton23, numberButton24, numberButton25,
            numberButton26, numberButton27, numberButton28, numberButton29,
            numberButton30, numberButton31, numberButton32, numberButton33,
            numberButton34, numberButton35;
    /**
     * questionImage belongs to the exam screen and previewImage to previewDialog. Both are shown
     * only when the question names an image.
     */
    private ImageView questionImage, previewImage;
    /**
     * timerText, questionText and examTitleText come from the activity layout. The preview texts
     * come from previewDialog, and resultText plus the two count texts come from resultDialog, so
     * each is filled only when its dialog is about to be shown.
     */
    private TextView timerText, questionText, examTitleText,
            previewKnockoutLabel, previewQuestionText, resultText,
            correctCountText, wrongCountText;
    /**
     * Shows the "position/total" header and is given its TextView factory in onCreate before its
     * first setText.
     */
    private TextSwitcher questionNumberSwitcher;
    private RadioGroup answerGroup;
    /**
     * mainChoice1 to mainChoice4 record answers on the exam screen. previewChoice1 to
     * previewChoice4 only display a stored answer inside previewDialog and have no listeners.
     */
    private AppCompatRadioButton mainChoice1, mainChoice2, mainChoice3,
            mainChoice4, previewChoice1, previewChoice2, previewChoice3,
            previewChoice4;
    /**
     * Both dialogs are built once in onCreate and reused, so their child views stay valid for the
     * activity's whole life.
     */
    private Dialog resultDialog, previewDialog;
    private ScrollView scrollContainer;
    private AdView adView;
    private FrameLayout adContainer;

    /**
     * Receives every touch from dispatchTouchEvent and changes textSize on pinch.
     */
    private ScaleGestureDetector scaleDetector;
    /**
     * Started at the end of onCreate and cancelled by showResult and onDestroy, so onFinish cannot
     * score the exam a second time.
     */
    private CountDownTimer examTimer;
    /**
     * Fed only by the scroll container's touch listener, so swipes are detected over the question
     * area and not over the buttons outside it.
     */
    private GestureDetectorCompat gestureHelper;

    /**
     * Turns a mostly horizontal fling into navigation. For example, a fling from x=500 to x=300
     * with y moving 40 gives horizontalOffset 200 (over 120) and verticalOffset 40 (under 200). If
     * the x velocity's size exceeds 280 px/s, it moves to the next question.
     */
    private class SwipeListener extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 200;
        private static final int SWIPE_THRESHOLD_VELOCITY = 280;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Any exception while reading the events is logged, and the fling is reported as not
            // handled.
            try {
                float verticalOffset = Math.abs(e1.getY() - e2.getY());
                // Positive when the finger moved leftward, which goes forward; negative when it
                // moved rightward, which goes back.
                float horizontalOffset = e1.getX() - e2.getX();

                // A vertical drift larger than 200 px rejects the fling, so ordinary vertical
                // scrolling in the ScrollView does not change the question.
                if (verticalOffset > SWIPE_MAX_OFF_PATH) {
                    return false;
                }

                if (horizontalOffset > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    goNextQuestion();
                    return true;
                }

                // Mirrors the forward check for a rightward swipe. goPrevQuestion ignores it at
                // the first position.
                if (-horizontalOffset > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    goPrevQuestion();
                    return true;
                }
            } catch (Exception ignored) {
                Log.e("YourActivity", "Error on gestures");
            }
            return false;
        }
    }

    /**
     * Keyed by the integer form of each question's id, so every id in questionOrder must have an
     * entry. Filled once by loadQuestions, and a repeated id overwrites the earlier question.
     */
    private Map<Integer, Question> questionMap = new HashMap<>();
    /**
     * Row of questionOrder used for the whole exam. It is set once in onCreate and read by the
     * display, preview and scoring code.
     */
    private int currentSetIndex;
    /**
     * Id at questionOrder[currentSetIndex][currentQuestionPos], cached by showCurrentQuestion.
     * onAnswerSelected and restoreAnswerState rely on it matching the question on screen.
     */
    private int currentQuestionId;
    /**
     * Zero-based position in the chosen row. Navigation keeps it between 0 and
     * AppConfig.questionCount - 1.
     */
    private int currentQuestionPos;
    /**
     * Shared font size in sp for the question and choices. It starts at 16 and onScale keeps it
     * between 16 and 36.
     */
    private float textSize = 16.0F;
    /**
     * Keyed by question id, not by position. An entry appears only after the first tap on one of
     * that question's choices, and a missing entry is scored as wrong.
     */
    private Map<Integer, UserAnswer> answerMap = new HashMap<>();
    // when true, the exam set is taken from fixedSetIndex instead of a random one
    public static boolean useFixedSet;
    /**
     * Only read when useFixedSet is true. Like the random pick, it must be a valid row index.
     */
    public static int fixedSetIndex = 0;

    /**
     * Each row is one exam set: 35 question ids in display order, one per grid button. Ids can
     * repeat across rows (1 opens both the first and the seventeenth row), and the same id can
     * appear in several sets.
     */
    private static final int[][] questionOrder = {
            {1, 19, 37, 55, 73, 92, 111, 127, 145, 163, 181, 199, 217, 235, 253, 271,
                    289, 307, 325, 343, 361, 379, 397, 415, 433, 451, 469, 487, 505,
                    519, 523, 541, 559, 577, 595},
            {2, 20, 38, 56, 74, 91, 110, 128, 146, 164, 182, 200, 218, 236, 254, 272,
                    290, 308, 326, 344, 362, 380, 398, 416, 434, 452, 470, 488, 506,
                    520, 524, 542, 560, 578, 596},
            {3, 21, 39, 57, 75, 93, 109, 129, 147, 165, 183, 201, 219, 237, 255, 273,
                    291, 309, 327, 345, 363, 381, 399, 417, 435, 453, 471, 489, 507,
                    521, 525, 543, 561, 579, 597},
            {4, 22, 40, 58, 76, 94, 112, 130, 148, 166, 184, 202, 220, 238, 256, 274,
                    292, 310, 328, 346, 364, 382, 400, 418, 436, 454, 472, 490, 508,
                    522, 526, 544, 562, 580, 598},
            {5, 23, 41, 59, 77, 99, 113, 131, 149, 167, 185, 203, 221, 239, 257, 275,
                    293, 311, 329, 347, 365, 383, 401, 419, 437, 455, 473, 491, 509,
                    527, 545, 551, 563, 581, 599},
            {6, 24, 42, 60, 78, 96, 114, 132, 151, 168, 186, 204, 222, 240, 258, 276,
                    294, 312, 330, 348, 366, 384, 402, 420, 438, 456, 474, 492, 510,
                    528, 546, 552, 564, 582, 600},
            {7, 25, 43, 61, 79, 97, 115, 133, 150, 169, 187, 205, 223, 241, 259, 277,
                    295, 313, 331, 349, 367, 385, 403, 421, 439, 457, 475, 493, 511,
                    529, 541, 547, 553, 565, 583},
            {8, 26, 44, 62, 80, 98, 116, 134, 152, 170, 188, 206, 224, 242, 260, 278,
                    296, 314, 332, 350, 368, 386, 404, 422, 440, 458, 476, 494, 512,
                    530, 542, 548, 554, 566, 584},
            {9, 27, 45, 63, 81, 95, 117, 135, 153, 171, 189, 207, 225, 243, 261, 279,
                    297, 315, 333, 351, 369, 387, 405, 423, 441, 459, 477, 495, 513,
                    531, 543, 549, 567, 585, 591},
            {10, 28, 46, 64, 82, 100, 121, 136, 154, 172, 190, 208, 226, 244, 262, 280,
                    298, 316, 334, 352, 370, 388, 406, 424, 442, 460, 478, 496, 514,
                    532, 544, 550, 568, 586, 592},
            {11, 34, 47, 65, 83, 101, 122, 137, 155, 173, 191, 209, 227, 245, 263, 281,
                    299, 317, 335, 353, 371, 389, 407, 425, 443, 461, 479, 497, 515,
                    533, 545, 551, 569, 587, 593},
            {12, 30, 48, 66, 84, 102, 120, 138, 156, 174, 192, 210, 228, 246, 264, 282,
                    300, 318, 336, 354, 372, 390, 408, 426, 444, 462, 480, 498, 516,
                    534, 546, 552, 570, 588, 594},
            {13, 31, 49, 67, 85, 103, 118, 139, 157, 175, 193, 211, 229, 247, 265, 283,
                    301, 319, 337, 355, 373, 391, 409, 427, 445, 463, 481, 487, 499,
                    511, 517, 535, 553, 571, 589},
            {14, 32, 50, 68, 86, 104, 119, 140, 158, 176, 194, 212, 230, 248, 266, 284,
                    302, 320, 338, 356, 374, 392, 410, 428, 446, 464, 482, 488, 500,
                    512, 518, 536, 554, 572, 590},
            {15, 33, 51, 69, 87, 105, 123, 141, 159, 177, 195, 213, 231, 249, 267, 285,
                    303, 321, 339, 357, 375, 393, 411, 429, 447, 465, 483, 489, 501,
                    513, 519, 537, 555, 573, 591},
            {16, 29, 52, 70, 88, 106, 124, 142, 160, 178, 196, 214, 232, 250, 268, 286,
                    304, 322, 340, 358, 376, 394, 412, 430, 448, 466, 484, 490, 502,
                    514, 520, 538, 556, 574, 592},
            {1, 17, 35, 53, 71, 89, 107, 125, 144, 161, 179, 197, 215, 233, 251, 269,
                    287, 305, 323, 341, 359, 377, 395, 413, 431, 449, 467, 485, 491,
                    503, 521, 539, 557, 575, 593},
            {2, 18, 36, 54, 72, 90, 108, 126, 143, 162, 180, 198, 216, 234, 252, 270,
                    288, 306, 324, 342, 360, 378, 396, 414, 432, 450, 468, 486, 492,
                    504, 522, 540, 558, 576, 594}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById on the activity, or those lookups return
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thithu);
        this.gestureHelper = new GestureDetectorCompat(this,
                new SwipeListener());
        this.scrollContainer = findViewById(R.id.scrollerOnthi);
        // Returns the detector's verdict, so a recognised swipe consumes the event. Otherwise the
        // ScrollView keeps handling the touch and still scrolls.
        this.scrollContainer.setOnTouchListener(
                new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        return gestureHelper.onTouchEvent(event);
                    }
                });
        adContainer = findViewById(R.id.thithu_ad_view_container);
        // Posting to the container runs loadBannerAd later on the main thread, after onCreate has
        // finished the rest of its setup.
        adContainer.post(new Runnable() {
            public void run() {
                loadBannerAd();
            }
        });

        // Must run before showCurrentQuestion near the end of onCreate, since that method reads
        // questionMap. An IOException leaves the map empty, and the first question lookup then
        // fails.
        loadQuestions();

        this.backButton = findViewById(R.id.btnBack);
        this.backButton.setOnClickListener(this);
        this.prevButton = findViewById(R.id.btnCauTruoc);
        this.prevButton.setOnClickListener(this);
        this.nextButton = findViewById(R.id.btnCauTiep);
        this.nextButton.setOnClickListener(this);
        this.showAnswerButton = findViewById(R.id.btnDapAn);
        this.showAnswerButton.setOnClickListener(this);

        // setFactory has to come before the first setText, because the switcher builds its two
        // child TextViews from this factory: bold, white, 20 sp.
        this.questionNumberSwitcher = findViewById(R.id.txtCauSo);
        this.questionNumberSwitcher
                .setFactory(new ViewSwitcher.ViewFactory() {
                    public View makeView() {
                        TextView tv = new TextView(ThiThuActivity.this);
                        tv.setTextSize(20.0F);
                        tv.setTextColor(Color.WHITE);
                        tv.setTypeface(null, Typeface.BOLD);
                        return tv;
                    }
                });

        this.examTitleText = findViewById(R.id.txtdethi);
        this.timerText = findViewById(R.id.txtTimer);
        this.questionText = findViewById(R.id.txtCauHoi);
        this.questionImage = findViewById(R.id.imgHinh);
        this.answerGroup = findViewById(R.id.chkGroup);
        this.mainChoice1 = findViewById(R.id.chk1);
        this.mainChoice2 = findViewById(R.id.chk2);
        this.mainChoice3 = findViewById(R.id.chk3);
        this.mainChoice4 = findViewById(R.id.chk4);

        // Matches the views to the textSize field, so the first pinch starts from 16 sp.
        this.questionText.setTextSize(this.textSize);
        this.mainChoice1.setTextSize(this.textSize);
        this.mainChoice2.setTextSize(this.textSize);
        this.mainChoice3.setTextSize(this.textSize);
        this.mainChoice4.setTextSize(this.textSize);

        resetMainChoiceStyles();

        // Each choice reports its fixed index 1 to 4. The RadioButton has already toggled its
        // checked state when onClick runs, so onAnswerSelected reads the state after the tap.
        this.mainChoice1.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        onAnswerSelected(1, mainChoice1);
                    }
                });
        this.mainChoice2.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        onAnswerSelected(2, mainChoice2);
                    }
                });
        this.mainChoice3.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        onAnswerSelected(3, mainChoice3);
                    }
                });
        this.mainChoice4.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        onAnswerSelected(4, mainChoice4);
                    }
                });

        // A non-cancelable full-screen dialog: back and outside taps do not close it. Its close
        // button is the only way out, and that also finishes the activity.
        this.resultDialog = new Dialog(this,
                android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        this.resultDialog.setContentView(R.layout.dlgketqua);
        this.resultDialog.setCancelable(false);

        Button closeResultButton = resultDialog.findViewById(R.id.btnClose);
        closeResultButton
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.resultDialog.dismiss();
                        ThiThuActivity.this.finish();
                    }
                });

        // Each grid button passes its zero-based position in the current row to
        // showPreviewQuestion. For example, btn1 shows questionOrder[currentSetIndex][0].
        this.numberButton1 = resultDialog.findViewById(R.id.btn1);
        this.numberButton1
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(0);
                    }
                });
        this.numberButton2 = resultDialog.findViewById(R.id.btn2);
        this.numberButton2
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(1);
                    }
                });
        this.numberButton3 = resultDialog.findViewById(R.id.btn3);
        this.numberButton3
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(2);
                    }
                });
        this.numberButton4 = resultDialog.findViewById(R.id.btn4);
        this.numberButton4
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(3);
                    }
                });
        this.numberButton5 = resultDialog.findViewById(R.id.btn5);
        this.numberButton5
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(4);
                    }
                });
        this.numberButton6 = resultDialog.findViewById(R.id.btn6);
        this.numberButton6
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(5);
                    }
                });
        this.numberButton7 = resultDialog.findViewById(R.id.btn7);
        this.numberButton7
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(6);
                    }
                });
        this.numberButton8 = resultDialog.findViewById(R.id.btn8);
        this.numberButton8
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(7);
                    }
                });
        this.numberButton9 = resultDialog.findViewById(R.id.btn9);
        this.numberButton9
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(8);
                    }
                });
        this.numberButton10 = resultDialog.findViewById(R.id.btn10);
        this.numberButton10
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(9);
                    }
                });
        this.numberButton11 = resultDialog.findViewById(R.id.btn11);
        this.numberButton11
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(10);
                    }
                });
        this.numberButton12 = resultDialog.findViewById(R.id.btn12);
        this.numberButton12
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(11);
                    }
                });
        this.numberButton13 = resultDialog.findViewById(R.id.btn13);
        this.numberButton13
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(12);
                    }
                });
        this.numberButton14 = resultDialog.findViewById(R.id.btn14);
        this.numberButton14
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(13);
                    }
                });
        this.numberButton15 = resultDialog.findViewById(R.id.btn15);
        this.numberButton15
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(14);
                    }
                });
        this.numberButton16 = resultDialog.findViewById(R.id.btn16);
        this.numberButton16
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(15);
                    }
                });
        this.numberButton17 = resultDialog.findViewById(R.id.btn17);
        this.numberButton17
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(16);
                    }
                });
        this.numberButton18 = resultDialog.findViewById(R.id.btn18);
        this.numberButton18
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(17);
                    }
                });
        this.numberButton19 = resultDialog.findViewById(R.id.btn19);
        this.numberButton19
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(18);
                    }
                });
        this.numberButton20 = resultDialog.findViewById(R.id.btn20);
        this.numberButton20
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(19);
                    }
                });
        this.numberButton21 = resultDialog.findViewById(R.id.btn21);
        this.numberButton21
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(20);
                    }
                });
        this.numberButton22 = resultDialog.findViewById(R.id.btn22);
        this.numberButton22
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(21);
                    }
                });
        this.numberButton23 = resultDialog.findViewById(R.id.btn23);
        this.numberButton23
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(22);
                    }
                });
        this.numberButton24 = resultDialog.findViewById(R.id.btn24);
        this.numberButton24
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(23);
                    }
                });
        this.numberButton25 = resultDialog.findViewById(R.id.btn25);
        this.numberButton25
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(24);
                    }
                });
        this.numberButton26 = resultDialog.findViewById(R.id.btn26);
        this.numberButton26
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(25);
                    }
                });
        this.numberButton27 = resultDialog.findViewById(R.id.btn27);
        this.numberButton27
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(26);
                    }
                });
        this.numberButton28 = resultDialog.findViewById(R.id.btn28);
        this.numberButton28
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(27);
                    }
                });
        this.numberButton29 = resultDialog.findViewById(R.id.btn29);
        this.numberButton29
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(28);
                    }
                });
        this.numberButton30 = resultDialog.findViewById(R.id.btn30);
        this.numberButton30
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(29);
                    }
                });
        this.numberButton31 = resultDialog.findViewById(R.id.btn31);
        this.numberButton31
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(30);
                    }
                });
        this.numberButton32 = resultDialog.findViewById(R.id.btn32);
        this.numberButton32
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(31);
                    }
                });
        this.numberButton33 = resultDialog.findViewById(R.id.btn33);
        this.numberButton33
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(32);
                    }
                });
        this.numberButton34 = resultDialog.findViewById(R.id.btn34);
        this.numberButton34
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(33);
                    }
                });
        this.numberButton35 = resultDialog.findViewById(R.id.btn35);
        this.numberButton35
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ThiThuActivity.this.showPreviewQuestion(34);
                    }
                });

        // These three views live in resultDialog, and showResult writes them just before showing
        // it.
        this.resultText = resultDialog.findViewById(R.id.txtkq);
        this.correctCountText = resultDialog.findViewById(R.id.txtdung);
        this.wrongCountText = resultDialog.findViewById(R.id.txtsai);

        // Closing the preview only dismisses it, returning to the still-open result grid
        // underneath.
        this.previewDialog = new Dialog(this,
                R.style.FullHeightDialog);
        this.previewDialog.setContentView(R.layout.dlgpreview);
        this.previewDialog.setCancelable(false);

        Button previewCloseBtn = previewDialog.findViewById(R.id.btnClose);
        previewCloseBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ThiThuActivity.this.previewDialog.dismiss();
            }
        });

        this.previewKnockoutLabel = previewDialog
                .findViewById(R.id.txtCauHoiLietPrev);
        this.previewQuestionText = previewDialog.findViewById(R.id.txtCauHoi);
        this.previewImage = previewDialog.findViewById(R.id.imgHinh);
        this.previewChoice1 = previewDialog.findViewById(R.id.chk1);
        this.previewChoice2 = previewDialog.findViewById(R.id.chk2);
        this.previewChoice3 = previewDialog.findViewById(R.id.chk3);
        this.previewChoice4 = previewDialog.findViewById(R.id.chk4);

        // A random pick covers every row of questionOrder. fixedSetIndex must be 0 to 17, or the
        // row lookup in showCurrentQuestion throws.
        this.currentSetIndex = new Random().nextInt(questionOrder.length);
        if (useFixedSet) {
            currentSetIndex = fixedSetIndex;
        }

        // The title shows the row number counted from 1; for example, row index 4 is shown as set
        // 5.
        this.examTitleText.setText(getResources().getString(R.string.dethiso) + " "
                + (this.currentSetIndex + 1));
        this.currentQuestionPos = 0;
        this.showCurrentQuestion();

        // Converts each pinch step into a whole-number size change. A scale factor of 1.25 gives
        // delta 0.25, times 6 is 1.5, which rounds to 2, so 16 becomes 18. A factor of 1.05 gives
        // 0.3, which rounds to 0, so very slow pinches change nothing. A factor of 0.9 gives -0.6,
        // which rounds to -1.
        this.scaleDetector = new ScaleGestureDetector(this,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {

                    public boolean onScale(ScaleGestureDetector detector) {
                        float delta = detector.getScaleFactor() - 1.0F;
                        ThiThuActivity.this.textSize = ThiThuActivity.this.textSize
                                + Math.round(delta * 6.0F);
                        // Clamping after the addition keeps the size inside 16 to 36 however large
                        // a single step is.
                        if (ThiThuActivity.this.textSize < 16.0F) {
                            ThiThuActivity.this.textSize = 16.0F;
                        }
                        if (ThiThuActivity.this.textSize > 36.0F) {
                            ThiThuActivity.this.textSize = 36.0F;
                        }

                        ThiThuActivity.this.questionText
                                .setTextSize(ThiThuActivity.this.textSize);
                        ThiThuActivity.this.mainChoice1
                                .setTextSize(ThiThuActivity.this.textSize);
                        ThiThuActivity.this.mainChoice2
                                .setTextSize(ThiThuActivity.this.textSize);
                        ThiThuActivity.this.mainChoice3
                                .setTextSize(ThiThuActivity.this.textSize);
                        ThiThuActivity.this.mainChoice4
                                .setTextSize(ThiThuActivity.this.textSize);

                        return true;
                    }
                });

        // Quick scale is the double-tap-and-drag gesture added in API 19. Turning it off keeps
        // double taps from resizing the text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.scaleDetector.setQuickScaleEnabled(false);
        }

        // Counts down AppConfig.examDuration milliseconds, ticking once per second.
        this.examTimer = new CountDownTimer(AppConfig.examDuration, 1000L) {
            public void onTick(long millisUntilFinished) {
                // Minutes come from the whole remaining time and seconds from the remainder. For
                // example, 125000 ms gives minutes 2 and seconds 125 % 60 = 5, shown as "02:05".
                long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                long seconds = millisUntilFinished / 1000L % 60L;
                ThiThuActivity.this.timerText
                        .setText(((minutes < 10L) ? ("0" + minutes) : minutes)
                                + ":"
                                + ((seconds < 10L) ? ("0" + seconds) : seconds));
                // The color is never reset, so once the last three minutes start the label stays
                // red.
                if (minutes < 3L) {
                    ThiThuActivity.this.timerText.setTextColor(Color.RED);
                }
            }

            // When time runs out the exam is scored automatically, exactly as if the user had
            // submitted.
            public void onFinish() {
                ThiThuActivity.this.timerText.setText("00:00");
                ThiThuActivity.this.showResult();
            }
        }.start();
    }

    /**
     * index is a zero-based position in the current row, from 0 to 34. The display is built in
     * layers: reset styles, fill texts (which also unchecks and whitens), check the user's picks,
     * mark wrong picks, then mark the correct answer. A later layer overrides an earlier one for
     * the same choice.
     */
    private void showPreviewQuestion(int index) {
        int questionId = questionOrder[currentSetIndex][index];
        Question question = questionMap.get(questionId);
        resetPreviewChoiceStyles();
        // Critical questions get the extra label. showResult fails the whole exam when any of them
        // is wrong or unanswered.
        if (question.isCritical()) {
            this.previewKnockoutLabel.setVisibility(View.VISIBLE);
        } else {
            this.previewKnockoutLabel.setVisibility(View.GONE);
        }

        this.previewQuestionText.setText(question.getContent());
        setChoiceText(this.previewChoice1, question.getChoice1());
        setChoiceText(this.previewChoice2, question.getChoice2());
        setChoiceText(this.previewChoice3, question.getChoice3());
        setChoiceText(this.previewChoice4, question.getChoice4());

        // The image string is a drawable resource name resolved at runtime, so renaming a drawable
        // breaks this lookup without a compile error.
        if (question.getImage() != null && question.getImage().length() > 0) {
            this.previewImage.setVisibility(View.VISIBLE);
            int res = getResources().getIdentifier(question.getImage(), "drawable",
                    getPackageName());
            this.previewImage.setImageResource(res);
        } else {
            this.previewImage.setVisibility(View.GONE);
        }

        // An unanswered question gets a fresh UserAnswer, so the pick checks below need no null
        // test.
        UserAnswer answer = answerMap.get(questionId);
        if (answer == null) {
            answer = new UserAnswer();
        }
        if (answer.isChoice1())
            previewChoice1.setChecked(true);
        if (answer.isChoice2())
            previewChoice2.setChecked(true);
        if (answer.isChoice3())
            previewChoice3.setChecked(true);
        if (answer.isChoice4())
            previewChoice4.setChecked(true);

        // A pick that differs from the answer string is unchecked and turned red. For example,
        // with answer "2" and the user's pick 3, choice 3 becomes red with the wrongcheck
        // drawable.
        if (!question.getAnswer().equals("1") && answer.isChoice1()) {
            previewChoice1.setChecked(false);
            previewChoice1.setTextColor(Color.RED);
            previewChoice1.setButtonDrawable(R.drawable.wrongcheck);
        }
        if (!question.getAnswer().equals("2") && answer.isChoice2()) {
            previewChoice2.setChecked(false);
            previewChoice2.setTextColor(Color.RED);
            previewChoice2.setButtonDrawable(R.drawable.wrongcheck);
        }
        if (!question.getAnswer().equals("3") && answer.isChoice3()) {
            previewChoice3.setChecked(false);
            previewChoice3.setTextColor(Color.RED);
            previewChoice3.setButtonDrawable(R.drawable.wrongcheck);
        }
        if (!question.getAnswer().equals("4") && answer.isChoice4()) {
            previewChoice4.setChecked(false);
            previewChoice4.setTextColor(Color.RED);
            previewChoice4.setButtonDrawable(R.drawable.wrongcheck);
        }

        // The correct choice is always checked and green, whether or not the user picked it. If
        // the answer string is not "1" to "4", no choice is highlighted.
        String correctAnswer = question.getAnswer();
        if (correctAnswer.equals("1")) {
            previewChoice1.setTextColor(Color.GREEN);
            previewChoice1.setChecked(true);
            previewChoice1.setButtonDrawable(R.drawable.check);
        } else if (correctAnswer.equals("2")) {
            previewChoice2.setTextColor(Color.GREEN);
            previewChoice2.setChecked(true);
            previewChoice2.setButtonDrawable(R.drawable.check);
        } else if (correctAnswer.equals("3")) {
            previewChoice3.setTextColor(Color.GREEN);
            previewChoice3.setChecked(true);
            previewChoice3.setButtonDrawable(R.drawable.check);
        } else if (correctAnswer.equals("4")) {
            previewChoice4.setTextColor(Color.GREEN);
            previewChoice4.setChecked(true);
            previewChoice4.setButtonDrawable(R.drawable.check);
        }

        // Dismissing first means a preview that is already open is shown again with the newly
        // filled content.
        if (this.previewDialog != null && this.previewDialog.isShowing()) {
            this.previewDialog.dismiss();
        }
        try {
            this.previewDialog.show();
            // The width and height are set after show(), so they apply to the window that show()
            // has just attached.
            this.previewDialog.getWindow().setLayout(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (WindowManager.BadTokenException e) {
            // the activity window is no longer valid; nothing to show
        }
    }

    /**
     * Builds a new banner each time it is called and swaps it into adContainer before requesting
     * an ad.
     */
    private void loadBannerAd() {
        adView = new AdView(this);

        // Set the adUnitId
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        // Clearing the container keeps a repeated call from stacking banners on top of each other.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        // Determine banner ad size
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder().build();
        // Load ads into Banner Ads
        adView.loadAd(adRequest);
    }

    /**
     * Returns an anchored adaptive size for the full display width in dp. For example, 1080 px at
     * density 2.75 gives 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad
        // width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Stops at the last position, so a forward swipe on the final question does nothing.
     */
    private void goNextQuestion() {
        if (this.currentQuestionPos < AppConfig.questionCount - 1) {
            this.currentQuestionPos++;
            this.showCurrentQuestion();
        }
    }

    /**
     * Stops at position 0, so a backward swipe on the first question does nothing.
     */
    private void goPrevQuestion() {
        if (this.currentQuestionPos > 0) {
            this.currentQuestionPos--;
            this.showCurrentQuestion();
        }
    }

    /**
     * Reads only the first line of the asset and drops its first two characters. It Base64-decodes
     * the rest as UTF-8 text and parses each decoded line as one question.
     */
    private void loadQuestions() {
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(
                    getAssets().open("600cauonthi.data")));
            String line = reader.readLine();
            byte[] bytes = Base64.decode(line.substring(2), Base64.DEFAULT);
            String content = new String(bytes, "UTF-8");
            Scanner scanner = new Scanner(content);

            while (scanner.hasNextLine()) {
                // Every decoded line must split on '@' into at least ten fields. A shorter line,
                // or an id that is not an integer, throws an unchecked exception that this method
                // does not catch, so onCreate fails.
                String[] parts = scanner.nextLine().split("@");
                // Field 9 is trimmed before comparing with "1", so trailing whitespace such as a
                // carriage return still marks the question as critical.
                Question question = new Question(parts[0], parts[1], parts[2],
                        parts[3], parts[4], parts[5], parts[6], parts[7],
                        parts[8], "1".equals(parts[9].trim()));

                this.questionMap.put(Integer.parseInt(question.getId()), question);
            }

            scanner.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Only the drawables and text color are reset. The checked state is left to setChoiceText,
     * clearCheck or the RadioButton itself.
     */
    private void resetMainChoiceStyles() {
        this.mainChoice1.setButtonDrawable(R.drawable.uncheck);
        this.mainChoice2.setButtonDrawable(R.drawable.uncheck);
        this.mainChoice3.setButtonDrawable(R.drawable.uncheck);
        this.mainChoice4.setButtonDrawable(R.drawable.uncheck);
        this.mainChoice1.setTextColor(Color.WHITE);
        this.mainChoice2.setTextColor(Color.WHITE);
        this.mainChoice3.setTextColor(Color.WHITE);
        this.mainChoice4.setTextColor(Color.WHITE);
    }

    private void resetPreviewChoiceStyles() {
        this.previewChoice1.setButtonDrawable(R.drawable.uncheck);
        this.previewChoice2.setButtonDrawable(R.drawable.uncheck);
        this.previewChoice3.setButtonDrawable(R.drawable.uncheck);
        this.previewChoice4.setButtonDrawable(R.drawable.uncheck);
        this.previewChoice1.setTextColor(Color.WHITE);
        this.previewChoice2.setTextColor(Color.WHITE);
        this.previewChoice3.setTextColor(Color.WHITE);
        this.previewChoice4.setTextColor(Color.WHITE);
    }

    /**
     * Restyles all four choices, then gives only the tapped one the checked drawable, if it ended
     * up checked. The pick is stored in answerMap under currentQuestionId. The put runs every
     * time, so a newly created UserAnswer is kept. For example, tapping choice 3 on question 145
     * calls setChoice(3, true) on the entry for 145.
     */
    private void onAnswerSelected(int selectedAnswer, RadioButton choiceButton) {
        resetMainChoiceStyles();
        UserAnswer answer = answerMap.get(this.currentQuestionId);
        if (answer == null) {
            answer = new UserAnswer(String.valueOf(this.currentQuestionId));
        }

        if (choiceButton.isChecked()) {
            choiceButton.setButtonDrawable(R.drawable.checked);
        }

        answer.setChoice(selectedAnswer, choiceButton.isChecked());
        this.answerMap.put(this.currentQuestionId, answer);
    }

    /**
     * Translates a zero-based grid index to its button. Any index outside 0 to 34 is ignored, so a
     * larger AppConfig.questionCount silently leaves the extra positions uncolored.
     */
    private void setNumberButtonBackground(int index, Drawable drawable) {
        Button btn;
        switch (index) {
            case 0:
                btn = numberButton1;
                break;
            case 1:
                btn = numberButton2;
                break;
            case 2:
                btn = numberButton3;
                break;
            case 3:
                btn = numberButton4;
                break;
            case 4:
                btn = numberButton5;
                break;
            case 5:
                btn = numberButton6;
                break;
            case 6:
                btn = numberButton7;
                break;
            case 7:
                btn = numberButton8;
                break;
            case 8:
                btn = numberButton9;
                break;
            case 9:
                btn = numberButton10;
                break;
            case 10:
                btn = numberButton11;
                break;
            case 11:
                btn = numberButton12;
                break;
            case 12:
                btn = numberButton13;
                break;
            case 13:
                btn = numberButton14;
                break;
            case 14:
                btn = numberButton15;
                break;
            case 15:
                btn = numberButton16;
                break;
            case 16:
                btn = numberButton17;
                break;
            case 17:
                btn = numberButton18;
                break;
            case 18:
                btn = numberButton19;
                break;
            case 19:
                btn = numberButton20;
                break;
            case 20:
                btn = numberButton21;
                break;
            case 21:
                btn = numberButton22;
                break;
            case 22:
                btn = numberButton23;
                break;
            case 23:
                btn = numberButton24;
                break;
            case 24:
                btn = numberButton25;
                break;
            case 25:
                btn = numberButton26;
                break;
            case 26:
                btn = numberButton27;
                break;
            case 27:
                btn = numberButton28;
                break;
            case 28:
                btn = numberButton29;
                break;
            case 29:
                btn = numberButton30;
                break;
            case 30:
                btn = numberButton31;
                break;
            case 31:
                btn = numberButton32;
                break;
            case 32:
                btn = numberButton33;
                break;
            case 33:
                btn = numberButton34;
                break;
            case 34:
                btn = numberButton35;
                break;
            default:
                return;
        }

        btn.setBackground(drawable);
    }

    /**
     * Unchecks the choice and resets its color before anything else, so a stale check from the
     * previous question never carries over. An empty or null text hides the choice with INVISIBLE,
     * which keeps its space in the layout.
     */
    private void setChoiceText(RadioButton choiceButton, String text) {
        choiceButton.setChecked(false);
        choiceButton.setTextColor(Color.WHITE);
        if (text != null && text.length() > 0) {
            choiceButton.setText(text);
            choiceButton.setVisibility(View.VISIBLE);
        } else {
            choiceButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Refreshes currentQuestionId before anything else, since restoreAnswerState and later taps
     * depend on it. The header counts from 1; for example, position 4 shows "5/" followed by
     * AppConfig.questionCount.
     */
    private void showCurrentQuestion() {
        this.currentQuestionId = questionOrder[this.currentSetIndex][this.currentQuestionPos];
        this.questionNumberSwitcher.setText((this.currentQuestionPos + 1) + "/"
                + AppConfig.questionCount);
        Question question = this.questionMap.get(this.currentQuestionId);
        Log.i("dap an ", question.getAnswer());
        this.questionText.setText(question.getContent());
        setChoiceText(this.mainChoice1, question.getChoice1());
        setChoiceText(this.mainChoice2, question.getChoice2());
        setChoiceText(this.mainChoice3, question.getChoice3());
        setChoiceText(this.mainChoice4, question.getChoice4());

        // Same runtime drawable lookup by name as in the preview.
        if (question.getImage() != null && question.getImage().length() > 0) {
            this.questionImage.setVisibility(View.VISIBLE);
            int res = getResources().getIdentifier(question.getImage(), "drawable",
                    getPackageName());
            this.questionImage.setImageResource(res);
        } else {
            this.questionImage.setVisibility(View.GONE);
        }

        // Must run after the setChoiceText calls, because they uncheck every choice. Running it
        // first would wipe out the restored picks.
        restoreAnswerState();
    }

    /**
     * Clears the group, then re-checks and re-marks each choice recorded for currentQuestionId. A
     * question with no entry is shown with nothing selected.
     */
    private void restoreAnswerState() {
        this.answerGroup.clearCheck();
        resetMainChoiceStyles();
        UserAnswer answer = this.answerMap.get(this.currentQuestionId);
        if (answer != null) {
            if (answer.isChoice1()) {
                this.mainChoice1.setChecked(true);
                this.mainChoice1.setButtonDrawable(R.drawable.checked);
            }
            if (answer.isChoice2()) {
                this.mainChoice2.setChecked(true);
                this.mainChoice2.setButtonDrawable(R.drawable.checked);
            }
            if (answer.isChoice3()) {
                this.mainChoice3.setChecked(true);
                this.mainChoice3.setButtonDrawable(R.drawable.checked);
            }
            if (answer.isChoice4()) {
                this.mainChoice4.setChecked(true);
                this.mainChoice4.setButtonDrawable(R.drawable.checked);
            }

        }
    }

    /**
     * Cancelling first stops the timer's onFinish from calling this method again after a manual
     * submit. Each id in the current row is scored: a missing answer or a wrong answer counts as
     * wrong, and on a critical question it also sets isFailed.
     */
    protected void showResult() {
        this.examTimer.cancel();
        Map<Integer, Boolean> resultMap = new HashMap<>();
        int correctCount = 0;
        int wrongCount = 0;
        boolean isFailed = false;
        int knockoutCount = 0;

        for (int questionId : questionOrder[this.currentSetIndex]) {
            Question question = this.questionMap.get(questionId);
            UserAnswer answer = this.answerMap.get(questionId);
            if (answer == null) {
                resultMap.put(questionId, false);
                if (question.isCritical()) {
                    ++knockoutCount;
                    isFailed = true;
                }
                ++wrongCount;
            } else {
                // UserAnswer compares its stored picks with the answer string, and the result goes
                // into resultMap for the grid colors.
                boolean isCorrect = answer.isCorrect(question.getAnswer());
                if (!isCorrect) {
                    if (question.isCritical()) {
                        ++knockoutCount;
                        isFailed = true;
                    }
                    ++wrongCount;
                }

                resultMap.put(questionId, isCorrect);
            }
        }

        // The correct count is derived rather than counted, so it equals the number of correct
        // rows only when AppConfig.questionCount equals the row length of 35. For example, 2 wrong
        // with no critical misses gives 33 correct, which passes only if 33 is at least
        // AppConfig.passCount. Any wrong or unanswered critical question fails regardless of the
        // count.
        correctCount = AppConfig.questionCount - wrongCount;
        if (isFailed || correctCount < AppConfig.passCount) {
            this.resultText.setText("Kết quả : KHÔNG ĐẠT");
            this.resultText.setTextColor(Color.RED);
        } else {
            this.resultText.setText("Kết quả : ĐẠT");
            this.resultText.setTextColor(Color.GREEN);
        }

        this.correctCountText.setText("Đúng : " + correctCount + " câu");
        this.wrongCountText.setText("Sai : " + wrongCount + " câu");
        // When a critical question was missed, the wrong-count line is replaced with one that also
        // gives the number of critical misses.
        if (isFailed) {
            this.wrongCountText.setText("Sai : " + wrongCount + " câu, có "
                    + knockoutCount + " câu liệt");
        }

        // resultMap holds an entry for every id in the row, so each lookup here is non-null while
        // i stays below the row length. Green marks correct and red marks wrong or unanswered.
        for (int i = 0; i < AppConfig.questionCount; i++) {
            if (resultMap.get(questionOrder[this.currentSetIndex][i])) {
                setNumberButtonBackground(i, getResources().getDrawable(
                        R.drawable.shape_green));
            } else {
                setNumberButtonBackground(i, getResources().getDrawable(
                        R.drawable.shape_red));
            }
        }

        this.resultDialog.show();
    }

    /**
     * The event goes to the views first, so the scroll container, buttons and swipe detector
     * behave normally. The scale detector then sees every event no matter which view consumed it,
     * and it never changes the returned result.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        this.scaleDetector.onTouchEvent(event);
        return handled;
    }

    /**
     * Back asks for confirmation. Yes finishes the activity without scoring, and No (null
     * listener) just closes the prompt.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dlgExitMsg);
        builder.setPositiveButton(R.string.dlgCloseBtnYes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ThiThuActivity.this.finish();
                    }
                });
        builder.setNegativeButton(R.string.dlgCloseBtnNo, null);
        builder.show();
    }

    @Override
    public void onClick(View v) {
        // The back button and the show-answer button both show the same submit prompt, and
        // confirming it scores the exam through showResult.
        if (v == this.backButton) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.dlgNopBaiMsg);
            builder.setPositiveButton(R.string.dlgCloseBtnYes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ThiThuActivity.this.showResult();
                        }
                    });
            builder.setNegativeButton(R.string.dlgCloseBtnNo, null);
            builder.show();
        } else if (v == this.prevButton) {
            // Same bounds as goPrevQuestion and goNextQuestion, so the buttons and swipes move
            // through the same positions.
            if (this.currentQuestionPos > 0) {
                this.currentQuestionPos--;
                this.showCurrentQuestion();
            }
        } else if (v == this.nextButton) {
            if (this.currentQuestionPos < AppConfig.questionCount - 1) {
                this.currentQuestionPos++;
                this.showCurrentQuestion();
            }
        } else if (v == this.showAnswerButton) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.dlgNopBaiMsg);
            builder.setPositiveButton(R.string.dlgCloseBtnYes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ThiThuActivity.this.showResult();
                        }
                    });
            builder.setNegativeButton(R.string.dlgCloseBtnNo, null);
            builder.show();
        } else if (v == this.backButton) {
            this.currentQuestionPos = 0;
            this.showCurrentQuestion();
        }

    }

    @Override
    public void onPause() {
        // The banner is created asynchronously after onCreate, so adView can still be null when
        // the activity is first paused.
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

    @Override
    public void onDestroy() {
        // Cancelling here keeps onFinish from calling showResult and showing a dialog after the
        // activity is gone.
        if (examTimer != null) {
            examTimer.cancel();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
