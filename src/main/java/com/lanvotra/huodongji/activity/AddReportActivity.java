/*
 * Shows a report confirmation screen. The yes button sends a report for the type and sourceId
 * taken from the Intent through ReportModel.addReport, and the no button just closes. The response
 * handler closes the screen on status 200 and otherwise shows a failure toast. No progress dialog
 * is shown.
 */
package com.lanvotra.huodongji.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lanvotra.huodongji.R;
import com.lanvotra.huodongji.model.ReportModel;
import com.lanvotra.huodongji.util.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AddReportActivity extends Activity {
    private ReportModel reportModel;
    private Context mContext;


    private TextView tip0;
    private TextView tip1;
    private TextView tip2;
    private TextView tip3;
    private TextView tip4;
    private TextView tip5;
    private Button yes_report_btn;
    private Button no_report_btn;
    /**
     * Both default to 0 when the launching Intent lacks the extra, and both are sent as given.
     */
    public int sourceId;
    public int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_word);
        mContext = this;
        // findView runs before init creates reportModel. The yes listener still works because it
        // reads reportModel only when clicked, which happens after onCreate has finished.
        findView();
        init();
        try {
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void findView() {
        tip0 = (TextView) findViewById(R.id.report_tip0);
        tip1 = (TextView) findViewById(R.id.report_tip1);
        tip2 = (TextView) findViewById(R.id.report_tip2);
        tip3 = (TextView) findViewById(R.id.report_tip3);
        tip4 = (TextView) findViewById(R.id.report_tip4);
        tip5 = (TextView) findViewById(R.id.report_tip5);
        yes_report_btn = (Button) findViewById(R.id.yes_report_btn);
        yes_report_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click sends a new request with a new handler.
                reportModel.addReport(type,sourceId,getAddReportResponseHandler());
            }
        });

        no_report_btn = (Button) findViewById(R.id.no_report_btn);
        no_report_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without sending anything and without setting a result.
                finish();
            }
        });
    }

    private void init() {
        reportModel = new ReportModel();
        type = getIntent().getIntExtra("type",0);
        sourceId = getIntent().getIntExtra("sourceId",0);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The home item acts like the back key, and other items go to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }


    public AsyncHttpResponseHandler getAddReportResponseHandler() {
        return new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                try {
                    // Only status 200 counts as success; a refusal keeps the screen open with the
                    // failure toast, and a missing field throws, is logged, and leaves it open.
                    if (response.getInt("status") == 200) {
                        ToastUtil.show(mContext,"举报成功");
                        finish();
                    } else {
                        ToastUtil.show(mContext, "举报失败，再试试看");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // Network or HTTP failures show the same toast as a refused report and leave the
                // screen open, so the user can press yes again.
                ToastUtil.show(mContext, "举报失败，再试试看");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                // A failure with a JSON body is passed to the string overload, so the error body
                // itself is not read.
                onFailure(statusCode, headers, (String) null, throwable);
            }

        };
    }
}
