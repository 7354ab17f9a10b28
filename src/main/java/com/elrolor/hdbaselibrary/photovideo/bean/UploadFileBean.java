/*
 * Wraps a local file path; create maps a list of paths to beans in the same order, duplicates
 * included, and gives an empty list for empty input.
 */
package com.elrolor.hdbaselibrary.photovideo.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A local file to upload.
 */
public class UploadFileBean {
    private String path;

    public UploadFileBean(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public static List<UploadFileBean> create(List<String> paths) {
        List<UploadFileBean> list = new ArrayList<>();
        for (String path : paths) {
            list.add(new UploadFileBean(path));
        }
        return list;
    }
}
