/*
 * Hands out incentive view models and forwards red-package events from the feed player, and is
 * registered with the router as a provider. The three create methods scope each view model to an
 * ActivityBase. They try the passed context first, then the top activity in ActivityStack, and
 * return null when neither is an ActivityBase. Since ViewModelProvider reuses the instance per
 * owner, repeated calls on one activity share a single view model. The other methods pass
 * gold-float status, popup exposure and countdown start to VideoStatusVM, or read and seed today's
 * read time in PlayReadTimeRecord.
 */
package com.torbedor.shortplay.feed.impl.player.player

import android.content.Context

import androidx.lifecycle.ViewModelProvider

import com.torbedor.base.ActivityBase
import com.torbedor.incentive.redpackage.floatView.base.api.IRedPackageProvider
import com.torbedor.incentive.redpackage.floatView.coinTask.viewmodel.CoinTaskViewModel
import com.torbedor.incentive.redpackage.goldegg.viewmodel.GoldTaskViewModel
import com.torbedor.incentive.redpackage.goldegg.viewmodel.VideoAgainAdViewModel
import com.torbedor.router.annotation.Provider
import com.torbedor.shortplay.feed.impl.player.utils.PlayReadTimeRecord
import com.torbedor.shortplay.feed.impl.viewmodel.VideoStatusVM
import com.torbedor.utils.ActivityStack

@Provider(path = "/plugin/MAIN/feed/RedPackageProvider")
class RedPackageProvider : IRedPackageProvider {
    override fun createGoldTaskViewModel(viewModelStoreOwner: Context?): GoldTaskViewModel? {
        if (viewModelStoreOwner is ActivityBase) {
            return ViewModelProvider(viewModelStoreOwner).get(GoldTaskViewModel::class.java)
        }

        // This fallback is reached when the caller passes null or a non-ActivityBase context, such
        // as an application context. The model is then tied to whichever activity is currently on
        // top.
        val topActivity = ActivityStack.getInstance().topActivity
        if (topActivity is ActivityBase) {
            return ViewModelProvider(topActivity).get(GoldTaskViewModel::class.java)
        }
        return null
    }

    override fun getVideoStatusShowMenuValue(): Int {
        return 1
    }

    override fun setGoldFloat(context: Context, status: Int) {
        // If no VideoStatusVM resolves for this context, the safe call drops the status without
        // any signal to the caller.
        VideoStatusVM.getVideoStatusVM(context)?.setGoldFloat(status)
    }

    override fun createCoinTaskViewModel(viewModelStoreOwner: Context?): CoinTaskViewModel? {
        if (viewModelStoreOwner is ActivityBase) {
            return ViewModelProvider(viewModelStoreOwner).get(CoinTaskViewModel::class.java)
        }

        val topActivity = ActivityStack.getInstance().topActivity
        if (topActivity is ActivityBase) {
            return ViewModelProvider(topActivity).get(CoinTaskViewModel::class.java)
        }
        return null
    }

    override fun exposePop(context: Context, popType: String) {
        VideoStatusVM.getVideoStatusVM(context)?.exposePop(popType)

    }

    override fun createVideoAgainAdViewModel(context: Context?): VideoAgainAdViewModel? {
        if (context is ActivityBase) {
            return ViewModelProvider(context).get(VideoAgainAdViewModel::class.java)
        }

        val topActivity = ActivityStack.getInstance().topActivity
        if (topActivity is ActivityBase) {
            return ViewModelProvider(topActivity).get(VideoAgainAdViewModel::class.java)
        }
        return null
    }

    override fun getTodayReadTime(): Long {
        return PlayReadTimeRecord.getReadTime().todayReadTime
    }

    override fun setTodayReadTime(todayReadTime: Long) {
        // This only seeds the record once per empty state. The incoming value must be nonzero and
        // the stored value still 0L. For example, passing 120 when the record holds 0 stores 120,
        // and passing 300 afterwards changes nothing.
        if(todayReadTime.toInt() != 0 && PlayReadTimeRecord.getReadTime().todayReadTime == 0L){
            PlayReadTimeRecord.setTodayReadTime(todayReadTime)
        }
    }

    override fun goldCutDownStart() {
        // Unlike setGoldFloat and exposePop, this looks up the VideoStatusVM without a context.
        // postValue lets it be called off the main thread, and observers receive the 1 on the main
        // thread.
        VideoStatusVM.getVideoStatusVM()?.goldCutDownStart?.postValue(1)
    }

    override fun transact(method: String?, vararg params: Any): Any? {
        TODO("")
    }

}
