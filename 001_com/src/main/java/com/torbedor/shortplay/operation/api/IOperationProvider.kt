/*
 * Declares the operation-position service that callers resolve through the router at PATH. Callers
 * pass a position string to read that position's materials and strategy, show or hide its dialog,
 * refresh its data, and register OperationInfoListener instances to hear about material changes.
 * onDestroy releases the service's resources.
 */
package com.torbedor.shortplay.operation.api

import android.app.Activity
import android.content.Context
import com.torbedor.app.track.ITrackable
import com.torbedor.router.api.IProvider
import com.torbedor.router.api.insOrNull
import com.torbedor.shortplay.operation.api.data.Material
import com.torbedor.shortplay.operation.api.data.MaterialExtraInfo
import com.torbedor.shortplay.operation.api.data.PlayInfo
import com.torbedor.shortplay.operation.api.data.Strategy

/**
 * operationPos parameters take position strings such as the value of an OperationConst.position
 * entry, as the getGlobalOperationInfo doc ties GLOBAL_POP to this API.
 */
interface IOperationProvider : IProvider {

    companion object {
        /**
         * insOrNull looks the provider up by this path, so the implementation must be registered
         * under the same string.
         */
        const val PATH = "/plugin/MAIN/operation/OperationProvider"

        /**
         * Resolve the operation provider without crashing if it has not been registered yet.
         */
        fun insOrNull(): IOperationProvider? = insOrNull(IOperationProvider::class, PATH)
    }

    /**
     * 获取运营位的运营素材
     */
    fun getMaterialsForOperationPos(operationPos: String): List<Material>?

    /**
     * 获取运营位的策略
     */
    fun getStrategyForOperationPos(operationPos: String): Strategy?

    fun getMaterialForOperationPos(
        operationPos: String,
        playID: String? = null,
        order: Int? = null
    ): Material?

    /**
     * 曝光成功后调用
     * 判断素材是否有效
     * 然后有效则展示，无效则获取下一个继续展示
     * 与 getMaterialForOperationPos() 需要成对使用
     * 没有展示 Dialog 也需要先调用 getMaterialForOperationPos()
     */
    fun getNextMaterialForOperationPos(
        operationPos: String,
        extraInfo: MaterialExtraInfo? = null,
    ): Material?

    fun showOperationDialog(
        context: Context?,
        operationPos: String,
        iTrackable: ITrackable,
        playInfo: PlayInfo? = null,
        onOperationEventListener: OperationConst.OnOperationEventListener? = null
    ): Boolean

    /**
     * Takes the same position string that was passed to showOperationDialog for the dialog being
     * hidden.
     */
    fun hideOperationDialog(operationPos: String)

    /**
     * 刷新某个运营位数据
     */
    fun refreshOperationPosInfo(operationPos: String)

    /**
     * 注册监听，监听素材信息变化
     */
    fun registerListener(listener: OperationInfoListener)

    /**
     * 取消注册
     */
    fun unregisterListener(listener: OperationInfoListener)

    /**
     * 刷新指定运营位数据
     */
    fun getOperationInfo(operationPos: String)

    /**
     * 刷新所有运营位数据
     */
    fun getAllOperationInfo()

    /**
     * 刷新全局运营位数据
     * 对应运营位: OperationConst.position.GLOBAL_POP
     */
    fun getGlobalOperationInfo()

    /**
     * Opens the material's landing page from [activity].
     */
    fun jumpToMaterial(activity: Activity?, material: Material)

    /**
     * 销毁资源
     */
    fun onDestroy()
}
