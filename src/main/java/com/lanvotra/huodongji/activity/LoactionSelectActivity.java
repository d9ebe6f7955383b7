package com.lanvotra.huodongji.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lanvotra.huodongji.R;
import com.lanvotra.huodongji.model.PlaceEntity;
import com.lanvotra.huodongji.model.ProfileModel;
import com.lanvotra.huodongji.model.SchoolEntity;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoactionSelectActivity extends Activity {
	
	private Context mContext;

	private ListView locationList;
	
	private int type;
	private int locationType;
	private int schoolType;
	
	private ProfileModel profileModel;
	private PlaceEntity placeEntity;
	private SchoolEntity schoolEntity;

	//被查看的详细信息
	private Province province;
	private City city;
	private School school;
	private County county;
	private ArrayList<Province> provinceList;
	private ArrayList<City> cityList;
	private ArrayList<School> schoolList;
	private ArrayList<County> countyList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loaction_select);
		mContext = this;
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
		locationList = (ListView) findViewById(R.id.locationList);
	}

	private void init() {
		type = getIntent().getIntExtra("type", 0);// 0为未选择，1为城市选择，2为学校选择
		if (type == 1) {
			locationType = getIntent().getIntExtra("locationType", 0);// 1为现居，2为家乡
			if (locationType ==1) 
			setTitle("选择城市（当前）");
			else setTitle("选择城市（家乡）");
		}else{
			schoolType = getIntent().getIntExtra("schoolType", 0);// 1为高中，2为本科，3为硕士
			if (schoolType ==1) 
			setTitle("选择学校（高中）");
			else if(schoolType ==2)
			setTitle("选择学校（本科）");
			else if(schoolType ==3)
			setTitle("选择学校（硕士）");
		}
		provinceList = new ArrayList<Province>();
		cityList = new ArrayList<City>();
		schoolList = new ArrayList<School>();
		countyList = new ArrayList<County>();
		
		locationList.setOnItemClickListener(new onLocationItemClickeListener());
		getProvinceData();
	}
	
	private void getProvinceData(){
		try {
			profileModel = new ProfileModel();
			profileModel.getServerProvinceData(getProvinceResponseHandler());
		} catch (Exception e) {
		}
	}
	//根据provinceId
	private void getCityData(){
		try {
			profileModel.getServerCityDataByProvinceId(province.provinceId, getCityResponseHandler());
		} catch (Exception e) {
		}
	}
	//根据parentId
	private void getSchoolData (int parentId){
		try {
			profileModel.getServerSchoolByParentId(parentId, schoolType, getSchoolResponseHandler());
		} catch (Exception e) {
		}
	}
	//根据cityId
	private void getCountyData(){
		try {
			profileModel.getServerCountiesByCityId(city.cityId, getCountyResponseHandler());
		} catch (Exception e) {
		}
	}
	//城市、县区或学校获取失败时提示，回到省份列表重新选择
	private void showProvincesAgain(){
		Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
		province = null;
		city = null;
		county = null;
		ArrayList<String> provinceNameList = new ArrayList<String>();
		for (Province p : provinceList) {
			provinceNameList.add(p.provinceName);
		}
		locationList.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, provinceNameList));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	private class onLocationItemClickeListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(type==1){//地区选择
				if(province==null){
					locationList.setAdapter(null);
					province = provinceList.get(position);
					getCityData();
				}else {//设置已被填值
					city = cityList.get(position);
					Intent intent=new Intent();
					intent.putExtra("provinceId", province.provinceId);
					intent.putExtra("provinceName", province.provinceName);
					intent.putExtra("cityId", city.cityId);
					intent.putExtra("cityName", city.cityName);
					setResult(1001,intent);
					finish();
				}
			}else if(type==2){//学校选择
				if(schoolType==1){//高中
					if(province==null){
						locationList.setAdapter(null);
						province = provinceList.get(position);
						getCityData();
					}else{
						if(city==null){
							locationList.setAdapter(null);
							city = cityList.get(position);
							if(city.isMunicipality==0)
							getCountyData();//根据城市ID获取县区
							else {
								getSchoolData(city.cityId);
								county = new County();
							}
						}else if(county==null){
							locationList.setAdapter(null);
							county = countyList.get(position);
							getSchoolData(county.countyId);
						}else {//设置已被填值
							school = schoolList.get(position);
							Intent intent=new Intent();
							intent.putExtra("schoolId", school.schoolId);
							intent.putExtra("schoolName", school.schoolName);
							setResult(1001,intent);
							finish();
						}
					}
				}else if(schoolType==2){//大学
					if(province == null){
						locationList.setAdapter(null);
						province = provinceList.get(position);
						getSchoolData(province.provinceId);
					}else {//设置已被填值
						school = schoolList.get(position);
						Intent intent=new Intent();
						intent.putExtra("schoolId", school.schoolId);
						intent.putExtra("schoolName", school.schoolName);
						setResult(1002,intent);
						finish();
					}
				}else if(schoolType==3){//硕士
					if(province == null){
						locationList.setAdapter(null);
						province = provinceList.get(position);
						getSchoolData(province.provinceId);
					}else {//设置已被填值
						school = schoolList.get(position);
						Intent intent=new Intent();
						intent.putExtra("schoolId", school.schoolId);
						intent.putExtra("schoolName", school.schoolName);
						setResult(1003,intent);
						finish();
					}
				}
			}
		}
	}

	public AsyncHttpResponseHandler getProvinceResponseHandler() {
		AsyncHttpResponseHandler asyncHttpResponseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if (response.getInt("status") == 200) {
						ArrayList<String> provinceNameList = new ArrayList<String>();
						JSONArray provinceArray = response.getJSONArray("provinces");
						for (int i = 0; i < provinceArray.length(); i++) {
							JSONObject provinceRaw = provinceArray.getJSONObject(i);
							Province province = new Province();
							province.provinceId = provinceRaw.getInt("provinceId");
							province.provinceName = provinceRaw.getString("name");
							LoactionSelectActivity.this.provinceList.add(i, province);
							String provinceName = province.provinceName;
							provinceNameList.add(i, provinceName);
						}
						String[] arrayData; 
						arrayData = new String[provinceList.size()];  
						arrayData=provinceNameList.toArray(arrayData); 
						ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, arrayData); 
						locationList.setAdapter(arrayAdapter);
					} else {
						System.out.println("获取数据失败");
					}
				} catch (JSONException e) {
					System.out.println(e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject response) {
				Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
		};
		return asyncHttpResponseHandler;
	}
	
	public AsyncHttpResponseHandler getCityResponseHandler(){
		AsyncHttpResponseHandler asyncHttpResponseHandler = new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					ArrayList<String> cityNameList = new ArrayList<String>();
					if (response.getInt("status") == 200) {
						JSONArray cityArray = response.getJSONArray("cities");
						for (int i = 0; i < cityArray.length(); i++) {
							JSONObject cityRaw = cityArray.getJSONObject(i);
							City city = new City();
							city.cityId = cityRaw.getInt("cityId");
							city.cityName = cityRaw.getString("name");
							city.isMunicipality = cityRaw.getInt("isMunicipality");
							LoactionSelectActivity.this.cityList.add(i, city);
							String name = city.cityName;
							cityNameList.add(i, name);
						}
						
						String[] arrayData; 
						arrayData = new String[cityNameList.size()];  
						arrayData = cityNameList.toArray(arrayData); 
						ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, arrayData); 
						locationList.setAdapter(arrayAdapter);
					} else {
						System.out.println("获取数据失败");
						showProvincesAgain();
					}
				} catch (JSONException e) {
					System.out.println(e);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject response) {
				showProvincesAgain();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
				showProvincesAgain();
			}
		};
		return asyncHttpResponseHandler;
	}
	
	public AsyncHttpResponseHandler getSchoolResponseHandler(){
		AsyncHttpResponseHandler asyncHttpResponseHandler = new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					ArrayList<String> schoolNameList = new ArrayList<String>();
					if (response.getInt("status") == 200) {
						JSONArray schoolArray = response.getJSONArray("schools");
						for (int i = 0; i < schoolArray.length(); i++) {
							JSONObject schoolRaw = schoolArray.getJSONObject(i);
							School school = new School();
							school.schoolId = schoolRaw.getInt("schoolId");
							school.schoolName = schoolRaw.getString("name");
							LoactionSelectActivity.this.schoolList.add(i, school);
							String name = school.schoolName;
							schoolNameList.add(i, name);
						}
						
						String[] arrayData; 
						arrayData = new String[schoolNameList.size()];  
						arrayData = schoolNameList.toArray(arrayData); 
						ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, arrayData); 
						locationList.setAdapter(arrayAdapter);
					} else {
						System.out.println("获取数据失败");
						showProvincesAgain();
					}
				} catch (JSONException e) {
					System.out.println(e);
				}
			}
					
			@Override
			public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject response) {
				showProvincesAgain();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
				showProvincesAgain();
			}
		};
		return asyncHttpResponseHandler;
	}
	
	public AsyncHttpResponseHandler getCountyResponseHandler(){
		AsyncHttpResponseHandler asyncHttpResponseHandler = new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					ArrayList<String> countyNameList = new ArrayList<String>();
					if (response.getInt("status") == 200) {
						JSONArray countyArray = response.getJSONArray("counties");
						for (int i = 0; i < countyArray.length(); i++) {
							JSONObject countyRaw = countyArray.getJSONObject(i);
							County county = new County();
							county.countyId = countyRaw.getInt("countyId");
							county.countyName = countyRaw.getString("name");
							LoactionSelectActivity.this.countyList.add(i, county);
							String name = county.countyName;
							countyNameList.add(i, name);
						}
						String[] arrayData; 
						arrayData = new String[countyNameList.size()];  
						arrayData = countyNameList.toArray(arrayData); 
						ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, arrayData); 
						locationList.setAdapter(arrayAdapter);
					} else {
						System.out.println("获取数据失败");
						showProvincesAgain();
					}
				} catch (JSONException e) {
					System.out.println(e);
				}
			}
					
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject response) {
				showProvincesAgain();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				showProvincesAgain();
			}
		};
		return asyncHttpResponseHandler;
	}
	
	class Province{
		int provinceId;
		String provinceName;
	}
	
	class City{
		int cityId;
		String cityName;
		int isMunicipality;
	}
	
	class School{
		int schoolId;
		String schoolName;
	}
	
	class County{
		int countyId;
		String countyName;
	}
	
}
