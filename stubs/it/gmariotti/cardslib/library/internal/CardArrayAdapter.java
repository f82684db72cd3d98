// Stand-in for the cardslib library (it.gmariotti.cardslib), which no registry here serves: an
// adapter over a list of cards that shows each card in a view.CardView.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import it.gmariotti.cardslib.library.view.CardView;

import java.util.List;

public class CardArrayAdapter extends ArrayAdapter<Card> {

	public CardArrayAdapter(Context context, List<Card> cards) {
		super(context, 0, cards);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CardView view = convertView instanceof CardView ? (CardView) convertView : new CardView(getContext());
		view.setCard(getItem(position));
		return view;
	}
}
