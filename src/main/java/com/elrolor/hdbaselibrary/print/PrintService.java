package com.elrolor.hdbaselibrary.print;

import com.elrolor.hdbaselibrary.print.entity.PrintInfoBean;

/**
 * The saved label printer: read it (null when none is saved) or forget it.
 */
public interface PrintService {

    PrintInfoBean getPrintInfoBean();

    void cleanPrintInfo();
}
