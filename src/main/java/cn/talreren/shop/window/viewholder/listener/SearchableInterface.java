/*
 * Contract for components that can run a text search and be cleared.
 */
package cn.talreren.shop.window.viewholder.listener;

public interface SearchableInterface {
    void search(String query);

    void clear();

}
