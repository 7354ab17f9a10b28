/*
 * Filters a list of camera sizes down to those whose height-to-width ratio is closest to the
 * screen's short-side-to-long-side ratio, for preview or for picture capture. Both methods run the
 * same steps. A first pass finds the smallest ratio gap among sizes that are tall enough. A second
 * pass keeps every tall-enough size within that gap plus a tolerance. The kept sizes are then
 * sorted by width, largest first. The preview variant needs a height of at least 600 and allows
 * 0.001 of slack, while the picture variant needs 1000 and allows 0.01. No state is kept between
 * calls.
 */
package com.minovel.utils;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 根据屏幕宽高比筛选相机分辨率
 */

public class AdapterSizeUtil {

    /**
     * 识别照片时参数处理 通过对比得到与宽高比最接近的尺寸
     *
     * @param screenWidth  屏幕宽 px
     * @param screenHeight 屏幕高 px
     * @return 获得宽高比最接近屏幕宽高比的相机分辨率
     */
    public List<Camera.Size> getAdapterPreviewSize(List<Camera.Size> list, int screenWidth, int screenHeight) {

        List<Camera.Size> resultList = new ArrayList<>();     //满足下列要求的SIZE列表

        // Starting at 1 means only gaps below 1 can become the minimum. If no size qualifies, the
        // second pass keeps any tall-enough size whose gap is under 1.001.
        double previewDisparity = 1;
        //短边 / 长边
        double previewRatio = (double) screenWidth / (double) screenHeight;
        // Flipping the ratio keeps it at 1 or below, so portrait and landscape screens give the
        // same target. For example, 1080x1920 and 1920x1080 both give 0.5625.
        if (previewRatio > 1) {
            previewRatio = screenHeight / (double) screenWidth;
        }
        /*
         * 根据屏幕分辨率 选出长宽比最接近屏幕长宽比的前几位相机分辨率
         * */
        for (int i = 0; i < list.size(); i++) {
            double disparity = Math.abs((double) list.get(i).height / (double) list.get(i).width - previewRatio);
            // The gap is computed before this check, but a skipped size never reaches the minimum.
            if (list.get(i).height < 600) {        //高度必须不小于600
                continue;
            }
            if (disparity < previewDisparity) {
                previewDisparity = disparity;
            }

        }
        for (int j = 0; j < list.size(); j++) {
            double ratio = (double) list.get(j).height / (double) list.get(j).width;
            if (list.get(j).height < 600) {
                continue;
            }
            // For a 1080x1920 screen (0.5625), a 1920x1080 size has a gap of 0 and sets the
            // minimum. A 1280x960 size (0.75, gap 0.1875) then fails this test and is dropped.
            if (Math.abs(ratio - previewRatio) < previewDisparity + 0.001) {
                resultList.add(list.get(j));
            }
        }

        // 按宽度从大到小排序
        Collections.sort(resultList, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size r1, Camera.Size r2) {
                // Returning 1 when r1 is narrower puts wider sizes first, so index 0 is the widest
                // match.
                return r1.width < r2.width ? 1 : -1;
            }

        });
        // The list is empty when the input is empty or no size meets the height floor.
        return resultList;
    }


    /**
     * 识别照片时参数处理 通过对比得到与宽高比最接近的尺寸
     *
     * @param screenWidth  屏幕宽 px
     * @param screenHeight 屏幕高 px
     * @return 获得宽高比最接近屏幕宽高比的相机分辨率
     */
    public List<Camera.Size> getAdapterPictureSize(List<Camera.Size> list, int screenWidth, int screenHeight) {

        List<Camera.Size> resultList = new ArrayList<>();     //满足下列要求的SIZE列表

        double previewDisparity = 1;
        //短边 / 长边
        double previewRatio = (double) screenWidth / (double) screenHeight;
        if (previewRatio > 1) {
            previewRatio = screenHeight / (double) screenWidth;
        }
        /*
         * 根据屏幕分辨率 选出长宽比最接近屏幕长宽比的前几位相机分辨率
         * */
        for (int i = 0; i < list.size(); i++) {
            double disparity = Math.abs((double) list.get(i).height / (double) list.get(i).width - previewRatio);
            // The picture floor is higher than the preview floor, so a size can pass one method
            // and not the other.
            if (list.get(i).height < 1000) {        //高度必须不小于1000
                continue;
            }
            if (disparity < previewDisparity) {
                previewDisparity = disparity;
            }

        }
        for (int j = 0; j < list.size(); j++) {
            double ratio = (double) list.get(j).height / (double) list.get(j).width;
            if (list.get(j).height < 1000) {
                continue;
            }
            // A 0.01 slack also keeps sizes whose ratio is close to, but not exactly, the best
            // gap.
            if (Math.abs(ratio - previewRatio) < previewDisparity + 0.01) {
                resultList.add(list.get(j));
            }
        }

        // 按宽度从大到小排序
        Collections.sort(resultList, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size r1, Camera.Size r2) {
                return r1.width < r2.width ? 1 : -1;
            }

        });
        return resultList;
    }
}
