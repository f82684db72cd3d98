/*
 * Full-screen dialog for writing a note and filing it under a term picked from a spinner.
 * onCreateView fills the shared dataTerm list through setListData and wraps it in CustomAdapter.
 * It then reads the "mode" argument: "edit" loads the passed note and its term, "new1" preselects
 * the term given by "termId", and "new" starts blank. The note is written only in onStop, through
 * Dao inside DatabaseManager.executeQuery. A "from" argument of "note" then calls
 * NoteFragment.loadDataToGrid().
 */
package com.norrera.knowledgebase.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norrera.knowledgebase.R;
import com.norrera.knowledgebase.db.Dao;
import com.norrera.knowledgebase.db.Note;
import com.norrera.knowledgebase.db.Term;

import dd.database.DatabaseManager;
import dd.database.QueryExecutor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddNoteDialog  extends DialogFragment{
	private EditText mEditText;
	private Spinner spinnerTerm;
	/**
	 * CustomAdapter keeps this same list object, so setListData must clear and refill it rather
	 * than assign a new list.
	 */
	private ArrayList<Term> dataTerm = null;
	private Context ctx = getActivity();
	/**
	 * Set from the "mode" argument in onCreateView and may be switched to "edit" by onStop. The
	 * caller must supply "mode", since equals is called on it without a null check.
	 */
	private String mode;
	private Note selectedNote;
	
	/**
	 * DialogFragment needs a public no-argument constructor so the system can recreate it, so all
	 * input comes through getArguments().
	 */
	public AddNoteDialog(){
		mode = mode;
		selectedNote = selectedNote;
		dataTerm = new ArrayList<Term>();
		
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// ctx comes from the attached activity here and is used later for the Dao's application
		// context and for the toast.
		ctx = activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog =  super.onCreateDialog(savedInstanceState);
		// Window features must be requested before content is set, so this is done on the dialog
		// from super, before the view from onCreateView is attached.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}
	
	
	/**
	 * Saves whenever the dialog stops, including on dismiss. Text that is empty or only spaces
	 * saves nothing, and so does any text while no term is selected (none are stored). Non-blank
	 * text is stored untrimmed. Modes "new" and "new1" insert a note and then turn to "edit" on
	 * it, so a later stop updates that note; any other mode updates selectedNote by its id.
	 */
	public void onStop(){
		super.onStop();
		// The term comes from the spinner, so saving depends on onCreateView having run and on
		// dataTerm having at least one term.
		final Term t = (Term)spinnerTerm.getSelectedItem();
		
		if(t != null && mEditText.getText() != null && mEditText.getText().toString().trim().length() > 0){
			DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
				
				@Override
				public void run(SQLiteDatabase database) {
					Dao dao = new Dao(database, ctx.getApplicationContext());
					
					Date date = new Date();
					// This pattern writes zero-padded fields, most significant first, so the
					// stored dates sort as text in time order.
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String sDate = dateFormat.format(date);
					
					Note note = new Note();
		            note.setTermId(t.getId());
		            note.setContent(mEditText.getText().toString());
					note.setDate(sDate);
					
					
					if(mode.equals("new")){
						dao.addNote(note);	
					}else if(mode.equals("new1")){
						dao.addNote(note);	
					}else{
						note.setId(selectedNote.getId());
						dao.updateNote(note);	
					}
					// The update branch never reaches this, because it copies selectedNote's id.
					// Here max(id) names the row just inserted: if the highest id was 7, the
					// insert got 8 and the query returns "8".
					if(note.getId()==null){
						// The arguments carry the mode and note over a recreation of the dialog too.
						note.setId(DatabaseUtils.stringForQuery(database, "SELECT max(id) FROM note", null));
						selectedNote = note;
						mode = "edit";
						getArguments().putString("mode", mode);
						getArguments().putSerializable("note", note);
					}
					
					Toast.makeText(ctx, "Nota disimpan", Toast.LENGTH_LONG).show();
					
					// "from" may be absent, so it is checked for null before equals is called on
					// it.
					if(getArguments().getString("from")!=null){
					
					if(getArguments().getString("from").equals("note")){
						NoteFragment.loadDataToGrid();
					}
					}
					
				}
			});
		}
	}
	
	@Override
    public void onStart() {
        super.onStart();
    
        // getDialog() returns null when the fragment is not shown as a dialog, and then no window
        // size is set.
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Set in onStart, once the dialog window is set up, so the dialog fills the screen in
            // both directions.
            dialog.getWindow().setLayout(width, height);
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_addnote, container);
		spinnerTerm = (Spinner)view.findViewById(R.id.spinner);
		mEditText = (EditText)view.findViewById(R.id.edittext);  
		
		// Filled before the adapter is built, because the adapter wraps dataTerm itself.
		setListData();
		
		Resources res =getResources(); 
		@SuppressWarnings("unchecked")
		CustomAdapter adapter = new CustomAdapter(getActivity(), R.layout.spinner_add_note, dataTerm, res);
		spinnerTerm.setAdapter(adapter);
		
		getDialog().setTitle("Tambah Nota");
		mode = getArguments().getString("mode");
		
		if(mode.equals("edit")){
			selectedNote = (Note)getArguments().getSerializable("note");
			mEditText.setText(selectedNote.getContent());
			// getIndex falls back to position 0, so an unknown term id selects the first term.
			spinnerTerm.setSelection(getIndex(spinnerTerm, selectedNote.getTermId()));
		}else{
			if(mode.equals("new1")){
				String termId = getArguments().getString("termId");
				Log.v("termId", termId);
				spinnerTerm.setSelection(getIndex(spinnerTerm, termId));
			}
		}
		 
		return view;
	}
	
	/**
	 * Linear search by id, ignoring case, that returns the first match. With ids "3", "9", "12"
	 * and termId "9" it returns 1; with "40", or with an empty spinner, it returns 0.
	 */
	private int getIndex(Spinner spinner, String termId){
	    int index = 0;
	    
	    for (int i=0;i<spinner.getCount();i++){
	        Term term = (Term)spinner.getItemAtPosition(i);
	        if (term.getId().equalsIgnoreCase(termId)){
	            index = i;
	            break;
	        }
	    }
	    
	    return index;
	}
	
	/**
	 * Collects the terms into a temporary list first, then clears and refills dataTerm in place so
	 * the adapter's reference stays valid.
	 */
	public void setListData(){
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			
			@Override
			public void run(SQLiteDatabase database) {
				Dao dao = new Dao(database, ctx.getApplicationContext());
				ArrayList<Term> dataTermTmp = new ArrayList<Term>();
				
				List<Term> listTerm = dao.getAllTerms(0);
				
				for ( Term t : listTerm ){
					dataTermTmp.add(t);
				}
				dataTerm.clear();
				dataTerm.addAll(dataTermTmp);
			}
		});
		
	}
	
	/**
	 * Draws each term as its name beside a colour swatch, for both the closed spinner and its
	 * drop-down.
	 */
	public class CustomAdapter extends ArrayAdapter<Term> {
		 
		private Activity activity;
		private ArrayList<Term> dataTerm;
		public Resources res;
		LayoutInflater inflater;
	 
		/**
		 * objects goes both to the superclass and into this.dataTerm, so both read the same list.
		 */
		public CustomAdapter(Activity activitySpinner, int textViewResourceId,   ArrayList objects,Resources resLocal) {
			super(activitySpinner, textViewResourceId, objects);
			 
			/********** Take passed values **********/
			dataTerm = objects;
			res = resLocal;
	 
			/***********  Layout inflator to call external xml layout () **********************/
			inflater = ( LayoutInflater )activitySpinner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 
		}
		
		@Override
		public Term getItem(int position) {
			return dataTerm.get(position);
		}
		
		// This funtion called for each row ( Called data.size() times )
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}
	 
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}
		
		public View getCustomView(int position, View convertView, ViewGroup parent) {
			// Inflating spinner_add_note.xml file for each row
			View row = inflater.inflate(R.layout.spinner_add_note, parent, false);
	 
			// Getting each object for particular postiton
			Term term = dataTerm.get(position);
	 
			// Getting a reference to TextView of spinner_add_note.xml
			TextView title = (TextView) row.findViewById(R.id.title);
			ImageView image = (ImageView) row.findViewById(R.id.image);
			
			title.setText(term.getName());

			// Null or blank colours fall back to grey #666666. A non-blank value that
			// Color.parseColor cannot read throws IllegalArgumentException.
			if(term.getColor()!=null){
				if(term.getColor().trim().length()>0){
					image.setBackgroundColor(Color.parseColor(term.getColor()));
				}else{
					image.setBackgroundColor(Color.parseColor("#666666"));
				}
			}else{
				image.setBackgroundColor(Color.parseColor("#666666"));
			}
			
			return row;
		}
	}
}
