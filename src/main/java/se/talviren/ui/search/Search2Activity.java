package se.talviren.ui.search;

import android.content.Intent;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import org.slf4j.Logger;

import se.talviren.model.Exhibitor;
import se.talviren.ui.TalvirenActivity;
import se.valronix.guice.InjectLogger;

/**
 * Base for screens started for a result that pick one exhibitor from a list filtered by the
 * search box. The list is shown only while the box holds text; a chosen exhibitor is returned as
 * EXHIBITOR_ID with RESULT_OK and the screen finishes.
 */
public abstract class Search2Activity extends TalvirenActivity implements TextWatcher {

    @InjectLogger
    Logger logger;

    protected EditText mSearchBox;
    protected TextView mTitlebarText;

    private ListView mListView;

    private Filterable mAdapter;

    /**
     * Called by subclasses once their views exist and the adapter is set on the list. A click
     * listener already on the list still runs before the exhibitor is returned.
     */
    protected void createActivity(ListView listView, Filterable adapter, EditText searchBox,
            TextView titlebarText) {
        logger.debug("createActivity()");
        mListView = listView;
        mAdapter = adapter;
        mSearchBox = searchBox;
        mTitlebarText = titlebarText;

        final OnItemClickListener listener = mListView.getOnItemClickListener();
        mListView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
                Object item = parent.getItemAtPosition(position);
                if (item instanceof Exhibitor) {
                    Intent result = new Intent();
                    result.putExtra("EXHIBITOR_ID", ((Exhibitor) item).getId());
                    setResult(RESULT_OK, result);
                    finish();
                }
            }
        });

        mSearchBox.addTextChangedListener(this);
        // A search string given in the extras was set before the listener was added.
        if (mSearchBox.length() > 0) {
            mListView.setVisibility(View.VISIBLE);
        }
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mListView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        mAdapter.getFilter().filter(s);
    }

    /**
     * Clearing the text hides the list again.
     */
    public void reset() {
        mSearchBox.setText("");
    }
}
