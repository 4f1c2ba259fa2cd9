/*
 * Holds one tab's id, title and image resource, with an optional pair of drawables for a normal
 * state and an animated state.
 */
package cn.talreren.shop.window.widget.entity;

/**
 * One tab of CommonTabLayout: its id, title and icon, or an icon that plays an animation when
 * selected.
 */
public class CommonTabEntity {
    public int id;
    public String tabTitle;
    public int tabImageResource;
    /**
     * Left null by the constructor; it is set only for tabs that animate.
     */
    public AnimationBean animationBean;

    public CommonTabEntity(int id, String tabTitle, int tabImageResource) {
        this.id = id;
        this.tabTitle = tabTitle;
        this.tabImageResource = tabImageResource;
    }

    public static class AnimationBean {
        public int drawableNormal;
        public int drawableAnimation;
    }
}
