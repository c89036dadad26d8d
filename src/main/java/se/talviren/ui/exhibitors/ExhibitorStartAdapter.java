/*
 * Renders the start screen's MassanItem rows: each row gets the item's count, title and
 * description, its color as the icon background, and its icon drawable.
 */
package se.talviren.ui.exhibitors;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import se.talviren.fair83.R;
import se.talviren.model.MassanItem;

/**
 * Adapter for menu items list.
 * 
 */
public class ExhibitorStartAdapter extends ArrayAdapter<MassanItem> {

	private Context context;

	public ExhibitorStartAdapter(Context context, int textViewResourceId,
			List<MassanItem> categories) {
		super(context, textViewResourceId, categories);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled convertView is reused; otherwise the row layout is inflated with no parent.
		// The child views are looked up again on every call.
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(context);

			v = vi.inflate(R.layout.listitem_exhibitorstart, null);
		}

		final MassanItem item = getItem(position);

		TextView countLabel = (TextView) v
				.findViewById(R.id.exhibitorstartitem_count);
		// The count is shown as decimal text, so a count of 12 becomes "12".
		countLabel.setText(Integer.toString(item.getCount()));

		TextView nameLabel = (TextView) v
				.findViewById(R.id.exhibitorstartitem_name);
		nameLabel.setText(item.getTitle());

		TextView descriptionLabel = (TextView) v
				.findViewById(R.id.exhibitorstartitem_description);
		descriptionLabel.setText(item.getDescription());

		LinearLayout iconbgLayout = (LinearLayout) v
				.findViewById(R.id.exhibitorstartitem_iconbg);
		iconbgLayout.setBackgroundColor(item.getColor());

		// setBackground only exists from API level 16
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			ImageView iconView = (ImageView) v
					.findViewById(R.id.exhibitorstartitem_icon);
			iconView.setBackgroundDrawable(item.getIcon());

		} else {

			ImageView iconView = (ImageView) v
					.findViewById(R.id.exhibitorstartitem_icon);
			// Both branches set the same drawable as the icon view's background; only the method
			// called differs.
			iconView.setBackground(item.getIcon());

		}

		return v;
	}
}
