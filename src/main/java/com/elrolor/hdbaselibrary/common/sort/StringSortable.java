/*
 * Base for list items sorted by the pinyin of their name. getName returns null unless a subclass
 * overrides it. The two pinyin fields are transient, so Java serialisation and Gson both skip
 * them.
 */
package com.elrolor.hdbaselibrary.common.sort;

/**
 * 可按名字拼音排序的对象：子类给出名字，排序时填入拼音和首字母
 */
public abstract class StringSortable {

    private transient String pinYin;

    private transient String firstPinYin;

    public String getName() {
        return null;
    }

    public String getPinYin() {
        return pinYin;
    }

    public void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }

    public String getFirstPinyinChar() {
        return firstPinYin;
    }

    public void setFirstPinYin(String firstPinYin) {
        this.firstPinYin = firstPinYin;
    }
}
