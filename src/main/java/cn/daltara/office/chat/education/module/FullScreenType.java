/*
 * Two full-screen states with int codes 0 and 1, plus a lookup from code to state.
 */
package cn.daltara.office.chat.education.module;

public enum FullScreenType {
    CLOSE(0),
    OPEN(1),;
    private int value;

    FullScreenType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans values() in order; any code other than 0 or 1, such as 5, falls back to CLOSE rather
     * than null.
     */
    public static FullScreenType statusOfValue(int status) {
        for (FullScreenType type : values()) {
            if (type.getValue() == status) {
                return type;
            }
        }
        return CLOSE;
    }
}
