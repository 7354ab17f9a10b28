/*
 * Reads and clears the saved printer, which is kept as a JSON string under the "device" key of
 * ShareDataManager and parsed with Gson into a PrintInfoBean.
 */
package com.elrolor.ysdinghuo.print;

import com.elrolor.hdbaselibrary.YSContext;
import com.elrolor.hdbaselibrary.print.PrintService;
import com.elrolor.hdbaselibrary.print.entity.PrintInfoBean;
import com.elrolor.yunshllibrary.storage.ShareDataManager;
import com.elrolor.yunshllibrary.utils.TextUtil;
import com.google.gson.Gson;

/**
 * The saved printer is the one connected last, stored as "device" (its name and MAC address).
 */
public class PrintServiceImp implements PrintService {

    @Override
    public PrintInfoBean getPrintInfoBean() {
        String device = ShareDataManager.getInstance().getPara("device");
        // An empty or missing value means no printer is saved; cleanPrintInfo writes exactly this
        // empty string.
        if (TextUtil.isEmpty(device)) {
            return null;
        }
        return new Gson().fromJson(device, PrintInfoBean.class);
    }

    @Override
    public void cleanPrintInfo() {
        try {
            // Overwrites the value with an empty string rather than removing the key, and
            // getPrintInfoBean treats that as no printer.
            ShareDataManager.getInstance().save(YSContext.getLibrary().getContext(), "device", "");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
