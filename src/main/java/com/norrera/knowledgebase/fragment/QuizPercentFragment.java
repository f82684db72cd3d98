/*
 * Lists one row per term returned by dao.getAllTerms(0), each with a progress bar for how many
 * quizzes under that term are done. onCreateView builds a ListView with a header and an adapter
 * that shares the fragment's dataList, then calls loadDataToListView. That method adds up quiz
 * post counts and quiz-done counts over every ParentMap entry whose parent is the term, and
 * refills dataList in place. Tapping a row opens ReportActivity with that row's termId.
 */
package com.norrera.knowledgebase.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.norrera.knowledgebase.MainApplication;
import com.norrera.knowledgebase.R;
import com.norrera.knowledgebase.activity.ReportActivity;
import com.norrera.knowledgebase.db.Dao;
import com.norrera.knowledgebase.db.ParentMap;
import com.norrera.knowledgebase.db.Percentage;
import com.norrera.knowledgebase.db.Term;

import dd.database.DatabaseManager;
import dd.database.QueryExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows, per top-level term, the share of quizzes done.
 */
public final class QuizPercentFragment extends Fragment {

    private ListView listView;
    /**
     * The adapter reads this same list object, so it is refilled in place rather than reassigned.
     */
    private ArrayList<Percentage> dataList = null;
    private ListPercentAdapter adapter;
    /**
     * Activity captured in onCreateView; loadDataToListView needs it to build the Dao.
     */
    private Context ctx;

    public QuizPercentFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_readingpercent, container, false);

        ctx = getActivity();
        dataList = new ArrayList<Percentage>();
        listView = (ListView) rootView.findViewById(R.id.listView);

        // The adapter gets the same list instance, so a later clear/addAll on dataList appears
        // once notifyDataSetChanged is called.
        adapter = new ListPercentAdapter(getActivity(), dataList);
        listView.setAdapter(adapter);

        // The header occupies list position 0, which shifts every data row down by one.
        View header = inflater.inflate(R.layout.quiz_percent_header, null);
        listView.addHeaderView(header);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position,
                long id) {

                // position 0 is the header
                if (position > 0) {

                    Intent intent = new Intent(getActivity(), ReportActivity.class);
                    // Subtract one to skip the header: tapping position 3 opens the term at
                    // dataList index 2.
                    intent.putExtra("termId", dataList.get(position - 1).getTermId());
                    startActivity(intent);
                }

            }
        });

        // Called after the adapter is attached because the query callback ends with
        // adapter.notifyDataSetChanged().
        loadDataToListView();

        return rootView;
    }

    /**
     * Renders each Percentage as a name, a whole-number percent label and a NumberProgressBar
     * scaled 0 to 100.
     */
    public class ListPercentAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;
        private ArrayList<Percentage> dataList = null;

        public ListPercentAdapter(Context c, ArrayList<Percentage> dataList) {
            super();
            mContext = c;
            mInflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not used, so no state from
            // earlier rows carries over.
            View percentRow = mInflater.inflate(R.layout.percent_row, null);
            NumberProgressBar np = (NumberProgressBar) percentRow.findViewById(R.id.progBar);

            TextView name = (TextView) percentRow.findViewById(R.id.name);
            TextView percent = (TextView) percentRow.findViewById(R.id.percent);

            Percentage percentage = dataList.get(position);

            // Stays 0 when total is 0, which avoids dividing by zero. Example: 3 of 8 gives 37.5,
            // and intValue truncates that to 37, shown as "37%".
            Double perc = 0.0;
            if (percentage.getTotal() > 0) {
                perc = (Double.valueOf(percentage.getTotalRead()) / Double.valueOf(percentage.getTotal())) * 100;
            }

            name.setText(percentage.getName());
            percent.setText(perc.intValue() + "%");
            np.setMax(100);
            // The term color must be a string Color.parseColor accepts, or it throws
            // IllegalArgumentException.
            np.setReachedBarColor(Color.parseColor(percentage.getColor()));
            np.setProgress(perc.intValue());

            return percentRow;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Returns the parent of the last term whose id equals id, or "" if no term matches.
     */
    private String getTermParent(List<Term> listTerm, String id) {
        String parent = "";
        for (Term t : listTerm) {
            if (t.getId().equals(id)) {
                parent = t.getParent();
            }
        }

        return parent;
    }

    private void loadDataToListView() {

        DatabaseManager.getInstance().executeQuery(new QueryExecutor() {

            @Override
            public void run(SQLiteDatabase database) {

                // Dao works on the database handed to this callback by DatabaseManager.
                Dao dao = new Dao(database, ctx.getApplicationContext());

                // Rows are collected here first, so dataList changes only after every count is
                // known.
                ArrayList<Percentage> dataListTmp = new ArrayList<Percentage>();

                dao.getAllTerms();
                List<Term> listTerm = dao.getAllTerms(0);

                for (Term t : listTerm) {

                    // Both counts restart at zero for each term.
                    int totalPost = 0, totalRead = 0;

                    // sum the counts of all child terms of this top-level term
                    for (int i = 0; i < MainApplication.getInstance().parentMap.size(); i++) {

                        ParentMap pm = MainApplication.getInstance().parentMap.get(i);

                        if (t.getId().equals(pm.getParent())) {
                            // pm.getId() must parse as an integer, or Integer.valueOf throws
                            // NumberFormatException. Example: children with 5 and 3 quiz posts, 2
                            // and 1 done, give total 8 and done 3.
                            totalPost = totalPost + dao.getPostCount(Integer.valueOf(pm.getId()), "kuiz");
                            totalRead = totalRead + dao.getQuizDoneCount(pm.getId());
                        }
                    }

                    Percentage percentage = new Percentage();
                    percentage.setTermId(t.getId());
                    percentage.setName(t.getName());
                    percentage.setTotal(totalPost);
                    percentage.setTotalRead(totalRead);
                    percentage.setColor(t.getColor());

                    dataListTmp.add(percentage);
                }

                // Clear and refill the shared list, then notify, so the adapter and list view show
                // the new rows.
                dataList.clear();
                dataList.addAll(dataListTmp);
                adapter.notifyDataSetChanged();

            }
        });
    }


}
