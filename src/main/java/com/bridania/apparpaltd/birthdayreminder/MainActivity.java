/*
 * The app's main screen. It hosts a navigation drawer that swaps fragments in main_container, an
 * ad banner, and a search box that filters the lists of the shared tabFragment. It also runs a set
 * of one-time prompts kept in a single preference file. onCreate reads the launch extras and
 * preference flags, builds the drawer and adds the first fragment, while onCreateOptionsMenu fills
 * mSearchMenuItem and mSearchView, which the drawer and back handlers then use. The permission
 * results lead from SMS to storage to the Pop_up screen, whose answer under request code 1 comes
 * back to onActivityResult to pick a fragment.
 */
package com.bridania.apparpaltd.birthdayreminder;

import android.Manifest;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
	
	/**
	 * Drawer list adapter, built once from navDrawerItems in onCreate.
	 */
	MenuAdapter adapter;
	/**
	 * Single instance reused by the Home drawer entry, the back handler and the search filter, so
	 * search filtering reaches only this instance and never a TabFragment(0) made for add mode.
	 */
	TabFragment tabFragment;
	EditText searchEditText;
	SearchView mSearchView;
	MenuItem mSearchMenuItem;
	TextView headerName, headerEmail;
	/**
	 * Reassigned for each fragment swap; every swap begins and commits its own transaction through
	 * this field.
	 */
	FragmentTransaction fragmentTransaction;
	/**
	 * Reused for each preference write; every write here ends with a synchronous commit, so a
	 * later read in the same run sees the new value.
	 */
	SharedPreferences.Editor editor;
	private AdView mAdView;
	/**
	 * Launch extra; when non-null, onCreate ends by showing it in a "Count" dialog.
	 */
	String eventMsg = null;
	SharedPreferences sharedPreferences = null;
	/**
	 * Last "popUpFlag" returned by Pop_up; "Import" or "Add" (any case) picks the fragment in
	 * onActivityResult, other values change nothing.
	 */
	String popUpImportFlag = "No";
	/**
	 * Launch extra: 0 opens the tab fragment in add mode and hides search, any other value
	 * (default 1) is the normal start.
	 */
	int AddNewItemFlag = 1;

	private ListView mDrawerList;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;

	private String mActivityTitle;

	private String[] menuItems;
	private TypedArray menuIcons;

	/**
	 * Holds eight entries, or nine when the ad-free flag is off.
	 */
	private ArrayList<MenuItemDto> navDrawerItems;
	private Button btnFullscreenAd;

	// Runtime permission request codes
	public static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 101;
	/**
	 * Distinct from the SMS code so onRequestPermissionsResult can tell which request is
	 * answering.
	 */
	public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 102;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The listener below shows the banner only once an ad loads and hides it on failure, so no
		// empty space is left behind.
		mAdView = (AdView) findViewById(R.id.adView);
		tabFragment = new TabFragment();
		// All flags and counters in this class live in this one preference file.
		sharedPreferences = getSharedPreferences("com.bridania.apparpaltd.birthdayreminder", Context.MODE_PRIVATE);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded(){
				mAdView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int error){
				mAdView.setVisibility(View.GONE);
			}
		});

		// Missing keys fall back to these defaults: with no isAddFree an ad is requested and the
		// ninth drawer entry is added; with no isPremium the header leads to login or profile
		// rather than billing.
		final Boolean isAddFree = sharedPreferences.getBoolean("isAddFree",false);
		final Boolean isPremium = sharedPreferences.getBoolean("isPremium",true);

		// Check whether the ad needs to be displayed or not
		if(isAddFree){
			// With ads off, nothing is loaded; the banner keeps its layout visibility and the
			// listener never fires.
			System.out.println("AddRemove MainActivity, Add not showing. isAddFree : "+isAddFree+" | isPremium : "+isPremium);
		}else{
			// Create an ad request.
			AdRequest adRequest = new AdRequest.Builder().build();
			// Start loading the ad.
			mAdView.loadAd(adRequest);
		}
		// End Ad Codes

		// Lollipop and above: color the status bar and remove the action bar shadow
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.BarkCyan));
			getSupportActionBar().setElevation(0f);
		}

		// Schedule the alarm that drives the notifications
		SchedularReciever myReceiver = new SchedularReciever();
		// Runs on every onCreate, so each new instance of this screen sets the alarm again.
		myReceiver.setAlarm(MainActivity.this);

		// Read launch extras; AddNewItemFlag 0 opens the tab fragment in add mode
		Intent intent = getIntent();
		// The default of 1 applies when the activity is started without this extra.
		AddNewItemFlag = intent.getIntExtra("AddNewItemFlag",1); // 1 means normal scenario
		eventMsg = intent.getStringExtra("eventMsg");

		// Here setting up the ActionBar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// Enabling and setting up Navigation drawer
		menuItems = getResources().getStringArray(R.array.menu_array);
		menuIcons = getResources().obtainTypedArray(R.array.menu_icon_array);

		navDrawerItems = new ArrayList<MenuItemDto>();

		// adding nav drawer items to array
		navDrawerItems.add(new MenuItemDto(menuIcons.getResourceId(0, -1), menuItems[0]));
		// Drawer entries map to click positions offset by one, because the header view takes list
		// position 0: menuItems[0] is clicked as position 1 (Home), menuItems[7] as position 8
		// (rate).
		navDrawerItems.add(new MenuItemDto(menuIcons.getResourceId(1, -1), menuItems[1]));
		navDrawerItems.add(new MenuItemDto(menuIcons.getResourceId(2, -1), menuItems[2]));
		navDrawerItems.add(new MenuItemDto(menuIcons.getResourceId(3, -1), menuItems[3]));
		navDrawerItems.add(new MenuItemDto(menuIcons.getResourceId(4, -1), menuItems[4]));
		navDrawerItems.add(new MenuItemDto(menuIcons.getResourceId(5, -1), menuItems[5]));
		navDrawerItems.add(new MenuItemDto(menuIcons.getResourceId(6, -1), menuItems[6]));
		navDrawerItems.add(new MenuItemDto(menuIcons.getResourceId(7, -1), menuItems[7]));
		// Index 8 is added only when ads are shown, so position 9 (remove ads) can be clicked only
		// then.
		if(!isAddFree)
			navDrawerItems.add(new MenuItemDto(menuIcons.getResourceId(8, -1), menuItems[8]));
		// Resource ids were copied into the DTOs above, so the TypedArray can be released here; it
		// must not be read after this.
		menuIcons.recycle();

		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		adapter = new MenuAdapter(getApplicationContext(), navDrawerItems);

		// Inflated with the list as parent only for layout params and not attached; addHeaderView
		// is called before setAdapter, which older Android versions require, and the false
		// argument makes position 0 unselectable.
		View header = getLayoutInflater().inflate(R.layout.drawer_header, mDrawerList, false);
		headerName = (TextView)header.findViewById(R.id.headerName);
		headerEmail = (TextView)header.findViewById(R.id.headerEmail);
		mDrawerList.addHeaderView(header, null, false);
		mDrawerList.setAdapter(adapter);

		mActivityTitle = getTitle().toString();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Links the drawer to the action bar home button; registering it as the drawer listener
		// lets it animate the indicator as the drawer opens and closes.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.string.drawer_open, R.string.drawer_close);

		mDrawerToggle.setDrawerIndicatorEnabled(true);
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Putting fragment as the traditional way here
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// In add mode a new TabFragment(0) is shown instead of the tabFragment field, and
		// onCreateOptionsMenu hides search for the same flag.
		if(AddNewItemFlag == 0) {
			fragmentTransaction.add(R.id.main_container, new TabFragment(0));
		} else {
			fragmentTransaction.add(R.id.main_container, tabFragment);
		}
		// "Home" is also the marker onBackPressed checks to decide whether back should leave the
		// activity.
		getSupportActionBar().setTitle("Home");
		fragmentTransaction.commit();

		// Drawer header on click event
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Premium with an empty stored userId goes to Login, with a userId goes to
				// Profile; non-premium goes to InAppBilling. Each branch closes the drawer
				// afterwards.
				if(isPremium) {
					String userId = sharedPreferences.getString("userId","");
					if("".equalsIgnoreCase(userId)){
						// Redirect to Login Screen
						Intent homeIntent = new Intent(getApplicationContext(), Login.class);
						homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(homeIntent);
					}else{
						// Redirect to Profile Screen
						Intent homeIntent = new Intent(getApplicationContext(), Profile.class);
						homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(homeIntent);
					}
				} else {
					// Redirect to InApp Billing Screen
					Intent intent = new Intent(getApplicationContext(), InAppBilling.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				mDrawerLayout.closeDrawers();
			}
		});

		// Side Menu item click listener
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Open the selected item, update the title, and close the drawer
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Position 0 is the header and is not selectable, so it never arrives here and
				// falls to default. Every fragment case sets the title, because onBackPressed
				// reads the title to tell Home from other screens.
				switch (position) {
					case 1:
					{
						// Here, we are making a fragment object and replacing with current viewPager
						fragmentTransaction = getSupportFragmentManager().beginTransaction();
						fragmentTransaction.replace(R.id.main_container, tabFragment);
						fragmentTransaction.commit();
						// mSearchMenuItem is set in onCreateOptionsMenu, so these handlers depend
						// on the options menu having been created first.
						mSearchMenuItem.setVisible(true);

						getSupportActionBar().setTitle("Home");
						mDrawerLayout.closeDrawers();
						break;
					}
					case 2:
					{
						fragmentTransaction = getSupportFragmentManager().beginTransaction();
						fragmentTransaction.replace(R.id.main_container, new FeaturesFragment());
						fragmentTransaction.commit();
						// Off Home, search is hidden and collapsed, since its filter only reaches
						// tabFragment's lists.
						mSearchMenuItem.setVisible(false);
						mSearchView.onActionViewCollapsed();
						getSupportActionBar().setTitle("Online Features");
						mDrawerLayout.closeDrawers();
						break;
					}
					case 3: // About Us Menu
					{
						fragmentTransaction = getSupportFragmentManager().beginTransaction();
						fragmentTransaction.replace(R.id.main_container, new AboutUsFragment());
						fragmentTransaction.commit();
						mSearchMenuItem.setVisible(false);
						mSearchView.onActionViewCollapsed();
						getSupportActionBar().setTitle("About Us");
						mDrawerLayout.closeDrawers();
						break;
					}
					case 4: // Share App Menu
					{
						// Plain-text share sent through a system chooser, so the user picks the
						// receiving app; the current fragment is left unchanged.
						Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("text/plain");
						i.putExtra(Intent.EXTRA_SUBJECT, "Don't miss to wish.");
						String url = "Hi, Try this app. It will never let you miss to wish your loving's Birthdays and anniversaries. " +
								"Please download it from here https://share.example/app";
						i.putExtra(Intent.EXTRA_TEXT, url);
						startActivity(Intent.createChooser(i, "Share via"));
						mDrawerLayout.closeDrawers();
						break;
					}
					case 5: // Import/Export Menu
					{
						fragmentTransaction = getSupportFragmentManager().beginTransaction();
						fragmentTransaction.replace(R.id.main_container, new Import_Export());
						fragmentTransaction.commit();
						mSearchMenuItem.setVisible(false);
						mSearchView.onActionViewCollapsed();
						getSupportActionBar().setTitle("Import/Export");
						mDrawerLayout.closeDrawers();
						break;
					}
					case 6: // Settings Menu
					{
						fragmentTransaction = getSupportFragmentManager().beginTransaction();
						fragmentTransaction.replace(R.id.main_container, new settings());
						fragmentTransaction.commit();
						mSearchMenuItem.setVisible(false);
						mSearchView.onActionViewCollapsed();
						getSupportActionBar().setTitle("Settings");
						mDrawerLayout.closeDrawers();

						break;
					}
					case 7: // Help Menu
					{
						fragmentTransaction = getSupportFragmentManager().beginTransaction();
						fragmentTransaction.replace(R.id.main_container, new HelpFragment());
						fragmentTransaction.commit();
						mSearchMenuItem.setVisible(false);
						mSearchView.onActionViewCollapsed();
						getSupportActionBar().setTitle("Help");
						mDrawerLayout.closeDrawers();
						break;
					}
					case 8: // For Rate App Menu
					{
						String appPackageName = getPackageName();
						try {
							// The market: scheme is tried first; if no installed app handles it,
							// ActivityNotFoundException falls back to opening the store's web page
							// in a browser.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
						} catch (ActivityNotFoundException anfe) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
						}
						mDrawerLayout.closeDrawers();
						break;
					}
					case 9: // For Remove Ad Menu
					{
						// CLEAR_TOP brings an existing billing screen to the front instead of
						// stacking another copy.
						Intent intent = new Intent(getApplicationContext(), InAppBilling.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						mDrawerLayout.closeDrawers();
						break;
					}
					default:
						break;
				}
			}
		});

		// Start the permission chain (SMS, then storage, then the pop-up) once, when SMS is not
		// granted.
		if(sharedPreferences.getBoolean("askSmsPermission", true)
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED){
			// The flag is cleared before asking, so this chain starts only once per install,
			// whatever the user answers. requestPermissions here is the framework Activity method
			// added in API 23.
			sharedPreferences.edit().putBoolean("askSmsPermission", false).commit();
			requestPermissions(new String[]{Manifest.permission.SEND_SMS}, MY_PERMISSIONS_REQUEST_SEND_SMS);
		}

		// Show the event count alert when a message was passed in
		if(eventMsg != null){
			// Not cancelable by button only: setCancelable(true) also lets back or an outside tap
			// dismiss it.
			AlertDialog.Builder alert_builder = new AlertDialog.Builder(this);
			alert_builder.setMessage(eventMsg).setCancelable(true).setPositiveButton("Ok",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			AlertDialog alert = alert_builder.create();
			alert.setTitle("Count");
			alert.show();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Called after state restore so the drawer indicator matches whether the drawer is open.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passes the new configuration to the toggle so its indicator stays right after a
		// rotation.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// Back is handled in order: close an open drawer; collapse search when it is expanded,
		// visible and holds text; leave the activity from Home; otherwise go back to Home.
		// Example: on Settings, one back shows Home and a second back leaves the activity.
		if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
		} else if(!mSearchView.isIconified() && mSearchMenuItem.isVisible() && !mSearchView.getQuery().toString().equalsIgnoreCase("")){
			mSearchView.onActionViewCollapsed();
		} else if("Home".equalsIgnoreCase(getSupportActionBar().getTitle().toString())){
			super.onBackPressed();
		} else {
			// Scrolls the drawer list to its top; it does not fire the item click listener.
			mDrawerList.setSelection(0);
			fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.main_container, tabFragment);
			mSearchMenuItem.setVisible(true);
			fragmentTransaction.commit();
			getSupportActionBar().setTitle("Home");
		}
	}

	/**
	 * Asks only when not yet granted; if storage is already granted no request is made, so no
	 * result comes back and this path does not open Pop_up.
	 */
	public void checkAndGetWriteExternalStoragePermission() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[],
										   int[] grantResults) {
		// Each request carries one permission, so only grantResults[0] is checked below; an empty
		// array means the request was cancelled and counts as a denial.
		super.onRequestPermissionsResult(requestCode,permissions,grantResults);

		switch (requestCode) {
			// Permissions are requested in a chain: SMS first, then storage, then the pop-up. If
			// SMS is denied with a rationale, OK asks again and CANCEL moves on to storage. If
			// no rationale is due, the chain stops here.
			case MY_PERMISSIONS_REQUEST_SEND_SMS:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// SMS permission granted, now ask for storage permission
					checkAndGetWriteExternalStoragePermission();

				} else {
					// Permission denied, explain why it is needed
					if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
						// OK asks for SMS again, which returns here; non-cancelable, so the user
						// must pick a button to go on.
						AlertDialog.Builder alert_builder = new AlertDialog.Builder(this);
						alert_builder.setMessage("Automatic SMS will not send without this permission. Do you want to try again?").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								requestPermissions(new String[]{Manifest.permission.SEND_SMS}, MY_PERMISSIONS_REQUEST_SEND_SMS);
							}
						}).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();

								checkAndGetWriteExternalStoragePermission();
							}
						});
						AlertDialog alert = alert_builder.create();
						alert.show();
					}
				}
				return;
			} // case MY_PERMISSIONS_REQUEST_SEND_SMS ends

			case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
			{
				// If request is cancelled, the result arrays are empty.
				final Intent popUpIntent = new Intent(this, Pop_up.class);

				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Storage permission granted, show the pop-up
					startActivityForResult(popUpIntent, 1);

				} else {
					// Permission denied, explain why it is needed
					if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						AlertDialog.Builder alert_builder = new AlertDialog.Builder(this);
						alert_builder.setMessage("Automatic Data backup will not work without this permission. Do you want to try again?").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Storage is still not granted here, so this asks again and
								// returns to this case.
								checkAndGetWriteExternalStoragePermission();
							}
						}).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();

								startActivityForResult(popUpIntent, 1);
							}
						});
						AlertDialog alert = alert_builder.create();
						alert.show();
					}
				}
				return;
			}
		} // switch block ends

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// Both search fields are first set here; the drawer click and back handlers use them
		// afterwards.
		mSearchMenuItem = menu.findItem(R.id.action_search);
		mSearchView = (SearchView) MenuItemCompat.getActionView(mSearchMenuItem);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// Links the view to this activity's searchable configuration, so submitting can send a
		// search intent to the activity.
		mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

		// The close button and text field are looked up by the support SearchView's own view ids.
		ImageView closeButton = (ImageView) mSearchView.findViewById(R.id.search_close_btn);

		searchEditText = (EditText) mSearchView.findViewById(R.id.search_src_text);

		// Disable search option if event is zero i.e. AddNewItemFlag = 0
		if(AddNewItemFlag == 0)
			mSearchMenuItem.setVisible(false);

		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves submit to SearchView's default handling.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Both child lists are filtered on every keystroke; a child that is still null is
				// skipped, so typing before the tabs exist has no effect.
				if(tabFragment.viewAllEventsFragment != null){
					tabFragment.viewAllEventsFragment.filter(newText);
				}

				if(tabFragment.upcomingEventsFragment != null){
					tabFragment.upcomingEventsFragment.filter(newText);
				}
				return false;
			}

		});

		// Replaces the default close action so a tap collapses the whole view rather than only
		// clearing the text.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchView.onActionViewCollapsed();
			}
		});

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemSubmitted;

		// Pass the event to ActionBarDrawerToggle, if it returns true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			itemSubmitted = true;
		} else {
			int id = item.getItemId();

			// Handle your other action bar items
			itemSubmitted = super.onOptionsItemSelected(item);
		}
		return itemSubmitted;
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, so the counters below advance once per resume.
		super.onResume();
		// Show the pop-up once, on the first run
		if(sharedPreferences.getBoolean("firstRun", true)){
			final Intent popUpIntent = new Intent(this, Pop_up.class);
			startActivityForResult(popUpIntent, 1);

			editor = sharedPreferences.edit();
			editor.putBoolean("firstRun", false);
			editor.commit();
		}

		//For Rate app counter.
		int counter = sharedPreferences.getInt("counter",0);
		Boolean rateApp = sharedPreferences.getBoolean("rateApp", true);
		// The test uses the value read before the increment: 25 is not a multiple of 15, so the
		// first prompt comes at 30, then 45, 60 and so on.
		if ( rateApp && counter >= 25 &&(counter % 15) == 0){
			//Show app rating dialog.
			appRater();
		}

		// Increment the counter while rating is still wanted
		if(rateApp){
			editor = sharedPreferences.edit();
			counter++;
			editor.putInt("counter", counter);
			editor.commit();
		}

		String userId = sharedPreferences.getString("userId","");
		// The non-short-circuit & evaluates all three parts. counter has already been incremented
		// here: on the fourth resume the read value 3 becomes 4, so with no userId the dialog
		// shows once, and its flag is then cleared for good.
		if(counter > 3 & "".equalsIgnoreCase(userId) & sharedPreferences.getBoolean("showOnlineDialog",true)){
			// Code for Ask Pop Up to go online for advance features
			showOnlineDialog();

			// Update show dialog flag in shared preference
			editor = sharedPreferences.edit();
			editor.putBoolean("showOnlineDialog", false);
			editor.commit();
		}

		// A non-empty userId means signed in: the header shows the stored profile name and email,
		// or "Hello"/"Welcome" when no name is stored.
		if(!"".equalsIgnoreCase(userId)){
			if(!"".equals(sharedPreferences.getString("profileName", ""))) {
				headerName.setText(sharedPreferences.getString("profileName", ""));
				headerEmail.setText(sharedPreferences.getString("profileEmail", ""));
			} else {
				headerName.setText("Hello");
				headerEmail.setText("Welcome");
			}
			// Calling BackgroundService for updating fcm+userId
			SharedPreferences mPreferences =getSharedPreferences("com.bridania.apparpaltd.birthdayreminder.fcmInstance", Context.MODE_PRIVATE);
			if(!"".equals(mPreferences.getString("fcmToken",""))
					&& !mPreferences.getString("fcmToken","").equals(mPreferences.getString("lastFcmToken",""))){
				Intent intent = new Intent(this, BackgroundService.class);
				intent.setAction("updateFcmToken");
				intent.putExtra("userId",userId);
				intent.putExtra("fcmToken",mPreferences.getString("fcmToken",""));
				startService(intent);
			}
		}
	}

	/**
	 * "No, Thanks" and "Rate it" both clear rateApp, which stops both this dialog and the counter;
	 * "Remind later" keeps it, so the prompt comes back at the next multiple of 15, for example 45
	 * after 30.
	 */
	public void appRater(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.StackedAlertDialogStyle);

		alert.setTitle("Rate This App");
		alert.setMessage("Enjoying this app, please take a moment to rate the app. It won't take more than a minute. Thank you for your support!");
		alert.setNeutralButton("No, Thanks", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				cancelRatingAndPreminum("rateApp");
			}
		});

		alert.setNegativeButton("Remind later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		alert.setPositiveButton("Rate it", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String appName = getApplicationContext().getPackageName();

				try {
					// As in the drawer, the market: link is tried first, with the store's web page
					// as the fallback.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
							+ appName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id="
									+ appName)));
				}
				cancelRatingAndPreminum("rateApp");
			}
		});
		alert.show();
	}

	/**
	 * Shown at most once, because onResume clears showOnlineDialog straight after calling this.
	 */
	private void showOnlineDialog(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.StackedAlertDialogStyle);
		alert.setTitle("Go Online");
		alert.setMessage("Hello Users, Now get all your notifications and reminder from online server. " +
				"Just sign Up and enjoy the service.");
		alert.setNeutralButton("No, Thanks", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		alert.setNegativeButton("View Features", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Swaps to the features screen without leaving this activity; Sign Up instead
				// starts a separate screen.
				fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.main_container, new FeaturesFragment());
				fragmentTransaction.commit();
				getSupportActionBar().setTitle("Online Features");
			}
		});

		alert.setPositiveButton("Sign Up", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent(getApplicationContext(), SignUp.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		alert.show();
	}

	//Update Shared preference for rateApp
	public void cancelRatingAndPreminum(String input){
		editor = sharedPreferences.edit();
		editor.putBoolean("rateApp", false);
		editor.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 is used only for Pop_up, both from the first-run start and from the
		// permission chain; results other than RESULT_OK are ignored.
		if (requestCode == 1) {
			if(resultCode == RESULT_OK){
				popUpImportFlag = data.getStringExtra("popUpFlag");
				// Import replaces the current fragment with the import/export screen and sets its
				// title, so back returns to Home.
				if("Import".equalsIgnoreCase(popUpImportFlag)){
					// Redirect to Import/Export fragment
					fragmentTransaction = getSupportFragmentManager().beginTransaction();
					fragmentTransaction.replace(R.id.main_container, new Import_Export());
					fragmentTransaction.commit();
					getSupportActionBar().setTitle("Import/Export");
				} else if("Add".equalsIgnoreCase(popUpImportFlag)){
					// Redirect to Home fragment
					fragmentTransaction = getSupportFragmentManager().beginTransaction();
					// The add form takes the place of the fragment in main_container. As at the start
					// with AddNewItemFlag 0, search is hidden, since it only reaches tabFragment. A
					// screen made again after a turn gets the answer before its menu exists.
					fragmentTransaction.replace(R.id.main_container, new TabFragment(0));
					fragmentTransaction.commit();
					if(mSearchMenuItem != null)
						mSearchMenuItem.setVisible(false);
					getSupportActionBar().setTitle("Home");
				}
			}
		}
	}
}
