/*
 * Hosts a popup WebView whose page calls native code through a JavaScript bridge exposed as
 * "AppDroid": file downloads through DownloadManager, values kept with PrefStore, location and
 * device info, a loading dialog, and photo picking. For photos, getCamera stores the page's
 * callback in callbackScript and shows a camera/gallery chooser once permissions are granted.
 * onActivityResult then decodes the chosen image, encodes it as a base64 JPEG data URL and calls
 * the stored callback through webView.loadUrl. The static webView, photoUri and callbackScript are
 * shared between the bridge, the dialog listeners and the result handler. onCreate builds the page
 * URL from the "URL" extra plus query parameters taken from stored preferences.
 */
package kr.co.ralnerio.atxpertbus;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.util.PrefStore;

import app.receiver.DownloadCompleteReceiver;
import app.webview.client.PopupWebChromeClient;
import app.webview.client.PopupWebViewClient;
import app.common.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class PopupActivity extends Activity
{

	// Set to this in onCreate; every bridge method and result handler reads it, so they depend on
	// onCreate having run first.
	public Context context;
	// Static, so each new PopupActivity replaces the reference that onActivityResult and onKeyDown
	// use.
	public static WebView webView;
	// Holds the FileProvider URI from cameraListener or the picked URI from the gallery result;
	// onActivityResult decodes from it and then deletes the backing file.
	public Uri photoUri = null;
	public static String defaultFlag = "false";
	// Holds the javascript: prefix built by getCamera, which defines var func; onActivityResult
	// appends "func('<data url>');" to it.
	public String callbackScript = "";
	public String tag = PopupActivity.class.getSimpleName();
	public String appVersion = "";//앱버전
	public String url = "";//팝업주소
	// Registered after each download is enqueued and unregistered in onDestroy.
	public DownloadCompleteReceiver downloadReceiver = new DownloadCompleteReceiver();


	// The positive button opens the camera, the neutral one the gallery and the negative one only
	// closes the dialog. It is called on the UI thread, either through runOnUiThread or from
	// onRequestPermissionsResult.
	public void showImageChooser()
	{

		// 팝업 띄우기
		new AlertDialog.Builder(PopupActivity.this)
				.setTitle("선택")
				.setPositiveButton("카메라", cameraListener)
				.setNeutralButton("갤러리", galleryListener)
				.setNegativeButton("취소", cancelListener)
				.show();

	}

	/**
	 * 웹뷰에서 JavaScript의 네이티브 액션 요청 처리
	 */
	public class JsBridge
	{

		// Webview Action 호출 $window.AppDroid.~~ 시 메소드 호출


		// 파일다운로드 METHOD NAME : fileDownload
		@JavascriptInterface
		public void fileDownload ( String fileUrl , String contentType )
		{

  			DownloadManager mangr = ( DownloadManager ) context.getSystemService( Context.DOWNLOAD_SERVICE );

			DownloadManager.Request request = new DownloadManager.Request( Uri.parse( fileUrl ) );

			// The name comes from PrefStore.getFileName for this URL and content type, and the
			// file sits at the root of external storage.
			File f = new File( Environment.getExternalStorageDirectory(), PrefStore.getFileName( fileUrl, contentType ) );
			request.setDescription( "파일 다운로드 중입니다.." );
			request.setNotificationVisibility( DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED );
			request.setDestinationUri( Uri.fromFile( f ) );

			// The download id returned by enqueue is not kept; completion is observed only through
			// downloadReceiver.
			mangr.enqueue( request );

			registerReceiver( downloadReceiver, new IntentFilter( DownloadManager.ACTION_DOWNLOAD_COMPLETE ) );
		}


		// 동영상다운로드 METHOD NAME : downloadVideo
		@JavascriptInterface
		public void downloadVideo ( String fileUrl , String contentType )
		{

			// Same steps as fileDownload: the same naming, destination, notification and receiver
			// registration.
			DownloadManager mangr = ( DownloadManager ) context.getSystemService( Context.DOWNLOAD_SERVICE );

			DownloadManager.Request request = new DownloadManager.Request( Uri.parse( fileUrl ) );

			File f = new File( Environment.getExternalStorageDirectory(), PrefStore.getFileName( fileUrl, contentType ) );
			request.setDescription( "파일 다운로드 중입니다.." );
			request.setNotificationVisibility( DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED );
			request.setDestinationUri( Uri.fromFile(f) );

			mangr.enqueue( request );

			registerReceiver( downloadReceiver, new IntentFilter( DownloadManager.ACTION_DOWNLOAD_COMPLETE ) );
		}


		// 로딩창 설정 METHOD NAME : showLoading
		@JavascriptInterface
		public void showLoading ( )
		{
			LoadingDialog.show( context );
		}


		// 로딩창 숨김 METHOD NAME : hideLoading
		@JavascriptInterface
		public void hideLoading ( )
		{
			LoadingDialog.dismiss( );
		}


		// 저장 값 설정 METHOD NAME : setVariable
		@JavascriptInterface
		public void setVariable ( String key , String value )
		{
			PrefStore.setValue( context, key, value );
		}


		// 팝업 닫기 METHOD NAME : closePopup
		@JavascriptInterface
		public void closePopup ( )
		{

			finish( );
		}


		// 저장 값 불러오기 METHOD NAME : getVariable
		@JavascriptInterface
		public String getVariable ( String key )
		{

			// Returns whatever PrefStore holds for the key, under the same keys that setVariable
			// writes.
			return PrefStore.getValue( context, key );
		}


		// GPS Check ( 위치정보 제공 동의 ) for android version 6.0
		@JavascriptInterface
		public String getLocationInfo()
		{

			// The result is "flag||latitude||longitude"; for example, a network fix at 37.5, 127.0
			// gives "true||37.5||127.0".
			Location loc = null;
			boolean isAvailable = false;
			double latitude = 0.0;
			double longitude = 0.0;

			// Runtime permission exists only from M on, so older devices skip this check. A denial
			// returns the literal "false||0||0", while later failures print the doubles as "0.0".
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					&& ContextCompat.checkSelfPermission( PopupActivity.this.context, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED )
			{
				return "false||0||0";
			}

			try
			{

				LocationManager lm = ( LocationManager ) PopupActivity.this.context.getSystemService( Context.LOCATION_SERVICE );
				boolean gpsEnabled = lm.isProviderEnabled( LocationManager.GPS_PROVIDER );
				boolean networkEnabled = lm.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
				// With both providers off, no lookup is attempted and the result is
				// "false||0.0||0.0".
				if ( !gpsEnabled && !networkEnabled )
				{
					return "false||" + latitude + "||" + longitude;
				}

				// Only cached last-known fixes are read, with no fresh fix requested. The network
				// provider is tried first, and GPS only when the network provider gave nothing.
				if ( networkEnabled )
				{
					loc = lm.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
					if ( loc != null )
					{
						latitude = loc.getLatitude( );
						longitude = loc.getLongitude( );
						isAvailable = true;
					}
				}

				if ( gpsEnabled && loc == null )
				{
					loc = lm.getLastKnownLocation( LocationManager.GPS_PROVIDER );
					if ( loc != null )
					{
						latitude = loc.getLatitude( );
						longitude = loc.getLongitude( );
						isAvailable = true;
					}
				}


			}
			catch ( Exception e )
			{
				// Any exception returns false; the coordinates may already hold a network fix if
				// only the GPS lookup failed.
				e.printStackTrace();
				return "false||" + latitude + "||" + longitude;
			}

			if ( isAvailable == false )
			{
				return "false||" + latitude + "||" + longitude;
			}

			return "true||" + latitude + "||" + longitude;

		}


		// DeviceInfo METHOD NAME : getDeviceInfo
		@JavascriptInterface
		public String getDeviceInfo()
		{
			// Gives "<appVersion>||ANDROID||<model>"; appVersion stays empty if the lookup in
			// onCreate failed.
			return  appVersion + "||" + "ANDROID" + "||" + Build.MODEL;
		}


		// AppVersion METHOD NAME : getAppVersion
		@JavascriptInterface
		public String getAppVersion()
		{
			return  appVersion;
		}

		// TokenId METHOD NAME : getTokenId
		@JavascriptInterface
		public String getTokenId( )
		{
			return PrefStore.getValue(PopupActivity.this.context, "tokenId");
		}
		// 앨범에서 사진선택, 카메라로 사진찍어서 업로드
		@JavascriptInterface
		public void getCamera ( String func )
		{
			// Double quotes in func become single quotes so the function text fits inside
			// eval("..."). For example, function(d){go("x")} becomes eval("var func =
			// function(d){go('x')}").
			callbackScript = "javascript:eval(\"var func = " + func.replaceAll( "\"", "'" ) + "\");";

			// 카메라, 저장소 권한이 모두 있을 때만 선택창을 띄우고 아니면 권한 요청
			if ( ContextCompat.checkSelfPermission( PopupActivity.this, Manifest.permission.CAMERA ) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission( PopupActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission( PopupActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED )
			{
				// 브릿지 스레드가 아닌 UI 스레드에서 선택창을 띄운다
				runOnUiThread( new Runnable()
				{
					@Override
					public void run ( )
					{
						showImageChooser();
					}
				} );
			}
			else
			{
				// Request code 0 is handled in onRequestPermissionsResult, which opens the chooser
				// only if every permission was granted.
				ActivityCompat.requestPermissions( PopupActivity.this,
						new String[]{ Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0 );
			}
		}
	}

	// Creates a temporary file and passes its FileProvider URI as EXTRA_OUTPUT, so the camera
	// writes the full image there. If no camera app resolves or the file can't be created, no
	// activity starts and the page callback is never called.
	public DialogInterface.OnClickListener cameraListener = new DialogInterface.OnClickListener()
	{

		@Override
		public void onClick ( DialogInterface dialog , int which )
		{
			dialog.dismiss();


			Intent cameraIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );

			if ( cameraIntent.resolveActivity( getPackageManager() ) != null )
			{

				File photoFile = null;
				try
				{
					photoFile = createImageFile( PopupActivity.this );
				}
				catch ( IOException ex )
				{
					ex.printStackTrace();
				}

				if (photoFile != null)
				{
					// The authority must match a FileProvider declared for this app, or
					// getUriForFile throws.
					photoUri = FileProvider.getUriForFile( PopupActivity.this, "kr.co.ralnerio.atxpertbus.fileprovider", photoFile );

					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					// Request code 90002 selects the camera branch of onActivityResult.
					startActivityForResult( cameraIntent, 90002 );
				}
			}

		}
	};

	public DialogInterface.OnClickListener galleryListener = new DialogInterface.OnClickListener()
	{

		@Override
		public void onClick ( DialogInterface dialog , int which )
		{
			dialog.dismiss();

			Intent intent = new Intent( Intent.ACTION_PICK );
			intent.setType( MediaStore.Images.Media.CONTENT_TYPE );
			// Request code 90001 selects the gallery branch of onActivityResult.
			startActivityForResult( intent, 90001 );
			dialog.dismiss();

		}
	};

	public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
	{

		@Override
		public void onClick ( DialogInterface dialog , int which )
		{
			dialog.dismiss();
		}
	};


	// The name is "atxpertbus_" plus a yyyyMMdd_HHmmss timestamp. createTempFile adds random
	// characters before ".jpg", so files taken within the same second still get different names.
	// The file goes in the app's external Pictures directory.
	public static File createImageFile( PopupActivity activity ) throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "atxpertbus_" + timeStamp + "_";
		File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				storageDir      /* directory */
		);
		return image;
	}



	@Override
	public void onActivityResult ( int requestCode , int resultCode , Intent intent )
	{
		super.onActivityResult( requestCode, resultCode, intent );

		// A cancelled or failed pick returns here, so the page callback is not called at all.
		if ( resultCode != RESULT_OK )
		{
			return;
		}
		switch ( requestCode )
		{
			// Uses a bitmap in the "data" extra if present; otherwise it decodes the file path
			// from the MediaStore DATA column. With no extras at all, it reads photoUri and passes
			// the result through toRoundedBitmap.
			case 90003:

				Bundle extras = intent.getExtras();
				Bitmap bitmap = null;

				if ( extras != null )
				{

					bitmap = extras.getParcelable( "data" );

					if ( bitmap == null )
					{

						Uri selectedImage = intent.getData();

						try
						{

							BitmapFactory.Options options = new BitmapFactory.Options();
							// A sample size of 4 quarters each side, so 4000x3000 decodes as
							// 1000x750 before it is scaled to 480x240.
							options.inSampleSize = 4;

							String strImageName = "";

							Cursor cursor = getContentResolver().query( selectedImage, null, null, null, null );
							cursor.moveToNext();

							int columnIndex = cursor.getColumnIndex( MediaStore.Images.Media.DATA );
							strImageName = cursor.getString(columnIndex);
							cursor.close();

							bitmap = BitmapFactory.decodeFile( strImageName, options );
							bitmap = Bitmap.createScaledBitmap( bitmap, 480, 240, true );
						}
						catch ( Exception e )
						{
							e.printStackTrace();
						}
					}
				}
				else
				{
					try
					{
						bitmap = MediaStore.Images.Media.getBitmap( getContentResolver(), photoUri );
						bitmap = toRoundedBitmap( bitmap );
					}
					catch ( Exception e )
					{
						e.printStackTrace();
					}
				}

				ByteArrayOutputStream baosRe = new ByteArrayOutputStream();
				// Quality 100 here, while the gallery and camera branches use 40.
				bitmap.compress( Bitmap.CompressFormat.JPEG, 100, baosRe );

				byte[ ] Re = baosRe.toByteArray();

				String stringBase64Re = "data:image/jpeg;base64," + Base64.encodeToString( Re, Base64.DEFAULT );

				// The full URL is javascript:eval("var func =
				// ...");func('data:image/jpeg;base64,...'), so the page's function receives the
				// data URL.
				webView.loadUrl( callbackScript + "func('" + stringBase64Re + "');" );

				File f = new File( photoUri.getPath() );
				if ( f.exists() )
				{
					f.delete();
				}

				break;

			case 90001:

				// photoUri is replaced by the picked content URI before decoding, so photoUri no
				// longer points at a camera file.
				photoUri = intent.getData();
				// The image is decoded at a power-of-two sample size that keeps both sides at or
				// above 500 where the source allows it.
				Bitmap bm = decodeSampledBitmap( context, photoUri, 500 );
				if ( bm == null )
				{
					break;
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bm.compress( Bitmap.CompressFormat.JPEG, 40, baos );
				byte[] b = baos.toByteArray();

				String stringBase64 = "data:image/jpeg;base64," + Base64.encodeToString( b, Base64.DEFAULT );

				webView.loadUrl( callbackScript + "func('" + stringBase64 + "');" );

				File f2 = new File( photoUri.getPath() );
				if ( f2.exists() )
				{
					f2.delete();
				}

				break;

			case 90002:

				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )
				{
					// From N on, the camera package is granted read and write access to the
					// FileProvider URI.
					grantUriPermission("com.android.camera", photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}

				Bitmap bm2 = decodeSampledBitmap( context, photoUri, 500 );
				if ( bm2 == null )
				{
					break;
				}
				ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
				bm2.compress( Bitmap.CompressFormat.JPEG, 40, baos2 );
				byte[] b2 = baos2.toByteArray();

				String stringBase642 = "data:image/jpeg;base64," + Base64.encodeToString( b2, Base64.DEFAULT );

				webView.loadUrl( callbackScript + "func('" + stringBase642 + "');" );

				// The temporary file is found by the URI's last path segment inside the same
				// Pictures directory that createImageFile used.
				File f3 = new File( getExternalFilesDir( Environment.DIRECTORY_PICTURES ), photoUri.getLastPathSegment() );
				if ( f3.exists() )
				{
					f3.delete();
				}

				break;

			default:
				break;
		}

	}

	@Override
	public void onCreate ( Bundle savedInstanceState )
	{

		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_pooup);
		// Assigned before anything else, because the bridge, the clients and PrefStore calls below
		// all read context.
		context = this;

		android.view.Window window = getWindow();
		// 실행되는 액티비티에 따라 상태바의 색상을 변경하기 위한 작업
		window.clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
		window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );

		// 상태바 색상 변경
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
		{
			window.setStatusBarColor( Color.parseColor( "#D61950" ) );
		}

		// 팝업 url 가져오기
		url = getIntent().getStringExtra( "URL" );

		// 현재 버전 확인
		try
		{
			appVersion = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).versionName;
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

		// 웹뷰 설정
		webView = ( WebView ) findViewById( R.id.popup_webview );
		WebSettings webSettings = webView.getSettings();
		// The page reaches the bridge as window.AppDroid.
		webView.addJavascriptInterface( new JsBridge( ), "AppDroid" );
		webView.setVerticalScrollBarEnabled( false );
		webView.setHorizontalScrollBarEnabled( false );
		webView.setNetworkAvailable( true );
		webSettings.setPluginState( WebSettings.PluginState.ON );
		// "Android" becomes "AppDroid Android" and "Chrome" is removed, so the page sees the
		// AppDroid marker in the user agent string.
		webSettings.setUserAgentString( webSettings.getUserAgentString( ).replace( "Android", "AppDroid Android" ).replace( "Chrome", "" )  );
		webSettings.setJavaScriptEnabled( true );
		webSettings.setBuiltInZoomControls( false );
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportMultipleWindows( true );
		webSettings.setCacheMode( WebSettings.LOAD_DEFAULT );
		webSettings.setAppCacheEnabled( true );
		webSettings.setAllowFileAccess( true );
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadsImagesAutomatically( true );
		webSettings.setUseWideViewPort(false);
		webSettings.setSavePassword(false);
		webSettings.setDomStorageEnabled( true );
		webSettings.setGeolocationEnabled( true );
		webSettings.setJavaScriptCanOpenWindowsAutomatically( true );

		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
		{
			// Mixed content is blocked, and all cookies, third-party ones included, are accepted;
			// both settings apply only from Lollipop on.
			webSettings.setMixedContentMode( WebSettings.MIXED_CONTENT_NEVER_ALLOW );
			CookieManager cm = CookieManager.getInstance();
			cm.setAcceptCookie(true);
			cm.setAcceptThirdPartyCookies( webView, true );
		}

		webView.setWebViewClient( new PopupWebViewClient( context, tag ) );

		webView.setWebChromeClient( new PopupWebChromeClient( context ) );

		String addPram = "";

		if (url.contains("?"))
		{
			addPram = "&";
		}
		else
		{
			addPram = "?";
		}

		String searchQueryParams = "";

		// Stored login values are appended only when a userId is saved and the URL is https; the
		// result looks like
		// ?userId=..&password=..&emailDomain=..&companyId=..&linkUrl=..&isMain=true.
		if ( !PrefStore.getValue( context, "userId" ).equals( "" ) && url.startsWith( "https:" ) )
		{
			searchQueryParams = addPram + "userId=" + PrefStore.getValue( context, "userId" )
					+ "&password=" + PrefStore.getValue( context, "password" )
					+ "&emailDomain=" + PrefStore.getValue( context, "emailDomain" )
					+ "&companyId=" + PrefStore.getValue( context, "companyId" )
					+ "&linkUrl="  + PrefStore.getValue( context, "LINK_URL" )
					+ "&isMain=true";
		}

		// A URL that already carries both userId= and password= gets no appended parameters.
		if ( (url.contains( "userId=" )) && url.contains( "password=" ) )
		{
			searchQueryParams ="";
		}

		String appUrl = PrefStore.getValue( context, "LINK_URL" );

		if ( appUrl != null && appUrl != "" )
		{
			// The stored LINK_URL is cleared as it is read, so only the next popup load sees it.
			PrefStore.setValue( context, "LINK_URL", "" );

			if ( appUrl.contains( "main.do" ) && url.startsWith( "https:" ) )
			{
				// For a main.do link on an https URL, PrefStore.getQueryParams replaces the
				// parameters built above.
				searchQueryParams = PrefStore.getQueryParams( context );
			}
		}

		webView.loadUrl( url + searchQueryParams );
		// Zoom is enabled after the load starts, overriding the earlier
		// setBuiltInZoomControls(false).
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDisplayZoomControls( true );
	}


	@Override
	public boolean onKeyDown ( int keyCode , KeyEvent event )
	{
		// Webview에서 back버튼 입력시 페이지 이동 처리
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			// The listed pages handle back themselves through their own JavaScript close
			// functions; other pages go back in history, or close the popup when there is no
			// history.
			if ( webView.getUrl().contains( "/mobileRoute/routeCommuteView.do" ) ) {
				webView.loadUrl( "javascript:closePopup();" );
			} else if ( webView.getUrl().contains( "/mobileBus/boardRequestNew.do" ) || webView.getUrl().contains( "/mobileBus/boardRequestEdit.do" ) ) {
				webView.loadUrl( "javascript:doAction('close');" );
			} else if ( webView.getUrl().contains( "/mobileRoute/routeCommuteSearchView.do" ) ) {
				webView.loadUrl( "javascript:closeHPopup();" );
			} else if ( webView.getUrl().contains( "/mobileComplaint/complaintList.do" ) ){
				webView.loadUrl( "javascript:closeHPopup();" );
			} else {
				// 새로운 페이지 히스토리가 있을시 이전으로 이동
				if ( webView.canGoBack() ){
					webView.goBack();
				}	else {
					finish();
				}
			}
			// Back is always consumed here; other keys return false and are left to the system.
			return true;
		}
		return false;
	}
	
	@Override
	public void onPause ( )
	{
		super.onPause( );

	}

	@Override
	public void onDestroy ( )
	{
		super.onDestroy( );

		// 다운로드 때 등록한 수신기 해제 (다운로드가 없었으면 등록되지 않음)
		try
		{
			unregisterReceiver( downloadReceiver );
		}
		catch ( IllegalArgumentException e )
		{
		}
	}

	// Handles only request code 0, which getCamera sends.
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode)
		{
			case 0:
			{
				// An empty result, as happens when the request is interrupted, leaves allGranted
				// false, so the chooser is not shown.
				boolean allGranted = grantResults.length > 0;
				for (int i = 0; i < permissions.length; i++)
				{
					int result = grantResults[i];
					if (result != PackageManager.PERMISSION_GRANTED)
					{
						allGranted = false;
					}
				}
				if (allGranted)
				{
					showImageChooser();
				}
				break;
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		Uri insideUri = getIntent().getData();

		if (insideUri != null )
		{
			// Clears the launch intent's data so that later resumes see null.
			getIntent().setData(null);
		}

		// Only the value "0" is moved to "1"; any other stored value is left unchanged.
		if ( PrefStore.getValue( context, "resumeCnt" ).equals( "0" ) )
		{
			PrefStore.setValue( context, "resumeCnt", "1" );
		}
	}

	// Decodes in two passes: the first fills outWidth and outHeight, and the second decodes with a
	// power-of-two sample size. For 4000x3000 with reqSize 500, the loop gives 2000x1500 (2) and
	// 1000x750 (4), then stops because 750/2 < 500, so the sample size is 4. Returns null on
	// IOException or when decoding fails.
	public final Bitmap decodeSampledBitmap ( Context ctx , Uri uri , int reqSize )
	{

		Bitmap bitmap = null;

		try
		{

			BitmapFactory.Options opt = new BitmapFactory.Options();
			InputStream in = ctx.getContentResolver().openInputStream( uri );
			BitmapFactory.decodeStream( in, null, opt );
			in.close();

			int height = opt.outHeight;
			int width = opt.outWidth;

			int inSampleSize = 1;

			while ( (width / 2) >= reqSize && (height / 2) >= reqSize )
			{
				width /= 2;
				height /= 2;
				inSampleSize *= 2;
			}

			opt.inSampleSize = inSampleSize;

			in = ctx.getContentResolver().openInputStream( uri );
			bitmap = BitmapFactory.decodeStream( in, null, opt );
			in.close();

		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}

		return bitmap;
	}


	public Bitmap toRoundedBitmap ( Bitmap source )
	{

		// The output is the same size in ARGB_8888 and is cleared to transparent.
		Bitmap output = Bitmap.createBitmap( source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888 );
		Canvas canvas = new Canvas( output );

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect( 0, 0, source.getWidth(), source.getHeight() );

		paint.setAntiAlias( true );
		canvas.drawARGB( 0, 0, 0, 0 );
		paint.setColor( color );

		// SRC_IN keeps source pixels only where the destination already has alpha, scaled by that
		// alpha.
		paint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.SRC_IN ) );
		canvas.drawBitmap( source, rect, rect, paint );

		return output;
	}
}
