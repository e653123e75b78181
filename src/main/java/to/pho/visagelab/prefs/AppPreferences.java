/*
 * Persists rate-prompt counters, face data, photo URLs and result paths in a private
 * SharedPreferences file named after the class's simple name. One editor, made in the constructor,
 * is reused by every setter. Each setter commits synchronously right after its put, so the value
 * is on disk when the setter returns. String getters return an empty string when nothing is
 * stored, and int getters return 0.
 */
package to.pho.visagelab.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AppPreferences {



	private static final String TAG = AppPreferences.class.getSimpleName();

	/**
	 * Shared by all setters; because every put is committed right away, no uncommitted change
	 * carries over between calls.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences prefs;

	
	
	public AppPreferences(Context context) {
		prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		editor = prefs.edit();

	}

    /**
     * Counter under the key count, 0 until setRatePromptCount stores a value; this class does no
     * incrementing itself.
     */
    public int getRatePromptCount() {
    	return prefs.getInt("count", 0);
    }
    
    public void setRatePromptCount(int count) {
		editor.putInt("count", count);
		editor.commit();
	}
    
    public void setFacePoints(String facePoints){

    	editor.putString("face_points", facePoints);
		editor.commit();
    }
    
    public String getFacePoints(){
    	
    	return prefs.getString("face_points", "");
    }


	/**
	 * Stores the threshold capped at 100: any value of 100 or more ends up as 100, e.g. 130 is committed
	 * first as 130 and then as 100. Values below 100, negatives included, are kept as given.
	 */
	public void setRatePromptThreshold(int threshold){

		editor.putInt("prdf", threshold);

		editor.commit();

		if(threshold >= 100) {
			editor.putInt("prdf", 100);

			editor.commit();
		}

	}


    
    public void setLastUsed(String lastUsed){

    	editor.putString("last_used", lastUsed);
		editor.commit();
    }
    
    public String getLastUsed(){
    	
    	return prefs.getString("last_used", "");
    }
    
    
    public void setPlainResultPath(String plainResultPath){
    	
    	editor.putString("file_uploader", plainResultPath);
    	editor.commit();
    }
    
    public String getPlainResultPath(){
    	
    	return prefs.getString("file_uploader", "");
    }
    
    public void setResultPath(String resultPath){
    	
    	editor.putString("path_effect", resultPath);
    	editor.commit();
    	
    	// Logs the new path on each write; a null path is logged as the text null through string
    	// concatenation.
    	Log.i("pref_effect", "rewrite " + resultPath);
    	
    }
    
    public String getResultPath(){
    	
    	return prefs.getString("path_effect", "");
    }
    
    
    public void setExitResultPath(String exitResultPath){
    	
    	editor.putString("path_effect_templates", exitResultPath);
    	editor.commit();
    }
    
    public String getPreviousResultPath(){
    	
    	return prefs.getString("path_t", "");
    }
    
    public void setPreviousResultPath(String previousResultPath){
    	
    	editor.putString("path_t", previousResultPath);
    	editor.commit();
    }
    
    /**
     * Reads the value capped by setRatePromptThreshold, so any stored value of 100 or more reads
     * back as 100; it returns 0 when never set.
     */
    public int getRatePromptThreshold(){
    	
    	return prefs.getInt("prdf", 0);
    }

    public void setUploadFinished(String finish){
    	
    	editor.putString("service_finish", finish);
    	editor.commit();
    	
    	Log.i("service_finish", finish);
    }
    
    public String getUploadFinished(){
    	
    	return prefs.getString("service_finish", "");
    }


	public void setSourcePhotoUrl(String sourcePhotoUrl){
	    	
	    	editor.putString("url_name", sourcePhotoUrl);
	    	editor.commit();
	    }
	    
	    public String getSourcePhotoUrl(){
	    	
	    	return prefs.getString("url_name", "");
	    }


    /**
     * Coordinates are kept as strings under the one-letter keys x and y, separate from the
     * face_points entry.
     */
    public void setFaceCenterX(String x){

		editor.putString("x", x);
		editor.commit();
    }



    public void setFaceCenterY(String y){

		editor.putString("y", y);
		editor.commit();
    }


}
