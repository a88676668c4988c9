package com.torbedor.incentive.redpackage.floatView.coinTask.viewmodel

import androidx.lifecycle.ViewModel

/** The coin task of the red-packet float view, one per activity. */
class CoinTaskViewModel : ViewModel()
