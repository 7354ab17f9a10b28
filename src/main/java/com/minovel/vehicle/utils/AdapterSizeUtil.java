/*
 * Picks camera sizes whose shape matches the screen, for preview and for still pictures. Each
 * method makes two passes over the supported sizes. The first pass finds the smallest gap between
 * a size's height/width ratio and the screen's short/long ratio. The second pass keeps every size
 * whose gap falls within a small margin of that best gap. The result is sorted widest first. The
 * two methods differ only in the minimum height (600 or 1000) and the margin (0.001 or 0.01).
 */
package com.minovel.vehicle.utils;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdapterSizeUtil {

    public List<Camera.Size> getAdapterPreviewSize(List<Camera.Size> sizes, int screenWidth, int screenHeight) {

        List<Camera.Size> adapterSizeList = new ArrayList<>();
        // The ratio is always the short side over the long side, whatever the orientation:
        // 1080x1920 and 1920x1080 both give 0.5625. Camera sizes are compared as height/width, so
        // it is the landscape shape that gets matched.
        double screenRatio = screenWidth > screenHeight ? (double) screenHeight / screenWidth
                : (double) screenWidth / screenHeight;

        // With a start of 1, a size never counts as best if its gap is 1 or more. If no size
        // reaches the height floor, the result is an empty list; an empty input also gives an
        // empty list.
        double minDiff = 1;

        for (Camera.Size s : sizes) {
            double r = (double) s.height / s.width;
            double diff = Math.abs(r - screenRatio);
            if (s.height >= 600 && diff < minDiff) {
                minDiff = diff;
            }
        }

        for (Camera.Size s : sizes) {
            double r = (double) s.height / s.width;
            double diff = Math.abs(r - screenRatio);
            // The 0.001 margin keeps ties and near ties. With a 0.5625 screen, 1920x1080 and
            // 1280x720 (both 0.5625) are kept, and 1440x1080 (0.75) is dropped.
            if(s.height >= 600 && diff < (minDiff+0.001)) {
                adapterSizeList.add(s);
            }
        }

        // The comparator puts wider sizes first, so callers that walk from index 0 see the largest
        // candidates first.
        Collections.sort(adapterSizeList, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                return lhs.width < rhs.width ? 1 : -1;
            }
        });

        return adapterSizeList;
    }

    public List<Camera.Size> getAdapterPictureSize(List<Camera.Size> sizes, int screenWidth, int screenHeight) {

        List<Camera.Size> adapterSizeList = new ArrayList<>();
        double screenRatio = screenWidth > screenHeight ? (double) screenHeight / screenWidth
                : (double) screenWidth / screenHeight;

        double minDiff = 1;

        for (Camera.Size s : sizes) {
            double r = (double) s.height / s.width;
            double diff = Math.abs(r - screenRatio);
            if (s.height >= 1000 && diff < minDiff) {
                minDiff = diff;
            }
        }

        for (Camera.Size s : sizes) {
            double r = (double) s.height / s.width;
            double diff = Math.abs(r - screenRatio);
            // Picture matching uses a margin ten times looser than preview matching, so more
            // aspect ratios near the best one survive.
            if(s.height >= 1000 && diff < (minDiff+0.01)) {
                adapterSizeList.add(s);
            }
        }

        Collections.sort(adapterSizeList, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                return lhs.width < rhs.width ? 1 : -1;
            }
        });

        return adapterSizeList;
    }

}
