package se.talviren.search;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.talviren.AppDriver;
import se.talviren.fair83.R;
import se.talviren.ui.TalvirenActivityGroup;
import se.talviren.ui.tabhost.MainTabActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchExploreTest {
	static void settle() { for (int i = 0; i < 15; i++) { AppDriver.idle(); try { Thread.sleep(40);} catch (Exception e) {} } }
	static ListView list(Activity s) { return find(s.getWindow().getDecorView()); }
	static ListView find(View v) {
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) { ListView l = find(((android.view.ViewGroup) v).getChildAt(i)); if (l != null) return l; }
		return null;
	}
	static void back(MainTabActivity main) {
		Activity s = AppDriver.screen(main);
		s.onBackPressed();
		if (s.isFinishing()) ((TalvirenActivityGroup) main.getLocalActivityManager().getCurrentActivity()).finishFromChild(s);
		settle();
	}
	static void show(String tag, MainTabActivity main) {
		Activity s = AppDriver.screen(main);
		EditText box = s.findViewById(R.id.search);
		TextView title = s.findViewById(R.id.titlebartext);
		ListView l = list(s);
		System.out.println(tag + ": " + s.getClass().getSimpleName() + " title=" + (title == null ? null : title.getText()) + " box=" + (box == null ? null : box.getVisibility() + "/" + box.getText()) + " adapter=" + (l == null || l.getAdapter() == null ? null : l.getAdapter().getClass().getSimpleName()) + " :: " + (l == null ? "" : AppDriver.texts(l)).replace('\n', ' '));
	}
	static void type(MainTabActivity main, String t) {
		((EditText) AppDriver.screen(main).findViewById(R.id.search)).setText(t);
		settle();
	}
	static int pos(MainTabActivity main, Class<?> c, int nth) {
		ListView l = list(AppDriver.screen(main));
		for (int i = 0; i < l.getAdapter().getCount(); i++) if (c.isInstance(l.getAdapter().getItem(i)) && nth-- == 0) return i;
		return -1;
	}
	static void tap(MainTabActivity main, Class<?> c, int nth) {
		AppDriver.tapRow(list(AppDriver.screen(main)), pos(main, c, nth));
		settle();
	}

	@Test
	public void explore() {
		MainTabActivity main = AppDriver.start();
		show("start", main);
		type(main, "e");
		show("e", main);
		tap(main, se.talviren.ui.search.ShowMoreItem.class, 0);
		show("more", main);
		tap(main, se.talviren.model.Exhibitor.class, 5);
		show("fromMore", main);
		back(main);
		show("backToMore", main);
		back(main);
		show("backToSearch", main);
		tap(main, se.talviren.model.ExhibitorCategory.class, 0);
		show("cat0", main);
		back(main);
		show("back", main);
		type(main, "food");
		show("food", main);
		tap(main, se.talviren.model.ExhibitorCategory.class, 0);
		show("catFood", main);
		back(main);
		show("catFoodBack1", main);
		back(main);
		show("catFoodBack2", main);
		type(main, "se");
		show("se", main);
		tap(main, se.talviren.model.FairActivityCategory.class, 0);
		show("actcat", main);
		back(main);
		show("back", main);
		tap(main, se.talviren.model.FairActivity.class, 0);
		show("act", main);
		back(main);
		show("back", main);
		back(main);
		show("cleared", main);
		AppDriver.tapRow(list(AppDriver.screen(main)), 1); settle();
		show("all", main);
		type(main, "wine");
		show("all-wine", main);
		back(main);
		show("all-cleared", main);
		back(main);
		AppDriver.tapRow(list(AppDriver.screen(main)), 0); settle();
		show("cats", main);
		type(main, "wine");
		show("cats-wine", main);
		back(main);
		show("cats-cleared", main);
		AppDriver.openTab(main, MainTabActivity.TAG_ACTIVITIES); settle();
		show("actcats", main);
		type(main, "wine");
		show("actcats-wine", main);
		back(main);
		show("actcats-cleared", main);
		AppDriver.tapRow(list(AppDriver.screen(main)), 0); settle();
		show("dates", main);
		type(main, "wine");
		show("dates-wine", main);
		back(main);
		show("dates-cleared", main);
		AppDriver.tapRow(list(AppDriver.screen(main)), 0); settle();
		show("acts", main);
		type(main, "wine");
		show("acts-wine", main);
		back(main);
		show("acts-cleared", main);
	}
}
