package com.lanvotra.huodongji.model;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanvotra.huodongji.Huodongji;

public class RelationModel {
	private final static String TAG = "RelationModel";

	public void applyRelation(int obUserId, int type, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("obUserId", obUserId);
		params.put("type", type);
		Huodongji.post(CommonDefine.URL_APPLY_RELATIONSHIP, params, responseHandler);
	}

	public void deleteRelation(int obUserId, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("obUserId", obUserId);
		Huodongji.post(CommonDefine.URL_DELETE_RELATIONSHIP, params, responseHandler);
	}

	public void setRelationship(int obUserId, int relation, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("obUserId", obUserId);
		params.put("relation", relation);
		Huodongji.post(CommonDefine.URL_SET_RELATIONSHIP, params, responseHandler);
	}

	public void friendList(AsyncHttpResponseHandler responseHandler) {
		Huodongji.post(CommonDefine.URL_GET_FRIEND_USERS, null, responseHandler);
	}
}
