package com.norrera.knowledgebase.tools;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView with one header that takes the whole first row. The adapter given to setAdapter is
 * wrapped: position 0 is the header, positions 1 to numColumns - 1 are empty cells that cannot be
 * clicked, and the data starts at position numColumns (3 in fragment_main).
 */
public class HeaderGridView extends GridView {
	// Set by setNumColumns, which GridView's constructor calls with the XML value; no initializer,
	// so that value is kept. getNumColumns() is only known after the first measure.
	private int columns;
	private FrameLayout headerContainer;

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setNumColumns(int numColumns) {
		columns = numColumns;
		super.setNumColumns(numColumns);
	}

	public void addHeaderView(View v) {
		// The header cell is measured with the grid's full width instead of one column's.
		headerContainer = new FrameLayout(getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
				super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		};
		headerContainer.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(headerContainer == null ? adapter : new HeaderAdapter(adapter));
	}

	private class HeaderAdapter extends android.widget.BaseAdapter {
		private final ListAdapter wrapped;

		HeaderAdapter(ListAdapter wrapped) {
			this.wrapped = wrapped;
		}

		private int offset() {
			return columns > 0 ? columns : 1;
		}

		public int getCount() {
			return offset() + wrapped.getCount();
		}

		public Object getItem(int position) {
			return position < offset() ? null : wrapped.getItem(position - offset());
		}

		public long getItemId(int position) {
			return position < offset() ? -1 : wrapped.getItemId(position - offset());
		}

		@Override
		public boolean hasStableIds() {
			return wrapped.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return position == 0 || (position >= offset() && wrapped.isEnabled(position - offset()));
		}

		@Override
		public int getViewTypeCount() {
			return wrapped.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			// The header and the empty cells are never recycled.
			return position < offset() ? ITEM_VIEW_TYPE_IGNORE : wrapped.getItemViewType(position - offset());
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0) {
				return headerContainer;
			}
			if (position < offset()) {
				// Invisible, so taps on the header's row reach the header, and as tall as the
				// header, so the next row starts below it.
				View empty = new View(getContext()) {
					@Override
					protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
						setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), headerContainer.getMeasuredHeight());
					}
				};
				empty.setVisibility(View.INVISIBLE);
				return empty;
			}
			return wrapped.getView(position - offset(), convertView, parent);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			wrapped.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			wrapped.unregisterDataSetObserver(observer);
		}
	}
}
