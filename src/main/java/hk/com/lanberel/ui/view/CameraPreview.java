/*
 * SurfaceView that shows a camera preview and hooks the given preview and autofocus callbacks to
 * the camera once its surface exists. It registers itself for surface events. surfaceCreated
 * attaches the display, and surfaceChanged restarts the preview with the callbacks and the first
 * autofocus. Releasing the camera is left to the caller, since surfaceDestroyed does nothing.
 */
package hk.com.lanberel.ui.view;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PreviewCallback;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder            holder;
    private Camera                   camera;
    private PreviewCallback          previewCallback;
    private AutoFocusCallback        autoFocusCallback;

    public CameraPreview(Context context, Camera camera, PreviewCallback previewCb, AutoFocusCallback autoFocusCb) {
        super(context);

        this.camera = camera;
        this.previewCallback = previewCb;
        this.autoFocusCallback = autoFocusCb;

        holder = getHolder();
        holder.addCallback(this);
        // Older Android versions required the push-buffer surface type for camera preview; newer
        // versions set it on their own.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (this.holder.getSurface() == null) {
            return;
        }

        try {
            // Stopping first lets a change of size or format restart the preview cleanly; the call
            // may throw when no preview is running yet, which is ignored.
            camera.stopPreview();
        } catch (Exception e){}

        try {
            // Rotates the preview by 90 degrees to match a portrait screen, such as the one
            // BarcodeScanner locks.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(this.holder);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            // This first autofocus starts the repeating focus loop driven by the autofocus
            // callback.
            camera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
        	new StringBuilder("Error starting camera preview: ").append(e.getMessage()).toString();
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
        	new StringBuilder("Error setting camera preview: ").append(e.getMessage()).toString();
        }
    }


    public void surfaceDestroyed(SurfaceHolder holder) {
    }

}
