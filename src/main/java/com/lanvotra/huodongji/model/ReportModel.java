package com.lanvotra.huodongji.model;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanvotra.huodongji.Huodongji;

public class ReportModel {
	private final static String TAG = "ReportModel";

	public void addReport(int type, int sourceId, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("sourceId", sourceId);
		Huodongji.post(CommonDefine.URL_REPORT, params, responseHandler);
	}
}
