/*
 * Declares the one back-press callback that implementing classes must provide.
 */
package se.talviren.ui.exhibitors;

public interface IRootTabActivity {
	void onBackPressed();
}
