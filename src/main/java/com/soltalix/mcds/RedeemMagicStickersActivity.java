/*
 * Runs the redemption screen for the magic sticker reward. A confirm dialog leads to
 * startTimerDialog, which asks MagicStickerManager to start the redeem timer and then runs a local
 * countdown for the seconds the manager reports. Because the remaining time is always read back
 * from the manager, onStart can resume the countdown after the screen was stopped. When the
 * countdown ends, the manager's timer is cleared, the sticker book is reset and the user is sent
 * back to MagicStickersActivity. The partner's offer image and fine print come from
 * PartnerManager.
 */
package com.soltalix.mcds;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.inject.Inject;
import com.soltalix.mcds.models.MagicStickerManager;
import com.soltalix.mcds.models.PartnerManager;
import com.soltalix.util.AsyncImageLoader;

import java.net.URI;

import roboguice.inject.InjectView;
import roboguice.util.Ln;

public class RedeemMagicStickersActivity extends CustomRoboFragActivity {
    @Inject
    MagicStickerManager magicStickerManager;

    @Inject
    PartnerManager partnerManager;

    @InjectView(R.id.rlStartTimer) RelativeLayout rlStartTimer;
    @InjectView(R.id.rlTimer) RelativeLayout rlTimer;
    @InjectView(R.id.btnStartTimer) RelativeLayout btnStartTimer;
    @InjectView(R.id.txtTimer) TextView txtTimer;
    @InjectView(R.id.showOffer) RelativeLayout rlShowOffer;
    @InjectView(R.id.imgOffer) ImageView imageView;

    // The running countdown; onStop cancels it and onStart starts it again from the stored time.
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_magic_stickers);

        // The first tap only shows a warning; the timer starts only from the Redeem button, and
        // Cancel just closes the dialog.
        btnStartTimer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

                // Set up the buttons
                builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.setPositiveButton("Redeem", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startTimerDialog();
                    }
                });

                builder.setTitle("Wait!");
                builder.setMessage("You are about to redeem your Magic Sticker reward. The reward coupon will only be visible for 5 minutes, and will automatically clear your Magic Stickers requiring you to start over. Press the Redeem Now button ONLY when you are in front of an available cashier.");

                AlertDialog dialog = builder.create();

                dialog.show();
            }
        });

        rlShowOffer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Ln.d("clicked the fine print");
                WebView terms = new WebView(v.getContext());
                // The fine print URL comes from the current partner and is shown in a WebView
                // inside a plain alert dialog.
                terms.loadUrl(partnerManager.getCurrentPartner().getSticker_offer_terms_android().toString());
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setView(terms);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // The image view has its laid-out size only once the window is drawn, so loading waits for
        // focus and asks for an image of that width and height. Each time focus returns, the image
        // loads again.
        if (hasFocus) {
            URI imageURL =  partnerManager.getCurrentPartner().getAndroid_sticker_offer_image();

            Point size = new Point();
            size.x = imageView.getWidth();
            size.y = imageView.getHeight();

            AsyncImageLoader.load(imageView, imageURL.toString(), size.x, size.y);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // If the timer has started
        if(magicStickerManager.isRedeemTimerActive(this)){
            startTimer(magicStickerManager.redeemTimerSecondsRemaining(this));
        }else{
            rlStartTimer.setVisibility(View.VISIBLE);
            rlTimer.setVisibility(View.GONE);
        }
        EasyTracker.getInstance().activityStart(this);
    }

    protected void startTimerDialog(){
        Ln.d("Starting the timer thingy");
        // The countdown starts only when the manager reports that it started the redeem timer.
        if(magicStickerManager.startRedeemTimer(this)) {
            startTimer(magicStickerManager.redeemTimerSecondsRemaining(this));
        }
    }

    protected void startTimer(long seconds){
        rlStartTimer.setVisibility(View.GONE);
        rlTimer.setVisibility(View.VISIBLE);

        // The countdown runs seconds × 1000 ms and ticks every 1000 ms.
        timer = new CountDownTimer(seconds * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Minutes are whole 60000 ms units and the seconds are what remains: 275000 ms
                // gives 4 and 35, shown as 4:35.
                txtTimer.setText(String.format("%01d:%02d", millisUntilFinished / 60000,(millisUntilFinished / 1000) % 60));
            }

            public void onFinish() {
                // The final text is set here because the last tick can arrive before zero is
                // reached.
                txtTimer.setText("0:00");
                timerFinished();
            }
        };
        timer.start();
    }

    protected void timerFinished(){
        Ln.d("timer thingy finished");

        // The manager's timer is cleared before the book is reset, so a later onStart finds no
        // active timer.
        magicStickerManager.clearRedeemTimer(this);

        magicStickerManager.resetStickerBook(this);

        // Go back to the magic stickers activity
        Intent intent = new Intent(this, MagicStickersActivity.class);
        // CLEAR_TOP finishes the activities above an existing MagicStickersActivity in the task,
        // this one included.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // timer stays null until a countdown has been started on this screen.
        if (timer != null) {
            timer.cancel();
        }

        EasyTracker.getInstance().activityStop(this);
    }

}
