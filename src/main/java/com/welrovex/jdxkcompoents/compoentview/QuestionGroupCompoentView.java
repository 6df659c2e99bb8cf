/*
 * Builds a card for a group of questions: a title header, a content block drawn from a JSON array
 * of text fragments, a start/retry button and a report button. At construction the course's learn
 * status decides whether the group counts as finished. That state sets both button labels and
 * whether the report button is shown. Each button opens a CheckpointsDialog with this view as its
 * dismiss listener. onDialogDismiss then records the answers on the first submit, switches the
 * buttons to the finished look and re-enables the start button, which every click on either button
 * disables while a dialog is open.
 */
package com.welrovex.jdxkcompoents.compoentview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.CheckpointsDialog;
import com.welrovex.jdxkcompoents.R;
import com.welrovex.jdxkcompoents.bean.BaseQuestion;
import com.welrovex.jdxkcompoents.bean.CheckpointPage;
import com.welrovex.jdxkcompoents.bean.Course;
import com.welrovex.jdxkcompoents.listener.OnQuestionGroupDialogDismissListener;
import com.welrovex.jdxkcompoents.utils.CompoentViewUtils;
import com.welrovex.jdxkcompoents.utils.Util;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 组合题
 */
public class QuestionGroupCompoentView extends LinearLayout implements View.OnClickListener,OnQuestionGroupDialogDismissListener {

    /**
     * Holds only the question id; it is exposed through getBaseQuestion.
     */
    private BaseQuestion baseQuestion;
    private CheckpointPage[] checkpointPage;
    private int mode;
    private long questionId;
    private Course course;
    private String title;
    private boolean random;
    /**
     * Set in initView from whether an answer is already stored, and set to true in onDialogDismiss
     * after the first submit; it decides which pages the start button hands to the dialog.
     */
    private boolean finished = false;
    /**
     * Text fragments read once by initView to build the content block.
     */
    private JSONArray jsonArray;
    TextView btnText;
    TextView checkReportText;

    public QuestionGroupCompoentView(Context context, String title, boolean random, CheckpointPage[] checkpointPage, Course course,long questionId,int mode,JSONArray jsonArray) {
        this(context, null, title, random, checkpointPage, course, questionId,mode, jsonArray);
    }
    public QuestionGroupCompoentView(Context context, AttributeSet attrs, String title, boolean random, CheckpointPage[] checkpointPage, Course course,long questionId,int mode,JSONArray jsonArray) {
        this(context, attrs, 0, title, random, checkpointPage, course, questionId,mode, jsonArray);
    }

    /**
     * Every constructor ends here, and the fields must be assigned before initView runs, because
     * it reads title, jsonArray, course, questionId and checkpointPage.
     */
    public QuestionGroupCompoentView(Context context, AttributeSet attrs, int defStyleAttr, String title, boolean random, CheckpointPage[] checkpointPage, Course course, long questionId, int mode, JSONArray jsonArray) {
        super(context, attrs, defStyleAttr);
        baseQuestion = new BaseQuestion();
        baseQuestion.setQuestionId(questionId);
        this.checkpointPage = checkpointPage;
        this.mode = mode;
        this.questionId = questionId;
        this.course = course;
        this.title = title;
        this.random = random;
        this.jsonArray = jsonArray;
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.bg_checkpoint_item_page);
        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.WHITE);
        textView.setText(title);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        textView.setPadding(Util.dip2px(10), Util.dip2px(38), Util.dip2px(10), Util.dip2px(38));
        textView.setGravity(Gravity.CENTER);
        textView.getPaint().setFakeBoldText(true);
        textView.setBackgroundResource(R.drawable.bg_compoent_checkpoint_top);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lp);
        addView(textView, lp);
        // A JSON error anywhere in the loop leaves the whole content block out, because the block
        // is only added after the loop finishes; the header and buttons are still built.
        try {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(VERTICAL);
            linearLayout.setMinimumHeight(Util.dip2px(150));
            for(int i = 0;i < jsonArray.length();i++){
                JSONObject object = jsonArray.getJSONObject(i);
                TextCompoentView textCompoentView = CompoentViewUtils.getTextView(getContext(),object);
                if(textCompoentView!= null){
                    LayoutParams homeworkParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    homeworkParams.leftMargin = Util.dip2px(30);
                    homeworkParams.rightMargin = Util.dip2px(30);
                    // Margins depend on the position in the array, not on how many views were
                    // added, so if the first object yields no view, no child gets the top margin.
                    if(i ==0){
                        homeworkParams.topMargin = Util.dip2px(20);
                    }
                    if(i == jsonArray.length() - 1){
                        homeworkParams.bottomMargin = Util.dip2px(20);
                    }
                    textCompoentView.setLayoutParams(homeworkParams);
                    linearLayout.addView(textCompoentView, homeworkParams);
                    // Adds a spacer between consecutive fragments whose height is 0.8 times the
                    // average of this view's multiplier and the next fragment's font size. For
                    // example, 16 and 20 give 18, so the height is (int) 14.4 = 14 px. If the next
                    // size is 0 or less, only this view's multiplier is used.
                    if(i !=  jsonArray.length() - 1){
                        float fontMiltiplier;
                        float fontSize =  CompoentViewUtils.getTextFragmentFontsize(jsonArray.getJSONObject(i+1));
                        if(fontSize > 0){
                           fontMiltiplier = (fontSize + textCompoentView.getMultiplier())/2;
                        }else {
                            fontMiltiplier = textCompoentView.getMultiplier();
                        }
                        View view = new View(getContext());
                        LayoutParams vLp = new LayoutParams(LayoutParams.MATCH_PARENT,(int)(0.8f * fontMiltiplier));
                        view.setLayoutParams(vLp);
                        linearLayout.addView(view,vLp);

                    }
                }
            }
            ViewGroup.LayoutParams compoentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(compoentParams);
            addView(linearLayout, compoentParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        btnText = new TextView(getContext());
        btnText.setText("开始答题" );
        btnText.getPaint().setFakeBoldText(true);
        btnText.setTextColor(Color.WHITE);
        btnText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        btnText.setPadding(0, Util.dip2px(16), 0, Util.dip2px(16));

        LayoutParams btnParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        btnParams.leftMargin = Util.dip2px(20);
        btnParams.rightMargin = Util.dip2px(20);
        btnParams.bottomMargin = Util.dip2px(25);
        btnText.setLayoutParams(btnParams);
        btnText.setOnClickListener(this);
        btnText.setGravity(Gravity.CENTER);
        btnText.setBackgroundResource(R.drawable.login_button_bg);
        btnText.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Stays unclickable until onDialogDismiss re-enables it, so repeated taps cannot
                // stack a second dialog.
                btnText.setClickable(false);
                CheckpointPage[] checkpointPages;
                // After a finished attempt, each page is replaced by its getUnAnsweredPage()
                // result in a new array, and that new array is shuffled if random is set. Because
                // random() overwrites its argument, only the copy is disturbed and checkpointPage
                // keeps its order. Before finishing, the original pages are passed unchanged.
                if(finished){
                    checkpointPages = new CheckpointPage[checkpointPage.length];
                    for(int i = 0;i < checkpointPage.length;i++){
                        checkpointPages[i] = checkpointPage[i].getUnAnsweredPage();
                    }
                    if(random){
                        checkpointPages = random(checkpointPages);
                    }
                }else {
                    checkpointPages = checkpointPage;
                }
                CheckpointsDialog checkpointsDialog = new CheckpointsDialog(getContext(),checkpointPages,false,mode,random,questionId, course,true);
                checkpointsDialog.setOnQuestionGroupDialogDismissListener(QuestionGroupCompoentView.this);
                checkpointsDialog.show();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        addView(btnText,btnParams);

        checkReportText = new TextView(getContext());
        checkReportText.setText("查看报告" );
        checkReportText.getPaint().setFakeBoldText(true);
        checkReportText.setTextColor(Color.WHITE);
        checkReportText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        checkReportText.setPadding(0, Util.dip2px(16), 0, Util.dip2px(16));
        LayoutParams checkReportParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        checkReportParams.leftMargin = Util.dip2px(20);
        checkReportParams.rightMargin = Util.dip2px(20);
        checkReportParams.bottomMargin = Util.dip2px(25);
        checkReportText.setLayoutParams(btnParams);
        checkReportText.setGravity(Gravity.CENTER);
        checkReportText.setBackgroundResource(R.drawable.login_button_bg);
        checkReportText.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The report button also locks btnText, and the same dismiss callback unlocks it.
                btnText.setClickable(false);
                CheckpointsDialog checkpointsDialog = new CheckpointsDialog(getContext(),checkpointPage,finished,mode,random,questionId, course, false);
                checkpointsDialog.setOnQuestionGroupDialogDismissListener(QuestionGroupCompoentView.this);
                checkpointsDialog.show();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        addView(checkReportText,checkReportParams);

        // A stored answer under questionId, as a string key, marks the group finished. The start
        // button then becomes the retry button with a smaller bottom margin, and the report button
        // is shown; otherwise the report button is hidden.
        if(course != null && course.getLearnStatus().getAnswer( questionId + "") != null){

            btnText.setText("再次练习" );
            btnText.setTextColor(Color.BLACK);
            btnText.setBackgroundResource(R.drawable.bg_question_group_btn_check_report);
            btnParams.bottomMargin = Util.dip2px(10);

            checkReportText.setVisibility(VISIBLE);
            checkReportText.setText("查看报告" );
            checkReportText.setTextColor(Color.BLACK);
            checkReportText.setBackgroundResource(R.drawable.bg_question_group_btn_check_report);
            checkReportText.setVisibility(VISIBLE);
            finished = true;
        }else {

            btnText.setText("开始答题" );
            btnText.setTextColor(Color.WHITE);
            btnText.setBackgroundResource(R.drawable.login_button_bg);
            finished = false;
            checkReportText.setVisibility(GONE);
        }

    }
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    public BaseQuestion getBaseQuestion() {
        return baseQuestion;
    }
    @Override
    public void onDialogDismiss(boolean submit,HashMap<String, Course.Answer> answers,boolean isRight) {
        if(!finished && submit){
            finished = true;
            if(course != null){
                course.getLearnStatus().putQuestionGroupAnswers(answers);
                Course.Answer answer = new Course.Answer();
                answer.questionId = questionId;
                answer.type = 5;
                answer.isRight = isRight;
                course.getLearnStatus().putAnswer(questionId + "",answer);
            }
            btnText.setText("再次练习" );
            btnText.setTextColor(Color.BLACK);
            btnText.setBackgroundResource(R.drawable.bg_question_group_btn_check_report);
            finished = true;
            checkReportText.setText("查看报告" );
            checkReportText.setTextColor(Color.BLACK);
            checkReportText.setBackgroundResource(R.drawable.bg_question_group_btn_check_report);
            checkReportText.setVisibility(VISIBLE);
        }
        btnText.setClickable(true);
    }

    /**
     * Fisher-Yates-style draw: each step picks a random index among the first count - i slots,
     * copies that element out, then moves the last still-unpicked element into the freed slot. For
     * example, [A,B,C] picking 0 gives result [A] and from [C,B,C], and the next draw is from C
     * and B. Entries of the passed array are overwritten, and an empty array makes nextInt(0)
     * throw IllegalArgumentException.
     */
    public static CheckpointPage[] random(CheckpointPage[] from){
        CheckpointPage[] result = new CheckpointPage[from.length];
        int count = from.length;
        int i = 0;
        while (true){
            Random random = new Random();
            int index = random.nextInt(count - i);
            result[i] = from[index];
            i++;
            from[index] = from[count - i];
            if(i >= count){
                break;
            }
        }
        return result;
    }

}
