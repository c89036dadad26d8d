/*
 * Shows exhibitors as list rows with name, first stand and shortened description, and filters them
 * by name. The constructor keeps its own copy of the initial list. ExhibitorFilter searches that
 * copy, and publishResults replaces the adapter's visible items with the matches, so each new
 * filter starts from the full list and never narrows an earlier result. An empty or null
 * constraint restores the whole copy. The name search and the publish step share mLock.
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

import se.talviren.data.IDataManager;
import se.talviren.fair83.R;
import se.talviren.model.Exhibitor;
import se.talviren.model.FairMap;
import se.talviren.model.Stand;
import se.valronix.utils.TextUtils;

public class ExhibitorsAdapter extends ArrayAdapter<Exhibitor> {

	public ExhibitorsAdapter(Context context, int textViewResourceId,
			List<Exhibitor> objects, int listItemResourceId, IDataManager dataManager) {
		super(context, textViewResourceId, objects);
		
		this.context = context;
		this.listItemResourceId = listItemResourceId;
		this.dataManager = dataManager;

		// A separate list is needed because clear() in publishResults empties the list the
		// ArrayAdapter was built on, which would otherwise also wipe this backup.
		this.originalExhibitors = new ArrayList<Exhibitor>();
		this.originalExhibitors.addAll(objects);
		this.filter = new ExhibitorFilter();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		Exhibitor exhibitor = getItem(position);

		ViewHolder holder = null;

		// Only new rows are inflated and get their three labels cached in a ViewHolder; recycled
		// rows take the holder back from their tag.
		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(context);
			v = vi.inflate(this.listItemResourceId, null);
			holder = new ViewHolder();
			holder.nameLabel = (TextView) v.findViewById(R.id.exhibitorname);
			holder.standLabel = (TextView) v.findViewById(R.id.exhibitorstands);
			holder.descriptionLabel = (TextView) v
					.findViewById(R.id.exhibitordescription);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		holder.nameLabel.setText(exhibitor.getName());

		// Only the first stand is named, with " ..." when there are more; stands [12, 40] give the
		// name of stand 12 followed by " ...". With no map, no stands, or a first stand missing
		// from the map, the text stays empty and the label is hidden.
		String standsList = "";
		FairMap map = dataManager.getMap();
		if (map != null) {
			List<Integer> standIds = exhibitor.getStandIds();
			if (!standIds.isEmpty()) {
				int standId = standIds.get(0);
				Stand stand = map.getStand(standId);
				if (stand != null) {
					standsList = stand.getName();
					if (standIds.size() > 1) {
						standsList += " ...";						
					}
				}				
			}
		}

		// Stand labels are hidden for external locations even when a stand name was found.
		if (standsList.length() != 0 && !dataManager.isExternalLocation()) {
			holder.standLabel.setText(standsList);
			holder.standLabel.setVisibility(View.VISIBLE);
		} else {
			holder.standLabel.setVisibility(View.GONE);
		}

		// The description is passed through TextUtils.shorten with a limit of 55.
		holder.descriptionLabel.setText(TextUtils.shorten(exhibitor.getDescription(), 55));

		return v;
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	private Context context;

	private final Object mLock = new Object();

	private int listItemResourceId;

	private IDataManager dataManager;

	// A copy of the original exhibitors, used as a backup so the filter can
	// be reset
	private ArrayList<Exhibitor> originalExhibitors;
	private ExhibitorFilter filter;

	private static final Logger logger = LoggerFactory
			.getLogger(ExhibitorsAdapter.class);

	private class ExhibitorFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults result = new FilterResults();

			if (constraint == null || constraint.length() == 0) {
				logger.debug("performFiltering() no constraints");
				// No filter implemented we return all the list
				result.values = originalExhibitors;
				result.count = originalExhibitors.size();
			} else {
				logger.debug("performFiltering() constraint = " + constraint);

				synchronized (mLock) {
					// Both sides are lower-cased, so this is a case-insensitive substring match:
					// query "ab" matches the name "Labs AB".
					String query = constraint.toString().toLowerCase();
					ArrayList<Exhibitor> searchResultList = new ArrayList<Exhibitor>();

					for (Exhibitor exhibitor : originalExhibitors) {
						final String exhibitorNameInLowerCase = exhibitor.getName().toLowerCase();

						if (exhibitorNameInLowerCase.contains(query)) {
							searchResultList.add(exhibitor);
						}
					}
					result.values = searchResultList;
					result.count = searchResultList.size();
				}
			}

			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			synchronized (mLock) {
				// The cast holds because performFiltering stores an ArrayList in values on both
				// branches.
				ArrayList<Exhibitor> filteredExhibitors = (ArrayList<Exhibitor>) results.values;

				notifyDataSetChanged();
				clear();
				for (Exhibitor o : filteredExhibitors){
					add(o);
				}
			}
		}
	}

	/**
	 * Cached label references for one row, stored as the row view's tag so getView skips
	 * findViewById on recycled rows.
	 */
	static class ViewHolder {
		TextView nameLabel;
		TextView standLabel;
		TextView descriptionLabel;
	}
}
