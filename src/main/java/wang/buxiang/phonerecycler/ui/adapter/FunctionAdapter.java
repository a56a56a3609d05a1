/*
 * Feeds a RecyclerView grid of functions from JSON objects, each with name, icon and id fields.
 * loadItems parses a JSON array string and appends its objects, and clearItems empties the list.
 * Each bound cell shows the name, loads the icon from the server, and passes the click to the
 * listener set through setOnItemClickListener.
 */
package wang.buxiang.phonerecycler.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wang.buxiang.phonerecycler.R;
import wang.buxiang.phonerecycler.utils.AppUtils;
import wang.buxiang.phonerecycler.utils.HttpUtils;

public class FunctionAdapter extends RecyclerView.Adapter {

    Context context;
    DisplayImageOptions displayOptions;
    /**
     * One JSONObject per cell, in display order.
     */
    List<JSONObject> items;
    AdapterView.OnItemClickListener itemClickListener;

    public FunctionAdapter(Context context) {
        this.context = context;

        displayOptions = AppUtils.createImageOptions();
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the cell layout's own size parameters are not applied from
        // the RecyclerView.
        return new FunctionViewHolder(View.inflate(context, R.layout.item_funciton_gridview_item, null ));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final JSONObject item = items.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expects a listener set through setOnItemClickListener. The parent argument is
                // null, position is the bound position, and the id argument is the item's "id"
                // field, or 0 if that field is absent.
                itemClickListener.onItemClick(null, view, position, item.optInt("id"));
            }
        });

        ((FunctionViewHolder)holder).nameView.setText(item.optString("name"));
        // For example, icon "a.png" loads BASE_URL + "images/a.png". A missing icon gives an empty
        // file name.
        ImageLoader.getInstance().displayImage(HttpUtils.BASE_URL + "images/" + item.optString("icon"), ((FunctionViewHolder)holder).iconView, displayOptions);

    }

    class FunctionViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView iconView;

        public FunctionViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.img_icon);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        itemClickListener = listener;
    }

    /**
     * Appends rather than replaces, so callers call clearItems first to show a fresh list. If the
     * array fails to parse midway, the objects already added stay but no refresh is requested.
     */
    public void loadItems(String data){
        try {
            JSONArray rootArray = new JSONArray(data);
            for(int i = 0 ; i < rootArray.length() ; ++i){
                JSONObject item = rootArray.getJSONObject(i);
                items.add(item);
            }
            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void clearItems(){
        // Replaces the list instead of clearing it in place.
        items = new ArrayList<>();
        notifyDataSetChanged();
    }


}
