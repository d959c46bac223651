/*
 * Declares the JNI entry points through which the Java side passes lifecycle, key, touch,
 * joystick, motion and surface events to native code. createSurfaceTexture is the one Java method:
 * it wraps a texture id in a SurfaceTexture, sets its default buffer size to the given width and
 * height, and returns a Surface drawing into it.
 */
package com.tellenia.Mantis;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

public class MantisRaw
{
	private static String TAG = "MantisRaw";
	
	public static native void nativeOnCreate(int instanceID, String internalStoragePath, float screenResX, float screenResY, String language, String externalStoragePath, String obbPath);
	
	public static native void nativeOnStart();
	public static native void nativeOnStop();
	public static native void nativeOnPause();
	public static native void nativeOnResume();
	
	public static native boolean nativeOnKeyEvent(int keyCode, boolean keyDown);
	public static native void updateTouchStatus(int deviceID, boolean down, float x, float y, float pressure);
	
	public static native boolean isDebugBuild();
	public static native void nativeOnBack();
	public static native void nativeSetSurface(Surface surface);
	public static native void updateMotionDeviceYPR(float yaw, float pitch, float roll);
	public static native void nativeOnJoystickEvent(float l1, float l2, float l3, float l4,
											float r1, float r2, float r3, float r4);
	
	public static Surface createSurfaceTexture(int textureID, int width, int height)
	{
		Log.v(TAG, "createSurfaceTexture called id = " + textureID);
		SurfaceTexture st = new SurfaceTexture(textureID);
		// Sets the size of the buffers producers write into, so images arrive at width by height
		// rather than a size the producer picks.
		st.setDefaultBufferSize(width,  height);
		return(new Surface(st));
	}
}
