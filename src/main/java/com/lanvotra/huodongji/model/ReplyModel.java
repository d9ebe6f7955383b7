package com.lanvotra.huodongji.model;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanvotra.huodongji.Huodongji;

public class ReplyModel {
	private final static String TAG = "ReplyModel";

	public void addReply(int photoId, String text, int toUserId, int type, int ownerId, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("photoId", photoId);
		params.put("text", text);
		params.put("toUserId", toUserId);
		params.put("type", type);
		params.put("ownerId", ownerId);
		Huodongji.post(CommonDefine.URL_ADD_REPLY, params, responseHandler);
	}

	public void getNewReply(String x_position, String y_position, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("x_position", x_position);
		params.put("y_position", y_position);
		Huodongji.post(CommonDefine.URL_CHECK_REPLY, params, responseHandler);
	}

	public void getReplyList(int feedId, int skipId, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("feedId", feedId);
		params.put("skipId", skipId);
		Huodongji.post(CommonDefine.URL_GET_REPLY_LIST, params, responseHandler);
	}

	public void getVisitorReplyList(int feedId, int skipId, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("feedId", feedId);
		params.put("skipId", skipId);
		Huodongji.post(CommonDefine.URL_VISITOR_REPLY_LIST, params, responseHandler);
	}

	public void getAllReplies(int skipId, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("skipId", skipId);
		Huodongji.post(CommonDefine.URL_GET_ALL_REPLIES, params, responseHandler);
	}
}
