/*
 * Holds one brand record with underscore-named fields and exposes it through the GoodsFieldBean
 * contract via getName, getId and getChild. Children come from the data list, which the
 * two-argument constructor or setData fills, so a brand can serve as a named group of nested
 * brands. brandList is a separate list that only has a getter. Apart from the two allow flags and
 * data, the fields have no setters here and are only read.
 */
package allelin.bean;

import java.util.List;

public class BrandBean extends GoodsFieldBean {

    private boolean allow_buy_;
    private boolean allow_view_;
    private String create_time_;
    private String encrypted_;
    private String explain_;
    private long id_;
    private long company_id_;
    private String mod_time_;
    private String name_;
    private String region_ids_;
    private String region_names_;
    private Object seq_;
    private int status_;
    private String initial_;
    private int type_;
    private List<BrandBean> brandList;
    private List<BrandBean> data;
    private String img_;


    @Override
    public String getName() {
        return name_;
    }

    @Override
    public long getId() {
        return id_;
    }

    public void setData(List<BrandBean> data) {
        this.data = data;
    }

    /**
     * Returns data rather than brandList, so nested entries must be put into data to appear as
     * children. The result is null when neither the constructor nor setData supplied a list.
     */
    @Override
    public List<BrandBean> getChild() {
        return data;
    }

    public long getCompany_id_() {
        return company_id_;
    }

    public String getImg_() {
        return img_;
    }

    /**
     * Builds a grouping node that carries only a name and its children, while every other field
     * keeps its default; for example id_ is 0.
     */
    public BrandBean(String name, List<BrandBean> data) {
        this.name_ = name;
        this.data = data;
    }

    public BrandBean() {
    }

    public boolean isAllow_buy_() {
        return allow_buy_;
    }

    public void setAllow_buy_(boolean allow_buy_) {
        this.allow_buy_ = allow_buy_;
    }

    public boolean isAllow_view_() {
        return allow_view_;
    }

    public void setAllow_view_(boolean allow_view_) {
        this.allow_view_ = allow_view_;
    }

    public String getCreate_time_() {
        return create_time_;
    }

    public String getEncrypted_() {
        return encrypted_;
    }

    public String getExplain_() {
        return explain_;
    }

    /**
     * Returns the same value as getId, since both read id_.
     */
    public long getId_() {
        return id_;
    }

    public String getMod_time_() {
        return mod_time_;
    }

    public String getName_() {
        return name_;
    }

    public String getRegion_ids_() {
        return region_ids_;
    }

    public String getRegion_names_() {
        return region_names_;
    }

    public Object getSeq_() {
        return seq_;
    }

    public int getStatus_() {
        return status_;
    }

    public String getInitial_() {
        return initial_;
    }

    public int getType_() {
        return type_;
    }

    public List<BrandBean> getBrandList() {
        return brandList;
    }

}
