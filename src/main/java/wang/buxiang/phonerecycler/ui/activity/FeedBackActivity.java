/*
 * Shows the device details and a text box for feedback, then sends the typed text with the same
 * details to the server. onCreate builds the details text, creates a loading dialog and wires the
 * back and send buttons. The send click checks the input, shows the dialog and posts a
 * PutFeedbackRequest asynchronously. responseHandler receives the reply on the main thread. The
 * dialog and the input field are shared between onCreate, the click listener and the handler, so
 * onCreate must run before any send.
 */
package wang.buxiang.phonerecycler.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import wang.buxiang.phonerecycler.R;
import wang.buxiang.phonerecycler.model.PutFeedbackRequest;
import wang.buxiang.phonerecycler.model.Request;
import wang.buxiang.phonerecycler.utils.AppUtils;
import wang.buxiang.phonerecycler.utils.HttpUtils;

/**
 * 反馈活动
 */
public class FeedBackActivity extends BaseActivity {

    /**
     * Formats only the day, so the time line shown on screen and the one sent carry no hour or
     * minute.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    EditText feedbackInput;
    AlertDialog progressDialog;

    Handler responseHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The dialog closes for every reply. For any what other than 0 the screen stays open
            // with the typed text kept, so the user can send again.
            progressDialog.dismiss();
            if(msg.what == 0)
            {
                //发送成功
                Toast.makeText(FeedBackActivity.this,"感谢您的反馈",Toast.LENGTH_SHORT).show();
                FeedBackActivity.this.finish();
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

        // The send click reads every field again instead of reusing this text, so the time that is
        // sent is taken at the moment of sending.
        String phoneInfo =
                "user："+ AppUtils.getAndroidId(this)+
                        "\ntime："+dateFormat.format(new Date())+
                        "\nphoneModel："+ Build.MODEL+
                        "\nromBrand："+Build.BRAND+
                        "\nromVersion："+Build.DISPLAY+
                        "\nandroidVersion："+Build.VERSION.RELEASE;
        ((TextView) findViewById(R.id.tv_phone_info)).setText(phoneInfo);
        feedbackInput = findViewById(R.id.edt_message);
        progressDialog = AppUtils.createLoadingDialog(this,"反馈中...");

        findViewById(R.id.ibt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedBackActivity.this.finish();
            }
        });

        findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty box stops here with a prompt, and no request is made.
                if(TextUtils.isEmpty(feedbackInput.getText().toString()))
                {
                    Toast.makeText(FeedBackActivity.this,"请输入反馈内容",Toast.LENGTH_SHORT).show();
                    return;
                }

                progressDialog.show();
                PutFeedbackRequest putFeedbackRequest = new PutFeedbackRequest(Request.TRANSTYPE_PUT_FEEDBACK,
                        AppUtils.getAndroidId(FeedBackActivity.this),
                        feedbackInput.getText().toString(),
                        dateFormat.format(new Date()),
                        Build.MODEL,Build.BRAND,Build.DISPLAY,
                        Build.VERSION.RELEASE);
                // The reply goes to responseHandler, which closes the dialog shown above.
                HttpUtils.postJsonAsync(putFeedbackRequest.getTransType(),putFeedbackRequest,responseHandler);
            }
        });

    }
}
