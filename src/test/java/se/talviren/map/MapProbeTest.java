package se.talviren.map;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import roboguice.RoboGuice;
import se.talviren.AppDriver;
import se.talviren.data.IDataManager;
import se.talviren.fair83.R;
import se.talviren.ui.map.MapGenerator;
import se.talviren.ui.map.OverlayImageViewTouch;
import se.talviren.ui.tabhost.MainTabActivity;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class MapProbeTest {
	static void tapAt(OverlayImageViewTouch v, float bx, float by) {
		float[] p = {bx, by};
		v.getImageMatrix().mapPoints(p);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
	static List<String> drawn(View v) {
		final List<String> out = new ArrayList<String>();
		Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(shot) {
			@Override public void drawText(String text, float x, float y, Paint paint) { out.add(text); super.drawText(text, x, y, paint); }
		});
		return out;
	}
	@Test
	public void probe() throws Exception {
		MainTabActivity main = AppDriver.start();
		Activity map = AppDriver.openTab(main, MainTabActivity.TAG_MAP);
		OverlayImageViewTouch v = (OverlayImageViewTouch) map.findViewById(R.id.map);
		System.out.println("P view " + v.getWidth() + "x" + v.getHeight() + " rect " + v.getBitmapRect() + " parent " + map.getParent());
		System.out.println("P drawn0 " + drawn(v));
		tapAt(v, 300, 370);
		System.out.println("P drawn tap A01 " + drawn(v));
		tapAt(v, 1400, 600);
		System.out.println("P drawn empty " + drawn(v));
		try {
			map.findViewById(R.id.btn_categories).performClick();
			AppDriver.idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("P dialog " + d + " " + (d == null ? "" : AppDriver.texts(d.getListView())));
		} catch (Throwable t) { t.printStackTrace(System.out); }
		try {
			map.findViewById(R.id.btn_search).performClick();
			AppDriver.idle();
			Intent i = shadowOf(map).getNextStartedActivity();
			System.out.println("P started map " + i);
			System.out.println("P started group " + shadowOf(map.getParent() != null ? map.getParent() : main).getNextStartedActivity());
			System.out.println("P started app " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} catch (Throwable t) { t.printStackTrace(System.out); }
	}
}
