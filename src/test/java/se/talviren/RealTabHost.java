package se.talviren;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric replaces TabHost, TabActivity and ActivityGroup with fakes that build no tab views
 * and start no tab content. These empty shadows (named in robolectric.properties) let the real
 * framework code run, so the tab host starts each tab's activity group through its
 * LocalActivityManager as on a device, and a screen in a group hands its finish to the group.
 */
public class RealTabHost {

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends Finish {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends Finish {
	}

	/** Embedded activities are never SDK sandbox activities; the real check needs a package service Robolectric lacks. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class Sandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/**
	 * Robolectric's getParent answers null and its finish only marks the activity; on a device an
	 * embedded activity has its group as parent and is finished through it.
	 */
	@Implements(Activity.class)
	public static class Finish extends ShadowActivity {
		@RealObject
		private Activity activity;

		@Implementation
		protected Activity getParent() {
			return ReflectionHelpers.getField(activity, "mParent");
		}

		@Implementation
		protected void finish() {
			if (activity.getParent() != null) {
				activity.getParent().finishFromChild(activity);
			} else {
				super.finish();
			}
		}
	}
}
