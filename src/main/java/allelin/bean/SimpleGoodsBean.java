/*
 * Describes one goods item in a paged list, with its image, name, brand and type identifiers, its
 * list of formats, an item code and a selected flag. getQCode builds a detail-page address by
 * appending id_ to a fixed prefix. getFormatSize counts the formats and treats a missing or empty
 * list as one.
 */
package allelin.bean;

import com.elrolor.hdbaselibrary.common.entity.BasePageDataHead;

import java.util.List;

public class SimpleGoodsBean extends BasePageDataHead<SimpleGoodsBean> {

    private long id_;
    private String main_img_;
    private String name_;
    private String brand_name_;
    private long brand_id_;
    private long type_id_;
    private String type_name_;
    private List<GoodsFormatBean> productList; //商品规格列表
    private String code_;//商品编号
    private boolean selected;

    /**
     * Appends the decimal id to the fixed prefix; for example, id_ 42 makes the result end in
     * "id=42".
     */
    public String getQCode() {
        return "https://m.shop.example/GoodsDetail?id=" + id_;
    }

    public long getId_() {
        return id_;
    }

    public void setId_(long id_) {
        this.id_ = id_;
    }

    public String getMain_img_() {
        return main_img_;
    }

    public void setMain_img_(String main_img_) {
        this.main_img_ = main_img_;
    }

    public String getName_() {
        return name_;
    }

    public void setName_(String name_) {
        this.name_ = name_;
    }

    public String getBrand_name_() {
        return brand_name_;
    }

    public void setBrand_name_(String brand_name_) {
        this.brand_name_ = brand_name_;
    }

    public long getBrand_id_() {
        return brand_id_;
    }

    public void setBrand_id_(long brand_id_) {
        this.brand_id_ = brand_id_;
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

    public List<GoodsFormatBean> getProductList() {
        return productList;
    }

    public void setProductList(List<GoodsFormatBean> productList) {
        this.productList = productList;
    }

    /**
     * Reads and writes code_, even though this accessor pair drops the trailing underscore that
     * the other accessors keep.
     */
    public String getCode() {
        return code_;
    }

    public void setCode(String code_) {
        this.code_ = code_;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Never returns less than 1: a null or empty productList gives 1, while a list of 3 formats
     * gives 3.
     */
    public int getFormatSize() {

        return productList == null || productList.size() == 0 ? 1 : productList.size();
    }
}
