package com.ss.aris.open.im;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/** A friend found on the chat service, kept on the device. */
@Table(name = "Friend")
public class Friend extends Model {
    @Column
    public String name;
    @Column
    public String uId;

    public Friend() {
    }

    public Friend(String name, String uId) {
        this.name = name;
        this.uId = uId;
    }
}
