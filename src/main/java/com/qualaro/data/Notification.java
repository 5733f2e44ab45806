/*
 * A mutable bean for one stored notification. Its id, type, value, extraValue and read state can
 * only be written here, while title, message and timestamp can also be read back.
 */
package com.qualaro.data;

/**
 * One row of the notification table.
 */
public class Notification {
    private int id;
    private String title;
    private String message;
    private String type;
    private String value;
    private String extraValue;
    /**
     * Defaults to false until setRead is called.
     */
    private boolean read;
    /**
     * Kept as the string it was given. Nothing here parses or checks its format.
     */
    private String timestamp;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setExtraValue(String extraValue) {
        this.extraValue = extraValue;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
