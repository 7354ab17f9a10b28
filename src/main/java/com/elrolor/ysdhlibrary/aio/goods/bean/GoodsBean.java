/*
 * Holds one goods record (identity, stock, price and promotion fields) together with its list of
 * formats in productList, and derives display values from that list. Each format lookup scans
 * productList for the first entry whose getId_() equals a given id. The id is product_id_ for the
 * name, the id stored by setShowGoodsFormatSelect for the shown price, or the caller's id for
 * stock checks. getShowPrice picks client prices when ToKenUtil holds a non-empty token and plain
 * prices otherwise, either for the selected format or as a min~max range over all formats. The
 * SpannableString builders put a yen sign before a price from getPrice or getOldPrice, where type
 * codes 3 and 5 switch to activity prices.
 */
package com.elrolor.ysdhlibrary.aio.goods.bean;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.elrolor.hdbaselibrary.retrofit.ToKenUtil;
import com.elrolor.yunshllibrary.utils.NumberUtil;
import com.elrolor.yunshllibrary.utils.TextUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xutils.common.util.DensityUtil;

/**
 * Because the class is Serializable, Java serialization writes every non-transient field,
 * including the lists, so the elements of those lists must be serializable as well.
 */
public class GoodsBean implements Serializable {

    private double back_count_;
    private String barcode_;
    private long brand_id_;
    private String brand_name_;
    private double cart_number_;
    private double client_price_;
    private double product_act_price_;//商品活动价
    private String code_;
    private long company_id_;
    private double cost_;
    private String create_time_;
    private long creator_;
    private double downline_;
    private double enable_stock_;
    private String explain_;
    /**
     * Formats of this goods. Lookups compare each GoodsFormatBean's getId_() with an id and stop
     * at the first match, so if two entries share an id, the later one is never returned.
     */
    private List<GoodsFormatBean> productList;
    private double stock_;

    private String format_;
    private String formats_;
    private long goods_promotion_id_;
    private long goods_promotion_type_;
    private long house_id_;
    private String house_name_;
    private long id_;
    private List<ImageBean> imgList;
    private String introduce_;
    private boolean is_favorite_;
    private double lock_stock_;
    private String main_img_;
    private double market_price_;
    private double max_count_;
    private double min_count_;
    private String mod_time_;
    private long moder_;
    private String name_;
    private double price_;
    private double original_price_;

    private String productIds;
    private String properties_;
    private long provider_id_;
    private String provider_name_;
    private int putaway_;
    private String safe_stock_;
    private double sale_count_;
    private double sale_goods_count_;
    private double sale_total_;
    private int status_;
    private double stock_cost_;
    private String style_ids_;
    private String style_names_;
    private long type_id_;
    private String type_name_;
    private double upline_;
    private int data_type_;
    /**
     * Format id that getShowPrice looks up. It starts at 0 because product_id_ still holds its
     * default value when this initializer runs. setProduct_id_ does not change it; only
     * setShowGoodsFormatSelect does.
     */
    public long selectGfid = this.product_id_;

    /**
     * Read by isActivity, which accepts 2, 3 and 5, and by getPrice, which switches to activity
     * prices only for 3 and 5.
     */
    protected int type_;
    /**
     * Id of the current format. getGoodsFormatBean and getProductName search productList for it.
     */
    protected long product_id_;
    protected String product_img_;
    /**
     * Format-level price read by getOldPrice(true). A value of 0 makes that method fall back to
     * price_.
     */
    protected double product_price_;
    /**
     * Returned as-is by getFormatEnableStock. It is separate from the per-format stock that
     * getSelectGoodsFormatEnableStock reads from productList.
     */
    protected int product_enable_stock_;
    private long product_;
    /**
     * getTagFirst, getTagSecond and getTagThird read positions 0, 1 and 2 of this list.
     */
    protected List<String> tagIconList;

    protected List<GoodsPropsBean> propertyList;
    private List<GoodsPropsBean> formatList, propList;

    private long pre_goods_id_, next_goods_id_;
    private String share_goods_url_;


    private long unit_id_;
    private String unit_name_;
    private long onsale_expired_;
    /**
     * Goods-level activity price. For type 3 or 5, getPrice(false) always uses it, and
     * getPrice(true) uses it when product_act_price_ is 0.
     */
    private double act_price_;
    private double seckill_scale_;


    public long getProduct_id_() {
        return product_id_;
    }

    public void setProduct_id_(long product_id_) {
        this.product_id_ = product_id_;
    }

    public long getProduct_() {
        return product_;
    }

    public void setProduct_(long product_) {
        this.product_ = product_;
    }

    public String getProduct_img_() {
        return product_img_;
    }

    public void setProduct_img_(String product_img_) {
        this.product_img_ = product_img_;
    }

    public double getBack_count_() {
        return back_count_;
    }

    public void setBack_count_(double back_count_) {
        this.back_count_ = back_count_;
    }

    public String getBarcode_() {
        return barcode_;
    }

    public void setBarcode_(String barcode_) {
        this.barcode_ = barcode_;
    }

    public long getBrand_id_() {
        return brand_id_;
    }

    public void setBrand_id_(long brand_id_) {
        this.brand_id_ = brand_id_;
    }

    public String getBrand_name_() {
        return brand_name_;
    }

    public void setBrand_name_(String brand_name_) {
        this.brand_name_ = brand_name_;
    }

    public double getCart_number_() {
        return cart_number_;
    }

    public void setCart_number_(double cart_number_) {
        this.cart_number_ = cart_number_;
    }

    public double getClient_price_() {
        return client_price_;
    }

    public void setClient_price_(double client_price_) {
        this.client_price_ = client_price_;
    }

    public String getCode_() {
        return code_;
    }

    public void setCode_(String code_) {
        this.code_ = code_;
    }

    public long getCompany_id_() {
        return company_id_;
    }

    public void setCompany_id_(long company_id_) {
        this.company_id_ = company_id_;
    }

    public double getCost_() {
        return cost_;
    }

    public void setCost_(double cost_) {
        this.cost_ = cost_;
    }

    public String getCreate_time_() {
        return create_time_;
    }

    public void setCreate_time_(String create_time_) {
        this.create_time_ = create_time_;
    }

    public long getCreator_() {
        return creator_;
    }

    public void setCreator_(long creator_) {
        this.creator_ = creator_;
    }

    public int getData_type_() {
        return data_type_;
    }

    public void setData_type_(int data_type_) {
        this.data_type_ = data_type_;
    }

    public double getDownline_() {
        return downline_;
    }

    public void setDownline_(double downline_) {
        this.downline_ = downline_;
    }

    public double getEnable_stock_() {
        return enable_stock_;
    }

    public void setEnable_stock_(double enable_stock_) {
        this.enable_stock_ = enable_stock_;
    }

    public String getExplain_() {
        return explain_;
    }

    public void setExplain_(String explain_) {
        this.explain_ = explain_;
    }

    public List<GoodsPropsBean> getFormatList() {
        return formatList;
    }

    public void setFormatList(List<GoodsPropsBean> formatList) {
        this.formatList = formatList;
    }

    public String getFormats_() {
        return formats_;
    }

    public void setFormats_(String formats_) {
        this.formats_ = formats_;
    }

    public long getGoods_promotion_id_() {
        return goods_promotion_id_;
    }

    public void setGoods_promotion_id_(long goods_promotion_id_) {
        this.goods_promotion_id_ = goods_promotion_id_;
    }

    public long getGoods_promotion_type_() {
        return goods_promotion_type_;
    }

    public void setGoods_promotion_type_(long goods_promotion_type_) {
        this.goods_promotion_type_ = goods_promotion_type_;
    }

    public long getHouse_id_() {
        return house_id_;
    }

    public void setHouse_id_(long house_id_) {
        this.house_id_ = house_id_;
    }

    public String getHouse_name_() {
        return house_name_;
    }

    public void setHouse_name_(String house_name_) {
        this.house_name_ = house_name_;
    }

    public long getId_() {
        return id_;
    }

    public void setId_(long id_) {
        this.id_ = id_;
    }

    public List<ImageBean> getImgList() {
        return imgList;
    }

    /**
     * True for type codes 2, 3 and 5. Type 2 counts as an activity here, yet getPrice still
     * returns client_price_ for it.
     */
    public boolean isActivity() {
        return (type_== 2||type_ == 3||type_ == 5);
    }

    public void setImgList(List<ImageBean> imgList) {
        this.imgList = imgList;
    }

    public String getIntroduce_() {
        return introduce_;
    }

    public void setIntroduce_(String introduce_) {
        this.introduce_ = introduce_;
    }

    public boolean is_favorite_() {
        return is_favorite_;
    }

    public void setIs_favorite_(boolean is_favorite_) {
        this.is_favorite_ = is_favorite_;
    }

    public double getLock_stock_() {
        return lock_stock_;
    }

    public void setLock_stock_(double lock_stock_) {
        this.lock_stock_ = lock_stock_;
    }

    public String getMain_img_() {
        return main_img_;
    }

    public void setMain_img_(String main_img_) {
        this.main_img_ = main_img_;
    }

    public double getMarket_price_() {
        return market_price_;
    }

    public void setMarket_price_(double market_price_) {
        this.market_price_ = market_price_;
    }

    public double getMax_count_() {
        return max_count_;
    }

    public void setMax_count_(double max_count_) {
        this.max_count_ = max_count_;
    }

    public double getMin_count_() {
        return min_count_;
    }

    public void setMin_count_(double min_count_) {
        this.min_count_ = min_count_;
    }

    public String getMod_time_() {
        return mod_time_;
    }

    public void setMod_time_(String mod_time_) {
        this.mod_time_ = mod_time_;
    }

    public long getModer_() {
        return moder_;
    }

    public void setModer_(long moder_) {
        this.moder_ = moder_;
    }

    public String getName_() {
        return name_;
    }

    public void setName_(String name_) {
        this.name_ = name_;
    }

    public double getPrice_() {
        return price_;
    }

    public void setPrice_(double price_) {
        this.price_ = price_;
    }

    public String getProductIds() {
        return productIds;
    }

    public void setProductIds(String productIds) {
        this.productIds = productIds;
    }

    public List<GoodsFormatBean> getProductList() {
        return productList;
    }

    public void setProductList(List<GoodsFormatBean> productList) {
        this.productList = productList;
    }

    public List<GoodsPropsBean> getPropList() {
        return propList;
    }

    public void setPropList(List<GoodsPropsBean> propList) {
        this.propList = propList;
    }

    public String getProperties_() {
        return properties_;
    }

    public void setProperties_(String properties_) {
        this.properties_ = properties_;
    }

    public long getProvider_id_() {
        return provider_id_;
    }

    public void setProvider_id_(long provider_id_) {
        this.provider_id_ = provider_id_;
    }

    public String getProvider_name_() {
        return provider_name_;
    }

    public void setProvider_name_(String provider_name_) {
        this.provider_name_ = provider_name_;
    }

    public int getPutaway_() {
        return putaway_;
    }

    public void setPutaway_(int putaway_) {
        this.putaway_ = putaway_;
    }

    public String getSafe_stock_() {
        return safe_stock_;
    }

    public void setSafe_stock_(String safe_stock_) {
        this.safe_stock_ = safe_stock_;
    }

    public double getSale_count_() {
        return sale_count_;
    }

    public void setSale_count_(double sale_count_) {
        this.sale_count_ = sale_count_;
    }

    public double getSale_goods_count_() {
        return sale_goods_count_;
    }

    public void setSale_goods_count_(double sale_goods_count_) {
        this.sale_goods_count_ = sale_goods_count_;
    }

    public double getSale_total_() {
        return sale_total_;
    }

    public void setSale_total_(double sale_total_) {
        this.sale_total_ = sale_total_;
    }

    public int getStatus_() {
        return status_;
    }

    public void setStatus_(int status_) {
        this.status_ = status_;
    }

    public double getStock_() {
        return stock_;
    }

    public void setStock_(double stock_) {
        this.stock_ = stock_;
    }

    public double getStock_cost_() {
        return stock_cost_;
    }

    public void setStock_cost_(double stock_cost_) {
        this.stock_cost_ = stock_cost_;
    }

    public String getStyle_ids_() {
        return style_ids_;
    }

    public void setStyle_ids_(String style_ids_) {
        this.style_ids_ = style_ids_;
    }

    public String getStyle_names_() {
        return style_names_;
    }

    public void setStyle_names_(String style_names_) {
        this.style_names_ = style_names_;
    }

    public long getType_id_() {
        return type_id_;
    }

    public void setType_id_(long type_id_) {
        this.type_id_ = type_id_;
    }

    public String getType_name_() {
        return type_name_;
    }

    public void setType_name_(String type_name_) {
        this.type_name_ = type_name_;
    }

    public long getUnit_id_() {
        return unit_id_;
    }

    public void setUnit_id_(long unit_id_) {
        this.unit_id_ = unit_id_;
    }

    public String getUnit_name_() {
        return unit_name_;
    }

    public void setUnit_name_(String unit_name_) {
        this.unit_name_ = unit_name_;
    }

    public double getUpline_() {
        return upline_;
    }

    public void setUpline_(double upline_) {
        this.upline_ = upline_;
    }

    public long getNext_goods_id_() {
        return next_goods_id_;
    }

    public void setNext_goods_id_(long next_goods_id_) {
        this.next_goods_id_ = next_goods_id_;
    }

    public long getPre_goods_id_() {
        return pre_goods_id_;
    }

    public void setPre_goods_id_(long pre_goods_id_) {
        this.pre_goods_id_ = pre_goods_id_;
    }

    public String getShare_goods_url_() {
        return share_goods_url_;
    }

    public void setShare_goods_url_(String share_goods_url_) {
        this.share_goods_url_ = share_goods_url_;
    }

    /**
     * Returns the format whose id equals product_id_. It returns null when productList is null,
     * empty or has no match, so callers must check for null.
     */
    public GoodsFormatBean getGoodsFormatBean() {
        if (productList != null && productList.size() > 0) {
            for (GoodsFormatBean bean : productList) {
                if (bean.getId_() == product_id_) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * Starts from name_ and swaps it for the matching format's getFormat_() when a format with id
     * product_id_ exists. With no list or no match, the goods name is returned unchanged.
     */
    public String getProductName() {
        String name = this.name_;
        //是否多规格
        GoodsFormatBean formatBean = null;
        if (productList != null && productList.size() > 0) {
            for (GoodsFormatBean bean : productList) {
                if (bean.getId_() == product_id_) {
                    formatBean = bean;
                    break;
                }
            }
            if (formatBean != null) {
                // The format's own text replaces the goods name rather than being appended to it.
                name = formatBean.getFormat_();
            }
        }
        return name;
    }

    public boolean haveEnoughStock(long gfid, Double buyCount) {
        // buyCount is a boxed Double, so passing null throws NullPointerException when it is
        // unboxed in the subtraction.
        double enableStock_ = getSelectGoodsFormatEnableStock(gfid);
        double rest = enableStock_ - buyCount;
        // True when the stock covers the count; with 10 in stock, buying 10 leaves 0 and returns
        // true, and buying 11 returns false. An unknown gfid counts as 0 stock, so it always
        // returns false for a positive count.
        return (rest >= 0);
    }

    /**
     * Same search as getGoodsFormatBean, but against the gfid argument instead of product_id_. It
     * returns null for a null or empty list or when no id matches.
     */
    public GoodsFormatBean getSelectGoodsFormatBean(long gfid) {
        if (getProductList() != null && getProductList().size() != 0) {
            List<GoodsFormatBean> productList = getProductList();
            Iterator<GoodsFormatBean> iterator = productList.iterator();

            GoodsFormatBean gfBean;
            // The loop checks hasNext before each next(), so running out of entries returns null
            // instead of throwing. The while condition ends the loop on the first entry whose id
            // equals gfid.
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                gfBean = iterator.next();
            } while(gfBean.getId_() != gfid);

            return gfBean;
        } else {
            return null;
        }
    }

    /**
     * Returns the matching format's enable stock. A null or empty list, or a gfid with no match,
     * yields 0.0, which makes haveEnoughStock refuse any positive count.
     */
    public double getSelectGoodsFormatEnableStock(long gfid) {
        if (this.getProductList() != null && this.getProductList().size() != 0) {
            List<GoodsFormatBean> productList = this.getProductList();
            Iterator<GoodsFormatBean> iterator = productList.iterator();

            GoodsFormatBean gfBean;
            do {
                if (!iterator.hasNext()) {
                    return 0.0D;
                }

                gfBean = iterator.next();
            } while(gfBean.getId_() != gfid);

            // Reached only after the loop has found an entry whose id equals gfid.
            return gfBean.getEnable_stock_();
        } else {
            return 0.0D;
        }
    }

    /**
     * Stores the format id that later getShowPrice calls use. Nothing here checks that the id
     * exists in productList; an unknown id makes getShowPrice fall back to the range text.
     */
    public void setShowGoodsFormatSelect(long selected) {
        this.selectGfid = selected;
    }

    /**
     * Returns a number string without a currency sign. With a matched format it shows that
     * format's client price or plain price. Without one it shows a range, for example client
     * prices 12, 8 and 20 give the minimum 8 and maximum 20 joined by "~".
     */
    public String getShowPrice() {
        GoodsFormatBean bean = getSelectGoodsFormatBean(selectGfid);
        if (bean != null) {
            // A non-empty token selects the client price; otherwise the format's plain price is
            // shown.
            if (TextUtil.isNotEmpty(ToKenUtil.getToken())) {
                return NumberUtil.double2String(bean.getClient_price_());
            } else {
                return NumberUtil.double2String(bean.getPrice_());
            }
        } else {
            // The same token test chooses between the client price range and the plain price range
            // when no format is selected.
            if (TextUtil.isNotEmpty(ToKenUtil.getToken())) {
                return getMutiClientPrice();
            } else {
                return getMutiMarketPrice();
            }
        }
    }

    public String getName(){
        return name_;
    }

    /**
     * 显示商品价格
     */
    public SpannableString getPriceStr(boolean original, boolean format) {
        // For example, with more than one format and format false, the text becomes "￥", the
        // formatted price, then " 起".
        String sPrice = "￥" + NumberUtil.double2String(getPrice(format));
        // The suffix appears only for a multi-format goods shown at goods level (format false). A
        // single format, or a format-level price, keeps the bare amount.
        if (getFormatCount() > 1&&!format) {
            sPrice += " 起";
        }
        SpannableString sp = new SpannableString(sPrice);
        if (!original) {
            // The range 0 to 1 covers only the leading "￥". It is set to 12dp here, or to 9dp in
            // the original branch below.
            sp.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(12)), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            if (getFormatCount() > 1&&!format) {
                // The range length-1 to length covers the final character, which is "起" whenever
                // the suffix was appended above. It gets 9.5dp and grey #999999.
                sp.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(9.5f)), sp.length() - 1, sp.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), sp.length() - 1, sp.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } else {
            // Original styling: the currency sign is set to 9dp, and below, the final character to
            // 11dp in the same grey.
            sp.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(9)), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            if (getFormatCount() > 1&&!format) {
                sp.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(11)), sp.length() - 1, sp.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), sp.length() - 1, sp.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return sp;
    }

    public List<GoodsPropsBean> getPropertyList() {
        return propertyList;
    }

    public double getSeckill_scale_() {
        return seckill_scale_;
    }

    /**
     * Returns price_ directly. The boolean overload below instead returns activity or client
     * prices.
     */
    public double getPrice() {
        return price_;
    }

    public double getAct_price_() {
        return act_price_;
    }

    public long getOnsale_expired_() {
        return onsale_expired_;
    }

    public int getType_() {
        return type_;
    }

    /**
     * Returns the first tag, or null when the list is null or empty. The second and third getters
     * follow the same pattern at indices 1 and 2.
     */
    public String getTagFirst() {
        if (tagIconList != null && tagIconList.size() > 0) {
            return tagIconList.get(0);
        }
        return null;
    }

    public void setFormat_(String format_) {
        this.format_ = format_;
    }

    public String getTagSecond() {
        if (tagIconList != null && tagIconList.size() > 1) {
            return tagIconList.get(1);
        }
        return null;
    }

    public String getTagThird() {
        if (tagIconList != null && tagIconList.size() > 2) {
            return tagIconList.get(2);
        }
        return null;
    }

    public void setProduct_price_(double product_price_) {
        this.product_price_ = product_price_;
    }

    /**
     * Returns the int product_enable_stock_ field, not the double per-format stock from
     * productList.
     */
    public int getFormatEnableStock() {
        return product_enable_stock_;
    }

    public double getProduct_act_price_() {
        return product_act_price_;
    }

    public void setProduct_act_price_(double product_act_price_) {
        this.product_act_price_ = product_act_price_;
    }

    public List<String> getTagIconList() {
        return tagIconList;
    }

    /**
     * Example with type_ 3, act_price_ 5.9 and product_act_price_ 0: format true gives 5.9. With
     * product_act_price_ 4.5, format true gives 4.5, while format false still gives 5.9. Any other
     * type_, including 2, gives client_price_.
     */
    public double getPrice(boolean format) {
        double price;
        if (format) {
            //商品为活动类型则使用活动价，否则使用商城价
            if (type_ == 3 || type_ == 5)
                price = product_act_price_ == 0 ? act_price_ : product_act_price_;
            else
                price = client_price_;
        } else {
            //商品为活动类型则使用活动价，否则使用商城价
            if (type_ == 3 || type_ == 5)
                price = act_price_;
            else
                price = client_price_;
        }
        return price;
    }

    /**
     * 显示商品原价
     */
    public SpannableString getOldPriceStr(boolean original, boolean format) {
        // Same yen prefix and span sizes as getPriceStr, built from getOldPrice. No " 起" suffix is
        // appended here.
        String sPrice = "￥" + NumberUtil.double2String(getOldPrice(format));

        SpannableString sp = new SpannableString(sPrice);
        if (!original) {
            sp.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(12)), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            if (getFormatCount() > 1&&!format) {
                sp.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(9.5f)), sp.length() - 1, sp.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), sp.length() - 1, sp.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } else {
            sp.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(9)), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            if (getFormatCount() > 1&&!format) {
                sp.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(11)), sp.length() - 1, sp.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), sp.length() - 1, sp.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return sp;
    }

    /**
     * Format-level original price. With format true, product_price_ 0 and price_ 30, it returns
     * 30; with product_price_ 25, it returns 25. With format false it always returns price_.
     */
    public double getOldPrice(boolean format) {
        if (format)
            return product_price_ == 0 ? price_ : product_price_;
        else
            return price_;
    }

    /**
     * 显示商品活动价
     */
    public SpannableString getActPriceStr(boolean original, boolean format) {

        // Uses the same getPrice(format) value as getPriceStr, but without the " 起" suffix.
        String sPrice = "￥" + NumberUtil.double2String(getPrice(format));
        SpannableString sp = new SpannableString(sPrice);
        if (!original) {
            sp.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(12)), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            if (getFormatCount() > 1&&!format) {
                sp.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(9.5f)), sp.length() - 1, sp.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), sp.length() - 1, sp.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } else {
            sp.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(9)), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            if (getFormatCount() > 1&&!format) {
                sp.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(11)), sp.length() - 1, sp.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), sp.length() - 1, sp.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return sp;
    }

    /**
     * Number of formats. A null list counts as 0, so the single-format and no-format cases both
     * stay at 1 or below.
     */
    public int getFormatCount() {
        if (productList == null)
            return 0;
        return productList.size();
    }

    /**
     * With no list, or at most one format, it returns the goods-level price_ instead of that
     * single format's price. Otherwise it joins the lowest and highest format prices with "~".
     */
    private String getMutiMarketPrice() {
        if (productList == null || productList.size() <= 1)
            return NumberUtil.double2String(price_);
        List<Double> prices = new ArrayList<>();
        for (GoodsFormatBean bean : productList)
            prices.add(bean.getPrice_());
        // Collections.min and Collections.max scan the whole list. If every format has the same
        // price, both ends of the range print the same number.
        return NumberUtil.double2String(Collections.min(prices)) + "~" + NumberUtil.double2String(Collections.max(prices));
    }

    /**
     * Mirrors getMutiMarketPrice using client prices. Zero or one format returns the goods-level
     * client_price_.
     */
    private String getMutiClientPrice() {
        if (productList == null || productList.size() <= 1)
            return NumberUtil.double2String(client_price_);
        List<Double> prices = new ArrayList<>();
        for (GoodsFormatBean bean : productList)
            prices.add(bean.getClient_price_());
        return NumberUtil.double2String(Collections.min(prices)) + "~" + NumberUtil.double2String(Collections.max(prices));
    }


    public double getOriginal_price_() {
        return original_price_;
    }

    public void setOriginal_price_(double original_price_) {
        this.original_price_ = original_price_;
    }

    public String getFormat_() {
        return format_;
    }
}
