/*
 * Toggles the device flashlight through one shared instance whose flashStatus holds the last state
 * it set. flash first checks for a flash feature; on API 23 and above it sets torch mode on the
 * first camera id through CameraManager, and below that it opens the legacy Camera once and
 * switches its flash mode between torch and off. release closes the legacy camera, turns a lit
 * torch off, and resets the status, so the next flash call turns the light on.
 */
package com.solvimex.mjlbl.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.widget.Toast;

import com.solvimex.mjlbl.errortracker.GodMode;

/**
 * One shared flashlight toggle. flashStatus records the last state set here; it is not read
 * back from the hardware.
 */
public class CameraUtils {

    private static final String TAG = "CameraUtils";
    private Camera.Parameters p;
    private Camera mCamera;
    private CameraManager mCameraManager;
    private String mCameraId;

    private boolean flashStatus;
    private static CameraUtils mInstance;

    private CameraUtils() { }

    public static CameraUtils getInstance(){
        if(mInstance == null) {
            mInstance = new CameraUtils();
            // The new instance starts with the flash recorded as off, so the first flash call
            // turns it on.
            mInstance.setFlashStatus(false);
        }
        return mInstance;
    }
    /**
     * Opens the camera and caches its parameters only once; flashLightSmallerM relies on both
     * being set, so flash calls this first.
     */
    private void initCamera() {
        if(mCamera == null){
            mCamera = Camera.open();
            p = mCamera.getParameters();
        }
    }
    
    public boolean getFlashStatus(){
        return flashStatus;
    }

    private void setFlashStatus(boolean status){
        flashStatus = status;
    }

    public void flash(Context context){
        if (!hasFlash(context)){
            GodMode.getInstance().sendRealTimeData(context, "No Flash Available");
            Toast.makeText(context, "No Flash Available", Toast.LENGTH_SHORT).show();
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flashLightGreaterM(context);
        }
        else{
            initCamera();
            flashLightSmallerM();
        }
    }

    private boolean hasFlash(Context context){
        return context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);
    }

    public void release(){
            if(mCamera != null)
                mCamera.release();
            // Cleared so the next pre-M flash call reopens the camera through initCamera.
            mCamera = null;
            // On M and above the torch lit through the CameraManager is turned off the same way.
            if(mCameraManager != null && getFlashStatus())
                turnOffTorch();
            // Reset after the torch check above, which needs the old status to know the torch is
            // lit.
            setFlashStatus(false);
    }

    @SuppressWarnings("deprecation")
    private void flashLightSmallerM() {
        // Recorded status decides the direction: on switches to off and stops the preview, off
        // switches to torch and starts the preview, then the status is flipped.
        if(getFlashStatus()) {
            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(p);
            mCamera.stopPreview();
            setFlashStatus(false);
        }
        else {
            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(p);
            mCamera.startPreview();
            setFlashStatus(true);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void turnOffTorch() {
        try {
            mCameraManager.setTorchMode(mCameraId, false);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void flashLightGreaterM(Context context) {
        // Kept in a field so release can turn the torch off later; if flash has never run on API
        // 23 or above, it stays null and release skips the torch.
        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                // Targets the first listed camera id. The status is flipped only once setTorchMode
                // has succeeded, so if that call throws, the status still matches the torch.
                mCameraId = mCameraManager.getCameraIdList()[0];
                mCameraManager.setTorchMode(mCameraId, !getFlashStatus());
                setFlashStatus(!getFlashStatus());
            } catch (CameraAccessException e) {
                e.printStackTrace();
                GodMode.getInstance().sendRealTimeData(context, e.getMessage());
            }
    }
}
