package se.talviren.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Button;

import org.slf4j.Logger;

import roboguice.activity.RoboFragmentActivity;

import se.talviren.fair83.R;
import se.valronix.guice.InjectLogger;

/**
 * Base for every screen. Subclasses build their views in createActivity; resumeActivity and
 * pauseActivity are optional hooks. Exceptions thrown by the hooks are logged, not rethrown.
 */
public abstract class TalvirenActivity extends RoboFragmentActivity
{
	@InjectLogger Logger logger;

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
	
	protected void resumeActivity()
	{
	}
	
	protected void pauseActivity()
	{
	}
	
	@Override
	public final void onResume() 
	{
		super.onResume();

		logger.debug("onResume()");
		try
		{
			resumeActivity();
		}
		catch (Exception e)
		{
			handleError(e);
		}
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();

		logger.debug("onPause()");
		try
		{
			pauseActivity();
		}
		catch (Exception e)
		{
			handleError(e);
		}
	}
	
	/**
	 * Result of a screen started for result by this one, handed on by its activity group.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
	
	private final void handleError(Exception e)
	{
		logger.debug(e.getMessage(), e);
	}
	
	protected final String getResourceString(int id)
	{
		return getResources().getString(id);
	}
	
	protected final Drawable getResourceDrawable(int id)
	{
		return getResources().getDrawable(id);
	}
	
	protected final int getFairId()
	{
		return getResources().getInteger(R.integer.fairid);
	}
	
	/**
	 * Starts a screen on its own, outside any activity group.
	 */
	public final void switchActivity(Class<? extends Activity> classReference)
	{
		logger.debug("switchActivity() " + classReference);
		final Intent intent = new Intent(this, classReference);
		startActivity(intent);
	}
	
	/**
	 * A stand button: the text with the icon on its left.
	 */
	protected final Button createPositionButton(String text, Drawable icon)
	{
		Button button = (Button) getLayoutInflater().inflate(R.layout.positionbutton, null);
		button.setText(text);
		button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		return button;
	}
}
