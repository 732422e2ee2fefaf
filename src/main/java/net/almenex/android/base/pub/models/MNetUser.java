/*
 * Holds the publisher's user targeting values. They are set once through the constructor, are
 * final, and are read back through getters.
 */
package net.almenex.android.base.pub.models;

/**
 * The publisher's user, for targeting (MNet.setMNetUser).
 */
public final class MNetUser {

    public final String id;
    public final String gender;
    public final int yob;
    public final String data;
    public final String keyWords;

    /**
     * The arguments go id, gender, yob, data, keyWords; the four strings can be swapped without a
     * compile error, silently changing their meaning.
     */
    public MNetUser(String id, String gender, int yob, String data, String keyWords) {
        this.id = id;
        this.gender = gender;
        this.yob = yob;
        this.data = data;
        this.keyWords = keyWords;
    }

    public String getId() {
        return id;
    }

    public String getGender() {
        return gender;
    }

    public int getYob() {
        return yob;
    }

    public String getData() {
        return data;
    }

    public String getKeyWords() {
        return keyWords;
    }
}
