/*
 * Posts a create-room request to the app server through xUtils HttpUtils and passes the room id,
 * or a failure, to the caller's callback. The reply is XML; NetUtil.xmlParseString extracts its
 * string value, and an empty or missing value counts as a failure. The singleton holds no state.
 */
package cn.daltara.office.chat.education.module;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;

import cn.daltara.util.Key;
import cn.daltara.util.NetUtil;

/**
 * 应用服务器的聊天室接口：创建语音房间，返回房间号
 */
public class ChatRoomHttpClient {

    public static final String CREATE_ROOM = "http://web.office.example/oaservice/service/ChatRoom.asmx/CreateRoom";

    public interface ChatRoomHttpCallback<T> {
        void onSuccess(T t);

        void onFailed(int code, String errorMsg);
    }

    private static ChatRoomHttpClient instance;

    public static synchronized ChatRoomHttpClient getInstance() {
        if (instance == null) {
            instance = new ChatRoomHttpClient();
        }
        return instance;
    }

    /**
     * 创建房间：POST creator、roomName、appkey，返回&lt;string&gt;中的房间号
     */
    public void createRoom(String account, String roomName, final ChatRoomHttpCallback<String> callback) {
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("creator", account);
        params.addBodyParameter("roomName", roomName);
        // Key.getAppKey derives the appkey field from the account and the room name, in that
        // order.
        params.addBodyParameter("appkey", Key.getAppKey(new String[]{account, roomName}));
        new HttpUtils().send(HttpRequest.HttpMethod.POST, CREATE_ROOM, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // getBytes uses the platform default charset.
                String roomId = new NetUtil().xmlParseString(new ByteArrayInputStream(responseInfo.result.getBytes()));
                if (roomId == null || roomId.length() == 0) {
                    // Code -1 marks a reply that arrived but had no room id, as distinct from HTTP
                    // errors.
                    callback.onFailed(-1, "no room id");
                } else {
                    callback.onSuccess(roomId);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // HTTP failures pass xUtils' exception code and message through unchanged.
                callback.onFailed(error.getExceptionCode(), msg);
            }
        });
    }
}
