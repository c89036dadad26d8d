/*
 * Filterable ArrayAdapter of exhibitors that keeps its own copy of the full list. The filter
 * matches names by case-insensitive substring and replaces the adapter's visible items with the
 * matches. Filtering reads the copy on a worker thread, and publishing rewrites the visible items
 * on the UI thread under a shared lock. Each row shows the exhibitor name shortened to 15 via
 * TextUtils.shorten.
 */
package se.talviren.ui.exhibitors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.talviren.fair83.R;
import se.talviren.model.Exhibitor;
import se.valronix.utils.TextUtils;

public class Exhibitors2Adapter extends ArrayAdapter<Exhibitor> {

	private static final Logger logger = LoggerFactory
			.getLogger(Exhibitors2Adapter.class);

	private Context context;

	private int listItemResourceId;

	/**
	 * Guards both the scan of originalExhibitors in performFiltering and the rewrite of the items
	 * in publishResults, which Filter runs on different threads.
	 */
	private final Object mLock = new Object();

	private ArrayList<Exhibitor> originalExhibitors;

	private ExhibitorFilter filter;

	public Exhibitors2Adapter(Context context, int textViewResourceId,
			List<Exhibitor> exhibitors, int listItemResourceId) {
		super(context, textViewResourceId, exhibitors);
		this.context = context;
		this.listItemResourceId = listItemResourceId;

		// Copied so the full set survives clear() in publishResults, which empties the adapter's
		// items.
		originalExhibitors = new ArrayList<Exhibitor>();
		originalExhibitors.addAll(exhibitors);

		filter = new ExhibitorFilter();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View cv = convertView;
		final Exhibitor exhibitor = getItem(position);

		ViewHolder holder;

		// A holder is made only for a freshly inflated row and cached in its tag; recycled rows
		// reuse it to skip findViewById.
		if (cv == null) {
			LayoutInflater vi = LayoutInflater.from(context);

			cv = vi.inflate(listItemResourceId, null);

			holder = new ViewHolder();
			holder.nameLabel = (TextView) cv.findViewById(R.id.exhibitorname);

			cv.setTag(holder);
		} else {
			holder = (ViewHolder) cv.getTag();
		}

		holder.nameLabel.setText(TextUtils.shorten(exhibitor.getName(), 15));

		return cv;
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	static class ViewHolder {
		TextView nameLabel;
	}

	private class ExhibitorFilter extends Filter {
		public ExhibitorFilter() {
			super();

		}

		@Override
		protected Filter.FilterResults performFiltering(CharSequence constraint) {
			Filter.FilterResults results = new Filter.FilterResults();

			// A null or empty constraint returns the original list itself, not a copy.
			if (constraint == null || constraint.length() == 0) {
				logger.debug("performFiltering() no constraints");
				results.values = originalExhibitors;
				results.count = originalExhibitors.size();

			} else {

				logger.debug("performFiltering() constraint = " + constraint);

				synchronized (mLock) {
					// Both sides are lowercased, so "wood" and "WOOD" both match "Northwood Ltd".
					String search = constraint.toString().toLowerCase();
					ArrayList<Exhibitor> filteredExhibitors = new ArrayList<Exhibitor>();
					for (Exhibitor element : originalExhibitors) {
						// case-insensitive match on the name
						if (element.getName().toLowerCase().contains(search)) {
							filteredExhibitors.add(element);
						}
					}

					results.values = filteredExhibitors;
					results.count = filteredExhibitors.size();
				}
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				Filter.FilterResults results) {

			synchronized (mLock) {

				ArrayList<Exhibitor> filteredExhibitors = (ArrayList<Exhibitor>) results.values;

				// clear() and add() also notify listeners by default, so the visible list is
				// updated after each of them.
				notifyDataSetChanged();

				clear();

				// The matches are added one at a time in their filtered order, which keeps the
				// sorted order of the original list.
				for (Exhibitor o : filteredExhibitors) {
					add(o);
				}
			}
		}
	}
}
