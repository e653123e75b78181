/*
 * Downloads the result of a processed request on its own thread, then records its path and URL in
 * AppConfig, decodes it, and center-crops it to a square of the configured crop size before saving
 * that crop. The uploader then gets either a result broadcast or a FileNotFoundException
 * broadcast. It uses the Tab variants when uploader.useLocalUri is set or uploader.effect is
 * non-null. AppConfig's undecodable flag is shared state: it is reset at the start of the run and
 * read after decoding.
 */
package to.pho.visagelab.services;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.psoft.photobeautifier.R;

import java.io.File;
import java.io.FileNotFoundException;

import to.pho.visagelab.api.ProcessResult;
import to.pho.visagelab.api.VisageClient;
import to.pho.visagelab.bitmaps.AppConfig;
import to.pho.visagelab.bitmaps.ImageUtils;

class CropTask extends Thread {
	final VisageUploader uploader;
	ProcessResult request = null;
	
	public CropTask(VisageUploader ref, ProcessResult req) {
		super();
        uploader = ref;
        request = req;
	}
	
	@Override
	public void run() {
        // Reset first so an undecodable flag left by an earlier run cannot suppress this result.
        AppConfig.setResultUndecodable(false);
        File cropped = null;
        // A failed download leaves cropped null, and the check at the end reports that as
        // FileNotFoundException.
        try {
            cropped = VisageClient.downloadResult(request);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (cropped != null) {
            // These three values are stored before decoding, so they stay set even when the file
            // then fails to decode.
            AppConfig.setCurrentResultPath(cropped.getPath());
            AppConfig.setPendingResultPath(cropped.getPath());
            AppConfig.setPendingResultUrl(request.resultUri.toString());

            Bitmap cropImg = ImageUtils.decodeFileTo500(cropped.getPath());

            if (cropImg != null) {
                AppConfig.setResultDownloaded(true);
                // crop_size is used for both width and height, so the crop is always square.
                cropImg = ImageUtils.scaleAndCropCenter(
                        new Matrix(),
                        cropImg,
                        uploader.getResources().getInteger(R.integer.crop_size),
                        uploader.getResources().getInteger(R.integer.crop_size), false);
                //crop encoded effect
                if (!AppConfig.isResultUndecodable()) {
                    ImageUtils.saveProcessedImage(uploader, cropImg, "cropEffect", -9);
                }
            } else {
                // An undecodable file turns the undecodable flag on. The check below then sends no
                // result but a FileNotFoundException, as for a failed download.
                AppConfig.setResultDownloaded(false);
                AppConfig.setResultUndecodable(true);
            }

            if (!AppConfig.isResultUndecodable()) {
				// Tab broadcasts are chosen when a local URI is in use or an effect is set;
				// otherwise the plain variant is used.
				if (uploader.useLocalUri || uploader.effect != null) {
					uploader.broadcastResultTab(request.resultUri, cropped);
				} else {
					uploader.broadcastResult(request.resultUri, cropped);
				}
            } else {
                // Clearing cropped routes this run into the exception broadcast below.
                cropped = null;
            }
        }
        if (cropped == null) {
            FileNotFoundException fnfe = new FileNotFoundException();
			if (uploader.useLocalUri || uploader.effect != null) {
				uploader.broadcastExceptionTab(fnfe);
			} else {
				uploader.broadcastException(fnfe);
			}
		}
		// No Runnable was given to the constructor, so Thread.run does nothing here.
		super.run();
	}
}
