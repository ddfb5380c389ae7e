/*
 * Gives callers a shared set of service API objects. Each one is created on the first call to its
 * getter and then held in a field, so every later call on the same YunQing returns that same
 * instance. YunFileWriter uses the file API and the user-resource API from it.
 */
package cn.norvavio.yunkit;

import cn.norvavio.yunkit.api.qing.QingDeviceApi;
import cn.norvavio.yunkit.api.qing.QingFileApi;
import cn.norvavio.yunkit.api.qing.QingFolderApi;
import cn.norvavio.yunkit.api.qing.QingGroupApi;
import cn.norvavio.yunkit.api.qing.QingLightlinkApi;
import cn.norvavio.yunkit.api.qing.QingLoginApi;
import cn.norvavio.yunkit.api.qing.QingMessageApi;
import cn.norvavio.yunkit.api.qing.QingNoteApi;
import cn.norvavio.yunkit.api.qing.QingOpversionApi;
import cn.norvavio.yunkit.api.qing.QingRecycleApi;
import cn.norvavio.yunkit.api.qing.QingRemarkApi;
import cn.norvavio.yunkit.api.qing.QingSearchApi;
import cn.norvavio.yunkit.api.qing.QingUserInfoApi;
import cn.norvavio.yunkit.api.qing.QingUserResourceApi;
import cn.norvavio.yunkit.api.v3.FileLinkApi;
import cn.norvavio.yunkit.api.v3.QingV3Api;

public class YunQing {
    /**
     * Every field stays null until its getter first runs. Nothing outside the getters assigns
     * them.
     */
    private FileLinkApi fileLinkApi;
    private QingLoginApi loginApi;
    private QingUserInfoApi userInfoApi;
    private QingOpversionApi opversionApi;
    private QingLightlinkApi lightlinkApi;
    private QingGroupApi groupApi;
    private QingDeviceApi deviceApi;
    private QingFileApi fileApi;
    private QingFolderApi folderApi;
    private QingMessageApi messageApi;
    private QingSearchApi searchApi;
    private QingRemarkApi remarkApi;
    private QingRecycleApi recycleApi;
    private QingV3Api v3Api;
    private QingUserResourceApi userResourceApi;

    private QingNoteApi noteApi;

    /**
     * Every getter follows the same pattern: create on null, store, then return the stored
     * instance.
     */
    public QingDeviceApi getDeviceApi() {
        if (deviceApi == null) {
            deviceApi = new QingDeviceApi();
        }
        return deviceApi;
    }

    /**
     * YunFileWriter routes its upload authorization, blocked-upload planning and commit requests
     * through this instance.
     */
    public QingFileApi getFileApi() {
        if (fileApi == null) {
            fileApi = new QingFileApi();
        }
        return fileApi;
    }

    public QingFolderApi getFolderApi() {
        if (folderApi == null) {
            folderApi = new QingFolderApi();
        }
        return folderApi;
    }

    public QingGroupApi getGroupApi() {
        if (groupApi == null) {
            groupApi = new QingGroupApi();
        }
        return groupApi;
    }


    public QingLightlinkApi getLightlinkApi() {
        if (lightlinkApi == null) {
            lightlinkApi = new QingLightlinkApi();
        }
        return lightlinkApi;
    }

    public QingLoginApi getLoginApi() {
        if (loginApi == null) {
            loginApi = new QingLoginApi();
        }
        return loginApi;
    }

    public QingMessageApi getMessageApi() {
        if (messageApi == null) {
            messageApi = new QingMessageApi();
        }
        return messageApi;
    }

    public QingNoteApi getNoteApi() {
        if (noteApi == null) {
            noteApi = new QingNoteApi();
        }
        return noteApi;
    }

    public QingOpversionApi getOpversionApi() {
        if (opversionApi == null) {
            opversionApi = new QingOpversionApi();
        }
        return opversionApi;
    }

    public QingRecycleApi getRecycleApi() {
        if (recycleApi == null) {
            recycleApi = new QingRecycleApi();
        }
        return recycleApi;
    }

    public QingRemarkApi getRemarkApi() {
        if (remarkApi == null) {
            remarkApi = new QingRemarkApi();
        }
        return remarkApi;
    }

    public QingSearchApi getSearchApi() {
        if (searchApi == null) {
            searchApi = new QingSearchApi();
        }
        return searchApi;
    }

    /**
     * Shares the lazy pattern with the other getters. A new YunQing starts with none of these
     * instances built.
     */
    public QingV3Api getV3Api() {
        if (v3Api == null) {
            v3Api = new QingV3Api();
        }
        return v3Api;
    }

    public QingUserInfoApi getUserInfoApi() {
        if (userInfoApi == null) {
            userInfoApi = new QingUserInfoApi();
        }
        return userInfoApi;
    }
    /**
     * Used by YunFileWriter to commit user resources after a ks3, qn or kp upload.
     */
    public QingUserResourceApi getUserResourceApi() {
        if (userResourceApi == null) {
            userResourceApi = new QingUserResourceApi();
        }
        return userResourceApi;
    }

    /**
     * The file-link API is created lazily in the same way.
     */
    public FileLinkApi getFileLinkApi() {
        if (fileLinkApi == null) {
            fileLinkApi = new FileLinkApi();
        }
        return fileLinkApi;
    }
}
