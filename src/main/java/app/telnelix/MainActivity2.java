/*
 * Drives the main VPN screen. It downloads a server list from a panel endpoint, then an account
 * list to find the signed-in user's expiry date, fills a location picker, and starts or stops the
 * VPN service from the play button. onCreate wires the views, copies saved credentials into
 * DataManager and starts getAPIServer. Its onPostExecute builds the location list and only then
 * calls getAPIUsers, so the server arrays exist before the expiry check runs. onResume binds a
 * VPNConnector whose onUpdate callback stores the OpenVpnService and refreshes the screen through
 * UpdateUI, and onPause unbinds it. Connecting runs startVPN, then VpnService.prepare, then
 * onActivityResult, which builds a single profile from the chosen server and starts
 * OpenVpnService; checkDateMain, set by the expiry check, keeps the play button from connecting.
 */
package app.telnelix;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.telnelix.core.OpenVpnService;
import app.telnelix.core.ProfileManager;
import app.telnelix.core.VPNConnector;

import com.airbnb.lottie.LottieAnimationView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ErrorReporter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity2 extends Activity {
    FrameLayout Con_FrameLayout;
    FrameLayout Dis_FrameLayout;
    /**
     * Position in the DataManager server arrays, saved under "spiner_index" and restored in
     * onUpdate; onActivityResult treats 0 as "pick a random server".
     */
    public static int SpinerIndex = 0;
    /**
     * servers, ips and locationList are filled together by getservers, one entry per JSON object,
     * so the same index refers to the same server in all three.
     */
    List<String> servers;
    List<String> ips;
    public Dialog RateDialog;
    public Dialog CloseDialog;
    /**
     * True from onCreate until the first onUpdate has put the saved location into the views; it
     * stays true, and that update is retried, while the server arrays are not loaded yet.
     */
    public Boolean OnOpen = false;
    /**
     * Assigned only in the VPNConnector onUpdate callback, so it holds the service reported by the
     * most recent update.
     */
    public OpenVpnService OpenService;
    List<String> locationList;
    public TextView LocationView;
    public ImageView Img_Flg;
    public Dialog LocationDialog;
    public Dialog ProDialog;
    public Dialog ConnectedDialog;
    public Dialog DisconnectDialog;
    private boolean InAdShown = false;
    private ActionBar mBar;
    public int RateIndex = 0;
    ImageView img;
    String expDateget;
    private boolean PusedByAd = false;
    Button skip;
    Button activate;
    Typeface type, type2;
    Button Dis_disconnect;
    Button Dis_Cancel;

    private Animation PlayButtonAnim;
    TextView changeServer;
    private boolean AllowInAd = false;
    private RecyclerView recyclerView;
    private ImageView PlayButton;
    EditText username;
    EditText password;
    ImageView btnBack;
    public Boolean ActiveAnimation;
    /**
     * Last connection state UpdateUI acted on; the transition branch in UpdateUI runs only when
     * the service reports a different state.
     */
    private int mConnectionState = OpenVpnService.STATE_DISCONNECTED;
    TextView statusV;
    TextView timV;
    private TextView TimeInfo;
    public ImageView logOut;
    TextView expdate;
    TextView ipstatus;
    TextView smart;
    private TextView DownInfo;
    private TextView UpInfo;
    public Dialog loadDia;
    LottieAnimationView lottieAnimationView;
    ImageView lineConnect;
    List<String> Expdates;
    List<String> UsersNames;
    /**
     * Becomes true 3 seconds after onCreate, set from the Timer thread.
     */
    public Boolean CanClose = false;
    public int Call_Index = 0;
    /**
     * Set just before onActivityResult starts the service; UpdateUI clears it on the first
     * CONNECTED transition, so the connected dialog appears once per connect started here.
     */
    public boolean ConnectCommand = false;
    private RelativeLayout board;
    /**
     * Parity toggle for the board click: even shows the server list, odd hides it. Starting at 2
     * makes the first click show it.
     */
    int count = 2;
    CheckBox remember;
    /**
     * Set by the play button so the connecting animation plays only for a connection the user
     * started; UpdateUI clears it after starting the animation.
     */
    Boolean checkVpn = false;
    private int AdNetwork = 0;
    /**
     * True when the user's expiry date has passed or no account entry was found; while true, the
     * play button shows a toast instead of connecting.
     */
    boolean checkDateMain = false;
    /**
     * Launch counter persisted under "open_count" and incremented once per onCreate.
     */
    private int OpenCount = 0;
    public PrefManager prefManager;
    public VPNConnector mConn;
    private FrameLayout Status2;
    List<String> locations;


    public static final String TAG = "OpenConnect";
    TextView tvAppName;

    ImageView contactUs;
    TextView loc;
    LottieAnimationView loadAnimation;
    ImageView rate_1,rate_2,rate_3,rate_4,rate_5;
    LottieAnimationView lottieAnimationViewrate;

    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static MainActivity2 mainActivity = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 Log.e("size screen", String.valueOf(getResources().getConfiguration().smallestScreenWidthDp));

        setContentView(R.layout.activity_hometest2);
        mainActivity = this;
        OnOpen = true;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int w = displayMetrics.widthPixels;
        int h = displayMetrics.heightPixels;
        double wi = (double) w / (double) displayMetrics.xdpi;
        double hi = (double) h / (double) displayMetrics.ydpi;
        username = findViewById(R.id.user);
        password = findViewById(R.id.pass);

        mBar = getActionBar();
        if (mBar != null) {
            mBar.hide();
        }
        timV = findViewById(R.id.timeconn);

        logOut = findViewById(R.id.logout);
        statusV = findViewById(R.id.statusvpn);
        contactUs = findViewById(R.id.contactus);
        // Builds an ACTION_SEND mail with fixed recipient, cc and subject, limited to one mail
        // app's package through setPackage, and opens it through a chooser.
        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "feedback For Tufan Pro VPN");
                emailIntent.putExtra(Intent.EXTRA_CC, new String[]{"cc@mail.example"});
                emailIntent.setType("text/html");
                emailIntent.setPackage("com.google.android.gm");


                startActivity(Intent.createChooser(emailIntent, "Send Email"));
            }
        });

        ipstatus = findViewById(R.id.locationip);
        changeServer = findViewById(R.id.changser);
        type = Typeface.createFromAsset(getAssets(), "fonts/proto.ttf");
        type2 = Typeface.createFromAsset(getAssets(), "fonts/proto.ttf");
        lottieAnimationView = findViewById(R.id.animationView);
        tvAppName = findViewById(R.id.textView28);

        timV.setTypeface(type2);

        statusV.setTypeface(type);
        ipstatus.setTypeface(type);
        tvAppName.setTypeface(type);

        changeServer.setTypeface(type);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.my_statusbar_color));
        // Timer runs the task on its own thread after 3000 ms and sets CanClose to true.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                CanClose = true;
            }
        };
        Timer timer = new Timer();
        timer.schedule(timerTask, 3000L);
        // "e" and "x" are the defaults returned when no value is stored, so DataManager receives
        // the credentials only when both entries were saved earlier.
        SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);

        String savedKey = pref.getString("email", "e");
        String savedPass = pref.getString("key", "x");

        if (savedPass!=null) {
            if (savedKey!=null) {

                if (!savedKey.equals("e") && !savedPass.equals("x")) {
                    DataManager.username = savedKey;
                    DataManager.password = savedPass;
                }
            }
        }

        // Stops the VPN first when it is connected, then opens the login screen and finishes this
        // one, so back does not return here.
        logOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    if (OpenService.getConnectionState() == OpenVpnService.STATE_CONNECTED){
                    OpenService.stopVPN();}


                Intent loginIntent = new Intent(MainActivity2.this, LoginMainActivity.class);
                startActivity(loginIntent);
                finish();

            }
        });

        PlayButton = findViewById(R.id.play);
        expdate = findViewById(R.id.textView23);
        remember = findViewById(R.id.remember);
        Status2 = findViewById(R.id.imageView6);
        DownInfo = findViewById(R.id.textView7);
        UpInfo = findViewById(R.id.textView22);
        LocationView = findViewById(R.id.location_view);
        Img_Flg = findViewById(R.id.img_flg);
        board = findViewById(R.id.imageView7);
        lineConnect= findViewById(R.id.line);

        DownInfo.setTypeface(type);
        UpInfo.setTypeface(type);
        LocationView.setTypeface(type);
        expdate.setTypeface(type);

        // The load dialog must exist before getAPIServer runs, because its onPreExecute shows
        // loadDia and plays loadAnimation.
        InitiateLoadDialog();
        InitiateRateDialog();
        InitiateConnectedDialog();
        ActivityManager aManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();
        aManager.getMemoryInfo(mInfo);
        // totalMem is in bytes; two divisions by 1024 give MiB, e.g. 3221225472 bytes gives 3072,
        // which is above the 1024 limit.
        long totalMem = mInfo.totalMem / 1024 / 1024;
        if (totalMem <= 1024) {
            ActiveAnimation = false;
        } else {
            ActiveAnimation = true;
        }
        ActiveAnimation = false;


        // recyclerView is assigned in InitiateLocationWindow, which runs after the server download
        // finishes; the non-cancelable load dialog covers the screen until then.
        LocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.setVisibility(View.VISIBLE);
            }
        });

        Img_Flg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.setVisibility(View.VISIBLE);
            }
        });

        // With count at 2 the first click shows the list (2 % 2 == 0), the next hides it (3), and
        // so on.
        board.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (count % 2 == 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                }
                count++;
            }
        });
        // When connected, the VPN is stopped through the bound connector's service. Otherwise an
        // expired or missing account only shows a toast; a valid one sets checkVpn and starts the
        // permission and connect path.
        PlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (OpenService.getConnectionState() == OpenVpnService.STATE_CONNECTED) {

                    mConn.service.stopVPN();
                }else {
                    if (checkDateMain) {
                        Toast.makeText(getBaseContext(),"You are out of Balance",Toast.LENGTH_SHORT).show();

                    } else {
                        checkVpn = true;
                        startVPN();
                    }
                }


            }
        });
        // A PrefManager opened with "read" loads the counters, and a new one opened with "edit"
        // then writes the incremented open count.
        prefManager = new PrefManager(getBaseContext(), "app_data", "read");
        OpenCount = prefManager.ReadInt("open_count");

        RateIndex = prefManager.ReadInt("rate_index");
        OpenCount++;
        if (OpenCount == 10) {
            Bundle bundle_open = new Bundle();
            bundle_open.putString("rate_index", Integer.toString(RateIndex));
        }
        prefManager = new PrefManager(getBaseContext(), "app_data", "edit");
        prefManager.SaveIntData("open_count", OpenCount);

        AllowInAd = true;
        if (OpenCount > 3) {
            AllowInAd = true;
        }
        // Starts the network chain: server list first, then the account list from its
        // onPostExecute.
        getAPIServer();


    }

    /**
     * Downloads the server list on an AsyncTask and hands the result to InitiateLocationWindow on
     * the main thread.
     */
    public void getAPIServer() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        @SuppressLint("StaticFieldLeak")
        class getservers extends AsyncTask<String, Void, List<String>> {

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                loadDia.show();
                loadAnimation.playAnimation();

                servers = new ArrayList<>();
                ips = new ArrayList<>();
                locationList = new ArrayList<>();
            }

            @Override
            public List<String> doInBackground(String... strings) {

                try {
                    StringBuffer response = new StringBuffer();
                    URL url = new URL(strings[0]);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String inputLine;
                    while ((inputLine = reader.readLine()) != null) {
                        // Append server response in string
                        response.append(inputLine + "\n");
                        Log.d("Response: ", "> " + inputLine);
                    }
                    Log.e("response", response.toString());
                    JSONArray serverArray = new JSONArray(response.toString());


                    for (int i = 0; i < serverArray.length(); i++) {
                        JSONObject server = serverArray.getJSONObject(i);

                        servers.add(server.optString("nameserver"));
                        ips.add(server.optString("ip"));
                        locationList.add(server.optString("location"));

                    }


                    if (conn != null) {
                        conn.disconnect();
                    }
                    try {
                        reader.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    // Returns the list of "nameserver" values; ips and locationList are read from
                    // the fields instead.
                    return servers;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;

            }

            @Override
            public void onPostExecute(List<String> result) {
                super.onPostExecute(result);
                InitiateLocationWindow();
                loadAnimation.pauseAnimation();

                loadDia.dismiss();


                getAPIUsers();
                if (result != null) {
                    if (result.isEmpty()) {

                    } else {


                    }
                }
            }
        }
        getservers bg1 = new getservers();
        // The base address comes from the "telnelix.panel" system property, falling back to the
        // built-in default, and the server-list path is appended to it.
        bg1.execute(System.getProperty("telnelix.panel", "https://panel.example") + "/administrator/serverlist.php");
    }


    /**
     * Downloads the account list and sets the expiry text and checkDateMain for the user named in
     * DataManager.username.
     */
    public void getAPIUsers() {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        @SuppressLint("StaticFieldLeak")
        class getusers extends AsyncTask<String, Void, List<String>> {

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread and replaces both lists with empty ones before the
                // background work starts.
                UsersNames = new ArrayList<>();
                Expdates = new ArrayList<>();
            }

            @Override
            public List<String> doInBackground(String... strings) {

                try {
                    StringBuffer response1 = new StringBuffer();
                    URL url = new URL(strings[0]);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String inputLine;
                    while ((inputLine = reader.readLine()) != null) {
                        // Append server response in string
                        response1.append(inputLine + "\n");
                        Log.d("Response: ", "> " + inputLine);
                    }
                    Log.e("response", response1.toString());
                    JSONArray servers1 = new JSONArray(response1.toString());

                    if (remember.isChecked()) {
                        username.getText().toString();
                    }
                    for (int i = 0; i < servers1.length(); i++) {
                        JSONObject category = servers1.getJSONObject(i);
                        // A null DataManager.username never equals a string, so no entry matches
                        // and expDateget stays unchanged.
                        if (category.optString("userssh").equals(DataManager.username)) {
                            expDateget = category.optString("expdate");
                            Log.e("expdate>>>", expDateget.toString());
                        }
                    }


                    List<String> respo = UsersNames;
                    if (conn != null) {
                        conn.disconnect();
                    }
                    try {
                        reader.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    return respo;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;

            }

            @Override
            public void onPostExecute(List<String> jsonObject) {
                super.onPostExecute(jsonObject);

                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    if (expDateget != null) {
                        // "yyyy-MM-dd" is parsed, reformatted as "dd-MM-yyyy" for display, and
                        // parsed back, giving local midnight at the start of the expiry day. The
                        // account therefore counts as out of balance from the first moment of that
                        // day.
                        Date myDate = inputFormat.parse(expDateget);
                        SimpleDateFormat myDate2 = new SimpleDateFormat("dd-MM-yyyy");
                        //set on string then convert it to date before compare
                        String hh = myDate2.format(myDate);
                        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                        Date date= formatter.parse(hh);
                        // Take current Date
                        long now = System.currentTimeMillis();
                        // The current time in milliseconds is compared with that midnight: any
                        // later instant, even one millisecond, sets checkDateMain and blocks
                        // connecting.
                        if (now >date.getTime()) {
                            expdate.setText("You are out of Balance");
                            checkDateMain=true;
                        } else {
                            checkDateMain=false;
                            expdate.setText("EXPIRY DATE " + hh);
                        }
                    }else {
                        // No matching account entry is treated the same as an expired one.
                        checkDateMain=true;
                        expdate.setText("You are out of Balance");
                    }


                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (jsonObject != null) {
                    if (jsonObject.isEmpty()) {

                    } else {


                    }
                }
            }
        }
        getusers bg2 = new getusers();
        bg2.execute(System.getProperty("telnelix.panel", "https://panel.example") + "/administrator/accountlist.php");
    }

    /**
     * split("") yields one string per character, the loop copies them in reverse order, and they
     * are joined again, so "abc" becomes "cba".
     */
    public static String reverse(String str) {
        String[] letter = str.split("");

        String[] letterrev = new String[letter.length];
        for (int i = 0; i < letter.length; i++) {
            letterrev[i] = letter[letter.length - 1 - i];
        }

        String res = "";
        for (String l : letterrev) {

            res += l;
        }
        return res;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which is turned into
     * false.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }






    /**
     * Must run after getservers has filled the lists. Server_IPS and Server_NameS are both built
     * from the "nameserver" values, Server_Na from "location" and Server_MP from "ip".
     */
    public void InitiateLocationWindow() {

        DataManager.Server_IPS = servers.toArray(new String[servers.size()]);

        recyclerView = findViewById(R.id.rv);

        DataManager.Server_NameS = servers.toArray(new String[servers.size()]);
        DataManager.Server_Na = locationList.toArray(new String[locationList.size()]);
        DataManager.Server_MP = ips.toArray(new String[ips.size()]);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter shows locations, flags and Server_MP by position, and the click handler
        // reads FlagIds with the same index, so FlagIds needs an entry for every listed server.
        recyclerView.setAdapter(new LocationRecyclerAdapter(this, DataManager.Server_Na,
                DataManager.FlagIds, DataManager.Server_MP, new LocationRecyclerAdapter.OnItemListener() {
            @Override
            public void OnItemClick(int index) {
                prefManager = new PrefManager(getBaseContext(), "app_data", "edit");
                SpinerIndex = index;
                prefManager.SaveIntData("spiner_index", SpinerIndex);
                LocationView.setText(DataManager.Server_Na[SpinerIndex]);
                Img_Flg.setImageResource(DataManager.FlagIds[SpinerIndex]);
                ipstatus.setText(DataManager.Server_IPS[SpinerIndex] + " - IP");

                recyclerView.setVisibility(View.GONE);
            }
        }));
    }

    public void ShowLocationsWindow() {

        LocationDialog.show();
    }

    /**
     * Opens the store listing through the market scheme and falls back to the web page when no app
     * handles that scheme.
     */
    public void GoPro() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "app.telnelix")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "app.telnelix")));
        }
    }

    public void Rate() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "app.telnelix")));

        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "app.telnelix")));
        }
    }

    /**
     * Transparent, non-cancelable loader; the user cannot dismiss it while the server list
     * downloads, and getservers' onPostExecute closes it.
     */
    public void InitiateLoadDialog() {
        loadDia = new Dialog(this);
        loadDia.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loadDia.setContentView(R.layout.loaddia_window);
        loadDia.setCancelable(false);
        loadAnimation=loadDia.findViewById(R.id.animationView);

    }

    /**
     * Star taps only recolour stars 1 to N; stars 3 to 5 also open the store page. The rate button
     * records the rating state and opens the store, and "later" closes the activity.
     */
    public void InitiateRateDialog() {
        RateDialog = new Dialog(this);
        RateDialog.setContentView(R.layout.rating_window);
        RateDialog.setCancelable(true);
        TextView rateAct;
        TextView later;

        rateAct = RateDialog.findViewById(R.id.textView14);
        later = RateDialog.findViewById(R.id.textView16);

        lottieAnimationViewrate = RateDialog.findViewById(R.id.animationView);
        lottieAnimationViewrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });


        rate_1=RateDialog.findViewById(R.id.star_1);
        rate_2=RateDialog.findViewById(R.id.star_2);
        rate_3=RateDialog.findViewById(R.id.star_3);
        rate_4=RateDialog.findViewById(R.id.star_4);
        rate_5=RateDialog.findViewById(R.id.star_5);

        rateAct.setTypeface(type);
        later.setTypeface(type);
        TextView rt = RateDialog.findViewById(R.id.btn_rt);
        rt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefManager = new PrefManager(getBaseContext(), "app_data", "edit");
                // Stores 420 under "rate_index"; onCreate reads this key back into RateIndex on
                // later launches.
                prefManager.SaveIntData("rate_index", 420);
                RateIndex = 420;
                RateDialog.dismiss();

                Rate();
            }
        });

        TextView later1 = RateDialog.findViewById(R.id.btn_later);
        later1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back is redirected to this dialog in onBackPressed, so this button is the path
                // that actually leaves the screen.
                RateDialog.dismiss();
                finish();
            }
        });

        rate_1.setOnClickListener((View v) -> {
            rate_1.setImageResource(R.drawable.star_slected);
            rate_2.setImageResource(R.drawable.star);
            rate_3.setImageResource(R.drawable.star);
            rate_4.setImageResource(R.drawable.star);
            rate_5.setImageResource(R.drawable.star);

        });
        rate_2.setOnClickListener((View v) -> {
            rate_1.setImageResource(R.drawable.star_slected);
            rate_2.setImageResource(R.drawable.star_slected);
            rate_3.setImageResource(R.drawable.star);
            rate_4.setImageResource(R.drawable.star);
            rate_5.setImageResource(R.drawable.star);

        });
        rate_3.setOnClickListener((View v) -> {
            rate_1.setImageResource(R.drawable.star_slected);
            rate_2.setImageResource(R.drawable.star_slected);
            rate_3.setImageResource(R.drawable.star_slected);
            rate_4.setImageResource(R.drawable.star);
            rate_5.setImageResource(R.drawable.star);
            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + "app.telnelix")));

        });
        rate_4.setOnClickListener((View v) -> {
            rate_1.setImageResource(R.drawable.star_slected);
            rate_2.setImageResource(R.drawable.star_slected);
            rate_3.setImageResource(R.drawable.star_slected);
            rate_4.setImageResource(R.drawable.star_slected);
            rate_5.setImageResource(R.drawable.star);
            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + "app.telnelix")));

        });
        rate_5.setOnClickListener((View v) -> {
            rate_1.setImageResource(R.drawable.star_slected);
            rate_2.setImageResource(R.drawable.star_slected);
            rate_3.setImageResource(R.drawable.star_slected);
            rate_4.setImageResource(R.drawable.star_slected);
            rate_5.setImageResource(R.drawable.star_slected);
            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + "app.telnelix")));
        });
        RateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


    }

    public void Disconnect() {
        DisconnectDialog.show();
    }

    /**
     * Both buttons only dismiss the dialog; setCancelable(false) means the user has to press one
     * of them to close it.
     */
    public void InitiateConnectedDialog() {
        ConnectedDialog = new Dialog(this);

        ConnectedDialog.setContentView(R.layout.connected_window);

        img = ConnectedDialog.findViewById(R.id.hi_speed_icon);
        Con_FrameLayout = ConnectedDialog.findViewById(R.id.ad_layout);

        activate = ConnectedDialog.findViewById(R.id.btn_actv);
        skip = ConnectedDialog.findViewById(R.id.btn_skp);
        activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConnectedDialog.dismiss();
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConnectedDialog.dismiss();
            }
        });

        ConnectedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ConnectedDialog.setCancelable(false);

    }

    public void ShowConnectedDialog() {
        ConnectedDialog.show();


    }

    /**
     * Called for every service update. The first block runs only when the state changed and sets
     * up the screen for the new state; the second runs every time and refreshes the live timer and
     * traffic counters while connected. Example: DISCONNECTED to CONNECTING disables the play
     * button and the location views and dims the flag to alpha 100, then CONNECTED with
     * ConnectCommand set shows the connected dialog once and clears the flag.
     */
    public void UpdateUI(OpenVpnService Service) {

        int ConnectState = Service.getConnectionState();
        // The service's active dialog is started on every update, not only on state changes;
        // onPause stops it through mConn.
        Service.startActiveDialog(MainActivity2.this);
        if (mConnectionState != ConnectState) {
            if (ConnectState == OpenVpnService.STATE_DISCONNECTED) {
                PlayButton.setImageResource(R.drawable.disconnect_button);
                PlayButton.setEnabled(true);

                statusV.setText("Disconnected");
                lottieAnimationView.setVisibility(View.INVISIBLE);
                lottieAnimationView.pauseAnimation();

                LocationView.setEnabled(true);
                Img_Flg.setEnabled(true);
                Img_Flg.setImageAlpha(255);

                PlayButton.setImageAlpha(0);


            } else if (ConnectState == OpenVpnService.STATE_CONNECTED) {
                if (ConnectCommand) {
                    if (!ActiveAnimation) {
                        PlayButton.setImageAlpha(255);
                    }
                    PlayButton.setEnabled(true);
                    Status2.setEnabled(true);

                    // Cleared here so later CONNECTED transitions, such as a reconnect reported by
                    // the service, do not show the dialog again.
                    ConnectCommand = false;
                    statusV.setText("Connected successfully");
                    ShowConnectedDialog();

                    LocationView.setEnabled(true);
                    Img_Flg.setEnabled(true);
                    Img_Flg.setImageAlpha(255);



                }
                PlayButton.setImageAlpha(255);
                PlayButton.setImageResource(R.drawable.connect_btn);

            } else if (ConnectState == OpenVpnService.STATE_CONNECTING || ConnectState == OpenVpnService.STATE_AUTHENTICATED) {
                PlayButton.setEnabled(false);
                Status2.setEnabled(false);
                statusV.setText("Connecting");
                lottieAnimationView.setVisibility(View.VISIBLE);
                // checkVpn is cleared after use, so only a user-started connection plays the
                // animation, once.
                if (checkVpn) {
                    checkVpn=false;
                    lottieAnimationView.playAnimation();
                }

                PlayButton.setImageAlpha(255);

                LocationView.setEnabled(false);
                Img_Flg.setEnabled(false);
                Img_Flg.setImageAlpha(100);


            }

            // Recorded after the branches so the next update with the same state skips the
            // transition work.
            mConnectionState = ConnectState;
        }


        if (ConnectState == OpenVpnService.STATE_CONNECTED) {
            PlayButton.clearAnimation();
            PlayButton.setEnabled(true);
            statusV.setText("Connected");
            Img_Flg.setImageAlpha(255);
            PlayButton.setImageAlpha(255);
            lottieAnimationView.setVisibility(View.INVISIBLE);
            lottieAnimationView.pauseAnimation();

            // Elapsed time is measured from the service's startTime, and the received and sent
            // byte counts come from the connector's newStats.
            timV.setText(OpenVpnService.formatElapsedTime(Service.startTime.getTime()));
            DownInfo.setText(OpenVpnService.humanReadableByteCount(mConn.newStats.rxBytes, false));
            UpInfo.setText(OpenVpnService.humanReadableByteCount(mConn.newStats.txBytes, false));


        } else if (mConnectionState == OpenVpnService.STATE_DISCONNECTED) {
            // mConnectionState was just updated, so on a switch to DISCONNECTED this restores the
            // alpha 0 set above within the same call.
            PlayButton.setImageAlpha(255);
        }


    }

    /**
     * State 0 is an endless pulse, scaling to 1.02 and back every 350 ms around the horizontal
     * centre of the bottom edge. State 1 is a single full turn in 500 ms around the centre. Any
     * other value restarts the previous animation object.
     */
    public void PlayButtonAnimation(int State) {
        if (State == 0) {
            PlayButtonAnim = new ScaleAnimation(1.0f, 1.02f, 1.0f, 1.02f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
            PlayButtonAnim.setDuration(350);               // animation duration in milliseconds
            PlayButtonAnim.setRepeatCount(Animation.INFINITE);                 // Repeat animation infinitely
            PlayButtonAnim.setRepeatMode(Animation.REVERSE);
        } else if (State == 1) {
            PlayButtonAnim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            PlayButtonAnim.setDuration(500);               // animation duration in milliseconds
            PlayButtonAnim.setRepeatCount(0);
        }
        PlayButton.startAnimation(PlayButtonAnim);
    }

    /**
     * Switches the ACRA dialog text and comment prompt to the bad-ROM strings, tags the report
     * with cause "reportBadRom", and hands the exception to the error reporter.
     */
    private void reportBadRom(Exception e) {
        ACRAConfiguration acraConfiguration = ACRA.getConfig();
        acraConfiguration.setResDialogText(R.string.bad_rom_text);
        acraConfiguration.setResDialogCommentPrompt(R.string.bad_rom_comment_prompt);
        ACRA.setConfig(acraConfiguration);
        ErrorReporter acraErrorReporter = ACRA.getErrorReporter();
        acraErrorReporter.putCustomData("cause", "reportBadRom");
        acraErrorReporter.handleException(e);
    }

    public void showToast(String S) {
        Toast.makeText(getApplicationContext(), S, Toast.LENGTH_SHORT).show();
    }


    /**
     * VpnService.prepare returns an Intent when the user still has to grant VPN permission, and
     * null when it is already granted. In that case onActivityResult is called directly with
     * RESULT_OK, so both paths end at the same connect code, and any exception is reported through
     * reportBadRom.
     */
    public void startVPN() {

        try {
            Intent intent = VpnService.prepare(this);
            if (intent != null) {
                try {
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    reportBadRom(e);
                }
            } else {
                onActivityResult(0, Activity.RESULT_OK, null);
            }
        } catch (Exception e) {
            reportBadRom(e);
        }
    }


    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        setResult(result);
        if (result == Activity.RESULT_OK && SpinerIndex < DataManager.Server_IPS.length) {

            int index = SpinerIndex;
            // Index 0 means a random server: with 5 servers nextInt(5) gives 0 to 4, and 0 itself
            // can be drawn.
            if (index == 0) {

                index = new Random().nextInt(DataManager.Server_IPS.length);
            }
            Log.e("names", DataManager.Server_IPS[index]);
            // Existing profiles are cleared so the new profile, built from the chosen server
            // address, is the only one, and its UUID tells OpenVpnService which to start.
            ProfileManager.mProfiles.clear();
            String profileUUID = ProfileManager.create(DataManager.Server_IPS[index]).getUUID().toString();

            Intent intent = new Intent(getBaseContext(), OpenVpnService.class);
            intent.putExtra(OpenVpnService.EXTRA_UUID, profileUUID);
            // Set before startService so the CONNECTED transition in UpdateUI knows this screen
            // asked for the connection.
            ConnectCommand = true;
            startService(intent);


        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("active_tab", mLastTab);
    }


    public int mLastTab;
    public boolean mTabsActive;


    public boolean RequestForDisconnect = false;

    @Override
    public void onResume() {
        super.onResume();
        mConn = new VPNConnector(this, false) {
            @Override
            public void onUpdate(OpenVpnService s) {

                OpenService = s;
                // Both branches read the same saved index. The views are filled only once the
                // server arrays exist and the index fits, and until then OnOpen stays true so the
                // next update tries again.
                if (OnOpen == true) {
                    if (OpenService.getConnectionState() == OpenVpnService.STATE_CONNECTED) {
                        prefManager = new PrefManager(getBaseContext(), "app_data", "read");

                        SpinerIndex = prefManager.ReadInt("spiner_index");
                    } else {
                        prefManager = new PrefManager(getBaseContext(), "app_data", "read");

                        SpinerIndex = prefManager.ReadInt("spiner_index");
                    }

                    if (DataManager.Server_Na != null && SpinerIndex < DataManager.Server_Na.length) {
                        LocationView.setText(DataManager.Server_Na[SpinerIndex]);
                        ipstatus.setText(DataManager.Server_IPS[SpinerIndex] + " - IP");
                        Img_Flg.setImageResource(DataManager.FlagIds[SpinerIndex]);
                        OnOpen = false;
                    }
                }

                UpdateUI(s);
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        mConn.stopActiveDialog();
        mConn.unbind();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        lottieAnimationViewrate.playAnimation();
        RateDialog.show();


    }

    /**
     * Uses the same "e"/"x" defaults as onCreate and fills the login fields only when both saved
     * values are present.
     */
    private void setRememberMe() {
        SharedPreferences sharedPrefsget = getSharedPreferences("user", MODE_PRIVATE);
        String savedKey = sharedPrefsget.getString("email", "e");
        String savedPass = sharedPrefsget.getString("key", "x");

        if (savedPass!=null) {
            if (savedKey!=null) {
                if (!savedKey.equals("e") && !savedPass.equals("x")) {
                    username.setText(savedKey);
                    password.setText(savedPass);
                }
            }
        }
    }



}
