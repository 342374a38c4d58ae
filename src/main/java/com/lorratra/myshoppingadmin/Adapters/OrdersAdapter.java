/*
 * Turns each OrdersModel of the list into an orders_row: onCreateViewHolder inflates the row, and
 * its ViewHolder finds the four views once. onBindViewHolder then copies the model's strings into
 * those views and queues an image download on the shared Volley queue. When the bitmap arrives,
 * the download's listener puts it into that row's ImageView. The list is kept by reference, so
 * later changes to it show only after the adapter is notified, and getItemCount reads its size at
 * each call.
 */
package com.lorratra.myshoppingadmin.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.lorratra.myshoppingadmin.Models.OrdersModel;
import com.lorratra.myshoppingadmin.R;
import com.lorratra.myshoppingadmin.WebServices.URLs;
import com.lorratra.myshoppingadmin.WebServices.VolleySingleton;

import java.util.ArrayList;

/**
 * The item rows of an order: image, name, price and quantity. Each image is fetched through
 * Volley from URLs.IMAGE_URL plus the item's file name.
 */
public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.ViewHolder> {
    Context context;
    ArrayList<OrdersModel> list;

    public OrdersAdapter(Context context, ArrayList<OrdersModel> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.orders_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        OrdersModel model = list.get(position);
        holder.name.setText(model.getName());
        holder.price.setText(model.getPrice());
        holder.qty.setText(model.getQty());
        // Cleared first because holders are recycled: without this, a reused row would show the
        // previous item's picture until its own download ends, or for good if that download fails.
        holder.image.setImageDrawable(null);
        // A width and height of 0 ask Volley for the bitmap at full size. The error listener is
        // null, so a failed download leaves the row's image empty.
        ImageRequest request = new ImageRequest(URLs.IMAGE_URL + model.getImage(), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                holder.image.setImageBitmap(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, null);
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name, price, qty;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_image);
            name = itemView.findViewById(R.id.item_name);
            price = itemView.findViewById(R.id.item_price);
            qty = itemView.findViewById(R.id.item_qty);
        }
    }
}
