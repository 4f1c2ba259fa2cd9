/*
 * Holds one image URL of the complaint grid. The grid cell compares it with "add" exactly.
 */
package cn.talreren.shop.window.model;

/**
 * 投诉图片。imgUrl 为 "add" 的一项是末尾的添加按钮
 */
public class ComplaintPhotoAdapterModel {
    private String imgUrl;

    public ComplaintPhotoAdapterModel(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
