/*
 * Shows the stored notes in a grid whose rows animate in from the bottom, and lets the user add,
 * edit or delete notes. onCreateView builds the grid, wraps NoteAdapter in the animation adapter,
 * then calls loadDataToGrid, which reads every note through the Dao inside DatabaseManager's query
 * executor, refills the shared list and tells the adapter to redraw. The list, context and adapter
 * are static, so loadDataToGrid needs onCreateView to have run first. Each row fetches its note's
 * term for a colored category label. The add menu item and a row tap both open AddNoteDialog, with
 * mode "new" or "edit".
 */
package com.norrera.knowledgebase.fragment;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norrera.knowledgebase.R;
import com.norrera.knowledgebase.db.Dao;
import com.norrera.knowledgebase.db.Note;
import com.norrera.knowledgebase.db.Term;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import dd.database.DatabaseManager;
import dd.database.QueryExecutor;

import java.util.ArrayList;
import java.util.List;

public class NoteFragment extends Fragment {

    private ActionBar ab;
    /**
     * The same ArrayList object is handed to NoteAdapter, so clearing and refilling it in
     * loadDataToGrid changes what the adapter shows without building a new adapter.
     */
    private static ArrayList<Note> dataList;
    /**
     * Set in onCreateView; the static loadDataToGrid and the adapter's queries use it to reach the
     * application context for the Dao.
     */
    private static Context ctx;

    /**
     * Public and static so the static loadDataToGrid can call notifyDataSetChanged on it; null
     * until onCreateView has run.
     */
    public static NoteAdapter noteAdapter;

    private GridView gridView;

    private SwingBottomInAnimationAdapter swingBottomInAnimationAdapter;
    /**
     * Milliseconds the view animator waits before the first row animation starts.
     */
    private static final int INITIAL_DELAY_MILLIS = 300;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_note, container, false);

        ctx = getActivity();

        // Reads back the flag written by onSaveInstanceState, so a fragment that was hidden before
        // the activity was recreated stays hidden instead of reappearing.
        if(savedInstanceState!=null && savedInstanceState.getBoolean("isHidden", false))
        {
            getFragmentManager().beginTransaction().hide(this).commit();
        }

        // The host activity must be an ActionBarActivity, or this cast throws a
        // ClassCastException.
        ab = ((ActionBarActivity) getActivity()).getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#6db33f")));
        ab.setTitle("Nota");

        // setStatusBarColor exists only from Lollipop (API 21), and the status bar color only
        // takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#6db33f"));
        }

        // Needed for onCreateOptionsMenu to be called, which is what adds the add-note action.
        setHasOptionsMenu(true);

        // A new list is made on each view creation and the static field is pointed at it, so the
        // adapter built below and loadDataToGrid share this instance.
        dataList = new ArrayList<Note>();

        gridView = (GridView) view.findViewById(R.id.grid) ;
        noteAdapter = new NoteAdapter(getActivity(), dataList);
        // The grid gets the wrapper, but loadDataToGrid notifies noteAdapter underneath it; the
        // wrapper needs the grid set on it before its animator is used.
        swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(noteAdapter);
        swingBottomInAnimationAdapter.setAbsListView(gridView);

        assert swingBottomInAnimationAdapter.getViewAnimator() != null;
        swingBottomInAnimationAdapter.getViewAnimator().setInitialDelayMillis(INITIAL_DELAY_MILLIS);
        gridView.setAdapter(swingBottomInAnimationAdapter);

        View emptyView = view.findViewById(R.id.empty_view);
        // GridView shows this view instead of the grid whenever the adapter count is 0, for
        // example before any note is saved.
        gridView.setEmptyView(emptyView);

        loadDataToGrid();

        Log.v("Raudhah", "masuk nota");
        return view;
    }

    /**
     * Notes are first copied into a temporary list, and the shared list is cleared only
     * afterwards, so if getAllNote throws the grid keeps its old contents. Needs ctx, dataList and
     * noteAdapter set by onCreateView.
     */
    public static void loadDataToGrid(){
        DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
            @Override
            public void run(SQLiteDatabase database) {
                Dao dao = new Dao(database, ctx.getApplicationContext());
                ArrayList<Note> dataTmp = new ArrayList<Note>();
                List<Note> listNote = dao.getAllNote();
                for (Note t: listNote){
                    dataTmp.add(t);
                }
                dataList.clear();
                dataList.addAll(dataTmp);
                noteAdapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved under "isHidden" so onCreateView can hide the fragment again after recreation.
        outState.putBoolean("isHidden", isHidden());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_fragment_nota, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean handled = true;
        // Items other than add-note fall through to the superclass, whose result is returned as
        // the handled flag.
        switch (item.getItemId()) {
            case R.id.action_addnote:
                FragmentManager fm = getFragmentManager();
                AddNoteDialog addNoteDialog = new AddNoteDialog();
                Bundle args = new Bundle();
                // The dialog receives mode "new", from "note" and a null note; a row tap sends
                // mode "edit" with the tapped note.
                args.putString("mode", "new");
                args.putString("from", "note");
                args.putSerializable("note", null);
                addNoteDialog.setArguments(args);
                addNoteDialog.show(fm, "fragment_edit_name");
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    /**
     * Adapter over the list given to its constructor; each item's id is its position.
     */
    public class NoteAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;
        /**
         * Holds the same list object as the outer static field (this name shadows it), so reloads
         * through loadDataToGrid show up here.
         */
        private ArrayList<Note> dataList = null;

        public NoteAdapter(Context c, ArrayList<Note> dataList) {

            mContext = c;
            mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.dataList = dataList;
        }

        public int getCount() {
            return dataList.size();
        }

        public Object getItem(int position) {
            return dataList.get(position);
        }

        public long getItemId(int position) {
            // The id is only the position, so after a reload the same id can refer to a different
            // note.
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = mInflater.inflate(R.layout.note_grid_row, null);

            final Note note = dataList.get(position);

            TextView title = (TextView) v.findViewById(R.id.title);
            final TextView category = (TextView)v.findViewById(R.id.category);

            title.setText(note.getContent());

            // Looks up the note's term by its term id to fill the category label; the term's color
            // string must be one Color.parseColor accepts, or it throws IllegalArgumentException.
            DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                @Override
                public void run(SQLiteDatabase database) {
                    Dao dao = new Dao(database, ctx.getApplicationContext());
                    Term term = dao.getSingleTerm(note.getTermId());
                    category.setText(term.getName());
                    category.setTextColor(Color.parseColor("#ffffff"));
                    category.setBackgroundColor(Color.parseColor(term.getColor()));
                }
            });

            // Tapping the row opens the dialog in edit mode with the note at this row's position.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentManager fm = getFragmentManager();
                    AddNoteDialog addNoteDialog = new AddNoteDialog();
                    Bundle args = new Bundle();
                    args.putString("from", "note");
                    args.putString("mode", "edit");
                    args.putSerializable("note", dataList.get(position));
                    addNoteDialog.setArguments(args);
                    addNoteDialog.show(fm, "fragment_edit_name");
                }
            });

            ImageButton btnDelete = (ImageButton) v.findViewById(R.id.delete);
            // Deletes the note by id, then calls loadDataToGrid, which runs its own executeQuery
            // nested inside this one, so the grid drops the row.
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
                        @Override
                        public void run(SQLiteDatabase database) {
                            Dao dao = new Dao(database, ctx.getApplicationContext());
                            dao.deleteNote(note.getId());
                            loadDataToGrid();
                        }
                    });
                }
            });
            return v;
        }
    }
}
