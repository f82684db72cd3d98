/*
 * Makes one page of a quiz pager: it shows a question's HTML text and number, lists its answers as
 * radio buttons and records the chosen answer. newInstance fills the fields, and
 * onSaveInstanceState with onCreate carries them across recreation. onCreateView loads the answers
 * through the Dao inside DatabaseManager's query executor and builds a RadioGroup; picking an
 * answer builds a Quiz record that is updated if one exists for the question, otherwise inserted,
 * then asks QuizActivity to refresh its mark. The next button moves QuizActivity.mPager to the
 * page at index position.
 */
package com.norrera.knowledgebase.fragment;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.norrera.knowledgebase.R;
import com.norrera.knowledgebase.activity.QuizActivity;
import com.norrera.knowledgebase.db.Answer;
import com.norrera.knowledgebase.db.Dao;
import com.norrera.knowledgebase.db.Question;
import com.norrera.knowledgebase.db.Quiz;
import com.norrera.knowledgebase.tools.HtmlTagHandler;

import dd.database.DatabaseManager;
import dd.database.QueryExecutor;

import java.util.List;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public final class QuizFragment extends Fragment {
    /**
     * onCreate restores all four saved values only when this key is present in the saved state.
     */
    private static final String KEY_CONTENT = "QuizFragment:Content";
    private Question question;
    private static Context ctx;
    private String color;
    /**
     * Used both in the "Soalan " label and as the pager index for the next button; if callers pass
     * the page index plus one, page 2 gets position 3, shows "Soalan 3", and next selects index 3,
     * the following page.
     */
    private int position;

    /**
     * Sets the fields directly rather than through arguments, so after recreation they come back
     * only through onSaveInstanceState.
     */
    public static QuizFragment newInstance(Question question, Context context, int position, String color) {
        QuizFragment fragment = new QuizFragment();
        ctx = context;

        StringBuilder builder = new StringBuilder();
        // mContent becomes the question name repeated 20 times with spaces; deleteCharAt drops the
        // trailing space, so a name "A" gives 20 A's and 19 spaces, 39 characters.
        for (int i = 0; i < 20; i++) {
            builder.append(question.getName()).append(" ");
        }
        builder.deleteCharAt(builder.length() - 1);
        fragment.mContent = builder.toString();
        fragment.question = question;
        fragment.position = position;
        fragment.color = color;

        return fragment;
    }

    /**
     * Stays "???" only if neither newInstance nor a restore sets it; in this class it is otherwise
     * only saved and restored.
     */
    private String mContent = "???";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
            question = (Question) savedInstanceState.getSerializable("question");
            color = savedInstanceState.getString("color");
            position = savedInstanceState.getInt("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_question, container, false);

        // Refreshes the mark each time a page's view is created.
        QuizActivity.updateMark();

        final LinearLayout answerView = (LinearLayout) view.findViewById(R.id.answer);

        final HtmlTextView ques = (HtmlTextView)view.findViewById(R.id.question);
        TextView quesNo = (TextView)view.findViewById(R.id.questionNo);
        final FloatingActionButton next = (FloatingActionButton)view.findViewById(R.id.next);
        // The color string must parse with Color.parseColor, or it throws
        // IllegalArgumentException.
        next.setColorNormal(Color.parseColor(color));

        quesNo.setText("Soalan " + position);
        // HtmlTagHandler is passed as the tag handler, so it is called for tags that Html.fromHtml
        // does not handle itself.
        ques.setText(Html.fromHtml(question.getName(), null, new HtmlTagHandler()));

        DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
            @Override
            public void run(SQLiteDatabase database) {
                Dao dao = new Dao(database, getActivity().getApplicationContext());
                final List<Answer> answers = dao.getAllAnswer(question.getId());
                RadioButton[] rb = new RadioButton[answers.size()];
                final RadioGroup rg = new RadioGroup(getActivity());
                rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        // Each button's id equals its index in answers (set in the loop below), so
                        // the checked id indexes the list directly: checking the third button
                        // gives id 2 and answers.get(2).
                        RadioButton rb = (RadioButton) answerView.findViewById(i);
                        final int rbId = rb.getId();
                        final Quiz quiz = new Quiz();
                        quiz.setQuizId(answers.get(rbId).getQuizId());
                        quiz.setQuestionId(answers.get(rbId).getQuestionId());
                        quiz.setAnswer(answers.get(rbId).getAnswer());
                        quiz.setPostId(question.getPostId().toString());
                        // Only a getYes value of "1" marks the answer correct; any other value
                        // stores "0".
                        if (answers.get(rbId).getYes().equals("1")){
                            quiz.setCorrect("1");
                        } else {
                            quiz.setCorrect("0");
                        }


                        DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                            @Override
                            public void run(SQLiteDatabase database) {
                                Dao dao = new Dao(database, getActivity().getApplicationContext());
                                Log.v("countdahjawab", dao.getQuizCount(question.getId()) + "");
                                // A count above 0 means an answer for this question is already
                                // stored, so it is updated; otherwise it is inserted, keeping one
                                // record per question.
                                if (dao.getQuizCount(question.getId()) > 0) {
                                    dao.updateQuiz(quiz);
                                } else {
                                    dao.addQuiz(quiz);
                                }
                            }
                        });
                        QuizActivity.updateMark();
                    }
                });
                rg.setOrientation(RadioGroup.VERTICAL);
                for(int i=0; i<answers.size();i++){
                    rb[i]  = new RadioButton(getActivity());
                    // Ids start at 0 and follow the loop index, which the check listener relies on
                    // to map a checked id back to its answer.
                    rb[i].setId(i);
                    rb[i].setTextColor(Color.parseColor("#000000"));
                    rb[i].setTextSize(14);
                    rg.addView(rb[i]);
                    rb[i].setText(Html.fromHtml(answers.get(i).getAnswer()));
                }

                answerView.addView(rg);

                // The next listener is attached only here, after the answers have been loaded and
                // added.
                next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        QuizActivity.mPager.setCurrentItem(position,true);
                    }
                });
            }
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writing KEY_CONTENT is what makes onCreate restore the question, position and color; the
        // question must be Serializable to be saved.
        outState.putString(KEY_CONTENT, mContent);
        outState.putSerializable("question", question);
        outState.putInt("position", position);
        outState.putString("color", color);
    }
}
