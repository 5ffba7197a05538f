/*
 * Shows the driver's partner account page in a WebView and keeps a single loading dialog in step
 * with page loads. onCreate styles the action bar, reads the stored driver profile and domain
 * name, and then does one of two things. With no connection it shows a no-connection dialog and
 * image; otherwise it builds the account URL and loads it. The refresh menu item repeats the same
 * steps. The WebViewClient from startWebView opens a fresh dialog on each navigation and closes it
 * when a page finishes. It also hands mailto: and tel: links to other apps and swaps in the
 * no-connection image on a load error.
 */
package com.daltavel.carRentalSoftware.driver.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.daltavel.carRentalSoftware.driver.R;
import com.daltavel.carRentalSoftware.driver.Utils.Utils;
import com.daltavel.carRentalSoftware.driver.dataaccess.UserLocalDAO;
import com.daltavel.carRentalSoftware.driver.models.DriverProfileModel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebAccount extends ActionBarActivity
{
	private WebView web_account;
	
	/**
	 * currentURL holds the last link the page followed, and toEmail holds the address taken from
	 * the last mailto: link.
	 */
	private String url,toEmail,currentURL;
	private Context mContext;
	/**
	 * At most one loading dialog exists at a time, because each new load dismisses the current one
	 * before creating another. onPageFinished dismisses it and sets the field to null.
	 */
	private ProgressDialog progressDialog;
	/**
	 * failedurl keeps the URL of the last failed load. DomainName is read from the default
	 * SharedPreferences and is empty when unset.
	 */
	String failedurl = null,DomainName="";
	private ImageView imgNoNet;
	DriverProfileModel dpm;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_account);
		mContext = this;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("Account");
		BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.banner));
		background.setTileModeX(Shader.TileMode.REPEAT);
		getSupportActionBar().setBackgroundDrawable(background);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		web_account = (WebView)findViewById(R.id.webview_account);
		imgNoNet = (ImageView)findViewById(R.id.imgnoconnection);
		UserLocalDAO uldao = new UserLocalDAO(mContext);
		dpm = new DriverProfileModel();
		dpm = uldao.getUserInfo();
		DomainName = PreferenceManager.getDefaultSharedPreferences(this).getString("DomainName", "");
	

		// Without a connection the page is not requested at all, and the user sees the settings
		// dialog and the no-connection image instead.
		if(!isNetworkAvailable(this))
		{
			showNoConnectionDialog(this);
			web_account.setVisibility(View.GONE);
			imgNoNet.setVisibility(View.VISIBLE);
		}
		else
		{
			if(progressDialog == null)
			{
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("Loading...");
				progressDialog.show();
			}
			else
			{
				progressDialog.dismiss();
				progressDialog = null;
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("Loading...");
				progressDialog.show();
			}
			web_account.setVisibility(View.VISIBLE);
			imgNoNet.setVisibility(View.GONE);
			// Only the driver name is URL-encoded, so a name of Ann Lee is sent as Ann%20Lee,
			// while the org id and driver id are appended as stored.
			url="http://"+DomainName+"/Partner/Default.aspx?OrgId="+Utils.orgIdSharedPreferences(this)+"&DriverName="+Uri.encode(dpm.getName())+"&DriverCropId="+dpm.getDriverID()+"&OrgName=ExampleDriverApp";
			// The client must be installed before loadUrl so that later link clicks pass through
			// shouldOverrideUrlLoading.
			startWebView(url);
			web_account.loadUrl(url);
		}
	}
	
	private void startWebView(String url)
	{	
		// JavaScript is on and the app cache is off. Calling this again on refresh replaces the
		// previous client.
		web_account.getSettings().setJavaScriptEnabled(true);
		web_account.getSettings().setAppCacheEnabled(false);
		web_account.getSettings().setAppCacheMaxSize(1);
		web_account.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{	
				// The method returns true at the end, so the WebView never loads a link by itself,
				// and every branch either hands the link to another app or calls loadUrl
				// explicitly.
				currentURL = url;
				
				if(progressDialog == null)
				{
					progressDialog = new ProgressDialog(WebAccount.this);
					progressDialog.setMessage("Loading...");
					progressDialog.show();
				}
				else
				{
					progressDialog.dismiss();
					progressDialog = null;
					progressDialog = new ProgressDialog(WebAccount.this);
					progressDialog.setMessage("Loading...");
					progressDialog.show();
				}

				
				if (url.startsWith("mailto:"))
				{
					String body="";
					try {
						// The link is URL-decoded, stripped of its mailto: prefix and lowercased,
						// so an escaped %40 becomes @ before the address reaches the mail chooser.
						toEmail=URLDecoder.decode(url, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					toEmail = toEmail.replaceAll("mailto:", "").toLowerCase();
						Intent email = new Intent(android.content.Intent.ACTION_SEND);
						email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { toEmail });
						email.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
					    email.putExtra(android.content.Intent.EXTRA_TEXT, body);
					    email.setType("message/rfc822");
					    startActivity(Intent.createChooser(email, "Choose an Email"));
					Intent i = new Intent(new Intent());
					
					// No page load follows this link, so onPageFinished will not close the dialog,
					// and it is dismissed here instead.
					progressDialog.dismiss();
				}
				else if(url.startsWith("tel:"))
				{
					
					// ACTION_DIAL opens the dialer with the number filled in but does not place
					// the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
					progressDialog.dismiss();
					
				}
				else if((url.startsWith("http:") || url.startsWith("https:")))
				{
					view.loadUrl(url);
				}
				else
				{
					view.loadUrl(url);
				}
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url)
			{
				if(progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				// Any load error hides the page and shows the no-connection image. A refresh from
				// the menu makes the page visible again.
				web_account.setVisibility(View.GONE);
				imgNoNet.setVisibility(View.VISIBLE);
				failedurl=failingUrl;
			}
		});	
	}
	
	@Override
	public void onBackPressed()
	{
		// Back first steps through pages visited in the WebView. Only at the first page does it
		// finish the activity and start UserDashboard.
		if(web_account.canGoBack())
			web_account.goBack();
		else
		{
			super.onBackPressed();
			Intent in=new Intent(this,UserDashboard.class);
			startActivity(in);
			
		}
	}
	/**
	 * Returns false for a null context, when there is no active connected network, or when
	 * querying the ConnectivityManager throws.
	 */
	public static boolean isNetworkAvailable(Context con)
	{
		boolean connected = false;
		ConnectivityManager connectivityManager = null;
		if (con != null) {
			connectivityManager = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
			try {
				NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
				if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
					connected = true;
				} else
					connected = false;

			} catch (Exception e) {

			}
		}
		return connected;
	}
	
	protected void showNoConnectionDialog(Context context)
	{
		final Context ctx = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setCancelable(true);
		builder.setMessage("Network Not Available");
		builder.setTitle("Alert!");
		
		// Connect opens the system wireless settings, while Cancel and dismissing with back just
		// close the dialog.
		builder.setPositiveButton("Connect", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dlg, int arg1)
			{
				ctx.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface arg0)
			{
			}
		});
	
		builder.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Items handled here return true, and any other item is delegated to the superclass.
		boolean result = true;
		switch(item.getItemId())
		{
			case R.id.menu_refresh:
				// Refresh repeats the onCreate load, but rebuilds the URL with a different OrgName
				// value.
				if(!isNetworkAvailable(this))
				{
					showNoConnectionDialog(this);
					web_account.setVisibility(View.GONE);
					imgNoNet.setVisibility(View.VISIBLE);
				}
				else
				{
					if(progressDialog == null)
					{
						progressDialog = new ProgressDialog(this);
						progressDialog.setMessage("Loading...");
						progressDialog.show();
					}
					else
					{
						progressDialog.dismiss();
						progressDialog = null;
						progressDialog = new ProgressDialog(this);
						progressDialog.setMessage("Loading...");
						progressDialog.show();
					}
					web_account.setVisibility(View.VISIBLE);
					imgNoNet.setVisibility(View.GONE);
					url="http://"+DomainName+"/Partner/Default.aspx?OrgId="+Utils.orgIdSharedPreferences(this)+"&DriverName="+Uri.encode(dpm.getName())+"&DriverCropId="+dpm.getDriverID()+"&OrgName=Example Cab Service";
					startWebView(url);
					web_account.loadUrl(url);
				}
				break;
			
			case android.R.id.home:
				// Up navigation starts UserDashboard without finishing this activity.
				Intent in=new Intent(this,UserDashboard.class);
				startActivity(in);
				break;
		
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}
}
