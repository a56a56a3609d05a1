/*
 * Searches functions by keyword and shows the hits in a four-column grid; tapping one opens it.
 * initViews wires the back button, the search button and the grid. The search button builds a new
 * request with the key, hot sort order and the values 0 and 10, clears the grid and posts the
 * request. searchHandler fills the grid when the reply arrives. Unlike MainActivity there is no
 * paging or spinner, and a failed reply shows no message.
 */
package wang.buxiang.phonerecycler.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import wang.buxiang.phonerecycler.R;
import wang.buxiang.phonerecycler.model.GetPagerDataRequest;
import wang.buxiang.phonerecycler.model.Request;
import wang.buxiang.phonerecycler.ui.adapter.FunctionAdapter;
import wang.buxiang.phonerecycler.utils.AppUtils;
import wang.buxiang.phonerecycler.utils.HttpUtils;

/**
 * 搜索界面
 */
public class SearchActivity extends BaseActivity {


    FunctionAdapter resultAdapter;

    /**
     * Only a reply with what 0 is used. Any other reply leaves the grid empty after the clear.
     */
    Handler searchHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == 0)
            {
                resultAdapter.loadItems((String) msg.obj);
            }
            return true;
        }
    });

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Passes the tapped item's id to AppUtils.startDefaultFunction, as the main screen
            // does.
            AppUtils.startDefaultFunction(SearchActivity.this,(int)id);
        }
    };



    private void prepare() {

    }

    private void initViews() {
        // Declared final so the anonymous click listener can capture it.
        final EditText keyInput = findViewById(R.id.edt_key);

        findViewById(R.id.ibt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.finish();
            }
        });

        findViewById(R.id.ibt_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank key makes the click do nothing and keeps the current results.
                if(!TextUtils.isEmpty(keyInput.getText().toString()))
                {
                    GetPagerDataRequest searchRequest = new GetPagerDataRequest(
                            Request.TRANSTYPE_GET_FUNCTIONLIST,
                            keyInput.getText().toString(),
                            Request.SORTKIND_HOT,0,10);
                    // Clearing happens before posting, so the grid is empty while the new reply is
                    // pending.
                    resultAdapter.clearItems();
                    HttpUtils.postJsonAsync(searchRequest.getTransType(),searchRequest,searchHandler);
                }
            }
        });

        RecyclerView resultRecycler = findViewById(R.id.recyclerview);
        resultRecycler.setLayoutManager(new GridLayoutManager(this,4));
        resultRecycler.setItemAnimator(new DefaultItemAnimator());

        // The adapter is created before any search can be sent, since the handler writes into it.
        resultAdapter = new FunctionAdapter(this);
        resultAdapter.setOnItemClickListener(itemClickListener);

        resultRecycler.setAdapter(resultAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        prepare();
        initViews();
    }
}
