/*
 * Builds the About screen from a preference XML and fills the version entry with the installed
 * package's versionName. The rate and feedback entries stay only when some activity on the device
 * resolves their custom intent actions. isRateAvailable and isFeedbackAvailable make that decision
 * once, in onCreate. openRatePage and openFeedbackPage send the matching actions with this app's
 * package name. onResume and onPause bracket page tracking through StatsReporter with the same
 * page name and number, so the two calls must stay paired.
 */
package com.melrolia.note;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.melrolia.note.analysis.StatsReporter;
import com.melrolia.note.util.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends PreferenceActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);   	
    	
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.fih_note_about_txt));

		// Create list view
		addPreferencesFromResource(R.xml.about_preference);
		
		// Each lookup is null-checked because the preference XML may not define that key; a
		// missing entry is simply skipped.
		Preference version = findPreference(getString(R.string.fih_note_about_version_key));
		if(null != version ) {			
			try {
				// Flag 0 asks for basic package info only; a NameNotFoundException leaves the
				// summary as the XML defined it.
				version.setSummary(this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();				
			}
		}
		
		Preference rating = findPreference(getString(R.string.fih_note_about_rate_key));
		if(null != rating ) {
			
			// Removing the entry when no activity handles the action keeps a tap from starting an
			// intent that nothing can receive.
			if(!isRateAvailable()) {
				getPreferenceScreen().removePreference(rating);
			} else {
				rating.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					
					@Override
					public boolean onPreferenceClick(Preference preference) {
						openRatePage();
						// Returning false reports the click as not handled, so the preference's
						// default click processing still runs after the page opens.
						return false;
					}					
				});
			}
			
		}
	
		Preference feedback = findPreference(getString(R.string.fih_note_about_feedback_key));
		if(null != feedback ) {
			if(!isFeedbackAvailable()) {
				getPreferenceScreen().removePreference(feedback);
			} else {
				feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					
					@Override
					public boolean onPreferenceClick(Preference preference) {
						openFeedbackPage();
						return false;
					}					
				});
			}	
			
		}

    }   
    
    @Override
    public void onResume() {
    	super.onResume();
		
        // Index 0 of PAGE_NAMES is the name used for this screen; onPause ends tracking with the
        // same index and number.
        StatsReporter.trackPageStart(this, AppConstants.PAGE_NAMES[0]);
        StatsReporter.onDataResume(this, 435);
    }   

    @Override
    protected void onPause() {
    	super.onPause();

        StatsReporter.trackPageEnd(this, AppConstants.PAGE_NAMES[0]);

        StatsReporter.onDataPause(this, 435);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up behaves like Back, returning to whatever screen launched this one rather than to
			// a fixed parent.
			super.onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


    private void openRatePage() {
		Intent intent = new Intent("com.melrolia.customerfeedback.appComment");
		// NEW_TASK lets the receiving activity run in its own task instead of this one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// The receiver is told which app is being rated through the PKG_NAME extra.
		intent.putExtra("PKG_NAME", getPackageName());
		startActivity(intent);
    }
    
    private void openFeedbackPage() {
		Intent intent = new Intent("com.melrolia.customerfeedback.appFeedback");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		Bundle bundle = new Bundle();
		// Unlike the rate intent, feedback passes its values inside a Bundle stored under
		// FeedbackSet; CATEGORY_ARRAY holds the resource id of this app's issueTypes array, not
		// the array contents.
		bundle.putString("PKG_NAME" , getPackageName());
		bundle.putInt("CATEGORY_ARRAY" , R.array.issueTypes);
		intent.putExtra("FeedbackSet" , bundle);
		startActivity(intent);
	}
    
    /**
     * Returns whether an activity can handle the app comment action.
     */
    public boolean isRateAvailable() {
        PackageManager pm = getPackageManager();
        List<ResolveInfo> matches = new ArrayList<ResolveInfo>();
        Intent intent = new Intent("com.melrolia.customerfeedback.appComment");
        // With flags 0, queryIntentActivities lists the activities matching the action; the list
        // created above is replaced by this result, which the next line null-checks.
        matches = pm.queryIntentActivities(intent, 0);
        return matches != null && matches.size() > 0;
    }

    /**
     * Returns whether an activity can handle the app feedback action.
     */
    public boolean isFeedbackAvailable() {
        PackageManager pm = getPackageManager();
        List<ResolveInfo> matches = new ArrayList<ResolveInfo>();
        Intent intent = new Intent("com.melrolia.customerfeedback.appFeedback");
        matches = pm.queryIntentActivities(intent, 0);
        return matches != null && matches.size() > 0;
    }   

}
