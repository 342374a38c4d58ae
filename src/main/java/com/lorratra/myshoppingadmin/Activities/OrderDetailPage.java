/*
 * Shows one order's details to an admin and lets them act on it: mark it ready for pickup, mark it
 * dispatched, reject it, call the customer or the delivery staff, or open a map to the delivery
 * address. order_list fetches the order with a GET and fills the views and the shared fields mob,
 * boy_mob, la, lo, tot and model, which the click handlers read later. Each action method POSTs
 * the same order_id with an Accept and Authorization header through the VolleySingleton queue. On
 * success, each action changes only its own control. One ProgressDialog is shown and dismissed
 * around every request.
 */
package com.lorratra.myshoppingadmin.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratra.myshoppingadmin.Adapters.OrdersAdapter;
import com.lorratra.myshoppingadmin.Models.OrdersModel;
import com.lorratra.myshoppingadmin.R;
import com.lorratra.myshoppingadmin.Utils.SharedPrefManager;
import com.lorratra.myshoppingadmin.WebServices.URLs;
import com.lorratra.myshoppingadmin.WebServices.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailPage extends AppCompatActivity {
    TextView name, mobile, address, landmark, pincode, staff_name, staff_mob, staff_place, order_id, invoice, qty, delivery_charge, order, amount;
    ImageView call, location, staff_call;
    /**
     * id is the order id for every request. mob is filled by each successful load. boy_mob starts
     * empty, so the staff call button does nothing until a load with status "Delivery Assigned"
     * fills it.
     */
    String id = "", mob, boy_mob = "";
    Button reject, dispatched, save;
    SwipeRefreshLayout swipe_refresh;
    LinearLayout delivery_staff_layout, gps, ready_layout;
    ProgressDialog progressDialog;
    ArrayList<OrdersModel> model = new ArrayList<>();
    OrdersAdapter adapter;
    CheckBox checkBox;
    RecyclerView orders_rec;
    /**
     * Running sum of item amounts for the current load. It is reset to 0 before the item loop, so
     * a refresh does not add onto the previous total.
     */
    double tot = 0;
    /**
     * la and lo stay 0 until a load finds usable coordinates. The gps handler treats 0 in either
     * one as "no location" and does nothing.
     */
    double la, lo, order_amount = 0;
    NestedScrollView scroll_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before order_list runs because its response handler writes into all of
        // them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_page);

        name = findViewById(R.id.name);
        mobile = findViewById(R.id.mobile);
        address = findViewById(R.id.address);
        landmark = findViewById(R.id.landmark);
        pincode = findViewById(R.id.pincode);
        call = findViewById(R.id.call_ph);
        location = findViewById(R.id.map);
        staff_name = findViewById(R.id.staff_name);
        staff_mob = findViewById(R.id.staff_mobile);
        staff_place = findViewById(R.id.staff_place);
        reject = findViewById(R.id.reject);
        staff_call = findViewById(R.id.staff_call);
        order_id = findViewById(R.id.order_id);
        dispatched = findViewById(R.id.dispatched);
        invoice = findViewById(R.id.invoice);
        order = findViewById(R.id.order);
        qty = findViewById(R.id.qty);
        delivery_charge = findViewById(R.id.deli_charge);
        amount = findViewById(R.id.amount);
        swipe_refresh = findViewById(R.id.swipe_refresh);
        delivery_staff_layout = findViewById(R.id.delivery_staff);
        checkBox = findViewById(R.id.checkbox);
        orders_rec = findViewById(R.id.orders);
        save = findViewById(R.id.save);
        gps = findViewById(R.id.gps);
        scroll_layout = findViewById(R.id.scroll_layout);
        ready_layout = findViewById(R.id.ready_layout);

        orders_rec.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
        // Items are listed vertically with a divider between rows. The adapter itself is only
        // attached once the first response arrives.
        orders_rec.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // One shared dialog: every request shows it before queueing, and both its success and
        // error listeners dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait...");

        // The up arrow shown here is handled in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The order id comes from the launching Intent's "id" extra. It is used in the details URL
        // path and as the order_id form field of every POST.
        id = getIntent().getStringExtra("id");

        // Loads the order as soon as the screen is built.
        order_list();

        // Save can only be pressed while the box is ticked. Unticking disables it again and swaps
        // in the disabled background.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    save.setBackgroundResource(R.drawable.save_btn);
                    save.setEnabled(true);
                } else {
                    save.setBackgroundResource(R.drawable.save_btn_disable);
                    save.setEnabled(false);
                }
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saved();
            }
        });

        dispatched.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                order_dispatched();
            }
        });

        // Pull-to-refresh repeats the same GET. The response rebuilds the item list and adapter,
        // so rows are replaced rather than appended.
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                order_list();
            }
        });

        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reject_order();
            }
        });

        // ACTION_DIAL opens the dialer with the number filled in but does not place the call. mob
        // holds the raw customer number without the "+91 " prefix shown on screen.
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (checkpermission()) {
                    Intent intents = new Intent(Intent.ACTION_DIAL);
                    intents.setData(Uri.parse("tel:" + mob));
                    startActivity(intents);
                }

            }
        });


        gps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both coordinates must be nonzero. For example, la 10.5 and lo 76.25 give a maps
                // URL ending in daddr=10.5,76.25, with the start address left empty.
                if (la != 0) {
                    if (lo != 0) {
                        String uri = "http://maps.google.com/maps?saddr=" + "&daddr=" + la + "," + lo;
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                        startActivity(intent);
                    }
                }
            }
        });

        staff_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same permission gate as the customer call. It also requires a staff number from
                // an earlier "Delivery Assigned" load.
                if (checkpermission()) {
                    if (!boy_mob.isEmpty()) {
                        Intent intents = new Intent(Intent.ACTION_DIAL);
                        intents.setData(Uri.parse("tel:" + boy_mob));
                        startActivity(intents);
                    }
                }

            }
        });

    }

    /**
     * Marks the order ready to take via a POST to URLs.READY_TO_TAKE. On any parseable JSON reply
     * it hides ready_layout and toasts the server's "message", without reading a status field. If
     * the reply is not JSON, the layout stays visible and only a stack trace is printed.
     */
    private void saved() {
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, URLs.READY_TO_TAKE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    ready_layout.setVisibility(View.GONE);
                    Toast.makeText(OrderDetailPage.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Only responses that came back with a body are handled. Timeouts or no connection
                // give no networkResponse and just close the dialog. A 401 also logs the user out
                // through SharedPrefManager.
                final NetworkResponse networkResponse = error.networkResponse;

                if (networkResponse != null && networkResponse.data != null) {
                    if (networkResponse.statusCode == 401) {
                        Toast.makeText(OrderDetailPage.this, "UnAuthentication !", Toast.LENGTH_SHORT).show();
                        SharedPrefManager.getInstance(getApplicationContext()).logout();
                    }
                    if (networkResponse.statusCode == 422) {
                        Toast.makeText(OrderDetailPage.this, "Invalid Username or Password !!", Toast.LENGTH_SHORT).show();
                    }
                    if (networkResponse.statusCode == 500) {
                        Toast.makeText(OrderDetailPage.this, "Something Went Wrong !!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("order_id", id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Authorization", SharedPrefManager.getInstance(getApplicationContext()).getUser().getToken());
                return params;
            }
        };
        // Volley runs the request off the main thread and delivers both listeners on the main
        // thread, so they may touch views directly.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Posts the order to URLs.DISPATCHED_ORDER. Success greys out and disables the dispatched
     * button. order_list never re-enables it, so it stays disabled for the life of this screen.
     */
    private void order_dispatched() {
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, URLs.DISPATCHED_ORDER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    dispatched.setBackgroundResource(R.drawable.dispatch_disabled);
                    dispatched.setEnabled(false);
                    Toast.makeText(OrderDetailPage.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                final NetworkResponse networkResponse = error.networkResponse;

                if (networkResponse != null && networkResponse.data != null) {
                    if (networkResponse.statusCode == 401) {
                        Toast.makeText(OrderDetailPage.this, "UnAuthentication !", Toast.LENGTH_SHORT).show();
                        SharedPrefManager.getInstance(getApplicationContext()).logout();
                    }
                    if (networkResponse.statusCode == 422) {
                        Toast.makeText(OrderDetailPage.this, "Invalid Username or Password !!", Toast.LENGTH_SHORT).show();
                    }
                    if (networkResponse.statusCode == 500) {
                        Toast.makeText(OrderDetailPage.this, "Something Went Wrong !!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("order_id", id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Authorization", SharedPrefManager.getInstance(getApplicationContext()).getUser().getToken());
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Unlike the other actions, this one reads the boolean "status" from the reply. true hides the
     * reject button and false asks the user to retry. Its error listener only closes the dialog
     * and shows no message for any status code.
     */
    private void reject_order() {
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, URLs.REJECT_ORDER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        Toast.makeText(OrderDetailPage.this, "Order Successfully Rejected !!", Toast.LENGTH_SHORT).show();
                        reject.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(OrderDetailPage.this, "Something Went Wrong Try Again !!", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("order_id", id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Authorization", SharedPrefManager.getInstance(getApplicationContext()).getUser().getToken());
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Fetches the order with a GET to URLs.ORDER_DETAILS + "/" + id and shows both the swipe
     * spinner and the dialog until either listener stops them.
     */
    private void order_list() {
        swipe_refresh.setRefreshing(true);
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.GET, URLs.ORDER_DETAILS + "/" + id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                swipe_refresh.setRefreshing(false);
                progressDialog.dismiss();
                Log.e("order_details", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // All order fields are read from the "data" object. A missing key throws
                    // JSONException, which stops filling the views at that point.
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");

                    // A fresh list and a new adapter (set after the items) are made on every load, so
                    // refreshing does not stack duplicate rows.
                    model = new ArrayList<>();
                    // Shown on every successful load, which undoes the hiding done by an earlier
                    // 404.
                    scroll_layout.setVisibility(View.VISIBLE);
                    if (jsonObject1.getString("status").equalsIgnoreCase("Pending")) {

                    } else if (jsonObject1.getString("status").equals("Order Approved")) {

                    }
                    // Status checks match whole strings. Some ignore case and some are exact. Each
                    // only changes visibility in one direction, so for example reject hidden for
                    // "Order Delivered" is not shown again by a later load.
                    if (jsonObject1.getString("status").equalsIgnoreCase("Order Delivered")) {
                        reject.setVisibility(View.GONE);
                    }
                    if (jsonObject1.getString("status").equals("Order Approved")) {
                        ready_layout.setVisibility(View.VISIBLE);
                    }
                    if (jsonObject1.getString("status").equals("Order Cancelled")) {
                        delivery_staff_layout.setVisibility(View.GONE);
                    }
                    if (jsonObject1.getString("status").equalsIgnoreCase("Delivery Assigned")) {
                        delivery_staff_layout.setVisibility(View.VISIBLE);
                        // In the "delivery_staff" object, org.json returns the text "null" for a
                        // JSON null. That is why address is compared with "null" and left unset in
                        // that case.
                        JSONObject object = jsonObject1.getJSONObject("delivery_staff");
                        boy_mob = object.getString("mobile");
                        staff_mob.setText("+91 " + object.getString("mobile"));
                        staff_name.setText(object.getString("name"));
                        if (!object.getString("address").equals("null")) {
                            staff_place.setText(object.getString("address"));
                        }

                    }
                    name.setText(jsonObject1.getString("customer_name"));
                    JSONObject object = jsonObject1.getJSONObject("delivery_address");
                    address.setText(object.getString("address"));

                    // Field mapping as coded: "location" fills the landmark view and "landmark"
                    // fills the pincode view.
                    landmark.setText(object.getString("location"));
                    pincode.setText(object.getString("landmark"));
                    mobile.setText("+91 " + jsonObject1.getString("customer_mobile"));
                    mob = jsonObject1.getString("customer_mobile");
                    order_id.setText(jsonObject1.getString("order_no"));

                    qty.setText(jsonObject1.getString("item_count"));
                    // "Free" only for the exact text "0". Any other value is parsed and shown with
                    // two decimals, so "0.00" shows as "Rs. 0.00" and "40" as "Rs. 40.00".
                    if (jsonObject1.getString("delivery_charge").equals("0")) {
                        delivery_charge.setText("Free");
                    } else {
                        delivery_charge.setText("Rs. " + String.format("%.2f", Double.parseDouble(jsonObject1.getString("delivery_charge"))));

                    }

                    // Latitude is parsed only when present and not the text "null". Otherwise la
                    // keeps whatever an earlier load set. Longitude below follows the same rule.
                    if (!object.getString("latitude").isEmpty()) {
                        if (!object.getString("latitude").equals("null")) {
                            la = Double.parseDouble(object.getString("latitude"));
                        }
                    }
                    if (!object.getString("longitude").isEmpty()) {
                        if (!object.getString("longitude").equals("null")) {
                            lo = Double.parseDouble(object.getString("longitude"));
                        }
                    }

                    // Each item adds its "amount" to tot and becomes one row, with the price
                    // formatted to two decimals. Example: amounts "120" and "35.5" give tot 155.5
                    // and row prices "120.00" and "35.50".
                    JSONArray jsonArray = jsonObject1.getJSONArray("items");
                    tot = 0;
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject object1 = jsonArray.getJSONObject(i);
                        tot = tot + Double.parseDouble(object1.getString("amount"));
                        // The displayed price is read with getDouble, while tot is summed from the
                        // same value parsed as a string.
                        String price=String.format( "%.2f", object1.getDouble("amount"));
                        model.add(new OrdersModel(object1.getString("item_image"), object1.getString("item_name"),price , object1.getString("item_qty")));
                    }

                    // A new adapter over the freshly built list is attached after the loop so the
                    // rows show the complete item set.
                    adapter = new OrdersAdapter(getApplicationContext(), model);
                    orders_rec.setAdapter(adapter);

                    // Grand total is the item sum plus the delivery charge. With tot 155.5 and
                    // delivery_charge "20", amount shows "Rs. 175.50" and order shows "Rs.
                    // 155.50".
                    amount.setText("Rs. " + (String.format( "%.2f", tot + Double.parseDouble(jsonObject1.getString("delivery_charge")))));
                    order.setText("Rs. " + (String.format( "%.2f", tot)));


                } catch (JSONException e) {
                    // Views filled before the failing key keep their new values. The rest keep
                    // their previous contents.
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The spinner and dialog are stopped before any status handling, so the screen
                // never stays stuck on loading after an error.
                swipe_refresh.setRefreshing(false);
                progressDialog.dismiss();
                final NetworkResponse networkResponse = error.networkResponse;

                if (networkResponse != null && networkResponse.data != null) {
                    if (networkResponse.statusCode == 401) {
                        Toast.makeText(OrderDetailPage.this, "UnAuthentication !", Toast.LENGTH_SHORT).show();
                        SharedPrefManager.getInstance(getApplicationContext()).logout();
                    }
                    if (networkResponse.statusCode == 422) {
                        Toast.makeText(OrderDetailPage.this, "Invalid Username or Password !!", Toast.LENGTH_SHORT).show();
                    }
                    // A 404 hides the whole details area until a later successful load shows it
                    // again.
                    if (networkResponse.statusCode == 404) {
                        scroll_layout.setVisibility(View.GONE);
                        swipe_refresh.setRefreshing(false);
                        Toast.makeText(getApplicationContext(), "Delivered List is empty", Toast.LENGTH_SHORT).show();

                    }
                    if (networkResponse.statusCode == 500) {
                        Toast.makeText(OrderDetailPage.this, "Invalid Username or Password !!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Authorization", SharedPrefManager.getInstance(getApplicationContext()).getUser().getToken());
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * The up arrow closes this screen. super still runs afterward for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only if CALL_PHONE is already granted. Otherwise it asks for it with request
     * code 1 and returns false. This class has no onRequestPermissionsResult, so after granting,
     * the user must tap the call button again.
     */
    private boolean checkpermission() {
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(OrderDetailPage.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
            return false;
        }
        return true;
    }
}
