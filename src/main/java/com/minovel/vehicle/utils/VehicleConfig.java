/*
 * Holds fixed settings for the recognition feature: the license file name, the image save folder
 * under external storage, display and save flags, and the default plate type. getErrorInfo turns
 * license error codes 20 to 25 into Chinese messages.
 */
package com.minovel.vehicle.utils;

import android.os.Environment;

import java.util.HashMap;
import java.util.Map;

public class VehicleConfig {
    /**
     * .lic授权文件名。
     */
    public static final String licenseId = "499FB9C1423C955FFA52.lic";
    
    /**
     * 保存图片路径。
     */
    public static final String saveImgPath = Environment.getExternalStorageDirectory().getPath() + "/Android/Camera/";
    /**
     * 是否保存图片。
     */
    public static final boolean  isSaveImg = true;
    /**
     * 是否显示最底下的显示框。
     */
    public static final boolean  isShowBottom = true;
    /**
     * 车牌类型，默认为3。
     */
    public static final int nAultType = 3;

    /**
     * 根据错误码获取错误信息。
     *
     * @param nErrorCode 错误码
     * @return 错误信息
     */
    public static String getErrorInfo(int nErrorCode) {
        // Codes 19 and below and 26 and above return an empty string rather than null, so callers
        // can show the result directly. The map is rebuilt on every call.
        if (nErrorCode <= 19 || nErrorCode >= 26) {
            return "";
        }
        Map<Integer, String> mapInfo = new HashMap<>();
        mapInfo.put(20, "请参考开发文档");
        mapInfo.put(21, "未读取到授权文件");
        mapInfo.put(22, "授权文件名称不能修改");
        mapInfo.put(23, "请参考开发文档");
        mapInfo.put(24, "授权信息验证失败");
        mapInfo.put(25, "授权已到期");

        return mapInfo.get(nErrorCode);
    }
}
