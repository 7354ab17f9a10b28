/*
 * Wraps the native AndroidVLCard recognition library, which is loaded once when the class loads,
 * behind one shared instance. Callers get the instance from getVlInstance, call initVLKernal with
 * a Context before using the native recognize and get-result methods, and call releaseKernal to
 * shut the kernel down. Init state is kept in the static fields vlApi and isInitKernal.
 */
package com.minovel.VL;

import android.content.Context;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;

import java.io.File;

public class VLCardAPI {
    private static VLCardAPI vlApi;
    /**
     * Starts at -10, which initVLKernal returns when no native init has run. After a failed init
     * it holds the kernel's nonzero code.
     */
    private int initCode = -10;
    /**
     * Static, so it is shared by all instances. It is set only when the kernel init returns 0 and
     * is cleared by releaseKernal.
     */
    private static boolean isInitKernal = false;

    static {
        System.loadLibrary("AndroidVLCard");
        vlApi = null;
    }

    public static VLCardAPI getVlInstance()
    {
        // Locking on the class lets concurrent first callers get the same single instance.
        synchronized (VLCardAPI.class) {
            if (vlApi==null){
                vlApi = new VLCardAPI();
            }
        }

        return vlApi;
    }

    private native int VLKernalInit(String str,String path, String strName,int a,int b,TelephonyManager tm,Context context);
    private native void VLKernalUnInit();
    public native int VLRecognizePhoto(byte[] phoneBuf,int bufSize);
    public native int VLRecognizeBitmapImage(Bitmap bmp);
    public native int VLRecognizeImageFileW(String fName);
    public native int VLRecognizeDPImageFile(String dpfName);
    public native int VLRecognizeDPBitmapImage(Bitmap bmp);
    public native int VLRecognizeDPPhoto(byte[] dpPhoneBuf,int dpbufSize);
    public native String VLGetResult(int index);
    public native String VLGetDPResult(int index);
    public native String VLGetEndTime();
    public native int VLDetectLine(byte[] pic_data,int width,int height,int[] vertical,int[] horizontal);
    public native int VLDPDetectLine(byte[] pic_data,int width,int height,int[] vertical,int[] horizontal);

    public  int initVLKernal(Context context)
    {
        // Init runs only through the instance held in vlApi. After releaseKernal clears it, this
        // call skips init and returns this object's current initCode.
        if(isInitKernal == false && vlApi!=null){
            // The license file is expected in the app cache directory, and its absolute path is
            // passed to the kernel.
            File mFile =  new File(context.getCacheDir(), "499FB9C1423C955FFA52.lic");
            String licPath =mFile.getAbsoluteFile().toString();

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The license name without its extension is passed to the kernel
            String[] csName = "499FB9C1423C955FFA52.lic".split("\\.");
            initCode=vlApi.VLKernalInit("",licPath,csName[0],5,3,tm,context);
            if (initCode==0)
            {
                isInitKernal = true;
            }
        }
        else if(isInitKernal==true&&vlApi!=null)
        {
            // Already initialized, so this returns 0 without calling the native init again.
            return 0;
        }


        return initCode;
    }

    public void releaseKernal()
    {
        if(vlApi!=null) {
            vlApi.VLKernalUnInit();
            // Dropping the instance makes the next getVlInstance build a new object whose initCode
            // starts again at -10.
            vlApi = null;
            isInitKernal = false;
        }
    }
}
