/*
 * Main screen with two tabs, latest and hot. Each tab is a pull-to-refresh grid of functions with
 * four columns, loaded page by page from the server. Each tab has its own GetPagerDataRequest,
 * SwipeRefreshLayout, FunctionAdapter and Handler. The scroll listener raises the request's page
 * and posts it, and the refresh listener clears the adapter and resets the page to 0. The handler
 * stops the spinner and either appends the reply or rolls the page back. onCreate runs initViews
 * before initData because the first replies reach handlers that use the refresh layouts and
 * adapters.
 */
package wang.buxiang.phonerecycler.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import wang.buxiang.phonerecycler.R;
import wang.buxiang.phonerecycler.model.GetPagerDataRequest;
import wang.buxiang.phonerecycler.model.Request;
import wang.buxiang.phonerecycler.service.UpdateService;
import wang.buxiang.phonerecycler.ui.adapter.FunctionAdapter;
import wang.buxiang.phonerecycler.ui.adapter.GuidePagerAdapter;
import wang.buxiang.phonerecycler.utils.AppUtils;
import wang.buxiang.phonerecycler.utils.HttpUtils;

/**
 * 主界面活动
 */
public class MainActivity extends BaseActivity {

    ViewPager viewPager;

    GridLayoutManager latestLayoutManager,hotLayoutManager;

    FunctionAdapter latestAdapter,hotAdapter;

    SwipeRefreshLayout latestRefresh,hotRefresh;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * 最新功能获取请求
     */
    GetPagerDataRequest latestRequest = new GetPagerDataRequest(Request.TRANSTYPE_GET_FUNCTIONLIST,Request.SORTKIND_TIME,0,10);
    /**
     * 最热功能获取请求
     */
    GetPagerDataRequest hotRequest = new GetPagerDataRequest(Request.TRANSTYPE_GET_FUNCTIONLIST,Request.SORTKIND_HOT,0,10);

    /**
     * Handles first-page, scroll and refresh replies for the latest tab on the main thread. A what
     * of 0 counts as success, and the reply text in obj goes to loadItems.
     */
    Handler latestHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            latestRefresh.setRefreshing(false);
            // Example of the rollback below: a scroll raised the page from 1 to 2 and the request
            // failed, so the page returns to 1. A failed page 0 stays at 0.
            if (msg.what == 0) {
                latestAdapter.loadItems((String) msg.obj);
            } else if (latestRequest.getPage() > 0) {
                // 翻页失败，下次滚动时重新请求这一页
                latestRequest.setPage(latestRequest.getPage() - 1);
            }
            return true;
        }
    });

    Handler hotHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Mirrors latestHandler for the hot tab and its request.
            hotRefresh.setRefreshing(false);
            if (msg.what == 0) {
                hotAdapter.loadItems((String) msg.obj);
            } else if (hotRequest.getPage() > 0) {
                hotRequest.setPage(hotRequest.getPage() - 1);
            }
            return true;
        }
    });

    /**
     * Runs on every scroll state change, not only at the end of the list. Example: with page 0 and
     * page size 10, the left term is 10, so the load branch is taken only when findLastVisibleItemPosition() is above 5.
     */
    RecyclerView.OnScrollListener latestScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if(((latestRequest.getPage()+1)*latestRequest.getPageSize()-latestLayoutManager.findLastVisibleItemPosition())<5)
            {
                // This check also stops duplicate loads. While a request is pending the spinner is
                // on, so further scroll events send nothing until the handler turns it off.
                if(!latestRefresh.isRefreshing()) {
                    latestRefresh.setRefreshing(true);
                    latestRequest.setPage(latestRequest.getPage()+1);
                    HttpUtils.postJsonAsync(latestRequest.getTransType(), latestRequest, latestHandler);
                }
            }
            else if (latestLayoutManager.findLastVisibleItemPosition() == latestAdapter.getItemCount() - 1)
            {
                // Reached only when the threshold above is not met and the last item is visible.
                // Example: on page 2 with size 10 a load needs a last visible position above 25.
                // With 25 items loaded and position 24 shown, 30 - 24 is 6, so this toast appears
                // instead of a load.
                Toast.makeText(MainActivity.this,"没有更多数据",Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Applies the same paging rule and pending-request check as latestScrollListener to the hot
     * request and grid.
     */
    RecyclerView.OnScrollListener hotScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if(((hotRequest.getPage()+1)*hotRequest.getPageSize()-hotLayoutManager.findLastVisibleItemPosition())<5)
            {
                if(!hotRefresh.isRefreshing()) {
                    hotRefresh.setRefreshing(true);
                    hotRequest.setPage(hotRequest.getPage()+1);
                    HttpUtils.postJsonAsync(hotRequest.getTransType(), hotRequest, hotHandler);
                }
            }
            else if (hotLayoutManager.findLastVisibleItemPosition() == hotAdapter.getItemCount() - 1)
            {
                Toast.makeText(MainActivity.this,"没有更多数据",Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Both adapters share this listener. The item id is passed as the function id to
     * AppUtils.startDefaultFunction.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AppUtils.startDefaultFunction(MainActivity.this,(int)id);
        }
    };

    /**
     * SwipeRefreshLayout turns its own spinner on when the user pulls. latestHandler turns it off
     * when the reply arrives.
     */
    SwipeRefreshLayout.OnRefreshListener latestRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Clears the list and refetches from the first page, so the reply fills an empty
            // list.
            latestAdapter.clearItems();
            latestRequest.setPage(0);
            HttpUtils.postJsonAsync(latestRequest.getTransType(), latestRequest, latestHandler);
        }
    };

    /**
     * Works like latestRefreshListener for the hot tab.
     */
    SwipeRefreshLayout.OnRefreshListener hotRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            hotAdapter.clearItems();
            hotRequest.setPage(0);
            HttpUtils.postJsonAsync(hotRequest.getTransType(), hotRequest, hotHandler);
        }
    };

    /**
     * Must run after initViews: it sends page 0 of both tabs at once, and their handlers need the
     * adapters and refresh layouts. It reads the same "info" preferences file used by the other
     * screens.
     */
    private void initData() {
        prefs = getSharedPreferences("info",MODE_PRIVATE);
        prefsEditor = prefs.edit();
        HttpUtils.postJsonAsync(latestRequest.getTransType(), latestRequest, latestHandler);
        HttpUtils.postJsonAsync(hotRequest.getTransType(), hotRequest, hotHandler);
        //启动检测更新服务
        startService(new Intent(this, UpdateService.class).putExtra("showNewVersionTip", false));
        //是否自动启动选定功能
        if(prefs.getBoolean("autoOpenFunction",false)) {
            // Runs only when autoOpenFunction is stored as true. The function id under
            // defultFunction defaults to 0.
            AppUtils.startDefaultFunction(this, prefs.getInt("defultFunction", 0));
        }
    }

    /**
     * Builds both tab pages from the same layout and wires them. No data is requested here.
     */
    private void initViews() {

        findViewById(R.id.ibt_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this,FeedBackActivity.class));
            }
        });

        findViewById(R.id.ibt_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this,SettingsActivity.class));
            }
        });

        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this,SearchActivity.class));
            }
        });

        viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        //最新页
        View latestPage = View.inflate(this,R.layout.item_swipe_recycler_view,null);
        //最热页
        View hotPage = View.inflate(this,R.layout.item_swipe_recycler_view,null);

        List<View> pages = new ArrayList<>();
        pages.add(latestPage);
        pages.add(hotPage);
        GuidePagerAdapter adapter = new GuidePagerAdapter(pages);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Tabs exist only after setupWithViewPager, one for each adapter page, so indexes 0 and 1
        // match the two pages added above.
        tabLayout.getTabAt(0).setText("最新");
        tabLayout.getTabAt(1).setText("最热");

        RecyclerView latestRecycler = latestPage.findViewById(R.id.recyclerView);
        RecyclerView hotRecycler = hotPage.findViewById(R.id.recyclerView);
        latestRefresh = latestPage.findViewById(R.id.swipeRefreshLayout);
        hotRefresh = hotPage.findViewById(R.id.swipeRefreshLayout);

        //给刷新布局注册监听器
        hotRefresh.setOnRefreshListener(hotRefreshListener);
        latestRefresh.setOnRefreshListener(latestRefreshListener);

        // Both spinners start on because initData sends each tab's first page right after. This
        // also keeps the scroll listeners from loading until those replies arrive.
        latestRefresh.setRefreshing(true);
        hotRefresh.setRefreshing(true);

        latestAdapter = new FunctionAdapter(this);
        hotAdapter = new FunctionAdapter(this);

        latestAdapter.setOnItemClickListener(itemClickListener);
        hotAdapter.setOnItemClickListener(itemClickListener);

        // The scroll listeners read findLastVisibleItemPosition from these two managers.
        latestLayoutManager = new GridLayoutManager(this,4);
        hotLayoutManager = new GridLayoutManager(this,4);

        latestRecycler.setItemAnimator(new DefaultItemAnimator());
        hotRecycler.setItemAnimator(new DefaultItemAnimator());
        latestRecycler.setAdapter(latestAdapter);
        hotRecycler.setAdapter(hotAdapter);
        latestRecycler.setLayoutManager(latestLayoutManager);
        hotRecycler.setLayoutManager(hotLayoutManager);
        latestRecycler.addOnScrollListener(latestScrollListener);
        hotRecycler.addOnScrollListener(hotScrollListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        initData();
    }
}
