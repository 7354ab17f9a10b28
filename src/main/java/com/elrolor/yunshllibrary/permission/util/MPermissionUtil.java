package com.elrolor.yunshllibrary.permission.util;

import java.util.List;

/**
 * Text helpers for permission lists shown to the user.
 */
public class MPermissionUtil {

    /**
     * The permissions' short names (without "android.permission."), comma-joined; "" for none.
     */
    public static String toString(List<String> permissions) {
        StringBuilder sb = new StringBuilder();
        if (permissions != null) {
            for (String p : permissions) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(p.substring(p.lastIndexOf('.') + 1));
            }
        }
        return sb.toString();
    }
}
