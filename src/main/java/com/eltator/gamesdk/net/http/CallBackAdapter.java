/*
 * Parses the server's JSON answer and dispatches it to onNext or onError. TwHttpUtils calls
 * onAnswer and onError on the main thread.
 */
package com.eltator.gamesdk.net.http;

import com.eltator.gamesdk.log.Log;
import com.google.gson.Gson;

import org.json.JSONObject;

/** The answer {"ret":1,"msg":"…","data":{…}}: ret 1 gives the data as T, else an error. */
public abstract class CallBackAdapter<T> {
    private final Class<T> type;

    public CallBackAdapter(Class<T> type) {
        this.type = type;
    }

    protected abstract void onNext(T results);

    protected void onError(int ret, String msg) {
        Log.i("eltator", "request failed: ret " + ret + ", " + msg);
    }

    void onAnswer(String answer) {
        T results;
        try {
            JSONObject json = new JSONObject(answer);
            // optInt gives 0 for a missing or non-numeric ret, so such answers count as errors.
            if (json.optInt("ret") != 1) {
                onError(json.optInt("ret"), json.optString("msg"));
                return;
            }
            JSONObject data = json.getJSONObject("data");
            results = type == JSONObject.class ? type.cast(data) : new Gson().fromJson(data.toString(), type);
        } catch (Exception e) {
            // Bad JSON, a missing or non-object data field, and Gson failures all become ret -1.
            onError(-1, "无法读取服务器的应答: " + e);
            return;
        }
        // onNext sits outside the try, so an exception thrown by a subclass is not reported as a
        // parse error.
        onNext(results);
    }
}
