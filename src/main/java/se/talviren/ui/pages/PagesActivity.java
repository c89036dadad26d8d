/*
 * Lists the fair's pages and opens one on tap. createActivity fetches the pages from the data
 * manager into a PagesAdapter. onItemClick passes the chosen page's id under PAGE_ID to the static
 * tab group, which starts PageDetailsActivity inside the tab. The group's createActivity sets that
 * static field before it pushes this screen, so the field is already set when a row is tapped.
 */
package se.talviren.ui.pages;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;

import java.util.List;

import org.slf4j.Logger;

import roboguice.inject.InjectView;

import se.talviren.data.IDataManager;
import se.talviren.data.ImageManager;
import se.talviren.fair83.R;
import se.talviren.model.Page;
import se.talviren.model.PageDetails;
import se.talviren.ui.TalvirenActivity;
import se.valronix.guice.InjectLogger;

/**
 * First screen of the more tab: the fair's pages, each with its icon and title. A page opens its
 * details inside the tab's group.
 */
public class PagesActivity extends TalvirenActivity implements AdapterView.OnItemClickListener {

	@InjectView(R.id.pageslist)
	private ListView list;

	@InjectLogger
	Logger logger;

	@Inject
	private IDataManager dataManager;

	@Inject
	private ImageManager imageManager;

	private PagesAdapter adapter;

	@Override
	protected void createActivity(final Bundle savedInstanceState) {
		setContentView(R.layout.pages);

		List<Page> pages = dataManager.getPages();
		logger.debug("createActivity() " + pages.size());

		// Kept in a field so onItemClick can turn a position back into its Page.
		adapter = new PagesAdapter(this, pages);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		Page page = adapter.getItem(position);
		logger.debug("onItemClick() " + page);

		Bundle b = new Bundle();
		b.putString(PagesActivityGroup.PAGE_ID, page.getId());
		PagesActivityGroup.group.switchActivity(PageDetailsActivity.class, b);
	}

	/**
	 * Rows of layout pagelistitem: the page icon on the fair's primary background colour and the
	 * title of the page's details, or its key when it has no details.
	 */
	private class PagesAdapter extends ArrayAdapter<Page> {

		public PagesAdapter(Context context, List<Page> pages) {
			super(context, R.layout.pagelistitem, pages);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row is reused when the list offers one; either way every field is filled
			// below, so nothing from the old row shows through.
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.pagelistitem, null);
			}

			Page page = getItem(position);
			// Details are looked up again each time a row is bound; when they are null the row
			// falls back to the page key.
			PageDetails details = dataManager.getPageDetails(page);

			TextView name = (TextView) view.findViewById(R.id.pagename);
			name.setText(details != null ? details.getTitle() : page.getKey());

			ImageView icon = (ImageView) view.findViewById(R.id.page_icon);
			icon.setImageBitmap(imageManager.getPageIcon(page));

			view.findViewById(R.id.page_iconbg).setBackgroundColor(
					dataManager.getResources().getColors().getPrimaryBackgroundColor());

			return view;
		}
	}
}
