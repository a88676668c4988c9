package com.torbedor.incentive.redpackage.goldegg.viewmodel

import androidx.lifecycle.ViewModel

/** The "watch another ad" offer of the gold egg, one per activity. */
class VideoAgainAdViewModel : ViewModel()
