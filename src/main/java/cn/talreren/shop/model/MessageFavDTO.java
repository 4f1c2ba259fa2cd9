/*
 * Read-only item of the favourites list. Every field is boxed and may be null, so unboxing type or
 * timestamp needs a check.
 */
package cn.talreren.shop.model;

/**
 * 收藏的消息。type：1 文本，2 图片（content 为图片地址）；timestamp 为毫秒
 */
public class MessageFavDTO {
    private Integer id;
    private String content;
    private Integer type;
    private Long timestamp;

    public Integer getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public Integer getType() {
        return type;
    }

    public Long getTimestamp() {
        return timestamp;
    }
}
