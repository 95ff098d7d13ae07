/*
 * Lists reward offers from the ad server and grants hearts when the user comes back from one.
 * onCreate binds a SimpleAdapter to the items list and starts a worker thread that posts to
 * /adv/getList and parses each JSON entry into an Item. Each Item goes to the handler, which
 * appends it on the main thread. Tapping a row opens the store page or a redirect URL and stores
 * that item in chargingEventItem. The next onResume posts to /adv/charge for it and adds each
 * returned reward to UserInfo's heart count.
 */
package com.velvenia.game.rps.fourth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import kr.valdarix.widget.SimpleAdapter;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeCharging extends Activity {
	/**
	 * Set by a row click, then read and cleared in onResume, so each click leads to at most one
	 * charge request. The exception is a type "A" item whose package is still not installed, which
	 * is kept for the next resume.
	 */
	private Item chargingEventItem = null;	// 진행 항목
	
	private SimpleAdapter adapter;
	/**
	 * Only the handler appends to this list, on the main thread, so the adapter never sees it
	 * change from the worker thread.
	 */
	private List<Item> items = new ArrayList<Item>();
	/**
	 * List items are parsed on a worker thread and handed to this handler, which adds them and
	 * refreshes the adapter on the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			items.add((Item) msg.obj);
			// Notifying after each single add makes rows appear one by one as the worker parses
			// them.
			adapter.notifyDataSetChanged();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_charge);
		
		// 어답터 설정 및 현재 목록 표시
		adapter = new SimpleAdapter(this, new SimpleAdapter.Template() {
			// 다운로드 이벤트
			private OnClickListener downloadEvent = new OnClickListener() {
				public void onClick(View v) {
					Item item = (Item) v.getTag();
					Intent i = new Intent(Intent.ACTION_VIEW);
					// Opens the store listing for the offer's package. The item is stored
					// afterwards so onResume can check the install when the user returns.
					i.setData(Uri.parse("market://details?id="+item.packageName));
					startActivity(i);
					chargingEventItem = item;
				}
			};
			
			// URL 방문 이벤트
			private OnClickListener urlEvent = new OnClickListener() {
				public void onClick(View v) {
					Item item = (Item) v.getTag();
					Intent i = new Intent(Intent.ACTION_VIEW);
					// The redirect goes through the ad server and carries the offer id, the
					// installation id, the type, and the offer URL encoded as one query value.
					Uri u = Uri.parse(getResources().getString(R.string.ad_server) + "/adv/redirect?adv_prd_id=" + item.id + 
							"&user_id=" + Installation.id(FreeCharging.this) + "&event_url=" + Uri.encode(item.url) + "&event_type=" + item.type);
					i.setData(u);
					startActivity(i);
					chargingEventItem = item;
				}
			};
			
			public View init(LayoutInflater inflater, View convertView, ViewGroup parent) {
				// Reuses the recycled row view when the list view provides one.
				return convertView == null ? inflater.inflate(R.layout.list_template, null) : convertView;
			}
			
			public List<?> drawItemList() {
				return items;
			}
			
			public void draw(int position, View convertView) {
				Item item = items.get(position);

				// thumb
				ImageView thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
				thumbnail.setBackgroundDrawable(new BitmapDrawable(getResources(), item.thumbnail));

				// title
				TextView title = (TextView) convertView.findViewById(R.id.title);
				title.setText(item.title);
				// rewards
				TextView rewards = (TextView) convertView.findViewById(R.id.rewards);
				rewards.setText("하트 : " + item.rewards + "개");
				// desc
				TextView description = (TextView) convertView.findViewById(R.id.description);
				description.setText(item.description);
				
				// action 버튼
				Button action = (Button) convertView.findViewById(R.id.action);
				// Made visible again because a recycled row may still be GONE from an installed
				// entry.
				action.setVisibility(View.VISIBLE);
				
				// set tag
				convertView.setTag(item);
				// set item event
				if(item.type.equals("U")) {
					// Type "U" rows visit a URL; every other type is treated as an install offer.
					convertView.setOnClickListener(urlEvent);
					action.setBackgroundResource(R.drawable.btn_visit_selector);
				} else {
					// An installed entry has no click listener, also on a row recycled from another
					// item.
					if(getPackageName().equals(item.packageName) || item.installed) {
						rewards.setText("설치됨");
						action.setVisibility(View.GONE);
						convertView.setOnClickListener(null);
					} else {
						convertView.setOnClickListener(downloadEvent);
					}
				}
			}
		});
		
		// 컨텐츠영역 어댑터 설정
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		
		// 목록 가져오기
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient http = new DefaultHttpClient();
    			
    			HttpParams params = http.getParams();
    			HttpConnectionParams.setConnectionTimeout(params, 15 * 1000);	// 접속 타임아웃을 15초로 설정
    			// The read timeout is also 15 seconds.
    			HttpConnectionParams.setSoTimeout(params, 15 * 1000);
    	 
    			// 서버로 넘어가는 파라메터 설정
    			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    			nameValuePairs.add(new BasicNameValuePair("user_id", Installation.id(FreeCharging.this)));
    			
    			// 요청 생성
    			HttpPost httpPost = new HttpPost(getResources().getString(R.string.ad_server) + "/adv/getList");
    			httpPost.addHeader("Accept", "application/json");	// json을 받음
    			try {
    				// 파라메터를 설정
    				UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
    				httpPost.setEntity(entityRequest);
    				
    				// 서버로 부터 받는 response
    				HttpResponse httpResponse = http.execute(httpPost);
    				HttpEntity responseEntity = httpResponse.getEntity();
    	
    				// The body must be a JSON object with a "list" array holding one object per
    				// offer; any other shape throws JSONException before the loop starts.
    				String response = EntityUtils.toString(responseEntity);
    				final JSONObject jsonObject = new JSONObject(response);
    				JSONArray list = jsonObject.getJSONArray("list");
    				
    				// Each entry is posted to the handler as soon as it is built. A JSONException
    				// on a later entry stops the loop, but items already sent stay listed.
    				for(int i = 0; i < list.length(); i++) {
    					JSONObject obj = (JSONObject) list.get(i);
    					Item item = new Item();
    					item.id = obj.getInt("id");
    					item.type = obj.getString("type");
    					item.packageName = obj.getString("package_name");
    					// Rewards are read as a double and truncated, so 2.9 becomes 2.
    					item.rewards = (int)obj.getDouble("rewards");
    					// Checked once here against the installed-apps list; nothing in this class
    					// updates the flag later.
    					item.installed = isInstalled(item.packageName);
    					
    					try {
							// thumb_url is relative to the ad server. A failed download leaves
							// thumbnail null, and decodeStream also returns null for data it
							// cannot decode.
							InputStream in = (InputStream) new URL(getResources().getString(R.string.ad_server) + "/" + obj.getString("thumb_url")).getContent();
							Bitmap bm = BitmapFactory.decodeStream(in);
							in.close();
							item.thumbnail = bm;
						} catch (MalformedURLException e) {
						} catch (IOException e) {
						}
    		  
    					item.title = obj.getString("title");
    					item.description = obj.getString("description");
    					item.url = obj.getString("url");
    					// 아이템에 추가
    					handler.obtainMessage(0, item).sendToTarget();
    				}
    			} catch (UnsupportedEncodingException e) {
    				// All failures are only logged, and the list keeps whatever items were already
    				// delivered, possibly none.
    				e.printStackTrace();
    			} catch (ClientProtocolException e) {
    				e.printStackTrace();
    			} catch (IOException e) {
    				e.printStackTrace();
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
			}
		}).start();
	}

	/**
	 * Scans every installed application without stopping early. It returns true when any package
	 * name equals compare, and false for null or when nothing matches.
	 */
	private boolean isInstalled(String compare) {
		boolean installed = false;
		PackageManager pm = getPackageManager();
		List<ApplicationInfo> installedAppList = pm.getInstalledApplications(0);
		for (ApplicationInfo applicationInfo : installedAppList) {
			if(applicationInfo.packageName.equals(compare)) {
				installed = true;
			}
		}
		return installed;
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the first, but acts only when a row click has set
		// chargingEventItem.
		super.onResume();
		
		// 이벤트 진행 중이던 것에서만 처리를 함
		if(chargingEventItem != null) {
			// If a type "A" item's package is still not installed, the method returns early and
			// skips the reset at the end, so the same item is checked again on the next resume.
			final Item item = chargingEventItem;
			// 설치 형의 경우 설치 여부 체크를 한다.
			if(item.type.equals("A") && !isInstalled(item.packageName)) return;
			// 충전이 진행 처리 시작
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpClient http = new DefaultHttpClient();
	    			 
	    			HttpParams params = http.getParams();
	    			HttpConnectionParams.setConnectionTimeout(params, 15 * 1000);	// 접속 타임아웃을 15초로 설정
	    			HttpConnectionParams.setSoTimeout(params, 15 * 1000);
	    	 
	    			// 서버로 넘어가는 파라메터 설정
	    			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    			nameValuePairs.add(new BasicNameValuePair("adv_prd_id", item.id+""));
	    			nameValuePairs.add(new BasicNameValuePair("user_id", Installation.id(FreeCharging.this)));
	    			
	    			// 요청 생성
	    			HttpPost httpPost = new HttpPost(getResources().getString(R.string.ad_server) + "/adv/charge");
	    			httpPost.addHeader("Accept", "application/json");	// json을 받음
	    			try {
	    				// 파라메터를 설정
	    				UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
	    				httpPost.setEntity(entityRequest);
	    				
	    				// 서버로 부터 받는 response
	    				HttpResponse httpResponse = http.execute(httpPost);
	    				HttpEntity responseEntity = httpResponse.getEntity();
	    	
	    				String response = EntityUtils.toString(responseEntity);
	    				final JSONObject jsonObject = new JSONObject(response);
	    				
	    				// 지급된 하트 갱신
	    				JSONArray list = jsonObject.getJSONArray("list");
	    				// Each entry in the returned list adds its truncated rewards to the stored
	    				// heart count; for example, entries of 3 and 2.5 add 5.
	    				for(int i = 0; i < list.length(); i++) {
	    					JSONObject obj = (JSONObject) list.get(i);
	    					int reward = (int) obj.getDouble("rewards");
	    					UserInfo u = new UserInfo(FreeCharging.this);
	    					u.setHeart(u.getHeart() + reward);
	    				}
	    			} catch (UnsupportedEncodingException e) {
	    				// Failures are only logged, so no hearts are added. The click is not
	    				// retried, because chargingEventItem is cleared on the main thread once
	    				// this thread has started.
	    				e.printStackTrace();
	    			} catch (ClientProtocolException e) {
	    				e.printStackTrace();
	    			} catch (IOException e) {
	    				e.printStackTrace();
	    			} catch (JSONException e) {
	    				e.printStackTrace();
	    			}
				}
			}).start();
		}
		// 이벤트 null로..
		chargingEventItem = null;
	}

	/**
	 * Holds one parsed offer. type starts as "U" but is overwritten with the server's value for
	 * every listed item.
	 */
	private class Item {
		int id;
		boolean installed;
		String type = "U";
		String packageName;
		int rewards;
		Bitmap thumbnail;
		String title, description;
		String url;
	}
}
