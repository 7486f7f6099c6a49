/*
 * Serves a batch holding exactly one UrlTask, built on first use from the constructor's label,
 * url, suffix and prefix.
 */
package com.iflytek.commonbizhelper.download.source;

import com.iflytek.commonbizhelper.download.DownloadBatch;
import com.iflytek.commonbizhelper.download.DownloadItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 只包含单个下载项的资源
 *
 */
public class UrlSource implements DownloadBatch {

    private String suffix;

    private String prefix;

    private String label;

    private String url;

    private List<DownloadItem> tasks;


    public UrlSource(String label, String url, String suffix, String prefix){
        this.label = label;
        this.url = url;
        this.suffix = suffix;
        this.prefix = prefix;
    }

    @Override
    public List<DownloadItem> getItems() {

        // Null and empty lists both get one new task, so a cleared list is refilled; otherwise the
        // same list instance is returned.
        if (tasks == null || tasks.isEmpty()) {

            if (tasks != null) {
                tasks.clear();
            } else {
                tasks = new ArrayList<DownloadItem>();
            }

            UrlTask task = new UrlTask(label, url, suffix, prefix);

            tasks.add(task);


        }
        return tasks;
    }

    public String getUrl() {
        return label;
    }

    public String buildFullUrl() {
        // Joins prefix then suffix with no separator.
        return prefix + suffix;
    }

    public String getFilePath() {
        // getItems always holds at least one item here, so index 0 exists.
        return getItems().get(0).getFilePath();
    }
}
