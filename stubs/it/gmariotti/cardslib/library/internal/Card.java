// Stand-in for the cardslib library (it.gmariotti.cardslib), which no registry here serves: a card
// with an inner layout, an optional header, a click listener and a content-view click listener,
// all put on screen by view.CardView.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Card {

	public static final int CLICK_LISTENER_CONTENT_VIEW = 10;

	protected Context mContext;
	protected int mInnerLayout;
	private CardHeader mCardHeader;
	private OnCardClickListener mOnClickListener;
	private final SparseArray<OnCardClickListener> mPartialListeners = new SparseArray<OnCardClickListener>();

	public interface OnCardClickListener {
		void onClick(Card card, View view);
	}

	public Card(Context context, int innerLayout) {
		mContext = context;
		mInnerLayout = innerLayout;
	}

	/** Called by CardView with the view inflated from the inner layout. */
	public void setupInnerViewElements(ViewGroup parent, View view) {
	}

	/** The content view CardView shows: the inner layout, inflated. */
	public View getInnerView(Context context, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(mInnerLayout, parent, false);
	}

	public void addCardHeader(CardHeader header) {
		mCardHeader = header;
	}

	public CardHeader getCardHeader() {
		return mCardHeader;
	}

	public void setOnClickListener(OnCardClickListener listener) {
		mOnClickListener = listener;
	}

	public OnCardClickListener getOnClickListener() {
		return mOnClickListener;
	}

	public void addPartialOnClickListener(int area, OnCardClickListener listener) {
		mPartialListeners.put(area, listener);
	}

	public OnCardClickListener getPartialOnClickListener(int area) {
		return mPartialListeners.get(area);
	}
}
