/*
 * Shows a privacy-consent screen on first launch and then hands off to the game activity. onCreate
 * hides navigation and calls showprivacyview. That method goes straight to startGameActivity when
 * the "isread" preference is "true". Otherwise it inflates the consent layout, makes two titles
 * clickable, and wires the accept and decline buttons. While the consent view stays hidden, a
 * background thread fetches an XML file keyed by package and version name, which may replace both
 * link URLs, and then shows the view on the UI thread.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.kx.sgqyz.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.cocos2dx.lua.utils.SystemUtils;
import org.xmlpull.v1.XmlPullParser;

public class SplashActivity extends Activity
{
	/**
	 * The fetch thread replaces this when the XML has a notice tag inside sdkconfig. The link span
	 * reads it on each click, so a click after the fetch uses the new value.
	 */
	private String noticeUrl = "http://www.studio.example/notice.html";
	private String privacyUrl = "http://www.studio.example/sqprivacy.html";
	/**
	 * Root of the consent layout; it stays GONE until the fetch thread posts it visible.
	 */
	private View activityView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemUtils.hideNavigation(this);
		showprivacyview();
	}
    /**
     * The target class defaults to AppActivity and is replaced by the application's GOTOACTIVITY
     * meta-data when present.
     */
    public void startGameActivity(){
        Intent intent = new Intent();
        //读取meta-data标签下的属性
        String gotoname = "org.cocos2dx.lua.AppActivity";
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // metaData is null when the app declares none; the NullPointerException below keeps
            // the default name.
            if(bundle.get("GOTOACTIVITY") !=null) {
                gotoname = bundle.get("GOTOACTIVITY").toString();
            }
        }catch (PackageManager.NameNotFoundException e) {
            Log.e("splashactivity", "Failed to load meta-data, NameNotFound: " + e.getMessage());
        }catch (NullPointerException e) {
            Log.e("splashactivity", "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        // Explicit component inside this app's package, so GOTOACTIVITY must hold a fully
        // qualified class name.
        intent.setComponent(new ComponentName(getApplicationContext().getPackageName(), gotoname));

        startActivity(intent);

        // Finishing keeps this screen out of the back stack, and the zero transition removes the
        // exit animation.
        this.finish();
        this.overridePendingTransition(0, 0);
    }
    /**
     * Left empty, so the back key does nothing on the splash or consent screen.
     */
    @Override
    public void onBackPressed() {
    //屏蔽掉系统返回键
    }
	public void showprivacyview() {	
		final String PRIVACY_SETTING = "privacy_setting";
		String packageName = "";
		String versionName = "";
		final  SharedPreferences sp = getSharedPreferences(PRIVACY_SETTING,MODE_PRIVATE);
		// Stored as a string; any value other than exactly "true" shows the consent screen.
		String isread = sp.getString("isread", "false");
		if(isread.equals("true"))
		{
			startGameActivity();
		}else {
			System.out.println("打开用户隐私协议");
			//直接渲染加载好的画面
			this.setContentView(R.layout.sgqyz_privacy);
			activityView = this.findViewById(R.id.privacy);
			//启动可点击链接跳转
			TextView tv=this.findViewById(R.id.privacylink);
			String info = tv.getText().toString();
			/*
			* 将相应的关键字设置点击事件
			*/
			int linkStart = 0;
			int linkEnd = 0;
			if (!TextUtils.isEmpty(info)){
				// The span runs from the first 《 through the first 》 inclusive. For "请阅读《用户协议》和"
				// that is 3 to 9, covering 《用户协议》. Empty text leaves 0 to 0.
				linkStart = info.indexOf("《");
				linkEnd=info.indexOf("》")+1;
			}
			SpannableString spannableString = new SpannableString(info);

			ClickableSpan noticeSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					System.out.println("用户协议");
					// 跳转页面
					Uri uri = Uri.parse(noticeUrl + "?_t=" + System.currentTimeMillis());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					//设置文字颜色
					ds.setColor(Color.parseColor("#F99E3D"));
				}
			};
			spannableString.setSpan(noticeSpan, linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Appended after the main text; 0 to 6 covers all six characters of 《隐私政策》.
			SpannableString privacyLink = new SpannableString("《隐私政策》");

			ClickableSpan privacySpan = new ClickableSpan()
			{
				@Override
				public void onClick(View widget)
				{
					System.out.println("隐私政策");
					// 跳转页面
					Uri uri = Uri.parse(privacyUrl + "?=_t" + System.currentTimeMillis());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}

				@Override
				public void updateDrawState(TextPaint ds)
				{
					super.updateDrawState(ds);
					//设置文字颜色
					ds.setColor(Color.parseColor("#F99E3D"));
				}
			};
			privacyLink.setSpan(privacySpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(spannableString);
			tv.append(privacyLink);
			// Without LinkMovementMethod the ClickableSpans would not receive taps.
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			/*
			 *   设置按键响应事件
			 */
			Button btn = findViewById(R.id.button1);
			btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// commit writes synchronously, so the flag is saved before the game activity
					// starts.
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("isread", "true");
					editor.commit();
					startGameActivity();
				}
			});
			btn = findViewById(R.id.button2);
			btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Decline finishes the activity and ends the whole process.
					finish();
					System.exit(0);
				}
			});
			activityView.setVisibility(View.GONE);
			try{
				// If the lookup fails, versionName stays "", and the thread then skips the
				// request.
				packageName = this.getApplicationContext().getPackageName();
				versionName = this.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Copied into final locals so the anonymous Runnable can capture them.
			final String finalPackageName = packageName;
			final String finalVersion = versionName;
			new Thread(new Runnable()
			{
				public void run()
				{
					HttpURLConnection urlConnection = null;
					try{
						String text = "";
						ConnectivityManager conn =  (ConnectivityManager)SplashActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo net = conn.getActiveNetworkInfo();
						// Requests only when a network is available and both names are non-empty.
						// Otherwise control goes straight to showing the view.
						if (net.isAvailable() && !finalPackageName.equals("") && !finalVersion.equals("")) {
							System.out.println("https://res.studio.example/serverlist/arealist_" + finalPackageName + "_" + finalVersion + ".xml?_t=" + System.currentTimeMillis());
							// The file name is built from package and version. For example,
							// package "a.b" and version "1.2" give arealist_a.b_1.2.xml plus the
							// timestamp.
							URL url = new URL("https://res.studio.example/serverlist/arealist_" + finalPackageName + "_" + finalVersion + ".xml?_t=" + System.currentTimeMillis());
							urlConnection = (HttpURLConnection) url.openConnection();
							urlConnection.setRequestProperty("Accept-Encoding", "identity");
							urlConnection.setDoOutput(false);
							urlConnection.setDoInput(true);
							urlConnection.setRequestMethod("GET");
							urlConnection.setUseCaches(false);
							// The 3-second timeouts limit how long the consent view stays hidden.
							urlConnection.setConnectTimeout(3000);
							urlConnection.setReadTimeout(3000);
							urlConnection.setRequestProperty("Content-Type", "application/xml");
							urlConnection.connect();
							XmlPullParser pu;                    //获取xml pull解析器
							// True only between an sdkconfig start tag and its end tag; only child
							// tags in that range are read.
							boolean isparsing = false;

							pu = Xml.newPullParser();
							pu.setInput(urlConnection.getInputStream(), "UTF-8");
							int event;                                                        //保存解析的事件
							event = pu.getEventType();                             //获取事件

							while (event != XmlPullParser.END_DOCUMENT) {
								try {
									switch (event) {
										case XmlPullParser.START_TAG:
											String tag = pu.getName();

											String lowertag = tag.toLowerCase(Locale.getDefault());
											// Checked before the sdkconfig test below, so the
											// sdkconfig tag itself is never recorded. Inside it,
											// notice and privacy replace the URLs. Any other tag
											// appends "#tag#value", so <a>1</a> gives
											// "java#java#a#1".
											if(isparsing) {
												if ("notice".equals(lowertag)) {
													noticeUrl = pu.nextText().trim();
												} else if ("privacy".equals(lowertag)) {
													privacyUrl = pu.nextText().trim();
												} else {
													// nextText leaves the parser on the child's end tag,
													// which the following next() steps past.
													text = text + "#" + lowertag + "#" + pu.nextText().trim();
												}
											}

											if("sdkconfig".equals(lowertag)){
												text = "java#java";
												isparsing = true;
											}
											break;
										case XmlPullParser.END_TAG:
											String lowertag2 = pu.getName().toLowerCase(Locale.getDefault());
											if("sdkconfig".equals(lowertag2)){
												isparsing = false;
											}
											break;
									}
									event = pu.next();
								} catch (Exception e) {
									e.printStackTrace();
									break;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (urlConnection != null) {
							urlConnection.disconnect();
						}
					}
					// Runs after success, after a skipped request, or after any caught exception,
					// so the consent view is shown in each of those cases.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activityView.setVisibility(View.VISIBLE);
						}
					});
				}
			}).start();

		}
	}
}
