/*
 * Adapts exhibitor categories into list rows that show each name and its exhibitor count, with a
 * case-insensitive substring filter. The constructor snapshots the categories so filtering always
 * starts from the full set, even after the adapter's own list has been cleared and refilled.
 * performFiltering matches against that snapshot, and publishResults replaces the adapter's
 * contents with the matches.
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
import se.talviren.model.ExhibitorCategory;

public class ExhibitorCategoriesAdapter extends ArrayAdapter<ExhibitorCategory>
{
	private final static Logger               logger             = LoggerFactory.getLogger(ExhibitorCategoriesAdapter.class);

	private Context                           context;
	private ExhibitorCategoryFilter           filter;
	/**
	 * A copy kept apart from ArrayAdapter's backing list, which clear() and add() change during
	 * filtering.
	 */
	private ArrayList<ExhibitorCategory>      originalCategories; 

	public ExhibitorCategoriesAdapter(Context context, int textViewResourceId, List<ExhibitorCategory> categories)
	{
		super(context, textViewResourceId, categories);

		this.context = context;

		originalCategories = new ArrayList<ExhibitorCategory>();
		originalCategories.addAll(categories);

		filter = new ExhibitorCategoryFilter();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;

		if (convertView == null) {
			// Recycled rows are reused as they are. New rows always use
			// listitem_exhibitorcategory, whatever resource id was passed to the constructor.
			view = LayoutInflater.from(context).inflate(R.layout.listitem_exhibitorcategory, null);
		} else {
			view = convertView;
		}

		ExhibitorCategory category = getItem(position);
		TextView name = (TextView) view.findViewById(R.id.exhibitorcategoryitem_name);
		name.setText(category.getName());
		TextView count = (TextView) view.findViewById(R.id.exhibitorcategoryitem_count);
		count.setText(Integer.toString(category.getNumberOfExhibitors()));

		return view;
	}

	@Override
	public Filter getFilter() 
	{
		return filter;
	}

	private class ExhibitorCategoryFilter extends Filter
	{
		public ExhibitorCategoryFilter()
		{
		}


		@Override
		protected FilterResults performFiltering(CharSequence prefix) 
		{
			FilterResults results = new FilterResults();

			ArrayList<ExhibitorCategory> filteredList;
			
			// If empty -> return full list
			if (prefix == null || prefix.length() == 0) 
			{
				// A null or empty term returns the snapshot itself, restoring every category.
				results.values = originalCategories;
				results.count = originalCategories.size();
			}

			// Filter list on search term
			else
			{
				// Both sides are lower-cased and matched anywhere in the name, not only at the
				// start, so "ood" matches "Food".
				String searchStr = prefix.toString().toLowerCase();
				filteredList = new ArrayList<ExhibitorCategory>();

				for (final ExhibitorCategory category : originalCategories)
				{
					String name = category.getName().toLowerCase();

					if (name.contains(searchStr)) {
						filteredList.add(category);
					}
				}
				results.values = filteredList;
				results.count = filteredList.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results)
		{
			ArrayList<ExhibitorCategory> filteredCategories = (ArrayList<ExhibitorCategory>) results.values;
			ExhibitorCategoriesAdapter.this.notifyDataSetChanged();

			// The list is rebuilt one item at a time from the results. Under ArrayAdapter's
			// default notify-on-change setting, each add notifies the list view.
			ExhibitorCategoriesAdapter.this.clear();

			for(final ExhibitorCategory cat : filteredCategories)  {
				ExhibitorCategoriesAdapter.this.add(cat);
			}

		}
	}
}
