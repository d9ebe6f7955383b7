/*
 * Lets a registering user pick a school level from four fixed rows. Rows 0 to 2 open
 * SchoolActivity with request code 201 and a schoolType of 3, 2 or 1. When that screen returns
 * result 1001, 1002 or 1003, its SchoolEntity is passed to this screen's caller under the same
 * code. Row 3 skips the search and returns a placeholder school with level 4 and result 1004 at
 * once.
 */
package com.lanvotra.huodongji.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotra.huodongji.ProgressHUD;
import com.lanvotra.huodongji.R;
import com.lanvotra.huodongji.model.SchoolEntity;

/**
 * 注册时选择学校层次页
 * 
 */
public class RegisterSchoolActivity extends FragmentActivity {

	private ListView listView;

	private LAdapter lAdapter;

	private Context mContext;

	private int gender;

	private String oringinBirthday;
	private ProgressHUD progressHUD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		try {
			getActionBar().setHomeButtonEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_setting);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(false);
		mContext = this;
		findView();
		init();
	}

	private void findView() {
		listView = (ListView) findViewById(R.id.settingListView);
	}

	private void init() {
		lAdapter = new LAdapter(mContext, listView);
		// Lets the list show the overscroll effect even though its four rows may fit on screen.
		listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		listView.setAdapter(lAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows map to schoolType in reverse: row 0 gives 3, row 1 gives 2, row 2 gives 1.
				// Each sends an empty SchoolEntity and type 1.
				if (position == 0) {// 根据所选层次设置学校类型，再去搜索学校
					Intent intent = new Intent(mContext, SchoolActivity.class);
					intent.putExtra("schoolType", 3);
					SchoolEntity school = new SchoolEntity();
					intent.putExtra("school", school);
					intent.putExtra("type", 1);
					startActivityForResult(intent, 201);
				} else if (position == 1) {
					Intent intent = new Intent(mContext, SchoolActivity.class);
					intent.putExtra("schoolType", 2);
					SchoolEntity school = new SchoolEntity();
					intent.putExtra("school", school);
					intent.putExtra("type", 1);
					startActivityForResult(intent, 201);

				} else if (position == 2) {
					Intent intent = new Intent(mContext, SchoolActivity.class);
					intent.putExtra("schoolType", 1);
					SchoolEntity school = new SchoolEntity();
					intent.putExtra("school", school);
					intent.putExtra("type", 1);
					startActivityForResult(intent, 201);
				} else if (position == 3) {// 其他学校，选这一项的时候，不搜索，直接返回
					SchoolEntity school = new SchoolEntity();
					// Id 0 and years of 0 mark a school that was not found by search.
					school.schoolId = 0;
					school.schoolLevel = 4;// “其他类型学校”的level是4
					school.schoolName = "其它";
					school.startYear = 0;
					school.graduateYear = 0;

					Intent intent = new Intent();
					intent.putExtra("school", school);
					// 1004 sets this choice apart from the 1001–1003 codes passed on from
					// SchoolActivity.
					setResult(1004, intent);
					finish();
				}

			}
		});
	}

	/**
	 * 学校层次adapter
	 * 
	 */
	private class LAdapter extends BaseAdapter {

		/**
		 * These constants match the row positions 0 to 3, but getView and the click listener
		 * compare against literal numbers.
		 */
		public static final int MASTER_SCHOOL = 0;

		public static final int COLLEGE_SCHOOL = 1;

		public static final int HIGH_SCHOOL = 2;

		public static final int NO_SCHOOL = 3;

		private Context mContext;

		LayoutInflater inflater;

		@SuppressWarnings("unused")
		private ListView mListView;

		public LAdapter(Context context, ListView listView) {
			this.mContext = context;
			this.mListView = listView;
		}

		@Override
		public int getCount() {
			// The row count is fixed at four, one per level label below.
			return 4;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and ignores convertView; the holder is stored as the
			// tag but never read back.
			inflater = LayoutInflater.from(mContext);

			View view = View.inflate(mContext, R.layout.user_data_item,
					null);
			ViewHolder holder = new ViewHolder();

			holder.paramTextView = (TextView) view.findViewById(R.id.datapara);
			holder.nameTextView = (TextView) view.findViewById(R.id.dataname);
			view.setTag(holder);

			if (position == 0) {
				holder.nameTextView.setText("硕士");
			} else if (position == 1) {
				holder.nameTextView.setText("本科");
			} else if (position == 2) {
				holder.nameTextView.setText("高中");
			} else if (position == 3) {
				holder.nameTextView.setText("其它（没有找到学校）");
			}
			return view;
		}

		public class ViewHolder {
			TextView nameTextView, paramTextView;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True when the home button is handled here; other items defer to the superclass.
		boolean hasDone = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			hasDone = super.onOptionsItemSelected(item);
			break;
		}
		return hasDone;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 201) {
			// The result code is the level code: 1001 to 1003 are passed on, and any other code,
			// such as backing out of the search, leaves this screen open.
			int type = resultCode;
			if (type == 1001 || type == 1002 || type == 1003) {
				SchoolEntity school = (SchoolEntity) data
						.getSerializableExtra("school");
				Intent intent = new Intent();
				intent.putExtra("school", school);
				setResult(type, intent);
				finish();
			}
		}
	}

}
