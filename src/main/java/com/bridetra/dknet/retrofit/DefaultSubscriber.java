package com.bridetra.dknet.retrofit;

import com.bridetra.dknet.bean.BaseResult;

/** Answer of one NetManager request, called on the main thread. */
public abstract class DefaultSubscriber<T> {
    /**
     * Never called with null; NetManager turns a null parse into onError.
     */
    public abstract void onSuccess(T t);

    /** result carries the HTTP code and message of a non-2xx answer, else null. */
    public abstract void onError(Throwable e, BaseResult result);
}
