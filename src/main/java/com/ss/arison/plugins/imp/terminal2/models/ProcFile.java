/*
 * Holds a file path together with the text that was in that file when the object was built, so it
 * can be passed between Android components through a Parcel. The text is read once in the path
 * constructor and never refreshed. Writing to a parcel stores the absolute path and then the
 * content, and the parcel constructor reads them back in that same order.
 */
package com.ss.arison.plugins.imp.terminal2.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ProcFile extends File implements Parcelable {

    public final String content;

    /**
     * Joins the lines with a single newline and adds no trailing newline, so a file holding lines
     * a and b yields "a\nb". The reader is closed in finally even when reading throws.
     */
    protected static String readFile(String path) throws IOException {
        BufferedReader reader = null;
        try {
            StringBuilder data = new StringBuilder();
            reader = new BufferedReader(new FileReader(path));
            String el = reader.readLine();
            String delimiter = "";
            while (el != null){
                data.append(delimiter);
                data.append(el);
                delimiter = "\n";
                el = reader.readLine();
            }
            return data.toString();
        } finally {
            if (reader != null) reader.close();
        }
    }

    protected ProcFile(String path) throws IOException {
        super(path);
        content  = readFile(path);
    }

    /**
     * Reads in the order writeToParcel wrote: the path first, then the content.
     */
    protected ProcFile(Parcel in) {
        super(in.readString());
        content = in.readString();
    }

    public static final Creator<ProcFile> CREATOR = new Creator<ProcFile>() {
        @Override
        public ProcFile createFromParcel(Parcel in) {
            return new ProcFile(in);
        }

        @Override
        public ProcFile[] newArray(int size) {
            return new ProcFile[size];
        }
    };

    /**
     * Returns the character count of the captured text, not the byte size on disk, and it does not
     * follow later changes to the file.
     */
    @Override
    public long length() {
        return content.length();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getAbsolutePath());
        dest.writeString(this.content);
    }
}
