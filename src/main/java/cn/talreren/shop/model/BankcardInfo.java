/*
 * Holds one payment option for a list, with a remote image address and a local fallback resource.
 */
package cn.talreren.shop.model;

/**
 * 付款方式列表里的一项：银行卡，或 id 为 -1000 的零钱
 */
public class BankcardInfo {
    /**
     * Boxed and possibly null, so unboxing it for the -1000 check needs a null check first.
     */
    private Integer id;
    private String name;
    private String portraitUri;
    /**
     * 没有 portraitUri 时显示的图片资源
     */
    private int defPortraitResId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public int getDefPortraitResId() {
        return defPortraitResId;
    }

    public void setDefPortraitResId(int defPortraitResId) {
        this.defPortraitResId = defPortraitResId;
    }
}
