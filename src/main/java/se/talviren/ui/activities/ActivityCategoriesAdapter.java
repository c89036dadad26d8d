/*
 * Adapts a list of fair activity categories to list rows, each showing the category's name and its
 * number of activities. A copy of the incoming list is kept next to the list handed to the
 * superclass.
 */
package se.talviren.ui.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import se.talviren.fair83.R;
import se.talviren.model.FairActivityCategory;

public class ActivityCategoriesAdapter extends ArrayAdapter<FairActivityCategory> {

	private Context context;
	private ArrayList<FairActivityCategory> originalCategories;

	public ActivityCategoriesAdapter(Context context, int textViewResourceId, List<FairActivityCategory> categories) {
		super(context, textViewResourceId, categories);
		this.context = context;
		originalCategories = new ArrayList<FairActivityCategory>();
		originalCategories.addAll(categories);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row = convertView;
		
		// The row layout is inflated only when there is no recycled view; a recycled row already
		// holds both text views.
		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(R.layout.listitem_activitycategory, null);
		}
		
		FairActivityCategory category = getItem(position);
		TextView activityCategoryName = (TextView) row.findViewById(R.id.activitycategory_name);
		activityCategoryName.setText(category.getName());
		TextView activityCategoryCount = (TextView) row.findViewById(R.id.activitycategory_count);
		// The count is turned into a string first, because setText with an int would be read as a
		// string resource id.
		activityCategoryCount.setText(Integer.toString(category.getNumberOfActivities()));	
	
		return row;
	}
}
