package cn.daltara.office.chat.session.extension;

/**
 * 自定义消息
 */
public interface CustomAttachmentType {

    /**
     * 猜拳
     */
    int Guess = 1;

    /**
     * 阅后即焚
     */
    int SnapChat = 2;

    /**
     * 贴图
     */
    int Sticker = 3;

    /**
     * rts互动白板
     */
    int RTS = 4;

    /**
     * 群体语音
     */
    int GroupChat = 10;

    /**
     * 签到
     */
    int Permission = 10;
}
