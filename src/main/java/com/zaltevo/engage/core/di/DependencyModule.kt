package com.zaltevo.engage.core.di

import android.content.Context
import com.zaltevo.engage.core.challenge.ChallengeFactory
import com.zaltevo.engage.core.challenge.ChallengeQueue
import com.zaltevo.engage.core.challenge.DirectChallengeHandler
import com.zaltevo.engage.core.config.EngageAppParams
import com.zaltevo.engage.core.data.source.DefaultTokenRepository
import com.zaltevo.engage.core.data.source.EngageDatabase
import com.zaltevo.engage.core.domain.repo.RegistrationRepo
import com.zaltevo.engage.core.domain.repo.TokenRepo
import com.zaltevo.engage.core.domain.usecase.ChallengeUseCase
import com.zaltevo.engage.core.domain.usecase.CleanupTtlUseCase
import com.zaltevo.engage.core.domain.usecase.ConfigUseCase
import com.zaltevo.engage.core.domain.usecase.ContactFetchUseCase
import com.zaltevo.engage.core.domain.usecase.DeviceCheckUseCase
import com.zaltevo.engage.core.domain.usecase.EngageUseCase
import com.zaltevo.engage.core.domain.usecase.PermissionCheckUseCase
import com.zaltevo.engage.core.domain.usecase.ReportUseCase
import com.zaltevo.engage.core.domain.usecase.TokenRefreshUseCase
import com.zaltevo.engage.core.domain.usecase.TokenRepoUseCase
import com.zaltevo.engage.core.domain.usecase.TokenUseCase
import com.zaltevo.engage.core.repo.SessionRepository
import com.zaltevo.engage.core.repo.TaskRepository
import com.zaltevo.engage.core.repo.source.ComponentProviderImpl
import com.zaltevo.engage.core.repo.source.ContactRepositoryImpl
import com.zaltevo.engage.core.repo.source.ContentRepositoryImpl
import com.zaltevo.engage.core.repo.source.NumberRepositoryImpl
import com.zaltevo.engage.core.repo.source.RecordRepositoryImpl
import com.zaltevo.engage.core.repo.source.RegistrationRepositoryImpl
import com.zaltevo.engage.core.repo.source.ReportRepositoryImpl
import com.zaltevo.engage.core.repo.source.SessionRepositoryImpl
import com.zaltevo.engage.core.repo.source.TokenDataRepositoryImpl
import com.zaltevo.engage.core.repo.source.TokenRepositoryImpl
import com.zaltevo.engage.core.service.analytics.AnalyticsManagerImpl
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.service.network.source.CommandFetcher
import com.zaltevo.engage.core.service.network.source.PhoneNumberNetworkSource
import com.zaltevo.engage.core.service.network.source.PullNetworkSource
import com.zaltevo.engage.core.service.network.source.TokenNetworkSource
import com.zaltevo.engage.core.service.network.source.UndeliveredContentClient
import com.zaltevo.engage.core.service.task.TaskScheduler
import com.zaltevo.engage.core.util.EngageUtils

/**
 * Fields below are filled on first request and then reused for the life of this object. Providers
 * without a field build new objects on every call.
 */
object DependencyModule {

    private var apiRepo: SessionRepository? = null

    private var tokenRepo: TokenRepoUseCase? = null

    internal var sessionRepo: CleanupTtlUseCase? = null

    private var tokenUseCase: TokenUseCase? = null

    private var engageUseCase: EngageUseCase? = null

    internal var taskRepo: TaskRepository? = null

    internal var analyticsManager: IAnalyticsManager? = null

    internal var configUseCase: ConfigUseCase? = null

    private var challengeUseCase: PermissionCheckUseCase? = null

    /**
     * Nothing is cached here, so each call builds a new use case. ChallengeFactory.iChallenge must
     * already be set, or the !! throws NullPointerException.
     */
    fun provideChallengeUseCase(context: Context): ChallengeUseCase {
        val challenge = ChallengeFactory.iChallenge

        // Challenges that can auto-complete go through ChallengeQueue; all others go to
        // DirectChallengeHandler.
        val challengeHandler = if (challenge!!.canAutoCompleteChallenge()) {
            ChallengeQueue.getInstance(challenge)
        } else {
            DirectChallengeHandler.getInstance(challenge)
        }
        return ChallengeUseCase(
            challengeHandler!!
        )
    }

    fun provideAnalyticsManager(): IAnalyticsManager {
        if (analyticsManager == null) analyticsManager = AnalyticsManagerImpl()
        return analyticsManager!!
    }

    /**
     * Built once, and it shares the cached analytics manager and TokenUseCase with every other
     * consumer.
     */
    fun provideEngageUseCase(): EngageUseCase {
        if (engageUseCase == null) {
            engageUseCase = EngageUseCase(
                ContactRepositoryImpl(CommandFetcher()),
                provideEngageFlowUseCase(),
                provideAnalyticsManager(),
                EngageUtils,
                ContactFetchUseCase(
                    NumberRepositoryImpl(UndeliveredContentClient()),
                    DeviceCheckUseCase(),
                    provideTokenUseCase(),
                    EngageUtils
                )
            )
        }
        return engageUseCase!!
    }

    fun provideSessionUseCase(): CleanupTtlUseCase {
        if (sessionRepo == null) {
            // EngageDatabase must be initialised before the first call, or the !! throws
            // NullPointerException.
            val contentRepository = ContentRepositoryImpl(EngageDatabase.instance!!)
            val apiComponent = ReportRepositoryImpl()
            val taskComponent = ComponentProviderImpl()
            val analyticsManager = provideAnalyticsManager()
            sessionRepo = CleanupTtlUseCase(
                contentRepository,
                apiComponent,
                taskComponent,
                analyticsManager
            )
        }
        return sessionRepo!!
    }

    fun provideTokenUseCase(): TokenUseCase {
        if (tokenUseCase == null) {

            // The local apiRepo declared next shadows this field, so the field is read through
            // this.apiRepo.
            if (apiRepo == null) apiRepo = PullNetworkSource()
            val apiRepo = SessionRepositoryImpl(this.apiRepo!!)

            // provideSessionUseCase returns the cached instance, so this and tokenWork below are
            // the same object.
            val engageTokenUseCase = provideSessionUseCase()

            // tokenRepo is cached separately and is built at most once, even if this block runs
            // again.
            if (tokenRepo == null) {
                val tokenRepo = TokenDataRepositoryImpl(
                    EngageDatabase.instance!!
                )
                val taskComponent = ComponentProviderImpl()
                val tokenWork = provideSessionUseCase()
                this.tokenRepo = TokenRepoUseCase(
                    tokenRepo,
                    taskComponent,
                    tokenWork,
                    provideAnalyticsManager()
                )
            }

            // Needs the initialised database and pulls in the shared TaskScheduler through
            // provideTaskRepo.
            tokenUseCase = TokenUseCase(
                apiRepo,
                engageTokenUseCase,
                this.tokenRepo!!,
                provideAnalyticsManager(),
                RecordRepositoryImpl(EngageDatabase.instance!!),
                provideTaskRepo()
            )
        }
        return tokenUseCase!!
    }

    fun provideRegisterUseCase(): PermissionCheckUseCase {
        if (challengeUseCase == null) {
            val challengeRepo = ReportRepositoryImpl()
            val challengeComponent = ComponentProviderImpl()
            challengeUseCase = PermissionCheckUseCase(challengeRepo, challengeComponent)
        }
        return challengeUseCase!!
    }

    /**
     * Uncached: each call builds a new repository against the current database instance.
     */
    fun provideDomainTokenRepo(): RegistrationRepo {
        return RegistrationRepositoryImpl(
            EngageDatabase.instance!!,
            PhoneNumberNetworkSource(),
            EngageUtils
        )
    }

    fun provideTaskRepo(): TaskRepository {
        if (taskRepo == null) {
            taskRepo = TaskScheduler(EngageAppParams)
        }
        return taskRepo!!
    }

    /**
     * Each call builds a new flow with fresh device and domain repositories. It shares only the
     * cached register use case and analytics manager.
     */
    fun provideEngageFlowUseCase(): TokenRefreshUseCase {
        return TokenRefreshUseCase(
            provideDeviceRepo(),
            provideDomainTokenRepo(),
            provideRegisterUseCase(),
            ReportUseCase(ReportRepositoryImpl()),
            EngageAppParams,
            ComponentProviderImpl()
        )
    }

    /**
     * Uncached: each call wraps a new DefaultTokenRepository around EngageUtils and the database,
     * which must already be initialised.
     */
    fun provideDeviceRepo(): TokenRepo {
        return TokenRepositoryImpl(
            DefaultTokenRepository(EngageUtils, EngageDatabase.instance!!),
            TokenNetworkSource(),
            provideAnalyticsManager(),
            EngageAppParams,
            ComponentProviderImpl()
        )
    }
}
