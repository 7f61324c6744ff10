/*
 * Connects the SMS Retriever broadcast to a listener set through initOTPListener. A successful
 * retrieval passes on the code found in the message text, and a timeout calls onOTPTimeOut. Other
 * statuses, and broadcasts that arrive with no listener set, are ignored.
 */
package ke.co.techmata.uamuzi.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS that the SMS Retriever hands over and passes the code in it to the listener.
 */
public class MySMSBroadcastReceiver extends BroadcastReceiver {
    /**
     * The code is the first run of 4 to 8 digits in the message text.
     */
    private static final Pattern CODE = Pattern.compile("\\d{4,8}");
    /**
     * Null until initOTPListener is called; broadcasts that arrive before then are dropped.
     */
    private OTPReceiveListener otpListener;

    public void initOTPListener(OTPReceiveListener listener) {
        this.otpListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (otpListener == null || extras == null || !SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null) {
            return;
        }
        switch (status.getStatusCode()) {
            case CommonStatusCodes.SUCCESS:
                // A missing message becomes empty text, which matches nothing, so no callback
                // fires.
                String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE, "");
                Matcher matcher = CODE.matcher(message);
                // Example: "Your code is 123456" gives "123456". A message with only 3-digit runs
                // gives no callback. A run of 11 digits gives its first 8.
                if (matcher.find()) {
                    otpListener.onOTPReceived(matcher.group());
                }
                break;
            case CommonStatusCodes.TIMEOUT:
                otpListener.onOTPTimeOut();
                break;
        }
    }

    public interface OTPReceiveListener {
        void onOTPReceived(String otp);

        void onOTPTimeOut();
    }
}
