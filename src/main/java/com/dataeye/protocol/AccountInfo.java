/*
 * Writes an account under tags 0 to 13 in field order; writeTo and readFrom must keep the same tag
 * for each field. Ints and booleans that are absent on read keep the instance's current values.
 */
package com.dataeye.protocol;

import com.dataeye.serial.ByteReader;
import com.dataeye.serial.ByteStruct;
import com.dataeye.serial.ByteWriter;

import java.util.ArrayList;

/**
 * The account record of every part: its id, whether it was synced and registered, the login state,
 * the player's attributes and tags, and its login and register times in seconds. Only accountId is
 * required on read.
 */
public final class AccountInfo extends ByteStruct implements Cloneable {
    public String accountId = "";

    public boolean synced = false;

    public int registered = 0;

    public boolean loggedIn = false;

    public int level = 0;

    public int accountType = 0;

    public int gender = 0;

    public int age = 0;

    public String gameServer = "";

    public String roleName = "";

    public String roleId = "";

    public ArrayList tags = new ArrayList();

    public int loginTime = 0;

    public int registerTime = 0;

    public AccountInfo() {}

    @Override
    public void writeTo(ByteWriter wup) {
        wup.write(accountId, 0);
        wup.write(synced, 1);
        wup.write(registered, 2);
        wup.write(loggedIn, 3);
        wup.write(level, 4);
        wup.write(accountType, 5);
        wup.write(gender, 6);
        wup.write(age, 7);
        wup.write(gameServer, 8);
        wup.write(roleName, 9);
        wup.write(roleId, 10);
        wup.write(tags, 11);
        wup.write(loginTime, 12);
        wup.write(registerTime, 13);
    }

    /**
     * A one-string list shared by every read; it only tells the reader that the tags are strings,
     * and it is created on first use.
     */
    static ArrayList defaultTags;
    @Override
    public void readFrom(ByteReader rup) {
        // accountId is required, so input without tag 0 throws IllegalArgumentException.
        accountId = rup.read(0, true);
        synced = rup.read(synced, 1, false);
        registered = rup.read(registered, 2, false);
        loggedIn = rup.read(loggedIn, 3, false);
        level = rup.read(level, 4, false);
        accountType = rup.read(accountType, 5, false);
        gender = rup.read(gender, 6, false);
        age = rup.read(age, 7, false);
        // These reads have no default, so an absent tag gives null.
        gameServer = rup.read(8, false);
        roleName = rup.read(9, false);
        roleId = rup.read(10, false);
        if(null == defaultTags) {
            defaultTags = new ArrayList();
            defaultTags.add("");
        }
        ArrayList read = (ArrayList)rup.read(defaultTags, 11, false);
        // An absent list reads as null, so tags is replaced with a new empty list and is never
        // null after readFrom.
        tags = read == null ? new ArrayList() : read;
        loginTime = rup.read(loginTime, 12, false);
        registerTime = rup.read(registerTime, 13, false);
    }
}
