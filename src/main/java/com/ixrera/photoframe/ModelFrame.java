/*
 * A serializable record, kept by @Keep, with the same four public String fields and accessors as
 * FrameModel. FrameLoadListener casts adapter items to this type and switches on getDir() to
 * choose frame slots.
 */
package com.ixrera.photoframe;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class ModelFrame implements Serializable {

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

    public void setDir(String str) {
        this.fdir = str;
    }

    public void setFid(String str) {
        this.fid = str;
    }

    public void setFthumburl(String str) {
        this.fthumburl = str;
    }

    public void setUrl(String str) {
        this.furl = str;
    }
}
