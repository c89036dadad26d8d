/*
 * Keeps a stack of child activities inside one tab, run through the LocalActivityManager and keyed
 * by the ids kept in history. When a child starts, startActivity records the search string, offset
 * and showMoreOfType it was launched with. When a child finishes, finishFromChild pops the top id,
 * destroys that child and restarts the one beneath it with the popped child's stored search string
 * and offset, so that child can restore its list. The back key and onBackPressed only finish the
 * top child; Android then routes that through finishFromChild. The three maps hold entries keyed
 * by the same ids as history, and each path that removes an id from history also removes its
 * entries.
 */
package se.talviren.ui;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

import roboguice.activity.RoboActivityGroup;

import se.talviren.MassanParams;
import se.talviren.ui.search.SearchActivity;
import se.valronix.guice.InjectLogger;

public abstract class TalvirenActivityGroup extends RoboActivityGroup
{
	@InjectLogger Logger logger;

	/**
	 * Child ids in start order; the last entry is the child currently on screen.
	 */
	protected List<String> history = new ArrayList<String>();
	
	/**
	 * Per child id, the launch values read back when the child above it finishes: the search
	 * string here, the offset and showMoreOfType in the next two maps.
	 */
	private Map<String, String>	mPreviousSearch;
	private Map<String, Integer>	mPreviousOffset;
	private Map<String, Integer>	mPreviousSearchState;

	public static TalvirenActivityGroup group = null;
	
	/**
	 * Final, so subclasses hook in through createActivity. The maps are created first so that
	 * children launched from createActivity can record their values. Any exception from
	 * createActivity is only logged.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		logger.debug("onCreate()");
		mPreviousSearch = new HashMap<String, String>();
		mPreviousOffset = new HashMap<String, Integer>();
		mPreviousSearchState = new HashMap<String, Integer>();
		
		try
		{
			createActivity(savedInstanceState);
		} 
		catch (Exception e)
		{
			handleError(e);
		}
	}
	
	/**
	 * Subclass hook run once from onCreate, normally to launch the first child.
	 */
	protected abstract void createActivity(Bundle savedInstanceState);
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Results go to whichever child is on screen; the cast assumes every child is a
		// TalvirenActivity.
		TalvirenActivity currentChild = (TalvirenActivity) getLocalActivityManager().getCurrentActivity();
		if (currentChild != null)
		{
			currentChild.handleActivityResult(requestCode, resultCode, data);
		}
	}
	
	private final void handleError(Exception e)
	{
		logger.debug(e.getMessage(), e);
	}
	
	protected final Toast showToast(String text)
	{
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
		toast.show();
		return toast;
	}

	public final void clearHistory()
	{
		logger.debug("clearHistory()");
		// Keeps only the first (root) id; the removed children are destroyed and their stored
		// search values dropped.
		while (history.size() > 1) {
			final String name = history.remove(history.size() - 1);
			getLocalActivityManager().destroyActivity(name, true);
			mPreviousSearch.remove(name);
			mPreviousOffset.remove(name);
			mPreviousSearchState.remove(name);
        }
	}

	/**
	 * Goes through this group's startActivity, so the new screen becomes a child on this group's
	 * stack rather than a separate activity.
	 */
	public final void switchActivity(Class<? extends Activity> classReference)
	{
		logger.debug("switchActivity() " + classReference);
		final Intent intent = new Intent(this, classReference);
		startActivity(intent);
	}
	
	/**
	 * Extras such as searchString, offset and showMoreOfType in data are the values startActivity
	 * records for the new child.
	 */
	public final void switchActivity(Class<? extends Activity> classReference, Bundle data)
	{
		logger.debug("switchActivity() " + classReference);
		final Intent intent = new Intent(this, classReference);
		intent.putExtras(data);
		startActivity(intent);
	}
	
    @Override
    public void startActivity(Intent intent) 
    {
		logger.debug("startActivity() " + intent);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Class name plus the current millisecond keeps ids distinct when one class is started
        // more than once; class X started at millisecond 1000 gets id X1000.
        final String id = intent.getComponent().getClassName() + System.currentTimeMillis();
        history.add(id);
 
        // Records the caller's values before they are overwritten below; missing extras become the
        // empty string, 0 and ALL_CATEGORIES.
        String searchString = intent.getStringExtra("searchString");
        if (searchString == null) searchString = "";
        mPreviousSearch.put(id, searchString);
        mPreviousOffset.put(id, intent.getIntExtra("offset", 0));
        mPreviousSearchState.put(id, intent.getIntExtra("showMoreOfType", MassanParams.ALL_CATEGORIES));
        
        // The child itself gets an empty search string unless a specific category type is
        // requested, and it always gets offset 0.
        if (intent.getIntExtra("showMoreOfType", MassanParams.ALL_CATEGORIES) == MassanParams.ALL_CATEGORIES){
        	intent.putExtra("searchString", "");
        }
        intent.putExtra("offset", 0);
        
        try {
        	// The child's window replaces this group's whole content view.
        	final Window window = getLocalActivityManager().startActivity(id, intent);
        	setContentView(window.getDecorView());
        }
        catch (StackOverflowError soe){
        	// The child did not start, so its id leaves history again.
        	history.remove(id);
        }
    }

    /**
     * The top id is popped whatever child is passed in. Any exception here, including from
     * getActivity on a missing id, is swallowed, which can leave history and the maps out of step.
     */
    @Override
    public void finishFromChild(Activity child) 
    {
    	try {
	    	logger.debug("finishFromChild()");
	        final String name = history.remove(history.size() - 1);
	        String previousSearchString = "";
	        int previousOffset = 0;
	        int previousShowMore = MassanParams.ALL_CATEGORIES;
	        if(mPreviousSearch.containsKey(name)){
	        	previousSearchString = mPreviousSearch.remove(name);
	        }
	        if(mPreviousOffset.containsKey(name)){
	        	previousOffset = mPreviousOffset.remove(name);
	        }
	        if(mPreviousSearchState.containsKey(name)){
	        	mPreviousSearchState.remove(name);
	        }
	        
	        // Passing true also finishes the child, not only removes it from the manager.
	        getLocalActivityManager().destroyActivity(name, true);
	        // Once no child is left, the group itself finishes.
	        if (history.isEmpty())
	        {
	            finish();
	        } else
	        {
	 			logger.debug("finishFromChild() starting previous activity");
	 			LocalActivityManager manager = getLocalActivityManager();
	 	        String previousName = history.get(history.size() - 1);
	 	        // Reuses the revealed child's own intent with its three extras overwritten, so the
	 	        // restart under the same id sees the restored values.
	 	        Intent intent = manager.getActivity(previousName).getIntent();
	 	        // showMoreOfType comes from the revealed child's own entry, while the search
	 	        // string and offset come from the popped child.
	 	        if(mPreviousSearchState.containsKey(previousName)){
	 	        	previousShowMore = mPreviousSearchState.get(previousName);
	 	        }
	 	        intent.putExtra("searchString", previousSearchString);
	 	        intent.putExtra("offset", previousOffset);
	 	       	intent.putExtra("showMoreOfType", previousShowMore);
	        	final Window window = manager.startActivity(previousName, intent);
	        	setContentView(window.getDecorView());
	        }
    	}
    	catch (Exception e){
    		
    	}
    }

	/**
	 * The pop happens later in finishFromChild, which runs when the child finishes; this method
	 * only finishes the top child.
	 */
	@Override
	public void onBackPressed() 
	{
       logger.debug("onBackPressed()");

       if (history.isEmpty()) {
           finish();
       } else {
           final String name = history.get(history.size() - 1);
           final Activity activity = getLocalActivityManager().getActivity(name);

           activity.finish();
       }
   }

	/**
	 * Clears the stored values first, so each revealed child restarts with an empty search, offset
	 * 0 and ALL_CATEGORIES. The loop relies on each finish shrinking history through
	 * finishFromChild until only the root is left. The root is then reset if it is a
	 * SearchActivity.
	 */
	public void resetToFirstView()
	{
		logger.debug("onTabDubbelTap()");
    	mPreviousSearch.clear();
    	mPreviousOffset.clear();
    	mPreviousSearchState.clear();
		while (history.size() >= 2) {
			final String name = history.get(history.size() - 1);
			final Activity activity = getLocalActivityManager().getActivity(name);
			activity.finish();
		}
		if(history.size() > 0){
			if(getLocalActivityManager().getActivity(history.get(0)) instanceof SearchActivity){
				SearchActivity sa = (SearchActivity) getLocalActivityManager().getActivity(history.get(0));
				sa.reset();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		logger.debug("onKeyDown() " + keyCode);
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Back is handled on key up and sent to onBackPressed so it works on the child stack; key down
	 * only logs.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		logger.debug("onKeyUp() " + keyCode);
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK){
			onBackPressed();
			result = true;
		}
		else
		{
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
}
