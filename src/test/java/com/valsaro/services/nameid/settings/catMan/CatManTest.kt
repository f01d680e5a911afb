package com.valsaro.services.nameid.settings.catMan

import com.valsaro.services.nameid.awaitFirst
import com.valsaro.services.nameid.awaitMain
import com.valsaro.services.nameid.clearStores
import com.valsaro.services.nameid.repository.neotron.NeotronRepositoryImpl
import com.valsaro.services.nameid.signInAt
import com.valsaro.stubs.NeotronServer
import com.zaltevo.focore.remote_neotron.model.settings.CategorySetting
import io.realm.Realm
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The category manager's switch: turned on, off and back on, each change is saved to the server and read back. */
@RunWith(RobolectricTestRunner::class)
class CatManTest {
    private val server = NeotronServer().start()

    @After
    fun stop() {
        server.stop()
        clearStores()
    }

    @Test
    fun aCategorySwitchTurnedOffAndBackOnIsSavedAndReadBack() {
        clearStores()
        signInAt(server, "12065550100")
        val viewModel = CatManViewModel()
        fun switchShows(on: Boolean?) = awaitMain { viewModel.getBucketStates().value?.get(4) == on }
        for (on in listOf(true, false, true)) {
            viewModel.toggleCategory(4)
            switchShows(on)
            awaitMain { (4 in NeotronRepositoryImpl.getFeatureStateSync()!!.blockedCategories) == on }
            // The phone forgets its category settings and reads them back from the server.
            Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.delete(CategorySetting::class.java) } }
            switchShows(null)
            NeotronRepositoryImpl.getCategorySettings().awaitFirst()
            switchShows(on)
        }
    }
}
