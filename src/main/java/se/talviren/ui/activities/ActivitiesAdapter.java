/*
 * Array adapter that draws one fair activity per row: time range, name, description and, if
 * includeDate was given, the start date. A separate copy of the initial items is kept in
 * originalItems.
 */
package se.talviren.ui.activities;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.talviren.fair83.R;
import se.talviren.model.FairActivity;

public class ActivitiesAdapter extends ArrayAdapter<FairActivity>
{
	private static final Logger logger = LoggerFactory.getLogger(ActivityCategoriesAdapter.class);

    /**
     * kk gives hours 1 to 24, so midnight prints as 24:00 rather than 00:00.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("kk:mm");
    /**
     * Short weekday, day and short month name for the optional date line.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("E d MMM");
    private ArrayList<FairActivity> originalItems;
    private Context context;
    private int mTextViewResourceId;
    private boolean mIncludeDate;


    public ActivitiesAdapter(Context context, int textViewResourceId,
            List<FairActivity> items, boolean includeDate)
    {
        super(context, textViewResourceId, items);
        this.context = context;
        mTextViewResourceId = textViewResourceId;
        // A separate copy, so later changes to the list passed to ArrayAdapter do not change
        // originalItems.
        this.originalItems = new ArrayList<FairActivity>();
        this.originalItems.addAll(items);
        this.mIncludeDate = includeDate;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        // A recycled row is reused as is; otherwise the constructor's row layout is inflated
        // without attaching it to a parent.
        if (v == null)
        {
            LayoutInflater vi = LayoutInflater.from(context);
            v = vi.inflate(mTextViewResourceId, null);
        }
        FairActivity fairActivity = getItem(position);
        
        TextView timeText = (TextView) v.findViewById(R.id.activity_time);
        TextView nameText = (TextView) v.findViewById(R.id.activity_name);
        TextView descText = (TextView) v.findViewById(R.id.activity_description);
        // The date view is only touched when includeDate is set; since the flag is fixed per
        // adapter, recycled rows never need it hidden again.
        if(mIncludeDate){
        	TextView dateText = (TextView) v.findViewById(R.id.activity_date);
    		dateText.setVisibility(View.VISIBLE);
    		dateText.setText(dayFormat.format(getItem(position).getStartDate()));
        }

        descText.setText(fairActivity.getDescription());
        nameText.setText(fairActivity.getName());
        
        // All-day activities hide the time column. Others show start and end on two lines; 09:00
        // to 17:30 renders as 09:00 above - 17:30.
        if (fairActivity.isEntireDay())
        {
        	timeText.setVisibility(View.GONE);
        }
        else
        {
        	timeText.setVisibility(View.VISIBLE);
        	timeText.setText(Html.fromHtml(timeFormat.format(fairActivity.getStartDate()) + "<br>- " + timeFormat.format(fairActivity.getEndDate())));
        }

        return v;
    }
}
