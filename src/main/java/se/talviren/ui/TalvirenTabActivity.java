/*
 * Base class for the tab host screen. onCreate, onResume and onRestart are final and call abstract
 * hooks, and any exception from those hooks is logged and not rethrown. addTab stores each tab's
 * content intent by tag. switchTab rewrites that intent's extras before selecting the tab, which
 * controls whether the tab's content receives data. setContentView has to run before addTab,
 * because it is where the TabHost is captured.
 */
package se.talviren.ui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.Toast;

import com.google.inject.Inject;

import java.util.HashMap;

import org.slf4j.Logger;

import roboguice.activity.RoboTabActivity;

import se.talviren.data.DataManager;
import se.talviren.fair83.R;
import se.valronix.guice.InjectLogger;

public abstract class TalvirenTabActivity extends RoboTabActivity
{
	@InjectLogger Logger logger;

	@Inject
	private DataManager dataManager;

	protected TabHost tabHost;
	/**
	 * Maps each tab tag to the content intent given to that tab; both switchTab methods change
	 * these intents in place.
	 */
	private HashMap<String, Intent> tagToIntent = new HashMap<String, Intent>();
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger.debug("onCreate()");
		try
		{
			createActivity(savedInstanceState);
		} 
		catch (Exception e)
		{
			handleError(e);
		}
	}
	
	protected abstract void createActivity(Bundle savedInstanceState);
	
	protected abstract void resumeActivity();
	protected abstract void restartActivity();
	
	/**
	 * If resuming runs out of memory, the user sees the error toast and the tab tagged exhibitors
	 * is selected.
	 */
	@Override
	public final void onResume() 
	{
		super.onResume();

		logger.debug("onResume()");
		try
		{
			resumeActivity();
		}
        catch (OutOfMemoryError oom){
        	logger.debug("outOfMemory on resume");
        	Toast toast = Toast.makeText(this, getResources().getString(R.string.error_outOfMemory), Toast.LENGTH_LONG);
        	toast.show();
        	switchTab("exhibitors");
        }
		catch (Exception e)
		{
			handleError(e);
		}
	}
	
	@Override
	public final void onRestart() 
	{
		super.onRestart();

		logger.debug("onRestart()");
		try
		{
			restartActivity();
		}
		catch (Exception e)
		{
			handleError(e);
		}
	}
	
	/**
	 * tabHost is only assigned here, so subclasses must call this before addTab.
	 */
	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
		
		tabHost = getTabHost();		
	}
	
	/**
	 * Tints the icon itself with the tab_icon colour. The same intent object goes into tagToIntent
	 * and into the spec, so later changes to its extras reach the tab.
	 */
	protected final  TabHost.TabSpec addTab(String tag, String label, Drawable icon, Class<?> classReference)
	{
		icon.setColorFilter(this.getResources().getColor(R.color.tab_icon), PorterDuff.Mode.SRC_ATOP);
		final Intent intent = new Intent().setClass(this, classReference);
		tagToIntent.put(tag, intent);
		TabHost.TabSpec spec = tabHost.newTabSpec(tag).setIndicator(label, icon).setContent(intent);
		this.tabHost.addTab(spec);
		return spec;
	}
	
	public abstract TalvirenActivityGroup getCurrentTabGroup();


	
	public void switchTab(String tag)
	{
		logger.debug("switchTab() " + tag);
		//clean available extras so that activity groups in the tab will not process them.
		Intent i = tagToIntent.get(tag);
		if(i != null){
			// Passing null removes every extra from the stored intent.
			i.replaceExtras((Bundle)null);
		}
		tabHost.setCurrentTabByTag(tag);
	}
	
	/**
	 * An unknown tag still selects the tab, only without extras. Running out of memory while
	 * switching shows a toast and leaves the current tab selected.
	 */
	public void switchTab(String tag, Bundle extras)
	{
		logger.debug("switchTab() " + tag + " " + extras);
		//put extras to tag intent so that activity group can process them
		Intent i = tagToIntent.get(tag);
		if(i != null){
			i.replaceExtras(extras);
		}
		try{
			tabHost.setCurrentTabByTag(tag);
		}
        catch (OutOfMemoryError oom){
        	logger.debug("outOfMemory");
        	Toast toast = Toast.makeText(this, getResources().getString(R.string.error_outOfMemory), Toast.LENGTH_LONG);
        	toast.show();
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
}
