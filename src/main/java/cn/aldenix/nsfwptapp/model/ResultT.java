package cn.aldenix.nsfwptapp.model;

/**
 * The server's answer envelope. resultCode 0 means success; resultData holds the payload.
 */
public class ResultT<T> {
    private int resultCode;
    private String resultMsg;
    private T resultData;

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public T getResultData() {
        return resultData;
    }
}
