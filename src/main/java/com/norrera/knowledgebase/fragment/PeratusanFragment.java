package com.norrera.knowledgebase.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrera.knowledgebase.R;

/**
 * Drawer item "Peratusan": the reading percentage above the quiz percentage of each top-level term.
 */
public class PeratusanFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_peratusan, container, false);
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle("Peratusan");
		// A recreated fragment gets its children back from the child manager.
		if (savedInstanceState == null) {
			getChildFragmentManager().beginTransaction()
				.add(R.id.reading_container, new ReadingPercentFragment())
				.add(R.id.quiz_container, new QuizPercentFragment())
				.commit();
		}
		return view;
	}
}
