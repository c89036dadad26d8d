/*
 * An activity whose createActivity is empty, so it neither sets a content view nor reads its
 * intent.
 */
package se.talviren.ui.exhibitors;

import android.os.Bundle;

import org.slf4j.Logger;

import se.talviren.ui.TalvirenActivity;
import se.valronix.guice.InjectLogger;

public class ExhibitorOverviewActivity extends TalvirenActivity
{
	@InjectLogger Logger                logger;

	@Override protected void createActivity(Bundle savedInstanceState) 
	{
	}
}
