/*
 * Section header row whose payload is a string resource id, not text.
 */
package cn.talreren.shop.window.model;

/**
 * 搜索结果的分组标题，data 是标题文字的字符串资源 id
 */
public class SearchTitleModel extends SearchModel<Integer> {

    public SearchTitleModel(Integer titleResId, int type) {
        super(titleResId, type);
    }
}
