/*
 * Stacks several list adapters into one list. Each call walks the pieces in order, subtracting
 * each piece's count from the position until the position falls inside one piece, then delegates
 * to that piece with the local position. One shared observer forwards every piece's change notices
 * as changes of the whole. View types are renumbered so that each piece owns a separate block.
 */
package com.pelrira.toomao.mergeadapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * One ListAdapter made of pieces shown one after another: adapters and single views, in the order
 * they were added. A change in any piece adapter is passed on as a change of the whole.
 */
public class MergeAdapter extends BaseAdapter {

	/**
	 * The order of this list is the display order, and pieces are only ever added.
	 */
	private final ArrayList<ListAdapter> pieces = new ArrayList<ListAdapter>();

	/**
	 * One observer instance serves all pieces. If the same BaseAdapter piece is added twice, its
	 * observable throws, because it rejects an observer that is already registered.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	/** Appends all rows of an adapter. */
	public void addAdapter(ListAdapter adapter) {
		pieces.add(adapter);
		adapter.registerDataSetObserver(observer);
	}

	/** Appends a single row showing this view; it is not clickable as a list item. */
	public void addView(View view) {
		addAdapter(new ViewAdapter(view));
	}

	@Override
	public int getCount() {
		int count = 0;
		for (ListAdapter piece : pieces) {
			count += piece.getCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		for (ListAdapter piece : pieces) {
			int size = piece.getCount();
			if (position < size) {
				return piece.getItem(position);
			}
			// The position becomes local to the remaining pieces: with pieces of 3 and 2 rows,
			// position 4 skips the first piece and reaches the second as 1.
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		for (ListAdapter piece : pieces) {
			int size = piece.getCount();
			if (position < size) {
				return piece.getItemId(position);
			}
			position -= size;
		}
		return -1;
	}

	/** Each piece's view types get their own range, so recycled rows never cross pieces. */
	@Override
	public int getViewTypeCount() {
		int total = 0;
		for (ListAdapter piece : pieces) {
			total += piece.getViewTypeCount();
		}
		// A ListView rejects a view-type count below 1, so an empty merge still reports one.
		return Math.max(total, 1);
	}

	@Override
	public int getItemViewType(int position) {
		int typeOffset = 0;
		for (ListAdapter piece : pieces) {
			int size = piece.getCount();
			if (position < size) {
				int type = piece.getItemViewType(position);
				// Negative types such as IGNORE_ITEM_VIEW_TYPE pass through unshifted, and others
				// are offset: with piece A having 2 types and piece B 1, a B row of type 0 reports
				// 2.
				return type < 0 ? type : typeOffset + type;
			}
			position -= size;
			typeOffset += piece.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled for each row, so view rows stay unclickable
		// while adapter rows keep their own answer.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		for (ListAdapter piece : pieces) {
			int size = piece.getCount();
			if (position < size) {
				return piece.isEnabled(position);
			}
			position -= size;
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (ListAdapter piece : pieces) {
			int size = piece.getCount();
			if (position < size) {
				return piece.getView(position, convertView, parent);
			}
			position -= size;
		}
		return null;
	}

	/** A piece of one row that is always the given view. */
	private static class ViewAdapter extends BaseAdapter {
		private final View view;

		ViewAdapter(View view) {
			this.view = view;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Never handed a recycled row: the row is always this view.
			return IGNORE_ITEM_VIEW_TYPE;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return view;
		}
	}
}
