/*
 * Declares what the red-packet module needs from the host: factories for its three task view
 * models, each taking a context as the view model store owner; the day's read time as a getter and
 * setter; float and pop state calls; and a generic transact entry taking a method name and
 * arguments.
 */
package com.torbedor.incentive.redpackage.floatView.base.api

import android.content.Context
import com.torbedor.incentive.redpackage.floatView.coinTask.viewmodel.CoinTaskViewModel
import com.torbedor.incentive.redpackage.goldegg.viewmodel.GoldTaskViewModel
import com.torbedor.incentive.redpackage.goldegg.viewmodel.VideoAgainAdViewModel
import com.torbedor.router.api.IProvider

/** What the red-packet (incentive) module asks of the player: its task view models, read time and pop states. */
interface IRedPackageProvider : IProvider {
    fun createGoldTaskViewModel(viewModelStoreOwner: Context?): GoldTaskViewModel?

    fun getVideoStatusShowMenuValue(): Int

    fun setGoldFloat(context: Context, status: Int)

    fun createCoinTaskViewModel(viewModelStoreOwner: Context?): CoinTaskViewModel?

    fun exposePop(context: Context, popType: String)

    fun createVideoAgainAdViewModel(context: Context?): VideoAgainAdViewModel?

    fun getTodayReadTime(): Long

    fun setTodayReadTime(todayReadTime: Long)

    fun goldCutDownStart()

    fun transact(method: String?, vararg params: Any): Any?
}
