/*
 * Drives the real OrderDetailPage under Robolectric, opening it through OpenOrder.open so that
 * each test starts from a screen that has finished loading. The tests then check texts,
 * visibility, button states, toasts and started intents. Every action that reaches the server ends
 * by waiting until the progress dialog closes, because Volley delivers its answers on the main
 * looper, which only the waiting helpers run.
 */
package com.lorratra.myshoppingadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorratra.myshoppingadmin.Activities.OrderDetailPage;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.OpenOrder;
import stubs.OrderApi;

/**
 * The jobs of OrderDetailPage, each through the real screen against the order API stand-in:
 * order 101 is "Order Approved" (two items, charge "40", no coordinates), 102 "Delivery Assigned"
 * and 103 "Order Delivered" (charge "0").
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailPageTest {

    /**
     * OrderApi.start returns early once its server runs, so the same server and its in-memory
     * orders live across tests. Reloading orders.json here keeps one test's change, such as the
     * rejection of 101, from reaching the next test.
     */
    @Before
    public void freshOrders() throws Exception {
        OrderApi.reset();
    }

    private static String text(OrderDetailPage page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static int visibility(OrderDetailPage page, int id) {
        return page.findViewById(id).getVisibility();
    }

    /** The swipe gesture ends in the layout's refresh listener, which the screen set. */
    private static SwipeRefreshLayout refresh(OrderDetailPage page) throws Exception {
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipe_refresh);
        // Reads SwipeRefreshLayout's private field mListener by reflection, because
        // setRefreshing(true) does not call the listener. If the library renames that field, this
        // throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }

    private static void clickAndWait(OrderDetailPage page, int id) throws Exception {
        // Fails at once if the request's dialog is still showing after OpenOrder.await's 15 s,
        // rather than at a later assertion.
        page.findViewById(id).performClick();
        assertTrue(OpenOrder.awaitDialog());
    }

    @Test
    public void showsTheOrderWithItsRowsAndTotals() throws Exception {
        OrderDetailPage page = OpenOrder.open("101");
        assertEquals("Asha Rao", text(page, R.id.name));
        assertEquals("+91 9876543210", text(page, R.id.mobile));
        assertEquals("12 MG Road, Bengaluru", text(page, R.id.address));
        assertEquals("Near City Market", text(page, R.id.landmark));
        assertEquals("Opp. Post Office", text(page, R.id.pincode));
        assertEquals("ORD-101", text(page, R.id.order_id));
        assertEquals("2", text(page, R.id.qty));
        // The data's charge "40" is shown as "Rs. 40.00", and the amount of 240.00 is the order's
        // 200.00 plus that 40.00.
        assertEquals("Rs. 40.00", text(page, R.id.deli_charge));
        assertEquals("Rs. 200.00", text(page, R.id.order));
        assertEquals("Rs. 240.00", text(page, R.id.amount));
        RecyclerView rows = page.findViewById(R.id.orders);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Position 1 is the second row; findViewByPosition gives null if that row is not laid out,
        // so a missing row fails here with a NullPointerException.
        View row = rows.getLayoutManager().findViewByPosition(1);
        assertEquals("Sunflower Oil 1L", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
        // The adapter shows the model's price string as it is, so item prices have no "Rs."
        // prefix, unlike the totals above.
        assertEquals("79.50", ((TextView) row.findViewById(R.id.item_price)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.item_qty)).getText().toString());
        ImageView image = row.findViewById(R.id.item_image);
        // The image comes through Volley after the page is already loaded, so the test polls
        // instead of checking the drawable at once.
        assertTrue("item image from IMAGE_URL", OpenOrder.await(() -> image.getDrawable() != null));
    }

    @Test
    public void eachStatusShowsOrHidesItsSections() throws Exception {
        OrderDetailPage approved = OpenOrder.open("101");
        // An approved order shows the ready section and the reject button.
        assertEquals(View.VISIBLE, visibility(approved, R.id.ready_layout));
        assertEquals(View.VISIBLE, visibility(approved, R.id.reject));

        OrderDetailPage assigned = OpenOrder.open("102");
        assertEquals(View.GONE, visibility(assigned, R.id.ready_layout));
        // An assigned order hides the ready section and shows the staff details of that order.
        assertEquals(View.VISIBLE, visibility(assigned, R.id.delivery_staff));
        assertEquals("Ravi Kumar", text(assigned, R.id.staff_name));
        assertEquals("+91 9123456780", text(assigned, R.id.staff_mobile));
        assertEquals("Koramangala", text(assigned, R.id.staff_place));

        OrderDetailPage delivered = OpenOrder.open("103");
        assertEquals(View.GONE, visibility(delivered, R.id.reject));
        // A charge of "0" is shown as "Free" rather than as "Rs. 0.00".
        assertEquals("Free", text(delivered, R.id.deli_charge));
        assertEquals("Rs. 95.00", text(delivered, R.id.amount));
    }

    @Test
    public void refreshLoadsAgainWithoutDoublingRowsOrTotals() throws Exception {
        OrderDetailPage page = OpenOrder.open("101");
        SwipeRefreshLayout swipe = refresh(page);
        // The spinner is on while the new request runs and is off once the dialog closes.
        assertTrue(swipe.isRefreshing());
        assertTrue(OpenOrder.awaitDialog());
        assertFalse(swipe.isRefreshing());
        // A second load that appended to the rows or added to the running totals would give 4 rows
        // and "Rs. 480.00" here.
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.orders)).getAdapter().getItemCount());
        assertEquals("Rs. 240.00", text(page, R.id.amount));
    }

    @Test
    public void checkboxEnablesSaveAndSaveMarksTheOrderReady() throws Exception {
        OrderDetailPage page = OpenOrder.open("101");
        CheckBox checkBox = page.findViewById(R.id.checkbox);
        Button save = page.findViewById(R.id.save);
        // Save stays disabled until the checkbox is ticked; both its enabled state and its
        // background drawable follow the checkbox in both directions.
        assertFalse(save.isEnabled());
        checkBox.setChecked(true);
        assertTrue(save.isEnabled());
        // getCreatedFromResId tells which drawable resource the background was made from, which is
        // how the enabled and disabled looks are told apart.
        assertEquals(R.drawable.save_btn, shadowOf(save.getBackground()).getCreatedFromResId());
        checkBox.setChecked(false);
        assertFalse(save.isEnabled());
        assertEquals(R.drawable.save_btn_disable, shadowOf(save.getBackground()).getCreatedFromResId());

        checkBox.setChecked(true);
        // After the server accepts the order as ready, the ready section is hidden and a toast
        // names the order number.
        clickAndWait(page, R.id.save);
        assertEquals(View.GONE, visibility(page, R.id.ready_layout));
        assertEquals("Order ORD-101 is ready to take", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dispatchDisablesTheButton() throws Exception {
        OrderDetailPage page = OpenOrder.open("101");
        clickAndWait(page, R.id.dispatched);
        Button dispatched = page.findViewById(R.id.dispatched);
        // After dispatch, the button is disabled and its background switches, so the same order
        // cannot be dispatched from this screen again.
        assertFalse(dispatched.isEnabled());
        assertEquals(R.drawable.dispatch_disabled, shadowOf(dispatched.getBackground()).getCreatedFromResId());
        assertEquals("Order ORD-101 dispatched", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rejectCancelsOnceThenTheServerRefuses() throws Exception {
        OrderDetailPage page = OpenOrder.open("101");
        clickAndWait(page, R.id.reject);
        assertEquals("Order Successfully Rejected !!", ShadowToast.getTextOfLatestToast());
        // After the first rejection the reject button is GONE.
        assertEquals(View.GONE, visibility(page, R.id.reject));

        // performClick still runs the listener of a hidden view. The server answers status false
        // for an order that is already cancelled, so the screen shows its failure toast.
        clickAndWait(page, R.id.reject);
        assertEquals("Something Went Wrong Try Again !!", ShadowToast.getTextOfLatestToast());

        // Loaded again, the order is "Order Cancelled", which hides the delivery-staff section.
        assertEquals(View.GONE, visibility(OpenOrder.open("101"), R.id.delivery_staff));
    }

    @Test
    public void callIconAsksForThePermissionThenDialsTheCustomer() throws Exception {
        OrderDetailPage page = OpenOrder.open("101");
        ShadowActivity shadow = shadowOf(page);
        page.findViewById(R.id.call_ph).performClick();
        // Without CALL_PHONE, the click only asks for the permission.
        assertEquals(Manifest.permission.CALL_PHONE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission prompt as a started activity; taking it off the queue
        // here lets the next line prove that no dialer was started.
        assertEquals("the permission prompt", PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        assertNull("no dialer before the grant", shadow.getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        page.findViewById(R.id.call_ph).performClick();
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dialed number lacks the "+91 " that the mobile field shows.
        assertEquals("tel:9876543210", dial.getDataString());
    }

    @Test
    public void staffCallAndGpsRowUseTheAssignedOrder() throws Exception {
        // Granted before opening, so each call click goes straight to the dialer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        OrderDetailPage page = OpenOrder.open("102");
        ShadowActivity shadow = shadowOf(page);
        page.findViewById(R.id.staff_call).performClick();
        assertEquals("tel:9123456780", shadow.getNextStartedActivity().getDataString());

        page.findViewById(R.id.gps).performClick();
        Intent maps = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The maps link has an empty start address and order 102's latitude and longitude as its
        // destination.
        assertEquals("http://maps.google.com/maps?saddr=&daddr=12.97,77.59", maps.getDataString());

        // Order 101 has no coordinates and no delivery staff: neither opens anything.
        OrderDetailPage unknown = OpenOrder.open("101");
        unknown.findViewById(R.id.gps).performClick();
        unknown.findViewById(R.id.staff_call).performClick();
        // getNextStartedActivity gives null when neither click started an activity.
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }

    @Test
    public void upArrowFinishesTheScreen() throws Exception {
        OrderDetailPage page = OpenOrder.open("101");
        // android.R.id.home is the id the action bar's up arrow reports.
        page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(page.isFinishing());
    }

    @Test
    public void unauthorisedLoadClearsTheStoredLoginAndUnknownOrderHidesTheDetails() throws Exception {
        OrderDetailPage page = OpenOrder.open("101");
        SharedPreferences login = RuntimeEnvironment.getApplication().getSharedPreferences("admin_login", Context.MODE_PRIVATE);
        // The screen's next request sends this value as its Authorization header, and the server
        // answers 401 because the value is not its token.
        login.edit().putString("token", "expired").commit();
        refresh(page);
        assertTrue(OpenOrder.awaitDialog());
        assertEquals("UnAuthentication !", ShadowToast.getTextOfLatestToast());
        // On a 401 the whole admin_login file is cleared, so the token now reads as null.
        assertNull(login.getString("token", null));

        // OpenOrder.open stores the valid token again, so id 999 gets the server's 404 for an
        // unknown order rather than a 401.
        OrderDetailPage unknown = OpenOrder.open("999");
        assertEquals(View.GONE, visibility(unknown, R.id.scroll_layout));
        assertEquals("Delivered List is empty", ShadowToast.getTextOfLatestToast());
    }
}
