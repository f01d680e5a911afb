package com.valsaro.services.nameid.ui

import androidx.annotation.IdRes

sealed class TestIdProvider {
    protected abstract fun getIds(): Array<Int>

    protected abstract fun getDefaultId(): Int

    /**
     * Any position at or past the end of getIds() falls back to getDefaultId().
     */
    @IdRes fun getIdAt(at: Int): Int = if (at < getIds().size) getIds()[at] else getDefaultId()
}
