/*
 * Handles taking or picking a photo for the app. takePhoto and choosePhoto check the camera or
 * storage permission, then either open the camera or gallery or ask for the permission. The host
 * activity must forward its permission results to PermissionsResult and its activity results to
 * onResult. onResult decodes the image through imageUtils, saves it under photoName and shows it
 * in an ImageView. photoFile and photoName set where a capture goes, and imgUri holds the capture
 * URI between openCamera and onResult.
 */
package com.velrevio.autoexpense.utils.fileutil;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

///////////////Take photo............................
public class CameraUtils {
    /**
     * Request codes go to startActivityForResult and permission codes go to requestPermissions,
     * and they come back through separate callbacks, so REQUEST_CAMERA and CAMERA_PERMISSION can
     * share the value 1 without clashing.
     */
    private final int REQUEST_CAMERA = 1;
    private final int REQUEST_PICKIMAGE = 2;
    private final int CAMERA_PERMISSION = 1;
    private final int EXTERNAL_PERMISSION = 2;
    /**
     * Set by openCamera to the URI the camera writes to; the host reads it through getImgUri and
     * passes it back to onResult for the capture case.
     */
    private Uri imgUri;///////////////////////photo uri
    /**
     * Directory for captured photos; openCamera creates it when it is missing.
     */
    File photoFile;
    String photoName;
    Activity mActivity;
    ImageUtils imageUtils = ImageUtils.getInstance();

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public String getPhotoName() {
        // Returns the text before the first ".p", so "receipt01.png" gives "receipt01"; a name
        // without ".p" comes back whole, and a null photoName throws.
        return photoName.split("\\.p")[0];
    }

    public CameraUtils(final Activity mACtivity, final File photoFile,final String photoName) {
        this.photoName = photoName;
        this.photoFile = photoFile;
        this.mActivity = mACtivity;
    }

    public void takePhoto() {
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA)
               == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            // The answer to this request reaches the activity's onRequestPermissionsResult, which
            // must pass it to PermissionsResult so the camera opens once the permission is
            // granted.
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION);
        }
    }

    public void choosePhoto() {
        if (ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            openGallery();
        } else {
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    EXTERNAL_PERMISSION);
        }
    }

    public Uri getImgUri() {
        return imgUri;
    }

    //打开相机
    private void openCamera() {

        if (!photoFile.exists()) {
            try {
                // mkdir creates only the last level, so the parent of photoFile must already
                // exist.
                photoFile.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (photoName != null) {
            // Removes any earlier image stored under this name before the camera writes a new one.
            imageUtils.deleteBitmap(photoName);
        }
        File file = new File(photoFile, photoName);
        imgUri = Uri.fromFile(file);
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imgUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName(), file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full-size image to imgUri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        //接收处理的地方。
        mActivity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    //打开相册
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        mActivity.startActivityForResult(intent, REQUEST_PICKIMAGE);
    }

    /**
     * A gallery pick first removes the old image under photoName and passes the source URI to the
     * save, while a capture saves only the bitmap. If the URI cannot be opened, the exception is
     * printed and the ImageView is left unchanged.
     */
    private void setImg(Uri imgUri, int requestCode, ImageView img) {
        try {
            Bitmap b = imageUtils.compressBitmpByStream(mActivity.getContentResolver().openInputStream(imgUri));
            if (requestCode == REQUEST_PICKIMAGE) {
                if (photoName != null) {
                    imageUtils.deleteBitmap(photoName);
                }
                imageUtils.saveImageToFile(mActivity, b, imgUri, photoName);
            } else {
                imageUtils.saveImageToFile(b, photoName);
            }
            img.setImageBitmap(imageUtils.rotateJpg("/data/data/com.velrevio.autoexpense/databases/icons_local" +
                    File.separator + photoName, b));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void PermissionsResult(int requestCode, String[] permissions, int[] grantResults, CameraErrorListerer listerer) {

        boolean cameraAccepted;
        if (requestCode == CAMERA_PERMISSION) {
            // The length check guards grantResults[0], so an empty result counts as a denial and
            // reaches listerer.error(); request codes other than the two permission codes are
            // ignored.
            cameraAccepted = permissions.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (cameraAccepted) {
                openCamera();
            } else {
                listerer.error();
            }
        } else if (requestCode == EXTERNAL_PERMISSION) {
            cameraAccepted = permissions.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (cameraAccepted) {
                openGallery();
            } else {
                listerer.error();
            }
        }
    }

    //拍照或选图成功回调setImg
    public void onResult(int requestCode, int resultCode, Intent data, Uri imgUri, ImageView img) {
        // Cancelled results do nothing; a capture is read from the imgUri argument, and a gallery
        // pick from the URI in data.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                setImg(imgUri, requestCode, img);
            } else if (requestCode == REQUEST_PICKIMAGE) {
                setImg(data.getData(), requestCode, img);
            }
        }
    }

    //删除photo
    public void deletePhoto() {
        if (photoName != null) {
            imageUtils.deleteBitmap(photoName);
        }
    }

    //删除photos
    public void deletePhotos(ArrayList<String> phoneNames) {
        // Null names are skipped; a null list throws.
        for (int i = 0; i < phoneNames.size(); i++) {
            String name =phoneNames.get(i);
            if (name != null) {
                imageUtils.deleteBitmap(name);
            }
        }
    }

    /////////////////////旋转
    public Bitmap getBitMap() {
        // Loads photoName from icons_local through compressBitmp and passes the bitmap, with the
        // same file path, to rotateJpg; a photo must already be stored under that name.
        return imageUtils.rotateJpg("/data/data/com.velrevio.autoexpense/databases/icons_local" +
                File.separator + photoName, imageUtils.compressBitmp(mActivity, "/data/data/com.velrevio.autoexpense/databases/icons_local", photoName));
    }


    /**
     * Called by PermissionsResult when the camera or storage permission is refused.
     */
    public interface CameraErrorListerer {
        void error();
    }
}
