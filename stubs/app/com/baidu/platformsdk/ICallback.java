// Stand-in for the platform sign-in SDK's callback interface (com.baidu.platformsdk, not served here).
package com.baidu.platformsdk;

public interface ICallback<T> {
    void onCallback(int code, String msg, T data);
}
