// Stand-in for the cardslib library (it.gmariotti.cardslib), which no registry here serves: a card
// header whose inner layout view.CardView inflates above the card's own.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CardHeader {

	protected Context mContext;
	protected int mInnerLayout;

	public CardHeader(Context context, int innerLayout) {
		mContext = context;
		mInnerLayout = innerLayout;
	}

	/** Called by CardView with the view inflated from the inner layout. */
	public void setupInnerViewElements(ViewGroup parent, View view) {
	}

	public View getInnerView(Context context, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(mInnerLayout, parent, false);
	}
}
