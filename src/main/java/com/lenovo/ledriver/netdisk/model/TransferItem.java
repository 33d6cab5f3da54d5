/*
 * Holds one entry of a transfer list: path, name, size in bytes, kind and state codes, offset,
 * revision, hash, thumbnail flag and neid. It also holds the active and selected flags and the
 * TransferTask linked to it. Instances are built from a JSON description, from explicit fields, or
 * from just a path and name, and are then changed through the setters.
 */
package com.lenovo.ledriver.netdisk.model;

import com.lenovo.ledriver.netdisk.sdk.message.TransferTask;
import com.lenovo.ledriver.netdisk.utils.JsonHelper;

import org.json.JSONObject;

public class TransferItem {
    private String path;
    private String name;
    private long bytes; /* -1 for invalid bytes */
    private int kind;
    private int state;
    private long offset;
    private String revision;
    private String sizeText;
    private boolean thumbExists = false;
    private String hash;
    private int neid;
    private boolean active;
    private boolean selected;
    private TransferTask task;

    public TransferItem() {
    }

    /**
     * kind, state, name and offset come from the arguments; everything else is parsed from json.
     */
    public TransferItem(int kind, int state, String name, long offset, String json) {
        this.kind = kind;
        this.state = state;
        this.name = name;
        this.offset = offset;
        parseJson(json);
    }

    /**
     * The value passed as revison is stored in sizeText; revision stays null and neid stays 0.
     */
    public TransferItem(int kind, String path, long bytes, String hash, String revison, String name) {
        this.path = path;
        this.bytes = bytes;
        this.hash = hash;
        this.name = name;
        this.kind = kind;
        this.sizeText = revison;
    }

    /**
     * neid and bytes are set to -1 to mark them as unknown; state stays 0.
     */
    public TransferItem(int kind, String path, String name) {
        this.path = path;
        this.neid = -1;
        this.bytes = -1;
        this.hash = null;
        this.name = name;
        this.kind = kind;
    }

    /**
     * Same as the path-and-name constructor, but with a known size and state.
     */
    public TransferItem(int kind, String path, String name, long size, int state) {
        this.path = path;
        this.neid = -1;
        this.bytes = size;
        this.hash = null;
        this.name = name;
        this.kind = kind;
        this.state = state;
    }

    /**
     * Reads the keys path, neid, bytes, thumb_exist, rev, hash and size into their fields; "rev"
     * fills revision and "size" fills sizeText. A string that is not valid JSON assigns nothing,
     * leaving for example path null and bytes 0.
     */
    private void parseJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            this.path = JsonHelper.getString(jsonObject, "path");
            this.neid = JsonHelper.getInt(jsonObject, "neid");
            this.bytes = JsonHelper.getLong(jsonObject, "bytes");
            this.thumbExists = JsonHelper.getBoolean(jsonObject, "thumb_exist");
            this.revision = JsonHelper.getString(jsonObject, "rev");
            this.hash = JsonHelper.getString(jsonObject, "hash");
            this.sizeText = JsonHelper.getString(jsonObject, "size");
        } catch (Exception e) {

        }
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setBytes(long bytes) {
        // The full long value is stored, so sizes of 2 GiB and up are kept intact.
        this.bytes = bytes;
    }

    /**
     * The linked task is kept by reference and returned unchanged by getTask.
     */
    public void setTask(TransferTask task) {
        this.task = task;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return this.active;
    }

    public TransferTask getTask() {
        return this.task;
    }

    public String getPath() {
        return this.path;
    }

    public String getHash() {
        return this.hash;
    }

    public long getBytes() {
        return this.bytes;
    }

    public String getName() {
        return this.name;
    }

    public int getState() {
        return this.state;
    }

    public long getOffset() {
        return this.offset;
    }

    public boolean isThumbExists() {
        return this.thumbExists;
    }

    public String getRevision() {
        return this.revision;
    }
}
