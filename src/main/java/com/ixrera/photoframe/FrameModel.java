/*
 * A serializable record, kept by @Keep, of four public String fields that can be set directly or
 * through the setters. getDir and getUrl read fdir and furl, and the other two accessors match
 * their field names.
 */
package com.ixrera.photoframe;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class FrameModel implements Serializable {
    public String fdir;
    public String fid;
    public String fthumburl;
    public String furl;

    public String getDir() {
        return fdir;
    }

    public String getFid() {
        return fid;
    }

    public String getFthumburl() {
        return fthumburl;
    }

    public String getUrl() {
        return furl;
    }

    public void setFthumburl(String str) {
        fthumburl = str;
    }

    public void setDir(String str) {
        fdir = str;
    }

    public void setFid(String str) {
        fid = str;
    }

    public void setUrl(String str) {
        furl = str;
    }
}
