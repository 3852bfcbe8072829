/*
 * Mirrors the nested answer response.fileList[].fileID. It does not extend BaseResponse, so it has
 * no ret_code.
 */
package com.renvora.mpos.bean.response;

import java.util.List;

/**
 * Answer of the jlcard photo upload: the stored files' ids.
 */
public class JlcardPicResponse {
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        private List<FileInfo> fileList;

        public List<FileInfo> getFileList() {
            return fileList;
        }
    }

    /**
     * One stored file; only its id is read.
     */
    public static class FileInfo {
        private String fileID;

        public String getFileID() {
            return fileID;
        }
    }
}
