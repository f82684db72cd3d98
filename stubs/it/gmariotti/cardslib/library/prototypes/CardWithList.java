// Stand-in for the cardslib library (it.gmariotti.cardslib), which no registry here serves: a card
// whose content is a LinearListView of children, each a getChildLayoutId() view filled by
// setupChildView; a tap on a child goes to that child's OnItemClickListener.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {

	private List<ListObject> mChildren;

	public CardWithList(Context context) {
		// Passes inner layout 0 because getInnerView below builds the LinearListView directly,
		// whereas cardslib's own CardWithList passes its bundled list layout resource.
		super(context, 0);
	}

	public void init() {
		CardHeader header = initCardHeader();
		if (header != null)
			addCardHeader(header);
		initCard();
		mChildren = initChildren();
	}

	protected abstract CardHeader initCardHeader();

	protected abstract void initCard();

	protected abstract List<ListObject> initChildren();

	public abstract int getChildLayoutId();

	public abstract View setupChildView(int childPosition, ListObject object, View convertView, ViewGroup parent);

	@Override
	public View getInnerView(Context context, ViewGroup parent) {
		return new LinearListView(context);
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		final LinearListView list = (LinearListView) view;
		list.removeAllViews();
		if (mChildren == null)
			return;
		LayoutInflater inflater = LayoutInflater.from(list.getContext());
		for (int i = 0; i < mChildren.size(); i++) {
			final int position = i;
			final ListObject object = mChildren.get(i);
			View child = setupChildView(i, object, inflater.inflate(getChildLayoutId(), list, false), list);
			child.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OnItemClickListener listener = object.getOnItemClickListener();
					if (listener != null)
						listener.onItemClick(list, v, position, object);
				}
			});
			list.addView(child);
		}
	}

	public interface ListObject {
		String getObjectId();

		OnItemClickListener getOnItemClickListener();
	}

	public interface OnItemClickListener {
		void onItemClick(LinearListView parent, View view, int position, ListObject object);
	}

	public static class DefaultListObject implements ListObject {

		protected Card mParentCard;
		private String mObjectId;
		private OnItemClickListener mOnItemClickListener;

		public DefaultListObject(Card parentCard) {
			mParentCard = parentCard;
		}

		@Override
		public String getObjectId() {
			return mObjectId;
		}

		public void setObjectId(String objectId) {
			mObjectId = objectId;
		}

		@Override
		public OnItemClickListener getOnItemClickListener() {
			return mOnItemClickListener;
		}

		public void setOnItemClickListener(OnItemClickListener listener) {
			mOnItemClickListener = listener;
		}
	}
}
