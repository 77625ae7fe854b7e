package cn.daltara.backend;

import cn.daltara.util.Key;
import com.google.gson.JsonObject;

/**
 * Stand-in for the app server's chat-room service (ChatRoomHttpClient.createRoom): CreateRoom keeps the room in
 * "chatRooms" (roomId, creator, roomName) and answers its new room id in an ASMX &lt;string&gt;; a request whose
 * appkey does not sign creator + roomName is refused with 403.
 */
public final class ChatService implements Backend.Service {

    @Override
    public void register(Backend backend) {
        Store store = backend.store;
        backend.route("CreateRoom", r -> {
            String creator = r.param("creator", ""), roomName = r.param("roomName", "");
            if (!Key.getAppKey(creator, roomName).equals(r.param("appkey"))) {
                return Reply.text("非法请求").status(403);
            }
            JsonObject room = new JsonObject();
            room.addProperty("roomId", String.valueOf(store.nextId("chatRooms", "roomId")));
            room.addProperty("creator", creator);
            room.addProperty("roomName", roomName);
            store.add("chatRooms", room);
            return Reply.asmxString(room.get("roomId").getAsString());
        });
    }
}
