/*
 * Fixed data for one saved favorite. The constructor sets every field, and the fields are only
 * read through getters.
 */
package cn.talreren.shop.window.model;

import java.util.Date;

/**
 * 收藏列表的一项。type：1 文本，2 图片（content 为图片地址）；name 是收藏人
 */
public class CollectAdapterModel {
    private Integer id;
    private String content;
    /**
     * The row holder compares this with MessageItemLongClickCollectAction.COLLECT_IMAGE to choose
     * between text and image.
     */
    private Integer type;
    private String name;
    /**
     * May be null; the row then shows an empty time.
     */
    private Date createTime;

    public CollectAdapterModel(Integer id, String content, Integer type, String name, Date createTime) {
        this.id = id;
        this.content = content;
        this.type = type;
        this.name = name;
        this.createTime = createTime;
    }

    public Integer getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public Integer getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Date getCreateTime() {
        return createTime;
    }
}
