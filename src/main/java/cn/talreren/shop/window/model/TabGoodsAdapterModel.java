/*
 * Fixed data for one goods card, set once by the constructor.
 */
package cn.talreren.shop.window.model;

/**
 * 商品列表的一项：图片、链接、标题、券后价和月销量
 */
public class TabGoodsAdapterModel {
    private String img;
    private String url;
    private String title;
    /**
     * Kept as text, so it is shown as given, with no number formatting or rounding.
     */
    private String afterCouponsPrice;
    /**
     * Monthly sales count, as a plain int.
     */
    private int monthlySales;

    public TabGoodsAdapterModel(String img, String url, String title, String afterCouponsPrice, int monthlySales) {
        this.img = img;
        this.url = url;
        this.title = title;
        this.afterCouponsPrice = afterCouponsPrice;
        this.monthlySales = monthlySales;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getAfterCouponsPrice() {
        return afterCouponsPrice;
    }

    public int getMonthlySales() {
        return monthlySales;
    }
}
