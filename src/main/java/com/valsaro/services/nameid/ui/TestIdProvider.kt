package com.valsaro.services.nameid.ui

import androidx.annotation.IdRes

sealed class TestIdProvider {
    protected abstract val ids: Array<Int>

    protected abstract val defaultId: Int

    /**
     * Any position at or past the end of ids falls back to defaultId.
     */
    @IdRes fun getIdAt(at: Int): Int = if (at < ids.size) ids[at] else defaultId
}
