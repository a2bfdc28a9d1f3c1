package com.norvotor.service.entity;

/**
 * One home category: id as sent to ClassListActivity ("0" is the random-match entry), a drawable
 * resource for its icon and its title.
 */
public class HomeClassbean {

    private String id;
    private int icon;
    private String title;

    public HomeClassbean(String id, int icon, String title) {
        this.id = id;
        this.icon = icon;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
