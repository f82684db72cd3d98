// Stand-in for the cardslib library (it.gmariotti.cardslib), which no registry here serves: shows
// a card as its header's inner layout above the card's inner layout, each set up by the card's
// setupInnerViewElements, and wires the card's click listeners.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

public class CardView extends LinearLayout {

	public CardView(Context context) {
		this(context, null);
	}

	public CardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setCard(final Card card) {
		removeAllViews();
		CardHeader header = card.getCardHeader();
		if (header != null) {
			View headerView = header.getInnerView(getContext(), this);
			addView(headerView);
			header.setupInnerViewElements(this, headerView);
		}
		View content = card.getInnerView(getContext(), this);
		addView(content);
		card.setupInnerViewElements(this, content);

		final Card.OnCardClickListener listener = card.getOnClickListener();
		setOnClickListener(listener == null ? null : new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(card, v);
			}
		});
		setClickable(listener != null);
		final Card.OnCardClickListener partial = card.getPartialOnClickListener(Card.CLICK_LISTENER_CONTENT_VIEW);
		if (partial != null) {
			content.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					partial.onClick(card, v);
				}
			});
		}
	}
}
