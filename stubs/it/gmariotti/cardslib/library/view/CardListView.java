// Stand-in for the cardslib library (it.gmariotti.cardslib), which no registry here serves: a
// ListView of cards that can show them through a wrapping adapter.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

public class CardListView extends ListView {

	public CardListView(Context context) {
		super(context);
	}

	public CardListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows adapter, a wrapper (e.g. an animation adapter) around cardArrayAdapter. */
	public void setExternalAdapter(ListAdapter adapter, CardArrayAdapter cardArrayAdapter) {
		setAdapter(adapter);
	}
}
