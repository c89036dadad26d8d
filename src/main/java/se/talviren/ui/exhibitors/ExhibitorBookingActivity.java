/*
 * Shows the fair's meeting-booking web page for one exhibitor inside a WebView, with a progress
 * bar that follows page loading. createActivity inflates the layout, reads the exhibitor id from
 * the launching intent, and wires the Chrome and view clients. Only then does it load the fair's
 * invite URL with that id substituted in. Load errors appear as short toasts.
 */
package se.talviren.ui.exhibitors;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.inject.Inject;

import org.slf4j.Logger;

import roboguice.inject.InjectView;

import se.talviren.data.DataManager;
import se.talviren.fair83.R;
import se.talviren.ui.TalvirenActivity;
import se.valronix.guice.InjectLogger;

@SuppressLint("SetJavaScriptEnabled")
public class ExhibitorBookingActivity extends TalvirenActivity {

	
	@InjectView(R.id.wv_booking)     private WebView     webBooking;
	@InjectView(R.id.progressBar)    private ProgressBar progBar;
	@InjectLogger Logger                                 logger;

	@Inject private DataManager dataManager;

	@Override
	protected void createActivity(Bundle savedInstanceState)
	{
		// Held in a final local so the anonymous WebViewClient below can use it as the Toast
		// context.
		final Activity activity;
		
		// Inflate view and inject fields
		View viewToLoad = LayoutInflater.from(this.getParent()).inflate(R.layout.webview, null);
		// The view is inflated through the parent activity's inflater, and the injected WebView
		// and ProgressBar can only be used once the content view is set.
		setContentView(viewToLoad);

		activity = this;
		// Bundle.getInt returns 0 when the key is absent, so a missing EXHIBITOR_ID loads the page
		// for id 0.
		int exhibitorId = getIntent().getExtras().getInt("EXHIBITOR_ID");


		webBooking.setWebViewClient(new MyWebViewClient());
		WebSettings webSettings = webBooking.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webBooking.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) 
			{
				super.onProgressChanged(view, progress);
				progBar.setProgress(progress);

				// Progress runs from 0 to 100. The bar stays visible while loading and is removed
				// from the layout once the page reports 100.
				if(progress == 100) {
					progBar.setVisibility(View.GONE);
				} else {
					progBar.setVisibility(View.VISIBLE);
				}
			}

		});
		webBooking.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
			{
				Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
			}	
		});
		webBooking.requestFocus(View.FOCUS_DOWN);
		if(dataManager.getFair().getInvitePeopleUrl() != null) {
			// Every "[exhibitId]" placeholder is replaced, so id 42 turns "...[exhibitId]..." into
			// "...42...". With no URL set, the WebView stays blank.
			webBooking.loadUrl(dataManager.getFair().getInvitePeopleUrl().replace("[exhibitId]", Integer.toString(exhibitorId)));
		}
	}
	
	private class MyWebViewClient extends WebViewClient {

	    @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) 
	    {
	        // Loading the URL in the same view and returning true keeps link navigation inside
	        // this WebView instead of handing it to another app.
	        view.loadUrl(url);
	        return true;
	    }

	}


}
