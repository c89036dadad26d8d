/*
 * Turns a sorted list of activity start dates into one list row per day, each labelled with a
 * formatted weekday and date and the number of dates on that day. The constructor merges the dates
 * and records the counts in countPerDay, which getView reads back using the kept date as the key.
 */
package se.talviren.ui.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.talviren.fair83.R;
import se.talviren.utils.DateUtil;
import se.valronix.utils.TextUtils;

public class ActivityCategoryDatesAdapter extends ArrayAdapter<Date> {

	private static final Logger logger = LoggerFactory.getLogger(ActivityCategoriesAdapter.class);

	private SimpleDateFormat dateFormat = new SimpleDateFormat("E d MMM");
	private HashMap<Date,Integer> countPerDay = new HashMap<Date,Integer>();

	private Context context;
	private ArrayList<Date> originalDates;

	public ActivityCategoryDatesAdapter(Context context, int textViewResourceId, List<Date> dates) {
		super(context, textViewResourceId, dates);
		// collapse the sorted dates to one entry per day, counting the entries per day
		for(int i = 0 ; i < dates.size() ; i++) {
			Date date = dates.get(i);
			countPerDay.put(date, 1);
			for(int j = i+1 ; j < dates.size() ; j++) {
				Date date2 = dates.get(j);
				if(DateUtil.isSameDay(date, date2)) {
					countPerDay.put(date, countPerDay.get(date)+1);
					// Removes from the list passed in, which is also the list the superclass
					// holds, so the adapter shows only the merged days. Example: [Mon 10:00, Mon
					// 14:00, Tue 09:00] gives counts Mon 10:00 -> 2 and Tue 09:00 -> 1, and the
					// list becomes [Mon 10:00, Tue 09:00].
					dates.remove(i+1);
					// Steps j back so that the date shifted into the removed slot is checked next.
					j--;
				}
			}
		}
		this.context = context;
		originalDates = new ArrayList<Date>();
		originalDates.addAll(dates);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row = convertView;
		
		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(R.layout.listitem_activitycategory, null);
		}
		
		Date date = getItem(position);
		TextView dateName = (TextView) row.findViewById(R.id.activitycategory_name);
		dateName.setText(TextUtils.capitalize(dateFormat.format(date)));
		TextView count = (TextView) row.findViewById(R.id.activitycategory_count);
		count.setText(""+countPerDay.get(date).intValue());	
	
		return row;
	}
}
