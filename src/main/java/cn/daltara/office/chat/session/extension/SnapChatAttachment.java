/*
 * Holds a file reference (local path, md5, remote url and size) for the SnapChat custom message
 * type and converts it to and from JSON. toJson writes the fields and wraps them with type
 * SnapChat through CustomAttachParser.packData. The JSON constructor reads the same keys back
 * through load.
 */
package cn.daltara.office.chat.session.extension;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

/**
 * 阅后即焚
 */
public class SnapChatAttachment extends FileAttachment {

    // 解析参数key
    private static final String KEY_PATH = "path";
    /**
     * These keys are shared by toJson and load; renaming one breaks reading of previously stored
     * data.
     */
    private static final String KEY_MD5 = "md5";
    private static final String KEY_URL = "url";
    private static final String KEY_SIZE = "size";

    public SnapChatAttachment() {
        super();
    }

    public SnapChatAttachment(JSONObject data) {
        super();
        this.load(data);
    }

    @Override
    public String toJson(boolean send) {
        // 将参数转换为json串
        JSONObject data = new JSONObject();
        try {
            // The local path is written only when not sending, so the sent payload carries the url
            // instead of a device path.
            if (!send && !TextUtils.isEmpty(path)) {
                data.put(KEY_PATH, path);
            }
            if (!TextUtils.isEmpty(md5)) {
                data.put(KEY_MD5, md5);
            }
            // url and size are written unconditionally, even when url is null or size is zero.
            data.put(KEY_URL, url);
            data.put(KEY_SIZE, size);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return CustomAttachParser.packData(CustomAttachmentType.SnapChat, data);
    }

    private void load(JSONObject data) {

        // 从json中解析出附件数据
        path = data.getString(KEY_PATH);
        md5 = data.getString(KEY_MD5);
        url = data.getString(KEY_URL);
        // A missing size becomes 0, while missing string keys come back as null.
        size = data.containsKey(KEY_SIZE) ? data.getLong(KEY_SIZE) : 0;
    }
}
