/*
 * Holds the settings for one floor of a layout: its size, order, spacing, style, title, colour,
 * background, font and alignment values, plus the images and goods settings that fill it. It nests
 * GoodSettingBean, which says which goods a floor shows and how they are listed, and a list of
 * ImageBean. Each ImageBean carries a seq_, an image string and a TargetBean. ImageBean extends
 * BaseBanner and answers both banner accessors with its image string, so a floor's images can be
 * given straight to a banner. Apart from the banner overrides, every member is a plain field with
 * its getter or setter, and nothing is filled in or checked here.
 */
package com.elrolor.ysdhlibrary.aio.thomenew;

import com.elrolor.ysdhlibrary.aio.banner.BaseBanner;
import com.elrolor.ysdhlibrary.aio.goods.bean.GoodsBean;

import java.util.List;

public class FloorDataBean {
    private int height_;
    private int seq_;
    private int margin_;
    private int style_;
    private int type_;
    private int width_;
    private int show_title_;
    /**
     * Stays null unless a setting object is set, so callers need a null check before reading goods
     * settings from a floor.
     */
    private GoodSettingBean setting_;
    private String color_;
    private int use_background_;
    private String background_img_;
    private int font_size_;
    private String name_;
    private int text_align_;
    /**
     * Not initialised, so getImgs returns null until setImgs is called; an empty floor may
     * therefore hold either null or an empty list.
     */
    private List<ImageBean> imgs_;


    /**
     * The height, width and imgs accessors drop the trailing underscore (getHeight, getWidth,
     * getImgs), while the other accessors keep the field name as it is, such as getSeq_.
     */
    public int getHeight() {
        return height_;
    }

    public void setHeight(int height_) {
        this.height_ = height_;
    }

    public int getSeq_() {
        return seq_;
    }

    public void setSeq_(int seq_) {
        this.seq_ = seq_;
    }

    public int getMargin_() {
        return margin_;
    }

    public void setMargin_(int margin_) {
        this.margin_ = margin_;
    }

    public int getStyle_() {
        return style_;
    }

    public void setStyle_(int style_) {
        this.style_ = style_;
    }

    public int getType_() {
        return type_;
    }

    public void setType_(int type_) {
        this.type_ = type_;
    }

    public int getWidth() {
        return width_;
    }

    public void setWidth(int width_) {
        this.width_ = width_;
    }

    public int getShow_title_() {
        return show_title_;
    }

    public void setShow_title_(int show_title_) {
        this.show_title_ = show_title_;
    }

    public List<ImageBean> getImgs() {
        return imgs_;
    }

    public void setImgs(List<ImageBean> imgs_) {
        this.imgs_ = imgs_;
    }

    public GoodSettingBean getSetting_() {
        return setting_;
    }

    public void setSetting_(GoodSettingBean setting_) {
        this.setting_ = setting_;
    }

    public String getColor_() {
        return color_;
    }

    public void setColor_(String color_) {
        this.color_ = color_;
    }

    public int getUse_background_() {
        return use_background_;
    }

    public void setUse_background_(int use_background_) {
        this.use_background_ = use_background_;
    }

    public String getBackground_img_() {
        return background_img_;
    }

    public void setBackground_img_(String background_img_) {
        this.background_img_ = background_img_;
    }

    public int getFont_size_() {
        return font_size_;
    }

    public void setFont_size_(int font_size_) {
        this.font_size_ = font_size_;
    }

    public String getName_() {
        return name_;
    }

    public void setName_(String name_) {
        this.name_ = name_;
    }

    public int getText_align_() {
        return text_align_;
    }

    /**
     * goods_source_type_, goods_source_val_ and goods_sort_ line up with the type, val and sort
     * arguments of HomeNewServiceImp.getHomeGoodsList. The goods from that call's PageDataBean can
     * then be stored on the same setting object through setGoodsBeanList, which keeps a floor's
     * settings and its loaded goods together.
     */
    public static class GoodSettingBean {
        private int goods_source_type_;
        private String goods_source_val_;
        private int list_style_;
        private int row_size_;
        private int goods_sort_;
        /**
         * Null until set, so a floor whose goods have not been fetched yet cannot be told apart
         * from a null list in the reply.
         */
        private List<GoodsBean> goodsBeanList;//获取到的商品列表

        public int getGoods_source_type_() {
            return goods_source_type_;
        }

        public void setGoods_source_type_(int goods_source_type_) {
            this.goods_source_type_ = goods_source_type_;
        }

        public String getGoods_source_val_() {
            return goods_source_val_;
        }

        public void setGoods_source_val_(String goods_source_val_) {
            this.goods_source_val_ = goods_source_val_;
        }

        public int getList_style_() {
            return list_style_;
        }

        public void setList_style_(int list_style_) {
            this.list_style_ = list_style_;
        }

        public int getGoods_sort_() {
            return goods_sort_;
        }

        public void setGoods_sort_(int goods_sort_) {
            this.goods_sort_ = goods_sort_;
        }

        public int getRow_size_() {
            return row_size_;
        }

        public void setRow_size_(int row_size_) {
            this.row_size_ = row_size_;
        }

        public List<GoodsBean> getGoodsBeanList() {
            return goodsBeanList;
        }

        public void setGoodsBeanList(List<GoodsBean> goodsBeanList) {
            this.goodsBeanList = goodsBeanList;
        }
    }

    /**
     * seq_ and target_ take no part in the banner methods; only img_ is exposed to BaseBanner.
     */
    public static class ImageBean extends BaseBanner {
        private int seq_;
        private String img_;
        private TargetBean target_;

        public int getSeq_() {
            return seq_;
        }

        public void setSeq_(int seq_) {
            this.seq_ = seq_;
        }

        public String getImg_() {
            return img_;
        }

        public void setImg_(String img_) {
            this.img_ = img_;
        }

        public TargetBean getTarget_() {
            return target_;
        }

        public void setTarget_(TargetBean target_) {
            this.target_ = target_;
        }

        /**
         * getImage and getXBannerUrl both return img_, so a banner shows the same string whichever
         * accessor it reads, and a null img_ reaches the banner as null.
         */
        @Override
        public String getImage() {
            return img_;
        }

        /**
         * The return type is Object, but the value is always the img_ String or null.
         */
        @Override
        public Object getXBannerUrl() {
            return img_;
        }
    }

    public static class TargetBean {
        private int type_;
        private String view_val_;
        private int new_tab_;
        private Object val_;

        public String getView_val_() {
            return view_val_;
        }

        public void setView_val_(String view_val_) {
            this.view_val_ = view_val_;
        }

        public int getNew_tab_() {
            return new_tab_;
        }

        public void setNew_tab_(int new_tab_) {
            this.new_tab_ = new_tab_;
        }

        /**
         * Declared as Object. After setVal_ it holds an Integer boxed from the int argument, and
         * it is null if the setter was never called, so callers must cast and check for null.
         */
        public Object getVal_() {
            return val_;
        }

        public void setVal_(int val_) {
            this.val_ = val_;
        }

        public int getType_() {
            return type_;
        }

        public void setType_(int type_) {
            this.type_ = type_;
        }
    }
}
