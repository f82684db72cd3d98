/*
 * Shows the end page of a quiz: it counts how many stored answers for the quiz are correct and
 * shows the total, answered and unanswered counts. On request it reveals the score and records it.
 * newInstance fills the fields, and onSaveInstanceState and onCreate carry them across recreation.
 * setUserVisibleHint refills the counts each time the page is shown, and the result button reads
 * those counts, so the page must have been visible first. The fragment shares state with
 * QuizActivity through its static pager, its newQuiz flag and its totalAnswered count.
 */
package com.norrera.knowledgebase.fragment;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.norrera.knowledgebase.MainApplication;
import com.norrera.knowledgebase.R;
import com.norrera.knowledgebase.activity.QuizActivity;
import com.norrera.knowledgebase.db.Dao;
import com.norrera.knowledgebase.db.DoneQuiz;
import com.norrera.knowledgebase.db.Quiz;

import dd.database.DatabaseManager;
import dd.database.QueryExecutor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class ResultFragment extends Fragment {

    /**
     * Static, so it holds whatever the most recent newInstance call passed, for every instance,
     * and it is not saved in the bundle.
     */
    private static Context ctx;
    private TextView totalQuestion;
    private TextView totalAnswered;
    private TextView totalUnanswered;
    private Button btnResult;

    private String quizId;
    private String quizTitle;
    private String postId;
    private String color;

    private int questionCount;
    /**
     * Recomputed from the stored answers in setUserVisibleHint; it and questionCount stay 0 until
     * the page has been shown once.
     */
    private int correctCount=0;

    public ResultFragment() {
    }

    /**
     * Fields are assigned directly instead of through fragment arguments, so they survive
     * recreation only through onSaveInstanceState and onCreate.
     */
    public static ResultFragment newInstance(String quizId, Context context,String quizTitle,String postId,String color) {

        ResultFragment fragment = new ResultFragment();
        ctx=context;
        fragment.quizId=quizId;
        fragment.quizTitle=quizTitle;
        fragment.postId=postId;
        fragment.color=color;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a bundle written by onSaveInstanceState has the quizId key; otherwise the values
        // set by newInstance stay.
        if (savedInstanceState != null && savedInstanceState.containsKey("quizId")) {
            quizId = savedInstanceState.getString("quizId");
            quizTitle = savedInstanceState.getString("quizTitle");
            postId = savedInstanceState.getString("postId");
            color = savedInstanceState.getString("color");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_result, container, false);
        TextView quizTxt=(TextView)rootView.findViewById(R.id.quizTxt);
        totalQuestion=(TextView)rootView.findViewById(R.id.totalQuestion);
        totalAnswered=(TextView)rootView.findViewById(R.id.totalAnswered);
        totalUnanswered=(TextView)rootView.findViewById(R.id.totalUnanswered);


        final RelativeLayout layoutResult=(RelativeLayout) rootView.findViewById(R.id.layoutResult);
        final LinearLayout layoutBeforeResult=(LinearLayout)rootView.findViewById(R.id.layoutBeforeResult);

        final TextView resultTxt=(TextView)rootView.findViewById(R.id.result);
        FloatingActionButton redo=(FloatingActionButton)rootView.findViewById(R.id.redo);
        btnResult=(Button)rootView.findViewById(R.id.btnResult);
        // color must be a string that Color.parseColor accepts, such as #RRGGBB, or this line
        // throws.
        btnResult.setBackground(new ColorDrawable(Color.parseColor(color)));
        redo.setColorNormal(Color.parseColor(color));
        quizTxt.setText(quizTitle);



        btnResult.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                layoutBeforeResult.setVisibility(View.GONE);
                layoutResult.setVisibility(View.VISIBLE);
                // Shows the tally from the last visible-hint pass, e.g. 7 correct of 10 questions
                // shows 7/10.
                resultTxt.setText(correctCount+"/"+questionCount);
                // Locks swiping once the score is shown; the redo button unlocks it.
                QuizActivity.mPager.setPagingEnabled(false);

                // Clears the stored result for this quiz id before the new result is added below.
                DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                    @Override
                    public void run(SQLiteDatabase db) {
                        Dao dao = new Dao(db, getActivity().getApplicationContext());
                        dao.deleteDoneQuiz(quizId);
                    }
                });


                // The finish time is stored as text in year-month-day hour:minute:second form on a
                // 24-hour clock.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date();


                final DoneQuiz doneQuiz=new DoneQuiz();
                // The record takes postId as its id and keeps quizId alongside; both counts are
                // stored as strings.
                doneQuiz.setId(postId);
                doneQuiz.setQuizId(quizId);
                doneQuiz.setDate(formatter.format(date));
                doneQuiz.setTotal(""+questionCount);
                doneQuiz.setCorrect(""+correctCount);

                DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                    @Override
                    public void run(SQLiteDatabase db) {
                        Dao dao = new Dao(db, getActivity().getApplicationContext());
                        dao.addDoneQuiz(doneQuiz);
                    }
                });


            }
        });

        redo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-enables the paging that the result button locked and scrolls back to the
                // first page with animation; the layouts are reset so the summary shows again on
                // the next visit.
                QuizActivity.newQuiz=true;
                QuizActivity.mPager.setPagingEnabled(true);
                QuizActivity.mPager.setCurrentItem(0, true);
                layoutBeforeResult.setVisibility(View.VISIBLE);
                layoutResult.setVisibility(View.GONE);

            }
        });

        return rootView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A page marked visible before it had a view gets its counts now.
        if (getUserVisibleHint()) setUserVisibleHint(true);

    }

    /**
     * Counts are recomputed each time this page becomes visible, so answers given on earlier pages
     * are reflected. Before the view exists they wait for onViewStateRestored.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // totalQuestion is null until onCreateView runs, so an early hint is skipped here and replayed
    // from onViewStateRestored.
    if (isVisibleToUser && totalQuestion != null) {
        DatabaseManager.getInstance().executeQuery(new QueryExecutor()
        {
           @Override
           public void run(SQLiteDatabase db)
           {

            Dao dao = new Dao(db, MainApplication.ctx.getApplicationContext());


            List<Quiz> listQuiz = dao.getAllQuiz(quizId);
            questionCount = dao.getQuestionCount(quizId);
            // Reset before counting so repeated visits don't add onto the previous tally.
            correctCount = 0;

            for (Quiz quiz : listQuiz) {
                // A row counts as correct only when its flag is the string 1; any other value
                // counts as not correct.
                if (quiz.getCorrect().equals("1")) {
                    correctCount = correctCount + 1;
                }

            }

            totalQuestion.setText(""+questionCount);
            totalAnswered.setText(""+QuizActivity.totalAnswered);
            // Unanswered is derived from QuizActivity's running total, e.g. 10 questions with 7
            // answered shows 3.
            totalUnanswered.setText(""+(questionCount-QuizActivity.totalAnswered));

            // The result button appears only when there is a stored answer row for every question,
            // e.g. 10 rows for 10 questions; with 9 rows it is hidden.
            if(questionCount==listQuiz.size()) {
                btnResult.setVisibility(View.VISIBLE);
            } else { btnResult.setVisibility(View.GONE); }

            totalAnswered.setText(""+QuizActivity.totalAnswered);
            totalUnanswered.setText(""+(questionCount-QuizActivity.totalAnswered));

           }
        });

    }


}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // bundle up the results
        outState.putString("quizId", quizId);
        outState.putString("quizTitle", quizTitle);
        outState.putString("postId", postId);
        outState.putString("color", color);
    }




}
