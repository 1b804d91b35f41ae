/*
 * Start screen that routes each site button to its own screen and carries two interstitial ads and
 * a banner. onCreate places an AdMob banner in the ad container and wires the buttons. Every
 * onResume reloads both a Facebook Audience Network interstitial and an AdMob interstitial,
 * replacing any earlier instance held in the fields. The all-videos button and the help button
 * each open their screen and then try to show one of these interstitials, which appears only if
 * its load has already completed; onDestroy releases the Facebook one.
 */
package tools.app.allvideodownloader.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import tools.app.allvideodownloader.Fragment.DownloadListFragment;
import tools.app.allvideodownloader.R;
import tools.app.allvideodownloader.AdConstants;

public class Video_start extends Activity {

    ImageView facebookButton, instagramButton, vimeoButton, dailymotionButton, tuneButton, allVideoButton, helpButton;
    /**
     * Replaced on each onResume; the show methods read whichever instance is current.
     */
    private InterstitialAd facebookInterstitial;
    private com.google.android.gms.ads.InterstitialAd admobInterstitial;

    /*Facebook Section*/
    private void showFacebookInterstitial() {
        // Nothing is shown until loading finishes, and an ad the SDK reports as invalidated is
        // skipped rather than shown. There is no retry here; the next load happens on the next
        // onResume.
        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
            if (facebookInterstitial.isAdInvalidated()) {
                return;
            }
            facebookInterstitial.show();
        };
    }

    public void loadAdmobInterstitial() {
        // A fresh AdMob interstitial is built on every call, and the previous instance is simply
        // dropped from the field. The listener only logs load success or the error code.
        this.admobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        this.admobInterstitial.setAdUnitId(AdConstants.admobInterstitialId);
        this.admobInterstitial.loadAd(new AdRequest.Builder().build());
        this.admobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int adError) {
                Log.e("TAG Admob", "The interstitial wasn't loaded yet :" + adError);
            }

            @Override
            public void onAdLoaded() {
                Log.e("TAG Admob", "The interstitial loaded.");
            }

            public void A() {
            }

            public void L() {
            }

            public void G() {
            }
        });
    }

    public void loadFacebookInterstitial() {
        // The one from the previous resume is released before it is replaced.
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        facebookInterstitial = new InterstitialAd(this, AdConstants.facebookInterstitialId);
        // All callbacks are empty, so load results and dismissal have no effect here; readiness is
        // checked later through isAdLoaded.
        InterstitialAdListener listener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        facebookInterstitial.loadAd(facebookInterstitial.buildLoadAdConfig()
                .withAdListener(listener)
                .build());
    }

    public void showAdmobInterstitial() {
        // isLoaded is false while the request is still in flight or after a failed load, and in
        // that case the click only logs.
        if (this.admobInterstitial != null && this.admobInterstitial.isLoaded()) {
            this.admobInterstitial.show();
            return;
        }
        Log.e("TAG Admob", "The interstitial wasn't loaded yet.");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_start);

        LinearLayout llAdContainer = (LinearLayout) findViewById(R.id.ll_ad_container);
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AdConstants.admobBannerId);
        // The banner starts loading before it is attached, and the container is emptied first so
        // the banner is its only child.
        adView.loadAd(new AdRequest.Builder().build());
        if (llAdContainer != null) {
            llAdContainer.removeAllViews();
        }
        llAdContainer.addView(adView);

        facebookButton = (ImageView) findViewById(R.id.main_fb);
        instagramButton = (ImageView) findViewById(R.id.main_insta);
        vimeoButton = (ImageView) findViewById(R.id.main_vimeo);
        dailymotionButton = (ImageView) findViewById(R.id.main_dailymotion);
        tuneButton = (ImageView) findViewById(R.id.main_tune);
        allVideoButton = (ImageView) findViewById(R.id.main_allvideo);
        helpButton = (ImageView) findViewById(R.id.help);

        allVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new screen is started before the ad check, so the screen opens whether or
                // not an ad is ready.
                startActivity(new Intent(Video_start.this, DownloadListFragment.class));
                showAdmobInterstitial();
            }
        });
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Video_start.this, FBdata.class));
            }
        });
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Video_start.this, InstaActivity.class));
            }
        });
        dailymotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Video_start.this, DaillyActivity.class));
            }
        });
        tuneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Video_start.this, TuneActivity.class));
            }
        });
        vimeoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Video_start.this, VimActivity.class));
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Video_start.this, HowToUse.class));
                // Uses the Facebook interstitial, while the all-videos button uses the AdMob one.
                showFacebookInterstitial();
            }
        });
    }

    protected void onDestroy() {
        if(facebookInterstitial != null){
            facebookInterstitial.destroy();
        }
        super.onDestroy();
    }

    /**
     * Loading here rather than in onCreate means each return to this screen requests new ads, so
     * an interstitial shown on one visit is replaced by a fresh load on the next.
     */
    protected void onResume() {
        super.onResume();

        loadFacebookInterstitial();
        loadAdmobInterstitial();
    }
}
