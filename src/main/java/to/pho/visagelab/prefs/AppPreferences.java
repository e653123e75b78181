package to.pho.visagelab.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Thin wrapper over one private SharedPreferences file named after this class. String getters
 * return "" and int getters return 0 when a key was never written.
 */
public class AppPreferences {



	private static final String TAG = AppPreferences.class.getSimpleName();

	/**
	 * One editor is shared by every setter. Each setter calls commit(), so the write is
	 * synchronous and getters see it as soon as the setter returns.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences prefs;

	
	
	public AppPreferences(Context context) {
		prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		editor = prefs.edit();

	}

    public int getCount() {
    	return prefs.getInt("count", 0);
    }
    
    public void setCount(int count) {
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
	 * Stores prdf capped at 100: any value of 100 or more ends up as 100, e.g. 130 is committed
	 * first as 130 and then as 100. Values below 100, negatives included, are kept as given.
	 */
	public void setPrdf(int prdf){

		editor.putInt("prdf", prdf);

		editor.commit();

		if(prdf >= 100) {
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
    
    
    public void setFileUploader(String filePathUpload){
    	
    	editor.putString("file_uploader", filePathUpload);
    	editor.commit();
    }
    
    public String getFileUploader(){
    	
    	return prefs.getString("file_uploader", "");
    }
    
    public void setPathEffect(String filePathEffect){
    	
    	editor.putString("path_effect", filePathEffect);
    	editor.commit();
    	
    	Log.i("pref_effect", "rewrite " + filePathEffect);
    	
    }
    
    public String getPathEffect(){
    	
    	return prefs.getString("path_effect", "");
    }
    
    
    public void setPathEffectTemplates(String filePathEffectTemplates){
    	
    	editor.putString("path_effect_templates", filePathEffectTemplates);
    	editor.commit();
    }
    
    public String getPathT(){
    	
    	return prefs.getString("path_t", "");
    }
    
    public void setPathT(String filePathT){
    	
    	editor.putString("path_t", filePathT);
    	editor.commit();
    }
    
    public int getPrdf(){
    	
    	return prefs.getInt("prdf", 0);
    }

    public void setServiceFinish(String finish){
    	
    	editor.putString("service_finish", finish);
    	editor.commit();
    	
    	Log.i("service_finish", finish);
    }
    
    public String getServiceFinish(){
    	
    	return prefs.getString("service_finish", "");
    }


	public void setUrlName(String urlName){
	    	
	    	editor.putString("url_name", urlName);
	    	editor.commit();
	    }
	    
	    public String getUrlName(){
	    	
	    	return prefs.getString("url_name", "");
	    }


    public void setX(String x){

		editor.putString("x", x);
		editor.commit();
    }



    public void setY(String y){

		editor.putString("y", y);
		editor.commit();
    }


}
