/*
 * Fills a list preference with the device's music tracks from external MediaStore storage. The
 * constructor reads every row before calling setEntries and setEntryValues, so each title and file
 * URI keep the same index. An empty or failed query leaves both lists empty or partly filled.
 */
package com.pelvivia;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.ListPreference;
import android.provider.MediaStore;
import android.util.AttributeSet;

import java.io.File;
import java.util.ArrayList;

public class AllMediaContentPreference extends ListPreference {
	/**
	 * File URIs built from each row's path, parallel by index to entris.
	 */
	private ArrayList<String> entrisValue = new ArrayList<String>();
	private ArrayList<String> entris = new ArrayList<String>();
	
	public AllMediaContentPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		getAllAudioFiles();
		setEntries(entris.toArray(new CharSequence[entris.size()]));
		setEntryValues(entrisValue.toArray(new CharSequence[entrisValue.size()]));
	}
	
	private void getAllAudioFiles() {
		// Only rows flagged as music are read, sorted by title with the locale's collation.
		String    selection     = MediaStore.Audio.Media.IS_MUSIC + " != 0";
		String [] projection    = {MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA};
	    Cursor    cursor        = null;
		try {
	    	cursor = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
	   			 projection, 
	   			 selection, 
	   			 null, 
	   			 MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ASC");
	    	if (cursor != null) {
	         	// On an empty cursor moveToFirst leaves it after the last row, so the loop body
	         	// never runs.
	         	cursor.moveToFirst();
	         	// Collect display names and file URIs
	         	while ( !cursor.isAfterLast() ) {
	         		String title = cursor.getString(0);
	         		String path = cursor.getString(1);
	         		entrisValue.add(Uri.fromFile(new File(path)).toString());
					entris.add(title);	         		
	         		
	         		cursor.moveToNext();
	         	}
	        }
		 }
	     catch(Exception ex) {
	    	 // keep whatever entries were read so far
	     } finally {
	         if (cursor != null) {
	        	 cursor.close();
	         }
	     }		
	}
}
