/*
 * Shows an exit prompt with a grid of other apps fetched as a remote JSON list. onCreate wires the
 * Yes and No buttons and sets up a three-column grid. It requests the list only when the network
 * is available. The response fills apps, and only then is the adapter attached. Tapping an app
 * opens its store page, Yes finishes this screen, and No restarts SplashActivity before finishing.
 * The back key does nothing, so only the two buttons leave this screen.
 */
package com.peldalio.pixelapps.forpowerrangers.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.GridSpacingDecoration;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.peldalio.pixelapps.forpowerrangers.Idea.AppInfo;
import com.peldalio.pixelapps.forpowerrangers.R;
import com.peldalio.pixelapps.forpowerrangers.shared.MoreAppsAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExitMoreApp extends AppCompatActivity implements View.OnClickListener, MoreAppsAdapter.OnItemClickListener {

    TextView yesButton, noButton;
    private Activity activity;
    private RecyclerView recyclerView;
    /**
     * Filled by the response listener. It stays null when the network check fails. The adapter is
     * attached only after a successful parse, so item clicks always see a filled list.
     */
    private ArrayList<com.peldalio.pixelapps.forpowerrangers.Idea.AppInfo> apps;
    public MoreAppsAdapter adapter;

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.actvity_exitmoreapps);
        activity = ExitMoreApp.this;
        yesButton = (TextView) findViewById(R.id.tvYes);
        yesButton.setOnClickListener(this);
        noButton = (TextView) findViewById(R.id.tvNo);
        noButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.addItemDecoration(new GridSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        // Horizontal padding is half the inline padding on each side. For example, 16 px gives 8
        // px on the left and 8 px on the right.
        recyclerView.setPadding(getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0,
                getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0);

        if (AppUtils.isNetworkAvailable(activity)) {
            loadMoreApps();
        } else {
            Toast.makeText(activity, "Please cheked your internet connection!!", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadMoreApps() {
        apps = new ArrayList<>();
        // The base URL comes from a stored preference with a built-in default, and "list.php" is
        // appended directly, so a stored value must end with a slash.
        String url = AppUtils.getPrefString(activity, "more_apps_url", "https://apps.example/moreapps/") + "list.php";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("response -->  " + response);
                            JSONObject responseJson = new JSONObject(response);
                            // If the key is missing, optJSONArray returns null and the length call
                            // throws. The catch below then leaves the grid empty.
                            JSONArray appsArray = responseJson.optJSONArray("WildPhotoEditor");

                            System.out.println("jsonArray -->  " + appsArray);

                            for (int i = 0; i < appsArray.length(); i++) {
                                JSONObject jsonObject = appsArray.getJSONObject(i);
                                // Missing fields become empty strings rather than errors, so an
                                // entry still appears with blank values.
                                apps.add(new AppInfo(jsonObject.optString("name"), jsonObject.optString("logo"),
                                        jsonObject.optString("package"), jsonObject.optString("image")));
                            }
                            // The adapter is created once per successful response, after every
                            // entry has been added.
                            setupAdapter();

                        } catch (Exception e) {
                            System.out.println("response --> " + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("response --> " + error.getMessage());
                    }
                }) {
        };
        // The timeout is 60 seconds with one retry. With a multiplier of 1.0, the retry's timeout
        // grows to 60,000 + 60,000 × 1.0 = 120,000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // A new request queue is created on each call.
        Volley.newRequestQueue(activity).add(stringRequest);
    }

    private void setupAdapter() {
        adapter = new MoreAppsAdapter(activity, apps);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes straight into apps, which is the list the adapter was built from.
        String packageName = apps.get(position).getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A plain VIEW intent opens the store details page for the package, and the system chooses
        // the app that handles it.
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tvYes:
                // Yes only closes this screen. What follows depends on the activity beneath it.
                finish();
                break;

            case R.id.tvNo:
                // No starts SplashActivity again before finishing, so the app carries on instead
                // of exiting.
                startActivity(new Intent(getApplicationContext(),SplashActivity.class));
                finish();
                break;
        }
    }
}
