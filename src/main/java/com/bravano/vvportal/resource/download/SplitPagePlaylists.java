package com.bravano.vvportal.resource.download;

import com.bravano.vvportal.viewer.questionbank.control.bean.DownloadItem;
import com.bravano.vvportal.viewer.questionbank.control.bean.HlsPlaylist;

import java.util.ArrayList;

/**
 * The page maps of a split book the running task has read (the key and the pkey playlist) and the
 * page items built from them: the local pages (in the book's data file) and the remote ones.
 */
public class SplitPagePlaylists {
    /**
     * All four fields are null until the task sets them.
     */
    private HlsPlaylist keyPlaylist;
    private HlsPlaylist pkeyPlaylist;
    private ArrayList<DownloadItem> localItems;
    private ArrayList<DownloadItem> remoteItems;

    public HlsPlaylist getKeyPlaylist() {
        return keyPlaylist;
    }

    public void setKeyPlaylist(HlsPlaylist keyPlaylist) {
        this.keyPlaylist = keyPlaylist;
    }

    public HlsPlaylist getPkeyPlaylist() {
        return pkeyPlaylist;
    }

    public void setPkeyPlaylist(HlsPlaylist pkeyPlaylist) {
        this.pkeyPlaylist = pkeyPlaylist;
    }

    /**
     * The given list itself is kept, not a copy.
     */
    public void setLocalItems(ArrayList<DownloadItem> localItems) {
        this.localItems = localItems;
    }

    public void setRemoteItems(ArrayList<DownloadItem> remoteItems) {
        this.remoteItems = remoteItems;
    }

    /** The page items to fetch: the remote ones, else the local ones. */
    public ArrayList<DownloadItem> getDownloadItems() {
        // A remote list wins as soon as it is set, even when empty. The result is null when
        // neither list was set.
        return remoteItems != null ? remoteItems : localItems;
    }
}
