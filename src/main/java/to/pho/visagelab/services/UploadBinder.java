/*
 * Binder that holds the VisageUploader passed in, which same-package code reads from its uploader
 * field.
 */
package to.pho.visagelab.services;

import android.os.Binder;

public class UploadBinder extends Binder {

    final VisageUploader uploader;

    public UploadBinder(VisageUploader visageUploader) {
        uploader = visageUploader;
    }
}
