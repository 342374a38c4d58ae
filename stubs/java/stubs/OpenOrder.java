package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorratra.myshoppingadmin.Activities.OrderDetailPage;
import com.lorratra.myshoppingadmin.R;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, standing in for the missing order list: starts the order API stand-in, stores its
 * admin's token where SharedPrefManager reads it, opens OrderDetailPage with the extra "id" as the
 * list would, prints the texts that the screen then shows and saves it as target/order-ID.png.
 * Run: mvn -q test -Dtest=OpenOrder -Did=101
 */
@RunWith(RobolectricTestRunner.class)
public class OpenOrder {

    /** Opens the screen on order id with the stand-in admin's token stored, and waits for the load. */
    public static OrderDetailPage open(String id) throws Exception {
        OrderApi.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("admin_login", Context.MODE_PRIVATE)
                .edit().putString("token", OrderApi.token()).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailPage.class).putExtra("id", id);
        OrderDetailPage page = Robolectric.buildActivity(OrderDetailPage.class, intent).setup().get();
        awaitDialog();
        return page;
    }

    /** Runs the main looper, where Volley answers, until the condition holds or 15 s have passed. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Waits until the screen's progress dialog, shown by every request, is dismissed. */
    public static boolean awaitDialog() throws InterruptedException {
        return await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void open() throws Exception {
        String id = System.getProperty("id", "101");
        OrderDetailPage page = open(id);
        await(() -> !hasEmptyImage(page.findViewById(R.id.orders)));
        View screen = page.getWindow().getDecorView();
        System.out.println("Order " + id + ":");
        print(screen);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/order-" + id + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/order-" + id + ".png");
    }

    private static boolean hasEmptyImage(View view) {
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() == null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasEmptyImage(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
