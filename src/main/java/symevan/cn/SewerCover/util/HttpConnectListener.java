/*
 * Contract for starting a POST or GET and receiving its response or error text, each call carrying
 * an int index.
 */
package symevan.cn.SewerCover.util;

import com.loopj.android.http.RequestParams;

/**
 * 网络请求及其回调
 */
public interface HttpConnectListener {
	void post(RequestParams rp, String url, int index);

	void get(String url, int index);

	void success(String response, int index);

	void fail(String errorResponse, int index);
}
