package com.elrolor.hdbaselibrary.print.entity;

/**
 * A shipping label to print: QR url, format, carrier (wuliu), order number, item number,
 * receiver name and phone, address, and which of how many pages it is.
 */
public class LabelBean {
    private int page;
    private int curPage;
    private String url;
    private String format;
    private String wuliu_name;
    private String no;
    private String huo_hao;
    private String rcv_name_phone;
    private String address;

    public int getPage() {
        return page;
    }

    public int getCurPage() {
        return curPage;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    public String getUrl() {
        return url;
    }

    public String getFormat() {
        return format;
    }

    public String getWuliu_name() {
        return wuliu_name;
    }

    public void setWuliu_name(String wuliu_name) {
        this.wuliu_name = wuliu_name;
    }

    public String getNo() {
        return no;
    }

    public String getHuo_hao() {
        return huo_hao;
    }

    public String getRcv_name_phone() {
        return rcv_name_phone;
    }

    public String getAddress() {
        return address;
    }
}
