/*
 * Shows the gift book screen by inflating its layout when the activity is created, with no further
 * behaviour of its own.
 */
package wang.buxiang.phonerecycler.function.giftbook;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import wang.buxiang.phonerecycler.R;

/**
 * 礼金簿
 */
public class GiftBookActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_book);
    }



}
