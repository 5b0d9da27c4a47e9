package com.albelix.utils;

import io.realm.RealmObject;

/**
 * A favourite kept on the device. Type 2 is a class type: id is the type's id, meta1 the site,
 * meta2 the schedule filter that shows the type.
 */
public class MFFavourite extends RealmObject {

    private String id;
    private int type;
    private String name;
    private String meta1;
    private String meta2;

    public void setId(String id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMeta1(String meta1) {
        this.meta1 = meta1;
    }

    public void setMeta2(String meta2) {
        this.meta2 = meta2;
    }
}
