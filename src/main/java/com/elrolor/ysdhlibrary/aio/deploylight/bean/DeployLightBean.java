package com.elrolor.ysdhlibrary.aio.deploylight.bean;

import android.Manifest;

/**
 * Lighting state shared by the deploy-light screen and service: the product sticker's scale, the
 * scene's colour gain (1 leaves the scene unchanged) and the scene slider position that gives it
 * (gain = (position + 125) / 400), and the permissions needed to save the composed picture.
 */
public class DeployLightBean {
    public static float scale;
    public static float scale_sences = 1f;
    public static int brightness_sences = 275;
    public static String[] WRITE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
