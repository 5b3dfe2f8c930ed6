package io.cynoto.viewbuilder;

import android.content.Context;
import android.view.View;

import io.cynoto.bean.ItemAction;

/**
 * One item of a view-builder module (an entry of a module's "dataitems" or of a content's
 * "subitems"), parsed by gson: title, icon, description, classify label, tag style and the action
 * run on click.
 */
public class Dataitem {

    private String title;

    private String icon;

    private String description;

    private String classify;

    private Style style;

    private ItemAction itemAction;

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public String getClassify() {
        return classify;
    }

    public Style getStyle() {
        return style;
    }

    public ItemAction getItemAction() {
        return itemAction;
    }

    /**
     * Lets a click on the view run this item's action; an item without an action adds no
     * listener.
     */
    public void setClickAction(String tag, View view, Context context) {
        if (itemAction != null) {
            itemAction.setClickAction(tag, this, view, context);
        }
    }

    /**
     * The item's tag: its text and background colour.
     */
    public static class Style {

        private String text;

        private String color;

        public String getText() {
            return text;
        }

        public String getColor() {
            return color;
        }

    }

}
