/*
 * Shows one term's subtopics as an expandable tree and tints the action bar and status bar with
 * that term's colour. onCreateView reads the Term from the arguments, builds an AndroidTreeView
 * under a fresh root, restores the saved hidden and tree state, and then calls loadTreeView to
 * fill the top level from the database. Deeper levels are added on click from
 * MainApplication.allListTerm. Every node's TopicHolder is kept in hashHolder by term id, so the
 * broadcast receiver, registered between onResume and onPause, can send progress results to the
 * matching row.
 */
package com.norrera.knowledgebase.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.norrera.knowledgebase.MainApplication;
import com.norrera.knowledgebase.R;
import com.norrera.knowledgebase.db.Dao;
import com.norrera.knowledgebase.db.Term;
import com.norrera.knowledgebase.holder.IconTreeItemHolder;
import com.norrera.knowledgebase.holder.TopicHolder;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import dd.database.DatabaseManager;
import dd.database.QueryExecutor;

import java.util.HashMap;
import java.util.List;

public class ListTopicFragment extends Fragment {
	
	/**
	 * Bundle key under which mCurrentPosition is saved and restored.
	 */
	static final String ARG_POSITION = "position";

	int mCurrentPosition = -1;
	private Context ctx;
	
	/**
	 * Term id to row holder; putting the same id again replaces the earlier holder, so only the
	 * newest one gets progress updates.
	 */
	private HashMap<String, TopicHolder>hashHolder;
	private Term term;
	private TreeNode root;
	private AndroidTreeView tView;
	private LinearLayout empty;
	private ActionBar ab;
	
	/**
	 * Handles sync notification broadcasts by finding the holder for the "termId" extra and
	 * passing it the "result" int; ids with no holder, and intents without extras, are ignored.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String termId = bundle.getString("termId");
				int result = bundle.getInt("result");
				TopicHolder th = hashHolder.get(termId);
				if ( th != null ){
					hashHolder.get(termId).updateProgress(result);
				}
			}
		}
	};
	private String json = "";
	private String termId;
	
	public ListTopicFragment(){}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_topic, container, false);
	    ViewGroup containerView = (ViewGroup) view.findViewById(R.id.container);
	    ctx = getActivity();
	    
	    hashHolder = new HashMap<String, TopicHolder>();
	    empty = (LinearLayout)containerView.findViewById(R.id.empty_view);
		
		root = TreeNode.root();
		
		// The lines below read term's colour and name, so this fragment expects a Term under
		// "term" in its arguments.
		Bundle bundle = this.getArguments();
		if (bundle!= null) {
			term = (Term)bundle.getSerializable("term");
			termId = term.getId();
		}
		ab = ((ActionBarActivity) getActivity()).getSupportActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(term.getColor())));
		ab.setTitle(term.getName());
		
		// setStatusBarColor exists only from Lollipop, and it has effect only once the window
		// draws its own system bar backgrounds.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getActivity().getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// finally change the color
			window.setStatusBarColor(Color.parseColor(term.getColor()));
		}
		
		tView = new AndroidTreeView(getActivity(), root);
		tView.setDefaultAnimation(true);
		tView.setDefaultContainerStyle(R.style.TreeNodeStyleDivided, true);    			
		
		containerView.addView(tView.getView());
		
		if (savedInstanceState != null) { 
			
			// If the fragment was hidden when its state was saved, it is hidden again by a new
			// transaction.
			boolean hidden = savedInstanceState.getBoolean("isHidden", false);
			if ( hidden ){
				getFragmentManager().beginTransaction().hide(this).commit();
			}
		
            // Restore last state for selected position
            mCurrentPosition = savedInstanceState.getInt(ARG_POSITION);
            
            // Expansion state string produced by getSaveState in onSaveInstanceState.
            String state = savedInstanceState.getString("tState");
            if (!TextUtils.isEmpty(state)) {
                tView.restoreState(state);
            }
		} 
		      
		tView.setDefaultNodeClickListener(new TreeNode.TreeNodeClickListener() {
			@Override
			public void onClick(TreeNode node, Object value) {
				node.getChildren().size();
				IconTreeItemHolder.IconTreeItem item = (IconTreeItemHolder.IconTreeItem) value;
				// children are loaded lazily on first click
				if ( node.getChildren().size() <= 0){
					
					for (Term t : MainApplication.allListTerm ){
					    if (t.getParent().equals(item.term.getId())){
							TopicHolder th = new TopicHolder(getActivity(), ListTopicFragment.this, term.getColor());
							hashHolder.put(t.getId(), th);
					    	TreeNode child = new TreeNode(new IconTreeItemHolder.IconTreeItem(t)).setViewHolder(th);
					    	node.addChild(child);
					    }
					}
				}
			}
		});
		
		loadTreeView();
		
		
	    return view;
	}
	
	/**
	 * The action bar and window are shared by the activity, so the term's colours and title are
	 * set again each time this fragment is shown, and every row's progress is reset to 0.
	 */
	public void onHiddenChanged (boolean hidden){
		
		super.onHiddenChanged(hidden);
		if ( !hidden ){
			ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(term.getColor())));
			ab.setTitle(term.getName());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = getActivity().getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				// finally change the color
				window.setStatusBarColor(Color.parseColor(term.getColor()));
			}
    		
			for (TopicHolder holder : hashHolder.values()) {
				holder.updateProgress(0);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with unregisterReceiver in onPause, so broadcasts are received only while the
		// fragment is resumed.
		ctx.registerReceiver(receiver, new IntentFilter(
				"com.norrera.knowledgebase.syncNotification"));
	}

	@Override
	public void onPause() {
		super.onPause();
		ctx.unregisterReceiver(receiver);
	}
	
	   @Override
	    public void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	        outState.putInt(ARG_POSITION, mCurrentPosition);
	        outState.putString("tState", tView.getSaveState());
	        outState.putBoolean("isHidden", isHidden());
	    }	
		
	/**
	 * Runs on the DatabaseManager executor: it loads the child terms of termId through Dao, shows
	 * the empty view when there are none, and adds each term under root through tView.addNode so
	 * it shows in the live view. Integer.valueOf throws NumberFormatException if termId is not
	 * numeric.
	 */
	public void loadTreeView() {
		DatabaseManager.getInstance().executeQuery(
				new QueryExecutor() {
					@Override
					public void run(SQLiteDatabase database) {
						Dao dao = new Dao(database,ctx.getApplicationContext());
						List<Term> listTerm= dao.getAllTerms(Integer.valueOf(termId));
				
						if ( listTerm.size() > 0 )
							empty.setVisibility(View.GONE);
						else
							empty.setVisibility(View.VISIBLE);
						
						for (Term t : listTerm){
							TopicHolder th = new TopicHolder(getActivity(), ListTopicFragment.this, term.getColor());
							hashHolder.put(t.getId(), th);
							TreeNode node = new TreeNode(new IconTreeItemHolder.IconTreeItem(t)).setViewHolder(th);
							tView.addNode(root, node);
						}
					}
				});
		
		
	}
}
