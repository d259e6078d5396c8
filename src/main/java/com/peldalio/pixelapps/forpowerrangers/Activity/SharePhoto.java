/*
 * Shows an image whose uri arrives in the image_uri extra and offers ways to share it. onCreate
 * reads the uri, loads it into the preview with Glide, and wires back (finish) and home (restart
 * SplashActivity in a fresh task). When ads are enabled it also sets up the inherited banner, the
 * interstitial and an Audience Network banner. Each per-app share button passes the uri and a
 * fixed package name to ShareUtils.shareToPackage, and is hidden when that package is not
 * installed. The generic button shows the inherited progress view before sharing, and
 * onActivityResult hides it.
 */
package com.peldalio.pixelapps.forpowerrangers.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.peldalio.pixelapps.forpowerrangers.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.peldalio.pixelapps.forpowerrangers.R;

public class SharePhoto extends BaseAdActivity {
    ImageView shareImage, backButton, homeButton;
    /**
     * Taken from the intent extra as-is and passed unchanged to Glide and to every share call.
     */
    private String imageUri;
    /**
     * Each call creates a new view and adds it to the container, so calling it twice shows two
     * banners.
     */
    public void loadFacebookBannerAd() {
        // Builds an Audience Network banner with an empty placement id and loads it into
        // banner_container. Each callback shows a toast.
        AdView adView = new AdView(this, "", AdSize.BANNER_HEIGHT_50);

        // The share_photo layout must contain a LinearLayout with this id; otherwise the cast or
        // addView fails.
        LinearLayout bannerAdsContainer = (LinearLayout) findViewById(R.id.banner_container);
        bannerAdsContainer.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
               Toast.makeText(getAdContext(), "Ad loaded!", Toast.LENGTH_LONG).show();


            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Toast.makeText(getAdContext(), "Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show();

            }

            @Override
            public void onAdClicked(Ad ad) {
                Toast.makeText(getAdContext(), "Ad clicked!", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Toast.makeText(getAdContext(), "Impression logged!", Toast.LENGTH_LONG).show();
            }
        });
       // The listener is attached before loading starts, so the loaded and error callbacks reach
       // it.
       adView.loadAd();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_photo);
        // All three checks are needed, because getExtras returns null when the intent carries no
        // extras. The && short-circuits before containsKey can be called on null.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            imageUri = getIntent().getExtras().getString("image_uri");
        } else finish();
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        homeButton = (ImageView) findViewById(R.id.imgHome);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SharePhoto.this, SplashActivity.class);
                // NEW_TASK combined with CLEAR_TASK discards the whole back stack, so the splash
                // screen becomes the only activity. finish then ends this one as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        shareImage = (ImageView) findViewById(R.id.img_share);
        // Glide accepts the string as a model and loads it asynchronously into the preview.
        Glide.with(getAdContext()).load(imageUri).into(shareImage);

        // The banners and interstitial are shown only when ads are enabled.
        if(AppUtils.isAdEnabled(getAdContext())){
            setupAdView(R.id.adLayout);
            showInterstitialIfNeeded();
            loadFacebookBannerAd();
        }

        //Share
        ImageView shareViaFb = (ImageView) findViewById(R.id.share_facebook);
        shareViaFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception is only logged, so a failed share leaves the screen as it was
                    // with no message.
                    ShareUtils.shareToPackage(getAdContext(), imageUri, getString(R.string.app_name), "com.facebook.katana");
                } catch (Exception e) {
                    Logger.logException(e);
                }

            }
        });

        // The WhatsApp, Instagram, Google+ and Twitter buttons follow the same pattern, differing
        // only in the target package.
        ImageView shareViaWhatsUp = (ImageView) findViewById(R.id.share_whatup);
        shareViaWhatsUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ShareUtils.shareToPackage(getAdContext(), imageUri, getString(R.string.app_name), "com.whatsapp");
                } catch (Exception e) {
                    Logger.logException(e);
                }

            }
        });

        ImageView shareInstagram = (ImageView) findViewById(R.id.share_instagram);
        shareInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ShareUtils.shareToPackage(getAdContext(), imageUri, getString(R.string.app_name), "com.instagram.android");
                } catch (Exception e) {
                    Logger.logException(e);
                }

            }
        });

        ImageView sharePlus = (ImageView) findViewById(R.id.share_gplus);
        sharePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ShareUtils.shareToPackage(getAdContext(), imageUri, getString(R.string.app_name), "com.google.android.apps.plus");
                } catch (Exception e) {
                    Logger.logException(e);
                }

            }
        });
        ImageView shareTwitter = (ImageView) findViewById(R.id.share_twitter);
        shareTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ShareUtils.shareToPackage(getAdContext(), imageUri, getString(R.string.app_name), "com.twitter.android");
                } catch (Exception e) {
                    Logger.logException(e);
                }

            }
        });


        // Unlike the per-app buttons, this one is never hidden and shares without naming a target
        // package.
        ImageView shareOther = (ImageView) findViewById(R.id.share_other);
        shareOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress view is turned on here and off when the share returns.
                toggleProgressView(true);
                ShareUtils.shareImage(getAdContext(), imageUri, getString(R.string.app_name));
            }
        });
        // Visibility is set after the listeners are attached. Without WhatsApp installed, for
        // example, share_whatup is GONE and cannot be tapped, though its listener remains.
        if (AppUtils.isPackageInstalled(getAdContext(), "com.facebook.katana")) {
            shareViaFb.setVisibility(View.VISIBLE);
        } else shareViaFb.setVisibility(View.GONE);
        if (AppUtils.isPackageInstalled(getAdContext(), "com.whatsapp")) {
            shareViaWhatsUp.setVisibility(View.VISIBLE);
        } else shareViaWhatsUp.setVisibility(View.GONE);
        if (AppUtils.isPackageInstalled(getAdContext(), "com.instagram.android")) {
            shareInstagram.setVisibility(View.VISIBLE);
        } else shareInstagram.setVisibility(View.GONE);
        if (AppUtils.isPackageInstalled(getAdContext(), "com.google.android.apps.plus")) {

            sharePlus.setVisibility(View.VISIBLE);
        } else sharePlus.setVisibility(View.GONE);
        if (AppUtils.isPackageInstalled(getAdContext(), "com.twitter.android")) {
            shareTwitter.setVisibility(View.VISIBLE);
        } else shareTwitter.setVisibility(View.GONE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The shares start with a request code so that the progress view is hidden on return.
        toggleProgressView(false);
    }
}
