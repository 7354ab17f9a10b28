/*
 * A Serializable set of scan-screen options, copied through an Intent extra. It is read by
 * DecodeHandler (barcode formats, full-screen scan), CameraManager (display) and CropImageActivity
 * (title colors). Defaults: beep, vibration and barcode decoding on, full-screen scan off, display
 * 0, color ints 0, and color strings null.
 */
package com.elrolor.ysdinghuo.zxinglibrary.bean;

import java.io.Serializable;

/**
 * 扫码界面的配置，通过 Intent 的 "zxingConfig" 传给扫码界面
 */
public class ZxingConfig implements Serializable {

    /** 是否播放扫描声音 */
    private boolean playBeep = true;
    /** 是否震动 */
    private boolean shake = true;
    /** 是否扫描条形码 */
    private boolean decodeBarCode = true;
    /** 扫描框四个角的颜色（颜色资源） */
    private int reactColor;
    /** 扫描框边框的颜色（颜色资源） */
    private int frameLineColor;
    /** 是否全屏扫描（否则只识别扫描框内） */
    private boolean fullScreenScan;
    /** 1: 扫描框在上方，下方显示网页，可切换手动输入；其他: 全屏扫描 */
    private int display;
    /** 标题栏背景、标题文字、图标的颜色，如 "#FFFFFF" */
    private String bgColor;
    /**
     * CropImageActivity parses this with Color.parseColor only when non-empty, so it must use the
     * same string form as bgColor.
     */
    private String titleColor;
    /**
     * Same string form as bgColor.
     */
    private String iconColor;

    public boolean isPlayBeep() {
        return playBeep;
    }

    public void setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
    }

    public boolean isShake() {
        return shake;
    }

    public void setShake(boolean shake) {
        this.shake = shake;
    }

    public boolean isDecodeBarCode() {
        return decodeBarCode;
    }

    public void setDecodeBarCode(boolean decodeBarCode) {
        this.decodeBarCode = decodeBarCode;
    }

    public int getReactColor() {
        return reactColor;
    }

    public void setReactColor(int reactColor) {
        this.reactColor = reactColor;
    }

    public int getFrameLineColor() {
        return frameLineColor;
    }

    public void setFrameLineColor(int frameLineColor) {
        this.frameLineColor = frameLineColor;
    }

    /**
     * When true, DecodeHandler ignores the framing rect and decodes the whole frame.
     */
    public boolean isFullScreenScan() {
        return fullScreenScan;
    }

    public void setFullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
    }

    /**
     * CameraManager.getScanRect compares this with 1; any other value selects the centered square
     * frame.
     */
    public int getDisplay() {
        return display;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getIconColor() {
        return iconColor;
    }
}
