package com.torbedor.incentive.redpackage.goldegg.viewmodel

import androidx.lifecycle.ViewModel

/** The gold-egg task, one per activity. */
class GoldTaskViewModel : ViewModel()
