package com.ralrazo.aurora.compose

import com.ralrazo.aurora.activity.BaseActivity

/**
 * Open base for settings screens, adding nothing to BaseActivity so far.
 */
open class ComBaseSettingActivity : BaseActivity()
