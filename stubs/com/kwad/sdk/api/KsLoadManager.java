// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api.KsLoadManager): loads each ad kind; every load answers on the main
// thread with ads built from the request, or an error for a request without a slot id.
package com.kwad.sdk.api;

import com.kwad.sdk.internal.KsStub;

import java.util.ArrayList;
import java.util.List;

public class KsLoadManager {
    /** The SDK's error code for a request without a valid slot id. */
    public static final int ERROR_NO_POS_ID = 40003;

    KsLoadManager() {
    }

    private interface Maker<T> {
        T make(long posId);
    }

    private interface Sink<T> {
        void loaded(List<T> ads);
    }

    private interface Fail {
        void error(int code, String msg);
    }

    private static <T> void load(KsScene scene, Maker<T> maker, Sink<T> sink, Fail fail) {
        KsStub.post(() -> {
            if (scene == null || scene.getPosId() <= 0) {
                fail.error(ERROR_NO_POS_ID, "posId is invalid");
                return;
            }
            List<T> ads = new ArrayList<>();
            // Each valid request fills here with max(1, adNum) ads built locally, so an adNum of 0
            // still gives one ad; the SDK fetches ads over the network and can return fewer, or
            // fail when nothing fills.
            for (int i = 0; i < Math.max(1, scene.getAdNum()); i++) ads.add(maker.make(scene.getPosId()));
            sink.loaded(ads);
        });
    }

    public void loadDrawAd(KsScene scene, DrawAdListener l) {
        load(scene, p -> new KsDrawAd(KsStub.template(p, "draw")), l::onDrawAdLoad, l::onError);
    }

    public void loadNativeAd(KsScene scene, NativeAdListener l) {
        load(scene, p -> new KsNativeAd(KsStub.template(p, "native"), p), l::onNativeAdLoad, l::onError);
    }

    public void loadSplashScreenAd(KsScene scene, SplashScreenAdListener l) {
        load(scene, p -> new KsSplashScreenAd(KsStub.template(p, "splash")), ads -> {
            l.onRequestResult(ads.size());
            l.onSplashScreenAdLoad(ads.get(0));
        }, l::onError);
    }

    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener l) {
        load(scene, p -> new KsRewardVideoAd(KsStub.template(p, "reward")), l::onRewardVideoAdLoad, l::onError);
    }

    public void loadFullScreenVideoAd(KsScene scene, FullScreenVideoAdListener l) {
        load(scene, p -> new KsFullScreenVideoAd(KsStub.template(p, "fullscreen")), l::onFullScreenVideoAdLoad, l::onError);
    }

    public void loadInterstitialAd(KsScene scene, InterstitialAdListener l) {
        load(scene, p -> new KsInterstitialAd(KsStub.template(p, "interstitial")), l::onInterstitialAdLoad, l::onError);
    }

    public interface DrawAdListener {
        void onDrawAdLoad(List<KsDrawAd> ads);

        void onError(int code, String msg);
    }

    public interface NativeAdListener {
        void onNativeAdLoad(List<KsNativeAd> ads);

        void onError(int code, String msg);
    }

    public interface SplashScreenAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }

    public interface RewardVideoAdListener {
        void onRewardVideoAdLoad(List<KsRewardVideoAd> ads);

        void onError(int code, String msg);
    }

    public interface FullScreenVideoAdListener {
        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> ads);

        void onError(int code, String msg);
    }

    public interface InterstitialAdListener {
        void onInterstitialAdLoad(List<KsInterstitialAd> ads);

        void onError(int code, String msg);
    }
}
