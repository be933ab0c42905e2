package cn.aldenix.nsfwptapp.model;

/**
 * The server's answer envelope {resultCode, resultMsg, resultData}. HttpRequest reads the code
 * (0 = success) and the message; callers get the payload.
 */
public class ResultT<T> {
    private T resultData;

    public T getResultData() {
        return resultData;
    }
}
