/*
 * Models an upload response as a failure count plus a DataBean whose four lists sort the returned
 * files by kind into images, audios, videos and others. Each list entry is a FileBean giving a URL
 * and a size held in a long. A caller reaches a file through getData(), then the list for its
 * kind. The data object and each list stay null unless set.
 */
package com.zalmeren.eClass.bean;

import java.util.List;

public class UploadFileResult {
    private DataBean data;
    private int failure;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getFailure() {
        return failure;
    }

    public void setFailure(int failure) {
        this.failure = failure;
    }

    /**
     * The lists are kept separately, so code looking for a returned file must know which of the
     * four kinds it was filed under.
     */
    public static class DataBean {
        private List<FileBean> images;
        private List<FileBean> audios;
        private List<FileBean> videos;
        private List<FileBean> others;

        public List<FileBean> getImages() {
            return images;
        }

        public void setImages(List<FileBean> images) {
            this.images = images;
        }

        public List<FileBean> getAudios() {
            return audios;
        }

        public void setAudios(List<FileBean> audios) {
            this.audios = audios;
        }

        public List<FileBean> getVideos() {
            return videos;
        }

        public void setVideos(List<FileBean> videos) {
            this.videos = videos;
        }

        public List<FileBean> getOthers() {
            return others;
        }

        public void setOthers(List<FileBean> others) {
            this.others = others;
        }
    }

    public static class FileBean {
        private String oUrl;
        private long fileSize;

        /**
         * The getter is spelled getoUrl and the setter setOUrl, so code that finds them by name
         * must use each spelling as it stands.
         */
        public String getoUrl() {
            return oUrl;
        }

        public void setOUrl(String oUrl) {
            this.oUrl = oUrl;
        }

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }
    }
}
