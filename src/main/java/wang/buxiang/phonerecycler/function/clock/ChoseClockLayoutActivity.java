/*
 * Lets the user choose a clock screen in two steps, orientation first and then a layout preview,
 * and saves the choice in the private "info_clock" preferences before opening ClockActivity. A
 * two-page pager holds an orientation page and a layout page. The orientation buttons write
 * clock_isLand, fill the matching grid with previews from ClockConfig.ClockOptions, show only that
 * grid and move to page 1. Tapping a preview stores its index in clock_layout, writes
 * clock_hasSetted as false, starts ClockActivity and closes this screen. The editor and adapter
 * fields are shared by every click handler.
 */
package wang.buxiang.phonerecycler.function.clock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wang.buxiang.phonerecycler.R;
import wang.buxiang.phonerecycler.ui.activity.BaseActivity;
import wang.buxiang.phonerecycler.ui.adapter.GuidePagerAdapter;

public class ChoseClockLayoutActivity extends BaseActivity {
    ViewPager viewPager;
    SimpleAdapter adapter;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;//数据持久化

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_layout);
        // This must be set up before setupViewPager attaches the listeners, because every listener
        // writes through editor.
        preferences = getSharedPreferences("info_clock",MODE_PRIVATE);
        editor = preferences.edit();
        setupViewPager();
    }
    private void setupViewPager(){
        viewPager = findViewById(R.id.viewpager);
        //在对应的layout文件中写入布局
        List<View> viewpagerList = new ArrayList<>();
        // Keep this order: orientationPage must be page 0 and layoutPage page 1, because both
        // orientation buttons jump to item 1.
        final View orientationPage = View.inflate(this, R.layout.item_clock_index_orientation, null);
        viewpagerList.add(orientationPage);
        final View layoutPage = View.inflate(this, R.layout.item_clock_index_layout, null);
        viewpagerList.add(layoutPage);

        // Both pages are already inflated here, so their child views can be found before the pager
        // attaches them.
        setupOrientationButtons(orientationPage,layoutPage);

        GuidePagerAdapter guidePagerAdapter = new GuidePagerAdapter(viewpagerList);
        viewPager.setAdapter(guidePagerAdapter);
    }
    private void setupOrientationButtons(View orientationPage,View layoutPage){
        // Both grids sit on the layout page and share itemClickListener, which gets only a
        // position. Hiding the other grid is what keeps that position tied to the stored
        // orientation.
        final GridView gv_land = layoutPage.findViewById(R.id.landGridView);
        final GridView gv_port = layoutPage.findViewById(R.id.portGridView);
        gv_land.setOnItemClickListener(itemClickListener);
        gv_port.setOnItemClickListener(itemClickListener);
        View ibt_landOrientation = orientationPage.findViewById(R.id.ibt_land);
        ibt_landOrientation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putBoolean("clock_isLand",true);
                editor.apply();
                // A new adapter is built on each press, so choosing land after port replaces the
                // earlier list. Each map's layoutIconId value is bound into img_icon of
                // item_image.
                adapter = new SimpleAdapter(ChoseClockLayoutActivity.this,getLandIconItems(), R.layout.item_image,new String[]{"layoutIconId"},new int[]{R.id.img_icon});
                gv_land.setAdapter(adapter);
                gv_land.setVisibility(View.VISIBLE);
                gv_port.setVisibility(View.GONE);
                // Page 1 is layoutPage because of the insertion order in setupViewPager.
                viewPager.setCurrentItem(1);
            }
        });
        View ibt_portOrientation = orientationPage.findViewById(R.id.ibt_port);
        ibt_portOrientation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This mirrors the land button, but stores false and fills gv_port from
                // portPreviews instead.
                editor.putBoolean("clock_isLand",false);
                editor.apply();
                adapter = new SimpleAdapter(ChoseClockLayoutActivity.this,getPortIconItems(), R.layout.item_image,new String[]{"layoutIconId"},new int[]{R.id.img_icon});
                gv_port.setAdapter(adapter);
                gv_port.setVisibility(View.VISIBLE);
                gv_land.setVisibility(View.GONE);
                viewPager.setCurrentItem(1);
            }
        });
    }
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The position indexes landPreviews or portPreviews, whichever grid was shown. It only
            // has meaning together with clock_isLand: position 2 is the third preview of that array.
            editor.putInt("clock_layout",position);
            // The layout index and this flag are committed together in the single apply call
            // below.
            editor.putBoolean("clock_hasSetted",false);
            editor.apply();
            startActivity(new Intent(ChoseClockLayoutActivity.this,ClockActivity.class));
            // Finishing removes the chooser from the back stack, so Back from ClockActivity does
            // not come back here.
            finish();
        }
    };

    /**
     * Builds one map per landPreviews entry in array order, so a grid position equals the array
     * index. For example, a three-entry array gives three cells, and position 2 shows
     * landPreviews[2]. An empty array gives an empty grid.
     */
    List<Map<String,Object>> getLandIconItems() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < ClockConfig.ClockOptions.landPreviews.length; i += 1) {
            Map<String, Object> map = new HashMap<>();
            map.put("layoutIconId", ClockConfig.ClockOptions.landPreviews[i]);
            list.add(map);
        }
        return list;
    }
    /**
     * Works the same way as getLandIconItems, but over portPreviews, so its positions index that
     * array.
     */
    List<Map<String,Object>> getPortIconItems() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < ClockConfig.ClockOptions.portPreviews.length; i += 1) {
            Map<String, Object> map = new HashMap<>();
            map.put("layoutIconId", ClockConfig.ClockOptions.portPreviews[i]);
            list.add(map);
        }
        return list;
    }
}
