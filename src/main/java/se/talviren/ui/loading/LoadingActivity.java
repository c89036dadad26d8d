/*
 * Runs the startup loading screen: it downloads the fair data if nothing is stored locally, then
 * images, then opens the main tabs. The update runs on a worker thread, and its callbacks hop back
 * to the UI thread before they touch views. When the data stage ends, successfully or not, image
 * loading starts with this activity as the batch listener, and batch completion calls
 * showNextActivity. Progress is counted through the IProgressManager methods and shown as a
 * percentage on the bar.
 */
package se.talviren.ui.loading;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.inject.Inject;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;

import roboguice.inject.InjectView;

import se.talviren.IProgressManager;
import se.talviren.data.IDataManager;
import se.talviren.data.IProgressListener;
import se.talviren.data.IUpdateListener;
import se.talviren.data.ImageManager;
import se.talviren.fair83.R;
import se.talviren.ui.TalvirenActivity;
import se.talviren.ui.tabhost.MainTabActivity;
import se.valronix.guice.InjectLogger;
import se.valronix.image.AsyncImageLoader;

public class LoadingActivity extends TalvirenActivity implements
		IUpdateListener, IProgressListener, AsyncImageLoader.IImageBatchLoaderListener,
		IProgressManager {

	@InjectLogger
	Logger logger;

	@InjectView(R.id.loadingview)
	private ImageView loadingView;

	/**
	 * Static, so it outlives single activity instances in a process, and the default last-visit
	 * date is written at most once per process.
	 */
	private static boolean HAS_BEEN_LOGGED_IN = false;

	@Inject
	protected ImageManager imageManager;
	@Inject
	protected IDataManager dataManager;

	@InjectView(R.id.progressBar)
	private ProgressBar mProgress;
	/**
	 * Last computed percentage, 0 to 100, written by updateStatus and read on the UI thread when
	 * the bar is set.
	 */
	private int progressStatus = 0;

	@InjectView(R.id.progressContainer)
	private ViewGroup progressContainer;

	@InjectView(R.id.progressText)
	private TextView progressText;
	/**
	 * Scaled step total from setNumberOfUpdates; mProgressCounter counts up toward it and is
	 * capped at it in increaseProgress.
	 */
	private int mTotalNumberOfUpdates;
	private int mProgressCounter;


	protected void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.loading);
		// The bar works in percent; both updateStatus and onImageBatchProgress scale their
		// fractions to 0..100.
		mProgress.setMax(100);

		Bitmap b = imageManager.getLoadingImage();
		if (b != null)
			loadingView.setImageBitmap(b);

		// set in todays date as the date when last visited, unless a visit is stored: that one is
		// compared in showNextActivity before it is replaced

		if (!HAS_BEEN_LOGGED_IN) {
			// Fills a default only when nothing is stored, so a saved visit survives for
			// showNextActivity to compare against.
			if (dataManager.getTimeOfLastVisit() == null)
				dataManager.setTimeOfLastVisit(new Date(System.currentTimeMillis()));
			HAS_BEEN_LOGGED_IN = true;
		}

	}

	protected void resumeActivity() {
		// Without local data the download runs first, and the callbacks below end in
		// showNextActivity; with local data the next screen follows at once.
		if (!dataManager.hasLoadedLocalData()) {
			startUpdate();

			// set todays date as the date when last visited
			dataManager.setTimeOfLastVisit(new Date(System.currentTimeMillis()));
		} else {
			showNextActivity();
		}
	}

	private void startUpdate() {

		Thread updateThread = new Thread(new Runnable() {
			@Override
			public void run() {
				mProgress.setVisibility(ProgressBar.VISIBLE);
				// The same activity acts as update listener, progress listener and progress
				// manager for this one call.
				dataManager.updateData(getFairId(), LoadingActivity.this,
						LoadingActivity.this, true, LoadingActivity.this);

			}
		});

		updateThread.start();

	}

	@Override
	public void onUpdateComplete() {
		runOnUiThread(new Thread() {
			public void run() {
				updateCompleted();
			}
		});
	}

	@Override
	public void onUpdateError(final Throwable t) {
		runOnUiThread(new Thread() {
			public void run() {
				LoadingActivity.this.logger.debug("onError()", t);
				progressContainer.setVisibility(View.GONE);
				updateCompleted();
			}
		});
	}

	private final void updateCompleted() {
		logger.debug("onUpdateComplete()");
		progressText
				.setText(getResourceString(R.string.progress_updatingimages));
		// Image loading reports back through the batch callbacks below, which finish the flow.
		imageManager.updateImages(this);
	}

	private final void showNextActivity() {
		progressContainer.setVisibility(View.GONE);

		boolean delayNextActivity = false;
		Date current = new Date(System.currentTimeMillis());

		Calendar c = Calendar.getInstance();
		try {

			if (dataManager.getTimeOfLastVisit() != null) {

				c.setTime(dataManager.getTimeOfLastVisit());

				// A visit counts as old when now is later than one day after it: a last visit at
				// 10:00 Monday gives a cutoff of 10:00 Tuesday, so 11:00 Tuesday delays and 09:00
				// Tuesday does not.
				c.add(Calendar.DATE, 1);

				Date latestvisited = c.getTime();
				delayNextActivity = current.after(latestvisited);

				if (delayNextActivity) {
					// Generate delay
					final Timer t = new Timer();

					t.schedule(new TimerTask() {

						@Override
						public void run() {
							switchActivity(MainTabActivity.class);
							finish();
							// Ends the timer's thread once its only task has run.
							t.cancel();
						}
					}, 3000);

				} else {
					switchActivity(MainTabActivity.class);
					finish();
				}

				// Stored after the comparison, so the next launch measures from this one.
				dataManager.setTimeOfLastVisit(new Date(System
						.currentTimeMillis()));
			} else {
				switchActivity(MainTabActivity.class);
				finish();
			}
		} catch (Exception e) {
			switchActivity(MainTabActivity.class);
			finish();
		}

	}

	@Override
	public void onProgress(final int stringId) {
		runOnUiThread(new Thread() {
			public void run() {

				updateProgress(getResources().getString(stringId));
			}
		});

	}

	@Override
	public void onProgress(final String string) {
		runOnUiThread(new Thread() {
			public void run() {
				updateProgress(string);

			}
		});

	}

	private int getProgressStatus() {
		return progressStatus;
	}

	private void updateStatus() {
		int newProgress = 0;
		if (getNumberOfUpdates() != 0) {
			// Counter over total as a percentage: 3 of 8 gives 300 / 8 = 37.5, truncated to 37; a
			// total of zero leaves 0.
			newProgress = (int) (((double) (getProgress() * 100) / getNumberOfUpdates()));
		}
		setProgressStatus(newProgress);
		runOnUiThread(new Thread() {
			public void run() {
				mProgress.setProgress(getProgressStatus());
			}
		});
	}

	private void setProgressStatus(int progressStatus) {
		this.progressStatus = progressStatus;
	}

	private void updateProgress(String text) {

		if (progressText != null)
			progressText.setText(text);

	}

	@Override
	public void onImageBatchProgress(final double progress) {
		runOnUiThread(new Thread() {
			public void run() {
				// Update steps fill the bar up to counter/total, and the image batch fills the
				// rest by its fraction: a counter of 4 of 8 gives 0.5, and batch progress 0.5 adds
				// half of the remaining 0.5, so the bar shows 75.
				double base = (double) getProgress()
						/ (double) getNumberOfUpdates();
				double rest = 1.0 - base;
				base += rest * progress;
				mProgress.setProgress((int) (base * 100));
			};
		});

	}

	@Override
	public void onImageBatchComplete() {
		runOnUiThread(new Thread() {
			public void run() {
				showNextActivity();
				progressContainer.setVisibility(View.GONE);
				setProgress(0);
			}
		});

	}

	@Override
	public void onImageBatchError(Throwable t) {
	}



	@Override
	public int getNumberOfUpdates() {
		return mTotalNumberOfUpdates;
	}

	@Override
	public int getProgress() {
		return mProgressCounter;
	}

	@Override
	public void setNumberOfUpdates(final int totalNumberOfUpdates) {
		// The progress area becomes visible only when more than one update is announced.
		if (totalNumberOfUpdates > 1) {
			runOnUiThread(new Thread() {
				public void run() {
					progressContainer.setVisibility(View.VISIBLE);
				}
			});
		}

		// Scales the count: 3 updates give (3 + 1) * 2 = 8 steps, and 0 gives 2.
		mTotalNumberOfUpdates = (totalNumberOfUpdates + 1) * 2;
	}

	@Override
	public void increaseProgress() {
		// Calls past the total are ignored, so the bar never goes beyond 100.
		if (mProgressCounter < mTotalNumberOfUpdates) {
			mProgressCounter++;
			updateStatus();
		}
	}

	@Override
	public void resetProgress() {
		mProgressCounter = 0;
	}

}
