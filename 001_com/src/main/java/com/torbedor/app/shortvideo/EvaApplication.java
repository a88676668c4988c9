/*
 * Sets up the process at start: it records attach and create times, publishes the instance, starts
 * context utilities and activity tracking, and fills the router. registerRoutes clears the router
 * and registers the host, account, application, privacy, main, tab, feed and push providers. It
 * also registers a fragment starter that delegates to the main provider, each class in
 * ROUTED_CLASSES, and one extra fragment route. Lookups such as host() depend on registerRoutes
 * having run in onCreate.
 */
package com.torbedor.app.shortvideo;

import android.app.Application;
import android.content.Context;

import com.torbedor.app.account.api.IAccount;
import com.torbedor.app.account.impl.VisitorAccount;
import com.torbedor.app.host.api.IHost;
import com.torbedor.app.shortvideo.init.track.SensorTrack;
import com.torbedor.app.shortvideo.provider.ApplicationProviderObj;
import com.torbedor.app.shortvideo.provider.FeedCfgProviderObj;
import com.torbedor.app.shortvideo.provider.HostProviderObj;
import com.torbedor.base.provider.IApplicationProvider;
import com.torbedor.eva.main.api.provider.IMainProvider;
import com.torbedor.eva.main.api.provider.IMainTabProvider;
import com.torbedor.eva.main.api.provider.IPrivacyProvider;
import com.torbedor.eva.main.impl.privacy.PrivacyProvider;
import com.torbedor.eva.main.impl.provider.MainProviderObj;
import com.torbedor.eva.main.impl.provider.MainTabProviderObj;
import com.torbedor.router.annotation.Route;
import com.torbedor.router.api.Router;
import com.torbedor.shortplay.feed.api.provider.IFeedCfgProvider;
import com.torbedor.shortplay.feed.impl.player.ui.fragment.RankingFragment;
import com.torbedor.shortplay.feed.impl.player.ui.fragment.RankingHotTabFragment;
import com.torbedor.shortplay.push.api.provider.IPushCfgProvider;
import com.torbedor.shortplay.push.impl.PushCfgProvider;
import com.torbedor.utils.ActivityStack;
import com.torbedor.utils.ContextUtils;

/** The app's Application: start-up times, the app instance, and the router's table. */
public class EvaApplication extends Application {
    /**
     * Wall-clock ms taken at the start of attachBaseContext; applicationOnCreateTime is taken
     * later, at the start of onCreate.
     */
    public static long applicationAttachTime;
    public static long applicationOnCreateTime;
    public static boolean coldLaunch = true;
    /**
     * Null until onCreate runs.
     */
    public static EvaApplication instance;

    /** Answers whether the user runs the app in teenager mode. */
    public interface UserProvider {
        boolean isTeenagerMode();
    }

    /**
     * The default answer is false when no main provider is registered; the field is public and not
     * final, so it can be replaced.
     */
    public static UserProvider userProvider = () -> {
        IMainProvider main = IMainProvider.Companion.insOrNull();
        return main != null && main.isInTeenagerMode();
    };

    /** Classes that carry their router path in @Route or @Provider: pages and providers. */
    private static final Class<?>[] ROUTED_CLASSES = {
        com.torbedor.eva.main.impl.page.MainFragment.class,
        com.torbedor.app.shortvideo.provider.AdCfgProvider.class,
        com.torbedor.shortplay.ad.impl.AdProvider.class,
        com.torbedor.app.shortvideo.provider.HostCfgProvider.class,
        com.torbedor.shortplay.feed.impl.player.provider.FeedProviderApi.class,
        com.torbedor.shortplay.operation.impl.OperationProvider.class,
        com.torbedor.shortplay.feed.impl.player.player.RedPackageProvider.class,
        com.torbedor.eva.share.impl.ShareProvider.class,
        com.torbedor.eva.mine.ui.fragment.mine.MineFragment.class,
        com.torbedor.eva.mine.provider.MineProvider.class,
        com.torbedor.eva.mine.provider.MineCfgProvider.class,
        com.torbedor.eva.main.impl.provider.ComplianceProvider.class,
        com.torbedor.eva.web.impl.WebProvider.class,
        com.torbedor.eva.task.impl.TaskProvider.class,
        com.torbedor.eva.hoist.impl.HoistProvider.class,
        com.torbedor.shortplay.feed.impl.player.ui.fragment.ContentTabFragment.class,
        com.torbedor.shortplay.feed.impl.player.ui.fragment.EpisodesDetailsFeedFragment.class,
        com.torbedor.shortplay.collect.impl.RecommendMainTabFragment.class,
        com.torbedor.shortplay.incentive.impl.WelfareTaskProvider.class,
        com.torbedor.shortplay.incentive.impl.PayProvider.class,
        com.torbedor.shortplay.operation.impl.OperationCfgProvider.class,
        com.torbedor.eva.web.impl.WelfareFragment.class,
    };

    public static EvaApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Taken before super, so the time includes the base context attach.
        applicationAttachTime = System.currentTimeMillis();
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        applicationOnCreateTime = System.currentTimeMillis();
        super.onCreate();
        // Set before the calls below, so getInstance() already answers during the set-up they do.
        instance = this;
        ContextUtils.init(this);
        // Both callbacks see each activity that is created from here on; SensorTrack uses this to
        // know the resumed page.
        registerActivityLifecycleCallbacks(ActivityStack.getInstance());
        registerActivityLifecycleCallbacks(SensorTrack.INSTANCE);
        // Runs synchronously in onCreate, so the providers are registered before the first
        // activity is created.
        registerRoutes();
    }

    private static void registerRoutes() {
        Router router = Router.getInstance();
        // Clearing first leaves the router holding only the entries registered below.
        router.clear();
        router.registerProvider(IHost.PATH, HostProviderObj.INSTANCE);
        router.registerProvider(IAccount.PATH, VisitorAccount.INSTANCE);
        router.registerProvider(IApplicationProvider.PATH, ApplicationProviderObj.class);
        router.registerProvider(IPrivacyProvider.PATH, PrivacyProvider.INSTANCE);
        router.registerProvider(IMainProvider.PATH, MainProviderObj.class);
        router.registerProvider(IMainTabProvider.PATH, MainTabProviderObj.INSTANCE);
        router.registerProvider(IFeedCfgProvider.PATH, FeedCfgProviderObj.class);
        router.registerProvider(IPushCfgProvider.PATH, PushCfgProvider.INSTANCE);
        // Fragment routes are opened through MainProviderObj.INSTANCE; the cast gives the lambda
        // its interface type.
        router.registerProvider(Router.FRAGMENT_STARTER,
            (Router.FragmentStarter) (ctx, path, bundle) -> MainProviderObj.INSTANCE.startFragment(ctx, path, bundle));
        for (Class<?> clazz : ROUTED_CLASSES) {
            router.register(clazz);
        }
        // The hot ranking tab's route opens the ranking page, which hosts the tab (the tab reads its parent).
        router.registerFragment(RankingHotTabFragment.class.getAnnotation(Route.class).path(), RankingFragment.class);
    }
}
