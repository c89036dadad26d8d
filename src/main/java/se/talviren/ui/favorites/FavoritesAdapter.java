/*
 * Draws each favourites summary row, filling in the item's name and its count. Recycled row views
 * are reused when the list supplies one.
 */
package se.talviren.ui.favorites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.talviren.fair83.R;

public class FavoritesAdapter extends ArrayAdapter<FavoriteListItem>{

	/**
	 * A static logger is shared by all instances of the adapter.
	 */
	private static final Logger logger = LoggerFactory.getLogger(FavoritesAdapter.class);
	private Context context;
	
	public FavoritesAdapter(final FavoritesActivity context, final int textViewResourceId, final List<FavoriteListItem> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// A new row is inflated only when no recycled view is passed in, so rows scrolling
			// back into view reuse existing views.
			view = LayoutInflater.from(context).inflate(R.layout.listitem_favorite, null);
		}
		
		FavoriteListItem favoriteItem = getItem(position);
		logger.debug("getView() " + favoriteItem);
		
		TextView name = (TextView) view.findViewById(R.id.favorite_name);
		name.setText(favoriteItem.getName());
		
		TextView count = (TextView) view.findViewById(R.id.favorites_count);
		// The count is turned into a String first, because setText with a plain int would treat it
		// as a string resource id.
		count.setText("" + favoriteItem.getCount());
		
		return view;
	}
}
