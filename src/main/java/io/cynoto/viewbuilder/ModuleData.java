package io.cynoto.viewbuilder;

import io.cynoto.bean.ItemAction;

import java.util.List;

/**
 * One module of a view-builder page (an entry of the page's "subitems"), parsed by gson: its id
 * and type, its title bar data (title, icon, action, client id) and its items.
 */
public class ModuleData {

    private int id;

    private String type;

    private String title;

    private String desc;

    private String icon;

    private String clientId;

    private ItemAction itemAction;

    private List<Dataitem> dataitems;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public String getClientId() {
        return clientId;
    }

    public ItemAction getItemAction() {
        return itemAction;
    }

    public List<Dataitem> getDataitems() {
        return dataitems;
    }

}
